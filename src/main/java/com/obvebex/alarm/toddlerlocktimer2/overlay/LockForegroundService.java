/*
 * A foreground service that covers the lock's lifetime. A start-action intent puts it in the
 * foreground with a minimal notification and then shows the overlay. A stop-action intent runs the
 * full unlock teardown, removes the notification and stops the service. AppUtils sends both
 * actions.
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obvebex.alarm.toddlerlocktimer2.R;

public class LockForegroundService extends Service {
    public static String STARTFOREGROUND_ACTION = "com.obvebex.alarm.toddlerlocktimer.action.startforeground";
    public static String STOPFOREGROUND_ACTION = "com.obvebex.alarm.toddlerlocktimer.action.stopforeground";
    public static int FOREGROUND_SERVICE = 10178; //Keep this unique in app.
    public static final String TLT_CHANNEL_ID = "TLT_service";

    /**
     * Binding is not supported; callers only start the service with intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.writeFileSD("Entered LockForegroundService.onStartCommand");
        try {
            // startForeground comes before showMask because a service started with
            // startForegroundService on API 26 and later must enter the foreground promptly.
            if (intent.getAction().equals(STARTFOREGROUND_ACTION)) {
                AppUtils.writeFileSD("Received Start Foreground Intent");
                Notification notification;
                AppUtils.createTLTServiceNotificationChannel(this, TLT_CHANNEL_ID, "TLT service");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // these lines only get executed in API 26 or later
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TLT_CHANNEL_ID)
                            .setContentTitle("TLT")
                            .setSmallIcon(R.mipmap.ic_launcher);
                    notification = builder.build();
                } else {
                    // Below API 26 the builder is created without a channel id, since channels do
                    // not exist there.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setContentTitle("TLT")                     // required
                            .setSmallIcon(R.mipmap.ic_launcher);              // required
                    notification = builder.build();
                }

                startForeground(FOREGROUND_SERVICE, notification);
                AppUtils.showMask(getApplicationContext());
            }
            if (intent.getAction().equals(STOPFOREGROUND_ACTION)) {
                AppUtils.writeFileSD("Received Stop Foreground Intent");
                AppUtils.UnLockActivities(getApplicationContext());
                stopForeground(true);
                stopSelf();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then receives a null intent.
        return Service.START_STICKY;
    }
}
