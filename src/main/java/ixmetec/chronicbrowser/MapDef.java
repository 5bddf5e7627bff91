package ixmetec.chronicbrowser;

import java.io.Serializable;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * Metadata of one map object of a theme (country area, border, river, label): its id (the cache
 * key of its Cpath or Ctext), bounding box in map units and the dates it is valid from (inclusive)
 * and to (exclusive). As a HistoryEntity it stands for a map change at its start date.
 */
public class MapDef implements HistoryEntity, Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TYPE_ISLAND = "01";

	private String sID = "";
	private String sTheme = "";
	private String sType = "0";
	private String sWiki = "";
	private float fxmin, fymin, fxmax, fymax;
	private final HistoryDate dateFrom = new HistoryDate();
	private final HistoryDate dateTo = new HistoryDate();
	public long lRowid;

	public String getsID() {
		return sID;
	}

	public void setsID(String sID) {
		this.sID = sID;
	}

	public String getsTheme() {
		return sTheme;
	}

	public void setsTheme(String sTheme) {
		this.sTheme = sTheme;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public boolean isIsland() {
		return TYPE_ISLAND.equals(sType);
	}

	public String getsWiki() {
		return sWiki;
	}

	public void setsWiki(String sWiki) {
		this.sWiki = sWiki == null ? "" : sWiki;
	}

	public float getFxmin() {
		return fxmin;
	}

	public void setFxmin(float fxmin) {
		this.fxmin = fxmin;
	}

	public float getFymin() {
		return fymin;
	}

	public void setFymin(float fymin) {
		this.fymin = fymin;
	}

	public float getFxmax() {
		return fxmax;
	}

	public void setFxmax(float fxmax) {
		this.fxmax = fxmax;
	}

	public float getFymax() {
		return fymax;
	}

	public void setFymax(float fymax) {
		this.fymax = fymax;
	}

	/** The mutable start date: change it with setDate. */
	public HistoryDate getDateFrom() {
		return dateFrom;
	}

	/** The mutable end date: change it with setDate. */
	public HistoryDate getDateTo() {
		return dateTo;
	}

	@Override
	public void copy(HistoryEntity entity) {
		MapDef other = (MapDef) entity;
		sID = other.sID;
		sTheme = other.sTheme;
		sType = other.sType;
		sWiki = other.sWiki;
		fxmin = other.fxmin;
		fymin = other.fymin;
		fxmax = other.fxmax;
		fymax = other.fymax;
		dateFrom.setDate(other.dateFrom);
		dateTo.setDate(other.dateTo);
		lRowid = other.lRowid;
	}

	@Override
	public HistoryDate getDate() {
		return dateFrom;
	}

	@Override
	public String getGroupName() {
		return sTheme;
	}

	@Override
	public HistoryEntityType getHistoryEntityType() {
		return HistoryEntityType.DUMMY;
	}

	@Override
	public String getImageName() {
		return "";
	}

	@Override
	public String getTitle() {
		return sTheme;
	}

	@Override
	public String getWikiId() {
		return sWiki;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setWikiId(String wikiId) {
		setsWiki(wikiId);
	}

	@Override
	public String toString() {
		return sID + " (" + sTheme + ") " + dateFrom + " - " + dateTo;
	}
}
