/*
 * Wraps a wiki URL, a title and a date as a HistoryEntity of type WIKIPEDIAREFERENCE that cannot
 * be clicked. The static from method builds one out of any other HistoryEntity, taking its title
 * and date and the URL id computed by WikiTextForOnlineService.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.textviewer.WikiTextForOnlineService;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class WikipediaEntity implements HistoryEntityWithWikiUrl {

	private String wikiUrl;
	private String title; 
	private HistoryDate historyDate;
	
	public WikipediaEntity(String pWikiUrl,String pTitle,HistoryDate pHistoryDate){
		wikiUrl=pWikiUrl;
		title=capitalizeString(pTitle);
		historyDate=pHistoryDate;
	}
	
	/**
	 * Upper-cases the first character, e.g. "rome" becomes "Rome". An empty string makes substring
	 * throw, and a null input also throws; both are caught, so the input comes back unchanged.
	 */
	public static String capitalizeString(String s) {
		try{
		  s = s.substring(0, 1).toUpperCase() + s.substring(1);
		} catch(Exception e){};
	  return s;
	}

	public static WikipediaEntity from(HistoryEntity he){
		
		String wikiUrlId=WikiTextForOnlineService.getWikiUrlId(he);
		return( new WikipediaEntity(wikiUrlId,he.getTitle(),he.getDate()));
	}
	
	@Override
	public void copy(HistoryEntity source) {

	}

	@Override
	public HistoryDate getDate() {
		return null;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	public HistoryDate getHistoryDate() {
		return historyDate;
	}

	@Override
	public HistoryEntityType getHistoryEntityType() {
		return HistoryEntityType.WIKIPEDIAREFERENCE;
	}

	@Override
	public String getImageName() {
		return null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the URL field, so the wiki id and the wiki URL are always the same value.
	 */
	@Override
	public String getWikiId() {
		return wikiUrl;
	}

	@Override
	public String getWikiUrl() {
		return wikiUrl;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	public void setHistoryDate(HistoryDate historyDate) {
		this.historyDate = historyDate;
	}

	@Override
	public void setTitle(String capitalizeString) {

	}

	@Override
	public void setWikiId(String shrunkenId) {

	}

	@Override
	public void setWikiUrl(String wikiUrl) {
		this.wikiUrl = wikiUrl;
	}


}
