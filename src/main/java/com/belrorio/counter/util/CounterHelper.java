/*
 * Holds the arithmetic and text rules behind a counter: limit checks, step results guarded against
 * int wraparound, the percentage of the maximum, and a shareable summary. A maxValue of 0 means
 * there is no upper limit, so each check against the maximum returns false for it.
 */
package com.belrorio.counter.util;

import android.content.Context;
import android.widget.Toast;

import com.belrorio.counter.R;
import com.belrorio.counter.model.Template;

public class CounterHelper {

    public static boolean canBeCompleted(int currentValue, int maxValue) {
        return maxValue != 0 && currentValue != maxValue;
    }

    public static boolean canBeReset(int currentValue, int initialValue) {
        return currentValue != initialValue;
    }

    public static int getMinusResultValue(Context context, int currentValue, int step) {
        int resultValue = currentValue - step;

        // A negative value that turns positive after the subtraction means the int wrapped; for
        // example, Integer.MIN_VALUE - 1 gives Integer.MAX_VALUE, so the user is warned and the
        // value stays as it was.
        if (currentValue < 0 && resultValue > 0) {
            try {
                Toast.makeText(context, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                return currentValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultValue;
    }

    public static long getPercentage(int currentValue, int maxValue) {
        long percentage = 0;

        try {
            // The cast to double keeps the fraction: 3 of 8 gives 0.375 * 100 = 37.5, which rounds
            // to 38.
            percentage = Math.round(((double) currentValue / maxValue) * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return percentage;
    }

    public static int getPlusResultValue(Context context, int currentValue, int step) {
        int resultValue = currentValue + step;

        // Mirror of the minus check: Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE, so the
        // value is kept and the user is warned.
        if (currentValue > 0 && resultValue < 0) {
            try {
                Toast.makeText(context, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                return currentValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultValue;
    }

    /**
     * Adds the separator only after existing text, so the first part gets none and each later part
     * is joined by it.
     */
    public static String getPreviousText(String previousText, String newItem) {
        if (Globals.isValidValue(previousText)) {
            return previousText + newItem;
        } else {
            return "";
        }
    }

    public static String getSummary(Template template, int value, long date) {
        String text = "";

        try {
            String formattedDate = DateHelper.getDateTime(date);

            if (Globals.isValidValue(template.getName())) {
                text = getPreviousText(text, "\n\n") + template.getName();
            }

            // The value is always included; for name "Laps", value 5, no description and a
            // formatted date, the result is "Laps", a blank line, "5", a blank line, then the
            // date.
            text = getPreviousText(text, "\n\n") + value;

            if (Globals.isValidValue(template.getDescription())) {
                text = getPreviousText(text, "\n\n") + template.getDescription();
            }

            if (Globals.isValidValue(formattedDate)) {
                text = getPreviousText(text, "\n\n") + formattedDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    public static boolean isMaxValueExceeded(int currentValue, int maxValue) {
        return maxValue != 0 && currentValue > maxValue;
    }

    public static boolean isMaxValueReached(int currentValue, int maxValue) {
        return maxValue != 0 && currentValue == maxValue;
    }

    public static boolean isMinValueExceeded(int currentValue, int minValue) {
        return currentValue < minValue;
    }

    public static boolean isMinValueReached(int currentValue, int minValue) {
        return currentValue == minValue;
    }

    /**
     * singularValue must not be 0, because % by zero throws ArithmeticException.
     */
    public static boolean isMultiple(int singularValue, int value) {
        return value % singularValue == 0;
    }

}
