/*
 * Collects small helpers used across the app. They cover weekday checks on a Silent record, a
 * short vibration, a one-shot confirmation sound, toasts, soft-keyboard control and a resource URI
 * for a drawable. The only shared state is the last toast created.
 */
package me.renlavan.silentone.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;

import me.renlavan.silentone.R;
import me.renlavan.silentone.model.Silent;

public final class SilentoneUtils {

    /**
     * Holds only the latest toast; showToast replaces the reference without cancelling the earlier
     * one.
     */
    private static Toast mToast;

    public static boolean isWeekDaySelected(Silent silent) {
        return silent.isMon() ||
                silent.isTue() ||
                silent.isWed() ||
                silent.isThu() ||
                silent.isFri() ||
                silent.isSat() ||
                silent.isSun();
    }

    /**
     * Counterpart to isWeekDaySelected: a record with six days set returns false here but true
     * there.
     */
    public static boolean isAllWeekDaySelected(Silent silent) {
        return silent.isMon() &&
                silent.isTue() &&
                silent.isWed() &&
                silent.isThu() &&
                silent.isFri() &&
                silent.isSat() &&
                silent.isSun();
    }

    public static void doVibrate(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(600);
    }

    public static void doEnableSound(Context context) {
        // Plays silent_mode_off once, since looping is off, and releases the player when done.
        MediaPlayer enableSound = MediaPlayer.create(context, R.raw.silent_mode_off);
        enableSound.setLooping(false);
        enableSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        enableSound.start();
    }

    public static void showToast(Context context, String message) {
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void hideKeyboard(Activity context, View view) {
        ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the current state, so if the keyboard is already showing, this hides
     * it.
     */
    public static void showKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The context must be an Activity, or this cast throws ClassCastException. When nothing
        // has focus, a new View stands in, so the call below still has a view to take a token
        // from.
        View view = ((Activity) context).getCurrentFocus();
        if (view == null)
            view = new View(context);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static final Uri getUriToDrawable(@NonNull Context context,
                                             @AnyRes int drawableId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId));
    }

}
