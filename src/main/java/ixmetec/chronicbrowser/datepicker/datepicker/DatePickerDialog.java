/*
 * Shows the date picker layout as a dialog, builds a HistoryDatePicker over it and passes every
 * date the picker settles on to the Context that opened the dialog. The picker starts at the
 * current HistoryState date, is bounded by years 2025 and -12001, and uses month abbreviations and
 * AD/BC labels read in the app language.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;

public class DatePickerDialog extends Dialog implements
        DateChangable,
        android.view.View.OnClickListener
{

    private HistoryDatePicker datePicker;
    public Context context;
    public Dialog d;

    private DateChangable dateChangable;
    private AppProperties appProperties;

    public DatePickerDialog(Context context, AppProperties appProperties) {
        super(context, R.style.DatePickerDialogStyle);
        this.context = context;
        // The opening Context must implement DateChangable, or this cast throws
        // ClassCastException.
        this.dateChangable = (DateChangable) context;
        this.appProperties = appProperties;
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because the picker looks up its wheels by id.
        setContentView(R.layout.datepicker);
        String appLanguage = appProperties.getAppLanguage();
        String s = ResourceHelper.getStringResourceByName(context, "monthshort_" + appLanguage);
        // The month resource is one string with the names separated by semicolons.
        String[] split = s.split(";");
        String bc = ResourceHelper.getStringResourceByName(context, "bc_" + appLanguage);
        String ad = ResourceHelper.getStringResourceByName(context, "ad_" + appLanguage);
        datePicker = new HistoryDatePicker(this,
                new HistoryDate(HistoryState.getDate()),
                new HistoryDate(2025),
                new HistoryDate(-12001),
                Arrays.asList(split), ad, bc);
    }

    @Override
    public void setDate(HistoryDate date)
    {
        dateChangable.setDate(date);
    }
}
