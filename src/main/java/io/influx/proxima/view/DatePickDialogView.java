package io.influx.proxima.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

/**
 * Month and year picker (for a card expiry date): a DatePickerDialog with the day column hidden.
 */
public class DatePickDialogView extends DatePickerDialog {

    public DatePickDialogView(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
        // The day is fixed to the 1st; only the year and month are picked.
        super(context, callBack, year, monthOfYear, 1);
        getDatePicker().setCalendarViewShown(false);
        View day = getDatePicker().findViewById(context.getResources().getIdentifier("day", "id", "android"));
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }
}
