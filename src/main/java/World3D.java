/*
 * Builds and draws the M3G 3D view of a billiard table. It loads the table, ball, shadow and cue
 * models, and makes sprites for ball numbers, see-through balls and aiming dots. Game data comes
 * from C._instance. set3DBallsCoords maps each ball's 2D table position to world coordinates with
 * get3DCoord, then places meshes, shadows, the cue and the camera for the current game_state.
 * render() advances any timed camera move started through updateCameraInterpolData, then calls
 * set3DBallsCoords and draws the world. initGraphics must run first, because almost every other
 * method uses the meshes, sprites and cameras it creates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * Sizes such as TABLE_W_3D, TABLE_H_3D and BALL_D_3D come from DATA and are used here both with
 * and without the DATA prefix.
 */
public class World3D extends DATA {

	/**
	 * User IDs passed to find() on the loaded table world; each must match an object stored in
	 * /Billiard_table_01.m3g, or the cast in initGraphics fails.
	 */
	public static final int TABLE_GROUP_TRANSFORM_ID = 34;
	public static final int TABLE_MESH_TRANSFORM_ID = 35;
	public static final int KIY_HIGH_GROUP_TRANSFORM_ID = 32;
	public static final int KIY_LOW_GROUP_TRANSFORM_ID = 28;
	public static final int LIGHT_TRANSFORM_ID = 30;
	public static final int LIGHT2_TRANSFORM_ID = 31;
	public static final int TABLE_TEXTURE2D_ID = 8;
	public static final int BALL_COMPOSITE_MODE_ID = 4;
	public static final int KIY_MESH_TRANSFORM_ID = 33;
	/**
	 * Camera modes kept in _iCameraID. set3DBallsCoords treats IDs 2 to 7 as pocket cameras and
	 * subtracts ID_CAMERA_LOSE_UL, so the first pocket camera becomes 0.
	 */
	public final int ID_CAMERA_BALL = 0;
	public final int ID_CAMERA_TABLE = 1;
	public final int ID_CAMERA_LOSE_UL = 2;
	public final int ID_CAMERA_LOSE_L = 3;
	public final int ID_CAMERA_LOSE_DL = 4;
	public final int ID_CAMERA_LOSE_UR = 5;
	public final int ID_CAMERA_LOSE_R = 6;
	public final int ID_CAMERA_LOSE_DR = 7;
	public final int ID_CAMERA_WITHOUT_LOSE = 8;
	public int _iCameraID;
	/**
	 * Camera pitch values in degrees. resetTable uses half of CAMERA_KICK_ANGLE for a player shot
	 * (-32.5) and the full CPU angle (-65) otherwise.
	 */
	public final float CAMERA_KICK_ANGLE = -65.f;
	public final float CAMERA_KICK_ANGLE_CPU = -65.f;
	public final float CAMERA_REPLAY_ANGLE = -35.f;
	/**
	 * Extra yaw and pitch that set3DBallsCoords applies after placing a pocket camera;
	 * prepareReplay resets them to 0 and CAMERA_REPLAY_ANGLE.
	 */
	public float _rotAroundCamReplay;
	public float _rotHeightCamReplay;
	public bGeometry _ball = new bGeometry();
	public Transform iCamTransform = new Transform();
	public Graphics3D iG3D;
	public World world;
	public Camera iCamera;
	public Camera iCameraReplay;
	/**
	 * Index 16, the slot past the playing balls, holds the enlarged marker ball shown while a ball
	 * or pocket is being selected.
	 */
	public Mesh[] ballMesh = new Mesh[C.BALLS_CNT + 1];
	/**
	 * Ball 15 keeps its shadow, number sprite and see-through sprite in the one-element ...15
	 * arrays, so shadowMesh[15] and spriteBallNumber[15] are not filled by initGraphics.
	 */
	public Mesh[] shadowMesh = new Mesh[C.BALLS_CNT];
	public Mesh[] shadowMesh15 = new Mesh[1];
	public Mesh tableMesh;
	public Mesh tableFrameMesh;
	public Mesh KiyMesh;
	public Group KiyGroupHigh;
	public Group KiyGroupLow;
	
	public Light lightNative;
	public Light lightChild1;
	public Light lightChild2;
	public Light lightChild3;
	public Mesh[] targetLineMesh;
	public Group tableGroup;
	public Group targetGroup;
	public Background back;
	public Graphics _grActive;
	public Transform t = new Transform();
	public static float[] floatT = new float[16];

	public final float r = 10.f;
	public final float R = 5.732484f;
	public final int TIME_INTERPOL_3D_CAM = 1000;
	float rot_z;
	float rot_x;
	final int TARGET_LINES_NUMBER = 8;
	public final float UNIT_ANGLE = 10.f;
	
	public final int BALL_X = 0;
	public final int BALL_Y = 1;
	public final float BALL_Z = 2.1f;
	public final float SHADOW_Z = 1.8f;
	public final float BALL_NUMBER_Z = 3.1f;
	public final int BALL_WHITE = 0;
	public static final int NO_TEXTURE = 0;
	public final float START_CAMERA_DISTANCE = 20.f;
	public final float CPU_CAMERA_DISTANCE = 20.f;
	public final float PI = 3.1415f;
	public final float TARGET_LINE_SCALE_MIN = 0.1f;
	public final float TARGET_LINE_SCALE_MAX = 0.2f;
	public final float CAMERA_DISTANCE_MIN = 5.f;
	public final float CAMERA_DISTANCE_MAX = 20.f;
	/**
	 * Pitch limits in degrees: MIN is the shallow tilt, and MAX looks straight down.
	 */
	public final float ROT_HEIGHT_MIN = -15.0f;
	public final float ROT_HEIGHT_MAX = -90.0f;
	/**
	 * rotHeight, rotAround and cameraDistance are the live values applied to iCamera. The Old/New
	 * pairs are the endpoints that render() interpolates between over TIME_INTERPOL_3D_CAM
	 * milliseconds.
	 */
	public float rotHeight = ROT_HEIGHT_MIN;
	public float rotHeightNew = 0;
	public float rotHeightOld = 0;
	public float rotHeightPrevious = 0;//for interpol
	public float rotAroundOld = 0;
	public float rotAround = 0;
	public float rotAroundNew = 0;
	public final float angleInc = 5.0f;
	public float cameraDistance = CAMERA_DISTANCE_MAX;
	public float cameraDistanceOld;
	public float cameraDistanceNew;
	public float cameraDistancePrevious;//for interpol
	
	/**
	 * 3D table coordinates of each ball, filled by get3DCoord or by the pocket snap positions;
	 * index 16 is the selection marker.
	 */
	public float[] _ballX = new float[17];
	public float[] _ballY = new float[17];
	public float _loseX;
	public float _loseY;

	private final float BALL_R = 3.3f;
	public boolean _bBallContactsWithWall;
	public boolean _bChangeCameraAngleWithInterpol;
	public boolean _bKiyMoveInterpol;
	public boolean _bChangeInterpolAround;
	
	//fps
	public final int DEF_FPS = 30;
	/**
	 * Frame counter and start of the current one-second window used by update_fps.
	 */
	public long _lFPSTime = System.currentTimeMillis();
	public int _iFPS = DEF_FPS;
	public String _sFPS = "";
	public int _iFPSCounter = 0;
	//
	private Image imageBallNumbers;
	private Image imageTransparentBall;
	private Image imageTransparentBallTexture;
	private Image imageTargetTexture;
	private Image2D img2dBallNumber;
	private Image2D img2dTransBall;
	private Image2D img2dTable;
	private Image2D img2dTarget;
	private Texture2D t2dBallNumber;
	private Texture2D t2dTransBall;
	private Texture2D t2dTarget;
	private boolean kiyRotatedH = true;
	
	
	public float _x, _y, _z;
	public Image _imgTableBuf;
	public float sc = 0.f;

	public int lightMode = Light.AMBIENT;
	
	/**
	 * Cue-stroke request set by prepareKiyInterpol and read by renderKiy3D.
	 */
	public static long start_interpolKiy_time;
	public static int _iKiyMoveDir;
	public final int DIR_FORWARD = 1;
	public final int DIR_BACKWARD = -1;
	public static int interpolKiy_time;
	
	float angle_cam = 0;
	float distance_cam = 0;
	
	public boolean _bBufferExitState;
	/**
	 * spriteBallNumber is indexed by ball number; slot 0 belongs to the cue ball and is only
	 * moved, never given a crop.
	 */
	Sprite3D[] spriteBallNumber = new Sprite3D[C.BALLS_CNT];
	Sprite3D[] spriteBallNumber15 = new Sprite3D[1];
	Sprite3D[] spriteTargetUnits = new Sprite3D[TARGET_LINES_NUMBER];
	Appearance appTransparentBall;
	Appearance appBallNumber = new Appearance();
	Appearance appTarget;
	public float SPRITE_SCALE = 1.0f;
	public final int ballNumberW = 16;
	final float W = C.W;
	final float H = C.H;
	
	public boolean _bW3dGraphicsInitialized = false;
	
	Transform KiyStartTransform = new Transform();
	
	/**
	 * spriteTransparBall[i-1] is the see-through sprite for ball i, for balls 1 to 14.
	 */
	Sprite3D[] spriteTransparBall = new Sprite3D[14];
	Sprite3D[] spriteTransparBall15 = new Sprite3D[1];
	/**
	 * Positions from the previous frame; rotateBall turns each ball by the distance it moved since
	 * then.
	 */
	float[] ballXold = new float[16];
	float[] ballYold = new float[16];
	
