package ixmetec.chronicbrowser.datepicker.datepicker;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Builds a year from five signed digit wheels plus a month wheel, keeps it between minDate and
 * maxDate, and reports every change.
 */
public class HistoryDatePicker implements DateChangeEvents {
    private final DateChangable dateChangable;
    public static final int MONTH_YEAR_TO_SHOW = 1888;
    private final NumberPicker numberPickerMonth;
    private final HistoryDatePickerElement numberPickerMill2;
    private final HistoryDatePickerElement numberPickerMill;
    private final HistoryDatePickerElement numberPickerCentury;
    private final HistoryDatePickerElement numberPickerDecade;
    private final HistoryDatePickerElement numberPickerYear;
    private final TextView adbc;
    List<HistoryDatePickerElement> numberElements;
    private HistoryDate maxDate;
    private HistoryDate minDate;
    private List<String> monthes;
    private String AD_STRING;
    private String BC_STRING;

    public HistoryDatePicker(final DatePickerDialog context, HistoryDate selectedDate, HistoryDate maxDate, HistoryDate minDate, List<String> monthes, String ad_string, String bc_string) {
        dateChangable = context;
        this.monthes = monthes;
        AD_STRING = ad_string;
        BC_STRING = bc_string;
        numberElements = new ArrayList<>();
        numberPickerMill2 = context.findViewById(R.id.date_mill2);
        numberPickerMill = context.findViewById(R.id.date_mill);
        numberPickerCentury = context.findViewById(R.id.date_century);
        numberPickerDecade = context.findViewById(R.id.date_decade);
        numberPickerYear = context.findViewById(R.id.date_year);


        // List order is most significant first; getYearNumber takes the sign from the first
        // non-zero wheel in this order.
        numberElements.addAll(Arrays.asList(numberPickerMill2, numberPickerMill, numberPickerCentury, numberPickerDecade, numberPickerYear));
        for (HistoryDatePickerElement e : numberElements)
            e.setContext(this);

        numberPickerMonth = context.findViewById(R.id.date_month);
        numberPickerMonth.setOnValueChangedListener((picker, oldVal, newVal) ->
        {
            HistoryDate historyDate = getSelectedHistoryDate();
            // Value 11 is January and 0 is December, so wrapping past January goes to December of
            // the previous year, and the reverse goes to the next year.
            if (oldVal == 11 && newVal == 0) {
                historyDate.setDate(historyDate.getYear() - 1, 12, historyDate.getDay());
            } else if (oldVal == 0 && newVal == 11) {
                historyDate.setDate(historyDate.getYear() + 1, 1, historyDate.getDay());
            }
            setDate(historyDate);
        });

        adbc = context.findViewById(R.id.date_adbc);

        this.maxDate = maxDate;
        this.minDate = minDate;

        initMonthValues(numberPickerMonth);

        setDate(selectedDate);
    }

    /**
     * Sets a complete new date for date picker.
     *
     * @param historyDate The new historyDate ot be shown in the picker.
     */
    private void setDate(HistoryDate historyDate) {
        // Set all Pickers.
        for (HistoryDatePickerElement element : numberElements) {
            element.setStateFromDate(historyDate);
        }

        // Set month picker.
        int month = 12 - historyDate.getMonth();
        numberPickerMonth.setValue(month);

        // When out of range, checkBounds re-enters setDate with the clamped date, which resets the
        // wheels and notifies the listener; this call then finishes with that same date and
        // notifies again.
        HistoryDate checkedDate = checkBounds(historyDate);
        showHideElements(checkedDate);
        setAdState(checkedDate.isAd());
        dateChangable.setDate(checkedDate);
    }

    private HistoryDate getSelectedHistoryDate() {
        int month = 12 - numberPickerMonth.getValue();

        int yearNumber = getYearNumber();
        if (yearNumber == 0) yearNumber = 1;
        return new HistoryDate(yearNumber, month, 1);
    }

    /**
     * Sums each wheel's digit times 10^(position-1), e.g. 1,8,8,8 on positions 4 to 1 gives 1888.
     * An all-zero reading returns 0; getSelectedHistoryDate shows it as year 1.
     */
    private int getYearNumber() {
        Boolean numberPositive = null;
        int result = 0;
        for (HistoryDatePickerElement element : numberElements) {
            int intValue = element.getIntValue();
            if (intValue != 0 && numberPositive == null)
                numberPositive = intValue > 0;

            int position = element.getPosition();

            result += Math.abs(intValue) * (Math.pow(10, position - 1));
        }
        if (result == 0) return 0;
        return numberPositive ? result : -result;
    }


