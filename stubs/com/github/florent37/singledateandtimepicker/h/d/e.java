// Stand-in for the date and time picker library's single-date dialog (single-date-and-time-picker):
// shows the library's bottom sheet (h.b_2) with the settings of h.a_2 and hands the chosen date to
// the g listener on OK, or null on "leave now". A tap on the dim area closes it with no answer.
package com.github.florent37.singledateandtimepicker.h.d;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarenor.traveller.main.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.h.a_2;
import com.github.florent37.singledateandtimepicker.h.b_2;

import java.util.Date;

public class e extends a_2 {
    private final Context context;
    private final b_2 sheet;
    private String okText;
    private String nowText;
    private String title;
    private f shownListener;
    private g listener;
    protected SingleDateAndTimePicker picker;

    public e(Context context) {
        this.context = context;
        sheet = new b_2(context, R.layout.date_time_sheet).m(new b_2.d() {
            @Override
            public void a() {}

            @Override
            public void b(View popupView) {
                bind(popupView);
            }

            @Override
            public void onClose() {}
        });
    }

    // The main colour fills the header (a_2.c).
    public void i(int mainColor) {
        f(mainColor);
    }

    public void c(String text) {
        okText = text;
    }

    public void b(String text) {
        nowText = text;
    }

    public void e(Date defaultDate) {
        j = defaultDate;
    }

    public void j(int stepMinutes) {
        g = stepMinutes;
    }

    public void g(f listener) {
        shownListener = listener;
    }

    public void k(String text) {
        title = text;
    }

    public void h(g listener) {
        this.listener = listener;
    }

    public void f() {
        sheet.i();
    }

    public void d() {
        sheet.j();
    }

    protected void bind(View sheetView) {
        if (c != null) {
            sheetView.findViewById(R.id.date_time_sheet_header).setBackgroundColor(c);
        }
        TextView leaveTab = (TextView) sheetView.findViewById(R.id.date_time_sheet_leave);
        leaveTab.setText(title);
        leaveTab.setTextColor(a);
        picker = (SingleDateAndTimePicker) sheetView.findViewById(R.id.date_time_sheet_picker);
        picker.setUp(h, i, g, r != null ? r : DateFormat.is24HourFormat(context), k);
        picker.setDate(j);
        Button okButton = (Button) sheetView.findViewById(R.id.date_time_sheet_ok);
        okButton.setText(okText);
        okButton.setOnClickListener(view -> {
            deliver(picker.getDate());
            sheet.j();
        });
        Button nowButton = (Button) sheetView.findViewById(R.id.date_time_sheet_now);
        nowButton.setText(nowText);
        nowButton.setOnClickListener(view -> {
            deliver(null);
            sheet.j();
        });
        if (shownListener != null) {
            shownListener.a(picker);
        }
    }

    protected void deliver(Date date) {
        if (listener != null) {
            listener.a(date);
        }
    }
}
