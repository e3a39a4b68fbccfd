package com.belrorio.counter.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import com.belrorio.counter.R;

/**
 * Colours are looked up by the template's colour name from colors_array: "<color>_500" for the
 * value text and "<color>_<suffix>" for the drawables. An unknown name falls back to blue.
 */
public class ThemeHelper {

    public static int getValueTextColor(String color, Context context) {
        Resources res = context.getResources();
        int colorId = res.getIdentifier(color + "_500", "color", context.getPackageName());
        return ContextCompat.getColor(context, colorId != 0 ? colorId : R.color.blue_500);
    }

    public static int getControlBackgroundResource(String color, String suffix, Context context) {
        Resources res = context.getResources();
        int drawableId = res.getIdentifier(color + "_" + suffix, "drawable", context.getPackageName());
        return drawableId != 0 ? drawableId : res.getIdentifier("blue_" + suffix, "drawable", context.getPackageName());
    }
}
