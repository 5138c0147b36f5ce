import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// StupidAi.choose_shot: the ball and the pocket the computer chooses, in each of its three branches
public class AiTest {
	static C c;

	@BeforeClass
	public static void startEmulator() throws Exception {
		c = Emulator.start();
	}

	// a new game of this type with only the cue ball and these {ball, x, y} on the table
	static void table(int type, long cueX, long cueY, long[][] balls) {
		// Holds the game's lock, so its own tick cannot run between set-up and choose_shot.
		synchronized (c) {
			c.startGame(type);
			// startGame racks every ball; this clears all but the cue ball before the listed ones
			// are placed.
			for (int i = 1; i < DATA.BALLS_CNT; i++) c.balls[i].active = false;
			c.balls[0].x = cueX;
			c.balls[0].y = cueY;
			for (int k = 0; k < balls.length; k++) {
				Ball b = c.balls[(int) balls[k][0]];
				b.active = true;
				b.x = balls[k][1];
				b.y = balls[k][2];
			}
			StupidAi.choose_shot(c.balls);
		}
	}

	@Test
	public void poolTakesTheLowestBallToAPocketItCanReach() {
		table(0, 4000, 11072, new long[][] {{7, 6016, 3000}, {3, 2000, 11072}});
		assertEquals(3, StupidAi.ball);
		assertEquals(DATA.L_LOSE, StupidAi.lose);
		// Ball 3 lies straight left of the cue ball, so all the speed is on x: ten times
		// game_max_speed, which startGame sets to 220 for type 0.
		assertEquals(-10L * C.game_max_speed, StupidAi.vx);
		assertEquals(0, StupidAi.vy);
	}

	@Test
	public void russianCallsTheFirstBallThatGoesToTheUpperRightPocket() {
		table(15, 7500, 4500, new long[][] {{2, 2000, 20000}, {6, 9000, 3000}});
		assertEquals(6, StupidAi.ball);
		assertEquals(DATA.UR_LOSE, StupidAi.lose);
		// aimed at the point a ball's width back from ball 6 on its line to the pocket
		assertEquals(981, StupidAi.vx);
		assertEquals(-1000, StupidAi.vy);
	}

	@Test
	public void eightBallTakesTheFirstBallWithAPocket() {
		table(11, 4000, 11072, new long[][] {{4, 4000, 14000}, {12, 2000, 11072}, {13, 4000, 12500}});
		assertEquals(12, StupidAi.ball);
		assertEquals(DATA.L_LOSE, StupidAi.lose);
	}
}
