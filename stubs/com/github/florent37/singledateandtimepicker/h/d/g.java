// Stand-in for the date and time picker dialog's result listener (single-date-and-time-picker):
// the chosen date, or null for "leave now".
package com.github.florent37.singledateandtimepicker.h.d;

import java.util.Date;

public interface g {
    void a(Date date);
}
