/*
 * Plays a training shot with replay on that pockets ball 1. During the replay, ball 1 is back on
 * the table and the score is still zero. The ball then drops again and is scored exactly once when
 * aiming resumes. A second pocketing shot checks that RIGHT turns the replay camera by angleInc
 * and FIRE jumps the clock to the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReplayTest {
	@Test
	public void aPocketingShotIsReplayedFromThePocketThenScoredOnce() throws Exception {
		C c = Emulator.play(0);
		assertTrue(c.replay_on);
		Emulator.waitForState(DATA.GS_AIMING, 1000);
		Emulator.place(1, 2000, 11072);
		Emulator.place(0, 4000, 11072);
		Emulator.shoot(90, 2);
		Emulator.waitForState(DATA.GS_REPLAY, 20000);
		// The checks run holding the instance's monitor, so they see one moment of any code that
		// locks the same object.
		synchronized (c) {
			assertTrue(C._bReplaying);
			assertEquals(C.w3d.ID_CAMERA_LOSE_UL + DATA.L_LOSE, C.w3d._iCameraID);
			assertTrue("back on the table", c.balls[1].active);
			assertFalse(C.w3d.bIsBallInPocket[1]);
			assertEquals(0, c.score[0]);
		}
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !C._instance.balls[1].active;
			}
		}, 10000);
		assertTrue(C.w3d.bIsBallInPocket[1]);
		Emulator.waitForState(DATA.GS_AIMING, 10000);
		assertFalse(C._bReplaying);
		assertFalse(c.balls[1].active);
		// The cue ball ends 720 units left of its starting x of 4000, within 64.
		assertEquals(4000 - 720, c.balls[0].x, 64);
		assertEquals(1, c.score[0]);

		// arrows turn the replay camera, FIRE skips to the end
		Emulator.place(2, 2000, 11072);
		Emulator.place(0, 4000, 11072);
		Emulator.shoot(90, 2);
		Emulator.waitForState(DATA.GS_REPLAY, 20000);
		synchronized (c) {
			Emulator.key(Canvas.RIGHT);
			assertEquals(C.w3d.angleInc, C.w3d._rotAroundCamReplay, 0);
			Emulator.key(Canvas.FIRE);
			assertEquals(Update.cur_time, c.time);
		}
		Emulator.waitForState(DATA.GS_AIMING, 2000);
		assertFalse(c.balls[2].active);
		assertEquals(2, c.score[0]);
	}
}
