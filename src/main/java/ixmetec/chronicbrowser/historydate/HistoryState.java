/*
 * Holds process-wide static state for the browser: one shown date plus a selected and a current
 * HistoryEntity. The date object is created once and never replaced; every setDate variant and
 * setYear change it in place. getDate and getHistoryDate hand out that same object, so any holder
 * of it sees later changes. getCurrentOrSelected gives the selection priority over the current
 * object.
 */
package ixmetec.chronicbrowser.historydate;

import ixmetec.chronicbrowser.model.HistoryEntity;

public class HistoryState {
    /**
     * The single date instance that every setter mutates in place.
     */
    private static HistoryDate historyDate = new HistoryDate(0);
    private static HistoryEntity selectedObject;
    private static HistoryEntity currentObject;

    public static HistoryEntity getCurrentObject() {
        return currentObject;
    }

    /**
     * The selection wins whenever it is set. The result is null only when both the selection and
     * the current object are null.
     */
    public static HistoryEntity getCurrentOrSelected() {
        HistoryEntity entity = getSelectedObject();
        HistoryEntity current = getCurrentObject();

        if (entity != null) {
            return entity;
        }
        return current;
    }

    public static HistoryDate getDate() {
        return historyDate;
    }

    public static int getDay() {
        return getDate().getDay();
    }


    public static int getDayId() {
        return getDate().getDayId();
    }

    public static HistoryDate getHistoryDate() {
        return historyDate;
    }

    public static int getMonth() {
        return getDate().getMonth();
    }

    public static HistoryEntity getSelectedObject() {
        return selectedObject;
    }

    public static int getYear() {
        return getDate().getYear();
    }

    public static void setCurrentObject(HistoryEntity currentObject) {
        HistoryState.currentObject = currentObject;
    }

    public static void setDate(int year, int month) {
        // The day is fixed to 1.
        historyDate.setDate(year, month, 1);
    }

    public static void setDate(int year, int month, int day) {
        historyDate.setDate(year, month, day);
    }

    public static void setDate(HistoryDate date) {
        // A null date is ignored and leaves the shown date unchanged.
        if (date == null) {
            return;
        }
        // Copies year, month and day into the shared instance instead of storing the caller's
        // object.
        historyDate.setDate(date.getYear(), date.getMonth(), date.getDay());
    }

    public static void setSelectedObject(HistoryEntity selectedObject) {
        HistoryState.selectedObject = selectedObject;
    }

    public static void setYear(int year) {
        getDate().setYear(year);
    }

    public static void yearBarClicked(HistoryDate datum) {
        // Clears the selection, so getCurrentOrSelected falls back to the current object
        // afterwards.
        selectedObject = null;
        historyDate.setDate(datum);
    }

    @Override
    public String toString() {
        return historyDate.toString();
    }
}
