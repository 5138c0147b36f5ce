/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Sprite3D extends Node {
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {}

	public void setCrop(int cropX, int cropY, int width, int height) {}
}
