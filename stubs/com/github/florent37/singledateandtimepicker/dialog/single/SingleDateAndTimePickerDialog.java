// Stand-in for the date and time picker library's single-date dialog (single-date-and-time-picker):
// shows the library's bottom sheet (dialog.BottomSheetHelper) with the settings of dialog.BaseDialog
// and hands the chosen date to the listener on OK, or null on "leave now". A tap on the dim area closes it with no answer.
package com.github.florent37.singledateandtimepicker.dialog.single;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarenor.traveller.main.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.BaseDialog;
import com.github.florent37.singledateandtimepicker.dialog.BottomSheetHelper;

import java.util.Date;

public class SingleDateAndTimePickerDialog extends BaseDialog {
    private final Context context;
    private final BottomSheetHelper sheet;
    private String okText;
    private String nowText;
    private String title;
    private DisplayListener displayListener;
    private OnDateSelectedListener listener;
    protected SingleDateAndTimePicker picker;

    public SingleDateAndTimePickerDialog(Context context) {
        this.context = context;
        sheet = new BottomSheetHelper(context, R.layout.date_time_sheet).setListener(new BottomSheetHelper.Listener() {
            @Override
            public void onOpen() {}

            @Override
            public void onLoaded(View popupView) {
                bind(popupView);
            }

            @Override
            public void onClose() {}
        });
    }

    // The main colour fills the header (the background colour).
    public void setMainColor(int mainColor) {
        setBackgroundColor(mainColor);
    }

    public void setOkText(String text) {
        okText = text;
    }

    public void setNowText(String text) {
        nowText = text;
    }

    public void setDefaultDate(Date defaultDate) {
        this.defaultDate = defaultDate;
    }

    public void setMinutesStep(int minutesStep) {
        this.minutesStep = minutesStep;
    }

    public void setDisplayListener(DisplayListener listener) {
        displayListener = listener;
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void display() {
        sheet.display();
    }

    public void close() {
        sheet.hide();
    }

    protected void bind(View sheetView) {
        if (backgroundColor != null) {
            sheetView.findViewById(R.id.date_time_sheet_header).setBackgroundColor(backgroundColor);
        }
        TextView leaveTab = (TextView) sheetView.findViewById(R.id.date_time_sheet_leave);
        leaveTab.setText(title);
        leaveTab.setTextColor(textColor);
        picker = (SingleDateAndTimePicker) sheetView.findViewById(R.id.date_time_sheet_picker);
        picker.setUp(minDate, maxDate, minutesStep, is24Hour != null ? is24Hour : DateFormat.is24HourFormat(context), displayDays);
        picker.setDate(defaultDate);
        Button okButton = (Button) sheetView.findViewById(R.id.date_time_sheet_ok);
        okButton.setText(okText);
        okButton.setOnClickListener(view -> {
            deliver(picker.getDate());
            sheet.hide();
        });
        Button nowButton = (Button) sheetView.findViewById(R.id.date_time_sheet_now);
        nowButton.setText(nowText);
        nowButton.setOnClickListener(view -> {
            deliver(null);
            sheet.hide();
        });
        if (displayListener != null) {
            displayListener.onDisplayed(picker);
        }
    }

    protected void deliver(Date date) {
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }
}
