/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;

	public void setBlending(int mode) {}
	public void setAlphaThreshold(float threshold) {}
}
