package com.telvitix.weasyconfig.utils;

import android.content.Context;

public class ConvertUtils {

    /**
     * Pixels to dp, rounded to the nearest whole dp.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest; e.g. 101 px at density 2.0 gives 50.5 +
        // 0.5 = 51 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
