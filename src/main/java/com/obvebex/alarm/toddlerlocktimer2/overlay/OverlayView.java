/*
 * Full-screen lock overlay that unlocks when the user taps the screen quarters in the chosen
 * order. When the unlock preference is "0", each finger lift is recorded in keArray with its
 * quarter and timings, and the array is cleared on a gap over 5 seconds between presses, on a
 * press of 4.5 seconds or more, or when it is full. After every lift the recorded quarters are
 * compared with the selected row of standardUnlockPatterns; a match releases the system buttons,
 * stops the lock service, resets the main timer text and opens the main activity.
 * createLayoutParams builds the window parameters used to add this view as an overlay.
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obvebex.alarm.toddlerlocktimer2.HomeKeyLocker;
import com.obvebex.alarm.toddlerlocktimer2.MainActivity;
import com.obvebex.alarm.toddlerlocktimer2.R;
import com.obvebex.alarm.toddlerlocktimer2.SettingsActivity;

final class OverlayView extends FrameLayout {

    /**
     * Capacity of keArray; one more than the five-knock patterns, so a wrong sequence can grow to
     * 6 before the next tap clears it.
     */
    static int KNOCK_MAX_COUNT = 6;

    // 0 : left top, 1 : right top, 2 : left bottom, 3 : right bottom
    int[][] standardUnlockPatterns = {
            {0, 0, 3, 3, 0},
            {1, 0, 1, 2, 0},
            {3, 0, 1, 3, 1}
    };

    float centerX;
    float centerY;
    int screenRotation;

    /**
     * Knocks of the current attempt, oldest first; only the first keCount slots are filled.
     */
    KnockEvent[] keArray = new KnockEvent[KNOCK_MAX_COUNT];
    int keCount = 0;
    Context mContext;

    protected HomeKeyLocker mHomeKeyLocker;

    //region  ============ Overlay View Construction ============

    public OverlayView(Context context, HomeKeyLocker homeKeyLocker) {
        super(context);
        inflate(context, R.layout.overlay_view, this);
        mContext = context;
        mHomeKeyLocker = homeKeyLocker;

        getScreenCenterPoint();
    }

    /**
     * Android 8 and above need TYPE_APPLICATION_OVERLAY for overlay windows, so older versions get
     * TYPE_SYSTEM_ERROR instead; the window spans the full width at the given height.
     */
    static WindowManager.LayoutParams createLayoutParams(int height) {
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                height,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_DITHER |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);

        // Anchors the window to the bottom edge when the height is less than the screen.
        layoutParams.gravity = Gravity.BOTTOM;

        return layoutParams;
    }

    /**
     * Called again on every finger lift, so a rotation after construction is picked up before the
     * quarter is computed.
     */
    void getScreenCenterPoint() {
        // gets the center point of the screen and the rotation (0: Portrait, 1: Landscape, 2: Portrait - upside down)
        WindowManager wm = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        screenRotation = wm.getDefaultDisplay().getRotation();

        // size.x / 2 is integer division before widening to float, so a width of 1081 gives 540.
        centerX = size.x / 2;
        centerY = size.y / 2;
    }

    /**
     * Labels the tap's quadrant around the screen center, then relabels it by rotation; at
     * ROTATION_90 a tap in the upper-left quadrant returns the right-top code. Equal to the center
     * counts as right or bottom.
     */
    int getScreenQuarter(float x, float y) {
        // 0 : left top, 1 : right top, 2 : left bottom, 3 : right bottom

        if (screenRotation == Surface.ROTATION_0) {      // Portrait
            if (x < centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_LT;
            } else if (x >= centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_RT;
            } else if (x < centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_LB;
            } else if (x >= centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_RB;
            }
        }

        if (screenRotation == Surface.ROTATION_90) {      // Landscape

            if (x < centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_RT;
            } else if (x >= centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_RB;
            } else if (x < centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_LT;
            } else if (x >= centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_LB;
            }
        }

        if (screenRotation == Surface.ROTATION_180) {      // Portrait - upside down

            if (x < centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_RB;
            } else if (x >= centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_LB;
            } else if (x < centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_RT;
            } else if (x >= centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_LT;
            }
        }

        if (screenRotation == Surface.ROTATION_270) {      // Landscape - reversed

            if (x < centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_LB;
            } else if (x >= centerX && y < centerY) {
                return KnockEvent.SCREEN_QUARTER_LT;
            } else if (x < centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_RB;
            } else if (x >= centerX && y >= centerY) {
                return KnockEvent.SCREEN_QUARTER_RT;
            }
        }

        // Reached only when the rotation is none of the four values, or a coordinate is NaN and
        // every comparison fails.
        return -1;
    }

    boolean isUnlockPattern() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Row index into standardUnlockPatterns, read on each check so a settings change applies
        // to the next tap.
        int knockPattern = Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_KNOCK_PATTERN, "0"));

        boolean isPattern = false;
        int patternLength = standardUnlockPatterns[knockPattern].length;

        // Requires exactly the pattern length; with pattern 0, {0, 0, 3, 3, 0}, the five knocks
        // must be left top, left top, right bottom, right bottom, left top.
        if (keCount == patternLength) {
            // check each knock against the pattern
            isPattern = true;
            for (int x = 0; x < keCount; x++) {
                if (keArray[x].screenQuarter != standardUnlockPatterns[knockPattern][x]) {
                    isPattern = false;
                }
            }
        }

        return isPattern;
    }

    void clearKnockEventArray() {
        // Clears only the filled slots, since slots past keCount are already null.
        for (int x = 0; x < keCount; x++) {
            keArray[x] = null;
        }
        keCount = 0;
    }

    /**
     * Runs before any child view sees the touch and always passes the event on through super, so
     * children still get every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // if knock set to "0"...

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String unlockPref = prefs.getString(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC, "0");

        if (unlockPref.equals("0")) {
            // Only the lift counts as a knock, so its press duration is known.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                getScreenCenterPoint();

                long durFromPreviousEvent = 0;
                long duration = event.getEventTime() - event.getDownTime();

                if (keCount != 0) {
                    // Gap from the previous knock's press to this press, both in event-time
                    // milliseconds.
                    durFromPreviousEvent = event.getDownTime() - keArray[keCount - 1].downTime;
                }

                // A pause over 5000 ms starts a new attempt, and this tap becomes its first knock
                // with no gap.
                if (durFromPreviousEvent > 5000) {
                    // reset the array
                    clearKnockEventArray();
                    durFromPreviousEvent = 0;
                }

                // skip if too long a Down press
                if (duration < 4500 && keCount < KNOCK_MAX_COUNT) {
                    keArray[keCount] = new KnockEvent();
                    keArray[keCount].x = event.getRawX();
                    keArray[keCount].y = event.getRawY();
                    // The quarter uses view-relative coordinates, while x and y keep raw screen
                    // coordinates.
                    keArray[keCount].screenQuarter = getScreenQuarter(event.getX(), event.getY());
                    keArray[keCount].downTime = event.getDownTime();
                    keArray[keCount].duration = duration;
                    keArray[keCount].durFromPreviousEvent = durFromPreviousEvent;
                    keCount++;
                } else {
                    // reset the array
                    clearKnockEventArray();
                }

                // Checked after every lift, including after a clear, when keCount 0 cannot match
                // any five-knock pattern.
                if (isUnlockPattern()) {
                    AppUtils.writeFileSD("Manual Unlock!!!");
                    // Cleared before unlocking so the next lock starts with no knocks left over.
                    clearKnockEventArray();
                    AppUtils.LockSystemButtons(mHomeKeyLocker, mContext, false);

                    // stop Lock (foreground view) service
                    AppUtils.stopLockForegroundService(mContext);

                    // set timer display
                    String strMinutes = String.format("%02d", Integer.parseInt(prefs.getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "15")));
                    String strSec = "00";

                    // The lock length is zero-padded, so "5" shows as "05 : 00".
                    MainActivity.setTimerValue(strMinutes + " : " + strSec);
                    MainActivity.sendAnalyticsEvent("LockScreen", "Manual Unlock", mContext);
                    MainActivity.startActivityAndInterAd(mContext);
                }
            }
        } // end if knock

        return super.dispatchTouchEvent(event);
    }

    //endregion  ============ end of it ============

}
