/*
 * Gathers the shared string keys, action names and small numeric values used elsewhere in the app.
 * Most keys are built by joining a common prefix to a short suffix, so each key carries the same
 * namespace. The one mutable field is a static flag that every caller in the process shares.
 */
package me.renlavan.silentone.data;

public final class Constants {
    /**
     * Static and mutable, so every caller in the process sees one value, and nothing in this class
     * ever resets it.
     */
    public static boolean isSelecting = false;

    /**
     * Static fields are set up in the order they are written, so this prefix has to stay above the
     * keys that use it.
     */
    private static String pkg = "com.renlavan.smartsilence.";

    public static final String IS_ADD_EXTRA   = pkg + "is-add";
    /**
     * Unlike the other keys, this one ends with a dash.
     */
    public static final String IS_ONCE_GUID   = pkg + "is-once-guid-";
    public static final String BUNDLE_ITEM_POSITION = pkg + "item-position";
    public static final String EDIT_EXTRA    = pkg + "edit-extra";
    public static final String SILENT_EXTRA   = pkg + "end-id-extra";
    public static final String BUNDLE_ID = pkg + "silent-id";
    public static final String BUNDLE_START_TIME = pkg + "s-start-time";
    public static final String BUNDLE_END_TIME   = pkg + "s-end-time";
    public static final String BUNDLE_MODE       = pkg + "s-mode";
    public static final String BUNDLE_MON        = pkg + "s-mon";
    public static final String BUNDLE_TUE        = pkg + "s-tue";
    public static final String BUNDLE_WED        = pkg + "wed";
    public static final String BUNDLE_THU        = pkg + "thu";
    public static final String BUNDLE_FRI        = pkg + "fri";
    public static final String BUNDLE_SAT        = pkg + "sat";
    public static final String BUNDLE_SUN        = pkg + "sun";
    public static final String BUNDLE_NAME       = pkg + "silent-name";

    public static final String TOTAL_SILENTS_EXTRA = pkg + "total-silence-count";
    /**
     * These action names are written as full literals instead of being built from the prefix, even
     * though they begin with the same text.
     */
    public static final String ACTION_SILENT = "com.renlavan.smartsilence.VOLUME_OFF";
    public static final String ACTION_VOLUME_UP = "com.renlavan.smartsilence.VOLUME_UP";
    public static final String ACTION_VIBRATION = "com.renlavan.smartsilence.VIBRATION";

    public static final String ACTION_NOTIFICATION_SOUND = "action-notification-sound-button";

    /**
     * Package-private; SilentDbHelper compares each stored day column with this value, so any
     * stored number other than 1 reads back as false.
     */
    static final int DB_TRUE = 1;
    public static final int END_MINUTE_DIFFERENCE = 10;
}
