package com.obvebex.alarm.toddlerlocktimer2;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/**
 * Custom preference widget which uses a number picker to set a duration
 * in hours and minutes, e.g. unlock countdown
 */

public class NumberPreference extends DialogPreference {

    /**
     * Upper limit for the unlock countdown only: 240 minutes, which is 4 hours 0 minutes.
     */
    private static int MAX_ALLOWED_UNLOCK_MIN = 240;

    private int lastMinute = 16;
    private int lastHour   = 0;
    private MyNumberPicker picker = null;


    public NumberPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setPositiveButtonText(R.string.button_ok);
        setNegativeButtonText(R.string.button_cancel);
    }

    /**
     * Used to create dialog view
     */
    @Override
    protected View onCreateDialogView() {
        picker = new MyNumberPicker(getContext());
        picker.setIs24HourView(true);
        return (picker);
    }


    /**
     * Bind dialog view
     */
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentMinute(lastMinute);
        picker.setCurrentHour(lastHour);
    }


    /**
     * After the dialog has close, this method is called
     * @param  positiveResult whether the dialog was confirmed
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int prevMinute = lastMinute;
            int prevHour = lastHour;
            lastMinute = picker.getCurrentMinute();
            lastHour = picker.getCurrentHour();

            // The value is stored as total minutes in a string. For example, 2 h 15 min becomes
            // "135".
            int totalMinutes = lastHour * 60 + lastMinute;
            // Only the unlock-countdown key is clamped. Other keys that use this widget accept any
            // duration.
            if (getKey().equals( SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN )) {
                // For example, 5 h 30 min gives 330, which is above 240, so it becomes 240 and the
                // picker is reset to 4 h 00 min.
                if (totalMinutes > MAX_ALLOWED_UNLOCK_MIN) {
                    totalMinutes = MAX_ALLOWED_UNLOCK_MIN;
                    lastMinute = MAX_ALLOWED_UNLOCK_MIN % 60;
                    lastHour = MAX_ALLOWED_UNLOCK_MIN / 60;
                    Toast.makeText(getContext(), getContext().getString(R.string.unlock_timer_no_more_than), Toast.LENGTH_SHORT).show();
                }
            }
            String newValue = String.valueOf(totalMinutes);
            // The value is persisted only if the change listener accepts it. A rejected value
            // puts the fields back as they were.
            if (callChangeListener(newValue)) {
                persistString(newValue);
            } else {
                lastMinute = prevMinute;
                lastHour = prevHour;
            }
        }
    }


    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }


    /**
     * Used to set initial value
     * @param restore whether to restore the persisted value
     * @param defaultValue the default value in minutes
     */
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {

        // With restore and no default, "00" is used, which gives 0 h 0 min. Without restore,
        // defaultValue must not be null.
        String time = restore ? (defaultValue == null ? getPersistedString("00") : getPersistedString(defaultValue.toString())):defaultValue.toString();
        // The stored string must be a plain integer of minutes. For example, "75" gives 1 h 15
        // min. Any other text throws NumberFormatException.
        lastMinute = Integer.parseInt(time) % 60;
        lastHour = Integer.parseInt(time) / 60;
    }

}
