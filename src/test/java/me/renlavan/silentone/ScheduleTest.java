/*
 * Robolectric tests of what the armed alarms do and when they are set. Delivering a start alarm
 * changes the ringer and posts a notification. Delivering the end alarm restores sound and either
 * re-arms a weekly entry or marks a one-time entry VOLUME_UP. deliver fires an alarm without
 * moving the clock, so each next trigger is still computed from 15:00 today.
 */
package me.renlavan.silentone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.renlavan.silentone.activity.AddEditActivity;
import me.renlavan.silentone.activity.MainActivity;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.model.Silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTestBase {

    private AudioManager audioManager;
    private MainActivity main;

    /**
     * Do-not-disturb access is granted first so the app may switch the ringer to silent; each test
     * then starts from a fresh MainActivity.
     */
    @Before
    public void userGrantsDoNotDisturbAccess() {
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        main = openMain();
    }

    /**
     * Each test here stores a single entry, so the first row is that entry.
     */
    private Silent saved() {
        return SilentDbHelper.getAllSilents(context).get(0);
    }

    private String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void startAlarmSilencesAndNotifiesUntilTheEnd() {
        addEntry(main, "Meeting", 16, 17);
        deliver(alarm(saved(), VOLUME_OFF));

        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The title names the mode and the entry's end time, with 17:30 shown as 05:30 PM.
        assertEquals("Volume off until 05:30 PM", title(notification));
        assertEquals("Meeting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first notification action is the Sound button that the last test sends.
        assertEquals("Sound", notification.actions[0].title.toString());
    }

    @Test
    public void vibrateStartAlarmVibrates() {
        AddEditActivity add = openAdd(main);
        setTimes(add, 16, 0, 17, 30);
        // The mode tap switches the new entry to vibrate before saving, so its start alarm is
        // filed under VIBRATION.
        click(add, R.id.i_mode);
        click(add, R.id.tv_save);
        deliver(alarm(saved(), VIBRATION));

        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertEquals("Vibrate until 05:30 PM", title(notifications().get(0)));
    }

    @Test
    public void endAlarmRestoresSoundAndRearmsAWeeklyEntryForItsNextDay() {
        // 13:00 to 13:30 has passed today at 15:00, so its next day is the one two days on.
        addEntry(main, "Lunch", 13, 13, weekdayIn(0), weekdayIn(2));
        // Today's 13:00 is already behind 15:00, so the first chosen day still ahead is two days
        // on.
        assertEquals(at(2, 13, 0), alarm(saved(), VOLUME_OFF).triggerAtTime);
        deliver(alarm(saved(), VOLUME_OFF));
        deliver(alarm(saved(), VOLUME_UP));

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertTrue(notifications().isEmpty());
        // Delivering both alarms at the unchanged 15:00 re-arms the pair for that same day two
        // days on, and the mode stays volume off.
        assertEquals(at(2, 13, 0), alarm(saved(), VOLUME_OFF).triggerAtTime);
        assertEquals(at(2, 13, 30), alarm(saved(), VOLUME_UP).triggerAtTime);
        assertEquals(VOLUME_OFF, saved().getMode());
    }

    @Test
    public void endAlarmStoresAOneTimeEntryAsVolumeUp() {
        addEntry(main, "Meeting", 16, 17);
        deliver(alarm(saved(), VOLUME_OFF));
        deliver(alarm(saved(), VOLUME_UP));

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertTrue(notifications().isEmpty());
        // Once its end alarm has run, a one-time entry is stored as VOLUME_UP with no alarm left.
        assertEquals(VOLUME_UP, saved().getMode());
        assertTrue(alarmsOf(saved()).isEmpty());
    }

    @Test
    public void aOneTimeEntryWhoseTimeHasPassedTodayIsArmedForTomorrow() {
        addEntry(main, "Early", 9, 10);
        // 9:00 has passed at 15:00, so a one-time entry falls to tomorrow, with a 9:00 start and a
        // 10:30 end.
        assertEquals(at(1, 9, 0), alarm(saved(), VOLUME_OFF).triggerAtTime);
        assertEquals(at(1, 10, 30), alarm(saved(), VOLUME_UP).triggerAtTime);
    }

    @Test
    public void aWeeklyEntryStoredOnAnEarlierDayIsArmedForTodaysWindow() {
        // Built with setters and stored directly, with yesterday's date in its times; storing it
        // is enough to arm it.
        Silent silent = new Silent();
        silent.setMode(VOLUME_OFF);
        silent.setNameSilence("Class");
        silent.setStartTime(at(-1, 16, 0));
        silent.setEndTime(at(-1, 17, 30));
        silent.setSun(true);
        silent.setMon(true);
        silent.setTue(true);
        silent.setWed(true);
        silent.setThu(true);
        silent.setFri(true);
        silent.setSat(true);
        SilentDbHelper.insertSilent(context, silent);
        // The stored date is yesterday, yet the start is armed at 16:00 today, the next window of
        // an every-day entry.
        assertEquals(at(0, 16, 0), alarm(saved(), VOLUME_OFF).triggerAtTime);
    }

    @Test
    public void aWeeklyMorningToAfternoonWindowUnderWayIsArmedForToday() {
        // Weekdays 1 to 7 cover every day; at 15:00 the 9:00 to 16:30 window has already begun, so
        // the end alarm is set for 16:30 today.
        addEntry(main, "Work", 9, 16, 1, 2, 3, 4, 5, 6, 7);
        assertEquals(at(0, 16, 30), alarm(saved(), VOLUME_UP).triggerAtTime);
    }

    @Test
    public void theSoundActionRestoresTheRingerAndClearsTheNotification() throws Exception {
        addEntry(main, "Meeting", 16, 17);
        deliver(alarm(saved(), VOLUME_OFF));
        // Sends the Sound action's PendingIntent as a tap on the button would.
        notifications().get(0).actions[0].actionIntent.send();
        idle();

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertTrue(notifications().isEmpty());
    }
}
