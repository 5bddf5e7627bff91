/*
 * Four screens of the app, each paired with a tag string that converts both ways, so
 * getViewMode(t.getStringValue()) returns t for every constant.
 */
package ixmetec.chronicbrowser.viewstate;

public enum ViewType
{
	TIMELINE, WORLDMAP, TEXTVIEWER, CHRONOLOGY;

	private static final String CHRONOLOGY_TAG = "Chronology";
	private static final String TEXTVIEWER_TAG = "Textviewer";
	private static final String TIMELINE_TAG = "Timeline";
	private static final String WORLDMAP_TAG = "Worldmap";

	public static ViewType getViewMode(String value)
	{
		// Matching is case-sensitive and unknown tags fall back to TIMELINE, so "worldmap" yields
		// TIMELINE; a null value throws NullPointerException from the switch.
		switch (value) {
			case WORLDMAP_TAG:
				return WORLDMAP;
			case TIMELINE_TAG:
				return TIMELINE;
			case CHRONOLOGY_TAG:
				return CHRONOLOGY;
			case TEXTVIEWER_TAG:
				return TEXTVIEWER;
			default:
				return TIMELINE;
		}
	}



	/* @return tag string of this view type */
	public String getStringValue()
	{
		if (ordinal() == WORLDMAP.ordinal()) {
			return WORLDMAP_TAG;
		} else if (ordinal() == TEXTVIEWER.ordinal()) {
			return TEXTVIEWER_TAG;
		} else if (ordinal() == CHRONOLOGY.ordinal()) {
			return CHRONOLOGY_TAG;
		} else {
			// TIMELINE reaches this branch because no earlier test covers it.
			return TIMELINE_TAG;
		}
	}

	@Override
	public String toString(){
		return "ViewType{" +
				"getDate=" + getStringValue() +
				'}';
	}
}
