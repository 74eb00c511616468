/*
 * Robolectric tests of the timed lock cycle. Play starts ViewService in the foreground with a
 * one-minute repeating alarm. Ticks lock the screen at the lock minute and release it after the
 * unlock minutes, and a ringing call ends the lock early. setUp fixes lock at 2 minutes and unlock
 * at 1, with a normal ringer, music volume 7 and auto-rotate on. That way the lock can be seen
 * muting sound and fixing rotation, and assertUnlocked can check that each value came back.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static com.obvebex.alarm.toddlerlocktimer2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;
import com.obvebex.alarm.toddlerlocktimer2.overlay.ViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class LockCycleTest {

    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        newProcess();
        grantAll();
        // Written with commit, synchronously, so the activity reads these values when it starts.
        prefs().edit().putString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "2")
                .putString(SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN, "1").commit();
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    @Test
    public void playStartsTimerServiceAlarmAndHeartbeat() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.ivPlayStopButton).performClick();
        // Play only requests the service. The test builds it from the same intent to run
        // onStartCommand itself.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ViewService.STARTFOREGROUND_VIEW_SERVICE_ACTION, started.getAction());
        // Cleared so later checks of started services see only new starts.
        shadowOf(app()).clearStartedServices();
        ViewService service = org.robolectric.Robolectric.buildService(ViewService.class, started)
                .create().startCommand(0, 1).get();

        assertEquals(ViewService.FOREGROUND_VIEW_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        // 60 * 1000 ms: the alarm repeats each minute, one tick per minute.
        assertEquals(60 * 1000, alarms().peekNextScheduledAlarm().interval);
        assertTrue(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertEquals(R.drawable.timer_stop_button, imageRes(activity.findViewById(R.id.ivPlayStopButton)));
        // A lock time of 2 minutes shows as the full 02 : 00.
        assertEquals("02 : 00", timerText(activity));

        // five seconds later the heartbeat shows the seconds left
        AppUtils.setPrevTikTime(AppUtils.getPrevTikTime(prefs()) - 5000, prefs());
        // The previous tick time was moved 5000 ms back, so the one-second heartbeat sees 5 s gone
        // and 2:00 becomes 01 : 55.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("01 : 55", timerText(activity));
    }

    @Test
    public void locksAtLockMinuteAndUnlocksAfterUnlockMinutes() throws Exception {
        MainActivity activity = startMain();
        clickPlay(activity);
        tick();
        // With lock minutes 2, the first two ticks leave the screen open.
        tick();
        assertFalse(isLocked());

        // The third tick locks: ringer silent, music at 0, auto-rotate off.
        tick();
        assertTrue(isLocked());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        // The key-holding window from HomeKeyLocker is added with the lock.
        assertNotNull(homeKeyWindow());

        // One more tick covers the unlock minute of 1 and ends the lock.
        tick();
        assertUnlocked(activity);
    }

    @Test
    public void soundStaysOffAfterUnlockWhenTurnedOffInSettings() throws Exception {
        // With turn-on-audio false, the ringer stays silent after four ticks have taken the lock
        // and the unlock.
        prefs().edit().putBoolean(SettingsActivity.PREF_KEY_TURN_ON_AUDIO, false).commit();
        clickPlay(startMain());
        tick();
        tick();
        tick();
        tick();
        assertFalse(isLocked());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void unlockMinutesZeroCountAsOne() throws Exception {
        // An unlock setting of 0 acts as 1: one tick after the lock still unlocks.
        prefs().edit().putString(SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN, "0").commit();
        clickPlay(startMain());
        tick();
        tick();
        tick();
        assertTrue(isLocked());
        tick();
        assertFalse(isLocked());
    }

    @Test
    public void callUnlocks() throws Exception {
        MainActivity activity = startMain();
        clickPlay(activity);
        tick();
        tick();
        tick();
        assertTrue(isLocked());

        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state reaches the app through the looper, and the service that start
        // triggers is run next.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        assertUnlocked(activity);

        // a call after the unlock finds no listener left
        SharedPrefUtils.saveStartInterstitialAd(false, prefs());
        // IDLE before RINGING makes a fresh change of state for the second call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(SharedPrefUtils.loadStartInterstitialAd(prefs()));
    }

    @Test
    public void serviceStartedWithoutActionRunsInTheForeground() {
        // An intent with no action still starts the foreground service and marks the timer
        // running.
        ViewService service = org.robolectric.Robolectric.buildService(ViewService.class, new Intent(app(), ViewService.class))
                .create().startCommand(0, 1).get();
        assertEquals(ViewService.FOREGROUND_VIEW_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(AppUtils.getIsAlarmTimerRunning(prefs()));
    }

    @Test
    @Config(shadows = ShadowOverlaySecurity.class)
    public void timerIsReleasedAtUnlockMinuteWhenNoOverlayCouldBeAdded() throws Exception {
        clickPlay(startMain());
        // Four ticks reach the unlock minute, with lock at 2 and unlock at 1. The overlay was
        // refused with a SecurityException, yet the alarm and the running flag are cleared.
        for (int minute = 0; minute < 4; minute++) {
            tick();
        }
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(AppUtils.getIsAlarmTimerRunning(prefs()));
    }

    /** The window manager refuses the overlay with a SecurityException. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class ShadowOverlaySecurity extends MainActivityTest.ShadowOverlayDenied {
        @Override
        RuntimeException refusal() {
            return new SecurityException("overlay not allowed");
        }
    }

    static Object homeKeyWindow() {
        for (android.view.View view : windows()) {
            // HomeKeyLocker adds an anonymous View subclass. Its class name, such as
            // HomeKeyLocker$1, starts with HomeKeyLocker's name.
            if (view.getClass().getName().startsWith(HomeKeyLocker.class.getName())) {
                return view;
            }
        }
        return null;
    }

    /** What every unlock leaves behind, whichever way it came. */
    static void assertUnlocked(MainActivity activity) {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertFalse(isLocked());
        assertNull(homeKeyWindow());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The default of -1 makes a missing setting fail the check instead of passing it.
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertFalse(AppUtils.isRunningLockTimer());
        assertEquals(R.drawable.timer_play_button, imageRes((ImageView) activity.findViewById(R.id.ivPlayStopButton)));
        // The timer text returns to the full lock countdown.
        assertEquals("02 : 00", timerText(activity));
        // Every unlock sets the flag that makes the main screen count it on its return.
        assertTrue(SharedPrefUtils.loadStartInterstitialAd(prefs()));
    }
}
