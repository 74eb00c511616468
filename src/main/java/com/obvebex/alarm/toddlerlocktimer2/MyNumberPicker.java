package com.obvebex.alarm.toddlerlocktimer2;

import android.content.Context;
import android.widget.TimePicker;

/**
 * Hour and minute picker shown by NumberPreference. The hours and minutes stand for a duration,
 * not a time of day.
 */
public class MyNumberPicker extends TimePicker {

    public MyNumberPicker(Context context) {
        super(context);
    }
}
