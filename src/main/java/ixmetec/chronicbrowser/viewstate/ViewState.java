/*
 * Holds the currently shown view, starting at TIMELINE; each predicate compares against exactly
 * one constant.
 */
package ixmetec.chronicbrowser.viewstate;

public class ViewState {
	private ViewType viewType;

	public ViewState() {
		viewType = ViewType.TIMELINE;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public boolean isChronology() {
		return viewType == ViewType.CHRONOLOGY;
	}

	public boolean isMap() {
		return viewType == ViewType.WORLDMAP;
	}

	public boolean isTextviewer() {
		return viewType == ViewType.TEXTVIEWER;
	}

	public boolean isTimeline() {
		return viewType == ViewType.TIMELINE;
	}

	/**
	 * Accepts null, after which every predicate returns false.
	 */
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}
}
