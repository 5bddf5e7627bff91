/*
 * Models one dated event with a short text, a wiki id and a category, served to the rest of the
 * program through HistoryEntity. getTitle and setTitle read and write the same text field as
 * getText and setText, and getGroupName returns the category, so events are grouped by their
 * category.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class SummaryEvent implements HistoryEntity {
	
	/**
	 * Stays null until setRowId is called; neither constructor sets it.
	 */
	private Long rowId;
	private HistoryDate	date; 
	private boolean	exact;
	private String	text; 
	private String	wikiId; 
	private String	category; 
	
	/**
	 * Neither constructor sets this, so it starts false until setClickable(true) is called.
	 */
	private boolean clickable;
	/**
	 * Constructor without values
	 */
	public SummaryEvent(){
	}

	/**
	 * Constructor with all event values
	 * @param pDate
	 * @param pExact
	 * @param pText
	 * @param pWikiID
	 * @param pCategory
	 */
	public SummaryEvent(HistoryDate pDate,boolean pExact,String pText,String pWikiID,String pCategory){
    	
		date=pDate;
		text=pText;
		wikiId=pWikiID;
		category=pCategory;
		exact=pExact;
	}
	
	@Override
	public void copy(HistoryEntity he) {
	
	}


	public String getCategory() {
		return category;
	}

	@Override
	public HistoryDate getDate(){
		return date;
	}

	@Override
	public String getGroupName() {
		return category;
	}

	@Override
	public HistoryEntityType getHistoryEntityType() {
		// The type is fixed here rather than stored in a field.
		return HistoryEntityType.SUMMARYEVENT;
	}

	@Override
	public String getImageName() {
		// Always null, so callers must cope with a missing image name.
		return null;
	}

	public Long getRowId() {
		return rowId;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getTitle() {
		return text;
	}

	@Override
	public String getWikiId() {
		return wikiId;
	}


	@Override
	public boolean isClickable() {
		return clickable;
	}

	public boolean isExact() {
		return exact;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setDate(HistoryDate date) {
		this.date = date;
	}

	public void setExact(boolean exact) {
		this.exact = exact;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public void setText(String text) {
		this.text = text;
	}


	@Override
	public void setTitle(String text) {
		this.text = text;
	}
	@Override
	public void setWikiId(String wikiId) {
		this.wikiId = wikiId;
	}

	
}
