/**
 * Turns a finished shot into foul, scored and winner, and adds the points to c.score. analyse
 * reads the counters, Update.balls_in_loses (an entry of zero or more means that ball went into a
 * lose) and each ball's flags. Game type 0 adds a first-hit rule, 11 also assigns groups, and 15
 * counts only the selected ball in the selected lose.
 */
public class RulesAn extends DATA {
	// shot counters, written by Update.calc_trajectories
	public static int cnt_balls_in_lose;
	public static int cnt_solid_balls_in_lose;
	public static int cnt_animated_balls_in_lose;
	public static int first_ball_hitted_by_bitok;

	// what analyse() found
	public static boolean foul;
	public static int scored;
	public static int winner;

	public static final int SOLIDS = 108;
	public static final int STRIPES = 109;

	// the shot's result, from the counters, Update.balls_in_loses and each ball's activeReplay (on the table before the shot)
	public static void analyse(C c) {
		Ball[] balls = c.balls;
		int side = C.game_player_active;
		int first = first_ball_hitted_by_bitok;
		// Under every game type, ball 0 in any lose or no recorded first hit (negative) is a foul.
		foul = Update.balls_in_loses[0] >= 0 || first < 0;
		scored = 0;
		winner = -1;
		switch (C.game_type) {
		case 0:
			// The lowest-numbered ball on the table before the shot must be hit first.
			if (first != lowestBall(balls)) foul = true;
			break;
		case 11:
			if (first > 0 && !isOwnBall(c, side, first)) foul = true;
			break;
		}
		int firstPocketed = -1;
		long firstTime = Long.MAX_VALUE;
		for (int i = 1; i < BALLS_CNT; i++) {
			if (Update.balls_in_loses[i] < 0) continue;
			switch (C.game_type) {
			case 11:
				long t = loseTime(balls[i]);
				// Strict < keeps the lower index on equal times, and a ball with no lose point
				// gets Long.MAX_VALUE, so it is never chosen.
				if (i != 8 && t < firstTime) {
					firstTime = t;
					firstPocketed = i;
				}
				break;
			case 15:
				if (i == C.game_num_sel_ball && Update.balls_in_loses[i] == C.game_num_sel_lose) scored++;
				break;
			default:
				scored++;
			}
		}
		if (C.game_type == 11) {
			// On an open table the first ball into a lose sets both groups: 3 before 12 gives this
			// side SOLIDS and the other STRIPES.
			if (!foul && group(c, side) == 0 && firstPocketed > 0) {
				setGroup(c, side, firstPocketed < 8 ? SOLIDS : STRIPES);
				setGroup(c, 1 - side, firstPocketed < 8 ? STRIPES : SOLIDS);
			}
			for (int i = 1; i < BALLS_CNT; i++) {
				if (Update.balls_in_loses[i] >= 0 && i != 8 && group(c, side) != 0 && isOwnBall(c, side, i)) scored++;
			}
			if (Update.balls_in_loses[8] >= 0) {
				// groupCleared reads activeReplay, the state before the shot, so the black wins
				// only if the group was gone before this shot.
				winner = !foul && groupCleared(c, side) ? side : 1 - side;
			}
		}
		if (foul) scored = 0;
		// Without the CPU, the raw count of balls in loses is added, whatever the foul or game
		// type.
		c.score[side] += C.playing_with_cpu ? scored : countPocketed();
		if (winner < 0 && tableCleared(balls)) {
			// Against the CPU, a tie gives the win to side 1.
			winner = !C.playing_with_cpu || c.score[0] > c.score[1] ? 0 : 1;
		}
		// Eight points makes the active side win, overriding any winner set above.
		if (C._bIsRussian && c.score[side] >= 8) winner = side;
	}

	static int countPocketed() {
		int n = 0;
		for (int i = 1; i < BALLS_CNT; i++) {
			if (Update.balls_in_loses[i] >= 0) n++;
		}
		return n;
	}

	static int lowestBall(Ball[] balls) {
		for (int i = 1; i < BALLS_CNT; i++) {
			if (balls[i].activeReplay) return i;
		}
		return -1;
	}

	static boolean tableCleared(Ball[] balls) {
		for (int i = 1; i < BALLS_CNT; i++) {
			if (balls[i].active) return false;
		}
		return true;
	}

	static long loseTime(Ball ball) {
		for (int i = 1; i <= ball.cur_contr_pt; i++) {
			if (ball.time_tbl[i].lose_point) return ball.time_tbl[i].t;
		}
		return Long.MAX_VALUE;
	}

	static int group(C c, int side) {
		return side == 0 ? c.plString1 : c.plString2;
	}

	static void setGroup(C c, int side, int group) {
		if (side == 0) c.plString1 = group;
		else c.plString2 = group;
	}

	// eight-ball: the side's group, or the black once the group was cleared before the shot; any but the black while no groups are given
	static boolean isOwnBall(C c, int side, int ball) {
		int group = group(c, side);
		if (group == 0) return ball != 8;
		if (groupCleared(c, side)) return ball == 8;
		return group == SOLIDS ? ball < 8 : ball > 8;
	}

	static boolean groupCleared(C c, int side) {
		int group = group(c, side);
		if (group == 0) return false;
		for (int i = 1; i < BALLS_CNT; i++) {
			// Solids are 1 to 7 and stripes are 9 up; the result stays false until a group is
			// assigned.
			if (i != 8 && (group == SOLIDS) == (i < 8) && c.balls[i].activeReplay) return false;
		}
		return true;
	}
}
