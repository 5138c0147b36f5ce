/**
 * Simulates one shot on a rectangular table as an event-driven loop and records each ball's path
 * as control points. calc_trajectories asks calc_table_control_point and calc_ball_control_point
 * for the time until each ball's next cushion contact and each pair's next contact, and caches
 * these in board_time and ball_time. It then moves every free ball to the earliest event and
 * applies a bounce, pocketing or collision. The shot length Time is split into six equal slices;
 * at each slice boundary free balls are moved, slowed by a friction percentage, and every cached
 * time is recomputed. All state is in static fields shared by the three methods, so one shot must
 * finish before another starts.
 */
public class Update extends DATA{
    /**
     * Simulated time reached so far in the current shot, in the same units as Time; positions
     * advance by velocity times elapsed time divided by 1000.
     */
    static long cur_time;
    /**
     * Total length of a shot, and the denominator for the six friction slices, each Time / 6 long.
     */
    static long Time = 97500;
    /**
     * Becomes true at ball 0's first contact with another ball, so only that first contact is
     * reported to RulesAn.
     */
    static boolean bitok_first_hit_ball = false;
    /**
     * Keeps the main loop running while at least one ball has a velocity component of magnitude 64
     * or more.
     */
    static boolean one_moves = true;

    /**
     * Ball whose cushion contact was handled last; the next pass recomputes only that ball's
     * cached times.
     */
    static int last_min_board;

    /**
     * The pair that collided last; the next pass recomputes the rows and columns of both balls.
     */
    static int last_min_i;
    static int last_min_j;
    /**
     * Exactly one of these three flags is true after each event, choosing how much of the cache is
     * rebuilt on the next pass.
     */
    static boolean calculate_all = true;
    static boolean calculate_2_balls = false;
    static boolean calculate_only_min_board = false;
    /**
     * Per-ball factors of 1 or -1 set by calc_table_control_point for the cushion the ball meets
     * next; on contact the velocity component normal to that cushion is negated.
     */
    static int x_koef[] = new int[16];
    static int y_koef[] = new int[16];
    /**
     * True when the event chosen in this pass is a cushion contact rather than a ball collision.
     */
    static boolean hit_board;
    /**
     * Time from cur_time until each ball's next cushion contact, Long.MAX_VALUE when there is
     * none.
     */
    static long board_time[] = new long[16];

    /**
     * Time from cur_time until each pair's next contact; only entries with i < j are filled and
     * read.
     */
    static long ball_time[][] = new long[16][16];
    /**
     * Counts ball 0's cushion contacts and collisions in this shot; it divides the spin added, so
     * the first contact adds a quarter of the velocity term, the second an eighth, and so on.
     */
    static int hit_cnt = 0;
    /**
     * Pocket code for each ball pocketed during this shot, or -1.
     */
    public static int balls_in_loses[] = new int[16];

