/*
 * Drives the app's screens in Robolectric (settings pickers and entries, the intro, about, demo
 * and purchase screens) and checks what each writes to the default preferences and what the main
 * screen, the lock overlay and toasts then show. Every test starts from one state, since setUp
 * clears the app's static fields and grants permissions through TestSupport before any screen is
 * built. Screens are reached as a user would reach them: a click on the previous screen records an
 * intent, and that intent is handed to Robolectric.buildActivity. Time moves only through tick and
 * idling the main looper, and started services are run by hand after each step.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static com.obvebex.alarm.toddlerlocktimer2.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Positions of entries in the settings list, passed to performItemClick. They follow the order
     * of preferences on the settings screen, so adding or moving an entry there shifts them.
     */
    private static final int LOCK = 0, UNLOCK = 1, DEMO = 6, BUY = 7;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, or statics left by an earlier test would carry
        // its timer, overlay and view fields into this one.
        newProcess();
        grantAll();
    }

    /** Settings, as the main screen's entry opens it. */
    private static SettingsActivity openSettings() {
        MainActivity main = startMain();
        main.findViewById(R.id.tvSettings).performClick();
        // The click only records the start and Robolectric launches nothing, so the recorded
        // intent is used to build the screen, with any extras the main screen put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs work the settings screen posted during setup, so the list is ready before a caller
        // clicks it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static MyNumberPicker openPicker(SettingsActivity settings, int position) {
        settings.getListView().performItemClick(null, position, 0);
        // The click opens a dialog. The picker returned is the first MyNumberPicker found depth
        // first in the latest dialog's view tree.
        return (MyNumberPicker) findView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                view -> view instanceof MyNumberPicker);
    }

    private static void setPicker(SettingsActivity settings, int position, int hour, int minute) {
        MyNumberPicker picker = openPicker(settings, position);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Only the positive button stores the choice. The idle lets work posted by the save finish
        // before the caller reads preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockMinutesFromPickerReachMainScreenAndTimer() throws Exception {
        setPicker(openSettings(), LOCK, 1, 30);
        // Hours and minutes are stored as one string of total minutes: 1 h 30 min gives 1 × 60 +
        // 30 = 90.
        assertEquals("90", prefs().getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, null));

        MainActivity main = startMain();
        // The stored minutes are shown as minutes and seconds.
        assertEquals("90 : 00", timerText(main));
        clickPlay(main);
        // Each tick is one minutely alarm. After 90 ticks the lock is still off, and it shows on
        // the 91st, just as lockByTimer needs two ticks for a one-minute countdown.
        for (int minute = 0; minute < 90; minute++) {
            tick();
        }
        assertFalse(isLocked());
        tick();
        assertTrue(isLocked());
    }

    @Test
    public void unlockMinutesAreAtMostFourHours() {
        SettingsActivity settings = openSettings();
        // 5 h 30 min is 330 minutes, over the 240-minute cap.
        setPicker(settings, UNLOCK, 5, 30);
        // The value is clamped to 240 instead of refused, and a toast says so.
        assertEquals("240", prefs().getString(SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN, null));
        assertEquals(settings.getString(R.string.unlock_timer_no_more_than), ShadowToast.getTextOfLatestToast());

        // Reopening the picker shows the clamped 240 minutes split back into 4 h 0 min.
        MyNumberPicker picker = openPicker(settings, UNLOCK);
        assertEquals(4, (int) picker.getCurrentHour());
        assertEquals(0, (int) picker.getCurrentMinute());
    }

    @Test
    public void settingsKeysAreTheReadersKeys() {
        SettingsActivity settings = openSettings();
        for (String key : new String[]{SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN,
                SettingsActivity.PREF_KEY_KNOCK_PATTERN, SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC,
                SettingsActivity.PREF_KEY_TURN_ON_AUDIO, SettingsActivity.PREF_KEY_SECRET_WORD}) {
            // The key is the failure message, so a missing preference names itself.
            assertNotNull(key, settings.findPreference(key));
        }
    }

    /** What the method list does with a chosen entry: the change listener, then the value. */
    private static void chooseFingerprint(SettingsActivity settings) {
        ListPreference method = (ListPreference) settings.findPreference(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC);
        // Calls the listener as a list preference would and stores "1" only if the listener
        // accepts it. On a refusal this helper writes nothing.
        if (method.getOnPreferenceChangeListener().onPreferenceChange(method, "1")) {
            method.setValue("1");
        }
    }

    @Test
    public void fingerprintIsRefusedWithoutAnEnrolledFingerprint() {
        // Permission is granted and hardware is reported, but no fingerprint is enrolled, and the
        // toast is expected to carry FingerprintNotAvailable.
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ((ShadowFingerprintManager) Shadow.extract(app().getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        SettingsActivity settings = openSettings();
        chooseFingerprint(settings);
        assertEquals("0", prefs().getString(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC, null));
        assertEquals(settings.getString(R.string.fingerprint_unavailable, AppUtils.BIOMETRIC_AVAILABILITY.FingerprintNotAvailable),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingerprintIsTakenWhereAvailable() {
        OverlayUnlockTest.enrollFingerprint();
        chooseFingerprint(openSettings());
        assertEquals("1", prefs().getString(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC, null));
    }

    @Test
    public void introShowsOnceAndItsButtonClosesIt() {
        // Overrides the false that grantAll set, so this main screen starts the intro.
        AppUtils.setIsFirstRun(true, prefs());
        MainActivity main = startMain();
        // The intro is started for a result, so it is read from the for-result record.
        Intent intro = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        activity.findViewById(R.id.btIntroClose).performClick();
        assertTrue(activity.isFinishing());

        // Clears the recorded starts so the next check sees only what the second main screen
        // starts. An empty record then shows the first run cleared the flag.
        shadowOf(main).clearNextStartedActivities();
        MainActivity again = startMain();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aboutShowsNameAndVersionAndBackCloses() {
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // Name and version joined by one space.
        assertEquals("Lock Timer 1.0", ((TextView) about.findViewById(R.id.tvAbout)).getText().toString());
        // The action-bar home item finishes the screen.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    private static Intent entry(int position) {
        SettingsActivity settings = openSettings();
        settings.getListView().performItemClick(null, position, 0);
        // The entry is used only for the intent it starts, which the caller builds into its own
        // screen.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void demoLocksForTenSecondsThenUnlocks() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, entry(DEMO)).setup().get();
        // Starting the demo closes the demo screen and starts a service, and running that service
        // shows the lock at once.
        demo.findViewById(R.id.btDemo).performClick();
        assertTrue(demo.isFinishing());
        runStartedServices();
        assertTrue(isLocked());

        // idleFor advances the main looper's clock and runs what came due. At 9 s the lock stays
        // and at 11 s it is gone, so it ends between the two. Services are run after each step
        // because timed work can start new ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        runStartedServices();
        assertTrue(isLocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runStartedServices();
        assertFalse(isLocked());
    }

    @Test
    public void demoCancelOnlyCloses() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, entry(DEMO)).setup().get();
        demo.findViewById(R.id.btCancel).performClick();
        assertTrue(demo.isFinishing());
        // Cancel starts no service at all.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void purchaseStaysUnpaidWithoutStoreAndAPurchaseHidesTheOffers() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, entry(BUY)).setup().get();
        // With no store in the test environment, opening the purchase screen toasts a billing
        // error.
        assertEquals("Billing Error", ShadowToast.getTextOfLatestToast());
        billing.findViewById(R.id.tvBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The buy click alone does not grant the right.
        assertFalse(AppUtils.getHasRight(prefs()));

        // Calls the purchase callback directly, with the first product id and null details, as a
        // successful purchase would.
        billing.onProductPurchased(BillingActivity.BUY_1_ID, null);
        assertTrue(AppUtils.getHasRight(prefs()));
        assertEquals(billing.getString(R.string.is_purchased), ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());

        MainActivity main = startMain();
        // A newly built main screen reads the right and hides the ad, the subscription entry and
        // the quiz banner.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvSubscription).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ivQuizBanner).getVisibility());
    }
}
