/*
 * Holds one index entry of the theme map cache: the identifier and theme it belongs to, its bounds
 * in map units, and an optional date range. The two year getters read that range and fall back to
 * 0 when none is set.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.historydate.HistoryDateRange;

/**
 * Index entry of one thememapcache row: its identifier, theme, years and bounds in map units.
 * Years 0 to 0 mean no year limit.
 */
public class ThemeCacheIndex {
	private String identifier;
	private String themeName;
	private HistoryDateRange historyDateRange;
	private int minX, maxX, minY, maxY;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public void setHistoryDateRange(HistoryDateRange historyDateRange) {
		this.historyDateRange = historyDateRange;
	}

	/**
	 * With no range set, both year getters give 0, which is the "0 to 0" case that means no year
	 * limit.
	 */
	public int getYearFrom() {
		return historyDateRange == null ? 0 : historyDateRange.getDateFrom().getYear();
	}

	public int getYearTo() {
		return historyDateRange == null ? 0 : historyDateRange.getDateTo().getYear();
	}

	public int getMinX() {
		return minX;
	}

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public int getMinY() {
		return minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	@Override
	public String toString() {
		return identifier + " (" + themeName + ")";
	}
}
