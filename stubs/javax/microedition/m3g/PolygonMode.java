/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_BACK = 160;

	public void setCulling(int mode) {}
	public void setPerspectiveCorrectionEnable(boolean enable) {}
}
