import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

// Starts the MIDlet M in MicroEmulator's headless mode, the way the start command does, and presses its keys.
public class Emulator {
	public static final int SOFT_RIGHT = -7;

	// once a JVM; later calls hand back the running game
	public static C start() throws Exception {
		// C._instance is static and the headless emulator starts only once, so all tests share one
		// game.
		if (C._instance != null) return C._instance;
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "M",
				"--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
		waitFor(new Condition() {
			public boolean holds() {
				return C._instance != null;
			}
		}, 10000);
		return C._instance;
	}

	public static void key(int action) {
		C c = C._instance;
		// keyPressed runs on the test thread and takes the game lock, so its effect is complete
		// when key returns. The soft key goes in raw, since getKeyCode takes only game actions.
		c.keyPressed(action == SOFT_RIGHT ? SOFT_RIGHT : c.getKeyCode(action));
	}

	public static void keys(int action, int times) {
		for (int i = 0; i < times; i++) key(action);
	}

	// Play, then the game type at this place in the list; a game already running is left through the pause menu
	public static C play(int type) throws Exception {
		C c = start();
		if (c.scene == DATA.SCENE_GAME) {
			key(SOFT_RIGHT);
			// DOWN moves to the leave line of the pause menu.
			key(Canvas.DOWN);
			key(Canvas.FIRE);
		}
		// FIRE on Play, then type DOWN presses from the first line.
		key(Canvas.FIRE);
		keys(Canvas.DOWN, type);
		key(Canvas.FIRE);
		return c;
	}

	// from GS_AIMING with deg 0: turn to the angle, no spin, pull the cue for the power, shoot
	public static void shoot(int deg, int power) {
		keys(Canvas.LEFT, deg);
		key(Canvas.FIRE);
		key(Canvas.FIRE);
		// Each DOWN adds one unit, so power presses give power() == power, up to MAX_SPEED.
		keys(Canvas.DOWN, power);
		key(Canvas.FIRE);
	}

	public static void place(int ball, long x, long y) {
		synchronized (C._instance) {
			C._instance.balls[ball].x = x;
			C._instance.balls[ball].y = y;
		}
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.holds()) {
			// Polls every 20 ms; a timeout fails the test.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	public static void waitForState(final int state, long timeoutMs) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return C._instance.game_state == state;
			}
		}, timeoutMs);
	}
}
