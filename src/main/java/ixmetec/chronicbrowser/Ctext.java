package ixmetec.chronicbrowser;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * One label of the map: drawn centred at x/y, or along its path when it has one.
 *
 * @param <T> type of the drawable path (android.graphics.Path)
 */
public class Ctext<T> {
	private String sID;
	public String sText = "";
	private int iColor;
	private float fTextsize;
	private float x, y;
	/** Path the label is written along, or null. */
	private CustomPath path;
	/** Factor the path was last scaled by when drawn, 0 when never scaled. */
	private float actualScale;

	public String getsID() {
		return sID;
	}

	public void setsID(String sID) {
		this.sID = sID;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public int getiColor() {
		return iColor;
	}

	public void setiColor(int iColor) {
		this.iColor = iColor;
	}

	public float getfTextsize() {
		return fTextsize;
	}

	public void setfTextsize(float fTextsize) {
		this.fTextsize = fTextsize;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public CustomPath getCustomPath() {
		return path;
	}

	public void setPath(CustomPath path) {
		this.path = path;
	}

	/**
	 * The drawable path, or null for a label without one.
	 */
	@SuppressWarnings("unchecked")
	public T getPath() {
		return path == null ? null : (T) path.androidpath;
	}

	/**
	 * Centre of the label: of its path's bounds when it has one, else its x/y.
	 */
	public float getXcenter() {
		RectF bounds = getPathBounds();
		return bounds == null ? x : bounds.centerX();
	}

	public float getYcenter() {
		RectF bounds = getPathBounds();
		return bounds == null ? y : bounds.centerY();
	}

	private RectF getPathBounds() {
		if (path == null || !(path.androidpath instanceof Path)) {
			return null;
		}
		RectF bounds = new RectF();
		((Path) path.androidpath).computeBounds(bounds, true);
		return bounds;
	}

	public float getActualScale() {
		return actualScale;
	}

	public void setActualScale(float actualScale) {
		this.actualScale = actualScale;
	}

	@Override
	public String toString() {
		return sID + ":" + sText;
	}
}
