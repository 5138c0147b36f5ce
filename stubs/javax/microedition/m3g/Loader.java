/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

import java.io.IOException;

/* The game's two .m3g scenes are not shipped: each file name gets a blank World holding one object for each user ID the game looks up. */
public class Loader {
	public static Object3D[] load(String name) throws IOException {
		World world = new World();
		if (name.equals("/Billiard_table_01.m3g")) {
			Appearance table = appearance();
			table.texture = (Texture2D) id(new Texture2D(new Image2D(Image2D.RGBA, null)), 8);
			world.addChild(group(34, (Node) id(new Mesh(new Appearance[] {table}), 35)));
			world.addChild((Node) id(new Light(), 30));
			world.addChild((Node) id(new Light(), 31));
			world.addChild(group(32, (Node) id(new Mesh(new Appearance[] {appearance()}), 33)));
			world.addChild(group(28, null));
		} else if (name.equals("/ball.m3g")) {
			world.addChild(new Mesh(new Appearance[] {appearance(), appearance()}));
			Appearance shadow = (Appearance) id(new Appearance(), 15);
			shadow.compositingMode = (CompositingMode) id(new CompositingMode(), 5);
			shadow.texture = (Texture2D) id(new Texture2D(new Image2D(Image2D.RGBA, null)), 11);
			world.addChild((Node) id(new Mesh(new Appearance[] {shadow}), 31));
		} else {
			throw new IOException("no scene " + name);
		}
		return new Object3D[] {world};
	}

	private static Object3D id(Object3D object, int userID) {
		object.userID = userID;
		return object;
	}

	private static Group group(int userID, Node child) {
		Group group = (Group) id(new Group(), userID);
		if (child != null) group.addChild(child);
		return group;
	}

	private static Appearance appearance() {
		Appearance appearance = new Appearance();
		appearance.material = new Material();
		appearance.polygonMode = new PolygonMode();
		return appearance;
	}
}
