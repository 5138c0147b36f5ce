/*
 * Drives RulesAn.analyse directly, with no ball motion. shot() writes the active side, the first
 * ball hit and each pocketed ball's pocket and timing, then runs the analysis. The tests read
 * foul, scored and winner along with the score and group fields. Each test begins a game of a
 * numbered type, named by the assertion messages: 13 training, 0 pool, 11 eight-ball, 15 russian.
 * Some tests first clear balls with offTable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// RulesAn.analyse: what a shot's counters and pocketed balls mean in each game type
public class RulesTest {
	/**
	 * Filled once for the class by startEmulator and shared by every test, so each test calls
	 * newGame before its shots.
	 */
	static C c;

	@BeforeClass
	public static void startEmulator() throws Exception {
		c = Emulator.start();
	}

	static void newGame(int type) {
		synchronized (c) {
			c.startGame(type);
		}
	}

	// the side's shot: the ball hit first, then {ball, pocket} pairs pocketed in that order
	static void shot(int side, int first, int[][] pocketed) {
		synchronized (c) {
			C.game_player_active = side;
			RulesAn.first_ball_hitted_by_bitok = first;
			// Clears every ball's pocket and control point and copies active into activeReplay, so
			// nothing from an earlier shot carries into this one.
			for (int i = 0; i < DATA.BALLS_CNT; i++) {
				Update.balls_in_loses[i] = -1;
				c.balls[i].activeReplay = c.balls[i].active;
				c.balls[i].cur_contr_pt = 0;
			}
			for (int k = 0; k < pocketed.length; k++) {
				Ball b = c.balls[pocketed[k][0]];
				Update.balls_in_loses[pocketed[k][0]] = pocketed[k][1];
				b.active = false;
				b.cur_contr_pt = 1;
				// Pocketing times of 100, 200 and so on keep the given order. For example, {{10,
				// 0}, {2, 3}} makes ball 10 fall at t=100, before ball 2 at t=200.
				b.time_tbl[1].t = 100 * (k + 1);
				b.time_tbl[1].lose_point = true;
			}
			RulesAn.analyse(c);
		}
	}

	/**
	 * Both ends are inclusive: offTable(1, 6) clears balls 1 to 6 and leaves ball 7 standing.
	 */
	static void offTable(int from, int to) {
		for (int i = from; i <= to; i++) c.balls[i].active = false;
	}

	@Test
	public void fouls() {
		newGame(13);
		shot(0, 1, new int[][] {{0, 2}, {3, 1}});
		assertTrue("cue ball pocketed", RulesAn.foul);
		assertEquals("training counts every ball down", 1, c.score[0]);
		newGame(0);
		shot(0, -1, new int[][] {});
		assertTrue("no ball hit", RulesAn.foul);
		shot(0, 2, new int[][] {{2, 0}});
		assertTrue("pool: not the lowest ball first", RulesAn.foul);
		assertEquals(0, c.score[0]);
		offTable(1, 1);
		shot(0, 3, new int[][] {{3, 4}});
		assertFalse("ball 3 is now the lowest", RulesAn.foul);
		assertEquals(1, RulesAn.scored);
		assertEquals(1, c.score[0]);
		newGame(11);
		shot(0, 8, new int[][] {});
		assertTrue("eight-ball: the black first on an open table", RulesAn.foul);
		c.plString1 = RulesAn.SOLIDS;
		c.plString2 = RulesAn.STRIPES;
		shot(0, 9, new int[][] {});
		assertTrue("eight-ball: the other group first", RulesAn.foul);
		shot(1, 9, new int[][] {});
		assertFalse(RulesAn.foul);
	}

	@Test
	public void eightBallGroupsGoByTheFirstBallPocketed() {
		newGame(11);
		// Ball 10 drops first, so side 1 takes stripes and side 0 solids. Ball 2, from the other
		// group, then adds nothing to scored.
		shot(1, 2, new int[][] {{10, 0}, {2, 3}});
		assertFalse(RulesAn.foul);
		assertEquals(RulesAn.STRIPES, c.plString2);
		assertEquals(RulesAn.SOLIDS, c.plString1);
		assertEquals("only its own group scores", 1, RulesAn.scored);
		newGame(11);
		shot(0, 10, new int[][] {{0, 5}, {10, 0}});
		assertEquals("no groups after a foul", 0, c.plString1);
	}

	@Test
	public void theBlackWinsOnlyAfterTheGroupIsCleared() {
		newGame(11);
		c.plString1 = RulesAn.SOLIDS;
		c.plString2 = RulesAn.STRIPES;
		offTable(1, 6);
		shot(0, 8, new int[][] {{8, 2}});
		assertEquals("black early loses", 1, RulesAn.winner);
		newGame(11);
		c.plString1 = RulesAn.SOLIDS;
		c.plString2 = RulesAn.STRIPES;
		offTable(1, 7);
		shot(0, 9, new int[][] {});
		assertTrue("once cleared, the black is one's own ball", RulesAn.foul);
		shot(0, 8, new int[][] {{8, 2}, {0, 3}});
		assertEquals("black with the cue ball loses", 1, RulesAn.winner);
		c.balls[8].active = true;
		shot(0, 8, new int[][] {{8, 2}});
		assertEquals("black late wins", 0, RulesAn.winner);
	}

	@Test
	public void russianScoresOnlyTheCalledBallInTheCalledPocket() {
		newGame(15);
		C.game_num_sel_ball = 5;
		C.game_num_sel_lose = 2;
		shot(0, 5, new int[][] {{5, 3}});
		assertFalse("a wrong pocket is no foul", RulesAn.foul);
		assertEquals(0, RulesAn.scored);
		c.balls[5].active = true;
		c.score[0] = 7;
		// A score of 7 plus the called ball 5 in pocket 2 reaches 8. Ball 6, also in pocket 2 but
		// not called, adds nothing.
		shot(0, 5, new int[][] {{5, 2}, {6, 2}});
		assertEquals(1, RulesAn.scored);
		assertEquals("8 balls win", 0, RulesAn.winner);
	}

	@Test
	public void aClearedTableGoesToTheSideWithMoreBalls() {
		newGame(0);
		offTable(1, 14);
		c.score[0] = 6;
		c.score[1] = 8;
		shot(0, 15, new int[][] {{15, 1}});
		assertEquals(1, RulesAn.winner);
		newGame(13);
		offTable(1, 14);
		shot(0, 15, new int[][] {{15, 1}});
		assertEquals("training ends when the table is clear", 0, RulesAn.winner);
	}
}
