// Stand-in for the date and time picker library's view ids (single-date-and-time-picker): b is the
// dim area around the bottom sheet, whose click closes it (h.b_2).
package com.github.florent37.singledateandtimepicker;

import com.drarenor.traveller.main.R;

public final class d {
    public static final int b = R.id.date_time_sheet_outside;
}
