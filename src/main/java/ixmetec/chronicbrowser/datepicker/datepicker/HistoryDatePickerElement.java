/*
 * Shows one decimal digit of a signed year as a wrapping NumberPicker wheel, and the position
 * attribute picks which digit (1 is the ones, 4 the thousands). HistoryDatePicker takes one wheel
 * per digit from the layout, hands itself over through setContext, writes each wheel with
 * setStateFromDate and reads the wheels back with getIntValue and getPosition. When the user turns
 * a wheel, the listener reports a carry over 9 and 0 to the next higher position, or a step
 * through the middle "-" to year 1 or -1. It then asks for a refresh so the whole date is rebuilt
 * from all wheels.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.HistoryDate;


public class HistoryDatePickerElement extends NumberPicker {

    public static final String NULL_YEAR = "-";
    /**
     * Index between the two halves of the 43-entry list: entries before it are positive digits,
     * entries after it negative ones.
     */
    public static final int MIDDLE_INDEX = 21;
    private int position; // The position in the the number eg 1000 = 4
    private DateChangeEvents dateChangeEvents;

    public HistoryDatePickerElement(Context context) {
        super(context);
    }

    public HistoryDatePickerElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HistoryDatePickerElement,
                0, 0);
        try {
            // Styled attribute index 0 holds the digit position, and -1 is used when it is absent.
            this.position = a.getInteger(0, -1); // Gt the position e.g. 1000 = 4;
        } finally {
            a.recycle();
        }

        // Values and listener are set up only in this constructor, the one used when the view is
        // inflated from XML with attributes.
        initNumberValues();
        setOnValueChangedListener(getOnValueChangedListener());
    }

    public HistoryDatePickerElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gets a single digit from a given number like 1234 at position 3 is 2
     *
     * @param position : 3
     * @return 2
     */
    private int getDigit(int number, int position) {
        // Integer division drops the lower digits, and the sign is stripped before the last
        // character is taken, e.g. -1234 at position 3 gives -12, then "12", then 2.
        number = number / (int) Math.pow(10, position - 1);
        String x = Integer.toString(number).replace("-", "");
        return Integer.parseInt(x.substring(x.length() - 1, x.length()));
    }

    /**
     * Indices below MIDDLE_INDEX are positive digits, indices above it negative ones.
     */
    private List<String> getPickerValues() {
        // Indices 2 to 11 and 12 to 21 show 9 down to 0 on the positive side, and indices 22 to 30
        // and 31 to 40 show 1 to 9 and 0 to 9 on the negative side. The 1s at both ends let the
        // wrapping wheel continue.
        return Arrays.asList(
                "1", "0", "9", "8", "7", "6", "5", "4", "3", "2",
                "1", "0", "9", "8", "7", "6", "5", "4", "3", "2",
                "1", position == 1 ? "-" : "0",
                "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "0", "1"
        );
    }

    private void initNumberValues() {

        List<String> pickerValues = getPickerValues();

        setDisplayedValues(pickerValues.toArray(new String[]{}));
        setMinValue(0);
        setMaxValue(pickerValues.size() - 1);

        setWrapSelectorWheel(true);
    }

    public void checkNullYear(int oldVal, String newStringVal) {
        // Landing on "-" means the year passed through zero: coming from the positive half gives
        // -1, otherwise 1, so year 0 is skipped.
        if (newStringVal.equals(NULL_YEAR)) {
            if (oldVal < MIDDLE_INDEX)
                dateChangeEvents.setYear(-1);

            else
                dateChangeEvents.setYear(1);
        }
    }

    /**
     * Returns the selected integer value of the NumberPickerValue
     *
     * @return integer value
     */
    public int getIntValue() {
        // Parses the shown digit and negates it on the negative half, e.g. index 25 shows "4" and
        // yields -4.
        Integer integer = Integer.valueOf(this.getDisplayedValues()[this.getValue()]);
        return isPositivElement() ? integer : -integer;
    }

    public OnValueChangeListener getOnValueChangedListener() {
        return new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String oldStringVal = HistoryDatePickerElement.this.getDisplayedValues()[oldVal];
                String newStringVal = HistoryDatePickerElement.this.getDisplayedValues()[newVal];
                checkNullYear(oldVal, newStringVal);

                boolean positivElement = isPositivElement();
                // A 9 to 0 turn carries into the next position. For example, the ones wheel of
                // 1889 going to 0 makes the wheels read 1880, and parentGoUp(2) adds 10 to give
                // 1890; on the negative half the carry subtracts instead.
                if (oldStringVal.equals("9") && newStringVal.equals("0")) {
                    if (positivElement)
                        dateChangeEvents.parentGoUp(position + 1);
                    else
                        dateChangeEvents.parentGoDown(position + 1);
                }
                // A 0 to 9 turn borrows from the next position, in the opposite direction to the
                // carry above.
                if (oldStringVal.equals("0") && newStringVal.equals("9")) {
                    if (positivElement)
                        dateChangeEvents.parentGoDown(position + 1);
                    else
                        dateChangeEvents.parentGoUp(position + 1);
                }
                // Rebuilds the date from all wheels so the month, the AD/BC label and the bounds
                // follow this change.
                dateChangeEvents.refresh();
            }
        };
    }

    public int getPosition() {
        return position;
    }

    public boolean isPositivElement() {
        return this.getValue() < MIDDLE_INDEX;
    }

    /**
     * True when every digit above this position is zero, e.g. 1888 at position 4 (below 10000) but
     * not at position 3 (not below 1000).
     */
    public boolean noZerosBefore(int year) {
        int abs = Math.abs(year);
        int i = (int) Math.pow(10., this.position);
        return abs < i;
    }

    /**
     * Must be called before the user turns the wheel, since the listener calls into this receiver.
     */
    public void setContext(DateChangeEvents dateChangeEvents) {
        this.dateChangeEvents = dateChangeEvents;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets this element to its digit of the given date.
     *
     * @param date
     */
    public void setStateFromDate(HistoryDate date) {
        // Leading wheels sit next to MIDDLE_INDEX, and inner wheels one band further out. For year
        // 1888, position 5 gets index 21 ("0"), position 4 gets index 20 ("1") and positions 3 to
        // 1 get index 3 ("8").
        boolean positive = date.getYear() >= 0;
        boolean zeroBefore = noZerosBefore(date.getYear());

        int digit = getDigit(date.getYear(), this.position);
        if (positive) {
            if (zeroBefore) {
                this.setValue(MIDDLE_INDEX - digit);
            } else {
                this.setValue(MIDDLE_INDEX - 10 - digit);
            }
        } else {
            if (zeroBefore) {
                this.setValue(MIDDLE_INDEX + digit);
            } else {
                this.setValue(MIDDLE_INDEX + 10 + digit);
            }
        }
    }


}
