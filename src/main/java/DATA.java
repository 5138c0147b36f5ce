/**
 * Collects the constants shared by the game: screen size, the fixed-point scale for table physics,
 * table and ball geometry in both table units and pixels, codes for game states, scenes, pockets,
 * sounds and text anchors, and colour tables. Classes such as Ball extend it to use the names
 * unqualified. A few fields are left non-final, such as BALLS_CNT, the number of balls the game
 * loops over.
 */
public class DATA
{
	public static final int TIME_COEF = 8;
	// Frequently used constants
	////////////////////////////
	public static int W = 240;
	public static int H = 320;		
	/**
	 * Half the screen size: 120 by 160 at the default 240 by 320. Computed once at class
	 * initialisation, so later changes to W or H do not update them.
	 */
	public static int W2 = W >> 1;
	public static int H2 = H >> 1;
	
	// Anchor values
	public static final int CENTER			= 0x03;
	
	public static final int ALIGN_NONE		= 0;
	
	// Game physics
	////////////////////////////
	
	// System Const
	public static final int BITS  = 7;
	
	// Main Table Const
	public static final long D	  = (1<<BITS) * 10;		//Ball Diameter	
	/**
	 * 640 units, 5 pixels; D above is 1280 units, the same 10 pixels as SD.
	 */
	public static final long R	  = (1<<BITS) * 5;		//Ball Radius
	public static final int  SD	  = 10;						//Small Ball Diameter
	public static final int  SR	  = SD >> 1;		       		    	  	//Small Ball Radius	
	public static final long O	  = (1<<BITS) * 3;			//Ball Attraction (Cue Radius)
		
	public static final int  MAX_BALLS_CNT	   = 16;
	/**
	 * Non-final; M.update_my loops over this many entries of C's ball array.
	 */
	public static       int  BALLS_CNT	   	   = 16;	
	
	public static final int	 TABLE_X_ORIGIN	   = 13;
	public static final int	 TABLE_Y_ORIGIN	   = 12;
	public static final int  S_TABLE_W	 	   = 94;  	//Small Table Width
	public static final int  S_TABLE_H	 	   = 173; 	//Small Table Height
	/**
	 * The 94 by 173 pixel table in units: 12032 by 22144.
	 */
	public static final long TABLE_W 		   = (1<<BITS)*94;				//Table Width
	public static final long TABLE_H 		   = (1<<BITS)*173;				//Table Height
	/**
	 * 8 pixels, 1024 units; LOSE_SIZE_INT is the same size in pixels.
	 */
	public static final long LOSE_SIZE 		   = (1<<BITS)*8;
	public static final int  LOSE_SIZE_INT     = 8;
	/**
	 * Furthest centre position that keeps a ball inside the table: 12032 - 640 = 11392 across and
	 * 22144 - 640 = 21504 down, with R as the near bound on both axes.
	 */
	public static final int  TABLE_RIGHT_BOUND = (int)(TABLE_W - R);//11392
	public static final int  TABLE_LEFT_UP_BOUND = (int)R;
	public static final int  TABLE_DOWN_BOUND    = (int)(TABLE_H - R);//21504
	public static float TABLE_W_3D = 6.1f;
	/**
	 * 13.115, derived once at class initialisation from TABLE_W_3D.
	 */
	public static float TABLE_H_3D = 2.15f * TABLE_W_3D;
	public static float BALL_R_3D = 0.3f;
	public static float BALL_D_3D = BALL_R_3D * 2.0f;
	
	public static final int  MAX_SPEED			= 21;
	public static final int  BALL_PERCENT 		= 95;
	public static final int  FRIC_PERCENT 		= 60;
	public static final int  FRIC_PERCENT_RUS 	= 50;
	public static final int  MAX_PTS			= 40;
	public static final int  PT_DIST			= 1;


	
	
	
	
	
	// Game states
	////////////////////////////
	public static final int GS_NONE			= -2;
	
	/**
	 * Game state codes; GS_NONE above is -2, outside this 0 to 11 range.
	 */
	public static final int GS_MOVING_BALLS			= 0;
	public static final int GS_AIMING				= 1;
	public static final int GS_SELECTING_ROTATION	= 2;
	public static final int GS_SELECTING_SPEED		= 3;
	public static final int GS_MOVING_KEY			= 4;
	public static final int GS_MOVING_BALL			= 5;
	public static final int GS_SELECTING_LOSE		= 6;
	public static final int GS_SELECTING_BALL		= 7;
	public static final int GS_GET_RESULT			= 8;
	public static final int GS_EXIT					= 9;
	public static final int GS_CPU  				= 10;
	public static final int GS_REPLAY 				= 11;
	/**
	 * Pocket ids 0 to 5: the L group (UL, L, DL) takes 0 to 2 and the R group (UR, R, DR) takes 3
	 * to 5.
	 */
	public static final int UR_LOSE    = 3;
	public static final int UL_LOSE    = 0;
	public static final int DR_LOSE    = 5;
	public static final int DL_LOSE    = 2;
	public static final int L_LOSE     = 1;
	public static final int R_LOSE     = 4;
	
