/*
 * Holds one tick label of the year bar: its text, x position, date and vertical Level, plus the
 * pixel width the text needs at the given size, which the calculator uses to decide whether
 * neighbouring labels fit.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Rect;

import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;

public class YearBarLabel {
    private int posX;
    private String labelText;
    private Level level;
    private HistoryDate historyDate;
    private float spaceNeeded;

    public YearBarLabel(String labelText, Level level, int posX, HistoryDate historyDate, float textSize) {
        this.labelText = labelText;
        this.level = level;
        this.posX = posX;
        this.historyDate = historyDate;

        // Width comes from the trimmed text bounds, so surrounding spaces are not counted.
        Rect bounds = TextMeasureHelper.getTextBounds(labelText.trim(), textSize);
        spaceNeeded = bounds.right - bounds.left;
    }

    public HistoryDate getHistoryDate() {
        return historyDate;
    }

    public String getLabelText() {
        return labelText;
    }

    public Level getLevel() {
        return level;
    }

    public int getPosX() {
        return posX;
    }

    public float getSpaceNeeded() {
        return spaceNeeded;
    }

    /**
     * Level is the only field that can change after construction.
     */
    public void setLevel(Level level) {
        this.level = level;
    }

    enum Level {LOW, MIDDLE, HIGH}


}
