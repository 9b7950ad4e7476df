/*
 * Schedules, and cancels again, the pair of AlarmManager broadcasts that start and end a Silent
 * entry's quiet window. setSchedule stores the entry, context and toast flag in fields. It picks a
 * starting day: today or tomorrow for a one-time entry, or, when weekdays are selected, a scan of
 * those weekdays beginning at yesterday, today or tomorrow. It builds a ScheduleDay for each
 * candidate day. ScheduleDay places the start and end on that weekday, rolls them forward by whole
 * weeks until the end is after nowCalender, and sets two exact wake-up alarms whose request codes
 * come from the entry id and weekday. Since isSetOnce is never cleared, only the first ScheduleDay
 * an instance builds sets alarms, and cancelAlarm rebuilds the same intents to remove them.
 */
package me.renlavan.silentone.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import me.renlavan.silentone.broadcast.ModeChangeReceiver;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.model.Silent;

/**
 * Per-call state lives in instance fields that the inner ScheduleDay reads, so an instance holds
 * the entry of its latest setSchedule call.
 */
public class WeekScheduleUtils {

    /**
     * Entry being scheduled; setAfterToday, setSwitchBaseOnToday and ScheduleDay all read it, so
     * setSchedule must assign it before any of them run.
     */
    private Silent silent;
    /**
     * Context that ScheduleDay uses for the AlarmManager, the pending intents and the toast; it
     * stays null until setSchedule runs.
     */
    private Context context;
    /**
     * When true, ScheduleDay shows the start and end after rolling them forward, so the toast
     * reports the times actually set.
     */
    private boolean showToast;
    /**
     * Reference "now" for rolling a window forward by weeks.
     */
    private Calendar nowCalender;
    /**
     * Latch that lets setOneTime act at most once per instance: the constructor sets it false, the
     * first ScheduleDay sets it true, and nothing clears it, so every later ScheduleDay, even one
     * from a later setSchedule call, returns without touching alarms.
     */
    private boolean isSetOnce;

    /**
     * Starts with the toast off, the latch open and nowCalender at construction time; setSchedule
     * replaces nowCalender before any use.
     */
    public WeekScheduleUtils() {
        showToast = false;
        nowCalender = Calendar.getInstance();
        isSetOnce = false;
    }

    /**
     * Start codes sit at offsets 1 to 7 above (id+1)*14+100000, from the Calendar weekday
     * constant, and end codes at 8 to 14, so the next id's block begins right after. Example: id 0
     * on MONDAY (2) gives 14+100002 = 100016 here and 100023 for the end. The long result is
     * narrowed to int.
     */
    private static int getStartIntentID(Silent silent, int day){//each silent uses 14 request codes
        return (int) ((silent.getId()+1L) * 14L + (day+100000));
    }

    /**
     * Same block as the start code shifted by 7, so a weekday's start and end alarms never share a
     * request code.
     */
    private static int getEndIntentID(Silent silent, int day){//each silent uses 14 request codes
        return (int) ((silent.getId()+1L) * 14L + (day+100000+7));
    }


