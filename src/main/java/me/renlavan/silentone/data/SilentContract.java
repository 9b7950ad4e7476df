/*
 * Names the one SQLite table and its columns that SilentDbHelper creates, writes and reads.
 * Because SilentEntry implements BaseColumns, it inherits _ID, which the schema makes the
 * autoincrement primary key.
 */
package me.renlavan.silentone.data;

import android.provider.BaseColumns;

public class SilentContract {
    public static class SilentEntry implements BaseColumns {
        public static final String TABLE_SILENT = "silent";

        public static final String COLUMN_DESCRIPTION = "description";

        /**
         * Both time columns take values that the helper writes and reads as Java long.
         */
        public static final String COLUMN_START_TIME = "startTime";
        public static final String COLUMN_END_TIME = "endTime";

        public static final String COLUMN_MODE = "mode";

        public static final String COLUMN_MON = "mon";
        public static final String COLUMN_TUE = "tue";
        public static final String COLUMN_WED = "wed";
        public static final String COLUMN_THU = "thu";
        public static final String COLUMN_FRI = "fri";
        public static final String COLUMN_SAT = "sat";
        public static final String COLUMN_SUN = "sun";
    }
}
