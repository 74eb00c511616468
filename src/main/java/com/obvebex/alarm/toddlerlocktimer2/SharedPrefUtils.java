/*
 * Provides static save and load pairs over a SharedPreferences object that the caller passes in.
 * They cover the ringer mode, five stream volumes, an interstitial-ad flag, the overlay state and
 * the knock-or-biometric choice. Each pair uses its own private key, so a value is read back only
 * from the same preferences file it was saved to. Every save uses commit(), which writes
 * synchronously on the calling thread; the boolean it returns is ignored. A load before any save
 * returns the default, 0 for integers and false for booleans, which cannot be told apart from a
 * saved 0 or false.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import android.content.SharedPreferences;

public class SharedPrefUtils {

	// Save ringer mode
	private static String SAVED_RingerMode ="ringer_mode";

	// Save stream volume
	private static String SAVED_SystemStreamVolume        = "system_stream_volume";
	/**
	 * Each stream volume has its own key, so saving one never overwrites another.
	 */
	private static String SAVED_NotificationStreamVolume  = "notification_stream_volume";
	private static String SAVED_AlarmStreamVolume         = "alarm_stream_volume";
	private static String SAVED_RingStreamVolume          = "ring_stream_volume";
	private static String SAVED_MusicStreamVolume         = "music_stream_volume";

    /**
     * Indented differently from its neighbours but private and static like them.
     */
    private static String SAVED_StartInterstitialAd       = "start_interstitial_ad";

	/**
	 * Read and written only through the overlay pair below.
	 */
	private static String SAVED_IsOverlayTurnedOn         = "is_overlay_turned_on";



	/*******************************************************************
	 *
 	 *    Ringer mode save and load
 	 *
	 *******************************************************************/
	public static void saveRingerMode(int ringerMode, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SAVED_RingerMode, ringerMode);
		// commit blocks until the value is written to disk, so a load right after sees it.
		editor.commit();
	}


	public static int loadRingerMode(SharedPreferences sharedPref) {
		// Returns 0 when no ringer mode has been saved yet.
		return sharedPref.getInt(SAVED_RingerMode, 0);
	}


	/*******************************************************************
	 *
	 *    Stream Volume save and load
	 *
	 *******************************************************************/

	public static void saveSystemStreamVolume(int save, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SAVED_SystemStreamVolume, save);
		editor.commit();
	}


	public static int loadSystemStreamVolume(SharedPreferences sharedPref) {
		// Returns 0 when nothing has been saved, the same as a saved volume of 0.
		return sharedPref.getInt(SAVED_SystemStreamVolume, 0);
	}


	public static void saveNotificationStreamVolume(int save, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SAVED_NotificationStreamVolume, save);
		editor.commit();
	}


	public static int loadNotificationStreamVolume(SharedPreferences sharedPref) {
		// Like the other volume loads, this falls back to 0 if the key is missing.
		return sharedPref.getInt(SAVED_NotificationStreamVolume, 0);
	}


	public static void saveAlarmStreamVolume(int save, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SAVED_AlarmStreamVolume, save);
		editor.commit();
	}


	public static int loadAlarmStreamVolume(SharedPreferences sharedPref) {
		// Reads only the alarm key. A saved system volume never leaks in here.
		return sharedPref.getInt(SAVED_AlarmStreamVolume, 0);
	}


	public static void saveRingStreamVolume(int save, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SAVED_RingStreamVolume, save);
		editor.commit();
	}


	public static int loadRingStreamVolume(SharedPreferences sharedPref) {
		// Defaults to 0 when the ring volume was never stored.
		return sharedPref.getInt(SAVED_RingStreamVolume, 0);
	}


	public static void saveMusicStreamVolume(int save, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SAVED_MusicStreamVolume, save);
		editor.commit();
	}


	public static int loadMusicStreamVolume(SharedPreferences sharedPref) {
		// Defaults to 0 when the music volume was never stored.
		return sharedPref.getInt(SAVED_MusicStreamVolume, 0);
	}


    /**
     * Save whether to start the interstitial ad
     *
     * @param isStartIntersititialAd  whether start interstitial ad in boolean
     *
     * @param sharedPref   shared preference
     */
	public static void saveStartInterstitialAd(boolean isStartIntersititialAd, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(SAVED_StartInterstitialAd, isStartIntersititialAd);
		// The flag is on disk once this returns, because commit is synchronous.
		editor.commit();
	}


    public static boolean loadStartInterstitialAd(SharedPreferences sharedPref) {
        // False until some caller saves true.
        return sharedPref.getBoolean(SAVED_StartInterstitialAd, false);
    }


    /**
     * Save the overlay status
     *
     * @param isOverlayTurnedOn   whether the overlay is turned on
     *
     * @param sharedPref   shared preference
     */
	public static void saveIsOverlayTurnedOn(boolean isOverlayTurnedOn, SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(SAVED_IsOverlayTurnedOn, isOverlayTurnedOn);
		editor.commit();
	}


    /**
     * Load whether the overlay is turned on
     *
     * @param sharedPref   shared preference
     */
	public static boolean loadIsOverlayTurnedOn(SharedPreferences sharedPref) {
        // False until a save records the overlay as on, so a fresh install reads as off.
        return sharedPref.getBoolean(SAVED_IsOverlayTurnedOn, false);
	}


    /**
     * Save Knock or Biometric Setting
     * @param knockOrBiometric The setting in string
     * @param sPref    shrared preference
     */
    public static void saveKnockOrBiometric(String knockOrBiometric, SharedPreferences sPref) {
		SharedPreferences.Editor editor = sPref.edit();
		// Uses the settings screen's own preference key rather than a private one here, so the
		// preference UI and this method read and write the same value.
		editor.putString(SettingsActivity.PREF_KEY_KNOCK_OR_BIOMETRIC, knockOrBiometric);
		editor.commit();
    }

}
