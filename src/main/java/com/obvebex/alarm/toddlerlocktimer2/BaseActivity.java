package com.obvebex.alarm.toddlerlocktimer2;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;

/**
 * BaseActivity : checks the permissions the app needs whenever it is resumed.
 *
 */
public class BaseActivity extends AppCompatActivity {

    // A request code's purpose is to match the result of a "startActivityForResult" with
    // the type of the original request.  Choose any value.
    public static final int ACTIVITY_INTRO_REQUEST         = 135;
    /**
     * Each request code must stay distinct, so that onActivityResult can tell the overlay screen's
     * result from the write-settings screen's result.
     */
    public static       int REQUEST_CODE_OVERLAY           = 1001;
    public static       int REQUEST_CODE_WRITE             = 1002;
    public static       int REQUEST_CODE_PERM              = 1003;

    /**
     * Static and reassigned by every subclass's onCreate. It always points at the same default
     * preferences file.
     */
    static SharedPreferences sPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPref = PreferenceManager.getDefaultSharedPreferences(this);
    }


    @Override
    protected void onResume() {
        // The logging comes before super.onResume, so the entry is written even if resuming fails.
        AppUtils.writeFileSD("Entered BaseActivity.onResume");
        super.onResume();
        // This runs on every resume, so a permission revoked in system settings is asked for again
        // the next time any subclass comes to the front.
        checkDrawOverlayPermission();
    }


    /**
     * Each permission that is missing opens its own screen, so several settings screens can stack
     * on top of each other in one pass. Nothing happens below API 23, where these checks and
     * settings screens do not exist.
     */
    public void checkDrawOverlayPermission() {
        AppUtils.writeFileSD("checkDrawOverlayPermission !!!");

        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Overlay and write-settings access can only be granted on a system settings screen,
            // not through requestPermissions, so each one is started for a result.
            if (!Settings.canDrawOverlays(this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            }

            if (!Settings.System.canWrite(this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE_WRITE);
            }

            /** Permission for writing to external storage */
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer to this request arrives in onRequestPermissionsResult, not in
                // onActivityResult.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                     Manifest.permission.WRITE_SETTINGS},
                        REQUEST_CODE_PERM);
            }

            /** Ask for notification policy access if it is not granted yet **/
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if(!notificationManager.isNotificationPolicyAccessGranted()){
                Toast.makeText(this, getString(R.string.please_turn_on) + " "
                                     + getString(R.string.app_name), Toast.LENGTH_LONG).show();
                // This is started without a request code, so no result comes back. Access is
                // checked again on the next onResume.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** check if received result code
         is equal to our requested code for draw permission  */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // resultCode is ignored. The setting itself is read again, because it is the only
            // reliable sign that the user granted access.
            if (requestCode == REQUEST_CODE_OVERLAY) {
                if (!Settings.canDrawOverlays(this))
                    Toast.makeText(this, getString(R.string.error_check_permission),
                            Toast.LENGTH_SHORT).show();
            }
            if (requestCode == REQUEST_CODE_WRITE) {
                if (!Settings.System.canWrite(this))
                    Toast.makeText(this, getString(R.string.error_check_permission),
                            Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