    /**
     * Checks if given year is out of the bounds and replaces it by a date one year inside the bounds.
     *
     * @param selectedDate Date to be checked.
     * @return correct date to set.
     */
    private HistoryDate checkBounds(HistoryDate selectedDate) {
        // Replaces an out-of-range date by one a year inside the bound, e.g. past maxDate becomes
        // maxDate minus one year.
        if (selectedDate.isGreaterThen(maxDate)) {
            selectedDate = new HistoryDate(maxDate);
            selectedDate.minusYear();
            setDate(selectedDate);
        }
        if (selectedDate.isLessThen(minDate)) {

            selectedDate = new HistoryDate(minDate);
            selectedDate.addYear();
            setDate(selectedDate);
        }
        return selectedDate;
    }

    /**
     * Show or hide the elements of the picker depending on the state.
     *
     * @param start
     */
    private void showHideElements(HistoryDate start) {
        // numberPickerMill2 is shown only for year -10000 and earlier.
        if (start.getYear() > -10000) {
            numberPickerMill2.setVisibility(View.INVISIBLE);
            numberPickerMill2.setVisibility(View.GONE);
        } else {
            numberPickerMill2.setVisibility(View.VISIBLE);
        }

        // Months show only after 1888; the AD/BC label only for year 300 and earlier.
        if (start.getYear() > MONTH_YEAR_TO_SHOW) {
            numberPickerMonth.setVisibility(View.VISIBLE);
            adbc.setVisibility(View.INVISIBLE);
            adbc.setVisibility(View.GONE);
        } else {
            if (start.getYear() > 300) {
                numberPickerMonth.setVisibility(View.INVISIBLE);
                numberPickerMonth.setVisibility(View.GONE);
                adbc.setVisibility(View.INVISIBLE);
                adbc.setVisibility(View.GONE);
            } else {
                numberPickerMonth.setVisibility(View.INVISIBLE);
                numberPickerMonth.setVisibility(View.GONE);
                adbc.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Initialize value for month picker.
     * The month list is reversed, so December = 0
     * January = 11
     *
     * @param numberPickerMonth
     */
    private void initMonthValues(NumberPicker numberPickerMonth) {
        // Reverses the caller's list in place, so wheel value 0 shows the last name given.
        Collections.reverse(monthes);
        String[] monthValues = monthes.toArray(new String[]{});
        numberPickerMonth.setMinValue(0);
        numberPickerMonth.setMaxValue(11);
        numberPickerMonth.setDisplayedValues(monthValues);
        numberPickerMonth.setWrapSelectorWheel(true);
    }

    private void setAdState(boolean ad) {
        if (ad) {
            adbc.setText(AD_STRING);
        } else {
            adbc.setText(BC_STRING);
        }
    }

    /**
     * Do a step up or down in the selected position of the date.
     *
     * @param step value that get added to the slected date.
     */
    public void doStep(int step) {
        HistoryDate historyDate = getSelectedHistoryDate();
        if (getYearNumber() == 0) historyDate = new HistoryDate(step, historyDate.getMonth(), 1);
        else historyDate.addYears(step);
        setDate(historyDate);
    }

    /**
     * Get the move step value for the given position in the number picker.
     *
     * @param position position in the number picker
     * @return value to be added to the history date
     */
    public int getMoveStep(int position) {
        return (int) Math.pow(10., position - 1);
    }

    /**
     * Goes one step down in the selected park of the date.
     * Example: If you are at 1900 and you go on position 3
     * it will jump to 1800
     *
     * @param position of number picker.
     */
    @Override
    public void parentGoDown(int position) {
        doStep(-getMoveStep(position));
    }

    @Override
    public void parentGoUp(int position) {
        // Called with the rolled wheel's position plus one: the tens wheel going 9 to 0 loses 90
        // itself and gains 100 here, a net +10.
        doStep(getMoveStep(position));
    }

    @Override
    public void refresh() {
        HistoryDate historyDate = getSelectedHistoryDate();
        setDate(historyDate);
    }

    @Override
    public void setYear(int newYear) {
        // Used when a wheel lands on "-" to jump straight to year 1 or -1.
        setDate(new HistoryDate(newYear));
    }
}
