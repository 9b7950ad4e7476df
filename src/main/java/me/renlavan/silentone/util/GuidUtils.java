package me.renlavan.silentone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import me.renlavan.silentone.R;
import me.renlavan.silentone.data.Constants;

public final class GuidUtils {

    /**
     * Explains how the time pickers tell AM from PM.
     */
    public static void am_pmDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.help)
                .setMessage(R.string.am_pm_guid)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows the add screen's guide the first time only; the flag is kept under IS_ONCE_GUID.
     */
    public static void addActivity(Context context) {
        final String key = Constants.IS_ONCE_GUID + "add-activity";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(key, false))
            return;
        preferences.edit().putBoolean(key, true).apply();

        new AlertDialog.Builder(context)
                .setTitle(R.string.guid_add_title)
                .setMessage(R.string.guid_add)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
