/*
 * Holds the palette colours as mutable statics with built-in defaults, and initPallet overwrites
 * most of them from the /pallete resource. The resource is read strictly in field order, each
 * entry being six hex characters followed by anything up to a newline, and getColor turns each
 * entry into an RGB int.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Pal {
	public static int clTableViolet 	= 0x7B1DBD;
	public static int clTableRed 		= 0xE62500;
	public static int clTableGreen  	= 0x16840A;
	/**
	 * Built from the default values at class initialisation; initPallet reassigns the separate
	 * fields, not this array's elements.
	 */
	public static int[] clTableColor =
	{ 				clTableGreen, 
					clTableRed,
					clTableViolet,
	};
	
	public static int clWhite 			= 0xFFFFFF;	
	public static int clMessage 		= 0xFFFCCB;
	public static int clBackGroundDark 	= 0x4A4A4A;
	public static int clBackGroundLight = 0x171717;
	public static int clBackGroundLightFrame = 0x4A4A4A;
	public static int clCursorYellow 	= 0xffffff;
	public static int clMenuCursor		= 0xAA9DB0;

	public static int clMiText			= 0xE0E0FF;
	public static int clMiShadow		= 0x000000;
	public static int clMiText1			= 0xFFFFFF;
	public static int clMiShadow1		= 0x000000;
	public static int clMiText0			= 0x8C849B;
	public static int clMiShadow0		= 0x000000;

	public static int clHighScoresLine	= 0x817495;
	public static int clHighScoresText	= 0xAA55DD;
	public static int clScrollBar		= 0x7A6E8F;
	/**
	 * Takes clBackGroundLight's default at class initialisation and is not read from the file.
	 */
	public static int clScroll			= clBackGroundLight;
	
	public static void initPallet()
	{
		DataInputStream dis = Utils.getFile("/pallete");
		byte[] b = new byte[6];
		try {
			dis.readFully(b);
			clTableViolet = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clTableRed    = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clTableGreen  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clWhite 	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);			
			clMessage	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clBackGroundDark	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clBackGroundLight	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clBackGroundLightFrame	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMenuCursor	  = getColor(b);
			
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMiText	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMiShadow	  = getColor(b);			
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMiText1	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMiShadow1	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMiText0	  = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clMiShadow0	  = getColor(b);
			
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clHighScoresLine = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clHighScoresText = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			dis.readFully(b);
			clScrollBar = getColor(b);
			while(dis.readByte()!=(byte)0x0a);
			
			dis.close();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
	}
	public static int getColor(byte[] b)
	{
		String s = new String(b);
		// Parses the six characters as base 16, so "16840A" gives 0x16840A; non-hex text throws
		// NumberFormatException, which initPallet does not catch.
		return Integer.valueOf(s,16);
	}
}
