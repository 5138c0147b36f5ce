/*
 * Static helpers used across the program. They read resource files into arrays or a shared stream,
 * convert rectangles and anchors for MIDP drawing, and blend colours and pad digit strings. They
 * also do fixed-point math, where angles are radians times D_MUL and sine is a Taylor series over
 * a reduced angle, and they check and delete RMS record stores. Only setFileStream writes the
 * shared stream field, and only loadText writes numtexts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Utils{

	// dis defines
	public static DataInputStream _dis = null;
	// rc defines
	public static final byte RC_L = 0;
	/**
	 * Indexes into a four-int rectangle array stored as left, top, right, bottom edges, not as
	 * width and height.
	 */
	public static final byte RC_T = 1;
	public static final byte RC_R = 2;
	public static final byte RC_B = 3;

	// point text descriptor defines
	public static final int PTD_FONT_ID        = 0;
	/**
	 * Slot indexes into a point text descriptor int array; the fixed fields take slots 0 through
	 * 8.
	 */
	public static final int PTD_LINE_COUNT     = 1;
	public static final int PTD_LINE_MAX_WIDTH = 2;
	public static final int PTD_BOX_LEFT       = 3;
	public static final int PTD_BOX_TOP        = 4;
	public static final int PTD_BOX_RIGHT      = 5;
	public static final int PTD_BOX_BOTTOM     = 6;
	public static final int PTD_Y_OFFSET       = 7;
	public static final int PTD_Y_OFFSET_MAX   = 8;
	public static final int PTD_BASE_INDEX     = 9;

	// fixed point defines (angles in radians * D_MUL)
	public static final long D_MUL     = 1000000L;
	/**
	 * Equals D_MUL squared: dividing a product of three fixed-point values by it brings the result
	 * back to single D_MUL scale.
	 */
	public static final long D_MUL_SQR = 1000000000000L;
	public static final long D180      = 3141592L;
	public static final long D270      = 4712388L;
	public static final long D360      = 6283184L;
	public static final long D90       = 1570796L;

	//dis area
	public static final DataInputStream setFileStream(String a_sFile) {
		// Replaces the shared stream on every call; the resource is looked up through the runtime
		// class of M._instance.
		_dis = null;
		return (_dis = new DataInputStream(M._instance.getClass().getResourceAsStream(a_sFile)));
	}
	public static int numtexts;
	/**
	 * Reads an unsigned short count, then that many UTF strings; numtexts keeps the count after
	 * return, and the finally block closes the stream even when a read fails.
	 */
	public static String[] loadText(Object instance,String filename) throws IOException{
        InputStream is = instance.getClass().getResourceAsStream(filename);
        DataInputStream dis = new DataInputStream(is);
        try {
            numtexts = dis.readUnsignedShort();
            String[] TEXTS = new String[numtexts];
            for (int i = 0; i < numtexts; i++){
                    TEXTS[i] = dis.readUTF();
            }
            return TEXTS;
        } finally {
            dis.close();
        }
    }
	// graphics functions
	public static final void setClip(Graphics a_g, int[] a_rcClip) {
		// Turns edge coordinates into x, y, width, height: the rectangle {10, 20, 50, 60} clips to
		// a 40 by 40 area at (10, 20).
		a_g.setClip(a_rcClip[RC_L], a_rcClip[RC_T], a_rcClip[RC_R] - a_rcClip[RC_L], a_rcClip[RC_B] - a_rcClip[RC_T]);
	}

	public static final int getAnchorX(int a_iW, int a_iAnchor) {
		// HCENTER is tested before RIGHT, so a centred anchor wins; width 11 gives -5 because of
		// the unsigned halving.
		if ((a_iAnchor & Graphics.HCENTER) == Graphics.HCENTER) {
			return -(a_iW >>> 1);
		}
		else if ((a_iAnchor & Graphics.RIGHT) == Graphics.RIGHT) {
			return -a_iW;
		}
		else {
			return 0;
		}
	}

	public static final int getAnchorY(int a_iH, int a_iAnchor) {
		if ((a_iAnchor & Graphics.VCENTER) == Graphics.VCENTER) {
			return -(a_iH >>> 1);
		}
		else if ((a_iAnchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			return -a_iH;
		}
		else {
			return 0;
		}
	}

	// number functions
	public static final int cutPeriods(int a_Value, int a_Period) {
		// Maps any value into [0, period): -7 with period 5 gives 5 - (7 % 5) = 3, and -10 gives 0
		// instead of 5.
		return (a_Value >= 0) ? (a_Value % a_Period) : (a_Period - ((-a_Value) % a_Period)) == a_Period ? 0 : (a_Period - ((-a_Value) % a_Period));
	}

	public static final int interpolateColor(int a_rgbColorFrom, int a_rgbColorTo, int a_iStep, int a_iSteps) {
		if (a_iStep <= 0) {
			return a_rgbColorFrom;
		}
		else if (a_iStep >= a_iSteps - 1) {
			return a_rgbColorTo;
		}

		final int iFromP = a_iStep;
		final int iToP = a_iSteps - a_iStep;

		final int r1 = (a_rgbColorFrom & 0x00FF0000) >>> 16;
		final int r2 = (a_rgbColorTo   & 0x00FF0000) >>> 16;
		final int g1 = (a_rgbColorFrom & 0x0000FF00) >>> 8;
		final int g2 = (a_rgbColorTo   & 0x0000FF00) >>> 8;
		final int b1 = a_rgbColorFrom & 0x000000FF;
		final int b2 = a_rgbColorTo   & 0x000000FF;

		// Each channel is a weighted average: blending blue 0 to 255 at step 2 of 4 gives (0*2 +
		// 255*2) / 4 = 127. The alpha byte of the result is always zero.
		final int r = (r1 * iToP + r2 * iFromP) / a_iSteps;
		final int g = (g1 * iToP + g2 * iFromP) / a_iSteps;
		final int b = (b1 * iToP + b2 * iFromP) / a_iSteps;

		return (r << 16) | (g << 8) | b;
	}

	// rc functions
	public static final int[] rc_new_rect(int a_iLeft, int a_iTop, int a_iRight, int a_iBottom) {
		int[] result = new int[4];
		result[RC_L] = a_iLeft;
		result[RC_T] = a_iTop;
		result[RC_R] = a_iRight;
		result[RC_B] = a_iBottom;

		return result;
	}

	// string functions
	public static final String getDigits(int a_iNumber, int a_iDigitCount) {
		return getDigits(a_iNumber + "", a_iDigitCount);
	}

	public static final String getDigits(String a_sValue, int a_iDigitCount) {
		// Pads with leading zeros until the length is reached; longer strings are returned
		// unchanged, so 1234 with 3 digits stays "1234".
		a_sValue = a_sValue + "";
		while (a_sValue.length() < a_iDigitCount) {
			a_sValue = "0" + a_sValue;
		}

		return a_sValue;
	}

	// arithmetic
	public static final long cutPeriods(long a_Value, long a_Period) {

		if(a_Value>=0){
			return (a_Value % a_Period);
		}
		else{ 
			long temp=a_Period - ((-a_Value) % a_Period);
			if(temp==a_Period){
				return 0;
			}
			else{
				return temp;
			}
		}
	}

	public static final long Sqrt(long a_lValue) {
		// The initial guess is the value divided by D_MUL, clamped to at least 1, which also lets
		// a zero input reach the loop.
		return sqrt(a_lValue, Math.max(a_lValue/D_MUL, 1));
	}

	public static final long sqrt(long x, long y)
	{
		long yn;

		while (y > 0) {
			// Newton step for the integer square root, ending once two estimates differ by less
			// than 2. Sqrt(100) runs 50, 26, 14, 10 and then 10. A guess of zero or less skips the
			// loop and is returned as is.
			yn = (y + x / y) / 2;
			long test = Math.abs(yn - y);
			
			y = yn;
			if (test < 2) {
				break;
			}
		}

		return y;
	}
	

	public static final long D2Rad(int a_Degree) {
		// Rounds up when converting degrees to fixed-point radians; 90 degrees gives 1570796,
		// equal to D90.
		return ((a_Degree * D180 + (180 - 1)) / 180);
	}
	


	//COMPARE OPERATIONS
	public static final int sgn(float a_iValue) {
		return (a_iValue > 0f) ? 1 : ((a_iValue < 0f) ? -1 : 0);
	}

	public static final int sgn(int a_iValue) {
		return (a_iValue > 0) ? 1 : ((a_iValue < 0) ? -1 : 0);
	}

	public static final float abs(float a_iValue) {
		return (a_iValue >= 0f) ? a_iValue : -a_iValue;
	}

	public static final int abs(int a_iValue) {
		return (a_iValue >= 0) ? a_iValue : -a_iValue;
	}

	//UTIL OPERATIONS
	// Mul = 1000000
	public static final long sinMulN(long a_x, long a_N) {
		long x = cutPeriods(a_x, D360); // x belong [0; D360[		
		boolean bChangeSign = false;

		// Sine is negative in (D180, D360), so the sign is flipped after the series; the fold
		// below maps x into [0, D90].
		if (x > (D180)) {
			bChangeSign = true;
		}

		if (x >= (D270)) {
			x = D360 - x;
		}
		else if (x >= (D180)) {
			x = x - (D180);
		}
		else if (x >= (D90)) {
			x = (D180) - x;
		}

		final long _x_2 = -x * x;
		long dy = x;
		long y = dy;

		int _2k = 2;

		while (dy != 0) {
			// Each Taylor term is the previous one times -x^2 / ((2k)(2k+1)), rescaled from three
			// D_MUL factors to one; the loop ends when a term truncates to zero.
			dy = _x_2 * dy / ((_2k) * (_2k + 1)) / D_MUL_SQR;
			y += dy;
			_2k = _2k + 2;
		}

		if (bChangeSign) {
			y = -y;
		}
		// Rescales to sin(x) * a_N, rounding up; passing a_N = D_MUL yields sine in fixed point.
		return ((y * a_N + (Utils.D_MUL - 1)) / (Utils.D_MUL));
	}

	public static final boolean hasRS(String a_name) {
		boolean result=false;
		// Any exception while listing stores is printed and the method answers false.
		try {
			String[] rs = RecordStore.listRecordStores();
			if (rs != null) {

				for (int i = 0; i < rs.length; i++) {
					final String s = rs[i];

					if (s.equals(a_name)) {
						result=true;
						break;
					}
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void deleteRS(String a_name) {
		try {
			// Deletes only stores that exist; a RecordStoreException during deletion is silently
			// ignored.
			if (hasRS(a_name)) {
				RecordStore.deleteRecordStore(a_name);
			}
		}
		catch (RecordStoreException e) {}
	}

	private static Random _rnd = new Random(System.currentTimeMillis());
	public static int rndInt(int a_iMaxNumber){
		if(a_iMaxNumber<0){
			return 0;
		}
		
		// Masking clears the sign bit so the modulo stays non-negative; the range is inclusive, so
		// 5 yields 0 to 5.
		return (_rnd.nextInt() & 0x7FFFFFFF) % (a_iMaxNumber + 1);
	}
	//file stream
	public static final DataInputStream getFile(String a_Name) {
        return new DataInputStream(M._instance.getClass().getResourceAsStream(a_Name));
	}

	public static final byte[] readByteArray(DataInputStream a_dis,int a_iSize) throws Exception{
		byte[] result=new byte[a_iSize];
		a_dis.readFully(result);
		return result;
	}
	
	public static final short[] readShortArray(DataInputStream a_dis,int a_iSize) throws Exception{
		short[] result=new short[a_iSize];
		
		for(int i=0;i<a_iSize;i++){
			result[i]=a_dis.readShort();
		}
		
		return result;
	}

	public static final boolean[] readBoolArray(DataInputStream a_dis,int a_iSize) throws Exception{
		boolean[] result=new boolean[a_iSize];
		
		for(int i=0;i<a_iSize;i++){
			result[i]=a_dis.readBoolean();
		}
		
		return result;
	}
	public static final short[] readShiftedArray(DataInputStream a_dis,int a_iSize,int aShift) throws Exception{
		short[] result=new short[a_iSize];
		
		for(int i=0;i<a_iSize;i++){
			// Each unsigned byte (0 to 255) is scaled by a power of two: 200 with shift 2 becomes
			// 800.
			result[i]=(short)(a_dis.readUnsignedByte()<<aShift);
		}
		
		return result;
	}
}
