package com.obvebex.alarm.toddlerlocktimer2.overlay;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.obvebex.alarm.toddlerlocktimer2.MainActivity;
import com.obvebex.alarm.toddlerlocktimer2.R;
import com.obvebex.alarm.toddlerlocktimer2.SettingsActivity;

/**
 * Foreground service tied to the lock overlay. On start it launches the minute lock timer unless
 * one is already running.
 */
public class ViewService extends Service {

    //region  ============ Declarations ============

    public static int FOREGROUND_VIEW_SERVICE = 20178;
    /**
     * Callers must use these exact strings; any other action is ignored by onStartCommand.
     */
    public static String STARTFOREGROUND_VIEW_SERVICE_ACTION = "com.obvebex.alarm.toddlerlocktimer.action.startforeground.view.service";
    public static String STOPFOREGROUND_VIEW_SERVICE_ACTION = "com.obvebex.alarm.toddlerlocktimer.action.stopforeground.view.service";

    int maxLockCountdownInMinutes = 15;
    /**
     * Millisecond values, e.g. 15 minutes = 900000. They are replaced from the preferences
     * whenever a new timer starts.
     */
    int maxLockCountdown = 1000 * 60 * maxLockCountdownInMinutes;       // 15 minutes
    int maxUnLockCountdown = 1000 * 60 * 5;         // 5 minutes

    // use for Notification
    public static final String TLT_VIEW_CHANNEL_ID = "TLT_view_service";

    //endregion  ============ end of it ============


    //region  ============ Service lifecycle methods ============

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.writeFileSD("Entered ViewService.onStartCommand");

        String action = intent.getAction();

        // a missing action is handled like the start action
        if (action == null || action.equals(STARTFOREGROUND_VIEW_SERVICE_ACTION)) {

            // check if there is an outstanding locktimer
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean isAlarmTimerRunning = AppUtils.getIsAlarmTimerRunning(prefs);
            AppUtils.writeFileSD("isAlarmTimerRunning = " + isAlarmTimerRunning);

            // Only a fresh start resets the countdown; starting again while the timer runs leaves
            // it as it is.
            if (!isAlarmTimerRunning) {
                // start timer based on Prefs intervals

                // get the lock and unlock minutes from the prefs
                maxLockCountdownInMinutes = Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "15"));
                // Int milliseconds overflow above about 35791 minutes (2^31 / 60000).
                maxLockCountdown = maxLockCountdownInMinutes * 60 * 1000;  // in milliseconds

                maxUnLockCountdown = Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN, "5"));
                maxUnLockCountdown *= 60 * 1000;

                // The timer object is created before it is started.
                AppUtils.createLockTimer();
                AppUtils.startLockTimer(getApplicationContext());

                // update widgets here
                AppUtils.updateWidgets(maxLockCountdownInMinutes, getApplicationContext(), maxLockCountdownInMinutes);

                // start Foreground service
                // but only for Android version 8, Oreo (26) and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundAct(intent);
                }
            } else {
                // timer running, start Foreground service, so we can get FGS instead of background service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundAct(intent);
                }
            }

        } else if (action.equals(STOPFOREGROUND_VIEW_SERVICE_ACTION)) {
            // removes the Notification
            stopForeground(true);
            stopSelf();
        }


        // don't restart after being killed
        return Service.START_NOT_STICKY;
    }

    /**
     * The start action, or no action, posts the notification; the stop action removes it.
     */
    void startForegroundAct(Intent intent) {
        if (intent.getAction() == null || intent.getAction().equals(STARTFOREGROUND_VIEW_SERVICE_ACTION)) {

            // On Android 8 and above the channel must exist before a notification can be posted on
            // it, and this method is only called on those versions.
            AppUtils.createTLTServiceNotificationChannel(this,
                    TLT_VIEW_CHANNEL_ID,
                    "TLT view service");

            Notification notification = new NotificationCompat.Builder(this, TLT_VIEW_CHANNEL_ID)
                    .setContentTitle("TLT")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();

            // When the service was launched with startForegroundService, this call must come soon
            // after, or the system raises an error.
            startForeground(FOREGROUND_VIEW_SERVICE, notification);
        }

        if (STOPFOREGROUND_VIEW_SERVICE_ACTION.equals(intent.getAction())) {
            stopForeground(true);
        }
    }

    @Override
    public void onCreate() {
        AppUtils.writeFileSD("Entered ViewService.onCreate");
        AppUtils.writeFileSD("isRunningLockTimer = " + AppUtils.isRunningLockTimer());
        AppUtils.writeFileSD("VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");

        // A failed init does not stop the service. Instead MainActivity is told through a
        // broadcast to check permissions again.
        try {
            AppUtils.init(getApplicationContext(), false);
        } catch (Exception e) {
            AppUtils.writeFileSD("Exception init: " + e.getMessage());
            // means didn't init, perhaps permissions not checked
            // so send broadcast to MainActivity

            Intent intentPermissions = new Intent(MainActivity.BROADCAST_CHECK_PERMISSIONS);
            intentPermissions.putExtra(MainActivity.CHECK_PERMISSIONS, true);
            sendBroadcast(intentPermissions);
            AppUtils.writeFileSD("sending CHECK_PERMISSIONS Broadcast");
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppUtils.writeFileSD("Entered ViewService.onDestroy");

        try {
            boolean isLockTimerRunning = AppUtils.isRunningLockTimer();
            AppUtils.writeFileSD("isLockTimerRunning = " + isLockTimerRunning);

            if (!isLockTimerRunning) {
                AppUtils.writeFileSD("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

            } else {
                AppUtils.writeFileSD("----- service killed -----");
            }
        } catch (Exception e) {
            AppUtils.writeFileSD(e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    //endregion  ============ end of it ============

}
