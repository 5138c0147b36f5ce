/**
 * Chooses a target ball and pocket for a computer shot and turns them into a shot velocity.
 * choose_shot is the entry point: it picks an active ball with index 1 or more according to
 * C.game_type. find_lose then tests six pocket points, using can_ball_reach_pt for clear paths and
 * can_shoot_in_lose for the cut angle. calculate_direction writes the result into the static vx
 * and vy. The ball at index 0 is treated as the shooter, and the chosen ball, pocket code and
 * pocket point are static fields shared between these steps.
 */
public class StupidAi extends	DATA
{
	public static int lose;
	
	/**
	 * Output of calculate_direction, which hides these names with locals and so writes them
	 * through StupidAi.vx and StupidAi.vy.
	 */
	public static long vx;
	public static long vy;
	
	public static int ball;
	
	/**
	 * Pocket point set by find_lose or choose_shot and read by calculate_direction.
	 */
	static long lose_x;
	static long lose_y;
	
	public static boolean difficult = false;
	
    static void calculate_direction(long lose_x, long lose_y, Ball[] balls, int num)
    {	
		long vx = lose_x - balls[num].x;
		long vy = lose_y - balls[num].y;
		
		long n_len = Utils.Sqrt(vx * vx + vy * vy);
		
		System.out.println("n_len = " + n_len);
		
		try
		{
			// Aim point is the target ball moved back D along its line to the pocket, relative to
			// ball 0. For example, a target at (1000,0) with the pocket at (5000,0) gives n_len
			// 4000 and X = 1000 - D - ball0.x. A zero n_len or n_len1 throws ArithmeticException
			// on long division and lands in the catch.
			long X = (balls[num].x * n_len - D * vx - balls[0].x * n_len) / n_len;
			long Y = (balls[num].y * n_len - D * vy - balls[0].y * n_len) / n_len;
									 
			long n_len1 = Utils.Sqrt(X * X + Y * Y); 
													 
			// Scales the aim vector to length 10 * C.game_max_speed.
			StupidAi.vx = 10L * X* C.game_max_speed / n_len1;
			StupidAi.vy = 10L * Y* C.game_max_speed / n_len1;
			
			System.out.println("VX=" + StupidAi.vx);
			System.out.println("VY=" + StupidAi.vy);
		}
		catch(Exception e)
		{
			System.out.println("Error in calculate_direction");
			// Vector from the target to ball 0; it is negated below, so the shot goes straight at
			// the target ball.
			StupidAi.vx = balls[0].x - balls[num].x;
			StupidAi.vy = balls[0].y - balls[num].y;
			
			long n_len1 = Utils.Sqrt(StupidAi.vx * StupidAi.vx + StupidAi.vy * StupidAi.vy);
			try
			{
				StupidAi.vx = -10L * StupidAi.vx * C.game_max_speed / n_len1;
				StupidAi.vy = -10L * StupidAi.vy * C.game_max_speed / n_len1;
			}
			catch(Exception e1)
			{	
				System.out.println("Fuck ! Error in calculate_direction");
				// Reached when ball 0 and the target share a position, giving a fixed direction of
				// the same magnitude.
				StupidAi.vx = -Utils.sinMulN(Utils.D90, 10 * C.game_max_speed);
				StupidAi.vy = Utils.sinMulN(Utils.D180, 10 * C.game_max_speed);
			}
		}
    }

