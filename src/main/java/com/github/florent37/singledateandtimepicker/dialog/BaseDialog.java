/*
 * Holds the shared settings of the picker dialogs as protected fields for subclasses: the text,
 * selected-text and background colors, the 24-hour mode, the minimum, maximum and default dates,
 * which date parts to display, and the minutes step. Only the three colors have setters here.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseDialog {

    /**
     * The defaults are white text and blue selected text; the background stays null until
     * setBackgroundColor is called.
     */
    @ColorInt
    @Nullable
    protected Integer textColor = Color.WHITE;
    @ColorInt
    @Nullable
    protected Integer selectedTextColor = Color.BLUE;

    /**
     * The 24-hour mode is null until a subclass sets it, which keeps an unset state apart from
     * false.
     */
    @Nullable
    protected Boolean is24Hour;
    @Nullable
    protected Date minDate;
    @Nullable
    protected Date maxDate;

    @Nullable
    protected Date defaultDate;

    @ColorInt
    @Nullable
    protected Integer backgroundColor = null;

    protected boolean displayDays;
    protected boolean d_3 = false;
    protected boolean displayMonth;

    protected boolean displayYears;
    protected boolean n;
    protected boolean e_3 = false;
    protected boolean f = false;
    protected boolean o;


    /**
     * The minutes step defaults to 5.
     */
    protected int minutesStep = 5;

    protected boolean p;

    protected boolean q;
    protected SimpleDateFormat s;

    public void setTextColor(@ColorInt Integer textColor) {
        this.textColor = textColor;
    }

    public void setSelectedTextColor(@ColorInt Integer selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * Takes a primitive int, so unlike setTextColor and setSelectedTextColor it can never store
     * null.
     */
    public void setBackgroundColor(@ColorInt @NonNull int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void a() {

    }

    public void b() {

    }

    protected void c() {

    }
}
