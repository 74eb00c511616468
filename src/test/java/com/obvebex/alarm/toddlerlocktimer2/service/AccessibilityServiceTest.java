/*
 * Tests the app's accessibility service: the main screen's enable button while the service is off,
 * and the service's full-screen window and status-bar block while the lock is on. The service is
 * built and connected by hand before TestSupport starts the lock, so the service has to notice the
 * lock without being called by the test. The blocker's private isPaused field is read by
 * reflection.
 */
package com.obvebex.alarm.toddlerlocktimer2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;

import com.obvebex.alarm.toddlerlocktimer2.MainActivity;
import com.obvebex.alarm.toddlerlocktimer2.R;
import com.obvebex.alarm.toddlerlocktimer2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.grantAll();
    }

    @Test
    public void enableButtonOpensAccessibilitySettingsWhileServiceIsOff() {
        MainActivity activity = TestSupport.startMain();
        View button = activity.findViewById(R.id.btEnableAService);
        // Visible while the setting does not list this service.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The setting is a colon-separated list of package/class entries. Here the app's entry
        // comes after another app's, so the check has to find it past the first entry.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + activity.getPackageName() + "/" + TLTAccessibilityService.class.getName());
        // Checked on a newly built main screen.
        assertEquals(View.GONE, TestSupport.startMain().findViewById(R.id.btEnableAService).getVisibility());
    }

    @Test
    public void connectedServiceCoversTheScreenWhileLocked() throws Exception {
        TLTAccessibilityService service = Robolectric.setupService(TLTAccessibilityService.class);
        service.onServiceConnected();
        // No black window before a lock.
        assertNull(service.relativeLayout);

        TestSupport.lockByTimer();
        assertNotNull(service.relativeLayout);
        assertTrue(TestSupport.windows().contains(service.relativeLayout));
        // isPaused is read by reflection, so renaming that field in the blocker breaks this test.
        assertFalse((Boolean) ReflectionHelpers.getField(service.mBlockStatusBar, "isPaused"));

        View blackWindow = service.relativeLayout;
        // Five ticks are enough to end the lock here, although lockByTimer sets only the lock
        // countdown.
        for (int minute = 0; minute < 5; minute++) {
            TestSupport.tick();
        }
        assertFalse(TestSupport.isLocked());
        assertNull(service.relativeLayout);
        assertFalse(TestSupport.windows().contains(blackWindow));
        assertTrue((Boolean) ReflectionHelpers.getField(service.mBlockStatusBar, "isPaused"));
    }

    @Test
    public void turningTheServiceOffWhileLockedTakesItsOverlayAway() throws Exception {
        TLTAccessibilityService service = Robolectric.setupService(TLTAccessibilityService.class);
        service.onServiceConnected();
        TestSupport.lockByTimer();
        View blackWindow = service.relativeLayout;

        // Unbinding alone, with no unlock, removes the window and pauses the block.
        service.onUnbind(null);
        assertFalse(TestSupport.windows().contains(blackWindow));
        assertTrue((Boolean) ReflectionHelpers.getField(service.mBlockStatusBar, "isPaused"));
    }
}