    static boolean can_shoot_in_lose(Ball[] balls, int num, long lose_x, long lose_y)
    {
    	long v1x = lose_x - balls[num].x;
    	long v1y = lose_y - balls[num].y;
    	
    	long v2x = balls[0].x - balls[num].x;
    	long v2y = balls[0].y - balls[num].y;
    	
    	long dot_prod = v1x * v2x + v1y * v2y;
    	
    	// A negative dot product means ball 0 lies on the far side of the target from the pocket.
    	if (dot_prod < 0)
		{
			long len_sqr_prod = (v1x * v1x + v1y * v1y) * (v2x * v2x + v2y * v2y);
			
			// Squared terms keep this in integers: 4·dot² ≥ |v1|²·|v2|² means |cos| ≥ 1/2, so with
			// dot < 0 the angle at the target is at least 120 degrees. Directly behind (cos −1)
			// passes, and a square cut (dot 0) fails.
			if (4 * dot_prod * dot_prod >= len_sqr_prod) 
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
    }

    private static boolean can_ball_reach_pt(Ball[] balls, int num, long pt_x, 
    										 long pt_y, int exclude_num)
    {
    	boolean result = true;
    	
        // Line through the start ball and the point as A·x + B·y + C = 0, which is zero at the
        // start ball; this local C hides the class C.
        long A = balls[num].y - pt_y;
        long B = pt_x - balls[num].x;
        long C = balls[num].x * pt_y - pt_x * balls[num].y;
        
        // (B, −A) equals the point minus the start position.
        long dir_x = B;
        long dir_y = -A;
        
        // Scans BALLS_CNT entries, not balls.length.
        for (int i = 0; i < BALLS_CNT; ++i)
        {
            if ( (balls[i].active == true) && (i != exclude_num) )
            {
                // For the start ball itself dir1 is zero, so the first test fails and it never
                // blocks its own path.
                long dir1_x = balls[i].x - balls[num].x;
                long dir1_y = balls[i].y - balls[num].y;
                
                long dir2_x = balls[i].x - pt_x;
                long dir2_y = balls[i].y - pt_y;
                
                // ball lies between the start and the target point
                if ( (dir_x*dir1_x + dir_y*dir1_y) > 0 && (dir_x*dir2_x + dir_y*dir2_y) < 0)
                {
                    // squared distance from the line is too small
                    if ( (A * balls[i].x + B * balls[i].y + C) *
    					 (A * balls[i].x + B * balls[i].y + C) < 
    					 D * D * (A*A + B*B) )
                    {
                        // There is no early exit; once false, the result stays false.
                        result = false;
                    }
                }	
                
            }
        }
        
        return result;
    }


    static boolean find_lose(Ball[] balls, int num) 
    {
        boolean found = false;

        // The target must first be reachable from ball 0, with the target itself left out as an
        // obstacle.
        if ( can_ball_reach_pt(balls, 0, balls[num].x, balls[num].y, num) == false )
        {
            return false;
        }
		
        // Pockets are tried in a fixed order and each match overwrites lose, lose_x and lose_y, so
        // the last matching pocket in this list wins. With no match, these fields keep their
        // earlier values.
        if (can_ball_reach_pt(balls, num, 0, 11072, -1) == true && 
		    can_shoot_in_lose(balls, num, 0, 11072) == true)
        {
            found = true;
            lose = L_LOSE;
            lose_x = 0;
            lose_y = 11072;
        }

        if (can_ball_reach_pt(balls, num, 12032, 11072, -1) == true && 
		    can_shoot_in_lose(balls, num, 12032, 11072) == true)
        {
            found = true;
            lose = R_LOSE;
            lose_x = 12032;
            lose_y = 11072;
        }

        if (can_ball_reach_pt(balls, num, 384, 384, -1) == true && 
		    can_shoot_in_lose(balls, num, 384, 384) == true)
        {
            found = true;
            lose = UL_LOSE;
            lose_x = 384;
            lose_y = 384;
        }

        if (can_ball_reach_pt(balls, num, 11648, 384, -1) == true && 
		    can_shoot_in_lose(balls, num, 11648, 384) == true)
        {
            found = true;
            lose = UR_LOSE;
            lose_x = 11648;
            lose_y = 384;
        }

        if (can_ball_reach_pt(balls, num, 384, 21760, -1) == true && 
		    can_shoot_in_lose(balls, num, 384, 21760) == true)
        {
            found = true;
            lose = DL_LOSE;
            lose_x = 384;
            lose_y = 21760;
        }

        if (can_ball_reach_pt(balls, num, 11648, 21760, -1) == true &&
		    can_shoot_in_lose(balls, num, 11648, 21760) == true)
        {
            found = true;
            lose = DR_LOSE;
            lose_x = 11648;
            lose_y = 21760;
        }

        return found;
    }

    public static void choose_shot(Ball[] balls)
	{
    
        if (C.m_iGameDifficulty == 2)
        {
        	difficult = true;
        }
        else
        {
        	difficult = false;
        }


        boolean found = false;
        int ball = 1;
        // These defaults reach calculate_direction when no shot is found, because the pocket
        // fields are written only on success.
        lose_x = 384;
        lose_y = 384;
        lose = UL_LOSE;
        StupidAi.ball = 1;

        if (C.game_type == 0 || C.game_type == 10 || C.game_type == 13)
        {
            int i;
            // Scans C._instance.balls rather than the balls argument.
            for (i = 1; i <= C._instance.balls.length - 1 && !found; i++) 
            {
                if (C._instance.balls[i].active == true)
                {
					found = true;
                }
            }
			
            // the loop steps one past the active ball
            i--;
            // If ball 2 is the first active one, i becomes 3 and then 2. With none active, i ends
            // at the last index.
            ball = i;
            found = find_lose(balls, ball);
        }
        else
        {
            if (C.game_type == 15)
            {
				// Only the pocket at (11648, 384) is considered, and the first active ball passing
				// all three checks is taken.
				lose = UR_LOSE;
				for (int i = 1; i < BALLS_CNT && 
								!found; ++i) 
				{
					if (balls[i].active == true && 
						can_ball_reach_pt(balls, i, 11648, 384, -1) &&
						can_ball_reach_pt(balls, 0, balls[i].x, balls[i].y, i) &&
						can_shoot_in_lose(balls, i, 11648, 384))
					{
						found = true;
						lose = UR_LOSE;
						lose_x = 11648;
						lose_y = 384;
						ball = i;
					}
				}
            }
            else
            {
				// Stops at the first active ball with a usable pocket; otherwise ball ends as the
				// last active index tried.
				for (int i = 1; i < BALLS_CNT && !found; ++i) 
				{
					if (balls[i].active == true)
					{
						found = find_lose(balls, i);
						ball = i;
					}
				}
			}
        }

        if (found)
        {
        	System.out.println("Ai: found");
            StupidAi.ball = ball;
        }
        else
        {
            System.out.println("Ai:  not found");
            StupidAi.ball = ball;
        }
        
        // Runs whether or not a shot was found, so vx and vy are set on every call.
        calculate_direction(lose_x, lose_y, balls, ball);
    }
	
}
