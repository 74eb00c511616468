/*
 * Stand-in for the com.an.biometric library's manager (not served here). authenticate reports the
 * first failing check of BiometricUtils to its callback, else runs the platform's BiometricPrompt
 * with the built texts and relays its outcome; the negative button reports a cancel.
 */
package com.an.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public class BiometricManager {

    private final Context mContext;
    private final String mTitle;
    private final String mSubtitle;
    private final String mDescription;
    private final String mNegativeButtonText;
    private CancellationSignal mCancellationSignal;

    private BiometricManager(BiometricBuilder builder) {
        mContext = builder.mContext;
        mTitle = builder.mTitle;
        mSubtitle = builder.mSubtitle;
        mDescription = builder.mDescription;
        mNegativeButtonText = builder.mNegativeButtonText;
    }

    /**
     * Unlike the library, which reports a null context, title, subtitle, description or negative
     * button text through onBiometricAuthenticationInternalError, this stub checks none of them
     * and never calls that method; a null title or button text goes on to the platform's
     * BiometricPrompt.Builder, which throws IllegalArgumentException.
     */
    public void authenticate(BiometricCallback callback) {
        if (!BiometricUtils.isSdkVersionSupported()) {
            callback.onSdkVersionNotSupported();
        } else if (!BiometricUtils.isPermissionGranted(mContext)) {
            callback.onBiometricAuthenticationPermissionNotGranted();
        } else if (!BiometricUtils.isHardwareSupported(mContext)) {
            callback.onBiometricAuthenticationNotSupported();
        } else if (!BiometricUtils.isFingerprintAvailable(mContext)) {
            callback.onBiometricAuthenticationNotAvailable();
        } else {
            displayBiometricPrompt(callback);
        }
    }

    public void cancelAuthentication() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    private void displayBiometricPrompt(BiometricCallback callback) {
        Executor executor = mContext.getMainExecutor();
        mCancellationSignal = new CancellationSignal();
        new BiometricPrompt.Builder(mContext)
                .setTitle(mTitle)
                .setSubtitle(mSubtitle)
                .setDescription(mDescription)
                .setNegativeButton(mNegativeButtonText, executor,
                        (dialog, which) -> callback.onAuthenticationCancelled())
                .build()
                .authenticate(mCancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        callback.onAuthenticationSuccessful();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                });
    }

    public static class BiometricBuilder {

        private final Context mContext;
        private String mTitle;
        private String mSubtitle;
        private String mDescription;
        private String mNegativeButtonText;

        public BiometricBuilder(Context context) {
            mContext = context;
        }

        public BiometricBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            mNegativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
