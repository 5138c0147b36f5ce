/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;

	public static Graphics3D getInstance() {
		if (instance == null) instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target) {}
	public void render(World world) {}
	public void releaseTarget() {}
}
