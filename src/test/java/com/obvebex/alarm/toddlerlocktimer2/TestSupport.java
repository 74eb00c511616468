/*
 * Shared helpers for the Robolectric tests: a reset of the app's static fields, granted
 * permissions, building the main screen, firing the minutely alarm and running the services the
 * app started. Robolectric only records started services and scheduled alarms, so tick and
 * runStartedServices do Android's part. tick sends the next alarm's PendingIntent, idles the main
 * looper, then drains the started services. State is shared through the default preferences and
 * through the window manager's view list, which isLocked reads to find the lock overlay. Callers
 * run newProcess and grantAll first, as the test classes do in setUp.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;
import com.obvebex.alarm.toddlerlocktimer2.overlay.ViewHolder;
import com.obvebex.alarm.toddlerlocktimer2.service.TLTAccessibilityService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

/** Shared steps of the tests: a new process, the permissions, the services the app started. */
public final class TestSupport {

    /** Robolectric keeps the app's static fields between tests: clear them as a new process would. */
    public static void newProcess() throws Exception {
        // Fields are looked up by name through reflection, so renaming any of them in the app
        // makes getDeclaredField throw and every setUp fail.
        clear(AppUtils.class, "mLockTimer", "mViewHolder");
        clear(ViewHolder.class, "instance");
        clear(TLTAccessibilityService.class, "sSharedInstance");
        clear(MainActivity.class, "mMainActivityContext", "sPref", "mInterstitialAd", "mTracker",
                "analyticsTrackers", "tvLastedTime", "ivPlayStopButton", "mHandler",
                "isTimerHeartbeatRunning");
    }

    private static void clear(Class<?> cls, String... names) throws Exception {
        for (String name : names) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            // Booleans go back to false and everything else to null. Listing an int or another
            // non-boolean primitive would make set throw, because null cannot be stored in it.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS);
        // Marks the first run done so a built MainActivity does not start the intro. A test that
        // wants the intro sets this back to true.
        AppUtils.setIsFirstRun(false, prefs());
    }

    public static MainActivity startMain() {
        // setup runs create, start and resume and makes the screen visible, so click listeners are
        // attached when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The play button, then the services it started. */
    public static void clickPlay(MainActivity activity) {
        activity.findViewById(R.id.ivPlayStopButton).performClick();
        runStartedServices();
    }

    /** Lock "1": the play button, then two minutely alarms show the lock. */
    public static MainActivity lockByTimer() throws Exception {
        // A one-minute lock countdown: the first tick does not lock and the second does.
        prefs().edit().putString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "1").commit();
        MainActivity activity = startMain();
        clickPlay(activity);
        tick();
        tick();
        return activity;
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** One minutely alarm reaches LockTimer; the services it started then run. */
    public static void tick() throws Exception {
        // peek does not remove the alarm, so a repeating alarm is sent again on every call. With
        // no alarm scheduled peek returns null and this line throws.
        alarms().peekNextScheduledAlarm().operation.send();
        // Runs what sending queued on the main looper before the services are drained.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The lock overlay in the window manager, or null. */
    public static View overlay() {
        for (View view : windows()) {
            // Matched by simple class name only, and the first match in window order is returned.
            if (view.getClass().getSimpleName().equals("OverlayView")) {
                return view;
            }
        }
        return null;
    }

    public static boolean isLocked() {
        View overlay = overlay();
        // An overlay that is still attached but not visible counts as unlocked.
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    public static int imageRes(ImageView imageView) {
        // The resource id the shown drawable was created from, for comparing with R.drawable ids.
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    public static String timerText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvLastedTime)).getText().toString();
    }

    /** The first view under root, depth first, that matches. */
    public static View findView(View root, Predicate<View> matches) {
        // Pre-order search: the root is tested before its children, and children are searched in
        // index order.
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs each service the app started, as Android would, and returns the last intent. */
    public static Intent runStartedServices() {
        Intent last = null;
        Intent intent;
        // Each call pops one recorded start. Services started while these run join the record, so
        // the loop ends only when no start is left.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            last = intent;
            // create, then one startCommand with flags 0 and start id 1, on a new service instance
            // for every intent.
            Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1);
        }
        // null when nothing was started.
        return last;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Service> serviceClass(Intent intent) {
        try {
            // Needs an explicit component. On an intent without one, getComponent gives null and
            // this line throws.
            return (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
