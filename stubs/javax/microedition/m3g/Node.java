/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	public void setRenderingEnable(boolean enable) {}
}
