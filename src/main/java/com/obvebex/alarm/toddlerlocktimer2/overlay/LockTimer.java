/*
 * Counts minutes of a toddler lock from a repeating alarm that fires this receiver once a minute,
 * with the minute count kept in shared preferences rather than in the receiver. SetAlarm must run
 * first: it resets the count to 0 and schedules the alarm, whose first tick fires at once. Each
 * tick shows the minutes left on the widgets, starts the lock service when the count reaches the
 * lock length, stops it when the count reaches lock plus unlock length, then stores count plus
 * one. A static phone listener shared by all ticks also drops the lock on a ringing or answered
 * call, and CancelAlarm cancels the alarm and that listener.
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvebex.alarm.toddlerlocktimer2.MainActivity;
import com.obvebex.alarm.toddlerlocktimer2.SettingsActivity;

import java.util.Calendar;


public class LockTimer extends BroadcastReceiver {

    /**
     * Lock and unlock lengths in minutes, read fresh from preferences on every tick.
     */
    int maxLockCountdown;
    int maxUnLockCountdown;
    /**
     * Static so the static phone listener, which has no context of its own, can reach the context
     * of the latest tick.
     */
    static Context mContext;


    //region  ============ Called after the alarm is set ============

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.writeFileSD("Entered LockTimer.onReceive");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        mContext = context;
        maxLockCountdown = Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "15"));
        maxUnLockCountdown = Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_UNLOCK_COUNTDOWN, "5"));

        // With an unlock length of 0 the unlock tick would equal the lock tick, and the unlock
        // branch below needs count above the lock length, so it would never fire; forcing 1 puts
        // the unlock one tick after the lock.
        if (maxUnLockCountdown == 0) {
            maxUnLockCountdown = 1;         // unlock after at least one minute
        }

        // Defaults to 0 when SetAlarm has never stored a count.
        int countdown = prefs.getInt(SettingsActivity.CURRENT_COUNTDOWN, 0);
        AppUtils.writeFileSD("countdown = " + countdown + ", maxLock = " + maxLockCountdown + ", maxUnlock = " + maxUnLockCountdown);

        // update widgets with the minutes left until lock
        if (countdown < maxLockCountdown) {
            // With the defaults (lock 15), ticks with counts 0 to 14 show 15 down to 1 minutes
            // left; count 3 shows 12.
            AppUtils.updateWidgets(maxLockCountdown - countdown, context.getApplicationContext(), maxLockCountdown);
        }

        // The stored count rises by one per tick, so this lock branch runs on exactly one tick.
        if (countdown == maxLockCountdown) {
            AppUtils.writeFileSD("mCountdown reached " + maxLockCountdown + " - Lock!!!");
            MainActivity.sendAnalyticsEvent("LockScreen", "Timer Lock", context);

            // start LockForegroundService
            AppUtils.startLockForegroundService(mContext);
        }

        if (countdown > maxLockCountdown) {
            // Only the single tick at lock plus unlock unlocks; with defaults 15 and 5 that is
            // count 20, and later counts do nothing.
            if (countdown == maxLockCountdown + maxUnLockCountdown) {
                AppUtils.writeFileSD("mCountdown reached " + (maxLockCountdown + maxUnLockCountdown) + " - UnLock!!!");

                // stop Lock (foreground view) service
                AppUtils.stopLockForegroundService(mContext);

                MainActivity.sendAnalyticsEvent("LockScreen", "Timer Unlock", context);
                MainActivity.startActivityAndInterAd(context);
            }
        }

        // increment count here
        SharedPreferences.Editor editPrefs = prefs.edit();
        // Pre-increment stores count plus one, which the next tick reads as its count.
        editPrefs.putInt(SettingsActivity.CURRENT_COUNTDOWN, ++countdown);
        // commit writes synchronously, so the new count is saved before this receiver returns and
        // before the next tick reads it.
        editPrefs.commit();

        // check for Incoming call
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // second argument selects the events to listen for, here the Call State
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * A ringing or answered call drops the lock overlay; other call states do nothing. Shared by
     * every tick's receiver, so it is registered once, and CancelAlarm removes it.
     */
    private static final PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        // Ringing and off-hook take the same unlock path; idle and any other state only reach the
        // super call.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            String callState = "UNKNOWN";
            String unlock = " - Unlock!!!";

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // ringing, not answered
                    AppUtils.writeFileSD(">>>Broadcast  onCallStateChanged = " + callState + unlock);
                    AppUtils.stopLockForegroundService(mContext);
                    MainActivity.startActivityAndInterAd(mContext);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // in call, off hook
                    AppUtils.writeFileSD(">>>Broadcast  onCallStateChanged = " + callState + unlock);
                    AppUtils.stopLockForegroundService(mContext);
                    MainActivity.startActivityAndInterAd(mContext);
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    //endregion  ============ end of it ============


    //region  ============ Start the lock timer ============

    public void SetAlarm(Context context) {
        // Starts a fresh lock cycle: resets the tick count, schedules the minutely alarm, and
        // records the state used by the heartbeat.
        AppUtils.writeFileSD("Entered LockTimer.SetAlarm");
        int countDownTime = 0;

        // start alarm, repeat every minute
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, LockTimer.class);
        // Request code 0 with an intent for this class matches the PendingIntent that CancelAlarm
        // builds, so its cancel finds this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editPrefs = prefs.edit();
        // The count is reset and committed before the alarm is set, because the first tick fires
        // immediately and must read 0.
        editPrefs.putInt(SettingsActivity.CURRENT_COUNTDOWN, countDownTime);
        editPrefs.commit();

        // sets up a repeating alarm that updates the countdown each minute
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (1000 * 60), pi);      // minutely

        AppUtils.setIsAlarmTimerRunning(true, prefs);

        int minutes = Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "15"));
        long curTime = Calendar.getInstance().getTime().getTime();

        // Seconds left before lock, from the lock length in minutes; the default 15 gives 900.
        AppUtils.setLastedSeconds(minutes * 60, prefs);
        // Milliseconds since the epoch at start, saved as the reference for the first tick.
        AppUtils.setPrevTikTime(curTime, prefs);

        MainActivity.startTimerHeartbeat();
    }

    //endregion  ============ end of it ============


    //region  ============ Cancel the lock timer ============

    public void CancelAlarm(Context context) {
        AppUtils.writeFileSD("Entered LockTimer.CancelAlarm");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Intent i = new Intent(context, LockTimer.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels by matching PendingIntent, then stops the shared phone listener with LISTEN_NONE
        // so calls no longer unlock.
        am.cancel(pi);
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        AppUtils.setIsAlarmTimerRunning(false, prefs);

        MainActivity.stopTimerHeartbeat();

        // Passes -1 as the minutes-left value.
        AppUtils.updateWidgets(-1, context, maxUnLockCountdown);

        AppUtils.writeFileSD("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    }

    //endregion  ============ end of it ============

}
