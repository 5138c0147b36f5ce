/*
 * Plays a training game and pockets ball 1 with a straight shot, checking score, pocket and where
 * the cue ball stops. It then sends the cue ball alone into a pocket. The cue ball must come back
 * at TABLE_W / 2 in GS_MOVING_BALL, move 3 << BITS per LEFT press, and return to aiming on FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShotTest {
	@Test
	public void aTrainingShotPocketsABallAndAScratchGivesTheCueBallInHand() throws Exception {
		C c = Emulator.play(0);
		assertEquals(13, C.game_type);
		assertFalse(C.playing_with_cpu);
		assertEquals(220, C.game_max_speed);
		Emulator.waitForState(DATA.GS_AIMING, 1000);
		Emulator.place(1, 2000, 11072);
		Emulator.place(0, 4000, 11072);
		Emulator.shoot(90, 5);
		assertEquals(-220, c.cn, 1);
		assertEquals(0, c.sn);
		assertEquals(DATA.GS_MOVING_KEY, c.game_state);
		Emulator.waitForState(DATA.GS_MOVING_BALLS, 2000);
		// The first trajectory entry's dx is cn times the 5 passed to shoot.
		assertEquals(c.cn * 5, c.balls[0].time_tbl[0].dx);
		Emulator.waitForState(DATA.GS_AIMING, 20000);
		assertFalse(c.balls[1].active);
		assertEquals(DATA.L_LOSE, Update.balls_in_loses[1]);
		assertEquals(1, c.score[0]);
		assertTrue(c.balls[0].active);
		assertEquals(4000 - 720, c.balls[0].x, 64);

		// the cue ball alone into the left pocket: ball in hand at the head
		Emulator.place(0, 2000, 11072);
		Emulator.shoot(90, 5);
		Emulator.waitForState(DATA.GS_MOVING_BALL, 20000);
		assertTrue(c.balls[0].active);
		assertEquals(DATA.TABLE_W / 2, c.balls[0].x);
		assertEquals(1, c.score[0]);
		Emulator.key(Canvas.LEFT);
		assertEquals(DATA.TABLE_W / 2 - (3 << DATA.BITS), c.balls[0].x);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.GS_AIMING, c.game_state);
	}
}
