package com.github.florent37.singledateandtimepicker.h;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class a_2 {

    @ColorInt
    @Nullable
    protected Integer a = Color.WHITE;
    @ColorInt
    @Nullable
    protected Integer b = Color.BLUE;

    @Nullable
    protected Boolean r;
    @Nullable
    protected Date h;
    @Nullable
    protected Date i;

    @Nullable
    protected Date j;

    @ColorInt
    @Nullable
    protected Integer c = null;

    protected boolean k;
    protected boolean d_3 = false;
    protected boolean l;

    protected boolean m;
    protected boolean n;
    protected boolean e_3 = false;
    protected boolean f = false;
    protected boolean o;


    protected int g = 5;

    protected boolean p;

    protected boolean q;
    protected SimpleDateFormat s;

    public void d(@ColorInt Integer textColor) {
        this.a = textColor;
    }

    public void e(@ColorInt Integer selectedTextColor) {
        this.b = selectedTextColor;
    }

    /**
     * Takes a primitive int, so unlike d and e it can never store null.
     */
    public void f(@ColorInt @NonNull int backgroundColor) {
        this.c = backgroundColor;
    }

    /**
     * a, b and c do nothing here; subclasses may override them.
     */
    public void a() {

    }

    public void b() {

    }

    protected void c() {

    }
}
