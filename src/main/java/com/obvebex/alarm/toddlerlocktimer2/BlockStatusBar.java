/*
 * Keeps the notification panel shut by collapsing it over and over through reflection. The
 * constructor stores the context and the pause flag, then calls collapseNow. collapseNow creates a
 * Handler if needed and posts a runnable. That runnable finds StatusBarManager's collapse method,
 * invokes it on the "statusbar" service, and reposts itself every 100 ms while not paused.
 * setIsPaused(true) clears every pending callback and so ends the loop. Setting it back to false
 * does not restart the loop; collapseNow has to be called again.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BlockStatusBar {


    private String LOG_TAG = "BlockStatusBar";
    private Context context = null;
    /**
     * Public, and shared by the repeating runnable and setIsPaused. Both post to it or clear it.
     */
    public Handler collapseNotificationHandler;
    private boolean currentFocus;
    /**
     * Checked at the start of collapseNow and again after each collapse, so a change takes effect
     * within one 100 ms cycle.
     */
    private boolean isPaused;
    /**
     * Used to invoke collapse status bar
     */
    private Method collapseStatusBar = null;


    /**
     * Constructor. To init the class to prevent status bar from extending
     *
     * @param context  context used to get the status bar service
     * @param isPaused whether collapsing is paused
     */
    public BlockStatusBar(Context context, boolean isPaused) {
        this.context = context;
        this.isPaused = isPaused;
        collapseNow();
    }


    public void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
        if (isPaused && collapseNotificationHandler != null) {
            // Passing null removes every runnable and message queued on this handler, which stops
            // the collapse loop at once.
            collapseNotificationHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Method which collapse notification panel
     */
    public void collapseNow() {

        // Initialize 'collapseNotificationHandler'
        if (collapseNotificationHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first call must
            // come from a thread that has one, such as the main thread.
            collapseNotificationHandler = new Handler();
        }

        // If the class is paused when this is called, nothing is posted at all.
        if (!currentFocus && !isPaused) {
            Runnable collapseRunnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        // Use reflection to trigger a method from 'StatusBarManager'
                        @SuppressLint("WrongConstant") Object statusBarService = context.getSystemService("statusbar");
                        Class<?> statusbarManager = null;

                        try {
                            // If this lookup fails, statusbarManager stays null. The getMethod
                            // call below then throws, the outer catch logs it, and no repost
                            // happens.
                            statusbarManager = Class.forName("android.app.StatusBarManager");
                        } catch (ClassNotFoundException e) {
                            Log.e(LOG_TAG, "" + e.getMessage());
                        }

                        // JELLY_BEAN is API 16. Levels 17 and up call collapsePanels, and 16 and
                        // below call collapse.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            try {
                                collapseStatusBar = statusbarManager.getMethod("collapsePanels");
                            } catch (NoSuchMethodException e) {
                                Log.e(LOG_TAG, "" + e.getMessage());
                            }
                        } else {
                            try {
                                collapseStatusBar = statusbarManager.getMethod("collapse");
                            } catch (NoSuchMethodException e) {
                                Log.e(LOG_TAG, "" + e.getMessage());
                            }
                        }

                        collapseStatusBar.setAccessible(true);

                        try {
                            // Invokes the method on the service object fetched above. The method
                            // is looked up again on every cycle.
                            collapseStatusBar.invoke(statusBarService);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                        // Repeats every 100 ms. For example, a panel pulled down stays open for at
                        // most about a tenth of a second.
                        if (!currentFocus && !isPaused) {
                            // delay the next event collapseNotificationHandler
                            collapseNotificationHandler.postDelayed(this, 100);
                        }

                        if (!currentFocus && isPaused) {
                            // Covers a pause that arrives while this run is executing, clearing
                            // anything still queued.
                            collapseNotificationHandler.removeCallbacksAndMessages(null);
                        }

                    } catch (Exception ex) {
                        // Any other failure ends here without a repost, so the loop stops until
                        // collapseNow runs again.
                        Log.e("MSG", "" + ex.getMessage());
                    }
                }
            };

            // The first collapse runs after 1 ms. Later ones follow the 100 ms repost above.
            collapseNotificationHandler.postDelayed(collapseRunnable, 1);
        }

    }

}
