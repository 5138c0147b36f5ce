/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
	int userID;

	Object3D[] refs() {
		return new Object3D[0];
	}

	public Object3D find(int userID) {
		if (this.userID == userID) return this;
		Object3D[] r = refs();
		for (int i = 0; i < r.length; i++) {
			Object3D found = r[i] == null ? null : r[i].find(userID);
			if (found != null) return found;
		}
		return null;
	}

	public Object3D duplicate() {
		try {
			return (Object3D) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
