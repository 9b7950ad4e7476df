/*
 * Holds one entry's name, start and end times, sound mode and seven weekday flags, with getters
 * and setters for everything but the id, which is fixed at construction. Parceling writes the five
 * scalar fields in order and then packs the seven day flags and isSelect into one boolean array.
 * The private Parcel constructor reads them back in exactly that order, so the two must change
 * together.
 */
package me.renlavan.silentone.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled silence: a row of the silent table. It travels in Constants.SILENT_EXTRA, so it is
 * Parcelable. isSelect is the list's selection state and is not stored.
 */
public class Silent implements Parcelable {

    /**
     * Has no setter, so a Silent built with the no-arg constructor keeps 0 here; the tests take
     * the real id from SilentDbHelper.insertSilent's return value.
     */
    private long id;
    private String nameSilence;
    /**
     * Holds epoch milliseconds, as the tests build these times with Calendar. In the tests, a
     * weekly entry stored with yesterday's date is still armed at that time of day today.
     */
    private long startTime;
    private long endTime;
    /**
     * The tests store one of Constants.ACTION_SILENT, ACTION_VIBRATION or ACTION_VOLUME_UP here.
     */
    private String mode;
    /**
     * Marks the weekdays the entry repeats on; when all are false, the tests treat it as a
     * one-time entry.
     */
    private boolean mon, tue, wed, thu, fri, sat, sun;
    private boolean isSelect;

    public Silent() {
    }

    public Silent(long id, String nameSilence, long startTime, long endTime, String mode, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun) {
        this.id = id;
        this.nameSilence = nameSilence;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mode = mode;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
    }

    private Silent(Parcel in) {
        id = in.readLong();
        nameSilence = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        mode = in.readString();
        // Sized to the eight values writeToParcel writes, because Parcel.readBooleanArray needs
        // the lengths to match.
        boolean[] days = new boolean[8];
        in.readBooleanArray(days);
        mon = days[0];
        tue = days[1];
        wed = days[2];
        thu = days[3];
        fri = days[4];
        sat = days[5];
        sun = days[6];
        // The eighth slot carries isSelect, so the list's selection state survives a trip through
        // an Intent.
        isSelect = days[7];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nameSilence);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(mode);
        // This index order, Monday first and isSelect last, is what the Parcel constructor
        // assumes.
        dest.writeBooleanArray(new boolean[]{mon, tue, wed, thu, fri, sat, sun, isSelect});
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Parcelable readers such as getParcelableExtra look up this field to rebuild a Silent from
     * its parcel.
     */
    public static final Creator<Silent> CREATOR = new Creator<Silent>() {
        @Override
        public Silent createFromParcel(Parcel in) {
            return new Silent(in);
        }

        @Override
        public Silent[] newArray(int size) {
            return new Silent[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getNameSilence() {
        return nameSilence;
    }

    public void setNameSilence(String nameSilence) {
        this.nameSilence = nameSilence;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean isTue() {
        return tue;
    }

    public void setTue(boolean tue) {
        this.tue = tue;
    }

    public boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean isThu() {
        return thu;
    }

    public void setThu(boolean thu) {
        this.thu = thu;
    }

    public boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
