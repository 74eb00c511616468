package com.obvebex.alarm.toddlerlocktimer2;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

/**
 * SettingsActivity : the settings screen, built from res/xml/preferences. Its keys are read by the
 * main screen, the lock timer and the overlay.
 */
public class SettingsActivity extends PreferenceActivity {

    public static final String PREF_KEY_LOCK_COUNTDOWN     = "lock_countdown";
    public static final String PREF_KEY_UNLOCK_COUNTDOWN   = "unlock_countdown";
    public static final String PREF_KEY_KNOCK_PATTERN      = "knock_pattern";
    public static final String PREF_KEY_KNOCK_OR_BIOMETRIC = "knock_or_biometric";
    public static final String PREF_KEY_TURN_ON_AUDIO      = "turn_on_audio";
    public static final String PREF_KEY_SECRET_WORD        = "secret_word";

    // Minutes counted by LockTimer since the alarm was set; not shown on the screen.
    public static final String CURRENT_COUNTDOWN           = "current_countdown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Fingerprint ("1") is taken only where it can be used; otherwise knock stays.
        findPreference(PREF_KEY_KNOCK_OR_BIOMETRIC).setOnPreferenceChangeListener((preference, newValue) -> {
            AppUtils.BIOMETRIC_AVAILABILITY availability = AppUtils.canAuthenticate(this);
            if (newValue.equals("1") && availability != AppUtils.BIOMETRIC_AVAILABILITY.AVAILABLE) {
                Toast.makeText(this, getString(R.string.fingerprint_unavailable, availability),
                        Toast.LENGTH_LONG).show();
                SharedPrefUtils.saveKnockOrBiometric("0", PreferenceManager.getDefaultSharedPreferences(this));
                return false;
            }
            return true;
        });
    }
}