	float ballXold1;
	float ballYold1;
	float replayAngle;
	/**
	 * _iDeepCounter counts the frames a pocketed ball has been sinking. Each frame lowers it by
	 * pocketCoeff, and it is hidden once the count passes POCKET_STEPS_NUM.
	 */
	public int[] _iDeepCounter = new int[C.BALLS_CNT];
	final float pocketCoeff = -0.7f;
	final int POCKET_STEPS_NUM = 5;
	public boolean _bFallingBall;
	private final float CENTER_CAMERA_OFFSET = 3.f;

	/**
	 * Divisor that turns sn/20 into a fraction of a quarter turn in get_CPU_aiming_KiyAngle;
	 * getSinPeriod recomputes it on every call.
	 */
	int unit_one_trygonom = C._bIsRussian ? 7 : 11;
	float rotAroundPrev = 0;
	float degPrev = 0;
	float degPrevCPU = 0;
	/**
	 * speedBack is copied into speedForward, so the forward stroke moves the cue by the same
	 * amount it was pulled back.
	 */
	float speedBack, speedForward;

	/**
	 * Kdy is the cue offset along its own axis for this frame and KdyOld the previous one. Only
	 * their difference is applied, because the cue's transform builds up from frame to frame.
	 */
	float Kdy = 0;
	float KdyOld = 0;
	float CPU_Kiy_dY_counter = 0;
	float cacheDy;
	boolean bcpuKiyBack;
	
	int icpuKiyBackCounter = 0;
	boolean bcpuKiyForward;
	float cpuAngle;
	public Image tableTexture;
	float kiyDy;
	float kiyX, kiyY;
	float kiyZ;
	boolean canRenderBallNumbers;
	/**
	 * bIsBallInPocket is set by placeBall3DInPocket and cleared when sinking ends;
	 * iLoseWithBallNum holds the pocket each ball went into.
	 */
	boolean[] bIsBallInPocket = new boolean[C.BALLS_CNT];
	int[] iLoseWithBallNum = new int[C.BALLS_CNT];
	/**
	 * The six pockets as x,y pairs in 3D table coordinates. The first three lie on the x = 0 side
	 * and the last three on the x = TABLE_W_3D side.
	 */
	final float[] LOSE_COORDS = {
			0.f, 0.f,
			0.f, TABLE_H_3D/2,
			0.f, TABLE_H_3D,
			TABLE_W_3D, 0.f,
			TABLE_W_3D, TABLE_H_3D/2,
			TABLE_W_3D, TABLE_H_3D
	};
	boolean[] bIsCrossingKiyWithBall = new boolean[BALLS_CNT];
	/**
	 * Four vertices of three 2-byte components for positions, and four vertices of two 1-byte
	 * components for texture coordinates.
	 */
	public VertexArray vertArrayN = new VertexArray(4, 3, 2);
	public VertexArray texArrayN = new VertexArray(4, 2, 1);
	public IndexBuffer _groundNewIB;
	public VertexBuffer _groundNewVB;
	public final byte[] textures = {
			1, 1,
			1, 0,
			0, 1,
			0, 0
	};
	/**
	 * A flat quad in the y = 0 plane, spanning x from -1000 to 0 and z from -25 to 25.
	 */
	public final short[] coords = {
			-1000, 0, 25,
			0, 0, 25,
			0, 0, -25,
			-1000, 0, -25
	};
	/**
	 * Replaced by every loadShadow call. Sprites built in createSprite and
	 * createSpriteForTransparentBall take whichever CompositingMode was loaded last.
	 */
	CompositingMode cmShadow;
	Texture2D textureBallShadow1;
	Texture2D textureBallShadow2;

	public World3D() {
	}

	/**
	 * Drops the large images and the world so System.gc() can reclaim them; any later call that
	 * uses world needs initGraphics to have loaded it again.
	 */
	public void unload() {
		world = null;
		imageBallNumbers = null;
		imageTargetTexture = null;
		imageTransparentBall = null;
		imageTransparentBallTexture = null;
		tableTexture = null;
		img2dTable = null;
		_imgTableBuf = null;
		System.gc();
	}

	/**
	 * Draws the table alone into an off-screen image of screen size, with balls, shadows, sprites,
	 * aiming dots and cue hidden for that one render.
	 */
	public void createBufferTable(){
		int w = C.W, h = C.H;
		_imgTableBuf = Image.createImage(w, h);
		Graphics g = _imgTableBuf.getGraphics();
		
		//2D
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		
		// Runs first so the camera and all meshes are placed for the current state before they are
		// hidden and the snapshot is taken.
		set3DBallsCoords();
				
		for (int i = 0; i < C.BALLS_CNT; i++) {
			ballMesh[i].setRenderingEnable(false);
			if(i != 15) {
				shadowMesh[i].setRenderingEnable(false);
				if(i != 0)spriteTransparBall[i-1].setRenderingEnable(false);
				spriteBallNumber[i].setRenderingEnable(false);
			} else {
				shadowMesh15[0].setRenderingEnable(false);
				spriteTransparBall15[0].setRenderingEnable(false);
				spriteBallNumber15[0].setRenderingEnable(false);
			}
		}
		targetGroup.setRenderingEnable(false);
		KiyMesh.setRenderingEnable(false);
		// Binding the image's Graphics sends this render into _imgTableBuf instead of the screen.
		iG3D.bindTarget(g);
		iG3D.render(world);
		iG3D.releaseTarget();
		
		
		// Only balls and shadows are switched back on here; sprites, aiming dots and the cue stay
		// hidden until the next set3DBallsCoords call decides their visibility.
		for (int i = 0; i < C.BALLS_CNT; i++) {
			ballMesh[i].setRenderingEnable(true);
			if(i != 15) {
				shadowMesh[i].setRenderingEnable(true);
			} else {
				shadowMesh15[0].setRenderingEnable(true);
			}
		}
	}
	
	
	/**
	 * Stores a target pitch, clamped so that nothing steeper than -85 is used (for example -90
	 * becomes -85). The camera reaches it only through render()'s interpolation, which reads
	 * rotHeightOld and rotHeightNew.
	 */
	public void setCameraAngleH(float a_fAngle){
		a_fAngle = a_fAngle > -85.f ? a_fAngle : -85.f;
		rotHeightOld = rotHeightPrevious = rotHeight;
		if (!_bChangeCameraAngleWithInterpol) {
			rotHeightPrevious = rotHeightOld;
		}
		rotHeightNew = a_fAngle;
	}
	
	/**
	 * Sets up a yaw interpolation that takes the short way across 0/360. For example, old 300 and
	 * new 0 become 300 to 360, a 60 degree turn instead of 300; old 0 and new 270 become 360 to
	 * 270.
	 */
	public void setCameraAngleAround(float a_fAngle){
		rotAroundOld = rotAround;
		rotAroundNew = a_fAngle;
		
		if (rotAroundNew == 0 && rotAroundOld > 180) {
			/*the shortest way only*/
			rotAroundNew = 360;
		}
		
		if (rotAroundNew > 180 && rotAroundOld == 0) {
			/*the shortest way only*/
			rotAroundOld = 360; 
		}
		_bChangeInterpolAround = true;
	}
	
	/**
	 * Unlike setCameraAngleH, this applies the clamped pitch at once, with no interpolation.
	 */
	public void changeCameraAngleH(float a_fAngle){
		a_fAngle = a_fAngle > -85.f ? a_fAngle : -85.f;
		rotHeightOld = rotHeight;
		rotHeight = a_fAngle;
	}
	
	/**
	 * With interpolation, the current distance becomes the start point and a_fDist the end point
	 * for render(). Without it, the distance changes immediately and the interpolation flag is
	 * cleared.
	 */
	public void setCameraDistance(float a_fDist, boolean a_bWithInterpol){
		if (!_bChangeCameraAngleWithInterpol) {
			cameraDistancePrevious = cameraDistance;
		}
		_bChangeCameraAngleWithInterpol = a_bWithInterpol;
		if (a_bWithInterpol) {
			cameraDistancePrevious = cameraDistanceOld = cameraDistance;
			cameraDistanceNew = a_fDist;
		} else {
			cameraDistance = a_fDist;
		}
	}

	/**
	 * Arms a single cue move in the given direction; renderKiy3D picks it up on its next call.
	 */
	public void prepareKiyInterpol(int direction, int interpolTime){
		System.out.println("PREPARE KIY 3D : " + (direction == DIR_FORWARD ? "FORWARD" : "BACKWARD"));
		interpolKiy_time = interpolTime;
		_iKiyMoveDir = direction;
		_bKiyMoveInterpol = true;
		start_interpolKiy_time = System.currentTimeMillis();
		CPU_Kiy_dY_counter = 0;
	}
	

	/**
	 * Copies the player's aiming angle into rotAround, except while balls or the cue are moving or
	 * the game is exiting, when the current yaw is kept.
	 */
	void updateRotAround() {
		C c = C._instance;

		if (c.game_state != GS_MOVING_BALLS
				&& c.game_state != GS_MOVING_KEY
				&& c.game_state != GS_EXIT) {
			rotAround = c.deg;
		}
	}
	
