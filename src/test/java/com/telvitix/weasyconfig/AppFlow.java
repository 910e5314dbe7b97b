package com.telvitix.weasyconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.host.AndroidHost;
import com.telvitix.weasyconfig.host.SimulatedController;
import com.telvitix.weasyconfig.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The way a user goes through the app, on the Robolectric host with a simulated controller. */
public final class AppFlow {

    /**
     * Six digits, one per password box in typePassword.
     */
    public static final int PASSWORD = 123456;

    /** The one BluetoothLeService that every activity binds, as on a phone. */
    public static BluetoothLeService service;

    private AppFlow() {
    }

    /** The host set up with one bonded controller, GMT-1234 (see controller). */
    public static SimulatedController device() {
        // Keeps the service that AndroidHost.setUp returns, so tests can read its connection
        // state.
        service = AndroidHost.setUp();
        return controller("GMT-1234", "00:11:22:33:44:55");
    }

    /** A further bonded controller with a plain setup: kg, 1 decimal, division 1, every page editable. */
    public static SimulatedController controller(String name, String address) {
        SimulatedController device = new SimulatedController(name, address, PASSWORD).bond();
        device.setRegister32(202, 1);
        device.setRegister32(204, 1);
        device.setRegister32(206, 10000);
        // Inclusive range: coils 500 to 510, eleven in all.
        for (int coil = 500; coil <= 510; coil++) {
            device.setCoil(coil, true);
        }
        return device;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advances the clock in small steps, giving the app's Timer thread real time to post its reads. */
    public static void settle(long millis) {
        // Each 100 ms step of clock costs 5 ms of real sleep; e.g. 1500 ms runs 15 steps.
        for (long done = 0; done < millis; done += 100) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test rather than returning early.
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    public static StartingActivity start() {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        idle(100);
        return activity;
    }

    /** Taps the listed device named {@code name} and waits for the password dialog. */
    public static Dialog connect(StartingActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_device);
        // Without a measure and layout the list has no child rows to search.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.device_name))) {
                // Clicks every row whose name matches; there is no break after the first.
                list.getChildAt(i).performClick();
            }
        }
        idle(500);
        // The latest dialog, which may be an older one if the tap opened none.
        return ShadowDialog.getLatestDialog();
    }

    public static void typePassword(Dialog dialog, String digits) {
        int[] boxes = {R.id.pwd_1, R.id.pwd_2, R.id.pwd_3, R.id.pwd_4, R.id.pwd_5, R.id.pwd_6};
        for (int i = 0; i < boxes.length; i++) {
            ((TextView) dialog.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
        idle(500);
    }

    /** Starts the app, connects to GMT-1234 and logs in with its password. */
    public static MainActivity login() {
        return login(start(), "1234");
    }

    /** Connects to the listed device named {@code name}, types its password and returns the main screen. */
    public static MainActivity login(StartingActivity starting, String name) {
        typePassword(connect(starting, name), String.valueOf(PASSWORD));
        MainActivity main = AndroidHost.startNext(starting);
        // Three seconds of clock for the main screen's first reads to arrive and show.
        idle(3000);
        return main;
    }

    /** Every view with that id under root, in layout order; with shownOnly, only those shown. */
    public static List<View> views(View root, int id, boolean shownOnly) {
        List<View> found = new ArrayList<>();
        // root itself counts, ahead of its children.
        if (root.getId() == id && (!shownOnly || root.isShown())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id, shownOnly));
            }
        }
        return found;
    }

    /** Lays the list out 150 px high and scrolls it down and back, so rows are bound into holders of others. */
    public static void scrollDownAndBack(RecyclerView list) {
        // Exactly 150 px high so only a few rows fit and the rest must be rebound while scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 150);
        // 5000 px overshoots; the list stops at its ends.
        list.scrollBy(0, 5000);
        list.scrollBy(0, -5000);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
