/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGBA = 100;

	public Image2D(int format, Object image) {}
}
