/*
 * Robolectric tests of unlocking the lock overlay by knocks in screen quarters and by fingerprint.
 * Each knock is an ACTION_UP event, one second after the last, sent to the centre of a quarter.
 * The tests show that taps count in order, that the count restarts after a gap over five seconds
 * or a long press, that the pattern follows the setting and that quarters follow the display
 * rotation. With the biometric setting, a prompt replaces knocks and a cancel brings a fresh
 * prompt.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static com.obvebex.alarm.toddlerlocktimer2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverlayUnlockTest {

    /**
     * An odd number picks the right half and a number of 2 or more picks the bottom half, as point
     * reads them.
     */
    private static final int LT = 0, RT = 1, LB = 2, RB = 3;

    /**
     * A shared clock for event times. Each knock adds 1000 ms, and tests add more to make a pause.
     */
    private long downTime = 10_000;

    @Before
    public void setUp() throws Exception {
        newProcess();
        grantAll();
    }

    @Test
    public void knockPatternUnlocks() throws Exception {
        MainActivity activity = lockByTimer();
        // With no pattern set, LT LT RB RB LT unlocks; the timer and flag then match a normal
        // unlock.
        knock(LT, LT, RB, RB, LT);
        runStartedServices();
        assertFalse(isLocked());
        assertFalse(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertEquals(R.drawable.timer_play_button, imageRes(activity.findViewById(R.id.ivPlayStopButton)));
        assertEquals("01 : 00", timerText(activity));
        assertTrue(SharedPrefUtils.loadStartInterstitialAd(prefs()));
    }

    @Test
    public void wrongOrderDoesNotUnlockAndTheRightOneAfterAPauseDoes() throws Exception {
        lockByTimer();
        // The right quarters in the wrong order leave the screen locked.
        knock(LT, RB, LT, RB, LT);
        runStartedServices();
        assertTrue(isLocked());

        // 6000 ms, plus the 1000 ms the knock adds, is well over the five-second gap, so the
        // failed taps are dropped before the right pattern.
        downTime += 6000;
        knock(LT, LT, RB, RB, LT);
        runStartedServices();
        assertFalse(isLocked());
    }

    @Test
    public void knockPatternFollowsSettings() throws Exception {
        // With pattern setting 2, RB LT RT RB RT unlocks and the first pattern no longer does.
        prefs().edit().putString(SettingsActivity.PREF_KEY_KNOCK_PATTERN, "2").commit();
        lockByTimer();
        knock(LT, LT, RB, RB, LT);
        runStartedServices();
        assertTrue(isLocked());

        downTime += 6000;
        knock(RB, LT, RT, RB, RT);
        runStartedServices();
        assertFalse(isLocked());
    }

    @Test
    public void gapOverFiveSecondsStartsTheCountAgain() throws Exception {
        lockByTimer();
        knock(RB, RT);
        // The next tap lands 6100 ms after the last stray one (5100 here plus 1000 in knock), so
        // both stray taps are dropped.
        downTime += 5100;
        knock(LT, LT, RB, RB, LT);
        runStartedServices();
        assertFalse(isLocked());
    }

    @Test
    public void longPressClearsTheCount() throws Exception {
        lockByTimer();
        knock(LT, LT, RB, RB);
        Point p = point(LT);
        // The up event comes 4500 ms after its down time, and this long press clears the four
        // taps, so LT does not complete the pattern.
        overlay().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 4500, MotionEvent.ACTION_UP, p.x, p.y, 0));
        runStartedServices();
        assertTrue(isLocked());
    }

    @Test
    public void quartersFollowTheRotation() throws Exception {
        lockByTimer();
        Display display = ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        // turned a quarter, the device's left top lies at the screen's left bottom
        knock(LB, LB, RT, RT, LB);
        runStartedServices();
        assertFalse(isLocked());
    }

    @Test
    public void fingerprintUnlocksAndCancelAsksAgain() throws Exception {
        enrollFingerprint();
        prefs().edit().putString(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC, "1").commit();
        lockByTimer();
        assertTrue(isLocked());
        // Locking with fingerprint setting 1 opens a biometric prompt straight away.
        BiometricPrompt first = ShadowBiometricPrompt.getCurrentPrompt();
        assertNotNull(first);

        // knocks do nothing here
        knock(LT, LT, RB, RB, LT);
        runStartedServices();
        assertTrue(isLocked());

        // A user cancel brings a new prompt, not the first one again.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancel");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowBiometricPrompt.getCurrentPrompt());

        // Success unlocks as a knock does: the timer stops and the flag is set.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        assertFalse(isLocked());
        assertFalse(AppUtils.getIsAlarmTimerRunning(prefs()));
        assertTrue(SharedPrefUtils.loadStartInterstitialAd(prefs()));
    }

    @Test
    public void subscriptionLabelStartsFingerprintPromptThatToastsTheOutcome() {
        enrollFingerprint();
        MainActivity activity = startMain();
        activity.findViewById(R.id.tvSubscription).performClick();
        // The subscription label opens a prompt with the biometric title, and only a toast reports
        // the result.
        assertEquals(activity.getString(R.string.biometric_title), ShadowBiometricPrompt.getCurrentPrompt().getTitle());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.biometric_success), ShadowToast.getTextOfLatestToast());

        // a cancel closes the prompt for good
        activity.findViewById(R.id.tvSubscription).performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "canceled");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("canceled", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    static void enrollFingerprint() {
        // The permission, detected hardware and one enrolled print together make fingerprint
        // usable.
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = app().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
    }

    /** One tap a second in each of the given quarters of the screen. */
    private void knock(int... quarters) {
        for (int quarter : quarters) {
            Point p = point(quarter);
            downTime += 1000;
            // Each tap's up event comes 100 ms after its down.
            overlay().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, p.x, p.y, 0));
        }
    }

    private static Point point(int quarter) {
        Point size = new Point();
        ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // The centre of a quarter: x at a quarter or three quarters of the width, y the same with
        // the height. On 1080×1920, RB (3) gives (810, 1440).
        return new Point(quarter % 2 == 0 ? size.x / 4 : size.x * 3 / 4, quarter < 2 ? size.y / 4 : size.y * 3 / 4);
    }
}
