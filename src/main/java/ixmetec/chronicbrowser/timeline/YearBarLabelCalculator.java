/*
 * Builds the labels of the year bar from the first visible date up to 1 January of the configured
 * end year. Each step passes the current date and the previous label to getNextYearBarLabel. That
 * method tries candidates from finest to coarsest (1, 5 or 10 days, then 1, 3 or 6 months, then
 * the year steps) and returns the first that keeps enough distance from the previous label. That
 * label's date becomes the next start, and levels alternate between HIGH and LOW so neighbouring
 * labels sit at different heights.
 */
package ixmetec.chronicbrowser.timeline;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

public class YearBarLabelCalculator {
    private TimelinePositionHelper timelinePositionHelper;
    private DateFormatterService dateFormatterService;

    private float yearBarHeight;
    private final float yearBarLabelTextSize;
    /**
     * Minimum gap for day labels: two thirds of a centimetre in pixels.
     */
    private static final int LABEL_MARGIN = (int) (Layouts.getPixelPerCm() / 1.5f);

    public YearBarLabelCalculator(TimelinePositionHelper timelinePositionHelper, DateFormatterService dateFormatterService, Resources resources) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.dateFormatterService = dateFormatterService;

        yearBarHeight = resources.getDimension(R.dimen.year_bar_height);
        yearBarLabelTextSize = yearBarHeight / 2;
    }

    /**
     * Day labels read "day.month" without zero padding, so 5 March becomes "5.3".
     */
    private String createDayLabel(HistoryDate historyDate) {
        StringBuilder result = new StringBuilder();
        result.append(historyDate.getDay());
        result.append('.');
        result.append(historyDate.getMonth());
        return result.toString();
    }

    private String createMonthLabel(HistoryDate historyDate) {
        String result;

        // Month 1 (or lower) shows the year instead of a month name, so the change of year stays
        // visible among the month ticks.
        if (historyDate.getMonth() < 2) {
            result = createYearLabelText(historyDate);
        } else
            result = dateFormatterService.getMonthShort(historyDate.getMonth());
        return result;
    }

    private String createYearLabelText(HistoryDate historyDate) {
        return dateFormatterService.getYearStringWithBc(historyDate.getYear());
    }

    /**
     * Ordered from smallest to largest step, so the densest year spacing that still fits is tried
     * first; the one-argument config rounds to its own step.
     */
    private List<YearLabelCalcConfig> getConfigsForYearSteps() {
        List<YearLabelCalcConfig> configs = new ArrayList<YearLabelCalcConfig>();
        configs.add(new YearLabelCalcConfig(1, 1));
        configs.add(new YearLabelCalcConfig(2, 1));
        configs.add(new YearLabelCalcConfig(3, 1));
        configs.add(new YearLabelCalcConfig(4, 1));
        configs.add(new YearLabelCalcConfig(5));
        configs.add(new YearLabelCalcConfig(10));
        configs.add(new YearLabelCalcConfig(20, 10));
        configs.add(new YearLabelCalcConfig(25));
        configs.add(new YearLabelCalcConfig(30, 10));
        configs.add(new YearLabelCalcConfig(40, 10));
        configs.add(new YearLabelCalcConfig(50));
        configs.add(new YearLabelCalcConfig(75, 25));
        configs.add(new YearLabelCalcConfig(100));
        configs.add(new YearLabelCalcConfig(200));
        configs.add(new YearLabelCalcConfig(400, 200));
        configs.add(new YearLabelCalcConfig(500, 500));
        configs.add(new YearLabelCalcConfig(1000, 500));
        configs.add(new YearLabelCalcConfig(1500, 500));
        configs.add(new YearLabelCalcConfig(2000, 1000));
        configs.add(new YearLabelCalcConfig(5000, 1000));
        return configs;
    }

    /*
        Berechnet die Position des nächsten Tagesstrich der YearBar. NULL wenn Strich nicht darstellbar
     */
    private YearBarLabel getNextDayLabel(HistoryDate historyDate, int lastPosX, int dayStep, YearBarLabel.Level level) {
        HistoryDate historyDateNextDay = new HistoryDate(historyDate);
        historyDateNextDay.addDays(dayStep);
        int posX = timelinePositionHelper.getX(historyDateNextDay);
        int distances = posX - lastPosX;
        // Day labels only need the fixed margin from the previous label's x, not room for its text
        // width.
        if (distances > LABEL_MARGIN) {
            String labelTextDays = createDayLabel(historyDateNextDay);
            return new YearBarLabel(labelTextDays, level, posX, historyDateNextDay, yearBarLabelTextSize);
        }
        return null;
    }

    /*
        Berechnet die Position des nächsten Monatsstrich der YearBar. NULL wenn Strich nicht darstellbar
     */
    private YearBarLabel getNextMonthLabel(HistoryDate historyDate, int lastPosX, int monthStep, YearBarLabel.Level greatYearBarLabelLevel) {
        HistoryDate historyDateNextMonth = new HistoryDate(historyDate);
        historyDateNextMonth.addMonthes(monthStep);

        YearBarLabel labelNewMonths;
        int posXNewMonths = timelinePositionHelper.getX(historyDateNextMonth);
        int distancesXNewMonths = posXNewMonths - lastPosX;
        // Months need more than half a centimetre, which is less than the margin for days.
        if (distancesXNewMonths > Layouts.getPixelPerCm() / 2) {
            String labelTextMonth = createMonthLabel(historyDateNextMonth);
            YearBarLabel.Level level = greatYearBarLabelLevel;
            // A label in month 1 is placed at MIDDLE, whatever level was requested.
            if (historyDateNextMonth.getMonth() < 2) {
                level = YearBarLabel.Level.MIDDLE;
            }
            labelNewMonths = new YearBarLabel(labelTextMonth, level, posXNewMonths, historyDateNextMonth, yearBarLabelTextSize);
            return labelNewMonths;
        }
        return null;
    }

    private YearBarLabel getNextYearBarLabel(HistoryDate historyDate, YearBarLabel lastYearBarLabel) {
        // The first label is HIGH and its distance is measured from x 0; later ones take the level
        // that follows the previous label's level.
        YearBarLabel.Level requiredLevel = lastYearBarLabel != null ? getNextYearBarLabelLevel(lastYearBarLabel.getLevel()) : YearBarLabel.Level.HIGH;
        int lastPosX = lastYearBarLabel != null ? lastYearBarLabel.getPosX() : 0;

        for (Integer dayStep : Arrays.asList(1, 5, 10)) {
            YearBarLabel yearBarLabelDays = getNextDayLabel(historyDate, lastPosX, dayStep, requiredLevel);
            if (yearBarLabelDays != null) {
                return yearBarLabelDays;
            }
        }

        for (Integer monthStep : Arrays.asList(1, 3, 6)) {
            YearBarLabel yearBarLabelMonth = getNextMonthLabel(historyDate, lastPosX, monthStep, requiredLevel);
            if (yearBarLabelMonth != null) {
                return yearBarLabelMonth;
            }
        }

        for (YearLabelCalcConfig yearLabelCalcConfig : getConfigsForYearSteps()) {
            YearBarLabel nextYearLabel = getNextYearLabel(historyDate, lastYearBarLabel, yearLabelCalcConfig, requiredLevel);
            if (nextYearLabel != null) {
                // Forcing MIDDLE here also makes the following label HIGH, since only HIGH is
                // followed by LOW.
                if (VersionService.isWWII()) {
                    nextYearLabel.setLevel(YearBarLabel.Level.MIDDLE);
                }
                return nextYearLabel;
            }
        }
        // Reached only when even the 5000-year step leaves too little room after the previous
        // label.
        throw new IllegalStateException("next Label not found : historyDate : " + historyDate);
    }

    /**
     * HIGH is followed by LOW; LOW and MIDDLE are both followed by HIGH.
     */
    private YearBarLabel.Level getNextYearBarLabelLevel(YearBarLabel.Level lastYearBarLabelLevel) {
        if (lastYearBarLabelLevel.equals(YearBarLabel.Level.HIGH)) {
            return YearBarLabel.Level.LOW;
        }
        return YearBarLabel.Level.HIGH;
    }

    /*
        Berechnet die Position des nächsten Year-Strich der YearBar. NULL wenn Strich nicht darstellbar
     */
    private YearBarLabel getNextYearLabel(HistoryDate historyDate, YearBarLabel lastYearBarLabel, YearLabelCalcConfig config, YearBarLabel.Level level) {
        HistoryDate historyDateNext = new HistoryDate(historyDate);
        historyDateNext.addYears(config.getStep());
        // Adds the step, then snaps to a multiple of the rounding unit: year 1983 with config (20,
        // 10) becomes 2003, then 2000.
        historyDateNext.setYear(round(historyDateNext.getYear(), config.getRound()));
        int posX = timelinePositionHelper.getX(historyDateNext);
        YearBarLabel nextYearBarLabel = new YearBarLabel(createYearLabelText(historyDateNext), level, posX, historyDateNext, yearBarLabelTextSize);
        if (hasLabelSpaceForYearLabel(lastYearBarLabel, nextYearBarLabel)) {
            return nextYearBarLabel;
        } else
            return null;
    }

    private boolean hasLabelSpaceForYearLabel(YearBarLabel lastYearBarLabel, YearBarLabel nextYearBarLabel) {
        if (lastYearBarLabel == null) {
            return true;
        }

        int distanceX = nextYearBarLabel.getPosX() - lastYearBarLabel.getPosX();
        // Years below 300 may sit closer together: two labels each 60 px wide need more than
        // 60*1.1 = 66 px between their x positions, or 48 px below year 300.
        float multipler = nextYearBarLabel.getHistoryDate().getYear() < 300 ? 0.8f : 1.1f;
        float spaceNeeded = (lastYearBarLabel.getSpaceNeeded() / 2) + (nextYearBarLabel.getSpaceNeeded() / 2);
        return spaceNeeded * multipler < distanceX;
    }

    private int round(int number, int round) {
        // Integer division truncates before Math.round is applied, so for positive numbers halves
        // round up. With a unit of 10, 1987 gives (1987+5)/10 = 199, so 1990, and 1983 gives 198,
        // so 1980; a unit of 1 leaves the number unchanged.
        return Math.round((number + (round / 2)) / round) * round;
    }

    List<YearBarLabel> calculateYearBarLabels() {
        List<YearBarLabel> yearBarLabels = new ArrayList<>();
        HistoryDate historyDate = timelinePositionHelper.getFirstTime().getHistoryDate();
        // The loop stops once a label's date reaches this bound, so the last label added may lie
        // on or beyond it.
        HistoryDate historyDateTo = new HistoryDate(AppProperties.getInstance().getiYearto(), 1, 1);

        YearBarLabel lastYearBarLabel = null;
        while (historyDate.compareTo(historyDateTo) < 0) {
            lastYearBarLabel = getNextYearBarLabel(historyDate, lastYearBarLabel);
            yearBarLabels.add(lastYearBarLabel);

            // The next search continues from the date of the label just placed.
            historyDate = lastYearBarLabel.getHistoryDate();
        }
        return yearBarLabels;
    }

    /**
     * Holds the number of years to add and the unit the resulting year is rounded to.
     */
    class YearLabelCalcConfig {
        private int step;
        private int round;

        public YearLabelCalcConfig(int step) {
            this.step = step;
            this.round = step;
        }

        public YearLabelCalcConfig(int step, int round) {
            this.step = step;
            this.round = round;
        }

        public int getRound() {
            return round;
        }

        public int getStep() {
            return step;
        }
    }
}
