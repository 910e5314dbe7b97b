/*
 * The start of the app on its Robolectric host, with one simulated controller (SimulatedController)
 * in place of the real device: launches the launcher activity that the manifest names, as Android
 * does, and prints what the first screen shows. Run by the README's start command.
 */
package com.telvitix.weasyconfig.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The device comes from system properties: device.name (GMT-/GMC-...), device.address,
     * device.password (six digits) and device.registers, "register=value,..." with 32-bit values
     * written high word first into two registers when written as register:32=value.
     */
    @Test
    public void start() {
        AndroidHost.setUp();
        SimulatedController device = new SimulatedController(System.getProperty("device.name", "GMT-0001"),
                System.getProperty("device.address", "00:11:22:33:44:55"),
                Integer.parseInt(System.getProperty("device.password", "123456"))).bond();
        for (String entry : System.getProperty("device.registers", "").split(",")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] pair = entry.split("=");
            if (pair[0].endsWith(":32")) {
                device.setRegister32(Integer.parseInt(pair[0].replace(":32", "")), Integer.parseInt(pair[1]));
            } else {
                device.setRegister(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
            }
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("== " + app.getClass().getSimpleName() + " started " + activity.getLocalClassName()
                    + " (" + activity.getTitle() + ") ==");
            print(activity.getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Every group is measured and laid out at a fixed 1080 by 1920 pixels, unlike Android,
            // where the window size comes from the device's display.
            group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            group.layout(0, 0, 1080, 1920);
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
