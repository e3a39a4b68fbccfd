package com.belrorio.counter.util;

import java.text.DateFormat;
import java.util.Date;

public class DateHelper {

    /**
     * A timestamp of 0 or below means the value was never changed and gives "", which the callers
     * treat as no date.
     */
    public static String getDateTime(long timestamp) {
        if (timestamp <= 0) {
            return "";
        }

        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timestamp));
    }
}
