/*
 * Process-wide singleton holding the lock overlay view and home key locker, and acting as the
 * biometric callback. setCurrentOverlay must be called before showView or hideView, which switch
 * the view's visibility, lock or release the system buttons and track the shown flag. When the
 * unlock preference is "1", showView also opens a biometric prompt; success stops the lock service
 * and opens the main activity, and a cancelled prompt is opened again.
 */
package com.obvebex.alarm.toddlerlocktimer2.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.preference.PreferenceManager;
import android.view.View;

import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;
import com.obvebex.alarm.toddlerlocktimer2.HomeKeyLocker;
import com.obvebex.alarm.toddlerlocktimer2.MainActivity;
import com.obvebex.alarm.toddlerlocktimer2.SettingsActivity;

public class ViewHolder implements BiometricCallback {

    //region  ============ Declarations ============
    View currentOverlay;
    private HomeKeyLocker mHomeKeyLocker;
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static ViewHolder instance;
    /**
     * Static and replaced by every getInstance call, so it holds the context of the most recent
     * caller.
     */
    private static Context mContext;
    /**
     * Changed only by showView and hideView.
     */
    private boolean shown;

    private BiometricManager mBiometricManager;

    //endregion  ============ end of it ============


    //region  ============ Construction ============

    private ViewHolder(Context c) {
        mContext = c;
        mBiometricManager = new BiometricManager.BiometricBuilder(mContext)
                .setTitle("Title")
                .setSubtitle("Subtitle")
                .setDescription("Description")
                .setNegativeButtonText("Cancel")
                .build();
    }

    private void init() {
    }

    //endregion  ============ end of it ============


    //region  ============ Methods ============

    void showView() {
        AppUtils.writeFileSD("Entered ViewHolder.showView");
        currentOverlay.setVisibility(View.VISIBLE);
        AppUtils.LockSystemButtons(mHomeKeyLocker, mContext, true);

        shown = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String unlockPref = prefs.getString(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC, "0");
        // "1" selects biometric unlock; tap unlocking in the overlay view uses "0".
        if (unlockPref.equals("1")) {
            mBiometricManager.authenticate(this);
        }
    }

    void hideView() {
        AppUtils.writeFileSD("Entered ViewHolder.hideView");
        currentOverlay.setVisibility(View.GONE);
        AppUtils.LockSystemButtons(mHomeKeyLocker, mContext, false);

        shown = false;
    }

    /**
     * The first call builds the instance with the application context; each call also overwrites
     * mContext with the context given.
     */
    static ViewHolder getInstance(Context c) {
        mContext = c;
        if (instance == null) {
            instance = new ViewHolder(c.getApplicationContext());
            instance.init();
        }
        return instance;
    }

    void setCurrentOverlay(View view) {
        currentOverlay = view;
    }

    void setHomeKeyLocker(HomeKeyLocker homeKeyLocker) {
        mHomeKeyLocker = homeKeyLocker;
    }

    View getCurrentOverlay() {
        return currentOverlay;
    }

    public boolean isShown() { return shown; }

    //endregion  ============ end of it ============


    //region ============ Biometric Callbacks ============

    @Override
    public void onSdkVersionNotSupported() { }

    @Override
    public void onBiometricAuthenticationNotSupported() { }

    @Override
    public void onBiometricAuthenticationNotAvailable() { }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() { }

    @Override
    public void onBiometricAuthenticationInternalError(String error) { }

    @Override
    public void onAuthenticationFailed() { }

    @Override
    public void onAuthenticationCancelled() {
        // Called when the prompt is cancelled, leaving the overlay in place.
        mBiometricManager.cancelAuthentication();
    }

    @Override
    public void onAuthenticationSuccessful() {
        // Does not hide the view or change the shown flag itself; unlocking goes through stopping
        // the lock service.
        AppUtils.writeFileSD("Biometric UnLock!!!");
        // stop Lock (foreground view) service
        AppUtils.stopLockForegroundService(mContext);
        MainActivity.sendAnalyticsEvent("LockScreen", "Biometric Unlock", mContext);
        MainActivity.startActivityAndInterAd(mContext);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) { }

    /**
     * Only the two cancellation codes re-prompt; any other error leaves the prompt closed.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // ask again when the prompt was cancelled
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
            mBiometricManager.authenticate(this);
        }
    }

    //endregion ============ end of it ============
}