    /**
     * Runs the whole shot on balls, which must hold at least DATA.BALLS_CNT entries. It ends when
     * every ball is below the speed threshold or Time is used up, and then writes a final control
     * point for every ball.
     */
    public static void calc_trajectories(Ball[] balls)
    {
        // Ball 0 is marked moving; other balls start moving only when a collision sets their flag.
        balls[0].moving = true;

        cur_time = 0;
        one_moves = true;

        calculate_all = true;
        calculate_2_balls = false;
        calculate_only_min_board = false;

        // The rule counters are rebuilt from zero as balls drop during this shot.
        RulesAn.cnt_balls_in_lose = 0;
        RulesAn.cnt_solid_balls_in_lose = 0;
        RulesAn.cnt_animated_balls_in_lose = 0;
        RulesAn.first_ball_hitted_by_bitok = -1;

        bitok_first_hit_ball = false;
        long time_left = Time;
        // The front-back spin is negated before use, so both spin values enter the same formulas
        // below.
        int rotation_l_r = C._instance.rotation_l_r;
        int rotation_f_b = -C._instance.rotation_f_b;
        hit_cnt = 0;
        int i = 0;
        // Each ball's lose field is not cleared here, so a ball already pocketed before the call
        // stays out of every calculation.
        for (i = 0; i < DATA.BALLS_CNT; i++) {
            balls_in_loses[i] = -1;
            balls[i].cur_contr_pt = 0;
            balls[i].last_hit_ball = -1;
            balls[i].hit_board = false;
            balls[i].standing = false;
            balls[i].too_many_contr_pts = false;
        }
        int cur_time_pt = 0; //index of the current sixth of the shot time
        while (time_left > 0 && one_moves) {
            // Balls frozen for having too many control points are held at rest on every pass.
            for (i = 0; i < DATA.BALLS_CNT; i++)
                if (balls[i].standing)
                {
                    balls[i].dx = 0;
                    balls[i].dy = 0;
                    balls[i].moving = false;
                }

            // Full rebuild: one cushion time per ball and one contact time per pair.
            if (calculate_all) {
                for (i = 0; i < DATA.BALLS_CNT; i++)
                    board_time[i] = calc_table_control_point(i, balls);

                for (i = 0; i <= DATA.BALLS_CNT - 2; i++)
                    for (int j = i + 1; j <= DATA.BALLS_CNT - 1; j++)
                        ball_time[i][j] = calc_ball_control_point(i, j, balls);
            } else {
                // After a cushion contact only that ball's velocity changed, so only its own
                // cushion time and the pairs containing it are recomputed; every other entry was
                // already shifted by the elapsed time and is still valid.
                if (calculate_only_min_board) {
                    board_time[last_min_board] = calc_table_control_point(last_min_board, balls);
                    for (int m = 0; m < last_min_board; m++)
                        ball_time[m][last_min_board] = calc_ball_control_point(m, last_min_board, balls);
                    for (int m = last_min_board + 1; m < DATA.BALLS_CNT; m++)
                        ball_time[last_min_board][m] = calc_ball_control_point(last_min_board, m, balls);
                } else {
                    // After a collision both balls changed velocity, so both rows and columns are
                    // rebuilt.
                    if (calculate_2_balls) {
                        board_time[last_min_i] = calc_table_control_point(last_min_i, balls);
                        for (int m = 0; m < last_min_i; m++)
                            ball_time[m][last_min_i] = calc_ball_control_point(m, last_min_i, balls);
                        for (int m = last_min_i + 1; m < DATA.BALLS_CNT; m++)
                            ball_time[last_min_i][m] = calc_ball_control_point(last_min_i, m, balls);

                        board_time[last_min_j] = calc_table_control_point(last_min_j, balls);
                        for (int m = 0; m < last_min_j; m++)
                            ball_time[m][last_min_j] = calc_ball_control_point(m, last_min_j, balls);
                        for (int m = last_min_j + 1; m < DATA.BALLS_CNT; m++)
                            ball_time[last_min_j][m] = calc_ball_control_point(last_min_j, m, balls);
                    }
                }
            }
            // The search starts at pair (0,1), and the strict comparison keeps the first minimum
            // on ties.
            int min_i = 0;
            int min_j = 1;
            for (i = 0; i <= DATA.BALLS_CNT - 2; i++)
                for (int j = i + 1; j <= DATA.BALLS_CNT - 1; j++)
                    if (ball_time[i][j] < ball_time[min_i][min_j]) {
                        min_i = i;
                        min_j = j;
                    }

            int min_board = 0;
            for (i = 0; i < DATA.BALLS_CNT; i++)
                if (board_time[i] < board_time[min_board])
                    min_board = i;

            // Earliest event of either kind, measured from cur_time.
            long min_time = Math.min(ball_time[min_i][min_j], board_time[min_board]);

            // Checks whether that event would pass the next slice boundary. With Time 97500,
            // cur_time 10000 and min_time 8000: 6 * 18000 / 97500 = 1 > 0, so the balls stop at
            // the boundary 16250 instead and the event is found again after a full rebuild.
            if (6 * (cur_time + min_time) / Time > cur_time_pt) {
                calculate_all = true;
                calculate_2_balls = false;
                calculate_only_min_board = false;
                cur_time_pt++;
                // time_left is counted from the slice boundary just reached.
                time_left = Time - cur_time_pt * Time / 6;
                long pt_time = cur_time_pt * Time / 6;

                for (i = 0; i < DATA.BALLS_CNT; i++)
                    if (balls[i].lose == -1) {
                        // Gap from cur_time to the boundary, used to move each free ball exactly
                        // onto it.
                        long t = cur_time_pt * Time / 6 - cur_time;
                        balls[i].x += balls[i].dx * t / 1000;
                        balls[i].y += balls[i].dy * t / 1000;
                        // Friction slows every free ball by a fixed percentage at each boundary;
                        // the C._bIsRussian flag picks which percentage.
                        balls[i].dx = (C._bIsRussian ? FRIC_PERCENT_RUS : FRIC_PERCENT) * balls[i].dx / 100;
                        balls[i].dy = (C._bIsRussian ? FRIC_PERCENT_RUS : FRIC_PERCENT) * balls[i].dy / 100;
                        balls[i].add_control_pt(pt_time, false);
                    }
                cur_time = pt_time;
            } else {
                // On a tie between the nearest cushion contact and the nearest ball contact, the
                // cushion is handled first.
                if (ball_time[min_i][min_j] >= board_time[min_board]) {
                    calculate_all = false;
                    calculate_only_min_board = true;
                    calculate_2_balls = false;
                    hit_board = true;
                } else {
                    calculate_all = false;
                    calculate_2_balls = true;
                    calculate_only_min_board = false;
                    hit_board = false;
                }

                if (hit_board) {
                    last_min_board = min_board;
                    long time = board_time[min_board];
                    // The event is handled only if it falls inside the remaining shot time.
                    if (time < time_left) {
                        cur_time += time;
                        for (i = 0; i < DATA.BALLS_CNT; i++)
                            if (balls[i].lose == -1) {
                                balls[i].x += balls[i].dx * time / 1000;
                                balls[i].y += balls[i].dy * time / 1000;
                            }
                        // For ball 0 the spin turns the reflected velocity: left-right spin adds
                        // the perpendicular component and front-back spin the parallel one, both
                        // divided by 4 * hit_cnt. With dx 800, dy 0, rotation_l_r 1, rotation_f_b
                        // 0 and hit_cnt 1, dy gains 800 / 4 = 200.
                        if (min_board == 0) {
                            hit_cnt++;
                            balls[0].dx *= x_koef[0];
                            balls[0].dy *= y_koef[0];
                            // The reflected dx is saved so the dy update uses it rather than the
                            // dx changed on the next line.
                            long old_dx = balls[0].dx;
                            balls[0].dx += rotation_l_r * -balls[0].dy / 4 / hit_cnt +
                                           rotation_f_b * balls[0].dx / 4 / hit_cnt ;
                            balls[0].dy += rotation_l_r * old_dx / 4 / hit_cnt +
                                           rotation_f_b * balls[0].dy / 4 / hit_cnt ;
                        } else {
                            balls[min_board].dx *= x_koef[min_board];
                            balls[min_board].dy *= y_koef[min_board];
                        }
                        // Pockets are found from the position at the moment of cushion contact,
                        // testing the four corners before the two side pockets; a ball in none of
                        // these zones just bounces.
                        if (balls[min_board].x <= LOSE_SIZE && balls[min_board].y <= LOSE_SIZE) {
                            System.out.println("ball " + min_board + " in upper left corner");
                            balls_in_loses[min_board] = UL_LOSE;
                            balls[min_board].lose = UL_LOSE;
                            C._iLastLose = UL_LOSE;
                        } else {
                            if (balls[min_board].x >= 11008 && balls[min_board].y <= LOSE_SIZE) {
                                System.out.println("ball " + min_board + " in upper right corner");
                                balls[min_board].lose = UR_LOSE;
                                balls_in_loses[min_board] = UR_LOSE;
                                C._iLastLose = UR_LOSE;
                            } else {
                                if (balls[min_board].x <= LOSE_SIZE && balls[min_board].y >= 21120) {
                                  balls[min_board].lose = DL_LOSE;
                                  balls_in_loses[min_board] = DL_LOSE;
                                  C._iLastLose = DL_LOSE;
                              } else {
                                    if (balls[min_board].x >= 11008 &&
                                        balls[min_board].y >= 21120) {
                                        System.out.println("ball " + min_board + " in lower right corner");
                                        balls[min_board].lose = DR_LOSE;
                                        balls_in_loses[min_board] = DR_LOSE;
                                        C._iLastLose = DR_LOSE;
                                    } else {
												if (balls[min_board].x <= 768 &&
                                            balls[min_board].y >= 10560 && balls[min_board].y <= 11584) {
													System.out.println("ball " + min_board + " in left lose");
                                            balls[min_board].lose = L_LOSE;
															balls_in_loses[min_board] = L_LOSE;
                                            C._iLastLose = L_LOSE;
													} else {
														if (balls[min_board].x >= 11264 &&
                                                balls[min_board].y >= 10560 && balls[min_board].y <= 11584) {
															System.out.println("ball " + min_board + " in right lose");
                                                balls[min_board].lose = R_LOSE;
																balls_in_loses[min_board] = R_LOSE;
                                                C._iLastLose = R_LOSE;
															}
														else
														{
															// An ordinary bounce is flagged on the ball, and the
															// ball keeps its reflected velocity.
															balls[min_board].hit_board = true;
														}
													}
                                    }
                                }
                            }
                        }

                        // A pocketed ball stops at once and leaves all later calculations; ball 0
                        // is never counted as a solid ball in the pocket.
                        if (balls[min_board].lose != -1) {
                            balls[min_board].dx = 0;
                            balls[min_board].dy = 0;
                            if (balls[min_board].animated) {
                                RulesAn.cnt_animated_balls_in_lose++;
                            } else {
                                if (min_board != 0) {
                                    RulesAn.cnt_solid_balls_in_lose++;
                                }
                            }
                        }
                        RulesAn.cnt_balls_in_lose = RulesAn.cnt_animated_balls_in_lose + RulesAn.cnt_solid_balls_in_lose;
                        // Records the contact point so the path bends here.
                        balls[min_board].add_control_pt(cur_time, false);

                        time_left -= time;
                    } else {
                        // Otherwise no further cushion event fits in the shot: free balls are
                        // moved, every free ball gets a point at Time, and time_left is zeroed to
                        // end the loop.
                        for (i = 0; i < DATA.BALLS_CNT; i++)
                            if (balls[i].lose == -1) {
                                long t = Time - time_left;
                                balls[i].x += balls[i].dx * t / 1000;
                                balls[i].y += balls[i].dy * t / 1000;
                            }

                        cur_time = Time;
                        for (i = 0; i < DATA.BALLS_CNT; i++)
                            if (balls[i].lose == -1)
                                balls[i].add_control_pt(cur_time, false);
                        time_left = 0;
                    }
                    // Every cached time is shifted by the elapsed time so it stays relative to the
                    // new cur_time; the entry for the event just handled drops to 0 but is rebuilt
                    // on the next pass.
                    for (i = 0; i < DATA.BALLS_CNT; i++)
                        board_time[i] -= time;

                    for (i = 0; i <= DATA.BALLS_CNT - 2; i++)
                        for (int j = i + 1; j <= DATA.BALLS_CNT - 1; j++)
                            ball_time[i][j] -= time;
                } else {
                    // Remembered so that the next pass rebuilds only this pair's rows and columns.
                    last_min_i = min_i;
                    last_min_j = min_j;
                    long time = ball_time[min_i][min_j];

                    if (time < time_left) {
                        // Both balls become moving so the speed check below can stop and record
                        // them later.
                        balls[min_i].moving = true;
                        balls[min_j].moving = true;
						balls[min_i].last_hit_ball = min_j;
						balls[min_j].last_hit_ball = min_i;
                        // ball 0 can only be min_i here, because pairs always have i < j.
                        if (min_i == 0 && !bitok_first_hit_ball) {
                            bitok_first_hit_ball = true;
                            RulesAn.first_ball_hitted_by_bitok = min_j;
                        }
						
                        cur_time += time;
                        for (i = 0; i < DATA.BALLS_CNT; i++)
                            if (balls[i].lose == -1) {
                                balls[i].x += balls[i].dx * time / 1000;
                                balls[i].y += balls[i].dy * time / 1000;
                            }
                        // split both velocities into components along and across the line of centres
                        long nx = balls[min_i].x - balls[min_j].x;
                        long ny = balls[min_i].y - balls[min_j].y;
                        // Squared distance between centres, used as the divisor so each projection
                        // equals (v·n) n / |n|².
                        long n_len = nx * nx + ny * ny;
                        long par1_x, par1_y, par2_x, par2_y;
                        long perp1_x, perp1_y, perp2_x, perp2_y;

                        // The par components lie along (-ny, nx), across the line of centres; the
                        // perp components lie along (nx, ny), the line of centres itself.
                        long prod = (-ny * balls[min_i].dx + nx * balls[min_i].dy);
                        par1_x = (prod * (-ny) / n_len);
                        par1_y = (prod * (nx) / n_len);

                        prod = (-ny * balls[min_j].dx + nx * balls[min_j].dy);
                        par2_x = (prod * (-ny) / n_len);
                        par2_y = (prod * (nx) / n_len);

                        prod = (nx * balls[min_i].dx + ny * balls[min_i].dy);
                        perp1_x = (prod * (nx) / n_len);
                        perp1_y = (prod * ny / n_len);

                        prod = (nx * balls[min_j].dx + ny * balls[min_j].dy);
                        perp2_x = (prod * (nx) / n_len);
                        perp2_y = (prod * ny / n_len);

                        // the balls exchange the components along the line of centres
                        long old_dx = balls[0].dx;
                        long old_dy = balls[0].dy;
                        // Each ball keeps its cross component and takes the other's component
                        // along the line of centres. With ball min_i at (0,0) moving (100,0) and
                        // ball min_j at rest at (10,0): nx is -10, n_len is 100, perp1 is (100,0)
                        // and par1 is (0,0), so min_i stops and min_j leaves at (100,0).
                        balls[min_i].dx = par1_x + perp2_x;
                        balls[min_i].dy = par1_y + perp2_y;
                        balls[min_j].dx = par2_x + perp1_x;
                        balls[min_j].dy = par2_y + perp1_y;

                        // A fixed percentage of speed is lost in every ball collision.
                        balls[min_i].dx = BALL_PERCENT * balls[min_i].dx / 100;
                        balls[min_i].dy = BALL_PERCENT * balls[min_i].dy / 100;
                        balls[min_j].dx = BALL_PERCENT * balls[min_j].dx / 100;
                        balls[min_j].dy = BALL_PERCENT * balls[min_j].dy / 100;

                        // Ball 0's spin here uses its velocity from before the collision, unlike
                        // the cushion case, which uses the reflected velocity.
                        if (min_i == 0) {
                            hit_cnt++;
                            balls[0].dx +=
                                    rotation_l_r * -old_dy / 4 / hit_cnt +
                                rotation_f_b * old_dx / 4 / hit_cnt;
                            balls[0].dy += rotation_l_r * old_dx / 4 / hit_cnt +
                                rotation_f_b * old_dy / 4 /hit_cnt;
                        }
                        balls[min_i].add_control_pt(cur_time, false);
                        balls[min_j].add_control_pt(cur_time, false);

                        time_left -= time;
                    } else {
                        // The next collision falls beyond the shot, so the shot is finished the
                        // same way as in the cushion branch.
                        for (i = 0; i < DATA.BALLS_CNT; i++)
                            if (balls[i].lose == -1) {
                                long t = Time - time_left;
                                balls[i].x += balls[i].dx * t / 1000;
                                balls[i].y += balls[i].dy * t / 1000;
                            }
                        cur_time = Time;
                        for (i = 0; i < DATA.BALLS_CNT; i++)
                            if (balls[i].lose == -1)
                                balls[i].add_control_pt(cur_time, false);
                        time_left = 0;
                    }

                    // Cached times are shifted as in the cushion branch; the colliding pair's
                    // entry becomes 0 and is rebuilt on the next pass.
                    for (i = 0; i < DATA.BALLS_CNT; i++)
                        board_time[i] -= time;

                    for (i = 0; i <= DATA.BALLS_CNT - 2; i++)
                        for (int j = i + 1; j <= DATA.BALLS_CNT - 1; j++)
                            ball_time[i][j] -= time;
                }
            }
            // A ball still counts as moving while either velocity component is at least 64 in
            // magnitude; a moving ball that falls below this is stopped and gets a final point at
            // cur_time.
            one_moves = false;
            for (int m = 0; m < DATA.BALLS_CNT; m++)
                if (Math.abs(balls[m].dx) >= 64 || Math.abs(balls[m].dy) >= 64)
                    one_moves = true;
                else {
                    if (balls[m].moving) {
                        balls[m].moving = false;
                        balls[m].dx = 0;
                        balls[m].dy = 0;
                        balls[m].add_control_pt(cur_time, false);
                    }
                }

            // A ball whose too_many_contr_pts flag is set is frozen with one last point and marked
            // standing, so every later pass keeps it at rest.
            for (i = 0; i < DATA.BALLS_CNT; i++)
                if (balls[i].too_many_contr_pts)
                {
                    balls[i].dx = 0;
                    balls[i].dy = 0;
                    balls[i].moving = false;
                    balls[i].add_control_pt(cur_time,false);
                    balls[i].standing = true;
                    //stop him
                }

        }

        // The true argument marks these as the last points of the shot; they are added for every
        // ball, pocketed ones included.
        for (i = 0; i < DATA.BALLS_CNT; i++)
            balls[i].add_control_pt(cur_time, true);
    }

