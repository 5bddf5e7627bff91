package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The map objects of one theme: its areas, its borders and its labels. Read from mapdefcache
 * blobs by ChronicaBuffer (river rows through Java serialization) and kept in the LRU cache under
 * "_theme_" plus the theme name.
 */
public class ThemeObjects implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sTheme = "";
	private final ArrayList<MapDef> alMapDefs = new ArrayList<MapDef>();
	private final ArrayList<MapDef> alMapDefsBorder = new ArrayList<MapDef>();
	private final ArrayList<MapDef> alMapTexts = new ArrayList<MapDef>();
	/** Size of the stored blob in bytes, the weight in the LRU cache. */
	private long size;

	public String getsTheme() {
		return sTheme;
	}

	public void setsTheme(String sTheme) {
		this.sTheme = sTheme;
	}

	public List<MapDef> getAlMapDefs() {
		return alMapDefs;
	}

	public List<MapDef> getAlMapDefsBorder() {
		return alMapDefsBorder;
	}

	public List<MapDef> getAlMapTexts() {
		return alMapTexts;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isempty() {
		return alMapDefs.isEmpty() && alMapDefsBorder.isEmpty() && alMapTexts.isEmpty();
	}
}
