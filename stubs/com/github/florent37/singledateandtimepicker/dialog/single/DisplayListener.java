// Stand-in for the date and time picker dialog's "shown" listener (single-date-and-time-picker):
// told the picker view once the sheet is bound.
package com.github.florent37.singledateandtimepicker.dialog.single;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

public interface DisplayListener {
    void onDisplayed(SingleDateAndTimePicker dateAndTimePicker);
}
