/*
 * Represents a span between two HistoryDate values and answers questions about it: whether a date
 * falls inside, how long it is in years, where its middle lies, and how it overlaps another span.
 * The plain constructor and the setters store the given HistoryDate objects as they are, so the
 * caller and the range share them. cloneDateRange instead builds new HistoryDate objects from
 * year, month and day, so a clone does not share dates with its source. All comparisons include
 * both ends.
 */
package ixmetec.chronicbrowser.historydate;

import java.io.Serializable;

public class HistoryDateRange implements Serializable, HasDate {
    private HistoryDate dateFrom;
    private HistoryDate dateTo;

    public HistoryDateRange(HistoryDate dateFrom, HistoryDate dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public HistoryDateRange(HistoryDateRange original) {
        dateFrom = new HistoryDate(original.getDateFrom());
        dateTo = new HistoryDate(original.getDateTo());
    }

    public static HistoryDateRange cloneDateRange(HistoryDateRange range) {
        HistoryDate from = range.getDateFrom();
        HistoryDate to = range.getDateTo();
        HistoryDate newFrom = new HistoryDate(from.getYear(), from.getMonth(), from.getDay());
        HistoryDate newTo = new HistoryDate(to.getYear(), to.getMonth(), to.getDay());

        return new HistoryDateRange(newFrom, newTo);
    }


    public HistoryDate getCenterHistoryDate() {
        // The midpoint is taken on day ids, and integer division truncates the half length: from
        // id 10 to id 15 gives 10 + 5/2 = 12.
        return HistoryDate.getHistoryDateFromDayId(dateFrom.getDayId() + (dateTo.getDayId() - dateFrom.getDayId()) / 2);
    }

    @Override
    public HistoryDate getDate() {
        // As a HasDate, a range is placed by its start date.
        return dateFrom;
    }

    public HistoryDate getDateFrom() {
        return dateFrom;
    }

    public HistoryDate getDateTo() {
        return dateTo;
    }

    public boolean isDateInRange(HistoryDate date) {
        // Both bounds count, so a date equal to either end is in range.
        return getDateFrom().isLessEqualThen(date) && getDateTo().isGreaterEqualThen(date);
    }

    public boolean isLargerThen(HistoryDateRange otherDr) {
        return lenInYears() > otherDr.lenInYears();
    }

    public float lenInYears() {
        // Negative when dateTo lies before dateFrom.
        return dateTo.getYearsindecimal() - dateFrom.getYearsindecimal();
    }

    /**
     * Returns 1 when either range contains the other. On a partial overlap it returns the length
     * of the shared part divided by the other range's length, so the ratio is relative to the
     * argument. For example, this 2000–2010 and other 2005–2015 fail both containment checks, and
     * the third branch builds 2005–2010: 5 / 10 = 0.5. Disjoint ranges give 0.
     */
    public float overlappingFactor(HistoryDateRange otherRangoe) {
        HistoryDate dateFrom1 = getDateFrom();
        HistoryDate dateTo1 = getDateTo();

        HistoryDate dateFrom2 = otherRangoe.getDateFrom();
        HistoryDate dateTo2 = otherRangoe.getDateTo();

        if (dateFrom1.isLessEqualThen(dateFrom2) && dateTo1.isGreaterEqualThen(dateTo2)) {
            return 1f;
        } else if (dateFrom1.isGreaterEqualThen(dateFrom2) && dateTo1.isLessEqualThen(dateTo2)) {
            return 1f;
        } else if (dateFrom1.isLessEqualThen(dateFrom2) && dateTo1.isLessEqualThen(dateTo2) && dateFrom2.isLessEqualThen(dateTo1)) {
            HistoryDateRange range = new HistoryDateRange(dateFrom2, dateTo1);

            return range.lenInYears() / otherRangoe.lenInYears();
        } else if (dateFrom1.isLessEqualThen(dateTo2) && dateTo2.isLessEqualThen(dateTo1)) {
            HistoryDateRange range = new HistoryDateRange(dateFrom1, dateTo2);

            return range.lenInYears() / otherRangoe.lenInYears();
        }
        return 0f;
    }

    /**
     * The four branches cover four cases: this start inside the other, this end inside the other,
     * this containing the other, and the other containing this. Bounds are inclusive, so ranges
     * that only touch at one date count as overlapping.
     */
    public boolean overlaps(HistoryDateRange otherRange) {
        HistoryDate dateFrom2 = otherRange.getDateFrom();
        HistoryDate dateTo2 = otherRange.getDateTo();

        if (this.dateFrom.isGreaterEqualThen(dateFrom2) && this.dateFrom.isLessEqualThen(dateTo2)) {
            return true;
        } else if (this.dateTo.isLessEqualThen(dateTo2) && this.dateTo.isGreaterEqualThen(dateFrom2)) {
            return true;
        } else if (this.dateTo.isGreaterEqualThen(dateTo2) && this.dateFrom.isLessEqualThen(dateFrom2)) {
            return true;
        } else return dateTo2.isGreaterEqualThen(this.dateTo) && dateFrom2.isLessEqualThen(this.dateFrom);
    }

    public void setDateFrom(HistoryDate dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(HistoryDate dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Sets the start first, then the end; neither setter checks that start precedes end.
     */
    public void setRange(HistoryDate von, HistoryDate bis) {
        setDateFrom(von);
        setDateTo(bis);
    }

    @Override
    public String toString() {
        return "HistoryDateRange{ " + dateFrom + " , " + dateTo + " }";
    }
}
