package ixmetec.chronicbrowser;

/**
 * Path action "line to x/y", stored in CustomPath.actions: the point of a move, drawn to.
 */
public class ActionLine extends ActionMove {
	private static final long serialVersionUID = 1L;

	public ActionLine(float x, float y) {
		super(x, y);
	}

	@Override
	public PathActionType getType() {
		return PathActionType.LINE_TO;
	}
}
