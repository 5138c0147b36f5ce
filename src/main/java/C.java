/*
 * Runs the game's screen and loop: a thread ticks the game about every 40 ms and repaints, while
 * key presses arrive on the UI thread, and tick, onKey and paint all take the lock on this object,
 * so they never interleave. Keys move between menu scenes and, in a game, through a state machine.
 * A turn opens in aiming, ball placing or (Russian) ball and pocket calling, then goes through
 * spin and power, after which shoot computes every trajectory at once and tick plays them back.
 * shotEnded may run a replay before applyResult asks RulesAn for the outcome and starts the next
 * turn or ends the game.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class C extends Canvas implements Runnable {
	public static C _instance;
	public static World3D w3d;
	/**
	 * Replaced in the constructor by the canvas's real size, so drawing follows the device screen,
	 * not the DATA defaults.
	 */
	public static int W = DATA.W;
	public static int H = DATA.H;
	public static int BALLS_CNT = DATA.BALLS_CNT;

	public Ball[] balls = new Ball[BALLS_CNT];
	public int game_state = DATA.GS_NONE;
	public int scene = DATA.SCENE_MAIN_MENU;
	/**
	 * Aim angle in degrees, kept in 0..359 by setDeg; cn and sn below are the shot direction at
	 * game_max_speed derived from it.
	 */
	public int deg;
	public int sn, cn;
	/**
	 * Set per game by startGame, 140 for the Russian type and 220 otherwise; it scales cn, sn and
	 * the computer's aim error.
	 */
	public static int game_max_speed = 220;
	public int rotation_l_r, rotation_f_b;
	/**
	 * key_pos_y is the power slider position; power() counts 3-pixel steps below the rest position
	 * 150.
	 */
	public int key_pos_y, key_pos_y_def = 150;
	public boolean start_moving;
	public long time;
	public boolean calculating_trajectories;
	public long start_interpol3DCam_time;
	public static int game_type;
	public static boolean playing_with_cpu;
	public static int game_player_active;
	/**
	 * 0..2, wrapped by changeSetting; below 2 the computer's shot gets a random error in
	 * startTurn.
	 */
	public static int m_iGameDifficulty = 1;
	/**
	 * Called ball in the Russian game, kept in 1..15.
	 */
	public static int game_num_sel_ball = 1;
	/**
	 * Called pocket, 0..5: drawGame puts 0..2 on the top view's left edge from top to bottom and
	 * 3..5 on the right edge.
	 */
	public static int game_num_sel_lose;
	public static boolean render_cpu_sel_ball_and_lose;
	public int plString1, plString2;
	public static boolean _bIsRussian;
	public static int _iLastLose;
	public static boolean _bReplaying;
	/**
	 * Ticks waited in GS_GET_RESULT while the cue ball is pocketed, capped at 10.
	 */
	public int ball0inLoseCount;
	/**
	 * Cycles 0, 0.1 ... 0.5, stepping every 100 ms of the system clock.
	 */
	public float z;
	public static boolean game_view_num_balls = true;
	public static Image img_game_numbers_9;
	public static Image img_ball_shadow;
	public static String url;
	public static boolean _bDoPlatformRequest;

	public static final String RS_NAME = "pool3d";
	public static final int SOFT_RIGHT = -7;
	/**
	 * Milliseconds compared with state_ms: the computer waits CPU_TIME in each of its two states,
	 * and the cue moves KIY_TIME before the shot fires.
	 */
	public static final int CPU_TIME = 800;
	public static final int KIY_TIME = 300;
	public static final int END_TIME = 2500;
	/**
	 * Cue ball spot, three quarters down the table in the fixed-point units of ball positions;
	 * FOOT_Y is where the rack's apex sits.
	 */
	public static final long HEAD_Y = DATA.TABLE_H * 3 / 4;
	public static final long FOOT_Y = DATA.TABLE_H / 4;
	/**
	 * Game type for each entry of the type menu by cursor; 13 plays without the computer and 15 is
	 * the Russian game.
	 */
	public static final int[] GAME_TYPES = {13, 0, 11, 15};
	/**
	 * Ball numbers in rack order, row by row from the apex, as startGame reads them.
	 */
	public static final int[] RACK = {1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 13, 6, 14, 7, 15};

	// texts
	public static final int T_MAIN_MENU = 0;
	public static final int T_TYPES = 6;
	public static final int T_SETTINGS = 10;
	public static final int T_OFF = 15;
	public static final int T_EASY = 17;
	public static final int T_GREEN = 20;
	public static final int T_CONTINUE = 23;
	public static final int T_TITLE = 25;
	public static final int T_SELECT_GAME = 26;
	public static final int T_PROMPTS = 27;
	public static final int T_YOU = 35;
	public static final int T_CPU = 36;
	public static final int T_POCKETED = 37;
	public static final int T_BALL = 38;
	public static final int T_POCKET = 39;
	public static final int T_FOUL = 40;
	public static final int T_WIN = 41;
	public static final int T_LOSE = 42;
	public static final int T_CLEARED = 43;
	public static final int T_PAUSED = 44;
	public static final int T_HELP = 45;
	public static final int T_HELP_CNT = 7;
	public static final int T_ABOUT = 52;
	public static final int T_ABOUT_CNT = 3;

	public String[] texts;
	public int cursor;
	public int scroll;
	/**
	 * score[0] is the player and score[1] the computer; without the computer only score[0] is
	 * shown, as the pocketed count.
	 */
	public int[] score = new int[2];
	public boolean ball_in_hand;
	public boolean replay_on = true;
	public int table_color;
	/**
	 * State restored when the pause menu is left with Continue.
	 */
	public int paused_state;
	/**
	 * Velocity of the next shot, from the slider or the computer's choice, applied when the shot
	 * fires.
	 */
	public int shot_vx, shot_vy;
	/**
	 * Time spent in the current game state; setState zeroes it and tick adds each frame's time.
	 */
	public long state_ms;
	public long last_ms;
	public int message = -1;
	public long message_ms;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Publishes itself as _instance, reads the real screen size before drawing, loads texts and
	 * images, builds the 3D world, then applies saved settings, which need w3d for the table
	 * colour; the game thread starts last.
	 */
	public C() {
		_instance = this;
		setFullScreenMode(true);
		W = getWidth();
		H = getHeight();
		Pal.initPallet();
		try {
			texts = Utils.loadText(this, "/texts");
			img_ball_shadow = Image.createImage("/ball_shadow.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Snd.load();
		w3d = new World3D();
		w3d.initGraphics();
		loadSettings();
		url = M._instance.getAppProperty("url");
		Snd.sndPlay(DATA.SND_INTRO);
		new Thread(this).start();
	}

	/**
	 * tick gets the time since the last frame under the lock, then the frame is painted before a
	 * 40 ms sleep; an exception is printed and the loop continues until M._bTerminated.
	 */
	public void run() {
		last_ms = System.currentTimeMillis();
		while (!M._bTerminated) {
			try {
				long now = System.currentTimeMillis();
				synchronized (this) {
					tick(now - last_ms);
				}
				last_ms = now;
				repaint();
				serviceRepaints();
				Thread.sleep(40);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void unloadResources() {
		img_ball_shadow = null;
		img_game_numbers_9 = null;
		Snd.killAll();
		Snd.unload();
		w3d.unload();
	}

	//------------------------------------------------------------------ settings
	void loadSettings() {
		// Without a store the field defaults stand.
		if (!Utils.hasRS(RS_NAME)) return;
		try {
			RecordStore rs = RecordStore.openRecordStore(RS_NAME, false);
			// Byte layout matches saveSettings: sound, difficulty, table colour, replay, ball
			// numbers.
			byte[] b = rs.getRecord(1);
			rs.closeRecordStore();
			// Snd offers only a toggle, so it is flipped just when the stored flag differs.
			if (Snd._bEnabled != (b[0] == 1)) Snd.reverse();
			m_iGameDifficulty = b[1];
			table_color = b[2];
			replay_on = b[3] == 1;
			game_view_num_balls = b[4] == 1;
			w3d.setTableColor(table_color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void saveSettings() {
		// Deleting and rebuilding the store keeps the settings in record 1, where loadSettings
		// reads them.
		Utils.deleteRS(RS_NAME);
		try {
			RecordStore rs = RecordStore.openRecordStore(RS_NAME, true);
			byte[] b = {(byte) (Snd._bEnabled ? 1 : 0), (byte) m_iGameDifficulty, (byte) table_color,
					(byte) (replay_on ? 1 : 0), (byte) (game_view_num_balls ? 1 : 0)};
			rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void changeSetting(int item, int dir) {
		switch (item) {
		case 0:
			Snd.reverse();
			break;
		case 1:
			// Adding 3 keeps the value non-negative for dir -1: 0 - 1 + 3 = 2, so the lowest value
			// wraps to 2.
			m_iGameDifficulty = (m_iGameDifficulty + dir + 3) % 3;
			break;
		case 2:
			table_color = (table_color + dir + 3) % 3;
			w3d.setTableColor(table_color);
			break;
		case 3:
			replay_on = !replay_on;
			break;
		case 4:
			game_view_num_balls = !game_view_num_balls;
			break;
		}
	}

	String settingValue(int item) {
		switch (item) {
		case 0:
			// The off and on words sit at T_OFF and T_OFF + 1; item 4, ball numbers, falls to the
			// default case.
			return texts[T_OFF + (Snd._bEnabled ? 1 : 0)];
		case 1:
			return texts[T_EASY + m_iGameDifficulty];
		case 2:
			return texts[T_GREEN + table_color];
		case 3:
			return texts[T_OFF + (replay_on ? 1 : 0)];
		default:
			return texts[T_OFF + (game_view_num_balls ? 1 : 0)];
		}
	}

	//------------------------------------------------------------------ keys
	int action(int keyCode) {
		// Digits 2, 4, 5, 6 and 8 are mapped first and the right soft key passes as -7; other
		// codes go to getGameAction, and one it rejects with an exception gives 0, matching no
		// action.
		switch (keyCode) {
		case KEY_NUM2:
			return UP;
		case KEY_NUM8:
			return DOWN;
		case KEY_NUM4:
			return LEFT;
		case KEY_NUM6:
			return RIGHT;
		case KEY_NUM5:
			return FIRE;
		case SOFT_RIGHT:
			return SOFT_RIGHT;
		}
		try {
			return getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		synchronized (this) {
			onKey(action(keyCode));
		}
	}

	/**
	 * FIRE and the soft key are not repeated, so holding them cannot shoot or toggle pause twice.
	 */
	protected void keyRepeated(int keyCode) {
		int a = action(keyCode);
		if (a != FIRE && a != SOFT_RIGHT) keyPressed(keyCode);
	}

	int moveCursor(int a, int count) {
		// UP adds count - 1 rather than subtracting 1 so the modulo stays non-negative: cursor 0
		// of 6 goes to 5.
		if (a == UP) cursor = (cursor + count - 1) % count;
		if (a == DOWN) cursor = (cursor + 1) % count;
		if (a == UP || a == DOWN) Snd.sndPlay(DATA.SND_CLICK);
		return cursor;
	}

	void setScene(int s) {
		scene = s;
		cursor = 0;
		scroll = 0;
	}

	/**
	 * In the main menu items 4 and 5 both close the app, item 4 first setting _bDoPlatformRequest.
	 */
	void onKey(int a) {
		switch (scene) {
		case DATA.SCENE_MAIN_MENU:
			moveCursor(a, 6);
			if (a != FIRE) break;
			Snd.sndPlay(DATA.SND_PRESS);
			switch (cursor) {
			case 0:
				setScene(DATA.SCENE_GAME_SELECT_TYPE);
				break;
			case 1:
				setScene(DATA.SCENE_SETTINGS);
				break;
			case 2:
				setScene(DATA.SCENE_HELP);
				break;
			case 3:
				setScene(DATA.SCENE_ABOUT);
				break;
			case 4:
				_bDoPlatformRequest = true;
				M._instance.destroyApp(true);
				break;
			case 5:
				M._instance.destroyApp(true);
				break;
			}
			break;
		case DATA.SCENE_GAME_SELECT_TYPE:
			moveCursor(a, 4);
			// The cursor indexes GAME_TYPES, so entry 1 starts type 0.
			if (a == FIRE) startGame(GAME_TYPES[cursor]);
			if (a == SOFT_RIGHT) setScene(DATA.SCENE_MAIN_MENU);
			break;
		case DATA.SCENE_SETTINGS:
			moveCursor(a, 5);
			if (a == LEFT) changeSetting(cursor, -1);
			if (a == RIGHT || a == FIRE) changeSetting(cursor, 1);
			// Settings are written only on leaving the screen, not on each change.
			if (a == SOFT_RIGHT) {
				saveSettings();
				setScene(DATA.SCENE_MAIN_MENU);
			}
			break;
		case DATA.SCENE_HELP:
		case DATA.SCENE_ABOUT:
			// DOWN has no limit here; drawText pulls scroll back once the text ends above the
			// bottom.
			if (a == UP && scroll > 0) scroll -= 10;
			if (a == DOWN) scroll += 10;
			if (a == SOFT_RIGHT || a == FIRE) setScene(DATA.SCENE_MAIN_MENU);
			break;
		case DATA.SCENE_GAME:
			gameKey(a);
			break;
		}
	}

	void gameKey(int a) {
		// The soft key pauses a running turn but not a finished game; the table image is buffered
		// once so the pause screen skips 3D rendering.
		if (a == SOFT_RIGHT && game_state != DATA.GS_EXIT && game_state != DATA.GS_NONE) {
			paused_state = game_state;
			game_state = DATA.GS_EXIT;
			w3d.createBufferTable();
			cursor = 0;
			return;
		}
		switch (game_state) {
		case DATA.GS_EXIT:
			moveCursor(a, 2);
			// && binds tighter, so this is the soft key or FIRE on Continue (cursor 0); FIRE on
			// the second item goes to the main menu.
			if (a == SOFT_RIGHT || a == FIRE && cursor == 0) {
				game_state = paused_state;
			} else if (a == FIRE) {
				_bReplaying = false;
				setScene(DATA.SCENE_MAIN_MENU);
			}
			break;
		case DATA.GS_SELECTING_BALL:
			if (a == LEFT || a == RIGHT) {
				do {
					// Wraps over 1..15 and skips pocketed balls: RIGHT maps n to n % 15 + 1 (15 to
					// 1), LEFT adds 13 first (1 to 15, 2 to 1); the loop ends only on an active
					// ball, so one of 1..15 must be on the table.
					game_num_sel_ball = (game_num_sel_ball + (a == LEFT ? 13 : 0)) % 15 + 1;
				} while (!balls[game_num_sel_ball].active);
			}
			if (a == FIRE) setState(DATA.GS_SELECTING_LOSE);
			break;
		case DATA.GS_SELECTING_LOSE:
			if (a == LEFT) game_num_sel_lose = (game_num_sel_lose + 5) % 6;
			if (a == RIGHT) game_num_sel_lose = (game_num_sel_lose + 1) % 6;
			if (a == FIRE) setState(DATA.GS_AIMING);
			break;
		case DATA.GS_MOVING_BALL:
			// A step of 3 table units in fixed point; a move leaving the playing area is dropped
			// whole, not clamped.
			long step = 3 << DATA.BITS;
			long x = balls[0].x + (a == LEFT ? -step : a == RIGHT ? step : 0);
			long y = balls[0].y + (a == UP ? -step : a == DOWN ? step : 0);
			if (x >= DATA.R && x <= DATA.TABLE_RIGHT_BOUND && y >= DATA.R && y <= DATA.TABLE_DOWN_BOUND) {
				balls[0].x = x;
				balls[0].y = y;
			}
			// The cue ball can be put down only where no numbered ball overlaps it.
			if (a == FIRE && isFree(balls[0].x, balls[0].y)) {
				ball_in_hand = false;
				setState(_bIsRussian ? DATA.GS_SELECTING_BALL : DATA.GS_AIMING);
			}
			break;
		case DATA.GS_AIMING:
			// LEFT raises the angle; setDeg wraps 359 + 1 to 0.
			if (a == LEFT) setDeg(deg + 1);
			if (a == RIGHT) setDeg(deg - 1);
			// Camera height stays between ROT_HEIGHT_MAX, the smaller bound, and ROT_HEIGHT_MIN.
			if (a == UP) w3d.changeCameraAngleH(Math.max(w3d.ROT_HEIGHT_MAX, w3d.rotHeight - w3d.angleInc));
			if (a == DOWN) w3d.changeCameraAngleH(Math.min(w3d.ROT_HEIGHT_MIN, w3d.rotHeight + w3d.angleInc));
			if (a == FIRE) setState(DATA.GS_SELECTING_ROTATION);
			break;
		case DATA.GS_SELECTING_ROTATION:
			// Spin on each axis stays in -2..2; drawGame moves the spin dot 5 pixels per step.
			if (a == LEFT && rotation_l_r > -2) rotation_l_r--;
			if (a == RIGHT && rotation_l_r < 2) rotation_l_r++;
			if (a == UP && rotation_f_b > -2) rotation_f_b--;
			if (a == DOWN && rotation_f_b < 2) rotation_f_b++;
			if (a == FIRE) {
				// The slider restarts at rest, which is power 1.
				key_pos_y = key_pos_y_def;
				setState(DATA.GS_SELECTING_SPEED);
			}
			break;
		case DATA.GS_SELECTING_SPEED:
			// Each DOWN adds 3 pixels, one power unit, until power() reaches DATA.MAX_SPEED.
			if (a == DOWN && power() < DATA.MAX_SPEED) key_pos_y += 3;
			if (a == UP && key_pos_y > key_pos_y_def) key_pos_y -= 3;
			if (a == UP || a == DOWN) w3d.prepareKiyInterpol(w3d.DIR_BACKWARD, 100);
			if (a == FIRE) {
				// The shot is stored now and fired by tick after KIY_TIME, while the cue moves
				// forward.
				shot_vx = cn * power();
				shot_vy = sn * power();
				start_moving = true;
				w3d.prepareKiyInterpol(w3d.DIR_FORWARD, 100);
				setState(DATA.GS_MOVING_KEY);
			}
			break;
		case DATA.GS_REPLAY:
			if (a == LEFT) w3d._rotAroundCamReplay -= w3d.angleInc;
			if (a == RIGHT) w3d._rotAroundCamReplay += w3d.angleInc;
			if (a == UP) w3d._rotHeightCamReplay -= w3d.angleInc;
			if (a == DOWN) w3d._rotHeightCamReplay += w3d.angleInc;
			// Sets replay time to its end, so the next tick finishes the replay.
			if (a == FIRE) time = Update.cur_time;
			break;
		}
	}

	/**
	 * Slider distance in 3-pixel steps, at least 1: key_pos_y 165 gives (165 - 150) / 3 = 5, and
	 * the rest position gives 1.
	 */
	int power() {
		return Math.max(1, (key_pos_y - key_pos_y_def) / 3);
	}

	// the shot's direction (cn, sn) from the aim angle
	void setDeg(int d) {
		// Adding 360 keeps d = -1 in range as 359; cn and sn are the negated Utils.sinMulN values
		// of the angle and of the angle plus 90 degrees at game_max_speed.
		deg = (d + 360) % 360;
		cn = (int) -Utils.sinMulN(Utils.D2Rad(deg), game_max_speed);
		sn = (int) -Utils.sinMulN(Utils.D2Rad(deg + 90), game_max_speed);
	}

	//------------------------------------------------------------------ a game
	void startGame(int type) {
		// The type decides Russian play (15), the computer opponent (any type but 13) and the
		// speed cap.
		game_type = type;
		_bIsRussian = type == 15;
		playing_with_cpu = type != 13;
		game_player_active = 0;
		game_max_speed = _bIsRussian ? 140 : 220;
		plString1 = plString2 = 0;
		score[0] = score[1] = 0;
		_bReplaying = false;
		render_cpu_sel_ball_and_lose = false;
		// The rack has five rows, row r holding r + 1 balls 650 units apart and moving 1130 units
		// up per row, so row 4 spans -2600..2600 around the centre.
		balls[0] = new Ball(DATA.TABLE_W / 2, HEAD_Y, 0, 0, 0);
		for (int r = 0, k = 0; r < 5; r++) {
			for (int j = 0; j <= r; j++, k++) {
				int i = RACK[k];
				balls[i] = new Ball(DATA.TABLE_W / 2 + (2 * j - r) * 650, FOOT_Y - r * 1130, 0, 0, i);
				// Only balls 9 to 15 are marked animated.
				balls[i].animated = i > 8;
			}
		}
		setScene(DATA.SCENE_GAME);
		w3d.initNewGame();
		ball_in_hand = false;
		startTurn();
	}

	/**
	 * Squared distances avoid a root; the cue ball is skipped, so only numbered balls block a
	 * spot.
	 */
	boolean isFree(long x, long y) {
		for (int i = 1; i < BALLS_CNT; i++) {
			long dx = balls[i].x - x, dy = balls[i].y - y;
			if (balls[i].active && dx * dx + dy * dy < DATA.D * DATA.D) return false;
		}
		return true;
	}

	/**
	 * Resets the cue ball to the head spot and, while it is taken, steps x right one diameter, the
	 * modulo wrapping it back near the left edge past the right bound.
	 */
	void placeCueBall() {
		Ball b = balls[0];
		b.active = true;
		// lose -1 marks the ball as not pocketed, since shotEnded takes lose >= 0 as pocketed.
		b.lose = -1;
		b.dx = b.dy = 0;
		b.x = DATA.TABLE_W / 2;
		b.y = HEAD_Y;
		while (!isFree(b.x, b.y)) b.x = (b.x + DATA.D) % DATA.TABLE_RIGHT_BOUND + DATA.R;
	}

	void startTurn() {
		rotation_l_r = rotation_f_b = 0;
		key_pos_y = key_pos_y_def;
		start_moving = false;
		render_cpu_sel_ball_and_lose = false;
		// The computer plays side 1; its whole shot is chosen here and waits in states -1 and
		// GS_CPU before tick fires it.
		boolean cpu = playing_with_cpu && game_player_active == 1;
		if (cpu) {
			if (ball_in_hand) placeCueBall();
			ball_in_hand = false;
			StupidAi.choose_shot(balls);
			if (_bIsRussian) {
				game_num_sel_ball = StupidAi.ball;
				game_num_sel_lose = StupidAi.lose;
				render_cpu_sel_ball_and_lose = true;
			}
			long vx = StupidAi.vx, vy = StupidAi.vy;
			if (m_iGameDifficulty < 2) {
				// Lower difficulty widens the error: at speed 220, easy (0) gives e = 2 * 220 / 4
				// = 110 and medium 55, added to each component as rndInt(2e) - e.
				int e = (2 - m_iGameDifficulty) * game_max_speed / 4;
				vx += Utils.rndInt(2 * e) - e;
				vy += Utils.rndInt(2 * e) - e;
			}
			shot_vx = (int) vx;
			shot_vy = (int) vy;
			// State -1 is the computer's first wait, drawn with the same prompt as GS_CPU.
			setState(-1);
		} else if (ball_in_hand) {
			setState(DATA.GS_MOVING_BALL);
		} else {
			setState(_bIsRussian ? DATA.GS_SELECTING_BALL : DATA.GS_AIMING);
		}
		w3d.resetTable(cpu);
		// The computer's aim line shows a tenth of its shot; a player keeps the last angle,
		// recomputed as game_max_speed may have changed.
		if (cpu) aimAt(shot_vx / 10, shot_vy / 10);
		else setDeg(deg);
	}

	// deg nearest to the direction (vx, vy); cn, sn a tenth of the computer's shot
	void aimAt(int vx, int vy) {
		// Every whole degree is tried and the one whose (cn, sn) lies nearest (vx, vy) is kept,
		// squares taken in long; deg keeps that angle while cn and sn take the exact given vector.
		int best = 0;
		long bestDist = Long.MAX_VALUE;
		for (int d = 0; d < 360; d++) {
			setDeg(d);
			long dist = (long) (cn - vx) * (cn - vx) + (long) (sn - vy) * (sn - vy);
			if (dist < bestDist) {
				bestDist = dist;
				best = d;
			}
		}
		setDeg(best);
		cn = vx;
		sn = vy;
	}

	/**
	 * Each state change restarts state_ms for tick's timers; game_state is set before the
	 * called-ball check so gameKey(RIGHT) runs in its selecting branch.
	 */
	void setState(int s) {
		game_state = s;
		state_ms = 0;
		// the call opens on a ball that is on the table
		if (s == DATA.GS_SELECTING_BALL && !balls[game_num_sel_ball].active) gameKey(RIGHT);
	}

	/**
	 * Each ball's first trajectory record gets its position and start speed, only the cue ball
	 * moving, and activeReplay copies active; calc_trajectories then works out the whole shot,
	 * which tick plays back by advancing time.
	 */
	void shoot(int vx, int vy) {
		for (int i = 0; i < BALLS_CNT; i++) {
			Ball b = balls[i];
			b.dx = i == 0 ? vx : 0;
			b.dy = i == 0 ? vy : 0;
			b.time_tbl[0].x = b.x;
			b.time_tbl[0].y = b.y;
			b.time_tbl[0].dx = b.dx;
			b.time_tbl[0].dy = b.dy;
			b.time_tbl[0].t = 0;
			b.time_tbl[0].lose_point = false;
			b.activeReplay = b.active;
		}
		calculating_trajectories = true;
		Update.calc_trajectories(balls);
		calculating_trajectories = false;
		time = 0;
		start_moving = false;
		w3d.switchToCamera(w3d.ID_CAMERA_TABLE);
		w3d.updateCameraInterpolData(w3d.ROT_HEIGHT_MAX, w3d.CAMERA_DISTANCE_MAX);
		setState(DATA.GS_MOVING_BALLS);
	}

	void shotEnded() {
		boolean pocketed = false;
		// On the replay pass these balls are already inactive, so each is moved into its pocket
		// once.
		for (int i = 0; i < BALLS_CNT; i++) {
			if (balls[i].active && balls[i].lose >= 0) {
				w3d.placeBall3DInPocket(balls[i].lose, i);
				balls[i].active = false;
			}
			pocketed |= Update.balls_in_loses[i] >= 0;
		}
		// _bReplaying makes the call at the replay's end skip this and go on to the result.
		if (replay_on && pocketed && !_bReplaying) {
			World3D.prepareReplay();
			_bReplaying = true;
			time = 0;
			w3d.switchToCamera(w3d.ID_CAMERA_LOSE_UL + _iLastLose);
			setState(DATA.GS_REPLAY);
			return;
		}
		_bReplaying = false;
		ball0inLoseCount = 0;
		setState(DATA.GS_GET_RESULT);
	}

	/**
	 * winner 0 is the player; otherwise a foul gives ball in hand, a pocketed cue ball returns to
	 * the spot, and against the computer the turn passes on a foul or when nothing scored.
	 */
	void applyResult() {
		RulesAn.analyse(this);
		int side = game_player_active;
		if (RulesAn.winner >= 0) {
			boolean won = RulesAn.winner == 0;
			showMessage(!playing_with_cpu ? T_CLEARED : won ? T_WIN : T_LOSE);
			Snd.sndPlay(won ? DATA.SND_WIN : DATA.SND_LOSE);
			setState(DATA.GS_NONE);
			return;
		}
		if (RulesAn.foul) showMessage(T_FOUL);
		ball_in_hand = RulesAn.foul;
		if (!balls[0].active) placeCueBall();
		if (playing_with_cpu && (RulesAn.foul || RulesAn.scored == 0)) game_player_active = 1 - side;
		startTurn();
	}

	void showMessage(int t) {
		message = t;
		message_ms = END_TIME;
	}

	void tick(long dt) {
		z = (System.currentTimeMillis() / 100 % 6) * 0.1f;
		if (message_ms > 0) message_ms -= dt;
		// A paused game or another scene freezes game time, while the message timer still runs.
		if (scene != DATA.SCENE_GAME || game_state == DATA.GS_EXIT) return;
		state_ms += dt;
		switch (game_state) {
		case DATA.GS_MOVING_KEY:
			if (state_ms > KIY_TIME) shoot(shot_vx, shot_vy);
			break;
		case DATA.GS_MOVING_BALLS:
		case DATA.GS_REPLAY:
			// Playback runs TIME_COEF times faster than the clock and stops exactly at
			// Update.cur_time, the end of the computed shot, so the equality below fires once.
			time += dt * DATA.TIME_COEF;
			if (time >= Update.cur_time) time = Update.cur_time;
			M._instance.update_my();
			if (time == Update.cur_time) shotEnded();
			break;
		case DATA.GS_GET_RESULT:
			// A pocketed cue ball holds the result for 10 ticks, at least 400 ms with the 40 ms
			// sleep.
			if (!balls[0].active && ball0inLoseCount < 10) ball0inLoseCount++;
			else applyResult();
			break;
		case -1:
			if (state_ms > CPU_TIME) setState(DATA.GS_CPU);
			break;
		case DATA.GS_CPU:
			if (state_ms > CPU_TIME) shoot(shot_vx, shot_vy);
			break;
		case DATA.GS_NONE:
			// A finished game shows its result for END_TIME before the menu returns.
			if (state_ms > END_TIME) setScene(DATA.SCENE_MAIN_MENU);
			break;
		}
	}

	//------------------------------------------------------------------ drawing
	protected void paint(Graphics g) {
		// Same lock as tick, so a frame never shows a half-updated state.
		if (M._bTerminated) return;
		synchronized (this) {
			g.setClip(0, 0, W, H);
			g.setColor(Pal.clBackGroundLight);
			g.fillRect(0, 0, W, H);
			switch (scene) {
			case DATA.SCENE_MAIN_MENU:
				drawMenu(g, texts[T_TITLE], T_MAIN_MENU, 6, null);
				break;
			case DATA.SCENE_GAME_SELECT_TYPE:
				drawMenu(g, texts[T_SELECT_GAME], T_TYPES, 4, null);
				break;
			case DATA.SCENE_SETTINGS:
				String[] values = new String[5];
				for (int i = 0; i < 5; i++) values[i] = settingValue(i);
				// Titles reuse the main menu texts: T_MAIN_MENU + 1 is settings, + 2 help, + 3
				// about.
				drawMenu(g, texts[T_MAIN_MENU + 1], T_SETTINGS, 5, values);
				break;
			case DATA.SCENE_HELP:
				drawText(g, texts[T_MAIN_MENU + 2], T_HELP, T_HELP_CNT);
				break;
			case DATA.SCENE_ABOUT:
				drawText(g, texts[T_MAIN_MENU + 3], T_ABOUT, T_ABOUT_CNT);
				break;
			case DATA.SCENE_GAME:
				drawGame(g);
				break;
			}
		}
	}

	void drawMenu(Graphics g, String title, int first, int count, String[] values) {
		g.setFont(font);
		drawString(g, title, W / 2, 30, Pal.clMessage, Pal.clMiShadow);
		// Rows are the font height plus 8, centred as a block: with a 16-pixel font, 6 rows of 24
		// on a 320-pixel screen start at (320 - 144) / 2 = 88.
		int h = font.getHeight() + 8;
		int y0 = (H - count * h) / 2;
		for (int i = 0; i < count; i++) {
			String s = texts[first + i] + (values == null ? "" : ": " + values[i]);
			if (i == cursor) {
				g.setColor(Pal.clMenuCursor);
				g.fillRect(10, y0 + i * h, W - 20, h - 2);
			}
			drawString(g, s, W / 2, y0 + i * h + 4, i == cursor ? Pal.clMiText1 : Pal.clMiText, i == cursor ? Pal.clMiShadow1 : Pal.clMiShadow);
		}
	}

	void drawString(Graphics g, String s, int x, int y, int color, int shadow) {
		g.setColor(shadow);
		g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	// the words of s in lines no wider than w
	Vector wrap(String s, Font f, int w) {
		// Words split on single spaces and join the line while it fits; a word wider than w still
		// gets its own line, and an empty string gives one empty line.
		Vector lines = new Vector();
		String line = "";
		int i = 0;
		while (i < s.length()) {
			int j = s.indexOf(' ', i);
			if (j < 0) j = s.length();
			String word = s.substring(i, j);
			if (line.length() > 0 && f.stringWidth(line + " " + word) > w) {
				lines.addElement(line);
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			i = j + 1;
		}
		lines.addElement(line);
		return lines;
	}

	void drawText(Graphics g, String title, int first, int count) {
		g.setFont(font);
		drawString(g, title, W / 2, 10, Pal.clMessage, Pal.clMiShadow);
		g.setFont(small);
		g.setClip(0, 35, W, H - 35);
		int y = 40 - scroll;
		for (int i = 0; i < count; i++) {
			Vector lines = wrap(texts[first + i], small, W - 20);
			for (int k = 0; k < lines.size(); k++, y += small.getHeight()) {
				g.setColor(Pal.clMiText);
				g.drawString((String) lines.elementAt(k), 10, y, Graphics.TOP | Graphics.LEFT);
			}
			y += small.getHeight() / 2;
		}
		// Once the text ends above the bottom margin, scroll steps back 10 per paint, so DOWN
		// cannot stay past the end.
		if (y < H - 20 && scroll > 0) scroll -= 10;
	}

	int ballColor(int i) {
		// The cue ball takes colour 8; balls 1..8 shift down one and 9..15 keep their index, so
		// ball 8 uses 7 and ball 9 uses 9.
		return i == 0 ? DATA.color_tbl[8] : DATA.color_tbl[i <= 8 ? i - 1 : i];
	}

	void drawGame(Graphics g) {
		w3d._grActive = g;
		// While paused, the table image buffered on pause replaces 3D rendering.
		if (game_state == DATA.GS_EXIT) {
			g.drawImage(w3d._imgTableBuf, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			w3d.render();
		}
		g.setClip(0, 0, W, H);
		// the table seen from above
		int tx = DATA.TABLE_X_ORIGIN, ty = DATA.TABLE_Y_ORIGIN;
		g.setColor(Pal.clTableColor[table_color]);
		g.fillRect(tx, ty, DATA.S_TABLE_W, DATA.S_TABLE_H);
		for (int i = 0; i < BALLS_CNT; i++) {
			balls[i].render_shadow(g);
			g.setClip(0, 0, W, H);
			if (!balls[i].active) continue;
			g.setColor(ballColor(i));
			// Shifting right by BITS turns fixed point into pixels, and subtracting SR centres a
			// circle of diameter SD.
			g.fillArc((int) (balls[i].x >> DATA.BITS) - DATA.SR + tx, (int) (balls[i].y >> DATA.BITS) - DATA.SR + ty, DATA.SD, DATA.SD, 0, 360);
		}
		int cx = (int) (balls[0].x >> DATA.BITS) + tx, cy = (int) (balls[0].y >> DATA.BITS) + ty;
		// The range test needs the states from aiming to the cue's forward move to be consecutive;
		// the line is 60 pixels when cn equals game_max_speed.
		if (game_state >= DATA.GS_AIMING && game_state <= DATA.GS_MOVING_KEY || game_state == -1 || game_state == DATA.GS_CPU) {
			g.setColor(Pal.clWhite);
			g.drawLine(cx, cy, cx + cn * 60 / game_max_speed, cy + sn * 60 / game_max_speed);
		}
		boolean called = game_state == DATA.GS_SELECTING_BALL || game_state == DATA.GS_SELECTING_LOSE || render_cpu_sel_ball_and_lose;
		if (called) {
			g.setColor(Pal.clMessage);
			Ball b = balls[game_num_sel_ball];
			g.drawArc((int) (b.x >> DATA.BITS) + tx - DATA.SD, (int) (b.y >> DATA.BITS) + ty - DATA.SD, 2 * DATA.SD, 2 * DATA.SD, 0, 360);
			// lose / 3 picks the left or right edge and lose % 3 the top, middle or bottom, so
			// pocket 4 sits on the right edge halfway down.
			int px = tx + game_num_sel_lose / 3 * DATA.S_TABLE_W, py = ty + game_num_sel_lose % 3 * DATA.S_TABLE_H / 2;
			g.drawArc(px - DATA.SD, py - DATA.SD, 2 * DATA.SD, 2 * DATA.SD, 0, 360);
		}
		// scores, spin, power
		g.setFont(small);
		int x = tx + DATA.S_TABLE_W + 10, fh = small.getHeight();
		g.setColor(Pal.clWhite);
		if (playing_with_cpu) {
			for (int p = 0; p < 2; p++) {
				// plString values are text indices of the side's group; 0 means none yet.
				int grp = p == 0 ? plString1 : plString2;
				g.drawString((game_player_active == p ? "> " : "  ") + texts[T_YOU + p] + ": " + score[p], x, ty + p * 2 * fh, Graphics.TOP | Graphics.LEFT);
				if (grp != 0) g.drawString("  " + texts[grp], x, ty + (p * 2 + 1) * fh, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawString(texts[T_POCKETED] + " " + score[0], x, ty, Graphics.TOP | Graphics.LEFT);
		}
		if (called) {
			g.drawString(texts[T_BALL] + " " + game_num_sel_ball, x, ty + 4 * fh, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[T_POCKET] + " " + (game_num_sel_lose + 1), x, ty + 5 * fh, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(Pal.clBackGroundLightFrame);
		g.drawArc(x, key_pos_y_def - 40, 30, 30, 0, 360);
		g.setColor(Pal.clWhite);
		g.fillArc(x + 12 + rotation_l_r * 5, key_pos_y_def - 28 + rotation_f_b * 5, 6, 6, 0, 360);
		if (game_state == DATA.GS_SELECTING_SPEED || game_state == DATA.GS_MOVING_KEY) {
			g.setColor(Pal.clTableRed);
			// The red bar grows with key_pos_y inside a frame for MAX_SPEED units of 3 pixels.
			g.fillRect(x + 50, key_pos_y_def, 10, key_pos_y - key_pos_y_def + 1);
			g.setColor(Pal.clWhite);
			g.drawRect(x + 50, key_pos_y_def, 10, DATA.MAX_SPEED * 3);
		}
		// what the state asks for
		int prompt = -1;
		switch (game_state) {
		case DATA.GS_AIMING:
		case DATA.GS_SELECTING_ROTATION:
		case DATA.GS_SELECTING_SPEED:
			// Needs aiming, spin and speed to be consecutive states with their prompts in the same
			// order from T_PROMPTS.
			prompt = T_PROMPTS + game_state - DATA.GS_AIMING;
			break;
		case DATA.GS_MOVING_BALL:
			prompt = T_PROMPTS + 3;
			break;
		case DATA.GS_SELECTING_BALL:
			prompt = T_PROMPTS + 4;
			break;
		case DATA.GS_SELECTING_LOSE:
			prompt = T_PROMPTS + 5;
			break;
		case -1:
		case DATA.GS_CPU:
			prompt = T_PROMPTS + 6;
			break;
		case DATA.GS_REPLAY:
			prompt = T_PROMPTS + 7;
			break;
		}
		if (prompt >= 0) {
			Vector lines = wrap(texts[prompt], small, W - 10);
			for (int k = 0; k < lines.size(); k++) {
				// Lines stack upward from 4 pixels above the bottom, the last line lowest.
				g.drawString((String) lines.elementAt(k), W / 2, H - (lines.size() - k) * fh - 4, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (message_ms > 0 && message >= 0) {
			g.setFont(font);
			g.setColor(Pal.clBackGroundDark);
			g.fillRect(0, H / 2 + 40, W, font.getHeight() + 8);
			drawString(g, texts[message], W / 2, H / 2 + 44, Pal.clMessage, Pal.clMiShadow);
		}
		if (game_state == DATA.GS_EXIT) {
			drawMenu(g, texts[T_PAUSED], T_CONTINUE, 2, null);
		}
	}
}
