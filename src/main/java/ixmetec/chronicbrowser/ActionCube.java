package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * Path action "cubic curve to x3/y3" with the control points x/y and x2/y2, stored in
 * CustomPath.actions.
 */
public class ActionCube implements PathAction, Serializable {
	private static final long serialVersionUID = 1L;
	private final float x, y, x2, y2, x3, y3;

	public ActionCube(float x, float y, float x2, float y2, float x3, float y3) {
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
	}

	public PathActionType getType() {
		return PathActionType.CUBE_TO;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getX2() {
		return x2;
	}

	public float getY2() {
		return y2;
	}

	public float getX3() {
		return x3;
	}

	public float getY3() {
		return y3;
	}
}
