/*
 * Holds one triangle-strip mesh for M3G rendering. Raw vertex positions, normals and texture
 * coordinates are sized by setFaces and then filled by the caller. initVertexArrays wraps them in
 * VertexArrays, and initVertexBuffer binds those into a VertexBuffer, so the three calls must run
 * in that order. Strip lengths and indexes, sized by setStripDim and setStrips, become a
 * TriangleStripArray in initIndexBuffer.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class bGeometry {
	//-------------------------------------------------------------------------------------------------
	public short vertexCount;
	public short[] __vertFaces;
	public byte[] __normFaces;
	public short[] __texFaces;

	public short stripCount;
	public int[] stripLength;

	public short stripElementsCount;
	public int[] stripIndexes;

	public boolean complete=false;
	/**
	 * Static, so every instance shares this position bias; it is applied when initVertexBuffer
	 * runs.
	 */
	public static float[] offset={0f,0f,0f}; 
	//-------------------------------------------------------------------------------------------------
	public Appearance iAppearance;
	//-------------------------------------------------------------------------------------------------
	public void setFaces(short _vertexCount){
		vertexCount=_vertexCount;
		// Three short coordinates and three byte normal components per vertex, plus two short
		// texture coordinates.
		__vertFaces = new short[vertexCount*3];
		__normFaces = new byte[vertexCount*3];
		__texFaces  = new short[vertexCount*2];		
	}

	public void setStripDim(short _stripCount){
		stripCount=_stripCount;
		stripLength=new int[stripCount];
	}

	public void setStrips(short _stripElementCount){
		stripElementsCount=_stripElementCount;
		stripIndexes=new int[stripElementsCount];
	}
	//-------------------------------------------------------------------------------------------------
	public VertexArray _vaVert;
	public VertexArray _vaNorm;
	public VertexArray _vaTex;
	public void initVertexArrays(){
		// The last argument is the component size in bytes: 2 for the short arrays and 1 for the
		// byte normals.
		_vaVert = new VertexArray(vertexCount, 3, 2);
		_vaNorm = new VertexArray(vertexCount, 3, 1);
		_vaTex  = new VertexArray(vertexCount, 2, 2);
		_vaVert.set(0, vertexCount, __vertFaces);
		_vaNorm.set(0, vertexCount, __normFaces);
		_vaTex.set(0, vertexCount, __texFaces);
	}
	//-------------------------------------------------------------------------------------------------
	public Transform transform=new Transform();
	public VertexBuffer _vb;

	public void initVertexBuffer(){
		_vb = new VertexBuffer();
		_vb.setPositions(_vaVert, 1.0f, offset);
		_vb.setNormals(_vaNorm);
		// texture coordinates are stored in 1/256 units
		_vb.setTexCoords(0,_vaTex,0.00390625f,null);
	}
	//-------------------------------------------------------------------------------------------------
	public IndexBuffer _ib;
	public void initIndexBuffer(){
		// Each stripLength entry consumes that many consecutive entries of stripIndexes, so the
		// lengths and the index count must agree.
		_ib = new TriangleStripArray(stripIndexes,stripLength);
	}
	//-------------------------------------------------------------------------------------------------
	public Appearance getAppearance(int a_iInd) {
		Image img = null;
		
		// Every call builds new objects with perspective correction and back-face culling, and
		// sets no texture or material; the index argument is not read.
		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setPerspectiveCorrectionEnable(true);
		polygonMode.setCulling(PolygonMode.CULL_BACK);
		
		Appearance appearance = new Appearance();
		appearance.setPolygonMode(polygonMode);
		
		return appearance;
	}
	//-------------------------------------------------------------------------------------------------
	public final float BALL_SCALE=2.5f;
	/**
	 * Half the 3D table width, negated so that positions shift toward the left edge.
	 */
	public final float BALL_LEFT_SHIFT=-DATA.TABLE_W_3D/2f;
	public final float BALL_UP_SHIFT=4.8f;
	public final float h=DATA.TABLE_H_3D/2f;
	public final float BALL_SCALE_FACTOR3D=DATA.BALL_R_3D;
	//-------------------------------------------------------------------------------------------------
}
