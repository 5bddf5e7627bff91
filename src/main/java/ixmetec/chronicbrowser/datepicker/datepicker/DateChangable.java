/*
 * Callback that receives a newly chosen HistoryDate.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public interface DateChangable {
    void setDate(HistoryDate historyDate);
}
