/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Appearance extends Object3D {
	Material material;
	PolygonMode polygonMode;
	CompositingMode compositingMode;
	Texture2D texture;

	Object3D[] refs() {
		return new Object3D[] {material, polygonMode, compositingMode, texture};
	}

	public Material getMaterial() {
		return material;
	}

	public PolygonMode getPolygonMode() {
		return polygonMode;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public void setTexture(int index, Texture2D texture) {
		this.texture = texture;
	}
}
