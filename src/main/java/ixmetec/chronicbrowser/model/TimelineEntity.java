/*
 * A history entity that also carries a timeline display row and a TimelineLayout, each readable
 * and settable.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;

public interface TimelineEntity extends HistoryEntity{

	int getDisplayRow();
	
	TimelineLayout getTimelineLayout();
	
	void setDisplayRow(int displayRow);


	void setTimelineLayout(TimelineLayout timelineLayout);
	
}
