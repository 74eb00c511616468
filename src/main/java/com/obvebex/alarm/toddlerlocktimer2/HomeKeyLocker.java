package com.obvebex.alarm.toddlerlocktimer2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the home and back keys while the lock is shown: a window that takes key focus and eats
 * those keys, while touches pass through to the lock overlay beneath.
 */
public class HomeKeyLocker {

    private WindowManager mWindowManager;
    private View mKeyLockView;

    public void lock(Context context) {
        if (mKeyLockView != null) {
            return;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mKeyLockView = new View(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();
                return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
                        || super.dispatchKeyEvent(event);
            }
        };

        int LAYOUT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Not FLAG_NOT_FOCUSABLE, so the keys come here; FLAG_NOT_TOUCHABLE lets the knocks through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        mWindowManager.addView(mKeyLockView, layoutParams);
    }

    /**
     * Does nothing when not locked.
     */
    public void unlock() {
        if (mKeyLockView != null) {
            mWindowManager.removeView(mKeyLockView);
            mKeyLockView = null;
        }
    }
}
