// Stand-in for the date and time picker dialog's result listener (single-date-and-time-picker):
// the chosen date, or null for "leave now".
package com.github.florent37.singledateandtimepicker.dialog.single;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSelected(Date date);
}
