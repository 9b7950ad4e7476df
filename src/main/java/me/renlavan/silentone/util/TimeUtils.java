/*
 * Converts between Calendar values and display strings for silent periods and measures how long a
 * period lasts. getSilentTime moves a start and an end onto today's date and rolls the end into
 * tomorrow when it falls before the start. It then turns the gap into a localized phrase and sets
 * isTimeValid for callers to check. The other methods format times, build calendars, move a
 * calendar forward to a weekday, and show toasts.
 */
package me.renlavan.silentone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.renlavan.silentone.R;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.model.Silent;

public final class TimeUtils {

    /**
     * Written by getSilentTime: false after a zero-length period, true otherwise. Read it only
     * after that call.
     */
    public static boolean isTimeValid;
    private static Toast mToast;

    @SuppressLint("SimpleDateFormat")
    public static String getTime12H(Calendar calendar) {
        // Gives 12-hour hours and minutes without the AM/PM marker, which getAM_PM supplies.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
        return timeFormat.format(calendar.getTime());
    }

    public static String getAM_PM(Context context, Calendar calendar) {
        return (calendar.get(Calendar.AM_PM) == Calendar.AM) ? context.getString(R.string.am) : context.getString(R.string.pm);
    }

    public static Calendar getCalender(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's date; seconds are zeroed, but milliseconds stay as they were at the call.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * For 14:05 the result is "02:05 " followed by the pm string. A null time fails when it is
     * unboxed.
     */
    public static String getTimeLong(Context context, Long time) {
        // hh:mm
        final String hourMinute = DateFormat.format("hh:mm ", new Date(time)).toString();
        // AM/PM
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String amPm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? context.getString(R.string.am) : context.getString(R.string.pm);
        return hourMinute + amPm;
    }

    public static Calendar getCalender(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static void setToNextDayOfWeek(int dayOfWeek, Calendar calendar) {
        // Moves forward one day at a time until DAY_OF_WEEK matches. From Wednesday (4) to Monday
        // (2) it adds 5 days, and on the target day itself it adds none. dayOfWeek must be 1 to 7,
        // or the loop never ends.
        for (int i = calendar.get(Calendar.DAY_OF_WEEK);
             i != dayOfWeek;
             i = calendar.get(Calendar.DAY_OF_WEEK))
            calendar.add(Calendar.DAY_OF_WEEK, 1);
    }

    public static void showDayOfMonth(Context context, Calendar calendar) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("d", Locale.UK); // the day of the month
        String dayOfMonth = simpleDateformat.format(calendar.getTime());
        SilentoneUtils.showToast(context, dayOfMonth);
    }

    public static void testToast(Context context, Calendar startCal, Calendar endCal) {

        SimpleDateFormat sdf = new SimpleDateFormat("E d-M - [h:m a]", Locale.getDefault());
        Toast.makeText(context, "Start: " + sdf.format(startCal.getTime()) +
                "\nUntil: " + sdf.format(endCal.getTime()), Toast.LENGTH_LONG).show();

    }

    static void silentAtToast(Context context, Calendar startCal, Calendar endCal, Silent silent) {

        SimpleDateFormat sdf = new SimpleDateFormat(" h:mm a - E", Locale.getDefault());
        String dateToast = sdf.format(startCal.getTime());

        final String modeName;
        if (silent.getMode().equals(Constants.ACTION_VIBRATION))
            modeName = context.getString(R.string.vibrate);
        else
            modeName = context.getString(R.string.volume_off);

        String setAtString = modeName + " " +
                context.getString(R.string.set) + " " +
                context.getString(R.string.at) + " " +
                dateToast;

        // Cancels the previous toast so that quick repeats show only the latest one.
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(context, setAtString, Toast.LENGTH_LONG);
        mToast.show();
    }

    private static int getHoursDiff(Calendar end, Calendar start) {
        // For 150 minutes, 9,000,000 ms gives 2 here, and the minute method gives 150 % 60 = 30.
        long differenceMillis = end.getTimeInMillis() - start.getTimeInMillis();
        // Whole hours between the two dates
        return (int) ((differenceMillis / 3600000));
    }

    private static int getMinuteDiff(Calendar end, Calendar start) {
        long differenceMillis = end.getTimeInMillis() - start.getTimeInMillis();
        // Remaining minutes after the whole hours
        return (int) ((differenceMillis / (60 * 1000)) % 60);
    }

    public static String getSilentTime(Context context, Calendar startCal, Calendar endCal, String mode) {

        Calendar cal = Calendar.getInstance();

        // Both calendars are changed in place, so the caller's objects end up dated today.
        startCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        startCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        startCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        endCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        endCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        endCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        // An end earlier than the start is taken as the next day, so 22:30 to 01:15 becomes 2
        // hours 45 minutes.
        if (endCal.getTimeInMillis() < startCal.getTimeInMillis())
            endCal.add(Calendar.DATE, 1);

        int hour = getHoursDiff(endCal, startCal);
        int minute = getMinuteDiff(endCal, startCal);
        // When hour and minute is zero, user input a time wrong
        if (hour == 0 && minute == 0) {
            // The invalid-time message is returned in place of a duration phrase.
            isTimeValid = false;
            return context.getString(R.string.invalid_time_message);
        } else isTimeValid = true;
        String hourString = "";
        if (hour != 0)
            hourString = hour + " " + context.getString(R.string.hour) + " ";
        String minuteString = "";
        if (minute != 0)
            minuteString = minute + " " + context.getString(R.string.minute);
        String timeString = hourString + minuteString;
        // When both parts are nonzero the phrase is rebuilt with the "and" string between them, as
        // in 2 hour and 45 minute. Hours alone keep a trailing space.
        if (hour != 0 && minute != 0)
            timeString = hour + " "
                    + context.getString(R.string.hour)
                    + " " + context.getString(R.string.and) + " "
                    + minute + " "
                    + context.getString(R.string.minute);
        final String modeName;
        // Any mode other than vibration is named with the silent string here, while silentAtToast
        // uses volume_off.
        if (mode.equals(Constants.ACTION_VIBRATION))
            modeName = context.getString(R.string.vibrate);
        else modeName = context.getString(R.string.silent);
        return modeName + " " + context.getString(R.string.for_) + " " + timeString;
    }

}
