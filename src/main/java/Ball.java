/*
 * Holds one pool ball's fixed-point position and velocity, draws its shadow, and records a
 * timeline of control points so the ball can be moved either step by step or straight to any
 * moment. add_control_pt snapshots the current state into time_tbl as the simulation runs, and
 * update_at_time later walks that table to rebuild positions, as in replay. Positions are table
 * units scaled by 1<<BITS, and velocities are applied per 1000 time units.
 */
import javax.microedition.lcdui.Graphics;

public class Ball extends DATA {


	
	/**
	 * Fixed-point position: x>>BITS gives pixels, so 640 is 5 pixels.
	 */
	long x,y;
    long dx,dy;
    
    int color;
    int CNT=50;
    boolean active = true;
    public boolean activeReplay = true;//only for replay;
    boolean animated =false;
    boolean moving  = false;
    boolean too_many_contr_pts = false;
    boolean standing = false;
    int frame = 0;
    int last_hit_ball = -1;
    boolean hit_board = false;
    /**
     * Any value >= 0 makes later control points lose points; -1 means none.
     */
    int lose = -1;
    int idx;
    /**
     * Index of the last filled time_tbl entry; entry 0 is seeded by the constructor.
     */
    int cur_contr_pt=0;
    BallInfo [] time_tbl = new BallInfo[CNT];

    
    Ball(long a_x,long a_y,long a_dx,long a_dy,int a_idx)
    {
        x = a_x;
        y = a_y;
        dx = a_dx;
        dy = a_dy;
        idx = a_idx;
        for(int i=0;i<CNT;i++)
        {
            time_tbl[i] = new BallInfo();
        }
        time_tbl[0].x = x;
        time_tbl[0].y = y;
        time_tbl[0].dx = dx;
        time_tbl[0].dy = dy;
        time_tbl[0].t = 0;
    }

    public void render_shadow(Graphics a_g)
    {    
        if(active)
        {
            
            // Clips to a 10 by 4 pixel strip (SR<<1 by SHADOW_HEIGHT) starting 6 pixels below the
            // ball's top-left corner, so only that part of the shadow image is drawn.
            a_g.setClip((int)(((x>>BITS) - SR + TABLE_X_ORIGIN)),(int)(((y>>BITS) - SR  +TABLE_Y_ORIGIN + SHADOW_OFFSET)),SR<<1,SHADOW_HEIGHT);
            a_g.drawImage(C._instance.img_ball_shadow, (int)(((x>>BITS) - SR + TABLE_X_ORIGIN)),
            										   (int)(((y>>BITS) - SR  +TABLE_Y_ORIGIN + SHADOW_OFFSET)),0);
        }
    }
    public void render_shadow_at_pt(long a_x,long a_y,Graphics a_g)
    {    
        if(active)
        {
            a_g.setClip((int)(((a_x>>BITS) - SR + TABLE_X_ORIGIN)),(int)(((a_y>>BITS) - SR  +TABLE_Y_ORIGIN+SHADOW_OFFSET)),SR<<1,SHADOW_HEIGHT);
            a_g.drawImage(C._instance.img_ball_shadow, (int)(((a_x>>BITS) - SR + TABLE_X_ORIGIN)),
            										   (int)(((a_y>>BITS) - SR  +TABLE_Y_ORIGIN+SHADOW_OFFSET)),0);
        }
    }
    public void render(Graphics a_g)  
    {
    }
    int old_frame=0;
    public void render_at_pt(long a_x,long a_y,Graphics a_g)  
    {
        if(animated)
        {
        	
            old_frame=frame;       
           
        }
    }
    public void update_at_time(long time,int ballnum)
    {
        try{
            int i=1;
            // Stops at the first entry whose time is not before the requested time, then steps
            // back one to the segment start; e.g. with times 0,100,250 and time 150, i ends at 2
            // and the segment from 100 is used.
            for (; time>time_tbl[i].t && i<cur_contr_pt;i++);
            i--;
            if(time_tbl[i].lose_point)
            {
                if(active)
                C.w3d.placeBall3DInPocket(lose,ballnum);
                active = false;
            }
            else
            {
	            // Linear extrapolation from the segment start: 50 time units after a point with dx
	            // 256 adds 12 (256*50/1000, truncated).
	            long new_x = time_tbl[i].x + ((time_tbl[i].dx*(time - time_tbl[i].t))/1000);
	            long new_y = time_tbl[i].y + ((time_tbl[i].dy*(time - time_tbl[i].t))/1000);
	            x = new_x;
	            y = new_y;
            }
        }
        catch(Exception e)
        {
            System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
    }

    public void update_at_delta_time(long t)
    {
        // A standing ball keeps its position; otherwise dx 256 over t 500 adds 128, one pixel.
        if(!standing)
        {
            x += (dx*t)/1000;
            y += (dy*t)/1000;
        }
    }
    
    public void add_control_pt(long time,boolean last_pt)
    {
        if(!last_pt)
        {
            // A standing ball adds no intermediate point, since its state has not changed.
            if(!standing)
            {
	            cur_contr_pt ++;
	            time_tbl[cur_contr_pt].t = time;
	            time_tbl[cur_contr_pt].x = x;
	            time_tbl[cur_contr_pt].y = y;
	            time_tbl[cur_contr_pt].dx = dx;
	            time_tbl[cur_contr_pt].dy = dy;
	            if(lose>=0){
	                time_tbl[cur_contr_pt].lose_point = true;
	               }
	            else{
	                time_tbl[cur_contr_pt].lose_point = false;
	            }
            }

          // Raises the flag once the index reaches 44 (CNT-6) of the 50 slots.
          if(cur_contr_pt >= CNT-6){
            too_many_contr_pts = true;
          }
        }
        else
        {
            // The final point is stored even for a standing ball, so this call records the resting
            // state.
            cur_contr_pt ++;
            time_tbl[cur_contr_pt].t = time;
            time_tbl[cur_contr_pt].x = x;
            time_tbl[cur_contr_pt].y = y;
            time_tbl[cur_contr_pt].dx = dx;
            time_tbl[cur_contr_pt].dy = dy;
            if(lose >= 0){
                time_tbl[cur_contr_pt].lose_point = true;
               }
            else{
                time_tbl[cur_contr_pt].lose_point = false;
            }
        }
    }   
}
