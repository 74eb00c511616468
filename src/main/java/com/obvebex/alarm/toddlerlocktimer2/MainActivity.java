/*
 * Runs the main timer screen of a lock timer. It starts or stops the overlay service from the
 * play/stop button, shows the countdown and decides whether ads, purchase state, a rate dialog and
 * a biometric prompt appear. Views, preferences, the ad and the tracker sit in static fields, so
 * the static heartbeat Runnable and the static helpers can update the screen without an instance.
 * The countdown is kept in shared preferences as seconds left plus the previous tick time, so time
 * spent while the screen is paused is still subtracted on the next tick. onResume starts the
 * heartbeat and onPause stops it.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;
import com.obvebex.alarm.toddlerlocktimer2.overlay.ViewService;
import com.obvebex.alarm.toddlerlocktimer2.service.TLTAccessibilityService;
import com.obvebex.alarm.toddlerlocktimer2.service.TLTAccessibilityUtils;

import java.util.Calendar;

import libs.mjn.prettydialog.PrettyDialog;

public class MainActivity extends BaseActivity implements BiometricCallback{
    /**
     * Receiver for the permission-check broadcast; it is kept so onDestroy can unregister it.
     */
    BroadcastReceiver br;
    BiometricManager mBiometricManager;
    /**
     * Name of the boolean extra that must be true for the permission-check broadcast to act.
     */
    public static String CHECK_PERMISSIONS = "check_permissions";
    /**
     * Action the receiver registered in onCreate listens for.
     */
    public static String BROADCAST_CHECK_PERMISSIONS = "broadcast_check_permissions";
    private AdView mAdView;
    TextView tvSubscription;
    /**
     * Created at most once per activity by checkIsAppBought and released in onDestroy.
     */
    BillingProcessor bp;
    /**
     * Set to the newest MainActivity in onCreate and cleared in onDestroy; the static rate dialog
     * needs it to know whether a screen can host the dialog.
     */
    static Context mMainActivityContext;
    static SharedPreferences sPref;
    static InterstitialAd mInterstitialAd;
    static Tracker mTracker;
    static AnalyticsTrackers analyticsTrackers;
    /**
     * Static so the static heartbeat and setters can reach the views; setters skip their work when
     * these are null.
     */
    static TextView tvLastedTime;
    static ImageView ivPlayStopButton;

    private static Handler mHandler;
    /**
     * Guards against queuing a second heartbeat chain, because each run re-posts itself.
     */
    private static boolean isTimerHeartbeatRunning;
    private static int mInterval = 1000; // 1 second
    /**
     * Each tick subtracts the whole seconds elapsed since the stored previous tick and writes the
     * new remaining value back. It only does this while a previous tick time is stored, that is,
     * while it is above zero.
     */
    static Runnable mTimerHeartbeat = new Runnable() {
        @Override
        public void run() {
            try {
                // The background alternates with the parity of the wall-clock second, so it blinks
                // once per second.
                if (Calendar.getInstance().get(Calendar.SECOND) % 2 == 0) {
                    setTimerBgr(R.drawable.timer_circle_light);
                } else {
                    setTimerBgr(R.drawable.timer_circle_dark);
                }

                // The value is read from preferences rather than held in memory, so a gap while
                // paused is covered too: after a 30 s pause the first tick subtracts 30.
                long prevTikTime = AppUtils.getPrevTikTime(sPref);
                if( prevTikTime > 0 ) {
                    long currentTime = Calendar.getInstance().getTime().getTime();
                    long diff = currentTime - prevTikTime;
                    // Integer division drops the sub-second part, and prevTikTime moves on by the
                    // whole seconds only. For example, ticks 1700 ms apart subtract 1 second and the
                    // other 700 ms is carried over to the next tick.
                    long lastedSeconds = diff / 1000;
                    long secondsLeft = AppUtils.getLastedSeconds(sPref);
                    secondsLeft = secondsLeft - lastedSeconds;
                    // Only the exact zero crossing is logged; later ticks go negative and are
                    // shown as zero below.
                    if( secondsLeft == 0 ) {
                        AppUtils.writeFileSD("TimerValue = 00:00");
                    }

                    if( secondsLeft <= 0 ) {
                        setTimerValue("00 : 00");
                    }else {
                        // Example: 125 seconds left gives 2 minutes and 5 seconds, shown as "02 :
                        // 05".
                        long minutesLeft = secondsLeft / 60;
                        long secondsPart = secondsLeft % 60;
                        setTimerValue(String.format("%02d", minutesLeft) + " : " + String.format("%02d", secondsPart));
                    }

                    AppUtils.setLastedSeconds(secondsLeft, sPref);
                    // The previous tick time advances only by the counted whole seconds, not to
                    // the current time, so the leftover milliseconds are kept.
                    AppUtils.setPrevTikTime(prevTikTime + lastedSeconds * 1000, sPref);
                }
            } finally {
                // Sits in finally so the next tick is posted even if a step above throws.
                mHandler.postDelayed(mTimerHeartbeat, mInterval);
            }
        }
    };

    private ImageView ivQuizBanner;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Set before anything else so the static rate dialog can use this activity during
            // setup.
            mMainActivityContext = this;
            AppUtils.writeFileSD("Entered MainActivity.onCreate");
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_main);

            MobileAds.initialize(getApplicationContext(),
                    getString(R.string.interstitial_full_screen_tlt_ad_id));

            TrackerInitialization(getApplicationContext());

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            sPref = PreferenceManager.getDefaultSharedPreferences(this);

            // The flag is cleared before the intro starts, so the intro is shown only on the first
            // run.
            if (AppUtils.getIsFirstRun(sPref)) {
                AppUtils.setIsFirstRun(false, sPref);

                Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                startActivityForResult(intent,ACTIVITY_INTRO_REQUEST);
            }

            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The banner is made visible here, but it is only loaded for users without the
            // purchase right; setupBannersVisibility adjusts visibility later.
            if( !AppUtils.getHasRight(sPref) ){
                mAdView.loadAd(adRequest);
            }

            setupInterAd(this);

            mHandler = new Handler();
            tvLastedTime = findViewById(R.id.tvLastedTime);
            ivPlayStopButton = findViewById(R.id.ivPlayStopButton);
            // The configured countdown is stored as a string of minutes. Example: "5" becomes "05
            // : 00". A non-numeric value throws and is caught below.
            String minutesLeft = sPref.getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "15");
            minutesLeft = String.format("%02d", Integer.parseInt(minutesLeft));
            setTimerValue(minutesLeft + " : 00");

            // The icon follows the persisted running flag, so a timer still running from an
            // earlier session shows the stop button.
            if( ! AppUtils.getIsAlarmTimerRunning(sPref) ) {
                setPlayStopButtonSrc(R.drawable.timer_play_button);
            }else {
                setPlayStopButtonSrc(R.drawable.timer_stop_button);
            }

            if ( ivPlayStopButton != null ) {
                ivPlayStopButton.setOnClickListener(v -> {
                    AppUtils.writeFileSD("Clicked ivPlayStopButton");

                    boolean isLockTimerRunning = AppUtils.getIsAlarmTimerRunning(sPref);
                    AppUtils.writeFileSD("isLockTimerRunning = " + isLockTimerRunning);
                    // Starting needs the overlay-related permissions; without them only the
                    // permission check runs and nothing starts.
                    if (!isLockTimerRunning) {
                        sendAnalyticsEvent("Action", "Clicked ivPlayStopButton - play", getApplicationContext());
                        if (isDrawOverlayPermissionGranted()) {
                            // Refreshes the purchase state before the lock starts; it returns at
                            // once if the right is already known or a billing processor exists.
                            checkIsAppBought(getApplicationContext());

                            setPlayStopButtonSrc(R.drawable.timer_stop_button);

                            AppUtils.writeFileSD("starting Service");
                            //To create a foregroundservice
                            Intent serviceIntent = new Intent(getApplicationContext(), ViewService.class);
                            serviceIntent.setAction(ViewService.STARTFOREGROUND_VIEW_SERVICE_ACTION);
                            // From Oreo on, a service started from here must be started as a
                            // foreground service.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            {
                                startForegroundService(serviceIntent);
                            }
                            else
                            {
                                // Prior to Oreo, just start as usual
                                startService(serviceIntent);
                            }
                        } else {
                            checkDrawOverlayPermission();
                        }
                    } else {
                        sendAnalyticsEvent("Action", "Clicked ivPlayStopButton - stop", getApplicationContext());

                        // Stopping always goes through the secret-word check, which stops at once
                        // when no word is set.
                        SecretWordChecking();
                    }
                });
            }

            TextView tvSettings = findViewById(R.id.tvSettings);
            if ( tvSettings != null ) {
                tvSettings.setOnClickListener(v -> {
                    Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(settingsIntent);
                });
            }

            tvSubscription = findViewById(R.id.tvSubscription);
            if( tvSubscription != null ) {
                tvSubscription.setOnClickListener(v -> {
                    // A new biometric prompt is built on each click with this activity as
                    // callback; a successful result only shows a toast.
                    mBiometricManager = new BiometricManager.BiometricBuilder(MainActivity.this)
                            .setTitle(getString(R.string.biometric_title))
                            .setSubtitle(getString(R.string.biometric_subtitle))
                            .setDescription(getString(R.string.biometric_description))
                            .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                            .build();

                    //start authentication
                    mBiometricManager.authenticate(MainActivity.this);
                });
            }
            // Registered only when setup reaches this point; onDestroy unregisters it only if it
            // was created.
            registerCheckPermissionBroadastReciever();
            // -2: rate dialog was due while no activity was shown
            if( AppUtils.getUnlockCount(sPref) == -2){
                setGooglePlayRateDialog();
            }

        } catch (Exception e) {
            AppUtils.writeFileSD("Exception MainActivity.onCreate - " + e.getMessage());
        }

        ivQuizBanner = findViewById(R.id.ivQuizBanner);
        if ( ivQuizBanner != null ) {
            ivQuizBanner.setOnClickListener(v -> launchQuizMarket(MainActivity.this));
        }

        setupBannersVisibility();
    }


    @Override
    public void onSdkVersionNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_failure), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationCancelled() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_cancelled), Toast.LENGTH_LONG).show();
        // The manager exists here because the prompt was built in the subscription click before
        // authenticate was called.
        mBiometricManager.cancelAuthentication();
    }

    @Override
    public void onAuthenticationSuccessful() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(getApplicationContext(), helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_LONG).show();
    }

    /**
     * The button is shown only on Oreo and later when the accessibility service is not yet
     * enabled; clicking it runs the enable check.
     */
    void setupAServiceButton(){
        Button btEnableAService = findViewById(R.id.btEnableAService);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !TLTAccessibilityUtils.isAccessServiceEnabled(this,TLTAccessibilityService.class)) {
            btEnableAService.setVisibility(View.VISIBLE);
        }else{
            btEnableAService.setVisibility(View.GONE);
        }
        btEnableAService.setOnClickListener(v -> {
            TLTAccessibilityUtils.checkAndEnableAccessabiltyService(this);
        });
    }


    /**
     * Returns without changes until onCreate has found the banner and the subscription views.
     * Users with the purchase right see no ad, subscription link or quiz banner.
     */
    void setupBannersVisibility(){
        if( mAdView == null
                || tvSubscription == null ){
            return;
        }

        if( AppUtils.getHasRight(sPref) ) {
            mAdView.setVisibility(View.GONE);
            tvSubscription.setVisibility(View.GONE);
            ivQuizBanner.setVisibility(View.GONE);
        }else{
            mAdView.setVisibility(View.VISIBLE);
            tvSubscription.setVisibility(View.VISIBLE);
            ivQuizBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the button to play, tells the overlay service to stop and releases the lock timer
     * state.
     */
    void StoppingActivities(){
        setPlayStopButtonSrc(R.drawable.timer_play_button);

        AppUtils.writeFileSD("stopping Service");
        //Stopping foregroundViewService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent serviceIntent = new Intent(getApplicationContext(), ViewService.class);
            serviceIntent.setAction(ViewService.STOPFOREGROUND_VIEW_SERVICE_ACTION);
            // While the service's notification is visible, the stop action is delivered through
            // startForegroundService so the running service gets the intent; otherwise the service
            // is stopped directly.
            if(AppUtils.isViewServiceNotificationVisible(this)) {
                startForegroundService(serviceIntent);
            }else{
                stopService(serviceIntent);
            }
        }
        else
        {
            Intent serviceIntent = new Intent(getApplicationContext(), ViewService.class);
            serviceIntent.setAction(ViewService.STOPFOREGROUND_VIEW_SERVICE_ACTION);
            stopService(serviceIntent);
        }
        AppUtils.releaseLockTimer(getApplicationContext());
    }

    /**
     * With no secret word saved, the timer stops at once. Otherwise a dialog asks for the word and
     * stops only on an exact, case-sensitive match. The dialog cannot be closed by back or an
     * outside tap, only by its buttons.
     */
    void SecretWordChecking(){
        final String secretWord = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(SettingsActivity.PREF_KEY_SECRET_WORD, "");
        if( !secretWord.equals("") ) {
            LayoutInflater li = LayoutInflater.from(this);
            final View promptsView = li.inflate(R.layout.prompts, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            final EditText etSecretWord = promptsView
                    .findViewById(R.id.etSecretWord);
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(R.string.button_ok,
                        (dialog, id) -> {
                            if( etSecretWord.getText().toString().equals(secretWord) ){
                                StoppingActivities();
                            }else{
                                Toast.makeText(getApplicationContext(),
                                        R.string.prompt_secret_word_error,
                                        Toast.LENGTH_LONG).show();
                            }
                        })
                .setNegativeButton(R.string.button_cancel,
                        (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            StoppingActivities();
        }
    }

    /**
     * Runs only while no tracker exists, so repeated calls are cheap. An IllegalStateException
     * from initialize is logged, and getting the shared instance is still attempted.
     */
    static void TrackerInitialization(Context context){
        //Tracking
        if( mTracker == null ) {
            // Obtain the shared Tracker instance.
            try {
                AnalyticsTrackers.initialize(context);
            } catch (IllegalStateException e) {
                AppUtils.writeFileSD(e.getMessage());
            }
            if( analyticsTrackers == null ){
                analyticsTrackers =AnalyticsTrackers.getInstance();
            }
            mTracker = analyticsTrackers.get(AnalyticsTrackers.Target.APP);
        }
    }

    /**
     * Replaces the static interstitial each time and loads it only for users without the purchase
     * right; callers may show it later once it is loaded.
     */
    static void setupInterAd(Context context){
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(
                R.string.interstitial_full_screen_tlt_ad_id));
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        if( !AppUtils.getHasRight(sPref) ){
            mInterstitialAd.loadAd(interstitialAdRequest);
        }
    }

    /**
     * The receiver runs the permission check only when the broadcast carries the CHECK_PERMISSIONS
     * extra set to true.
     */
    void registerCheckPermissionBroadastReciever(){
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.writeFileSD("receiving CHECK_PERMISSIONS Broadcast");
                if( intent.getBooleanExtra(CHECK_PERMISSIONS, false) ){
                    checkDrawOverlayPermission();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BROADCAST_CHECK_PERMISSIONS);
        registerReceiver(br, filter);
    }

    /**
     * Derives the purchase right from billing. If the billing service is unavailable the right is
     * set to false. Otherwise the right is set once the processor reports that it is initialized.
     */
    void checkIsAppBought(Context context){
        if( AppUtils.getHasRight(sPref) || bp != null){
            return;
        }
        if( BillingProcessor.isIabServiceAvailable(context) ){
            bp = new BillingProcessor(context, context.getResources().getString(R.string.google_play_license_key),
                    new BillingProcessor.IBillingHandler() {
                        @Override
                        public void onProductPurchased(String productId, TransactionDetails details) {
                            // A new purchase sets the right, but the banners only change on the
                            // next call to setupBannersVisibility, such as in onResume.
                            AppUtils.setHasRight(true, sPref);
                        }

                        @Override
                        public void onBillingError(int errorCode, Throwable error) {
                        }

                        @Override
                        public void onBillingInitialized() {
                            /*
                             * Called when BillingProcessor was initialized and it's ready to purchase
                             */
                            //Check IsPurchased
                            if (bp.isPurchased("com.obvebex.alarm.toddlerlocktimer2.buy_1")
                                    || bp.isSubscribed("com.obvebex.alarm.toddlerlocktimer.subscribe_discount")) {
                                AppUtils.setHasRight(true, sPref);
                            } else {
                                AppUtils.setHasRight(false, sPref);
                            }
                            setupBannersVisibility();
                        }

                        @Override
                        public void onPurchaseHistoryRestored() {
                            /*
                             * Called when purchase history was restored and the list of all owned PRODUCT ID's
                             * was loaded from Google Play
                             */
                        }
                    });
        }else{
            AppUtils.setHasRight(false, sPref);
        }
    }

    /**
     * Runs the first tick right away; that tick posts the next one, so the chain continues every
     * second until stopTimerHeartbeat.
     */
    public static void startTimerHeartbeat() {
        if( mTimerHeartbeat != null && mHandler != null ) {
            mTimerHeartbeat.run();
            isTimerHeartbeatRunning = true;
        }
    }

    /**
     * Removes pending ticks; a tick already running will still post one more, since its finally
     * block runs after this.
     */
    public static void stopTimerHeartbeat() {
        if( mTimerHeartbeat != null && mHandler != null ) {
            mHandler.removeCallbacks(mTimerHeartbeat);
            isTimerHeartbeatRunning = false;
        }
    }

    public static void setPlayStopButtonSrc(int resId){
        if( ivPlayStopButton != null ){
            ivPlayStopButton.setImageResource(resId);
        }
    }

    public static void setTimerBgr(int resId){
        if( tvLastedTime != null ){
            tvLastedTime.setBackgroundResource(resId);
        }
    }

    public static void setTimerValue(String value){
        if( tvLastedTime != null ){
            tvLastedTime.setText(value);
        }
    }

    /**
     * Only records a request; onStart of this activity reads the flag and shows the interstitial.
     */
    public static void startActivityAndInterAd(Context context){
        SharedPreferences sharedPreferencesInterAd = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPrefUtils.saveStartInterstitialAd(true, sharedPreferencesInterAd);
    }
    @Override
    protected void onStart(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        super.onStart();
        AppUtils.writeFileSD("Entered MainActivity.onStart");
        // The flag is reset before showing, so one request shows at most one ad.
        if(SharedPrefUtils.loadStartInterstitialAd(sp) == true){
            SharedPrefUtils.saveStartInterstitialAd(false, sp);
            showInterAd(this);
        }
    }
    /**
     * After a 500 ms delay, either shows the rate dialog or counts the unlock and shows an
     * interstitial. Once the count reaches the threshold, the rate dialog is shown if a
     * MainActivity exists. If none exists, the count is set to -2 so the next onCreate shows it.
     */
    public static void showInterAd(Context context){
        Handler interAdRun = new Handler();
        interAdRun.postDelayed(() -> {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int count = AppUtils.getUnlockCount(sharedPreferences);
            if(count >= AppUtils.COUNT_TO_RATE_DIALOG){
                if(mMainActivityContext != null) {
                    setGooglePlayRateDialog();
                }else{
                    AppUtils.setUnlockCount(-2, sharedPreferences);
                }
            }else{
                // -1: the rate dialog is no longer shown
                if(count > -1) {
                    count++;
                    AppUtils.setUnlockCount(count, sharedPreferences);
                }
                if(!AppUtils.getHasRight(sharedPreferences)
                        && mInterstitialAd  != null){
                    // An ad that is already loaded is shown now. Otherwise a reload is requested
                    // and the listener shows the ad when it arrives.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        sendAnalyticsEvent("View", "InterstitialAd on screen", context);
                    } else {
                        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(interstitialAdRequest);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                    sendAnalyticsEvent("View", "InterstitialAd on screen", context);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        });
                    }
                }else if(!AppUtils.getHasRight(sharedPreferences)){
                    //Try to setup interAd
                    MainActivity.setupInterAd(context);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                sendAnalyticsEvent("View", "InterstitialAd on screen", context);
                            }
                        }
                    });
                }
            }
        },500);
    }
    /**
     * Does nothing without a live MainActivity. Rate and No set the count to -1, so the dialog is
     * not offered again. Later resets it to 0, so counting starts over toward the threshold.
     */
    private static void setGooglePlayRateDialog(){
        if(mMainActivityContext == null){
            return;
        }
        PrettyDialog pDialogRateApp = new PrettyDialog(mMainActivityContext);
        pDialogRateApp
                .setTitle(mMainActivityContext.getResources().getString(R.string.rate_our_app))
                .setTitleColor(R.color.pdlg_color_blue)
                .setIcon(R.drawable.pdlg_icon_info)
                .setIconTint(R.color.pdlg_color_blue)
                .setMessage(mMainActivityContext.getResources().getString(R.string.rate_our_app_full))
                .setMessageColor(R.color.pdlg_color_gray)
                .addButton(
                        mMainActivityContext.getResources().getString(R.string.rate_our_app_ok),
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_green,
                        () -> {
                            launchMarket(mMainActivityContext);
                            AppUtils.setUnlockCount(-1, sPref);
                            pDialogRateApp.dismiss();
                        }
                )
                .addButton(
                        mMainActivityContext.getResources().getString(R.string.rate_our_app_later),
                        R.color.pdlg_color_black,
                        R.color.pdlg_color_gray,
                        () -> {
                            AppUtils.setUnlockCount(0, sPref);
                            pDialogRateApp.dismiss();
                        }
                )
                .addButton(
                        mMainActivityContext.getResources().getString(R.string.rate_our_app_no),
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_black,
                        () -> {
                            AppUtils.setUnlockCount(-1, sPref);
                            pDialogRateApp.dismiss();
                        }
                );
        pDialogRateApp.show();
    }
    /**
     * Opens this app's own store page; without an app able to handle the market link, only a toast
     * is shown.
     */
    private static void launchMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens another app's store page, with referral parameters added to the link; it fails the
     * same way as launchMarket.
     */
    private static void launchQuizMarket(Context context) {
        String urlDownloadInDevStr = "market://details?id=com.bco.quiz.william.shakespeare"
                + "&utm_source=tlt&utm_medium=referral&utm_campaign=bco";
        Uri uri = Uri.parse(urlDownloadInDevStr);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Dropped silently while no tracker exists.
     */
    public static void sendAnalyticsActivityName(String activityName){
        if (mTracker != null) {
            // Send the name of the screen
            mTracker.setScreenName(activityName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    /**
     * With no tracker the event is lost, but initialization is attempted so later events can be
     * sent.
     */
    public static void sendAnalyticsEvent(String category, String action, Context context){
        if (mTracker != null) {
            // Send the event
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }else {
            TrackerInitialization(context);
        }
    }
    @Override
    protected void onResume() {
        AppUtils.writeFileSD("Entered MainActivity.onResume");
        super.onResume();

        sendAnalyticsActivityName("MainActivity");

        if (mAdView != null) {
            mAdView.resume();
        }

        // While stopped, the display is reset to the configured countdown, so a changed setting
        // shows on return from Settings.
        boolean isLockTimerRunning = AppUtils.getIsAlarmTimerRunning(sPref);
        if( ! isLockTimerRunning ) {
            String minutesLeft = sPref.getString(SettingsActivity.PREF_KEY_LOCK_COUNTDOWN, "15");
            minutesLeft = String.format("%02d", Integer.parseInt(minutesLeft));
            setTimerValue(minutesLeft + " : 00");
            setPlayStopButtonSrc(R.drawable.timer_play_button);
        }else {
            setPlayStopButtonSrc(R.drawable.timer_stop_button);
        }

        // The flag check keeps a second tick chain from being queued when resume follows another
        // resume without a pause.
        if( isLockTimerRunning && ! isTimerHeartbeatRunning){
            startTimerHeartbeat();
        }

        // Re-checks billing and refreshes the banners and the accessibility button each time the
        // screen returns.
        checkIsAppBought(getApplicationContext());
        setupBannersVisibility();
        setupAServiceButton();
    }

    @Override
    protected void onPause() {
        AppUtils.writeFileSD("Entered MainActivity.onPause");
        // Stops the heartbeat while hidden; the stored previous tick time makes the next tick
        // cover the paused period.
        if ( isTimerHeartbeatRunning) {
            stopTimerHeartbeat();
        }
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppUtils.writeFileSD("Entered MainActivity.onDestroy");
        // Static references are cleared only if they belong to this instance, so an old instance
        // destroyed after a newer one was created keeps the newer views.
        if (mMainActivityContext == this) {
            mMainActivityContext = null;
            tvLastedTime = null;
            ivPlayStopButton = null;
        }
        if (bp != null) {
            bp.release();
        }
        if( br != null ) {
            unregisterReceiver(br);
        }

        if (mAdView != null) {
            mAdView.destroy();
        }


        super.onDestroy();
    }

    /**
     * Below Marshmallow this always returns true. From Marshmallow on it needs overlay drawing,
     * permission to write system settings and notification policy access, and any one missing
     * makes it false.
     */
    public boolean isDrawOverlayPermissionGranted(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result =  Settings.canDrawOverlays(this);
            if (Settings.System.canWrite(this) == false){
                result = false;
            }

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if(nm.isNotificationPolicyAccessGranted() == false){
                result = false;
            }

        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu (this adds items to the action bar if it is present).
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the info item is handled here and opens the about screen; returning false leaves
        // other items to the default handling.
        if( id==R.id.action_info ){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }

        return false;
    }
}
