/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	float[] scale = {1, 1, 1};

	public void setScale(float sx, float sy, float sz) {
		scale = new float[] {sx, sy, sz};
	}

	public void getScale(float[] xyz) {
		System.arraycopy(scale, 0, xyz, 0, 3);
	}

	public void setTranslation(float tx, float ty, float tz) {}
	public void setOrientation(float angle, float ax, float ay, float az) {}
	public void postRotate(float angle, float ax, float ay, float az) {}
	public void preRotate(float angle, float ax, float ay, float az) {}
	public void setTransform(Transform transform) {}
	public void getTransform(Transform transform) {}
	public void getCompositeTransform(Transform transform) {}
}
