package me.renlavan.silentone.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import me.renlavan.silentone.R;

/**
 * Reads the values the settings screen (setting_xml) stores in the default shared preferences.
 */
public final class PreferenceUtils {

    public static boolean isNotificationSound(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_notification_sound), false);
    }
}
