/*
 * Plays pool, the American game and the Russian game against the computer through emulated key
 * presses. Balls are placed by hand so each shot pockets into the L_LOSE pocket. The tests then
 * wait on game states to check scores, fouls, turns, groups, losing on an early 8 and calling a
 * ball and pocket.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Pool, American and Russian against the computer, through the keys
public class GameTypesTest {
	/**
	 * Menu places 1, 2 and 3 start types 0, 11 and 15; difficulty 2 removes the computer's aim
	 * error, and replays off send a shot straight to the result.
	 */
	static C begin(int type) throws Exception {
		C c = Emulator.play(type);
		C.m_iGameDifficulty = 2;
		c.replay_on = false;
		return c;
	}

	// the player's ball into the left pocket, straight from the cue ball
	static void pocketLeft(C c, int ball, int power) throws Exception {
		Emulator.place(ball, 2000, 11072);
		Emulator.place(0, 4000, 11072);
		Emulator.shoot(90, power);
		Emulator.waitForState(DATA.GS_MOVING_BALLS, 2000);
	}

	@Test
	public void poolPassesTheTurnToTheComputerAfterAFoul() throws Exception {
		C c = begin(1);
		assertEquals(0, C.game_type);
		assertTrue(C.playing_with_cpu);
		pocketLeft(c, 1, 5);
		Emulator.waitForState(DATA.GS_AIMING, 20000);
		assertEquals(1, c.score[0]);
		assertEquals(0, C.game_player_active);
		pocketLeft(c, 3, 5);
		// Pocketing ball 3 before ball 2 is a foul: no point, and the computer gets ball in hand,
		// which sets the cue ball back on HEAD_Y.
		Emulator.waitForState(-1, 20000);
		assertEquals("ball 2 was not hit first", C.T_FOUL, c.message);
		assertEquals(1, c.score[0]);
		assertEquals(1, C.game_player_active);
		assertEquals(C.HEAD_Y, c.balls[0].y);
		assertEquals(2, StupidAi.ball);
		// aimAt leaves cn at a tenth of the computer's shot.
		assertEquals(StupidAi.vx / 10, c.cn);
		Emulator.waitForState(DATA.GS_CPU, 2000);
		Emulator.waitForState(DATA.GS_MOVING_BALLS, 2000);
		assertEquals(StupidAi.vx, c.balls[0].time_tbl[0].dx);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return C._instance.game_state == DATA.GS_GET_RESULT;
			}
		}, 20000);
		// The next turn may be the player's aiming or ball in hand, or the computer's again.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				int s = C._instance.game_state;
				return s == DATA.GS_AIMING || s == DATA.GS_MOVING_BALL || s == -1;
			}
		}, 2000);
	}

	@Test
	public void americanGivesTheGroupsAndTheEarlyBlackLoses() throws Exception {
		C c = begin(2);
		assertEquals(11, C.game_type);
		pocketLeft(c, 1, 5);
		Emulator.waitForState(DATA.GS_AIMING, 20000);
		assertEquals(RulesAn.SOLIDS, c.plString1);
		assertEquals(RulesAn.STRIPES, c.plString2);
		assertEquals(0, C.game_player_active);
		// Ball 1 gave the player solids; the 8 now loses, and after END_TIME the menu returns.
		pocketLeft(c, 8, 5);
		Emulator.waitForState(DATA.GS_NONE, 20000);
		assertEquals(C.T_LOSE, c.message);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return C._instance.scene == DATA.SCENE_MAIN_MENU;
			}
		}, 5000);
	}

	@Test
	public void russianCallsABallAndAPocket() throws Exception {
		C c = begin(3);
		assertTrue(C._bIsRussian);
		assertEquals(140, C.game_max_speed);
		assertEquals(DATA.GS_SELECTING_BALL, c.game_state);
		// Calling wraps over 1..15: 1 to 2, back to 1, then 15; RIGHT from pocket 0 gives L_LOSE.
		Emulator.key(Canvas.RIGHT);
		assertEquals(2, C.game_num_sel_ball);
		Emulator.key(Canvas.LEFT);
		Emulator.key(Canvas.LEFT);
		assertEquals(15, C.game_num_sel_ball);
		Emulator.key(Canvas.RIGHT);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.GS_SELECTING_LOSE, c.game_state);
		Emulator.key(Canvas.RIGHT);
		assertEquals(DATA.L_LOSE, C.game_num_sel_lose);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.GS_AIMING, c.game_state);
		pocketLeft(c, 1, 8);
		// Ball 1 is down, so entering ball selection skips to ball 2.
		Emulator.waitForState(DATA.GS_SELECTING_BALL, 20000);
		assertEquals(1, c.score[0]);
		assertEquals("ball 1 is down", 2, C.game_num_sel_ball);
		// A ball-in-hand turn with the pocketed ball still selected; putting the cue ball down
		// leads to selection, which skips it again.
		synchronized (c) {
			C.game_num_sel_ball = 1;
			c.ball_in_hand = true;
			c.startTurn();
		}
		assertEquals(DATA.GS_MOVING_BALL, c.game_state);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.GS_SELECTING_BALL, c.game_state);
		assertEquals("after ball in hand, ball 1 is still down", 2, C.game_num_sel_ball);
		Emulator.key(Canvas.FIRE);
		// LEFT calls pocket 0, not the L_LOSE pocket the shot reaches: no point, no foul, and the
		// computer's call is shown.
		Emulator.key(Canvas.LEFT);
		Emulator.key(Canvas.FIRE);
		pocketLeft(c, 2, 8);
		Emulator.waitForState(-1, 20000);
		assertEquals(1, c.score[0]);
		assertFalse(RulesAn.foul);
		assertTrue(C.render_cpu_sel_ball_and_lose);
		assertEquals(StupidAi.ball, C.game_num_sel_ball);
		assertEquals(StupidAi.lose, C.game_num_sel_lose);
	}
}
