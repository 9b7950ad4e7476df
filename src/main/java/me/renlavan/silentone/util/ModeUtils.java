/*
 * Switches the phone's ringer mode for scheduled silent periods and pairs each switch with the
 * matching notification. Entering silent or vibrate builds a body ending with the period's end
 * time and leaves both the mode change and the notification to NotificationUtils. Leaving restores
 * normal ringing and clears notifications. For a record with no weekdays it also saves the
 * volume-up mode and refreshes the screen. Ringer changes go through setMode, which makes no call
 * when the mode already matches.
 */
package me.renlavan.silentone.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Calendar;

import me.renlavan.silentone.R;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.activity.MainActivity;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.model.Silent;

public final class ModeUtils {

    static void setMode(Context context, int mode) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service is skipped, and repeating the same mode has no further effect.
        if (audioManager != null && audioManager.getRingerMode() != mode)
            audioManager.setRingerMode(mode);
    }

    static void switchToNormalMode(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    public static void volumeOffMode(Context context, Silent silent) {

        // The end time is read here, before notify runs; while building its action button, notify
        // overwrites the record's end time with the current time.
        final String notificationBody = context.getString(R.string.volume_off)
                + " " + context.getString(R.string.until)
                + " " + TimeUtils.getTimeLong(context, silent.getEndTime());
        NotificationUtils.notify(context, silent, notificationBody, AudioManager.RINGER_MODE_SILENT);
    }

    public static void vibrateMode(Context context, Silent silent) {

        final String notificationBody = context.getString(R.string.vibrate)
                + " " + context.getString(R.string.until)
                + " " + TimeUtils.getTimeLong(context, silent.getEndTime());
        NotificationUtils.notify(context, silent, notificationBody, AudioManager.RINGER_MODE_VIBRATE);
    }

    public static void volumeUpMode(Context context, Silent silent) {

        setMode(context, AudioManager.RINGER_MODE_NORMAL);
        NotificationUtils.clearNotification(context);

        if (silent != null) {
            // Records with any weekday set go to WeekScheduleUtils instead of being saved with the
            // volume-up mode.
            if (SilentoneUtils.isWeekDaySelected(silent)) {
                new WeekScheduleUtils().setSchedule(context, silent, false);
            } else {
                silent.setMode(Constants.ACTION_VOLUME_UP);
                SilentDbHelper.updateSilent(context, silent);
                // Any exception from the refresh is printed and swallowed, including a
                // NullPointerException when MainActivity.updateUi is unset, so the saved update
                // stands.
                try {
                    MainActivity.updateUi.now();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            Log.e("\n\n VOLUME UP: -->>", "Not found");
    }

    public static void notificationButtonVolumeUp(Context context) {
        setMode(context, AudioManager.RINGER_MODE_NORMAL);
        NotificationUtils.clearNotification(context);
    }

    public static void volumeUpOnCancel(Context context, Silent silent) {
        Calendar calendar = Calendar.getInstance();
        // Sound is restored only when the current time lies strictly between start and end.
        // Cancelling a period that is not in progress leaves the ringer alone.
        if (silent.getEndTime() > calendar.getTimeInMillis() && silent.getStartTime() < calendar.getTimeInMillis()) {
            setMode(context, AudioManager.RINGER_MODE_NORMAL);
            NotificationUtils.clearNotification(context);
        }
    }

}