	/**
	 * One frame: count fps, clear the screen to black, update the camera yaw, advance any camera
	 * interpolation, place every object, then render the world onto _grActive. Exceptions are
	 * printed, and the frame is dropped rather than stopping the loop.
	 */
	public void render() {
		try {
		update_fps();
		_grActive.setClip(0, 0, C.W, C.H);
		_grActive.setColor(0);
		_grActive.fillRect(0, 0, C.W, C.H);
		
		updateRotAround();
		// Linear interpolation from the Old to the New values over TIME_INTERPOL_3D_CAM ms. At t =
		// 500, pitch from -15 to -32.5 gives -15 + (-17.5 * 500 / 1000) = -23.75. The Old and New
		// values are not updated during replay.
		if(_bChangeCameraAngleWithInterpol && !C._bReplaying){
			if(System.currentTimeMillis() <= C._instance.start_interpol3DCam_time + TIME_INTERPOL_3D_CAM){
				long t = System.currentTimeMillis() - C._instance.start_interpol3DCam_time;
				final int T = TIME_INTERPOL_3D_CAM;
				angle_cam = rotHeightOld + (rotHeightNew - rotHeightOld) * t / T;
				distance_cam = cameraDistanceOld + (cameraDistanceNew - cameraDistanceOld) * t / T;
				rotHeight = angle_cam;
				cameraDistance = distance_cam;
				
				if(_bChangeInterpolAround){
					if(rotAroundNew > 180 && rotAroundOld == 0)rotAroundOld = 360;
					rotAround = rotAroundOld + (rotAroundNew - rotAroundOld) * t / T;
				}
				// The aiming dots are hidden while the camera swings and shown again when it
				// arrives.
				for (int i = 0; i < TARGET_LINES_NUMBER; i++) {
					spriteTargetUnits[i].setRenderingEnable(false);
				}
			} else{
				// Time is up: snap to the end values and clear the flags so later frames skip this
				// block.
				_bChangeInterpolAround = false;
				rotHeight = rotHeightNew;
				rotAround = rotAroundNew;
				cameraDistance = cameraDistanceNew;
				_bChangeCameraAngleWithInterpol = false;
				
				// When the shot has started for a player (not CPU, not state -1), a forward cue
				// stroke of 100 ms is queued once the camera has settled.
				if(C._instance.start_moving && C._instance.game_state != GS_CPU && C._instance.game_state != -1) prepareKiyInterpol(DIR_FORWARD, 100);
				
				for (int i = 0; i < TARGET_LINES_NUMBER; i++) {
					spriteTargetUnits[i].setRenderingEnable(true);
				}
			}
		}
		// In GS_GET_RESULT the scene is not re-placed, so everything stays where the last frame
		// left it.
		if(C._instance.game_state != GS_GET_RESULT) set3DBallsCoords();
		tableMesh.setRenderingEnable(true);
		iG3D.bindTarget(_grActive);
		iG3D.render(world);
		iG3D.releaseTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a hidden ball-number sprite attached to tableGroup. /symbols.png is loaded into the
	 * shared image and texture only while C.img_game_numbers_9 is null, so later sprites reuse the
	 * same Image2D and the same appBallNumber.
	 */
	Sprite3D createSprite() {
		try {
			if (C.img_game_numbers_9 == null) {
				C.img_game_numbers_9 = Image.createImage("/symbols.png");
				
				imageBallNumbers = Image.createImage(C.img_game_numbers_9);
				
				img2dBallNumber = new Image2D(Image2D.RGBA, imageBallNumbers);
				
				t2dBallNumber = new Texture2D(img2dBallNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		appBallNumber.setCompositingMode(cmShadow);
		appBallNumber.setTexture(0, t2dBallNumber);
		
		Sprite3D sprite = new Sprite3D(true, img2dBallNumber, appBallNumber);
		tableGroup.addChild(sprite);
		sprite.setRenderingEnable(false);
		System.gc();
		return sprite;
	}

	/**
	 * Creates a hidden see-through ball sprite attached to tableGroup; /ball_sprite.png is loaded
	 * only on the first call.
	 */
	Sprite3D createSpriteForTransparentBall() {
		try {
			if (imageTransparentBall == null) {

				imageTransparentBall = Image.createImage("/ball_sprite.png");
				imageTransparentBallTexture = Image.createImage(imageTransparentBall);
				img2dTransBall = new Image2D(Image2D.RGBA, imageTransparentBallTexture);
				t2dTransBall = new Texture2D(img2dTransBall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// cm is the same object as cmShadow, so alpha blending and the 0.1 alpha threshold are set
		// on that shared CompositingMode, not on a copy.
		CompositingMode cm = cmShadow;
		cm.setBlending(CompositingMode.ALPHA);
			cm.setAlphaThreshold(0.1f);
			appTransparentBall = new Appearance();
			appTransparentBall.setCompositingMode(cm);
			appTransparentBall.setTexture(0, t2dTransBall);

			Sprite3D sprite = new Sprite3D(true, img2dTransBall, appTransparentBall);
			
			tableGroup.addChild(sprite);
			sprite.setRenderingEnable(false);
			System.gc();
		return sprite;
	}
	
	/**
	 * Creates an aiming-dot sprite from the image of the table texture (user ID 8). It sets
	 * additive alpha blending on the current cmShadow, which is shared with other appearances. The
	 * sprite is not attached to any group; the caller does that.
	 */
	Sprite3D createTargetSprite() {
		CompositingMode cm = cmShadow;
		cm.setBlending(CompositingMode.ALPHA_ADD);
		appTarget = new Appearance();
		appTarget.setCompositingMode(cm);
		appTarget.setTexture(0, t2dTarget);
		
		Sprite3D sprite = new Sprite3D(true, t2dTarget.getImage(), appTarget);
		sprite.setScale(0.1f, 0.1f, 0.1f);
		return sprite;
	}
	
	/**
	 * Chooses which half of the number strip a ball's sprite shows, using the active player's
	 * group (solids or stripes), and sets canRenderBallNumbers. Outside aiming, selection and
	 * ball-moving states, numbers are turned off and the crop is left as it was.
	 */
	void setBallNumber(int a_iBallNumber) {
		if (C._instance.game_state != GS_AIMING &&
				C._instance.game_state != GS_SELECTING_BALL &&
				C._instance.game_state != GS_SELECTING_LOSE &&
				C._instance.game_state != GS_MOVING_BALL) {
							canRenderBallNumbers = false;
							return;
		}
		// The number image holds two rows of digits, each h/2 high; y = 0 picks the top row and y
		// = h/2 the bottom row.
		int h = imageBallNumbers.getHeight();
		int y = 0;
		canRenderBallNumbers = true;
		switch (C.game_player_active) {
			case 0: {
				// For a player on solids, balls below 8 use the bottom row; for a player on
				// stripes, balls above 8 do. Ball 8 and the other group keep the top row.
				if(C._instance.plString1 == RulesAn.SOLIDS) {
					y = a_iBallNumber < 8 ? h / 2 : 0;
				} else if(C._instance.plString1 == RulesAn.STRIPES){
					y = a_iBallNumber > 8 ? h / 2 : 0;
				}
			}break;
			case 1: {
				if(C._instance.plString2 == RulesAn.SOLIDS) {
					y = a_iBallNumber < 8 ? h / 2 : 0;
				} else if(C._instance.plString2 == RulesAn.STRIPES){
					y = a_iBallNumber > 8 ? h / 2 : 0;
				}
			}
			break;
			default: {
				y = h / 2;
			} 
		}

		int k = 0;

		int count = 0;
		int i = 0;
		// Walks the balls from index 0 while they are active. k ends at the last index of that
		// leading active run; the loop stops at the first inactive ball, and count is set only if
		// a null ball is met.
		for (i = 0; i < BALLS_CNT;) {
			try {
				if (C._instance.balls[i].active) {
					k = i;
					i++;
					continue;
				}
			} catch (NullPointerException e) {
				count = i;
			}
			break;
		}

		// If no null ball was met, count is BALLS_CNT, so k == count - 1 only when every ball from
		// 0 up to the last one is active.
		if (count == 0) {
			count = BALLS_CNT;
		}

		if (k == count - 1) {
			y = h / 2;
		}


		// For every game type other than 11, and in the Russian mode, the bottom row is used
		// whatever was chosen above.
		if (C.game_type != 11) {
			y = h / 2;
			canRenderBallNumbers = true;
		}
		if (C._bIsRussian) {
			y = h / 2;
			canRenderBallNumbers = true;

		}
		// Crop x is (n - 1) * 16, so ball 1 uses column 0 and ball 3 starts at x = 32. Ball 15
		// writes to its separate sprite.
		if (a_iBallNumber == 15) {
			spriteBallNumber15[0].setCrop(a_iBallNumber * ballNumberW - ballNumberW, y, ballNumberW, h / 2);
		} else {
			spriteBallNumber[a_iBallNumber].setCrop(a_iBallNumber * ballNumberW - ballNumberW, y, ballNumberW, h / 2);
		}
	}
	
	
	/**
	 * Puts the camera back behind the cue ball at full distance and queues a pitch change. In
	 * GS_MOVING_BALL it also starts a yaw interpolation towards the old aiming angle, rounded down
	 * to a multiple of 180.
	 */
	public void resetTable(boolean bCPU){
		// Integer division snaps the angle: 250 gives 180, and 90 gives 0.
		int ang = C._instance.deg / 180 * 180;
		
		
		C._instance.deg = 0;
		
		
		cameraDistance = CAMERA_DISTANCE_MAX;
		switchToCamera(ID_CAMERA_BALL);
		setCameraAngleH(!bCPU ? CAMERA_KICK_ANGLE/2 : CAMERA_KICK_ANGLE_CPU);
		
		
		// Pulls the camera back along its local z by cameraDistance through its generic matrix;
		// the orientation is added later by set3DBallsCoords.
		Transform t = new Transform();
		t.postTranslate(0, 0, cameraDistance);
		iCamera.setTransform(t);
		if (C._instance.game_state == GS_MOVING_BALL) {
			 
			switchToCamera(ID_CAMERA_BALL);
			rotHeight = CAMERA_KICK_ANGLE_CPU;
			cameraDistance = CAMERA_DISTANCE_MAX;
			rotAroundOld = ang;
			C._instance.deg = ang;
			setCameraAngleAround(ang);
		}
	}

	/**
	 * Puts every ball back at the first entry of its time table and restores its active flag for
	 * replay. It also clears pocket-sinking state and resets the replay camera's extra rotation.
	 */
	public static void prepareReplay(){
		World3D w = C.w3d;
		for (int i = 0; i < C.BALLS_CNT; i++) {
			Ball b = C._instance.balls[i];
			b.x = b.time_tbl[0].x;
			b.y = b.time_tbl[0].y;
			b.active = b.activeReplay;
			w.bIsBallInPocket[i] = false;
			w._iDeepCounter[i] = 0;
		}
		w._bFallingBall = false;
		w._rotAroundCamReplay = 0;
		w._rotHeightCamReplay = w.CAMERA_REPLAY_ANGLE;
	}
	/**
	 * ID_CAMERA_BALL changes nothing here, because set3DBallsCoords places that camera on the cue
	 * ball each frame. Other IDs go to setCameraCoords unchanged.
	 */
	public void switchToCamera(int a_iCameraID){
		Transform t = new Transform();
		_iCameraID = a_iCameraID;
		switch(a_iCameraID){
		case ID_CAMERA_BALL:
		break;
		case ID_CAMERA_TABLE:
			t.postTranslate(0, 0, cameraDistance);
			iCamera.setTransform(t);
			iCamera.setTranslation(0,0,0);
		break;
		default:
			setCameraCoords(a_iCameraID);
		}		
	}
	
	/**
	 * Frames are counted over a window of just over a second. For example, 45 frames in 1500 ms
	 * gives 30 fps. The counter restarts at 1 because the frame that closes the window counts for
	 * the next one, and the result is never shown as 0.
	 */
	public void update_fps() {
		long lTime = System.currentTimeMillis();
		long lDT = lTime - _lFPSTime;
		
		if (lDT > 1000) {
			_iFPS = (int)(_iFPSCounter * 1000 / lDT);
			_iFPS = _iFPS == 0 ? 1 : _iFPS;
			_sFPS = "fps: " + _iFPS;
			_iFPSCounter = 1;
			_lFPSTime = lTime;
		} else {
			++_iFPSCounter;
		}
	}

	/**
	 * Loads the table world, adds the cameras and lights, creates every ball, shadow and sprite,
	 * and moves the cue mesh under tableGroup. The flag is set only after everything succeeded, so
	 * a failed attempt is retried by the next call.
	 */
	public void initGraphics() {
		if(_bW3dGraphicsInitialized)return;
		
		_bChangeCameraAngleWithInterpol = false;
		iG3D = Graphics3D.getInstance();
		try {
				// Loader.load returns every root object in the file; the first World among them is
				// kept.
				Object3D[] objs = Loader.load("/Billiard_table_01.m3g");

				for (int i = 0; i < objs.length; i++) {
					if (objs[i] instanceof World) {
						world = (World) objs[i];
						break;
					}
				}
				
				t2dTarget = (Texture2D) world.find(TABLE_TEXTURE2D_ID);
				
				iCamera = new Camera();
				// A 60 degree field of view with the screen's aspect ratio, near plane 1 and far
				// plane 10000; the replay camera uses the same projection.
				iCamera.setPerspective(60.f, W / H, 1, 10000);
				world.addChild(iCamera);
				world.setActiveCamera(iCamera);
				
				iCameraReplay = new Camera();
				iCameraReplay.setPerspective(60.f, W / H, 1, 10000);
				world.addChild(iCameraReplay);
				
				Transform t = new Transform();
				t.postTranslate(0, 0, cameraDistance);
				iCamera.setTransform(t);
				iCameraReplay.setTransform(t);
				
				back = new Background();
				// Colour clearing is off, so the black rectangle that render() and
				// createBufferTable fill beforehand is the backdrop.
				back.setColorClearEnable(false);
				world.setBackground(back);	
				
				targetGroup = new Group();
				tableGroup = (Group) world.find(TABLE_GROUP_TRANSFORM_ID);
				tableMesh = (Mesh) world.find(TABLE_MESH_TRANSFORM_ID);
				// Back faces of the table are culled; the table is scaled by 2.5 and turned -90
				// degrees about y.
				tableMesh.getAppearance(0).getPolygonMode().setCulling(PolygonMode.CULL_BACK);
				tableMesh.setScale(2.5f, 2.5f, 2.5f);
				tableMesh.postRotate(-90, 0, 1, 0);
				tableMesh.setTranslation(0, 0, 0.2f);
				tableMesh.setTranslation(-1.7f, 0, 0);

				// Both lights from the file are made directional with different strengths; a new
				// ambient light added to the world supplies the base level.
				lightNative = (Light) world.find(LIGHT_TRANSFORM_ID);
				lightNative.setIntensity(2.5f);
				lightNative.setMode(Light.DIRECTIONAL);

				lightChild2 = (Light) world.find(LIGHT2_TRANSFORM_ID);
				lightChild2.setIntensity(0.6F);
				lightChild2.setMode(Light.DIRECTIONAL);
				
				lightChild1 = new Light();
				lightChild1.setIntensity(2.5f);
				lightChild1.setMode(Light.AMBIENT);
				world.addChild(lightChild1);
				
				Mesh[] _ballMesh = new Mesh[C.BALLS_CNT + 1];
				Mesh[] _shadowMesh = new Mesh[C.BALLS_CNT + 2];
				
				// The ball-15 shadow is loaded first, so cmShadow is set before the first sprite
				// is built from it.
				_shadowMesh[17] = loadShadow();
								
				_shadowMesh[17].setScale(_ball.BALL_SCALE_FACTOR3D*1.2f, _ball.BALL_SCALE_FACTOR3D*1.2f, _ball.BALL_SCALE_FACTOR3D*1.2f);
				
				shadowMesh15[0] = (Mesh) _shadowMesh[17].duplicate();
				
				tableGroup.addChild(shadowMesh15[0]);
				
				spriteTransparBall15[0] = createSpriteForTransparentBall();
				
				spriteTransparBall15[0].setScale(SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f);
				
				spriteBallNumber15[0] = createSprite();
				spriteBallNumber15[0].setScale(SPRITE_SCALE, SPRITE_SCALE, 0);
				
				// For each index: load a fresh ball mesh, scale it, attach a copy to tableGroup
				// and colour it. Ball slots below BALLS_CNT also get a shadow, a number sprite
				// and, for balls 1 to 14, a see-through sprite.
				for(int i=0;i<C.BALLS_CNT + 1;i++){
					_ballMesh[i] = loadBall(i);
					_ballMesh[i].setScale(_ball.BALL_SCALE_FACTOR3D*1.2f, _ball.BALL_SCALE_FACTOR3D*1.2f, _ball.BALL_SCALE_FACTOR3D*1.2f);
					
					ballMesh[i] = (Mesh) _ballMesh[i].duplicate();
					
					tableGroup.addChild(ballMesh[i]);
					
					setMaterialColor(ballMesh[i], 1, 0xff0000);
					
					if(i < C.BALLS_CNT){
						
							// The see-through sprite is made before this iteration's loadShadow
							// call, so it picks up the CompositingMode loaded in the previous
							// iteration.
							if(i != 0 && i!= 15){
								spriteTransparBall[i-1] = createSpriteForTransparentBall();
								
								spriteTransparBall[i-1].setScale(SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f, SPRITE_SCALE * 0.7f);
							}
						
						_shadowMesh[i] = loadShadow();
						
						_shadowMesh[i].setScale(_ball.BALL_SCALE_FACTOR3D*1.2f, _ball.BALL_SCALE_FACTOR3D*1.2f, _ball.BALL_SCALE_FACTOR3D*1.2f);
						if(i < 15) {
							shadowMesh[i] = (Mesh) _shadowMesh[i].duplicate();
						
						tableGroup.addChild(shadowMesh[i]);
							spriteBallNumber[i] = createSprite();
							spriteBallNumber[i].setScale(SPRITE_SCALE, SPRITE_SCALE, 0);
						}
						// The number crop needs the sprite to exist, so it runs after
						// createSprite; for ball 15 the sprite was made before the loop.
						if(i != 0) setBallNumber(i);
					}
				}
				
				// Ball 0 gets a plain white diffuse colour on both appearances instead of the
				// red-and-white set inside the loop.
				setMaterialColor(ballMesh[0], BALL_WHITE, cl_WHITE);
				
				targetLineMesh = new Mesh[TARGET_LINES_NUMBER];
				float x = 0;
				float y = 0;
				float z = 0;
				float offsetZ = 0.6f;
			
				// Eight dots in a row along -x, spaced 0.6 apart: dot 0 sits at x = -1.2 and dot 7
				// at x = -5.4. Each shows the 8x8 region at (135, 94) of its image.
				for(int i = 0; i < TARGET_LINES_NUMBER; i++){
					x = -0.6f * (i + 2);
					y = 0.f;
					z = 0.f;
					
					spriteTargetUnits[i] = createTargetSprite();
					
					spriteTargetUnits[i].setCrop(135, 94, 8, 8);
					
					spriteTargetUnits[i].setRenderingEnable(true);
					
					spriteTargetUnits[i].setTranslation(x, y, z);
				
					
					targetGroup.addChild(spriteTargetUnits[i]);
				}
				tableGroup.addChild(targetGroup);
				
				// The cue mesh is taken out of the high group and put under tableGroup, so it
				// shares the table's scale and placement; the low cue group is hidden.
				KiyGroupHigh = (Group) world.find(KIY_HIGH_GROUP_TRANSFORM_ID);
				
				KiyMesh = (Mesh) KiyGroupHigh.find(KIY_MESH_TRANSFORM_ID);

				KiyGroupLow = (Group) world.find(KIY_LOW_GROUP_TRANSFORM_ID);
				KiyGroupLow.setRenderingEnable(false);
				
				KiyGroupHigh.removeChild(KiyMesh);
				tableGroup.addChild(KiyMesh);
				

				// Enlarges tableGroup to 1.5 times the scale it was loaded with; balls, shadows,
				// sprites and the cue are all children, so they scale with it.
				float[] sc = new float[]{0,0,0};
				tableGroup.getScale(sc);
				tableGroup.setScale(sc[0]*1.5f, sc[1]*1.5f, sc[2]*1.5f);
				rotHeight = CAMERA_KICK_ANGLE / 2;
				// The cue's generic matrix is captured here; resetKiy restores it to undo the
				// rotations and offsets that build up over frames.
				_bW3dGraphicsInitialized = true;
				KiyMesh.getTransform(KiyStartTransform);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int setBrightness(int a_iColor,float a_iCoefficient){
		int result; 
		result = (int) (a_iColor/a_iCoefficient);
		return result;
	}
	
	/**
	 * Sets the materials of appearances 0 and 1 of a ball mesh. Type BALL_WHITE gives both the
	 * same diffuse colour; type 1 gives appearance 0 the colour and appearance 1 white. Both types
	 * use black ambient and emissive colours and a white specular colour.
	 */
	public void setMaterialColor(Mesh a_Mesh, int a_iBallType, int a_iColor){
		Appearance[] app = new Appearance[]{a_Mesh.getAppearance(0),a_Mesh.getAppearance(1)};
		
		Material[] material = new Material[]{
				app[0].getMaterial(), 
				app[1].getMaterial()
		};
		switch(a_iBallType){
		case BALL_WHITE:
			material[0].setColor(Material.EMISSIVE, 0x00000);
			material[1].setColor(Material.EMISSIVE, 0x00000);
			material[0].setColor(Material.AMBIENT, 0x00000);
			material[1].setColor(Material.AMBIENT, 0x00000);
			material[0].setColor(Material.SPECULAR, 0xffffff);
			material[1].setColor(Material.SPECULAR, 0xffffff);
			material[0].setColor(Material.DIFFUSE, a_iColor);
			material[1].setColor(Material.DIFFUSE, a_iColor);
		break;
		case 1:
			material[0].setColor(Material.AMBIENT, 0x00000);
			material[1].setColor(Material.AMBIENT, 0x00000);
			material[0].setColor(Material.EMISSIVE, 0x00000);
			material[1].setColor(Material.EMISSIVE, 0x00000);
			material[0].setColor(Material.SPECULAR, 0xffffff);
			material[1].setColor(Material.SPECULAR, 0xffffff);
			material[1].setColor(Material.DIFFUSE, cl_WHITE);
			material[0].setColor(Material.DIFFUSE, a_iColor);
		break;}
	}
	
	/**
	 * Linear map from the 2D range [a_iX1, a_iX2] to [0, a_iY2]. For example, x = 150 with bounds
	 * 50 and 250 and size 40 gives 40 * 100 / 200 = 20. The bounds must differ, or the division is
	 * by zero.
	 */
	public float get3DCoord(float a_ix,
								float a_iX1,
								float a_iX2,
								float a_iY2){
		return  a_iY2 * (a_ix - a_iX1) / (a_iX2 - a_iX1);
	}
	
	/**
	 * Starts a camera move from the current distance and pitch to the given ones, timed from now.
	 * setCameraDistance runs first, because it reads the interpolation flag before setting it.
	 */
	public void updateCameraInterpolData(
			float a_fCamAngle, float a_iCamDist){
			C._instance.start_interpol3DCam_time = System.currentTimeMillis();
			setCameraDistance(a_iCamDist, true);
			setCameraAngleH(a_fCamAngle);
			_bChangeCameraAngleWithInterpol = true;
	}
	
	/**
	 * Sets the pocket position _loseX/_loseY and the viewing angle for a pocket camera: 135, 90,
	 * 45 for the three pockets on the x = 0 side and 225, 270, 315 on the other side.
	 * ID_CAMERA_WITHOUT_LOSE aims at the table middle.
	 */
	public void setCameraCoords(int a_iLoseNumber){
		switch(a_iLoseNumber){
		case UL_LOSE:
			_loseX = 0.f;
			_loseY = 0.f;
			replayAngle = 135;
		break;
		case L_LOSE:
			_loseX = 0.f;
			_loseY = TABLE_H_3D/2;
			replayAngle = 90;
		break;
		case DL_LOSE:
			_loseX = 0.f;
			_loseY = TABLE_H_3D;
			replayAngle = 45;
		break;
		case UR_LOSE:
			_loseX = TABLE_W_3D;
			_loseY = 0.f;
			replayAngle = 225;
		break;
		case R_LOSE:
			_loseX = TABLE_W_3D;
			_loseY = TABLE_H_3D/2;
			replayAngle = 270;
		break;
		case DR_LOSE:
			_loseX = TABLE_W_3D;
			_loseY = TABLE_H_3D;
			replayAngle = 315;
		break;
		case ID_CAMERA_WITHOUT_LOSE:
			_loseX = (TABLE_W_3D / 2) + _ball.BALL_LEFT_SHIFT;
			_loseY = TABLE_H_3D / 2 + _ball.h;
			replayAngle = 90;
		break;

		default:
		}
	}

	/**
	 * Resets the camera, the cue stroke and the pocket-sinking state for a new game.
	 */
	public void initNewGame() {
		cacheDy = 0;
		bcpuKiyBack = false;
		resetTable(false);
		rotAround = 0;
		rotAroundOld = 0;
		rotAroundNew = 0;

		// Group.addChild rejects a node that already has a parent, so the cue is detached before
		// it is added again; its translation is then zeroed.
		tableGroup.removeChild(KiyMesh);
		tableGroup.addChild(KiyMesh);
		KiyMesh.setTranslation(0f, 0f, 0f);
		Kdy = 0;
		_bKiyMoveInterpol = false;
		for (int i = 0; i < BALLS_CNT; i++) {
			bIsBallInPocket[i] = false;
			_iDeepCounter[i] = 0;
		}
	}

	/**
	 * Restores the cue's generic matrix and zeroes the remembered angles, so the next renderKiy3D
	 * applies the full aiming angle as its first delta.
	 */
	void resetKiy() {
		KiyMesh.setTransform(KiyStartTransform);

		degPrev = 0;
		degPrevCPU = 0;
	}

	/**
	 * The cue is drawn while aiming, moving the cue, choosing speed or spin, in CPU or -1 states,
	 * or once a shot has started; it is never drawn during replay.
	 */
	boolean canRenderKiy3D() {
		int state = C._instance.game_state;
		return (state == GS_AIMING || state == GS_MOVING_KEY || state == GS_SELECTING_SPEED
						|| state == GS_SELECTING_ROTATION || state == GS_CPU
						|| state == -1 || C._instance.start_moving)
				&& !C._bReplaying;
	}

	/**
	 * Picks the quadrant (1 to 4) from the signs of sin and cos, with a range limit of unit + 2,
	 * for example 13 when the unit is 11. Later tests override earlier ones, so sin = 0 and cos =
	 * 0 gives 4. Values outside the range fall back to 1.
	 */
	int getSinPeriod(int sin, int cos) {
		unit_one_trygonom = C._bIsRussian ? 7 : 11;
		int result = 1;
		if (sin >= -(unit_one_trygonom + 2) && sin < 0 && cos <= 0) {
			result = 1;
		}
		if (sin >= 0 && sin < unit_one_trygonom + 2 && cos <= 0) {
			result = 2;
		}
		if (sin <= unit_one_trygonom + 2 && sin > 0 && cos >= 0) {
			result = 3;
		}
		if (sin <= 0 && sin > -(unit_one_trygonom + 2) && cos >= 0) {
			result = 4;
		}

		return result;
	}

	/**
	 * Converts the CPU aim vector into a cue angle in degrees. With unit 11, sin = -5.5 and cos <
	 * 0 give quadrant 1 and 90 - 0.5 * 90 = 45. The quadrant uses the truncated values, but the
	 * angle uses the full float.
	 */
	float get_CPU_aiming_KiyAngle() {
		float result = 0;
		float sin = C._instance.sn / 20.f;
		float cos = C._instance.cn / 20.f;
		int sinPeriod = getSinPeriod((int)sin, (int)cos);
		switch (sinPeriod) {
			case 1: {
				result = 90 - Utils.abs(sin / unit_one_trygonom) * 90;
			}
			break;
			case 2: {
				result = 90 + Utils.abs(sin / unit_one_trygonom) * 90;
			}
			break;
			case 3: {
				result = 180 + (90 - Utils.abs(sin / unit_one_trygonom) * 90);
			}
			break;
			case 4: {
				result = 270 + (Utils.abs(sin / unit_one_trygonom) * 90);
			}
			break;
		}

		return result;
	}

	/**
	 * Places the cue at the cue ball and turns and slides it along its own axis. The mesh's
	 * generic matrix keeps the previous frame's rotation and offset, so only the change in angle
	 * (dRot) and offset (Kdy - KdyOld) since the last call is multiplied in.
	 */
	void renderKiy3D(float x, float y, float z){
			float dRot = 0;
			KiyMesh.setRenderingEnable(true);
			KiyMesh.setScale(3, 3, 3);
			Transform tr = new Transform();
			Transform tr2 = new Transform();
			tr.setIdentity();
			tr2.setIdentity();

			// When the cue ball is being moved by hand, the cue is reset and hidden, but the
			// updates below still run.
			if (C._instance.game_state == GS_MOVING_BALL) {
				resetKiy();
				KiyMesh.setRenderingEnable(false);
			}

			// For CPU turns, the cue first resets for 11 frames if bcpuKiyBack was set by a player
			// state. After that, each frame it creeps 0.05 along its axis: the else branch further
			// down puts Kdy back to 0, so 0.05 - 0 is applied every time.
			if (!C._bReplaying) {
				if (C._instance.game_state == -1) {
					resetKiy();
					_bKiyMoveInterpol = false;
				} else if (C._instance.game_state == GS_CPU) {
					if (bcpuKiyBack) {
						icpuKiyBackCounter++;

						resetKiy();

						if (icpuKiyBackCounter > 10) {
							bcpuKiyBack = false;
							icpuKiyBackCounter = 0;
						}
					} else {
						bcpuKiyForward = true;
						_bKiyMoveInterpol = false;
						KdyOld = Kdy;
						final float DELTA = 0.05F;
						Kdy = DELTA;
						cacheDy += Kdy;
						float dY = Kdy - KdyOld;
						tr2.postTranslate(0, dY, 0);
					}

				} else {
					cacheDy = 0;
					bcpuKiyBack = true;
					bcpuKiyForward = false;
				}
			}

			// In the CPU and -1 states, the angle comes from the CPU aim vector; otherwise it
			// comes from the player's deg. Both remembered angles are synced, so switching source
			// does not cause a jump.
			if (C._instance.game_state == -1 || C._instance.game_state == GS_CPU) {
				float ang = get_CPU_aiming_KiyAngle();
				dRot = ang - degPrevCPU;
				degPrevCPU = ang;
				degPrev = degPrevCPU;
			} else {
				dRot = C._instance.deg - degPrev;
				degPrev = C._instance.deg;
				degPrevCPU = degPrev;
			}

			// Backward pulls follow the key offset: speed = max(20, pull * 3 / 2), so a pull of 40
			// gives 60 and Kdy = 0.12. Forward then sets Kdy = -0.12, a step of -0.24 from the
			// pulled-back position, and ends the stroke after one frame.
			if (_bKiyMoveInterpol && !C._bReplaying) {
				KdyOld = Kdy;

				if (_iKiyMoveDir == DIR_FORWARD) {
					Kdy = -speedForward / 500.f;
					_bKiyMoveInterpol = false;
				}
				if (_iKiyMoveDir == DIR_BACKWARD) {
					speedBack = Math.max(20, (C._instance.key_pos_y - C._instance.key_pos_y_def) * 3 / 2);
					Kdy = (speedBack) / 500.f;
					speedForward = speedBack;
				}

				float delt = Kdy - KdyOld;
				tr2.postTranslate(0, delt, 0);
			} else {
				Kdy = 0f;
				_bKiyMoveInterpol = false;
			}

			if (C._instance.game_state == -1) {
				resetKiy();
			}
			if (kiyRotatedH) {
				kiyRotatedH = false;
			}

			// tr2 holds this frame's slide and turn. Orientation and translation are set as
			// separate components, and tr2 is then multiplied onto the existing generic matrix.
			tr2.postRotate(dRot, 1, 0, 0);

			KiyMesh.setOrientation(90, 0.0f, 0.0f, 1.0f);
			KiyMesh.setTranslation(x, y, z);
			KiyMesh.getTransform(tr);
			tr.postMultiply(tr2);
			KiyMesh.setTransform(tr);

	}
	
	/**
	 * Swaps the table image for /table<n>.png (for example, 2 gives /table2.png) and sets it on
	 * the table texture. The old image is released first, so both are not held in memory at once.
	 */
	public void setTableColor(int iColor){
		try {
			tableTexture = null;
			System.gc();
			tableTexture = Image.createImage("/table" + iColor + ".png");
			img2dTable = null;
			System.gc();
			img2dTable = new Image2D(Image2D.RGBA,
	    		tableTexture);
			t2dTarget.setImage(img2dTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Per-frame placement. Each ball's 2D position is mapped to world coordinates: world x = -3D y
	 * + h, world y = BALL_Z, world z = 3D x + shift. The cue ball, cue, camera and aiming dots are
	 * placed for the current state, then the other balls, sinking balls, the selection marker and
	 * every visibility flag.
	 */
	public void set3DBallsCoords() {try{
		Transform t = new Transform();
				int gameState = C._instance.game_state;
				switch (gameState) {
					// In state -1 only the cue is placed, at the last stored cue-ball position.
					case -1: {
						kiyX = _ballX[0] + (_ball.BALL_LEFT_SHIFT);
						kiyY = -_ballY[0] + _ball.h;
						if (canRenderKiy3D()) {
							renderKiy3D(kiyY, BALL_Z, kiyX);
						} else {
							resetKiy();
							_bKiyMoveInterpol = false;
							KiyMesh.setRenderingEnable(false);
						}
					}
					break;
					// There is no break, so after setting the camera these states fall into the
					// shared block below.
					case GS_SELECTING_SPEED:
					case GS_MOVING_KEY: {
						t.setIdentity();
						t.postTranslate(0, 0, cameraDistance);
						iCamera.setTransform(t);
						iCamera.setOrientation(rotAround - 90, 0, 1, 0);
						iCamera.postRotate(rotHeight, 1, 0, 0);
					}

					case GS_MOVING_BALLS:
					case GS_AIMING:
					case GS_MOVING_BALL:
					case GS_SELECTING_LOSE:
					case GS_SELECTING_BALL:
					case GS_CPU:
					case GS_REPLAY: {
						if (gameState == GS_MOVING_BALL) {
							rotAround = 0;
							C._instance.deg = 0;
						}
						ballXold[0] = _ballX[0];
						ballYold[0] = _ballY[0];
						// The old position is saved first, so rotateBall can turn the ball by this
						// frame's movement.
						_ballX[0] = get3DCoord(C._instance.balls[0].x, TABLE_LEFT_UP_BOUND, TABLE_RIGHT_BOUND, TABLE_W_3D);
						_ballY[0] = get3DCoord(C._instance.balls[0].y, TABLE_LEFT_UP_BOUND, TABLE_DOWN_BOUND, TABLE_H_3D);
						kiyX = _ballX[0] + _ball.BALL_LEFT_SHIFT;
						kiyY = -_ballY[0] + _ball.h;
						ballMesh[0].setRenderingEnable(true);
						ballMesh[0].setTranslation(kiyY, BALL_Z, kiyX);
						if (canRenderKiy3D()) {
							renderKiy3D(kiyY, BALL_Z, kiyX);
						} else {
							resetKiy();
							_bKiyMoveInterpol = false;
							KiyMesh.setRenderingEnable(false);
						}
						
						rotateBall(0);
						shadowMesh[0].setRenderingEnable(true);
						shadowMesh[0].setTranslation(kiyY, SHADOW_Z, kiyX);

						spriteBallNumber[0].setTranslation(kiyY, BALL_NUMBER_Z, kiyX);
						spriteBallNumber[0].postRotate(45, 1, 0, 0);

						// A pocketed cue ball is snapped 0.3 outside its pocket and lowered by 0.7
						// per frame. At count 1 the height is 2.1 - 0.7 = 1.4, and once the count
						// passes 5 the ball and its shadow are hidden and the state is cleared.
						if (bIsBallInPocket[0]) {
							_iDeepCounter[0]++;
							_bFallingBall = true;
							float offset = 0.3f;
							switch (iLoseWithBallNum[0]) {
								case UL_LOSE:
									_ballX[0] = 0.f - offset;
									_ballY[0] = 0.f;
									break;
								case L_LOSE:
									_ballX[0] = 0.f - offset;
									_ballY[0] = TABLE_H_3D / 2;
									break;
								case DL_LOSE:
									_ballX[0] = 0.f - offset;
									_ballY[0] = TABLE_H_3D;
									break;
								case UR_LOSE:
									_ballX[0] = TABLE_W_3D + offset;
									_ballY[0] = 0.f;
									break;
								case R_LOSE:
									_ballX[0] = TABLE_W_3D + offset;
									_ballY[0] = TABLE_H_3D / 2;
									break;
								case DR_LOSE:
									_ballX[0] = TABLE_W_3D + offset;
									_ballY[0] = TABLE_H_3D;
									break;

								default:

							}
							float pocketX = _ballX[0] + _ball.BALL_LEFT_SHIFT;
							float pocketY = -_ballY[0] + _ball.h;
							ballMesh[0].setTranslation(pocketY, BALL_Z + _iDeepCounter[0] * pocketCoeff, pocketX);
						}

						if (_iDeepCounter[0] > POCKET_STEPS_NUM) {
							ballMesh[0].setRenderingEnable(false);
							shadowMesh[0].setRenderingEnable(false);
							bIsBallInPocket[0] = false;
							_iDeepCounter[0] = 0;
						}

						// In these states the camera translation follows the cue ball, or during
						// an interpolation slides between the ball and the table point. For the
						// table camera at t = 500 with kiyY = 10, x = 10 - 13 * 0.5 = 3.5.
						if (gameState == GS_AIMING
								|| gameState == GS_MOVING_BALL
								|| gameState == GS_MOVING_KEY
								|| gameState == GS_CPU
								|| gameState == -1) {
							if (_bChangeCameraAngleWithInterpol
									&& System.currentTimeMillis() <= C._instance.start_interpol3DCam_time + TIME_INTERPOL_3D_CAM) {
								long _t = System.currentTimeMillis() - C._instance.start_interpol3DCam_time;
								final int T = TIME_INTERPOL_3D_CAM;

								if (_iCameraID == ID_CAMERA_TABLE) {
									iCamera.setTranslation(
											kiyY - (kiyY + CENTER_CAMERA_OFFSET) * _t / T,
											BALL_Z - BALL_Z * _t / T,
											kiyX - kiyX * _t / T);
								} else {
									iCamera.setTranslation(
											kiyY * _t / T,
											BALL_Z * _t / T,
											kiyX * _t / T);
								}
							} else {
								if (_iCameraID == ID_CAMERA_TABLE) {
									iCamera.setTranslation(-CENTER_CAMERA_OFFSET, 0, 0);
								} else {
									iCamera.setTranslation(kiyY, BALL_Z, kiyX);
								}
							}

							// The camera sits at its translation, turned by yaw and then pitch,
							// and is pushed back along its own z by cameraDistance through the
							// generic matrix, so it orbits that point.
							iCamera.setOrientation(rotAround - 90, 0, 1, 0);
							t.setIdentity();
							t.postTranslate(0, 0, cameraDistance);
							iCamera.setTransform(t);
							iCamera.postRotate(rotHeight, 1, 0, 0);
						}
						// The aiming dots are shown only while aiming; they sit at the cue ball,
						// turned 180 degrees from the camera yaw so they point the shot's way.
						if (gameState == GS_AIMING) {
							targetGroup.setOrientation(rotAround + 180, 0, 1, 0);
							targetGroup.setTranslation(
									-_ballY[0] + _ball.h,
									BALL_Z,
									_ballX[0] + _ball.BALL_LEFT_SHIFT
							);
							targetGroup.setRenderingEnable(true);
						} else {
							targetGroup.setRenderingEnable(false);
						}

						// Active balls are mapped and rolled, and their shadow and sprites follow.
						// Inactive balls that were pocketed sink like the cue ball. In the
						// ball-moving and aiming states they are drawn 3 units lower as well.
						for (int i = 1; i < C.BALLS_CNT; i++) {

							if (C._instance.balls[i].active) {

								ballXold[i] = _ballX[i];
								ballYold[i] = _ballY[i];
								_ballX[i] = get3DCoord(C._instance.balls[i].x, TABLE_LEFT_UP_BOUND, TABLE_RIGHT_BOUND, TABLE_W_3D);
								_ballY[i] = get3DCoord(C._instance.balls[i].y, TABLE_LEFT_UP_BOUND, TABLE_DOWN_BOUND, TABLE_H_3D);
								float x = _ballX[i] + _ball.BALL_LEFT_SHIFT;
								float y = -_ballY[i] + _ball.h;
								ballMesh[i].setRenderingEnable(true);
								ballMesh[i].setTranslation(y, BALL_Z, x);

								rotateBall(i);
								if (i == 15) {
									shadowMesh15[0].setRenderingEnable(true);
									shadowMesh15[0].setTranslation(y, SHADOW_Z, x);

									spriteTransparBall15[0].setTranslation(y, BALL_Z, x);
									spriteBallNumber15[0].setTranslation(y, BALL_NUMBER_Z, x);
								} else {
									shadowMesh[i].setTranslation(y, SHADOW_Z, x);
									shadowMesh[i].setRenderingEnable(true);
									if (i != 0) {
										spriteTransparBall[i - 1].setTranslation(y, BALL_Z, x);
										spriteBallNumber[i].setTranslation(y, BALL_NUMBER_Z, x);
									}
								}

							} else {
									if (bIsBallInPocket[i]) {
										_iDeepCounter[i]++;
										float offset = 0.3f;
										switch (iLoseWithBallNum[i]) {
											case UL_LOSE:
												_ballX[i] = 0.f - offset;
												_ballY[i] = 0.f;
												break;
											case L_LOSE:
												_ballX[i] = 0.f - offset;
												_ballY[i] = TABLE_H_3D / 2;
												break;
											case DL_LOSE:
												_ballX[i] = 0.f - offset;
												_ballY[i] = TABLE_H_3D;
												break;
											case UR_LOSE:
												_ballX[i] = TABLE_W_3D + offset;
												_ballY[i] = 0.f;
												break;
											case R_LOSE:
												_ballX[i] = TABLE_W_3D + offset;
												_ballY[i] = TABLE_H_3D / 2;
												break;
											case DR_LOSE:
												_ballX[i] = TABLE_W_3D + offset;
												_ballY[i] = TABLE_H_3D;
												break;

											default:

										}
										int dZ = (gameState == GS_MOVING_BALL || gameState == GS_AIMING) ? 3 : 0;
										float x = _ballX[i] + _ball.BALL_LEFT_SHIFT;
										float y = -_ballY[i] + _ball.h;
										ballMesh[i].setTranslation(y, BALL_Z + _iDeepCounter[i] * pocketCoeff - dZ, x);
									}

								if (_iDeepCounter[i] > POCKET_STEPS_NUM) {
									ballMesh[i].setRenderingEnable(false);
									if (i == 15) {
										shadowMesh15[0].setRenderingEnable(false);
									} else {
										shadowMesh[i].setRenderingEnable(false);
									}
									bIsBallInPocket[i] = false;
									_iDeepCounter[i] = 0;
								}
							}
						}

						// Pocket cameras (IDs 2 to 7) stand 22.5 units back from the pocket,
						// turned by the pocket's angle. A height shift depends on the pocket row,
						// and the replay yaw and pitch are added last. Every other camera uses the
						// orbit set-up again.
						if (_iCameraID > ID_CAMERA_TABLE &&
								_iCameraID < ID_CAMERA_WITHOUT_LOSE) {
							int camID = _iCameraID - ID_CAMERA_LOSE_UL;
							float dY = 0;
							if (_iCameraID == ID_CAMERA_WITHOUT_LOSE) {
								setCameraCoords(_iCameraID);
								dY = -1;
							} else {
								setCameraCoords(camID);
							}

							float angle = -replayAngle;
							switch (camID) {
								case UL_LOSE:
								case UR_LOSE:
								{
									dY = -5.5f;
								}
								break;
								case L_LOSE:
								case R_LOSE:
									dY = -1;
									break;
								case DL_LOSE:
								case DR_LOSE:
									dY = 3;
									break;

								default:
							}
							iCamera.setOrientation(rotAround - 90, 0, 1, 0);
							t.setIdentity();
							t.postTranslate(0, 0, 22.5f);
							iCamera.setTransform(t);
							iCamera.postRotate(angle, 0, 1, 0);

							iCamera.setTranslation(
									-_loseY + _ball.h + dY,
									-2.1f,
									-_loseX - _ball.BALL_LEFT_SHIFT
							);

							iCamera.postRotate(_rotAroundCamReplay, 0, 1, 0);
							iCamera.postRotate(_rotHeightCamReplay, 1, 0, 0);
						} else {
							iCamera.setOrientation(rotAround - 90, 0, 1, 0);
							t.setIdentity();
							t.postTranslate(0, 0, cameraDistance);
							iCamera.setTransform(t);
							iCamera.setOrientation(rotAround - 90, 0, 1, 0);
							iCamera.postRotate(rotHeight, 1, 0, 0);
						}
					}
					break;
				}


				// While a ball is being chosen, the marker ball is drawn 1.2 times the size of
				// ball 15 over the chosen ball. While a pocket is chosen, it is drawn at that
				// pocket. Except for the CPU preview case, the camera is also lowered by 2.5 in
				// its own frame.
				if (gameState == GS_SELECTING_BALL ||
						(C.render_cpu_sel_ball_and_lose &&
								gameState == -1)) {
					_ballX[16] = get3DCoord(C._instance.balls[C.game_num_sel_ball].x, TABLE_LEFT_UP_BOUND, TABLE_RIGHT_BOUND, TABLE_W_3D);
					_ballY[16] = get3DCoord(C._instance.balls[C.game_num_sel_ball].y, TABLE_LEFT_UP_BOUND, TABLE_DOWN_BOUND, TABLE_H_3D);
					float x = _ballX[16] + _ball.BALL_LEFT_SHIFT + C._instance.z;
					float y = -_ballY[16] + _ball.h;
					ballMesh[16].setTranslation(y, BALL_Z, x);
					float[] scale = new float[3];
					ballMesh[15].getScale(scale);
					ballMesh[16].setScale(scale[0] * 1.2f, scale[1] * 1.2f, scale[2] * 1.2f);
					ballMesh[16].setRenderingEnable(true);

					if (!C.render_cpu_sel_ball_and_lose ||
							gameState != -1) {
						// The switch above sets the camera's generic matrix again in these states,
						// so this 2.5 shift does not build up over frames.
						Transform trans = new Transform();
						Transform transCam = new Transform();
						trans.setIdentity();
						trans.postTranslate(0, -2.5f, 0);


						iCamera.getTransform(transCam);
						transCam.postMultiply(trans);
						iCamera.setTransform(transCam);
					}
				} else {
					if(gameState == GS_SELECTING_LOSE ||
							(C.render_cpu_sel_ball_and_lose && gameState == GS_CPU)){

						float offset = 0.3f;
						switch(C.game_num_sel_lose){
							case UL_LOSE:
								_ballX[16] = 0.f - offset;
								_ballY[16] = 0.f;
							break;
							case L_LOSE:
								_ballX[16] = 0.f - offset;
								_ballY[16] = TABLE_H_3D/2;
							break;
							case DL_LOSE:
								_ballX[16] = 0.f - offset;
								_ballY[16] = TABLE_H_3D;
							break;
							case UR_LOSE:
								_ballX[16] = TABLE_W_3D + offset;
								_ballY[16] = 0.f;
							break;
							case R_LOSE:
								_ballX[16] = TABLE_W_3D + offset;
								_ballY[16] = TABLE_H_3D / 2 ;
							break;
							case DR_LOSE:
								_ballX[16] = TABLE_W_3D + offset;
								_ballY[16] = TABLE_H_3D;
							break;

							default:

						}
						float x = _ballX[16] + _ball.BALL_LEFT_SHIFT + C._instance.z;
						float y = -_ballY[16] + _ball.h;
						ballMesh[16].setRenderingEnable(true);
						ballMesh[16].setTranslation(y, BALL_Z, x);
						if(!C.render_cpu_sel_ball_and_lose || gameState != GS_CPU){
							Transform trans = new Transform();
							Transform transCam = new Transform();
							trans.setIdentity();
							trans.postTranslate(0, -2.5f, 0);
							iCamera.getTransform(transCam);
							transCam.postMultiply(trans);
							iCamera.setTransform(transCam);
						}
						
					} else {
						ballMesh[16].setRenderingEnable(false);
					}
				}
				
				// Final visibility per ball. An active ball is hidden, and its see-through sprite
				// shown, while the cue is drawn and passes over it. An inactive ball shows only
				// while it sinks. Numbers need game_view_num_balls and canRenderBallNumbers.
				for (int i = 0; i < C.BALLS_CNT; i++) {
					if(i != 0){
						setBallNumber(i);
					}
					bIsCrossingKiyWithBall[i] = isCrossingKiyWithBall(i);
					ballMesh[i].setRenderingEnable(C._instance.balls[i].active && !(canRenderKiy3D() && bIsCrossingKiyWithBall[i]));

					if (i == 15) {
						shadowMesh15[0].setRenderingEnable(C._instance.balls[i].active);
					} else {
						shadowMesh[i].setRenderingEnable(C._instance.balls[i].active);
					}
					if(i != 0) {
						if (C._instance.balls[i].active && isCrossingKiyWithBall(i) && canRenderKiy3D()) {
							if (i == 15) {
								spriteTransparBall15[0].setRenderingEnable(true);
								shadowMesh15[0].setRenderingEnable(false);
							} else {
								spriteTransparBall[i - 1].setRenderingEnable(true);
								shadowMesh[i].setRenderingEnable(false);
							}
						} else {
							if (i == 15) {
								spriteTransparBall15[0].setRenderingEnable(false);
							} else {
								spriteTransparBall[i - 1].setRenderingEnable(false);
							}
						}
					}

					if (!C._instance.balls[i].active) {
						ballMesh[i].setRenderingEnable(bIsBallInPocket[i]);
					}
					if (C.game_view_num_balls && i != 0 && canRenderBallNumbers) {
						if (i == 15) {
							spriteBallNumber15[0].setRenderingEnable(C._instance.balls[i].active);
						} else {
							spriteBallNumber[i].setRenderingEnable(C._instance.balls[i].active);
						}
					} else {
						if (i == 15) {
							spriteBallNumber15[0].setRenderingEnable(false);
						} else {
							spriteBallNumber[i].setRenderingEnable(false);
						}
					}

					// While ball0inLoseCount is between 6 and 9, every ball with a pocket recorded
					// (lose not -1) is hidden along with its shadow.
					if(C._instance.ball0inLoseCount > 5 && C._instance.ball0inLoseCount < 10 && C._instance.balls[i].lose != -1){
						ballMesh[i].setRenderingEnable(false);
						if (i == 15) {
							shadowMesh15[0].setRenderingEnable(false);
						} else {
							shadowMesh[i].setRenderingEnable(false);
						}
					}

					if(gameState == GS_MOVING_BALL){
						shadowMesh[0].setRenderingEnable(true);
					}

					// Applied last, so any active ball the cue does not cross ends up visible
					// whatever the earlier checks set.
					if(C._instance.balls[i].active && !bIsCrossingKiyWithBall[i]) ballMesh[i].setRenderingEnable(true);
				}

				// Dot size grows with distance: 0.1 at distance 5 and (20 - 5) * 0.1 / 15 + 0.1 =
				// 0.2 at distance 20.
				float scale = ((cameraDistance - CAMERA_DISTANCE_MIN) * 0.1f / 15) + 0.1f;
				for (int i = 0; i < TARGET_LINES_NUMBER; i++) {
					spriteTargetUnits[i].setScale(scale, scale, scale);
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when X and Y exactly equal one of the pocket snap positions (0.3 outside
	 * a pocket), as written by the sinking code.
	 */
	boolean isBallFarFromLose(float X, float Y) {
		float offset = 0.3f;
		for(int i = 0;i < 6;i++) {
			if(X == LOSE_COORDS[2*i + 0] + (i < 3 ? -offset : offset)
					&& Y == LOSE_COORDS[2*i + 1]) return false;
		}
		return true;
	}

	boolean canHideBalls() {
		return canRenderKiy3D();
	}
	
	/**
	 * Ends true if any ball is marked as in a pocket, and false otherwise.
	 */
	public void updateFallingBallFlag(){
		for(int i=0;i<C.BALLS_CNT;i++){
			_bFallingBall = bIsBallInPocket[i];
			if(_bFallingBall)break;
		}
	}
	
	/**
	 * Steps back from the cue ball against the aim direction, 39 points spaced 3 scaled units
	 * apart. The direction is first scaled by 21 / game_max_speed. It reports whether ball Index
	 * lies within BALL_D_3D of any point on either axis; the cue ball itself is never reported.
	 */
	public boolean isCrossingKiyWithBall(int Index) {
		if (!C._instance.calculating_trajectories) {
		}
		final int ALL_STEPS = 40;
		long cn = (C._instance.cn * 21L) / C.game_max_speed;
		long sn = (C._instance.sn * 21L) / C.game_max_speed;

		boolean result = false;
		// step back from the cue ball along the aiming direction
		for (int i = 1; i < ALL_STEPS; i++) {
			int x = (int)C._instance.balls[0].x - (int)(i * 3 * cn);
			int y = (int)C._instance.balls[0].y - (int)(i * 3 * sn);
			float cursX = get3DCoord(x, TABLE_LEFT_UP_BOUND, TABLE_RIGHT_BOUND, DATA.TABLE_W_3D);
			float cursY = get3DCoord(y, TABLE_LEFT_UP_BOUND, TABLE_DOWN_BOUND, DATA.TABLE_H_3D);
			float D = DATA.BALL_D_3D;
			if(_ballX[Index] >= cursX - D && _ballX[Index] <= cursX + D &&
					_ballY[Index] >= cursY - D && _ballY[Index] <= cursY + D
					&& Index != 0){
				return true;
			}
		}
		return result;
	}

	/**
	 * Only records the pocket; set3DBallsCoords then animates the sinking on the following frames.
	 */
	public void placeBall3DInPocket(int a_iLose, int a_iBallNum) {
			iLoseWithBallNum[a_iBallNum] = a_iLose;
			bIsBallInPocket[a_iBallNum] = true;
	}
	
	/**
	 * Turns the ball by its rolled distance over its circumference, delta * 360 / (2 * pi * r); a
	 * move of one full circumference gives 360 degrees.
	 */
	void rotateBall(int a_iNum){
		float deltaX = _ballX[a_iNum] - ballXold[a_iNum];
		float deltaY = _ballY[a_iNum] - ballYold[a_iNum];
		float angleY = (deltaY * 360.f) / (6.283f * DATA.BALL_R_3D);
		float angleX = (deltaX * 360.f) / (6.283f * DATA.BALL_R_3D);
		ballMesh[a_iNum].preRotate(angleY, 0, 0, 1);
		ballMesh[a_iNum].preRotate(angleX, 1, 0, 0);
	}
	
	/**
	 * Builds a textured quad from coords and textures, using the appearance of _ball's first part.
	 */
	public Mesh constructTargetLine(){
		Mesh mesh = null;
		try {
			vertArrayN.set(0, 4, coords);
			texArrayN.set(0, 4, textures);
			_groundNewVB = new VertexBuffer();
			_groundNewVB.setPositions(vertArrayN, 1.f, null);
			_groundNewVB.setTexCoords(0, texArrayN, 1.f, null);
			final int[] STRIP_LEN = { 4 };
			// A strip of four indices 0, 1, 3, 2 forms triangles 0-1-3 and 1-3-2, which together
			// cover the quad.
			final int[] INDICES = { 0, 1, 3, 2 };
			_groundNewIB = new TriangleStripArray(INDICES, STRIP_LEN);
			Appearance app = _ball.getAppearance(0);
			Material material=new Material();
			material.setColor(Material.AMBIENT, 0xff0000);
			material.setColor(Material.DIFFUSE, 0xff0000);
			material.setColor(Material.EMISSIVE, 0xff0000);
			mesh = new Mesh(_groundNewVB, _groundNewIB, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mesh;
	}
	
	/**
	 * Loads /ball.m3g again on each call and returns the first Mesh child of its World, white on
	 * both appearances with back faces culled.
	 */
	public Mesh loadBall(int aI){
		Mesh mesh = null;
		World world = null;
		System.out.println(" ");
		try {
				Object3D[] objsW = Loader.load("/ball.m3g");
	
				for (int i = 0; i < objsW.length; i++) {
					if (objsW[i] instanceof World) {
						world = (World) objsW[i];
						
						for (int j = 0; j < world.getChildCount(); j++) {
							if (world.getChild(j) instanceof Mesh) {
								mesh = (Mesh) world.getChild(j);
								break;
							}
						}
						break;
					}
				}
			setMaterialColor(mesh, BALL_WHITE, cl_WHITE);
			
			mesh.getAppearance(0).getPolygonMode().setCulling(PolygonMode.CULL_BACK);
			mesh.getAppearance(1).getPolygonMode().setCulling(PolygonMode.CULL_BACK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mesh;
	}
	
	/**
	 * Loads /ball.m3g again and returns its shadow mesh (user ID 31). It also sets cmShadow to
	 * that mesh's CompositingMode (ID 5) and keeps the shadow texture (ID 11) from the first call
	 * only.
	 */
	public Mesh loadShadow(){
		Mesh mesh = null;
		World world = null;
		int MeshShadowID = 31;
		int appearanceID = 15;
		int texture2D_ID = 11;
		int ComposMode_ID = 5;
		try {
				Object3D[] objsW = Loader.load("/ball.m3g");
				for (int i = 0; i < objsW.length; i++) {
					if (objsW[i] instanceof World) {
						world = (World) objsW[i];
					
						break;
					}
				}
				mesh = (Mesh)world.find(MeshShadowID);
				Appearance app = (Appearance)mesh.find(appearanceID);
				cmShadow = (CompositingMode)app.find(ComposMode_ID);
				
				if(textureBallShadow1 == null) textureBallShadow1 = (Texture2D)mesh.find(texture2D_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mesh;
	}

}
