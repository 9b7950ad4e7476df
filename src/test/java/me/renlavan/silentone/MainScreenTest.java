/*
 * Robolectric tests of the main list: launching through SplashActivity, the row texts, the per-row
 * mode icon that cycles and re-arms alarms, and long-press selection followed by delete. Entries
 * are stored straight through SilentDbHelper with store, and each check reads back from the
 * database, the alarm schedule or the action bar.
 */
package me.renlavan.silentone;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import me.renlavan.silentone.activity.MainActivity;
import me.renlavan.silentone.activity.SplashActivity;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.model.Silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Stores a one-time or Monday-only entry running from 16:00 to 17:30 today, then reads it back
     * by the returned id so the result carries its real id for the alarm lookups.
     */
    private Silent store(String name, String mode, boolean mon) {
        long id = SilentDbHelper.insertSilent(context, new Silent(0, name, at(0, 16, 0), at(0, 17, 30), mode, mon, false, false, false, false, false, false));
        return SilentDbHelper.getSilent(context, (int) id);
    }

    @Test
    public void launcherLeadsToMainListingStoredEntries() {
        store("Meeting", VOLUME_OFF, true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent resolves to SplashActivity, which hands over to MainActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MainActivity main = next(splash, MainActivity.class);

        TextView name = row(main, 0).findViewById(R.id.tv_description);
        TextView start = row(main, 0).findViewById(R.id.tv_start_time);
        TextView end = row(main, 0).findViewById(R.id.tv_end_time);
        assertEquals("Meeting", name.getText().toString());
        // Row times use a zero-padded 12-hour format with AM/PM.
        assertEquals("04:00 PM", start.getText().toString());
        assertEquals("05:30 PM", end.getText().toString());
        // Opening MainActivity asks for notification permission with this dialog.
        assertEquals(context.getString(R.string.allow_permission_desc),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void modeIconCyclesSilentVibrateVolumeUpAndStoresEach() {
        List<DataSource> played = new ArrayList<>();
        // Records every data source a MediaPlayer is given, and reports each one as 200 ms long
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        Silent silent = store("Gym", VOLUME_OFF, true);
        MainActivity main = openMain();

        // The first tap moves volume off to vibrate and stores it, with a vibration as feedback
        // and the start alarm re-filed under the vibrate action.
        row(main, 0).findViewById(R.id.img_mode).performClick();
        assertEquals(VIBRATION, SilentDbHelper.getSilent(context, (int) silent.getId()).getMode());
        assertTrue(shadowOf(main.getSystemService(Vibrator.class)).isVibrating());
        assertNotNull(alarm(silent, VIBRATION));
        assertNull("the silent alarm is replaced", alarm(silent, VOLUME_OFF));

        row(main, 0).findViewById(R.id.img_mode).performClick();
        // The second tap moves to volume up, which leaves no alarm armed for the entry and plays a
        // sound.
        assertEquals(VOLUME_UP, SilentDbHelper.getSilent(context, (int) silent.getId()).getMode());
        assertTrue(alarmsOf(silent).isEmpty());
        assertFalse("silent_mode_off plays", played.isEmpty());

        row(main, 0).findViewById(R.id.img_mode).performClick();
        // The third tap returns to volume off and arms its start alarm again, closing the cycle.
        assertEquals(VOLUME_OFF, SilentDbHelper.getSilent(context, (int) silent.getId()).getMode());
        assertNotNull(alarm(silent, VOLUME_OFF));
    }

    @Test
    public void longPressThenDeleteRemovesTheChosenEntries() {
        Silent meeting = store("Meeting", VOLUME_OFF, false);
        Silent gym = store("Gym", VOLUME_OFF, true);
        MainActivity main = openMain();

        // Row 0 is Meeting, the first entry stored; a long press starts selection mode and the
        // title shows the count.
        row(main, 0).findViewById(R.id.cl_row).performLongClick();
        assertEquals("1", main.getSupportActionBar().getTitle().toString());
        row(main, 1).findViewById(R.id.cl_row).performClick();
        assertEquals("2", main.getSupportActionBar().getTitle().toString());
        // Tapping a selected row again deselects it, bringing the count back to 1, so only Meeting
        // stays selected.
        row(main, 1).findViewById(R.id.cl_row).performClick();
        assertEquals("1", main.getSupportActionBar().getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.action_delete);
        List<Silent> stored = SilentDbHelper.getAllSilents(context);
        assertEquals(1, stored.size());
        assertEquals("Gym", stored.get(0).getNameSilence());
        assertEquals(1, rowCount(main));
        // Delete cancels the removed entry's alarms and leaves the kept entry's alarms in place.
        assertTrue(alarmsOf(meeting).isEmpty());
        assertFalse(alarmsOf(gym).isEmpty());
        assertFalse(Constants.isSelecting);
        assertEquals("SilentOne", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void clearingTheLastSelectionEndsSelectionMode() {
        store("Meeting", VOLUME_OFF, true);
        MainActivity main = openMain();

        row(main, 0).findViewById(R.id.cl_row).performLongClick();
        assertTrue(Constants.isSelecting);
        row(main, 0).findViewById(R.id.cl_row).performClick();
        // Deselecting the only selected row ends selection mode and restores the app title.
        assertFalse(Constants.isSelecting);
        assertEquals("SilentOne", main.getSupportActionBar().getTitle().toString());
        // Out of selection mode, a tap opens the entry again.
        row(main, 0).findViewById(R.id.cl_row).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }
}
