/*
 * Static helpers that run the lock overlay and the state around it. One LockTimer and one
 * ViewHolder live in static fields. Both are lost when the process ends, so every method here that
 * finds either one null calls init first; init creates the timer, adds the overlay window once in
 * the hidden state and stores the holder. showMask and hideMask change the overlay's visibility
 * and, only on a real change, also mute or restore audio, set auto-rotation, toggle the
 * accessibility overlay and record the flag in preferences. UnLockActivities chains the teardown:
 * widgets off, overlay hidden, timer cancelled, view service stopped. The rest are synchronous
 * preference accessors, widget rendering, service start and stop, and device checks.
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.an.biometric.BiometricUtils;
import com.obvebex.alarm.toddlerlocktimer2.HomeKeyLocker;
import com.obvebex.alarm.toddlerlocktimer2.MainActivity;
import com.obvebex.alarm.toddlerlocktimer2.R;
import com.obvebex.alarm.toddlerlocktimer2.SettingsActivity;
import com.obvebex.alarm.toddlerlocktimer2.SharedPrefUtils;
import com.obvebex.alarm.toddlerlocktimer2.service.TLTAccessibilityService;
import com.obvebex.alarm.toddlerlocktimer2.widget.TLTWidget;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtils {
    /**
     * Preference keys; each get/set pair below reads or writes one of them in the
     * SharedPreferences instance it is given.
     */
    public static String SAVED_IsAlarmTimerRunning = "is_alarm_timer_running";
    public static String SAVED_HasRight = "has_right";

    public static String SAVED_IsFirstRun = "is_first_run";

    public static String SAVED_UnlockCount = "unlock_count";
    public static int COUNT_TO_RATE_DIALOG = 7;

    /**
     * Process-wide timer. Null means no LockTimer object exists in this process, which is all
     * isRunningLockTimer checks; it says nothing about whether an alarm is set.
     */
    private static LockTimer mLockTimer;
    /**
     * Holds the overlay view and its HomeKeyLocker once init has run; showMask and hideMask read
     * it.
     */
    private static ViewHolder mViewHolder;
    public static String SAVED_LastedSeconds = "lasted_seconds";
    public static String SAVED_PrevTikTime = "prev_tik_time";

    /**
     * Result of canAuthenticate: AVAILABLE only when every check passes, otherwise the first check
     * that failed.
     */
    public enum BIOMETRIC_AVAILABILITY {
        AVAILABLE,
        SdkVersionNotSupported,
        PermissionNotGranted,
        HardwareNotSupported,
        FingerprintNotAvailable
    }

    public static void setLockTimer(LockTimer aLockTimer) {
        mLockTimer = aLockTimer;
    }

    /**
     * Cancels the alarm and drops the timer. With no timer in memory, init builds a fresh
     * LockTimer just so CancelAlarm can be called on it; that init also runs hideMask, so a
     * visible overlay is hidden on this path.
     */
    public static void releaseLockTimer(Context context) {
        if (mLockTimer != null) {
            mLockTimer.CancelAlarm(context);
            mLockTimer = null;
        } else {
            init(context, true);
            mLockTimer.CancelAlarm(context);
            mLockTimer = null;
        }
    }

    /**
     * Arms the alarm, creating the timer through init first when none exists; as in
     * releaseLockTimer, that init also hides a visible overlay.
     */
    public static void startLockTimer(Context context) {
        if (mLockTimer != null) {
            mLockTimer.SetAlarm(context);
        } else {
            init(context, true);
            mLockTimer.SetAlarm(context);
        }
    }

    public static boolean isRunningLockTimer() {
        return (mLockTimer != null);
    }

    public static boolean getIsAlarmTimerRunning(SharedPreferences prefs) {
        return prefs.getBoolean(SAVED_IsAlarmTimerRunning, false);
    }

    public static void setIsAlarmTimerRunning(boolean val, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SAVED_IsAlarmTimerRunning, val);
        // commit writes to disk synchronously, unlike apply, so the value is stored before the
        // call returns; every setter below works the same way.
        editor.commit();
    }

    public static boolean getHasRight(SharedPreferences prefs) {
        return prefs.getBoolean(SAVED_HasRight, false);
    }

    public static void setHasRight(boolean val, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SAVED_HasRight, val);
        editor.commit();
    }

    public static boolean getIsFirstRun(SharedPreferences prefs) {
        // Defaults to true, so an install with no stored key counts as a first run.
        return prefs.getBoolean(SAVED_IsFirstRun, true);
    }

    public static void setIsFirstRun(boolean val, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SAVED_IsFirstRun, val);
        editor.commit();
    }

    public static long getLastedSeconds(SharedPreferences prefs) {
        // Returns 0 when nothing has been stored yet; getPrevTikTime and getUnlockCount behave the
        // same.
        return prefs.getLong(SAVED_LastedSeconds, 0);
    }

    public static void setLastedSeconds(long val, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SAVED_LastedSeconds, val);
        editor.commit();
    }

    public static long getPrevTikTime(SharedPreferences prefs) {
        return prefs.getLong(SAVED_PrevTikTime, 0);
    }

    public static void setPrevTikTime(long val, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SAVED_PrevTikTime, val);
        editor.commit();
    }

    public static int getUnlockCount(SharedPreferences prefs) {
        return prefs.getInt(SAVED_UnlockCount, 0);
    }

    public static void setUnlockCount(int val, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SAVED_UnlockCount, val);
        editor.commit();
    }

    public static void muteSounds(Context context, boolean isMuted) {
        AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saving must come before silencing, or the stored values would be the zeros. Six values
        // are saved, but only the system, notification, alarm and music streams are set to 0
        // below, next to the silent ringer mode.
        if (isMuted) {
            SharedPrefUtils.saveRingerMode(amanager.getRingerMode(),prefs);
            SharedPrefUtils.saveSystemStreamVolume(amanager.getStreamVolume(AudioManager.STREAM_SYSTEM),prefs);
            SharedPrefUtils.saveNotificationStreamVolume(amanager.getStreamVolume(AudioManager.STREAM_NOTIFICATION),prefs);
            SharedPrefUtils.saveAlarmStreamVolume(amanager.getStreamVolume(AudioManager.STREAM_ALARM),prefs);
            SharedPrefUtils.saveRingStreamVolume(amanager.getStreamVolume(AudioManager.STREAM_RING),prefs);
            SharedPrefUtils.saveMusicStreamVolume(amanager.getStreamVolume(AudioManager.STREAM_MUSIC),prefs);
            amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            amanager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
            amanager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
            amanager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // Restoring is skipped when the turn-on-audio setting is false (it defaults to true),
            // leaving the device silent after unlock. Only the ringer mode and the four streams
            // zeroed above are written back.
            if (prefs.getBoolean(SettingsActivity.PREF_KEY_TURN_ON_AUDIO, true)) {
                amanager.setRingerMode(SharedPrefUtils.loadRingerMode(prefs));
                amanager.setStreamVolume(AudioManager.STREAM_SYSTEM,SharedPrefUtils.loadSystemStreamVolume(prefs),0);
                amanager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,SharedPrefUtils.loadNotificationStreamVolume(prefs),0);
                amanager.setStreamVolume(AudioManager.STREAM_ALARM,SharedPrefUtils.loadAlarmStreamVolume(prefs),0);
                amanager.setStreamVolume(AudioManager.STREAM_MUSIC,SharedPrefUtils.loadMusicStreamVolume(prefs),0);
            }
        }
    }

    /**
     * isControlled true stores 0 (auto-rotate off); false always stores 1 (auto-rotate on), and
     * the earlier value is not saved. Writing system settings needs the write-settings permission;
     * without it the SecurityException is printed and the setting stays as it was.
     */
    public static void TurnOffScreenRotation(Context context, boolean isControlled) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isControlled?0:1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locking needs a Context, unlocking does not.
     */
    public static void LockSystemButtons(HomeKeyLocker homeKeyLocker, Context context, boolean value) {
        if (value)
            // Lock
            homeKeyLocker.lock(context);
        else
            // Unlock
            homeKeyLocker.unlock();
    }

    /**
     * Redraws every placed TLTWidget from minRem, the minutes left, and lockCountDownValue, the
     * full countdown length.
     */
    public static void updateWidgets(int minRem, Context context, int lockCountDownValue) {
        writeFileSD("Entered ViewService.updateWidgets, minRem = " + minRem);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, TLTWidget.class);
        int ids[] = mgr.getAppWidgetIds(cn);
        boolean isLockTimerRunning = isRunningLockTimer();
        writeFileSD("isLockTimerRunning = " + isLockTimerRunning);
        // If the process has lost its timer and minRem >= 0, init rebuilds it, and that also hides
        // any visible overlay. A negative minRem means the lock is over, so nothing is rebuilt.
        if (!isLockTimerRunning) {
            if (minRem >= 0) {
                init(context, true);
                writeFileSD("recreated isLockTimerRunning = " + isRunningLockTimer());
            }
        }
        for (int appWidgetId : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.start_widget);
            // The stored running flag, not the in-memory timer, picks between the off look and the
            // countdown look.
            boolean isAlarmTimerRunning = AppUtils.getIsAlarmTimerRunning(PreferenceManager.getDefaultSharedPreferences(context));
            writeFileSD("isAlarmTimerRunning = " + isAlarmTimerRunning);
            if (!isAlarmTimerRunning) {
                views.setViewVisibility(R.id.ivClock, View.GONE);
                views.setViewVisibility(R.id.tvMinLeft, View.GONE);
                views.setImageViewResource(R.id.ivWidgetButton, R.drawable.widget_off_2);
            } else {
                views.setImageViewResource(R.id.ivWidgetButton, R.drawable.widget_phone_2);
                views.setViewVisibility(R.id.ivClock, View.VISIBLE);
                views.setViewVisibility(R.id.tvMinLeft, View.VISIBLE);
                views.setTextViewText(R.id.tvMinLeft, "" + minRem);
                // Chooses the clock image by the share of the countdown left, and the four ranges
                // do not overlap. With lockCountDownValue 20: minRem 16 is above 15 and gives
                // clock_100, 12 falls in (10, 15] and gives clock_75, and 4 is at most 5 and gives
                // clock_25.
                if (minRem > lockCountDownValue * 0.75) {
                    views.setImageViewResource(R.id.ivClock, R.drawable.widget_clock_100);
                }
                if (minRem > lockCountDownValue * 0.5 && minRem <= lockCountDownValue * 0.75) {
                    views.setImageViewResource(R.id.ivClock, R.drawable.widget_clock_75);
                }
                if (minRem > lockCountDownValue * 0.25 && minRem <= lockCountDownValue * 0.5) {
                    views.setImageViewResource(R.id.ivClock, R.drawable.widget_clock_50);
                }
                if (minRem <= lockCountDownValue * 0.25) {
                    views.setImageViewResource(R.id.ivClock, R.drawable.widget_clock_25);
                }
                // Checked after the quarter ranges so that it overrides them: minRem 0 first
                // matches clock_25 and then ends as clock_0.
                if (minRem == 0) {
                    views.setImageViewResource(R.id.ivClock, R.drawable.widget_clock_0);
                }
                // A negative minRem shows the off look even while the running flag is true.
                // UnLockActivities passes -1, so after it every widget is off.
                if (minRem < 0) {
                    views.setImageViewResource(R.id.ivWidgetButton, R.drawable.widget_off_2);
                    views.setViewVisibility(R.id.ivClock, View.GONE);
                    views.setViewVisibility(R.id.tvMinLeft, View.GONE);
                }
            }
            mgr.updateAppWidget(appWidgetId, views);
        }
    }

    private static void setViewHolder(ViewHolder holder) {
        mViewHolder = holder;
    }

    private static ViewHolder getViewHolder() {
        return mViewHolder;
    }

    static void createLockTimer() {
        setLockTimer(new LockTimer());
    }

    /**
     * With createTimer true, any existing timer is replaced by a new one. The overlay is added to
     * the window only once per holder and starts as GONE.
     */
    static void init(Context context, boolean createTimer) {
        writeFileSD("Entered ViewService.init");
        if (createTimer)
            createLockTimer();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ViewHolder holder = ViewHolder.getInstance(context);
        // The overlay is built only when the holder has none yet, so repeated init calls reuse the
        // same window instead of stacking views.
        if (holder.getCurrentOverlay() == null) {
            HomeKeyLocker locker = new HomeKeyLocker();
            // Each overlay gets its own HomeKeyLocker, which is stored in the holder beside it.
            View currentOverlay = new OverlayView(context, locker);  // the view that we wanna show above all
            currentOverlay.setHapticFeedbackEnabled(true);

            // create LayoutParams
            try {
                // The layout params are sized from the longer screen side. The holder records the
                // overlay only after addView returns; if addView throws SecurityException, the
                // holder keeps no overlay and showMask later shows nothing.
                windowManager.addView(currentOverlay, OverlayView.createLayoutParams(retrieveScreenHeight(context)));
                holder.setCurrentOverlay(currentOverlay);
                holder.setHomeKeyLocker(locker);
                holder.currentOverlay.setVisibility(View.GONE);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // The holder must be published before hideMask, so that hideMask finds it non-null and
        // does not call init again. A newly built overlay is already GONE, so hideMask skips its
        // restore steps; an existing visible overlay is hidden.
        setViewHolder(holder);
        hideMask(context);
    }

    private static int retrieveScreenHeight_old(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display d = wm.getDefaultDisplay();
        d.getSize(size);
        return (size.y > size.x) ? size.y : size.x;
    }

    /**
     * Returns the longer side of the full display in pixels, so the overlay covers the screen in
     * either orientation; for example, 1080 by 2340 gives 2340.
     */
    private static int retrieveScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(realSize);
        } else {
            try {
                // Older versions expose the raw size only through hidden methods
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                realSize.x = (Integer) mGetRawW.invoke(d);
                realSize.y = (Integer) mGetRawH.invoke(d);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        // If the reflective calls fail, realSize stays 0 by 0 and the result is 0.
        return Math.max(realSize.y,realSize.x);
    }

    /**
     * On API 26 and later the service is started with startForegroundService, and it then calls
     * startForeground in its start branch; earlier versions use a plain startService. An analytics
     * event is sent after the request.
     */
    public static void startLockForegroundService(Context appContext) {
        writeFileSD("Entered startLockForegroundService");
        Intent startIntent = new Intent(appContext, LockForegroundService.class);
        startIntent.setAction(LockForegroundService.STARTFOREGROUND_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(startIntent);
        } else {
            appContext.startService(startIntent);
        }
        MainActivity.sendAnalyticsEvent("LockScreen", "Starting Lock Service", appContext);
    }

    /**
     * The stop travels as an action on a start intent rather than as stopService, so the service
     * itself runs the teardown in onStartCommand.
     */
    public static void stopLockForegroundService(Context appContext) {
        writeFileSD("Entered stopLockForegroundService");
        Intent stopIntent = new Intent(appContext, LockForegroundService.class);
        stopIntent.setAction(LockForegroundService.STOPFOREGROUND_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(stopIntent);
        } else {
            appContext.startService(stopIntent);
        }
        MainActivity.sendAnalyticsEvent("LockScreen", "stopping Lock Service", appContext);
    }

    /**
     * The order is: widgets turned off (minRem -1), then the overlay hidden with sounds and
     * rotation restored, then the timer cancelled, then the view service stopped.
     */
    static void UnLockActivities(Context context) {
        writeFileSD("Entered UnLockActivities");
        AppUtils.updateWidgets(-1, context.getApplicationContext(), 0);
        AppUtils.hideMask(context.getApplicationContext());
        AppUtils.releaseLockTimer(context.getApplicationContext());
        // Before API 26 the view service is always stopped directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent stopViewIntent = new Intent(context.getApplicationContext(), ViewService.class);
            stopViewIntent.setAction(ViewService.STOPFOREGROUND_VIEW_SERVICE_ACTION);
            // while its notification is shown, deliver the stop action to the service itself
            if (isViewServiceNotificationVisible(context))
                context.startForegroundService(stopViewIntent);
            else
                context.stopService(stopViewIntent);
        } else {
            Intent intent = new Intent(context.getApplicationContext(), ViewService.class);
            intent.setAction(ViewService.STOPFOREGROUND_VIEW_SERVICE_ACTION);
            context.stopService(intent);
        }
    }

    /**
     * Scans this app's active notifications for the view service's notification id and returns
     * true on the first match.
     */
    public static boolean isViewServiceNotificationVisible(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for ( StatusBarNotification notification : notifications ) {
            if ( notification.getId() == ViewService.FOREGROUND_VIEW_SERVICE ) {
                Log.e("TLT", "viewService notification is visible");
                return true;
            }
        }
        Log.e("TLT", "viewService notification is NOT visible");
        return false;
    }

    /**
     * Shows the overlay, creating the timer and holder through init if this process has none. The
     * side effects run only when the overlay is not already VISIBLE, so a second call cannot
     * overwrite the saved volumes with the zeros set by the first.
     */
    static void showMask(Context context) {
        writeFileSD("Entered showMask");
        ViewHolder holder = getViewHolder();
        writeFileSD("holder = " + holder);
        if (holder == null) {
            init(context, true);
            holder = getViewHolder();
            writeFileSD("recreated holder = " + holder);
        }
        // The overlay is still null here only when addView failed inside init, and then nothing is
        // shown.
        if (holder != null && holder.currentOverlay != null) {
            writeFileSD("before ovelay visibility = " + holder.currentOverlay.getVisibility());
            if (holder.currentOverlay.getVisibility() != View.VISIBLE) {
                holder.showView();
                AppUtils.muteSounds(context, true);
                AppUtils.TurnOffScreenRotation(context, true);
                switchAccessabilityServiceOverlay();
                SharedPrefUtils.saveIsOverlayTurnedOn(true,PreferenceManager.getDefaultSharedPreferences(context));
            }
            writeFileSD("after ovelay visibility = " + holder.currentOverlay.getVisibility());
        }
        writeFileSD("Left ViewService.showMask");
    }

    /**
     * The mirror of showMask. Restoring runs only when the overlay is not already GONE, so the
     * hideMask call inside init on a newly hidden overlay leaves sounds and rotation alone.
     */
    private static void hideMask(Context context) {
        writeFileSD("Entered hideMask");
        ViewHolder holder = getViewHolder();
        writeFileSD("holder = " + holder);
        if (holder == null) {
            init(context, true);
            holder = getViewHolder();
            writeFileSD("recreated holder = " + holder);
        }
        if (holder != null && holder.currentOverlay != null) {
            writeFileSD("before ovelay visibility = " + holder.currentOverlay.getVisibility());
            if (holder.currentOverlay.getVisibility() != View.GONE) {
                holder.hideView();
                AppUtils.muteSounds(context, false);
                AppUtils.TurnOffScreenRotation(context, false);
                switchAccessabilityServiceOverlay();
                SharedPrefUtils.saveIsOverlayTurnedOn(false,PreferenceManager.getDefaultSharedPreferences(context));
                MainActivity.setPlayStopButtonSrc(R.drawable.timer_play_button);
                // Resets the main screen to idle: the play icon and the full countdown shown as
                // minutes. For example, a stored "5" becomes "05 : 00", and the default "15" gives
                // "15 : 00".
                MainActivity.setTimerValue(String.format("%02d", Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN,"15"))) + " : 00");

            }
            writeFileSD("after ovelay visibility = " + holder.currentOverlay.getVisibility());
        }
        writeFileSD("Left ViewService.hideMask");
    }

    /**
     * Called after both showing and hiding; on API 26 and later it forwards to the accessibility
     * service only when an instance is currently available.
     */
    private static void switchAccessabilityServiceOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TLTAccessibilityService instance = TLTAccessibilityService.getSharedInstance();
            if (instance != null)
                instance.switchOverlay();
        }
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null)
            return false;
        else
            return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Notification channels exist only from API 26, so below that nothing happens; the channel is
     * created with high importance.
     */
    static void createTLTServiceNotificationChannel(Context context, String channelId, CharSequence appName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The checks run in a fixed order and the first failure is returned. For example, with the
     * permission not granted and no hardware, the result is PermissionNotGranted.
     */
    public static BIOMETRIC_AVAILABILITY canAuthenticate(Context currentActivity) {
        if (!BiometricUtils.isSdkVersionSupported()) {
            return BIOMETRIC_AVAILABILITY.SdkVersionNotSupported;
        } else if (!BiometricUtils.isPermissionGranted(currentActivity)) {
            return BIOMETRIC_AVAILABILITY.PermissionNotGranted;
        } else if (!BiometricUtils.isHardwareSupported(currentActivity)) {
            return BIOMETRIC_AVAILABILITY.HardwareNotSupported;
        } else if (!BiometricUtils.isFingerprintAvailable(currentActivity)) {
            return BIOMETRIC_AVAILABILITY.FingerprintNotAvailable;
        }
        return BIOMETRIC_AVAILABILITY.AVAILABLE;
    }

    public static void writeFileSD(String result) {
    }

}
