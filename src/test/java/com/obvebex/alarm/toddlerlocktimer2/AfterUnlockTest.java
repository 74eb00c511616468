/*
 * Robolectric tests of what the main screen does when it comes back after an unlock. They check
 * that the unlock is counted once, that a rate dialog appears at a threshold count, and what each
 * of its three answers does. Each test starts from newProcess and grantAll, drives MainActivity
 * through startActivityAndInterAd and the main looper, and reads counts through AppUtils. The
 * unlock count also uses negative values as states: -1 after a rate or a no, and -2 when the
 * dialog was due but no main screen was alive to show it.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static com.obvebex.alarm.toddlerlocktimer2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import libs.mjn.prettydialog.PrettyDialog;

@RunWith(RobolectricTestRunner.class)
public class AfterUnlockTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        grantAll();
    }

    /** An unlock has set the flag; the main screen comes back and waits the 500 ms. */
    private static MainActivity comeBackAfterUnlock() {
        MainActivity.startActivityAndInterAd(app());
        MainActivity activity = startMain();
        // Without this idle the delayed handling has not run, and callers would read the old
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void unlockIsCountedOnceWhenMainScreenComesBack() throws Exception {
        // Enough ticks to pass through the lock and the unlock leave the start-interstitial flag
        // set.
        MainActivity activity = lockByTimer();
        for (int minute = 0; minute < 5; minute++) {
            tick();
        }
        assertTrue(SharedPrefUtils.loadStartInterstitialAd(prefs()));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The flag is cleared as soon as the screen is set up, before the delayed count. The later
        // startMain therefore adds nothing and the count stays 1.
        assertFalse(SharedPrefUtils.loadStartInterstitialAd(prefs()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, AppUtils.getUnlockCount(prefs()));
        // One unlock is below the threshold, so no PrettyDialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrettyDialog);

        startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, AppUtils.getUnlockCount(prefs()));
    }

    private static PrettyDialog rateDialogAfterSevenUnlocks() {
        // Puts the count at the threshold so the next counted unlock brings up the dialog. The
        // dialog's title and text are both checked.
        AppUtils.setUnlockCount(AppUtils.COUNT_TO_RATE_DIALOG, prefs());
        comeBackAfterUnlock();
        PrettyDialog dialog = (PrettyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), app().getString(R.string.rate_our_app)));
        assertNotNull(find(dialog.getWindow().getDecorView(), app().getString(R.string.rate_our_app_full)));
        return dialog;
    }

    private static void click(Dialog dialog, int text) {
        // Finds the button by its visible text, then idles so the click's handlers finish before
        // any assertion.
        find(dialog.getWindow().getDecorView(), app().getString(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateOpensMarketAndNeverAgain() {
        PrettyDialog dialog = rateDialogAfterSevenUnlocks();
        click(dialog, R.string.rate_our_app_ok);
        // -1 means never ask again. The later comeback leaves it at -1 and shows no dialog.
        assertEquals(-1, AppUtils.getUnlockCount(prefs()));
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=" + app().getPackageName(), market.getDataString());

        comeBackAfterUnlock();
        assertEquals(-1, AppUtils.getUnlockCount(prefs()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterStartsTheCountFromZero() {
        // Later resets the count to 0, so the next unlock makes it 1 and the dialog waits until
        // the threshold is reached again.
        click(rateDialogAfterSevenUnlocks(), R.string.rate_our_app_later);
        assertEquals(0, AppUtils.getUnlockCount(prefs()));
        comeBackAfterUnlock();
        assertEquals(1, AppUtils.getUnlockCount(prefs()));
    }

    @Test
    public void noMeansNeverAgain() {
        click(rateDialogAfterSevenUnlocks(), R.string.rate_our_app_no);
        assertEquals(-1, AppUtils.getUnlockCount(prefs()));
        // Unlike rate, no opens no market page.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void rateDialogWaitsForTheNextMainScreenWhenNoneIsAlive() {
        AppUtils.setUnlockCount(AppUtils.COUNT_TO_RATE_DIALOG, prefs());
        MainActivity.startActivityAndInterAd(app());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is destroyed before the 500 ms pass, so the due dialog cannot be shown and
        // the count is set to -2 instead.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-2, AppUtils.getUnlockCount(prefs()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrettyDialog);

        // The next main screen sees -2 and shows the dialog with no 500 ms idle.
        startMain();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrettyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quizBannerOpensMarketOrToastsWithoutOne() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.ivQuizBanner).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.bco.quiz.william.shakespeare"));

        // checkActivities(true) makes a start with no matching activity throw, as on a device
        // without a market app. The banner then shows a toast instead.
        shadowOf(app()).checkActivities(true);
        activity.findViewById(R.id.ivQuizBanner).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    private static View find(View root, String text) {
        // Matches a TextView whose whole text equals the given string.
        return findView(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
    }
}
