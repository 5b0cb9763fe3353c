// Stand-in for the date and time picker library's leave/arrive dialog (single-date-and-time-picker):
// the sheet of h.d.e with a second tab. Each tab keeps its own date; OK hands [leave, null] or
// [null, arrive] to the j listener, "leave now" hands null.
package com.github.florent37.singledateandtimepicker.h.c_2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarenor.traveller.main.R;
import com.github.florent37.singledateandtimepicker.h.d.e;

import java.util.Arrays;
import java.util.Date;

public class i extends e {
    private Date arriveDate;
    private String arriveTitle;
    private boolean arriving;
    private j listener;

    public i(Context context) {
        super(context);
    }

    public void g(int mainColor) {
        i(mainColor);
    }

    // Shows the date spinner beside the time.
    public void k() {
        k = true;
    }

    public void i(Date minDate) {
        h = minDate;
    }

    public void h(Date maxDate) {
        this.i = maxDate;
    }

    // Month and year spinners: this stand-in has none (callers pass false).
    public void l(boolean display) {
        l = display;
    }

    public void m(boolean display) {
        m = display;
    }

    public void n(Date leaveDate) {
        e(leaveDate);
    }

    public void p(Date arriveDate) {
        this.arriveDate = arriveDate;
    }

    // Null follows the system's 24-hour setting.
    public void r(Boolean is24Hour) {
        r = is24Hour;
    }

    public void o(String leaveTitle) {
        k(leaveTitle);
    }

    public void q(String arriveTitle) {
        this.arriveTitle = arriveTitle;
    }

    public void f(j listener) {
        this.listener = listener;
    }

    public void e() {
        f();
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
                j = picker.getDate();
            }
            arriving = arrive;
            picker.setDate(arriving ? arriveDate : j);
        }
        // The chosen tab in the full text colour, the other dimmed.
        leaveTab.setTextColor(arriving ? a & 0x80FFFFFF : a);
        arriveTab.setTextColor(arriving ? a : a & 0x80FFFFFF);
    }

    @Override
    protected void deliver(Date date) {
        if (listener != null) {
            listener.a(date == null ? null : arriving ? Arrays.asList(null, date) : Arrays.asList(date, null));
        }
    }
}
