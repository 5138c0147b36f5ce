/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	/**
	 * Keeps nothing, whereas M3G stores these arrays and rejects positions without three
	 * components.
	 */
	public void setPositions(VertexArray positions, float scale, float[] bias) {}
	public void setNormals(VertexArray normals) {}
	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {}
}
