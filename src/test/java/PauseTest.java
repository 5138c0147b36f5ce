/*
 * Checks that the right soft key during a moving shot pauses it: the state becomes GS_EXIT and the
 * clock stops. FIRE then resumes with the clock running again, and DOWN then FIRE from the pause
 * leaves for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
	@Test
	public void theRightSoftKeyPausesTheGameWhichContinuesOrQuits() throws Exception {
		C c = Emulator.play(0);
		Emulator.waitForState(DATA.GS_AIMING, 1000);
		Emulator.shoot(0, 21);
		Emulator.waitForState(DATA.GS_MOVING_BALLS, 2000);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(DATA.GS_EXIT, c.game_state);
		assertNotNull(C.w3d._imgTableBuf);
		long time = c.time;
		Thread.sleep(300);
		assertEquals("the shot waits", time, c.time);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.GS_MOVING_BALLS, c.game_state);
		Thread.sleep(300);
		// After the 300 ms sleep the clock has moved 300 ms scaled by TIME_COEF, with 150 ms of
		// slack for thread timing.
		assertEquals(time + 300 * DATA.TIME_COEF, c.time, 150 * DATA.TIME_COEF);
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.SCENE_MAIN_MENU, c.scene);
	}
}
