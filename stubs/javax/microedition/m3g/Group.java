/* Stand-in for JSR-184 (M3G), which no registry serves: no renderer, only what World3D and bGeometry call. */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	Vector children = new Vector();

	Object3D[] refs() {
		Object3D[] r = new Object3D[children.size()];
		children.copyInto(r);
		return r;
	}

	public void addChild(Node child) {
		children.addElement(child);
	}

	public void removeChild(Node child) {
		children.removeElement(child);
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}
}
