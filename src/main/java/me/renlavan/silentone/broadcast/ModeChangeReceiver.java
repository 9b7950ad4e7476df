/*
 * Applies a sound mode when a broadcast arrives. The notification sound action raises the volume.
 * Any other action is read as a mode joined to an entry id; the entry is loaded and handed to the
 * matching ModeUtils method.
 */
package me.renlavan.silentone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.model.Silent;
import me.renlavan.silentone.util.ModeUtils;

public class ModeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Calls equals on getAction, so the intent must carry an action.
        if (intent.getAction().equals(Constants.ACTION_NOTIFICATION_SOUND)) {
            ModeUtils.notificationButtonVolumeUp(context);
        } else {
            changeMode(context, intent);
        }
    }


    /**
     * Static, so it works on any intent whose action follows the mode-plus-id form, without a
     * receiver instance.
     */
    public static void changeMode(Context context, Intent intent) {

        // The action has the form "<mode>+<silent id>"
        String action = intent.getAction();

        // For "com.renlavan.smartsilence.VIBRATION+12", id is "12" and action becomes the bare mode
        // string. A non-numeric id makes Integer.valueOf throw. An unknown mode does nothing.
        int stIndex = action.lastIndexOf('+');

        String id = action.substring(stIndex + 1).trim();

        // Removes "+" and the id, leaving only the mode to match against the constants.
        action = action.replace('+' + id, "");

        // Loads the entry before the mode is checked, so an unknown mode still costs one database
        // read.
        Silent silent = SilentDbHelper.getSilent(context, Integer.valueOf(id));

        switch (action) {
            case Constants.ACTION_VIBRATION:
                ModeUtils.vibrateMode(context, silent);
                break;
            case Constants.ACTION_SILENT:
                ModeUtils.volumeOffMode(context, silent);
                break;
            case Constants.ACTION_VOLUME_UP:
                ModeUtils.volumeUpMode(context, silent);
                break;
        }
    }
}
