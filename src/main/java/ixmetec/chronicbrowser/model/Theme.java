package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * Map theme
 */
public class Theme implements MapEntity, HistoryEntityWithWikiUrl {

	/**
	 * Name of the theme
	 */
	private String themeName = "";
	
	/**
	 * Date range of the theme
	 */
	private HistoryDateRange historyDateRange;

	/**
	 * Type of entity
	 */
	private HistoryEntityType historyEntityType = HistoryEntityType.MAPTHEME;

	/**
	 * Wikipedia reference e.g. deDIE_ROTE_KAPELLE
	 */
	private String wikiId;
	
    /**
   	 * Max x coordinate of theme area
   	 */
    private int maxX;
    
    /**
   	 * Max y coordinate of theme area
   	 */
    private int maxY;

    /**
   	 * Min x coordinate of theme area
   	 */
    private int minX;
    
    /**
   	 * Min y coordinate of theme area
   	 */
    private int minY;
    
	/**
	 * Constructor with default values
	 **/
	public Theme() {
		// This leaves wikiId and the date range null, so getTitle, getDate and the year getters
		// throw until they are set.
		themeName = "";
		historyEntityType = HistoryEntityType.MAPTHEME;
	}
	
 	/**
 	 * The entity type comes from the field initializer. The date range stays null here as well.
 	 */
 	public Theme(String themeName,String wikiId) {
 		this.themeName=themeName;
 		this.wikiId=wikiId;
	}

	/**
	 * Copy fields from fromTheme
	 * @param fromTheme
	 */
	@Override
	public void copy(HistoryEntity fromTheme) {
		copy((Theme)fromTheme);
	  }

	/**
	 * Copy fields from fromTheme
	 * @param fromTheme
	 */
	public void copy(Theme fromTheme) {
			
         historyEntityType=fromTheme.getHistoryEntityType();
         wikiId=fromTheme.getWikiId();
		 maxX=fromTheme.getMaxX();
		 maxY=fromTheme.getMaxY();
		 minX=fromTheme.getMinX();
		 minY=fromTheme.getMinY();
         // A new range object, so the copy and its source never share one. The source range must
         // be non-null.
         historyDateRange = new HistoryDateRange(fromTheme.getHistoryDateRange());
		 themeName=fromTheme.getThemeName();
		}

	@Override
    public HistoryDate getDate() {
    	// A theme is dated by the start of its range.
    	return getDateFrom();
    }

	/**
	 * Gets date from
	 * @return date from
	 */
	public HistoryDate getDateFrom() {
		return historyDateRange.getDateFrom().getDate();
	}

	/**
	 * Gets date to
	 * @return date to
	 */
	public HistoryDate getDateTo() {
		return historyDateRange.getDateTo().getDate();
	}

	@Override
	public String getGroupName() {
		return "";
	}

	public HistoryDateRange getHistoryDateRange() {
		return historyDateRange;
	}

	@Override
	public HistoryEntityType getHistoryEntityType() {
		return historyEntityType;
	}

	@Override
	public String getImageName() {
		return "";
	}

	@Override
	public MapPosition getMapPosition() {
		// The center of the bounding box, using integer division that truncates, e.g. minX 10 and
		// maxX 15 give x 12. A very large coordinate sum overflows int.
		return new MapPosition((maxX+minX)/2,(maxY+minY)/2,null);
	}


	/**
	 * Gets max x coordinate of theme area
	 * @return
	 */
	public int getMaxX() {
		return maxX;
	}
	 
	/**
	 * Gets max y coordinate of theme area
	 * @return
	 */
	public int getMaxY() {
		return maxY;
	}
	
	/**
	 * Gets min x coordinate of theme area
	 * @return
	 */
	public int getMinX() {
		return minX;
	}
	
	/**
	 * Gets min y coordinate of theme area
	 * @return
	 */
	public int getMinY() {
		return minY;
	}
	
	/**
	 * Gets theme name
	 * @return theme name
	 */
	public String getThemeName() {
		return themeName;
	}

	/**
	 * Gets theme title from wiki id name
	 * 
	 */
	@Override
	public String getTitle() {
		// The title comes from the wiki id: underscores become spaces and everything from the
		// first '#' is dropped. For example, "deDIE_ROTE_KAPELLE#Teil" gives "deDIE ROTE KAPELLE".
		// The '#' index is the same in both strings, because the replacement keeps the length.
		String name = wikiId.replace("_", " ");
		if (wikiId.contains("#")) {
			name = name.substring(0, name.indexOf("#"));
		}
		return name;
	}
	

	@Override
	public String getWikiId() {
		return wikiId; 	}

	@Override
	public String getWikiUrl() {
		// The URL is always the wiki id itself.
		return getWikiId();
	}
	

	/**
	 * Gets theme year from
	 * @return theme year from
	 */
	public int getYearFrom() {
		return historyDateRange.getDateFrom().getYear();
	}

	/**
	 * Gets theme year to
	 * @return theme year to
	 */
	public int getYearTo() {
		return historyDateRange.getDateTo().getYear();
	}
	@Override
	public boolean isClickable() {
		return true;
	}

	/**
	 * Set theme history date range
	 * @param newHistoryDateRange history date range
	 */
	public void setHistoryDateRange(HistoryDateRange newHistoryDateRange) {
		this.historyDateRange = newHistoryDateRange;
	}

	@Override
	public void setMapPosition(MapPosition commonMapPosition) {
		
	}

	/**
   	 * Sets max x coordinate of theme area
   	 */
	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	/**
   	 * Sets max y coordinate of theme area
   	 */
	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}
  
	/**
   	 * Sets min x coordinate of theme area
   	 */
	public void setMinX(int minX) {
		this.minX = minX;
	}
	
	/**
   	 * Sets min y coordinate of theme area
   	 */
	public void setMinY(int minY) {
		this.minY = minY;
	}
	/**
	 * Sets theme name
	 * @param themeName theme name
	 */
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	@Override
	public void setTitle(String title) {

	}

	@Override
	public void setWikiId(String wikiId) {
		this.wikiId = wikiId;
	}


	@Override
	public void setWikiUrl(String wikiUrl) {

	}

	/**
	 * Gets theme description text 
	 * @return theme description text 
	 */
	@Override
	public String toString() {
		return "Theme{" +
				"themeName='" + themeName + '\'' +
				", historyDateRange=" + historyDateRange +
				", ixmin="+minX+
				", ixmax="+maxX+
				", iymin="+minY+
				", iymax="+maxY+
				
				'}';
	}
}
