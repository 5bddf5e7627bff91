/*
 * Marks types that expose a HistoryDate. HistoryDate returns itself.
 */
package ixmetec.chronicbrowser.historydate;

public interface HasDate {
	public HistoryDate getDate();
}
