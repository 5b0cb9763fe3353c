// Stand-in for SingleDateAndTimePicker (single-date-and-time-picker library): its two children in
// the layout, a date spinner and a time spinner, read as one Date; minutes go down to the step.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {
    private int stepMinutes = 1;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DatePicker datePicker() {
        return (DatePicker) getChildAt(0);
    }

    private TimePicker timePicker() {
        return (TimePicker) getChildAt(1);
    }

    // Null limits leave the date spinner's own range; without days shown the date stays as set.
    public void setUp(Date minDate, Date maxDate, int stepMinutes, boolean is24Hour, boolean displayDays) {
        this.stepMinutes = stepMinutes;
        if (minDate != null) {
            datePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            datePicker().setMaxDate(maxDate.getTime());
        }
        timePicker().setIs24HourView(is24Hour);
        datePicker().setVisibility(displayDays ? VISIBLE : GONE);
    }

    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker().setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker().setMinute(calendar.get(Calendar.MINUTE) / stepMinutes * stepMinutes);
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker().getYear(), datePicker().getMonth(), datePicker().getDayOfMonth(),
                timePicker().getHour(), timePicker().getMinute() / stepMinutes * stepMinutes);
        return calendar.getTime();
    }
}
