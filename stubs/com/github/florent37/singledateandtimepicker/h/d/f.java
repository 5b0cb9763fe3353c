// Stand-in for the date and time picker dialog's "shown" listener (single-date-and-time-picker):
// told the picker view once the sheet is bound.
package com.github.florent37.singledateandtimepicker.h.d;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

public interface f {
    void a(SingleDateAndTimePicker dateAndTimePicker);
}
