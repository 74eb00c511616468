package com.obvebex.alarm.toddlerlocktimer2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.grantAll();
    }

    @Test
    public void mainScreenShowsLockMinutesFromSettings() {
        TestSupport.prefs().edit().putString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "5").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("05 : 00", ((TextView) activity.findViewById(R.id.tvLastedTime)).getText().toString());
    }
}
