/*
 * Robolectric tests that drive AddEditActivity the way a user does, mostly opened from
 * MainActivity's add menu item. They then check the database, the armed alarms, toasts, the list
 * and the back-press confirmation sheet. They rely on AppTestBase fixing the local clock at 15:00,
 * so a time such as 16:00 falls later today and its expected trigger can be computed with at().
 */
package me.renlavan.silentone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.renlavan.silentone.activity.AddEditActivity;
import me.renlavan.silentone.activity.MainActivity;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.model.Silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditTest extends AppTestBase {

    @Test
    public void savingANewEntryStoresItArmsItAndRefreshesTheList() {
        MainActivity main = openMain();
        AddEditActivity add = openAdd(main);
        ((TextView) add.findViewById(R.id.tiet_name)).setText("Meeting");
        // 16:00 to 17:30 is 90 minutes, which the screen words as 1 hour and 30 minute.
        setTimes(add, 16, 0, 17, 30);
        assertEquals("Silent for 1 hour and 30 minute", text(add, R.id.tv_silent_time));
        // Selects the chips for today and the day after tomorrow; today is among them and 16:00 is
        // still ahead of 15:00, so the start alarm lands today.
        click(add, DAY_VIEWS[weekdayIn(0)]);
        click(add, DAY_VIEWS[weekdayIn(2)]);
        click(add, R.id.tv_save);

        List<Silent> stored = SilentDbHelper.getAllSilents(context);
        assertEquals(1, stored.size());
        Silent silent = stored.get(0);
        assertEquals("Meeting", silent.getNameSilence());
        assertEquals(VOLUME_OFF, silent.getMode());
        boolean[] days = days(silent);
        assertTrue(days[weekdayIn(0)] && days[weekdayIn(2)]);
        assertEquals(at(0, 16, 0), alarm(silent, VOLUME_OFF).triggerAtTime);
        // The end alarm is filed under VOLUME_UP and lands at 17:30 on the same day.
        assertEquals(at(0, 17, 30), alarm(silent, VOLUME_UP).triggerAtTime);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Volume off set at  4:00 PM"));
        assertTrue(add.isFinishing());
        // One row means the save reached the list through MainActivity.updateUi.
        assertEquals(1, rowCount(main));
    }

    @Test
    public void anEmptyNameGetsTheAppNameAndTheEntryNumber() {
        MainActivity main = openMain();
        addEntry(main, "", 16, 17);
        addEntry(main, "", 18, 19);
        // The second add opens with one row already listed, so getItemCount() + 1 gives 2 and the
        // empty name becomes the app name followed by 2.
        assertEquals("SilentOne 2", SilentDbHelper.getAllSilents(context).get(1).getNameSilence());
    }

    @Test
    public void startEqualToEndIsRefused() {
        AddEditActivity add = openAdd(openMain());
        setTimes(add, 16, 0, 16, 0);
        // The screen warns as soon as the two times match, before any save is attempted.
        assertEquals("Start and end time can not be the same", text(add, R.id.tv_silent_time));
        click(add, R.id.tv_save);
        assertEquals("Start and end time can not be the same", ShadowToast.getTextOfLatestToast());
        assertTrue(SilentDbHelper.getAllSilents(context).isEmpty());
        // A refused save leaves the screen open and stores nothing.
        assertFalse(add.isFinishing());
    }

    @Test
    public void editingARowUpdatesItAndRearmsIt() {
        MainActivity main = openMain();
        // Makes the entry weekly on tomorrow's weekday only.
        addEntry(main, "Gym", 16, 17, weekdayIn(1));
        row(main, 0).findViewById(R.id.cl_row).performClick();
        AddEditActivity edit = next(main, AddEditActivity.class);
        assertEquals("Gym", text(edit, R.id.tiet_name));

        ((TextView) edit.findViewById(R.id.tiet_name)).setText("Gym class");
        setTimes(edit, 18, 0, 19, 0);
        // One tap on the mode control moves a volume-off entry to vibrate.
        click(edit, R.id.i_mode);
        assertEquals("Vibrate", text(edit, R.id.tv_mode));
        click(edit, R.id.tv_save);

        List<Silent> stored = SilentDbHelper.getAllSilents(context);
        assertEquals(1, stored.size());
        Silent silent = stored.get(0);
        assertEquals("Gym class", silent.getNameSilence());
        assertEquals(VIBRATION, silent.getMode());
        // The edited entry is re-armed at its new start on tomorrow, the only chosen day, under
        // its new mode's action.
        assertEquals(at(1, 18, 0), alarm(silent, VIBRATION).triggerAtTime);
        assertEquals("Gym class", ((TextView) row(main, 0).findViewById(R.id.tv_description)).getText().toString());
    }

    /**
     * With unsaved changes, back shows the confirmation sheet as a DialogFragment; idle lets its
     * transaction commit, and the sheet is taken to be the only fragment.
     */
    private static DialogFragment backToSheet(AddEditActivity add) {
        add.onBackPressed();
        idle();
        return (DialogFragment) add.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void backAfterAChangeAsksAndDiscardClosesWithoutSaving() {
        AddEditActivity add = openAdd(openMain());
        setTimes(add, 16, 0, 17, 30);

        DialogFragment sheet = backToSheet(add);
        // Cancel only dismisses the sheet: the screen stays open with no fragment left.
        sheet.getDialog().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertFalse(add.isFinishing());
        assertTrue(add.getSupportFragmentManager().getFragments().isEmpty());

        // Discard closes the screen without writing to the database.
        backToSheet(add).getDialog().findViewById(R.id.tv_distract).performClick();
        assertTrue(add.isFinishing());
        assertTrue(SilentDbHelper.getAllSilents(context).isEmpty());
    }

    @Test
    public void backAfterAChangeThenSaveSaves() {
        AddEditActivity add = openAdd(openMain());
        setTimes(add, 16, 0, 17, 30);
        backToSheet(add).getDialog().findViewById(R.id.tv_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(1, SilentDbHelper.getAllSilents(context).size());
    }

    @Test
    public void theSheetIsBackAfterRotationAndStillSaves() {
        openMain();
        // MainActivity is opened first so that MainActivity.updateUi, which a save calls, is
        // already set; this AddEditActivity is built without the add extras.
        ActivityController<AddEditActivity> controller = Robolectric.buildActivity(AddEditActivity.class).setup();
        setTimes(controller.get(), 16, 0, 17, 30);
        backToSheet(controller.get());

        // recreate destroys and rebuilds the activity as a rotation does; the fragment manager
        // restores the sheet, and idle lets it show again.
        AddEditActivity rotated = controller.recreate().get();
        idle();
        ((DialogFragment) rotated.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.tv_save).performClick();
        assertTrue(rotated.isFinishing());
        assertEquals(1, SilentDbHelper.getAllSilents(context).size());
    }

    @Test
    public void theGuideShowsOnceAndHelpExplainsAmPm() {
        MainActivity main = openMain();
        AddEditActivity add = openAdd(main);
        // The first opening shows the guide and records in the default shared preferences that it
        // has been seen.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.guid_add), shadowOf((AlertDialog) guide).getMessage().toString());
        add.finish();

        AddEditActivity again = openAdd(main);
        // The latest dialog is still the first guide, which shows that the second opening
        // displayed none.
        assertSame(guide, ShadowDialog.getLatestDialog());
        click(again, R.id.img_help);
        assertEquals(context.getString(R.string.am_pm_guid), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
