/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	/**
	 * Checks nothing, whereas M3G throws on out-of-range counts or component sizes.
	 */
	public VertexArray(int numVertices, int numComponents, int componentSize) {}

	public void set(int firstVertex, int numVertices, short[] values) {}
	public void set(int firstVertex, int numVertices, byte[] values) {}
}
