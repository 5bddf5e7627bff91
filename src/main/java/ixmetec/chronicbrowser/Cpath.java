package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * One shape of the map (country area, border, river, route) with its drawing style. Stored in
 * WorldCache blobs through Java serialization and in theme caches through ChronicaBuffer.
 *
 * @param <T> type of the drawable path (android.graphics.Path)
 */
public class Cpath<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public String SID;
	public CustomPath path = new CustomPath();
	private CustomPath pathpattern = new CustomPath();
	private boolean bclosed;
	/** Fill colour as RRGGBB hex, or "none". */
	private String sFill = "none";
	/** Stroke colour as RRGGBB hex. */
	private String sStroke = "";
	private String sPattern = "";
	private int iOpacity = 100;

	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public CustomPath getPath() {
		return path;
	}

	public void setPath(CustomPath path) {
		this.path = path;
	}

	public CustomPath getPathpattern() {
		return pathpattern;
	}

	public void setPathpattern(CustomPath pathpattern) {
		this.pathpattern = pathpattern;
	}

	public boolean isBclosed() {
		return bclosed;
	}

	public void setBclosed(boolean bclosed) {
		this.bclosed = bclosed;
	}

	public String getsFill() {
		return sFill;
	}

	public void setsFill(String sFill) {
		this.sFill = sFill;
	}

	public String getsStroke() {
		return sStroke;
	}

	public void setsStroke(String sStroke) {
		this.sStroke = sStroke;
	}

	public String getsPattern() {
		return sPattern;
	}

	public void setsPattern(String sPattern) {
		this.sPattern = sPattern;
	}

	public int getiOpacity() {
		return iOpacity;
	}

	public void setiOpacity(int iOpacity) {
		this.iOpacity = iOpacity;
	}
}
