package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * Path action "line to x/y", stored in CustomPath.actions.
 */
public class ActionLine implements PathAction, Serializable {
	private static final long serialVersionUID = 1L;
	private final float x, y;

	public ActionLine(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PathActionType getType() {
		return PathActionType.LINE_TO;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getX2() {
		return 0;
	}

	public float getY2() {
		return 0;
	}

	public float getX3() {
		return 0;
	}

	public float getY3() {
		return 0;
	}
}
