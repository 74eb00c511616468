/*
 * Robolectric tests of the main screen: its timer text from settings, the permission requests it
 * makes on start and on play, and stopping a running timer with or without a secret word. A
 * window-manager shadow that refuses overlay windows covers the path where ViewService cannot draw
 * and the main screen asks for the overlay permission again. LockCycleTest subclasses that shadow
 * to throw a different exception. Helpers drain started activities into a set of actions and check
 * that a stop intent makes ViewService end itself.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static com.obvebex.alarm.toddlerlocktimer2.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;
import com.obvebex.alarm.toddlerlocktimer2.overlay.ViewService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only a fresh process here; each test decides whether to grant permissions.
        newProcess();
    }

    @Test
    public void mainScreenShowsLockMinutesFromSettings() {
        grantAll();
        // Lock minutes 5 show as 05 : 00.
        prefs().edit().putString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "5").commit();
        MainActivity activity = startMain();
        assertEquals("05 : 00", timerText(activity));
        assertEquals(R.drawable.timer_play_button, imageRes(activity.findViewById(R.id.ivPlayStopButton)));
    }

    @Test
    public void asksForEachMissingPermission() {
        // Not the first run, so only the permission screens are among the started activities.
        AppUtils.setIsFirstRun(false, prefs());
        MainActivity activity = startMain();

        // the storage request is an activity too; write settings counts as held here
        assertEquals(new HashSet<>(Arrays.asList(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        PackageManager.ACTION_REQUEST_PERMISSIONS, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)),
                startedActions(activity));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.app_name)));

        // the play button asks again instead of starting
        activity.findViewById(R.id.ivPlayStopButton).performClick();
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(startedActions(activity).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
    }

    @Test
    public void allPermissionsHeldAsksNothing() {
        grantAll();
        MainActivity activity = startMain();
        // With everything granted, neither a settings screen nor a runtime permission request is
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void stopWithRightSecretWordStopsEverything() {
        grantAll();
        prefs().edit().putString(SettingsActivity.PREF_KEY_SECRET_WORD, "owl").commit();
        MainActivity activity = startMain();
        clickPlay(activity);

        // The right word stops the timer, cancels the alarm, resets the button and sends
        // ViewService the stop action.
        stopWith(activity, "owl");
        assertFalse(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(R.drawable.timer_play_button, imageRes(activity.findViewById(R.id.ivPlayStopButton)));
        assertViewServiceStopped();
    }

    @Test
    public void stopWithWrongSecretWordKeepsRunning() {
        grantAll();
        prefs().edit().putString(SettingsActivity.PREF_KEY_SECRET_WORD, "owl").commit();
        MainActivity activity = startMain();
        clickPlay(activity);

        stopWith(activity, "cat");
        // A wrong word shows the error toast and leaves the alarm, the running flag and the stop
        // icon as they were.
        assertEquals(activity.getString(R.string.prompt_secret_word_error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertEquals(60 * 1000, alarms().peekNextScheduledAlarm().interval);
        assertEquals(R.drawable.timer_stop_button, imageRes(activity.findViewById(R.id.ivPlayStopButton)));
    }

    @Test
    public void stopWithoutSecretWordStopsAtOnce() {
        grantAll();
        MainActivity activity = startMain();
        clickPlay(activity);

        activity.findViewById(R.id.ivPlayStopButton).performClick();
        // With no secret word set there is no prompt, and the click stops the timer at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    static Set<String> startedActions(MainActivity activity) {
        Set<String> actions = new HashSet<>();
        Intent intent;
        // getNextStartedActivity removes one intent per call, so this empties the queue. Later
        // calls see only newer starts.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The stop action reaches the running ViewService, which ends itself. */
    static void assertViewServiceStopped() {
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals(ViewService.STOPFOREGROUND_VIEW_SERVICE_ACTION, stop.getAction());
        // Start id 2 stands for the second start. isStoppedBySelf shows the service ended itself
        // on this action.
        ViewService service = Robolectric.buildService(ViewService.class, stop).create().startCommand(0, 2).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static void stopWith(MainActivity activity, String word) {
        activity.findViewById(R.id.ivPlayStopButton).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.etSecretWord)).setText(word);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle so the work of the dialog's click finishes before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The window manager refuses overlays, as Android does without the overlay permission. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class ShadowOverlayDenied extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only TYPE_APPLICATION_OVERLAY windows are refused; other windows, such as activity
            // windows, are still added.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                throw refusal();
            }
            super.addView(view, params);
        }

        /**
         * A package-private hook so a subclass can throw a different exception.
         */
        RuntimeException refusal() {
            return new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    @Test
    @Config(shadows = ShadowOverlayDenied.class)
    public void viewServiceWithoutOverlayMakesMainScreenAskAgain() {
        grantAll();
        MainActivity activity = startMain();
        activity.findViewById(R.id.ivPlayStopButton).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        // Overlays are denied only from here on, after play, so it is the service's attempt that
        // fails.
        ShadowSettings.setCanDrawOverlays(false);

        // Creating the service is enough: its failed overlay makes the main screen open the
        // overlay permission screen again once the looper runs.
        Robolectric.buildService(ViewService.class, started).create();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(startedActions(activity).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
    }
}
