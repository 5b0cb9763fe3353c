// Stand-in for the date and time picker library's leave/arrive dialog (single-date-and-time-picker):
// the sheet of dialog.single.SingleDateAndTimePickerDialog with a second tab. Each tab keeps its own
// date; OK hands [leave, null] or [null, arrive] to the listener, "leave now" hands null.
package com.github.florent37.singledateandtimepicker.dialog.dual;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarenor.traveller.main.R;
import com.github.florent37.singledateandtimepicker.dialog.single.SingleDateAndTimePickerDialog;

import java.util.Arrays;
import java.util.Date;

public class DoubleDateAndTimePickerDialog extends SingleDateAndTimePickerDialog {
    private Date arriveDate;
    private String arriveTitle;
    private boolean arriving;
    private OnDatesSelectedListener listener;

    public DoubleDateAndTimePickerDialog(Context context) {
        super(context);
    }

    // Shows the date spinner beside the time.
    public void displayDays() {
        displayDays = true;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    // Month and year spinners: this stand-in has none (callers pass false).
    public void setDisplayMonth(boolean display) {
        displayMonth = display;
    }

    public void setDisplayYears(boolean display) {
        displayYears = display;
    }

    public void setLeaveDate(Date leaveDate) {
        setDefaultDate(leaveDate);
    }

    public void setArriveDate(Date arriveDate) {
        this.arriveDate = arriveDate;
    }

    // Null follows the system's 24-hour setting.
    public void setIs24Hour(Boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setLeaveTitle(String leaveTitle) {
        setTitle(leaveTitle);
    }

    public void setArriveTitle(String arriveTitle) {
        this.arriveTitle = arriveTitle;
    }

    public void setListener(OnDatesSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View sheetView) {
        super.bind(sheetView);
        TextView leaveTab = (TextView) sheetView.findViewById(R.id.date_time_sheet_leave);
        TextView arriveTab = (TextView) sheetView.findViewById(R.id.date_time_sheet_arrive);
        arriveTab.setText(arriveTitle);
        arriveTab.setVisibility(View.VISIBLE);
        arriving = false;
        leaveTab.setOnClickListener(view -> select(false, leaveTab, arriveTab));
        arriveTab.setOnClickListener(view -> select(true, leaveTab, arriveTab));
        select(false, leaveTab, arriveTab);
    }

    private void select(boolean arrive, TextView leaveTab, TextView arriveTab) {
        if (arrive != arriving) {
            if (arriving) {
                arriveDate = picker.getDate();
            } else {
                defaultDate = picker.getDate();
            }
            arriving = arrive;
            picker.setDate(arriving ? arriveDate : defaultDate);
        }
        // The chosen tab in the full text colour, the other dimmed.
        leaveTab.setTextColor(arriving ? textColor & 0x80FFFFFF : textColor);
        arriveTab.setTextColor(arriving ? textColor : textColor & 0x80FFFFFF);
    }

    @Override
    protected void deliver(Date date) {
        if (listener != null) {
            listener.onDateSelected(date == null ? null : arriving ? Arrays.asList(null, date) : Arrays.asList(date, null));
        }
    }
}
