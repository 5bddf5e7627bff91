/*
 * A move-to path action that holds one point; ActionLine extends it, keeping the point and
 * changing only the type.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * Path action "move to x/y", stored in CustomPath.actions.
 */
public class ActionMove implements PathAction, Serializable {
	private static final long serialVersionUID = 1L;
	private final float x, y;

	public ActionMove(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PathActionType getType() {
		return PathActionType.MOVE_TO;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * The control points stay zero; MOVE_TO and LINE_TO store only x and y.
	 */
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
