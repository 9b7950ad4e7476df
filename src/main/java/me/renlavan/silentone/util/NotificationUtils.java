/*
 * Shows the single status notification for an active silent period, sets the ringer mode alongside
 * it, and asks for notification policy access. notify creates the channel on Android O and later,
 * then builds the notification. Tapping it opens SplashActivity, and its action button sends a
 * broadcast to ModeChangeReceiver. It then switches the ringer, first letting the notification
 * sound play when that setting is on. Every notification uses one fixed ID, so a new one replaces
 * the previous one.
 */
package me.renlavan.silentone.util;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import me.renlavan.silentone.R;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.activity.SplashActivity;
import me.renlavan.silentone.broadcast.ModeChangeReceiver;
import me.renlavan.silentone.model.Silent;

public final class NotificationUtils {

    static final String NOTIFICATION_CHANNEL_ID = "notification-channel";
    private static final int NOTIFICATION_PENDING_INTENT = 11;
    private static final int SILENT_NOTIFICATION_ID = 12;

    public static boolean askForNotificationPermission(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android M the method returns false without a dialog. True means the dialog was
        // shown, not that access was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.permission_dialog, null);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.allow_permission)
                    .setMessage(R.string.allow_permission_desc)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system screen where the user grants notification policy
                            // access; the outcome is not reported back to this code.
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
            return true;
        } else return false;
    }

    public static void notify(final Context context, Silent silent, String notificationBody, final int ringerMode) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on each call is allowed; repeating it with the same ID does not
            // add a second channel.
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_action_smartsilent)
                .setContentTitle(notificationBody)
                .setContentText(silent.getNameSilence())
                .setContentIntent(contentIntent(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(silent.getNameSilence()))
                .addAction(volumeUpAction(context, silent));

        // With notification sound on, the ringer is forced to normal so the sound can be heard,
        // and the target mode is applied 1500 ms later. Otherwise the mode is set at once. The
        // Handler with no arguments binds to the calling thread's Looper, so the caller's thread
        // must have one.
        if (PreferenceUtils.isNotificationSound(context)) {
            ModeUtils.switchToNormalMode(context);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ModeUtils.setMode(context, ringerMode);
                }
            }, 1500);
        } else ModeUtils.setMode(context, ringerMode);

        // From O onward the channel's importance decides how the notification interrupts, so
        // priority is set only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        notificationManager.notify(SILENT_NOTIFICATION_ID, builder.build());
    }

    private static NotificationCompat.Action volumeUpAction(Context context, Silent silent) {
        final Intent soundIntent = new Intent(context, ModeChangeReceiver.class);
        soundIntent.setAction(Constants.ACTION_NOTIFICATION_SOUND);
        // Request code 1 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same broadcast
        // PendingIntent.
        final PendingIntent soundPendingIntent = PendingIntent.getBroadcast(context,
                1,
                soundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Side effect: the caller's Silent gets the current time as its end time.
        silent.setEndTime(Calendar.getInstance().getTimeInMillis());
        return new NotificationCompat.Action(R.drawable.ic_stat_vlueme_up,
                context.getString(R.string.sound),
                soundPendingIntent);
    }

    private static PendingIntent contentIntent(Context context) {
        Intent cIntent = new Intent(context, SplashActivity.class);
        return PendingIntent.getActivity(context, NOTIFICATION_PENDING_INTENT, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void clearNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the silent one.
        notificationManager.cancelAll();
    }

}
