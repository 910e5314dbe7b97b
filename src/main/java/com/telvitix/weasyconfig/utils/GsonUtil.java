package com.telvitix.weasyconfig.utils;

import com.google.gson.Gson;

/**
 * JSON text of an object, for log output.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Never lets a Gson RuntimeException escape; the object's toString is logged instead.
     */
    public static String ser(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            // Gson cannot map every type, e.g. AppSubMenu's DigitsSetting holds a DecimalFormat.
            return String.valueOf(object);
        }
    }
}
