/**
 * One time_tbl entry; RulesAn.loseTime takes t from the first entry whose lose_point is set.
 */
public class BallInfo {
	long x, y, dx, dy, t;
	boolean lose_point;
}
