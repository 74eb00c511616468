/*
 * Runs an accessibility service that publishes itself through a static accessor once it is
 * connected, and lets callers switch a full-screen black overlay window on and off. switchOverlay
 * adds or removes the overlay through the WindowManager, then resumes or pauses a BlockStatusBar
 * so the two stay in step. Incoming events are only logged. When the service is unbound, the
 * static reference is cleared and any overlay still showing is removed.
 */
package com.obvebex.alarm.toddlerlocktimer2.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvebex.alarm.toddlerlocktimer2.BlockStatusBar;
import com.obvebex.alarm.toddlerlocktimer2.R;

public class TLTAccessibilityService extends AccessibilityService {

    /**
     * This is null until onServiceConnected finishes and null again after onUnbind, so callers of
     * getSharedInstance must check for null before using it.
     */
    private static TLTAccessibilityService sSharedInstance;
    public static TLTAccessibilityService getSharedInstance() {
        return sSharedInstance;
    }

    BlockStatusBar mBlockStatusBar;

    /**
     * This holds the overlay view while it is attached to the WindowManager and is null otherwise;
     * switchOverlay reads it to decide whether to add or remove the overlay.
     */
    public RelativeLayout relativeLayout;

    public TLTAccessibilityService() { }

    /**
     * Service Must Set Configuration
     *
     * This is where I configure the accessibility service so that way
     * it receives the events that make the app work.
     *
     */

    public static int OVERLAY_SYSTEM_WINDOW_HEIGHT = 250;

    @Override
    protected void onServiceConnected(){

        super.onServiceConnected();

        Log.i("A-service - connect", "connected");

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();

        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.eventTypes = AccessibilityEvent.TYPE_WINDOWS_CHANGED;
        // Each assignment replaces the one before, so the mask that reaches setServiceInfo is
        // TYPES_ALL_MASK, which covers every event type.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;

        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;

        // A null package list means events from every app are delivered.
        info.packageNames = null;

        setServiceInfo(info);

        // The instance is published only after setServiceInfo, so getSharedInstance never returns
        // a service that is still being configured.
        sSharedInstance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared here so a disconnected service is never handed out; its overlay goes with it.
        sSharedInstance = null;
        // switchOverlay toggles, so calling it only when the overlay exists makes it a removal,
        // which also pauses the status bar blocker.
        if (relativeLayout != null) {
            switchOverlay();
        }
        return super.onUnbind(intent);
    }

    /**
     * Service Must Have Contract For Receiveing Events
     *
     * This is the contract with Android that allows us to receive events. Once
     * the setServiceInfo(AccessibilityServiceInfo info) is set with correct info, this
     * will get called.
     */

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.i("A-service - event", Integer.toString(event.getEventType()));
    }

    @Override
    public void onInterrupt(){
        Log.i("A-service - connect", "interrupt");
    }

    private void switchBlockStatusBar(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The blocker is created on first use and kept afterwards, so switching off pauses it
            // instead of discarding it.
            if (mBlockStatusBar == null)
                mBlockStatusBar = new BlockStatusBar(this, true);

            if (on) {
                // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS dismisses open system dialogs, such as
                // the notification shade, before blocking resumes.
                Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                this.sendBroadcast(closeIntent);

                mBlockStatusBar.setIsPaused(false);
                mBlockStatusBar.collapseNow();
            } else {
                mBlockStatusBar.setIsPaused(true);
            }
        }
    }

    public boolean switchOverlay() {

        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // This acts as a toggle: an existing overlay is removed and the field cleared, otherwise a
        // new overlay is built and attached.
        if (relativeLayout != null) {
            wm.removeView(relativeLayout);
            relativeLayout = null;
        } else {
            relativeLayout = new RelativeLayout(this);

            int OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // The window height is the display height plus OVERLAY_SYSTEM_WINDOW_HEIGHT, so a
            // 2000-pixel display gives 2250; that reaches past the reported height, which can
            // leave out the navigation bar.
            int height = displayMetrics.heightPixels;

            // On Android O and later, app overlay windows use TYPE_APPLICATION_OVERLAY in place of
            // TYPE_SYSTEM_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            // FLAG_NOT_TOUCHABLE lets touches pass through to the windows below,
            // FLAG_NOT_FOCUSABLE keeps key input away from the overlay, and FLAG_LAYOUT_NO_LIMITS
            // lets it extend beyond the screen bounds.
            final WindowManager.LayoutParams localLayoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                //Cover All Width and All Height + Navigation Bar
                ? new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    height + OVERLAY_SYSTEM_WINDOW_HEIGHT,
                    OVERLAY_TYPE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    PixelFormat.TRANSLUCENT)

                //Cover All Width and All Height + Navigation Bar
                : new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    height + OVERLAY_SYSTEM_WINDOW_HEIGHT,
                    OVERLAY_TYPE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    PixelFormat.TRANSLUCENT);

            localLayoutParams.alpha = 1.0f;
            relativeLayout.setLayoutParams(localLayoutParams);
            relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));

            wm.addView(relativeLayout, localLayoutParams);
        }

        // The status bar blocker follows the overlay: it is active while the overlay shows and
        // paused once the overlay is removed.
        switchBlockStatusBar(relativeLayout != null);

        // A true result means the overlay is now showing.
        return relativeLayout != null;
    }
}
