/*
 * A path action without coordinates that tells ChronicaBuffer to close the current sub-path.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * Path action that closes the current sub-path, stored in CustomPath.actions.
 */
public class ActionClose implements PathAction, Serializable {
	private static final long serialVersionUID = 1L;

	public PathActionType getType() {
		return PathActionType.CLOSE;
	}

	/**
	 * The coordinates are all zero; the binary format stores only the CLOSE type byte.
	 */
	public float getX() {
		return 0;
	}

	public float getY() {
		return 0;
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