	// Scenes
	public static final int SCENE_NONE		  		= -1;
	public static final int SCENE_LOGO_GAME	  		= -2;
	public static final int SCENE_LOGO		  		= 0;
	public static final int SCENE_MAIN_MENU	  		= 1;
	public static final int SCENE_GAME		  		= 2;
	public static final int SCENE_HELP		  		= 6;
	public static final int SCENE_ABOUT	  	 		= 7;
	public static final int SCENE_EXIT				= -3;
	public static final int SCENE_SETTINGS			= 4;
	public static final int SCENE_HIGHSCORES		= 5;
	public static final int SCENE_SET_INP_NAME		= 8;
	public static final int SCENE_SET_DIFF			= 9;
	public static final int SCENE_SET_SOUND			= 10;
	public static final int SCENE_SET_REPLAY		= 111;
	
	public static final int SCENE_GAME_SELECT_TYPE	= 11;
	public static final int SCENE_GAME_TYPE_HELP_MODE	= 12;
	public static final int SCENE_GAME_TYPE_TRAINING	= 13;
	public static final int SCENE_GAME_TYPE_MAIN		= 14;
	public static final int SCENE_GAME_TYPE_MAIN_R		= 15;
	public static final int SCENE_GAME_TYPE_MAIN_A		= 16;
	public static final int SCENE_HELP_TYPE_RENDER		= 17;
	public static final int SCENE_SET_TABLECOLOR		= 18;
	public static final int SCENE_HELP_UPDATE			= 19;

	
	public static final int SCENE_TURNSOUNDON 		= 20;
	
	public static final int SCENE_WAITING			= 100;

	public static final int CUE_SPEED				= 40;
	
	/**
	 * Ball.render_shadow draws the shadow 6 pixels lower than the ball's top and clips it to 4
	 * rows.
	 */
	public static final int SHADOW_OFFSET			= 6;
	public static final int SHADOW_HEIGHT			= 4;
	
	// Color consts
	public static final int color_tbl[]    = {0xe2c300,0x9f1161,0x2b1fd6,0xdf0000,0x696969,0x61c842,0x802e10,0x2b2424,0xefefef,
		           							  0xe2c300,0xdf0000,0x696969,0x61c842,0x802e10,0x9f1161,0x2b1fd6
											 };
	
	public static final int []STATUS_BARS_Y	    = {0};	
	// Sound
	public static final int SND_INTRO			  =	0;
	public static final int SND_WIN				  =	1;
	public static final int SND_LOSE			  =	2;
	public static final int SND_CLICK			  =	3;
	public static final int SND_PRESS			  =	4;
	/**
	 * Snd sizes plAmr and bounds its load, unload and close loops by this count, which is why it
	 * must exceed every sound id.
	 */
	public static final int SND_MAX				  =	5;//THIS VALUE HAS TO BE ALWAYS LAST!!!
	

	public static final int T_GREEN = -5;
	public static final int T_RED   = -6;
	public static final int T_VIOLET = -7;
	
	
	public static final int NUMMATRICES = 3;
	public static final int TEXTURE_WH = 55;

	public static final int SHADOW_H = 36;
	public static final int SHADOW_W = 30;
	public static final int SHADOW_W_H = 7;
	
	public static final int MENU_CUE_INDENT = 3;
	
//--------------------------------------------------------------------------
//		Constantes de Menús
//--------------------------------------------------------------------------
	public static final int AA_TOPLEFT			= 0x00;
	/**
	 * Anchor codes pack two fields: the low two bits pick left (0), centre (1) or right (2), and
	 * bits 2 to 3 pick top (0), middle (4) or bottom (8); AA_CENTER is 1 + 4 = 5.
	 */
	public static final int AA_LEFT				= 0x04;
	public static final int AA_BOTTOMLEFT		= 0x08;
	public static final int AA_TOP				= 0x01;
	public static final int AA_CENTER			= 0x05;
	public static final int AA_BOTTOM			= 0x09;
	public static final int AA_TOPRIGHT			= 0x02;
	public static final int AA_RIGHT			= 0x06;
	public static final int AA_BOTTOMRIGHT		= 0x0A;
	
	public static final int bt_WHOLE			= 0;
	public static final int bt_STRIPPED			= 1;
		
//--------------------------------------------------------------------------
//		Constantes de Colores
//--------------------------------------------------------------------------
	public static final int cl_WHITE			= 0x929292;
	public static final int cl_RED				= 0xFF0000;
	public static final int cl_GREEN			= 0x00FF00;
	public static final int cl_BLUE				= 0x0000FF;
	/**
	 * Two rows of nine colours; both rows hold identical values, so either row index gives the
	 * same colour.
	 */
	public static final int COLORS_MATRIX[][] = {
												 {	cl_WHITE,  //0
											       	0x3B3B3B,
											       	0xAD5000,
											       	cl_GREEN,
											       	0x67524E,
											       	cl_RED,
											       	cl_BLUE,
											       	0xB900AF,
											       	0xF0B300,
											       },
											       {	cl_WHITE,  //1
										      	 	0x3B3B3B,
										       		0xAD5000,
										       		cl_GREEN,
										       		0x67524E,
										       		cl_RED,
										       		cl_BLUE,
										       		0xB900AF,
										       		0xF0B300,
										       },
					  };
					 
	
}