    /**
     * Returns the time until ball num meets a cushion and sets its x_koef and y_koef for that
     * cushion. A pocketed or motionless ball gets Long.MAX_VALUE. The time is |1000 * (position -
     * bound) / velocity|; a ball 500 units from the cushion with speed 250 gives 1000 * 500 / 250
     * = 2000.
     */
    protected static long calc_table_control_point(int num, Ball[] balls) {
        if (balls[num].lose != -1)
            return Long.MAX_VALUE;

        long res_x = 0;
        long res_y = 0;
        long result = Long.MAX_VALUE;

        // Returning here also keeps both divisions below from dividing by zero.
        if (balls[num].dx == 0 && balls[num].dy == 0)
            return Long.MAX_VALUE;

        // Pure vertical motion can only reach the top or bottom cushion, so only dy is negated.
        if (balls[num].dx == 0) {
            res_x = balls[num].x;
            if (balls[num].dy > 0)
                res_y = TABLE_DOWN_BOUND;
            if (balls[num].dy < 0)
                res_y = TABLE_LEFT_UP_BOUND;
            y_koef[num] = -1;
            x_koef[num] = 1;
            result = Math.abs(1000 * (balls[num].y - res_y) / balls[num].dy);
            return result;
        }

        // Pure horizontal motion can only reach a side cushion, so only dx is negated.
        if (balls[num].dy == 0) {
            res_y = balls[num].y;
            if (balls[num].dx > 0)
                res_x = TABLE_RIGHT_BOUND;
            if (balls[num].dx < 0)
                res_x = TABLE_LEFT_UP_BOUND;
            y_koef[num] = 1;
            x_koef[num] = -1;
            result = Math.abs(1000 * (balls[num].x - res_x) / balls[num].dx);
            return result;
        }

        // y where the ball meets the side cushion, fixed point with 7 fractional bits
        if (balls[num].dx > 0 && balls[num].dy > 0) {
            // If the line reaches the bottom bound before the right bound, the bottom cushion
            // comes first; otherwise the right cushion does.
            if (((balls[num].dy * (TABLE_RIGHT_BOUND - balls[num].x) << BITS) / balls[num].dx >> BITS) +
                balls[num].y >= TABLE_DOWN_BOUND) {
                res_y = TABLE_DOWN_BOUND;
                y_koef[num] = -1;
                x_koef[num] = 1;

                result = Math.abs(1000 * (balls[num].y - res_y) / balls[num].dy);
                return result;
            } else {
                res_x = TABLE_RIGHT_BOUND;
                x_koef[num] = -1;
                y_koef[num] = 1;

                result = Math.abs(1000 * (balls[num].x - res_x) / balls[num].dx);
                return result;
            }
        } else {
            // TABLE_LEFT_UP_BOUND serves as the lower limit for both x and y. If the predicted y
            // at the left bound is still inside the table, the left cushion comes first; otherwise
            // the top cushion does.
            if (balls[num].dx < 0 && balls[num].dy < 0) {
                if (((balls[num].dy * (TABLE_LEFT_UP_BOUND - balls[num].x) << BITS) / balls[num].dx >> BITS) +
                    balls[num].y >= TABLE_LEFT_UP_BOUND) {
                    res_x = TABLE_LEFT_UP_BOUND;
                    x_koef[num] = -1;
                    y_koef[num] = 1;

                    result = Math.abs(1000 * (balls[num].x - res_x) / balls[num].dx);
                    return result;
                } else {
                    res_y = TABLE_LEFT_UP_BOUND;
                    y_koef[num] = -1;
                    x_koef[num] = 1;

                    result = Math.abs(1000 * (balls[num].y - res_y) / balls[num].dy);
                    return result;
                }
            } else {
                // Moving right and up: the right cushion comes first when y at the right bound is
                // still at or below the top limit.
                if (balls[num].dx > 0 && balls[num].dy < 0) {
                    if (((balls[num].dy * (TABLE_RIGHT_BOUND - balls[num].x) << BITS) / balls[num].dx >> BITS) +
                        balls[num].y >= TABLE_LEFT_UP_BOUND) {
                        res_x = TABLE_RIGHT_BOUND;
                        x_koef[num] = -1;
                        y_koef[num] = 1;

                        result = Math.abs(1000 * (balls[num].x - res_x) / balls[num].dx);
                        return result;
                    } else {
                        res_y = TABLE_LEFT_UP_BOUND;
                        y_koef[num] = -1;
                        x_koef[num] = 1;

                        result = Math.abs(1000 * (balls[num].y - res_y) / balls[num].dy);
                        return result;
                    }
                } else {
                    // Moving left and down: the bottom cushion comes first when y at the left
                    // bound would reach or pass the bottom bound.
                    if (balls[num].dx < 0 && balls[num].dy > 0) {
                        if (((balls[num].dy * (TABLE_LEFT_UP_BOUND - balls[num].x) << BITS) / balls[num].dx >> BITS) +
                            balls[num].y >= TABLE_DOWN_BOUND) {
                            res_y = TABLE_DOWN_BOUND;
                            y_koef[num] = -1;
                            x_koef[num] = 1;

                            result = Math.abs(1000 * (balls[num].y - res_y) / balls[num].dy);
                            return result;
                        } else {
                            res_x = TABLE_LEFT_UP_BOUND;
                            x_koef[num] = -1;
                            y_koef[num] = 1;

                            result = Math.abs(1000 * (balls[num].x - res_x) / balls[num].dx);
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the time until balls i and j first touch, using the motion of j relative to i. The
     * squared distance |dir + v t|² is set equal to D², giving a t² + b t + c - D² = 0, and times
     * are scaled by 1000. Long.MAX_VALUE means no contact: a ball is pocketed, the relative
     * velocity is zero, or the balls are not approaching.
     */
    protected static long calc_ball_control_point(int i, int j, Ball[] balls) {
        if (balls[i].lose != -1 || balls[j].lose != -1)
            return Long.MAX_VALUE;

        long result = Long.MAX_VALUE;
        long vx = balls[j].dx - balls[i].dx;
        long vy = balls[j].dy - balls[i].dy;
        long dir_x = (balls[j].x - balls[i].x);
        long dir_y = (balls[j].y - balls[i].y);
        long a = vx * vx + vy * vy;
        if (a == 0)
            return Long.MAX_VALUE;
        long b = 2 * (vx * dir_x + vy * dir_y);
        // A non-negative b means the balls are moving apart or keeping their distance, so they
        // cannot meet.
        if (b >= 0)
            return Long.MAX_VALUE;

        long c = dir_x * dir_x + dir_y * dir_y;

        long d = b * b - 4 * a * (c - D * D); //squared distance between centres at contact
        // A negative discriminant means the relative path passes the other ball at more than
        // distance D.
        if (d < 0)
            return Long.MAX_VALUE;

        // Worked case with contact distance 40: dir (100,0) and v (-10,0) give a 100, b -2000, c
        // 10000 and d 640000, so d_sqrt is 800 and t2 is 1000 * 1200 / 200 = 6000, which covers
        // the 60-unit gap at 10 units per 1000.
        long d_sqrt = Utils.Sqrt(d);
		  
        //first time = min(t1,t2);
        long t1 = (1000 * (-b + d_sqrt)) / (2 * a);
        long t2 = (1000 * (-b - d_sqrt)) / (2 * a);

        // Since a > 0 and b < 0, t1 is positive, so a negative root means the centres are already
        // closer than D; 0 makes the collision happen at once.
        if (t1 < 0 || t2 < 0) {
            return 0;
        }
		
        // d_sqrt is never negative, so t2 ≤ t1 and the result is the moment of first contact.
        result = Math.min(t1,t2);

        return result;

    }

}
