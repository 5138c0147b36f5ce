/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Transform {
	public void setIdentity() {}
	public void postTranslate(float tx, float ty, float tz) {}
	public void postRotate(float angle, float ax, float ay, float az) {}
	public void postMultiply(Transform transform) {}
	public void get(float[] matrix) {}
}
