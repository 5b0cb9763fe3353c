// Stand-in for the date and time picker library's resource ids (single-date-and-time-picker): the
// dim area around the bottom sheet, whose click closes it (dialog.BottomSheetHelper).
package com.github.florent37.singledateandtimepicker;

public final class R {
    public static final class id {
        public static final int date_time_sheet_outside = com.drarenor.traveller.main.R.id.date_time_sheet_outside;
    }
}
