/*
 * Holds process-wide state as static fields so any class can read it without an instance. onCreate
 * fills the context and the AppExecutors, so both getters return null until the Application has
 * been created. The remaining fields are current device settings (units, number format, division,
 * full scale, decimal factor, two optional board strings and two flag maps), written by setters
 * and read back elsewhere. getDatabase only forwards to the WeasyDB singleton.
 */
package com.telvitix.weasyconfig;

import android.app.Application;
import android.content.Context;

import com.telvitix.weasyconfig.data.room.AppExecutors;
import com.telvitix.weasyconfig.data.room.WeasyDB;

import java.text.DecimalFormat;
import java.util.HashMap;

public class App extends Application {

    private static Context context;
    private static AppExecutors appExecutors;
    private static String curWeightUnit = "";
    private static String curFlowUnit = "";
    /**
     * Defaults hold until a setter runs: an empty unit, a plain DecimalFormat, division and full
     * scale of 1, and a factor of 1f.
     */
    private static DecimalFormat curDecimalFormat = new DecimalFormat();
    private static Integer curDivision = 1;
    private static Integer curFullScale = 1;
    private static float curDecimalFactor = 1f;
    /**
     * Keyed flag tables; a key never stored reads back as false.
     */
    private static HashMap<String, Boolean> baseProtections = new HashMap<>();
    private static HashMap<String, Boolean> modbusModes = new HashMap<>();
    private static String curOptional_Board_1 = "";
    private static String curOptional_Board_2 = "";

    public static Context getContext() {
        return context;
    }

    public static AppExecutors getAppExecutors() {
        return appExecutors;
    }

    public static WeasyDB getDatabase() {
        return WeasyDB.getInstance();
    }

    public static void setCurWeightUnit(String value) {
        curWeightUnit = value;
    }

    public static String getCurWeightUnit() {
        return curWeightUnit;
    }

    public static void setCurFlowUnit(String value) {
        curFlowUnit = value;
    }

    public static String getCurFlowUnit() {
        return curFlowUnit;
    }

    public static void setCurDecimalFormat(DecimalFormat format) {
        curDecimalFormat = format;
    }

    public static DecimalFormat getCurDecimalFormat() {
        return curDecimalFormat;
    }

    public static void setCurDivision(Integer value) {
        curDivision = value;
    }

    public static Integer getCurDivision() {
        return curDivision;
    }

    public static void setCurFullScale(Integer value) {
        curFullScale = value;
    }

    public static Integer getCurFullScale() {
        return curFullScale;
    }

    public static void setCurDecimalFactor(float value) {
        curDecimalFactor = value;
    }

    public static float getCurDecimalFactor() {
        return curDecimalFactor;
    }

    public static void setBaseProtection(String key, Boolean value) {
        baseProtections.put(key, value);
    }

    public static Boolean getBaseProtection(String key) {
        // A missing key, or one stored with null, yields false rather than null, so callers can
        // unbox safely; e.g. getBaseProtection("x") before any put returns false.
        return baseProtections.get(key) == null ? false : baseProtections.get(key);
    }

    public static void setModbusModes(String key, Boolean value) {
        modbusModes.put(key, value);
    }

    public static Boolean getModbusModes(String key) {
        return modbusModes.get(key) == null ? false : modbusModes.get(key);
    }

    /**
     * Only ids 1 and 2 map to a slot; any other id is ignored.
     */
    public static void setCurOptionalBoard(int id, String value) {
        if (id == 1) {
            curOptional_Board_1 = value;
        } else if (id == 2) {
            curOptional_Board_2 = value;
        }
    }

    public static String getCurOptionalBoard(int id) {
        if (id == 1) {
            return curOptional_Board_1;
        } else if (id == 2) {
            return curOptional_Board_2;
        }
        // Any id other than 1 or 2 reads as an empty string.
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so static callers get a usable Context only after the Application has been
        // created.
        context = getApplicationContext();
        appExecutors = new AppExecutors();
    }
}
