// Stand-in for the leave/arrive picker dialog's result listener (single-date-and-time-picker):
// [leave, null] or [null, arrive], or null for "leave now".
package com.github.florent37.singledateandtimepicker.dialog.dual;

import java.util.Date;
import java.util.List;

public interface OnDatesSelectedListener {
    void onDateSelected(List<Date> dates);
}
