/*
 * Lists the units a DateStep counts in; HistoryDate switches on them.
 */
package ixmetec.chronicbrowser.historydate;

public enum DateUnit {
	YEAR,
	MONTH,
}
