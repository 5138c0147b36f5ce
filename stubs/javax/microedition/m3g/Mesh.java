/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Mesh extends Node {
	Appearance[] appearances;

	Mesh(Appearance[] appearances) {
		this.appearances = appearances;
	}

	public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
		this(new Appearance[] {appearance});
	}

	Object3D[] refs() {
		return appearances;
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}
}
