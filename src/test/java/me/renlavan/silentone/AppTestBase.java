package me.renlavan.silentone;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import me.renlavan.silentone.activity.AddEditActivity;
import me.renlavan.silentone.activity.MainActivity;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.model.Silent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps a user takes through the app, shared by the tests. The local clock is made to read 15:00,
 * so the schedules the tests expect are the same whenever they run.
 */
public abstract class AppTestBase {

    static final String VOLUME_OFF = Constants.ACTION_SILENT;
    static final String VIBRATION = Constants.ACTION_VIBRATION;
    static final String VOLUME_UP = Constants.ACTION_VOLUME_UP;
    /** The day chips of the add/edit screen, indexed by Calendar's weekday (Sunday = 1). */
    static final int[] DAY_VIEWS = {0, R.id.tv_Sun, R.id.tv_Mon, R.id.tv_Tue, R.id.tv_Wed, R.id.tv_Thu, R.id.tv_Fri, R.id.tv_Sat};

    private final TimeZone timeZone = TimeZone.getDefault();
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void localTimeIsThreePm() {
        long dayMs = 86_400_000L;
        long offset = Math.floorMod(15 * 3_600_000L - System.currentTimeMillis() % dayMs, dayMs) / 60_000L * 60_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= dayMs / 2 ? offset - dayMs : offset), "Test"));
        Constants.isSelecting = false;
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static AddEditActivity openAdd(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_add);
        return next(main, AddEditActivity.class);
    }

    static void setTimes(Activity addEdit, int startHour, int startMinute, int endHour, int endMinute) {
        TimePicker start = addEdit.findViewById(R.id.tp_silent), end = addEdit.findViewById(R.id.tp_tone);
        start.setHour(startHour);
        start.setMinute(startMinute);
        end.setHour(endHour);
        end.setMinute(endMinute);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Adds an entry through the add screen as a user does, on the given weekdays (none: once). */
    static void addEntry(MainActivity main, String name, int startHour, int endHour, int... weekdays) {
        AddEditActivity add = openAdd(main);
        ((TextView) add.findViewById(R.id.tiet_name)).setText(name);
        setTimes(add, startHour, 0, endHour, 30);
        for (int day : weekdays)
            click(add, DAY_VIEWS[day]);
        click(add, R.id.tv_save);
    }

    /** The row at this position of MainActivity's list, laid out as on screen. */
    static View row(MainActivity main, int position) {
        idle();
        RecyclerView list = main.findViewById(R.id.rv_silents);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rowCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.rv_silents)).getAdapter().getItemCount();
    }

    /** Calendar's weekday that many days from today. */
    static int weekdayIn(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** The time of day that many days from today, in millis. */
    static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static boolean[] days(Silent silent) {
        return new boolean[]{false, silent.isSun(), silent.isMon(), silent.isTue(), silent.isWed(), silent.isThu(), silent.isFri(), silent.isSat()};
    }

    List<ScheduledAlarm> alarmsOf(Silent silent) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (action(alarm).endsWith("+" + silent.getId()))
                alarms.add(alarm);
        return alarms;
    }

    /** The entry's armed start (mode given) or end (VOLUME_UP) alarm, null when none is armed. */
    ScheduledAlarm alarm(Silent silent, String mode) {
        for (ScheduledAlarm alarm : alarmsOf(silent))
            if (action(alarm).equals(mode + "+" + silent.getId()))
                return alarm;
        return null;
    }

    static String action(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    /** Delivers the alarm as the phone does at its time: it leaves the schedule and is broadcast. */
    void deliver(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
