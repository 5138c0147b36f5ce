/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	Image2D image;

	public Texture2D(Image2D image) {
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}
}