    /**
     * The start broadcast carries the whole Silent as an extra, under an action built from its
     * mode and id. Cancelling must rebuild an equal action and request code, because PendingIntent
     * matching compares action, component and request code but not extras.
     */
    private static PendingIntent getStartPendingIntent(Context appContext, Silent silent, int day) {

        Intent entryIntent = new Intent(appContext, ModeChangeReceiver.class);
        entryIntent.setAction(silent.getMode()+"+"+silent.getId());
        entryIntent.putExtra(Constants.SILENT_EXTRA, silent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rescheduled alarm delivers the current Silent.
        return PendingIntent.getBroadcast(appContext, getStartIntentID(silent,day), entryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The end broadcast carries no extra; the receiver gets only the volume-up action tagged with
     * the id.
     */
    private static PendingIntent getEndPendingIntent(Context appContext, Silent silent, int day) {
        Intent exitIntent = new Intent(appContext, ModeChangeReceiver.class);
        exitIntent.setAction(Constants.ACTION_VOLUME_UP+"+"+silent.getId());
        return PendingIntent.getBroadcast(appContext, getEndIntentID(silent, day), exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the alarms for every day a schedule could have used: the single computed day for a
     * one-time entry, or each selected weekday, whichever one setSchedule picked.
     */
    public void cancelAlarm(Context appContext, Silent silent) {

        AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);

        // No weekday selected means a one-time silent. This picks the day the same way setSchedule
        // does, so the start and end request codes line up.
        if (!SilentoneUtils.isWeekDaySelected(silent)) {
            final Calendar calender = Calendar.getInstance();

            // This compares the stored end's full millis, date included, with now; adding 1 to
            // DAY_OF_WEEK moves the date one day forward.
            if (silent.getEndTime() < calender.getTimeInMillis())
                calender.add(Calendar.DAY_OF_WEEK, 1);
            alarmManager.cancel(getStartPendingIntent(appContext, silent, calender.get(Calendar.DAY_OF_WEEK)));
            alarmManager.cancel(getEndPendingIntent(appContext, silent, calender.get(Calendar.DAY_OF_WEEK)));

        } else {
            //check every day

            //monday
            if (silent.isMon()) {
                // Cancelling a code that was never set removes nothing, so each selected day can
                // be cancelled even though setSchedule sets at most one.
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.MONDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.MONDAY));
            }
            //tuesday
            if (silent.isTue()) {
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.TUESDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.TUESDAY));
            }
            //wednesday
            if (silent.isWed()) {
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.WEDNESDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.WEDNESDAY));
            }
            //thursday
            if (silent.isThu()) {
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.THURSDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.THURSDAY));
            }
            //friday
            if (silent.isFri()) {
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.FRIDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.FRIDAY));
            }
            //saturday
            if (silent.isSat()) {
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.SATURDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.SATURDAY));
            }
            //sunday
            if (silent.isSun()) {
                alarmManager.cancel(getStartPendingIntent(appContext, silent, Calendar.SUNDAY));
                alarmManager.cancel(getEndPendingIntent(appContext, silent, Calendar.SUNDAY));
            }
        }
    }

    /**
     * The fields are written first because ScheduleDay reads them from this instance, and now is
     * taken fresh for the week rolling. A one-time entry gets one day; an entry with weekdays goes
     * through setAfterToday.
     */
    public void setSchedule(Context appContext, Silent silent, boolean showToast){
        this.silent = silent;
        this.context = appContext;
        this.showToast = showToast;
        nowCalender = Calendar.getInstance();

        if (!SilentoneUtils.isWeekDaySelected(silent)) {

            // A copy picks the day, so nowCalender stays "now" and tomorrow's window is not rolled
            // a week further.
            final Calendar dayCalender = (Calendar) nowCalender.clone();
            if (silent.getEndTime() < dayCalender.getTimeInMillis())
                dayCalender.add(Calendar.DAY_OF_WEEK, 1);
            // The constructor does all the work, and the object is not kept. Example: an end
            // stored at 18:00 today, checked at 19:00, gives tomorrow's weekday.
            new ScheduleDay(dayCalender.get(Calendar.DAY_OF_WEEK));

        } else {
            //check every day
            setAfterToday();
        }
    }

    /**
     * Chooses the weekday the scan starts from by comparing now with today's end time of day, then
     * passes it to setSwitchBaseOnToday.
     */
    private void setAfterToday() {

        final Calendar calender = Calendar.getInstance();
        //This is start Time
        Calendar startTime = Calendar.getInstance();
        // The start keeps its stored date; only its AM_PM is read here.
        startTime.setTimeInMillis(silent.getStartTime());
        //this is end Time
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(silent.getEndTime());

        // The stored end may be from the day the entry was saved, so only its time of day counts,
        // on the minute as the alarms are set.
        endTime.set(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);

        // Times are compared in the default time zone. A PM start with an AM end is a window
        // crossing midnight. While now is before today's end, the window belongs to yesterday, so
        // the scan starts there.
        if (startTime.get(Calendar.AM_PM) == Calendar.PM && endTime.get(Calendar.AM_PM) == Calendar.AM) {
            //It means that silent started in the PM and end in Am

            if (calender.getTimeInMillis() < endTime.getTimeInMillis())
                calender.add(Calendar.DAY_OF_MONTH, -1);
        } else if (endTime.getTimeInMillis() < calender.getTimeInMillis()) {
            // A same-day window whose end has passed cannot run again today. Example: 09:00 to
            // 17:00 checked at 18:00 Tuesday starts the scan at Wednesday, while at 12:00 it stays
            // Tuesday.
            calender.add(Calendar.DAY_OF_MONTH, 1);
        }
        // An overnight window checked after its end keeps today: 22:00 to 06:00 at 10:00 Tuesday
        // scans from Tuesday, but at 03:00 Tuesday it scans from Monday.
        setSwitchBaseOnToday(calender.get(Calendar.DAY_OF_WEEK));

    }

    /**
     * Builds a ScheduleDay for each selected day in week order, starting at day and wrapping
     * round; Wednesday gives Wed, Thu, Fri, Sat, Sun, Mon, Tue. Because of isSetOnce only the
     * first selected day in that order sets alarms. With Monday and Friday selected and day
     * Wednesday, Friday is scheduled and the Monday object does nothing.
     */
    private void setSwitchBaseOnToday(int day) {
        // day comes from Calendar.DAY_OF_WEEK, so it is one of the seven cases.
        switch (day) {
            case Calendar.SUNDAY:
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                break;
            case Calendar.MONDAY:
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                break;
            case Calendar.TUESDAY:
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                break;
            case Calendar.WEDNESDAY:
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                break;
            case Calendar.THURSDAY:
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                break;
            case Calendar.FRIDAY:
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                break;
            case Calendar.SATURDAY:
                //saturday
                if (silent.isSat()) {
                    new ScheduleDay(Calendar.SATURDAY);
                }
                //sunday
                if (silent.isSun()) {
                    new ScheduleDay(Calendar.SUNDAY);
                }
                //monday
                if (silent.isMon()) {
                    new ScheduleDay(Calendar.MONDAY);
                }
                //tuesday
                if (silent.isTue()) {
                    new ScheduleDay(Calendar.TUESDAY);
                }
                //wedsday
                if (silent.isWed()) {
                    new ScheduleDay(Calendar.WEDNESDAY);
                }
                //thursday
                if (silent.isThu()) {
                    new ScheduleDay(Calendar.THURSDAY);
                }
                //friday
                if (silent.isFri()) {
                    new ScheduleDay(Calendar.FRIDAY);
                }
                break;
        }
    }

    /**
     * Built once per candidate day. It reads silent, context, nowCalender, showToast and isSetOnce
     * from the enclosing instance, so it works only after setSchedule has set them.
     */
    private class ScheduleDay {

        private AlarmManager am;
        private Calendar startCalender = Calendar.getInstance();
        private Calendar endCalender = Calendar.getInstance();
        int day;

        ScheduleDay(int day) {
            this.day = day;
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Both calendars start at the stored instants, dates included, and setOneTime later
            // moves them to the target weekday.
            startCalender.setTimeInMillis(silent.getStartTime());
            // Seconds and milliseconds are zeroed so the alarms fire on the minute.
            startCalender.set(Calendar.SECOND,0);
            startCalender.set(Calendar.MILLISECOND,0);
            endCalender.setTimeInMillis(silent.getEndTime());
            endCalender.set(Calendar.SECOND,0);
            endCalender.set(Calendar.MILLISECOND,0);
            setOneTime();
        }

        /**
         * Moves both times to the target weekday, pushes an overnight end to the next day, rolls
         * the pair forward a week at a time until the end is after nowCalender, then sets the two
         * alarms.
         */
        private void setOneTime() {
            if (isSetOnce)
                return;
            isSetOnce = true;
            // Setting DAY_OF_WEEK moves each calendar to that weekday within the week of its
            // stored date and keeps its time of day.
            startCalender.set(Calendar.DAY_OF_WEEK, day);
            endCalender.set(Calendar.DAY_OF_WEEK, day);

            // An end earlier than the start on the same weekday is a window crossing midnight, so
            // the end moves one day on: Monday 22:00 to 06:00 becomes Monday 22:00 to Tuesday
            // 06:00.
            if (endCalender.getTimeInMillis() < startCalender.getTimeInMillis()) {
                //this happens when endTime week day not equal to startWeek day
                //that we set it correctly
                if (startCalender.get(Calendar.DAY_OF_WEEK) == startCalender.get(Calendar.DAY_OF_WEEK)) {
                    endCalender.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            // Steps of 7 days keep the weekday, and rolling stops at the first week whose end is
            // after now, so a window already running keeps its past start. Example: now Tuesday
            // 03:00, Monday 22:00 to Tuesday 06:00 needs no step; at Tuesday 07:00 it moves to
            // next Monday and Tuesday. Old stored dates take one pass per elapsed week.
            while (nowCalender.getTimeInMillis() >= endCalender.getTimeInMillis()) {
                startCalender.add(Calendar.DAY_OF_MONTH, 7);
                endCalender.add(Calendar.DAY_OF_MONTH, 7);
            }

            // The toast runs after rolling, so it shows the instants handed to AlarmManager.
            if (showToast)
                TimeUtils.silentAtToast(context, startCalender, endCalender, silent);

            // From API 23, setExactAndAllowWhileIdle lets the alarm fire while the device idles.
            // API 19 to 22 need setExact for an exact time, and set is exact below API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both alarms use this weekday's request codes, the same ones cancelAlarm rebuilds
                // for a selected day.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startCalender.getTimeInMillis(), getStartPendingIntent(context, silent, day));
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endCalender.getTimeInMillis(), getEndPendingIntent(context, silent, day));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, startCalender.getTimeInMillis(), getStartPendingIntent(context, silent, day));
                am.setExact(AlarmManager.RTC_WAKEUP, endCalender.getTimeInMillis(), getEndPendingIntent(context, silent, day));
            } else {
                am.set(AlarmManager.RTC_WAKEUP, startCalender.getTimeInMillis(), getStartPendingIntent(context, silent, day));
                am.set(AlarmManager.RTC_WAKEUP, endCalender.getTimeInMillis(), getEndPendingIntent(context, silent, day));
            }
        }
    }


}
