/*
 * Runs Update.calc_trajectories on hand-built tables and checks each ball's time table, the
 * counters left in Update, RulesAn and C, and each ball's final state. The cases are a cushion
 * bounce, rolling to a stop, a head-on hit, and a fall into a corner pocket.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Update.calc_trajectories, the shot physics that every shot rests on
public class UpdateTest {
	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.start();
	}

	// only the balls given take part; the others are off the table
	static Ball[] table(long[][] moving) {
		Ball[] balls = new Ball[DATA.BALLS_CNT];
		for (int i = 0; i < balls.length; i++) {
			balls[i] = new Ball(0, 0, 0, 0, i);
			balls[i].lose = 0;
			balls[i].animated = i > 8;
		}
		for (int k = 0; k < moving.length; k++) {
			Ball b = balls[(int) moving[k][0]];
			b.x = moving[k][1];
			b.y = moving[k][2];
			b.dx = moving[k][3];
			b.dy = moving[k][4];
			b.lose = -1;
		}
		Update.calc_trajectories(balls);
		return balls;
	}

	@Test
	public void aCushionTurnsBackTheComponentAcrossIt() {
		Ball b = table(new long[][] {{0, 6016, 5000, 1000, 500}})[0];
		assertEquals(DATA.TABLE_RIGHT_BOUND, b.time_tbl[1].x);
		assertEquals(-1000, b.time_tbl[1].dx);
		assertEquals(500, b.time_tbl[1].dy);
		assertEquals(-1, b.lose);
	}

	@Test
	public void rollingSlowsBySixTenthsEachSixthOfTheShotTimeAndStops() {
		Ball b = table(new long[][] {{0, 1000, 5000, 100, 0}})[0];
		assertEquals(Update.Time / 6, b.time_tbl[1].t);
		// Starting with dx 100, the ball rolls 1625 units and stops at Time / 6.
		assertEquals(1000 + 1625, b.x);
		assertEquals(0, b.dx);
		assertEquals(Update.Time / 6, Update.cur_time);
	}

	@Test
	public void aHeadOnHitPassesTheCueBallsSpeedLessFivePercent() {
		Ball[] balls = table(new long[][] {{0, 4000, 5000, -1000, 0}, {1, 2000, 5000, 0, 0}});
		assertEquals(1, RulesAn.first_ball_hitted_by_bitok);
		assertEquals(0, balls[0].time_tbl[1].dx);
		// Ball 1 takes 950 of the cue ball's 1000, and the cue ball stops DATA.D to the right of
		// ball 1's start.
		assertEquals(-950, balls[1].time_tbl[1].dx);
		assertEquals(2000 + DATA.D, balls[0].time_tbl[1].x, 2);
	}

	@Test
	public void aBallReachingACornerFallsInItsPocket() {
		Ball[] balls = table(new long[][] {{0, 6016, 11072, 0, 0}, {9, 2000, 2000, -1000, -1000}});
		assertEquals(DATA.UL_LOSE, balls[9].lose);
		assertEquals(DATA.UL_LOSE, Update.balls_in_loses[9]);
		assertEquals(DATA.UL_LOSE, C._iLastLose);
		assertTrue(balls[9].time_tbl[1].lose_point);
		assertEquals(1, RulesAn.cnt_animated_balls_in_lose);
		assertEquals(1, RulesAn.cnt_balls_in_lose);
		assertEquals(-1, RulesAn.first_ball_hitted_by_bitok);
	}
}
