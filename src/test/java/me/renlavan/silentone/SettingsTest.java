/*
 * Robolectric tests for the settings screen, which each test reaches by clicking the settings menu
 * item on a main activity and taking the activity that click started. The preference fragment is
 * then looked up in the window's content container, and preferences are found by their keys. One
 * test checks the language summary against a stored value. Another walks the language choice
 * through its list and confirmation dialogs to a restarted main activity. A third checks that the
 * notification sound switch holds the ringer at normal briefly before it goes silent.
 */
package me.renlavan.silentone;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.renlavan.silentone.activity.MainActivity;
import me.renlavan.silentone.activity.SettingActivity;
import me.renlavan.silentone.data.SilentDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * The menu click only records an intent, so the settings activity exists only once next builds
     * it from that intent.
     */
    private static SettingActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return next(main, SettingActivity.class);
    }

    private static PreferenceFragmentCompat fragment(SettingActivity settings) {
        // The cast throws if a different kind of fragment is in the content container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theLanguageSummaryFollowsTheStoredValue() {
        // commit writes synchronously, so the value is stored before the settings screen reads it
        // to build the summary.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_language", "ar").commit();
        SettingActivity settings = openSettings(openMain());
        ListPreference language = fragment(settings).findPreference("key_language");
        assertEquals("العربية", language.getSummary().toString());
    }

    @Test
    public void choosingALanguageAsksThenRestartsMainInIt() {
        SettingActivity settings = openSettings(openMain());
        ListPreference language = fragment(settings).findPreference("key_language");
        // With no stored value the summary shows English.
        assertEquals("English", language.getSummary().toString());

        language.performClick();
        idle();
        // The choice list is an AppCompat dialog, so it is fetched through ShadowDialog; the
        // confirmation that follows is a platform AlertDialog and needs ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the entry the confirmation message then names as 'العربية'.
        choices.getListView().performItemClick(null, 1, 1);
        idle();

        AlertDialog asking = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(asking).getMessage().toString().contains("'العربية'"));
        asking.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming finishes settings and starts a main activity, and next builds it from that
        // started intent.
        assertTrue(settings.isFinishing());
        MainActivity restarted = next(settings, MainActivity.class);
        assertEquals("ar", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theNotificationSoundSwitchMakesTheStartNotificationSound() {
        // Access is granted so the app may change the ringer mode during the test.
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        MainActivity main = openMain();
        SwitchPreferenceCompat sound = fragment(openSettings(main)).findPreference("key_notification_sound");
        // One click flips the switch, and the test relies on that turning the sound on.
        sound.performClick();

        addEntry(main, "Meeting", 16, 17);
        deliver(alarm(SilentDbHelper.getAllSilents(context).get(0), VOLUME_OFF));
        assertEquals(1, notifications().size());
        // The ringer stays normal while the notification sounds (its channel's sound on this
        // Android), then goes silent.
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        // Advancing the main looper 1.5 seconds runs the delayed step, which must be due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
    }
}
