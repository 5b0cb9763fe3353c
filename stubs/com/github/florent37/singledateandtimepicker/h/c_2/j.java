// Stand-in for the leave/arrive picker dialog's result listener (single-date-and-time-picker):
// [leave, null] or [null, arrive], or null for "leave now".
package com.github.florent37.singledateandtimepicker.h.c_2;

import java.util.Date;
import java.util.List;

public interface j {
    void a(List<Date> dates);
}
