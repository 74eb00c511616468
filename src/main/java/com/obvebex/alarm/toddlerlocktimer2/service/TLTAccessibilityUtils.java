package com.obvebex.alarm.toddlerlocktimer2.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Reads and opens the system's accessibility settings for TLTAccessibilityService.
 */
public class TLTAccessibilityUtils {

    /**
     * True when the service is among the system's enabled accessibility services.
     */
    public static boolean isAccessServiceEnabled(Context context, Class<?> accessibilityService) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, accessibilityService);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabledServices);
        for (String service : splitter) {
            if (expected.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the accessibility settings while the service is off.
     */
    public static void checkAndEnableAccessabiltyService(Context context) {
        if (!isAccessServiceEnabled(context, TLTAccessibilityService.class)) {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }
}
