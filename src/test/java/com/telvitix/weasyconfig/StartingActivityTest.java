/*
 * Robolectric tests that take the start screen from the permission prompt through scanning,
 * connecting and the password dialog, and then through the main screen. Each test sets up a fresh
 * host through AndroidHost.setUp or AppFlow.device and drives simulated controllers, which bond,
 * advertise, hold register and coil values, or refuse reads. The main looper's clock only moves
 * when AppFlow.idle or settle advances it, so delayed work such as scan stops, polls and dialogs
 * runs at those calls. Device rows show the part of the name after the dash; for example, GMT-1234
 * is listed as 1234.
 */
package com.telvitix.weasyconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvitix.weasyconfig.host.AndroidHost;
import com.telvitix.weasyconfig.host.SimulatedController;
import com.telvitix.weasyconfig.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    /**
     * The list is laid out at 1080 by 1920 so its rows exist as children; only rows laid out this
     * way are counted.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(AppFlow.text(list.getChildAt(i), R.id.device_name));
        }
        return names;
    }

    /** What a pull on the device list calls. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(StartingActivity starting) throws Exception {
        // The pull-to-refresh listener is read from SwipeRefreshLayout's private field, so a test
        // can call exactly what a pull calls without faking the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(starting.findViewById(R.id.swipe));
    }

    @Test
    public void launcherAsksForLocationAndARefusalOffersToAskAgainOrQuit() {
        AndroidHost.setUp();
        // Location is denied, so the screen's first permission request is bound to fail.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        // This checks that the app's launcher entry opens this screen.
        assertEquals(StartingActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<StartingActivity> screen = Robolectric.buildActivity(StartingActivity.class, start).setup();
        StartingActivity activity = screen.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The denial is fed straight back as if the system prompt had answered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppFlow.idle(100);

        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_failed), AppFlow.text(refused.getWindow().getDecorView(), R.id.txt_message));
        refused.findViewById(R.id.txt_sure).performClick();
        AppFlow.idle(100);
        // A new request object shows that confirming the refusal dialog asked for the permission
        // again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        Dialog again = ShadowDialog.getLatestDialog();
        // Cancelling the second dialog is expected to close the screen.
        again.findViewById(R.id.txt_cancel).performClick();
        assertTrue(activity.isFinishing());
        // the service was never bound, and a phone refuses to unbind a connection it does not hold
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        screen.pause().stop().destroy();
    }

    @Test
    public void pairedDeviceIsListedAndAScanAddsOnlyControllers() throws Exception {
        SimulatedController device = AppFlow.device();
        ActivityController<StartingActivity> screen = Robolectric.buildActivity(StartingActivity.class).setup();
        AppFlow.idle(100);
        StartingActivity starting = screen.get();
        RecyclerView list = starting.findViewById(R.id.rv_device);
        assertEquals(List.of("1234"), names(list));
        assertEquals(device.getAddress(), AppFlow.text(list.getChildAt(0), R.id.device_address));

        // Two devices advertise, but only the controller-named one is expected in the list after
        // the refresh.
        new SimulatedController("GMC-5678", "00:11:22:33:44:66", 1).advertise();
        new SimulatedController("Headset", "00:11:22:33:44:77", 1).advertise();
        refreshListener(starting).onRefresh();
        AppFlow.idle(200);
        assertTrue(names(list).contains("5678"));
        assertFalse(names(list).toString(), names(list).contains("Headset"));

        // leaving the screen while it scans stops the scan; its pending stop must not run later
        screen.pause().stop().destroy();
        // Sixteen seconds passes after the screen is destroyed so that any delayed scan stop has
        // run; no scan callback may remain registered.
        AppFlow.idle(16000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothTurnedOnFromTheRequestListsAndConnects() {
        SimulatedController device = AppFlow.device().advertise();
        // With the adapter off, the screen is expected to ask the system to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<StartingActivity> screen = Robolectric.buildActivity(StartingActivity.class).setup();
        AppFlow.idle(100);
        StartingActivity starting = screen.get();
        Intent request = shadowOf(starting).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // the system's prompt covers the screen; its OK comes back before the screen resumes
        screen.pause();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The OK result arrives while the screen is paused, and only then does it resume.
        shadowOf(starting).receiveResult(request, Activity.RESULT_OK, null);
        screen.resume();
        AppFlow.idle(100);
        // the scan that follows finds the device and goes on after the resume; connecting needs
        // the GATT receiver
        assertEquals(List.of("1234"), names(starting.findViewById(R.id.rv_device)));
        // A device that starts advertising after the resume shows up, which means the scan is
        // still running.
        new SimulatedController("GMC-5678", "00:11:22:33:44:66", 1).advertise();
        assertEquals(List.of("1234", "5678"), names(starting.findViewById(R.id.rv_device)));
        assertTrue(AppFlow.connect(starting, "1234").isShowing());
    }

    @Test
    public void aRefreshWhileADeviceConnectsLeavesTheListUsable() throws Exception {
        AppFlow.device();
        AppFlow.controller("GMT-5678", "00:11:22:33:44:66");
        StartingActivity starting = AppFlow.start();
        RecyclerView list = starting.findViewById(R.id.rv_device);
        SwipeRefreshLayout.OnRefreshListener refresh = refreshListener(starting);
        // the user pulls to refresh just as the link to the second row's device comes up
        ContextCompat.registerReceiver(starting, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.onRefresh();
            }
        }, new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED), ContextCompat.RECEIVER_NOT_EXPORTED);

        assertTrue(AppFlow.connect(starting, names(list).get(1)).isShowing());
        // The test expects the list to be cleared by that refresh and to stay empty after one more
        // refresh, with nothing thrown.
        assertEquals(List.of(), names(list));
        refresh.onRefresh();
        AppFlow.idle(100);
        assertEquals(List.of(), names(list));
    }

    @Test
    public void aDeviceThatDroppedTheLinkIsReachedOnANewLinkAndTheOldOneIsReleased() {
        SimulatedController device = AppFlow.device();
        StartingActivity starting = AppFlow.start();
        assertTrue(AppFlow.connect(starting, "1234").isShowing());
        BluetoothDevice remote = device.install();
        // The first link reports a disconnect, and the service's connected state is expected to
        // drop to 0.
        shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppFlow.idle(100);
        assertEquals(0, AppFlow.service.getConnectedState());

        assertTrue(AppFlow.connect(starting, "1234").isShowing());
        List<BluetoothGatt> links = shadowOf(remote).getBluetoothGatts();
        // Reconnecting opens a second GATT link, and the first one is expected to be closed.
        assertEquals(2, links.size());
        assertTrue(shadowOf(links.get(0)).isClosed());
        assertFalse(shadowOf(links.get(1)).isClosed());
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndAWrongOneAsksAgain() {
        AppFlow.device();
        StartingActivity starting = AppFlow.start();
        Dialog dialog = AppFlow.connect(starting, "1234");
        // With a wrong password, the error text shows, the first box turns red and no activity
        // starts.
        AppFlow.typePassword(dialog, "000001");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pwd_error).getVisibility());
        assertEquals(Color.RED, ((android.widget.TextView) dialog.findViewById(R.id.pwd_1)).getCurrentTextColor());
        assertEquals(null, shadowOf(starting).getNextStartedActivity());
        // After 1600 ms a fresh password dialog is expected in place of the old one.
        AppFlow.idle(1600);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, retry);
        assertTrue(retry.isShowing());

        AppFlow.typePassword(retry, String.valueOf(AppFlow.PASSWORD));
        assertEquals(MainActivity.class.getName(), shadowOf(starting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheDevicesWeightAndThePages() {
        SimulatedController device = AppFlow.device();
        // With one decimal set up by AppFlow.controller, 12345 is expected as 1234.5 and -25 as
        // -2.5.
        device.setRegister32(0, 12345);
        device.setRegister32(24, -25);
        device.setRegister(4, 0x0001);
        MainActivity main = AppFlow.login();
        View top = main.findViewById(R.id.up_container);
        assertEquals("1234.5", AppFlow.text(top, R.id.weight));
        assertEquals(main.getString(R.string.weight_unit_0), AppFlow.text(top, R.id.weight_unit));
        assertEquals("-2.5", AppFlow.text(top, R.id.flow));
        assertEquals(Color.parseColor("#46964d"), ((android.widget.TextView) top.findViewById(R.id.stable_signal)).getCurrentTextColor());
        assertEquals(Color.RED, ((android.widget.TextView) top.findViewById(R.id.zero_point)).getCurrentTextColor());

        // At 0x0011 a warning with the first weight_error text appears. After it is dismissed and
        // register 4 drops back and rises again, a new one is expected to show.
        device.setRegister(4, 0x0011);
        AppFlow.idle(1000);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(main.getResources().getStringArray(R.array.weight_error)[0], AppFlow.text(warning.getWindow().getDecorView(), R.id.message));
        warning.dismiss();
        device.setRegister(4, 0x0001);
        AppFlow.idle(1000);
        device.setRegister(4, 0x0011);
        AppFlow.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        RecyclerView menu = main.findViewById(R.id.rv_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        // Seven pages are expected, with the system information page last.
        assertEquals(7, menu.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.system_info_page), AppFlow.text(menu.getChildAt(6), R.id.item_title));
    }

    @Test
    public void whatTheDeviceCannotAnswerIsShownAsSuch() {
        SimulatedController device = AppFlow.device();
        device.setRegister32(236, 9); // a flow unit this app has no name for
        MainActivity main = AppFlow.login();
        // The flow unit is expected as the weight unit name followed by the empty-value name.
        assertEquals(main.getString(R.string.weight_unit_0) + main.getString(R.string.empty_value_name),
                AppFlow.text(main.findViewById(R.id.up_container), R.id.flow_unit));

        // a model without coils refuses page 1's protection read with exception 0x81; the read is
        // asked again after every refusal, and frames would keep the clock running meanwhile
        device.refuse(0x01);
        // Pausing frames keeps the repeated refused reads from moving the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        menu.getChildAt(0).performClick();
        // page 1's reads go out on the next tick of its real-time poll
        AppFlow.settle(1500);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The error text has no view id, so every TextView with NO_ID in the dialog is searched
        // for the modbus_error_code_2 text.
        assertTrue(AppFlow.views(error.getWindow().getDecorView(), View.NO_ID, false).stream()
                .anyMatch(v -> v instanceof android.widget.TextView
                        && ((android.widget.TextView) v).getText().toString().contains(main.getString(R.string.modbus_error_code_2))));
    }

    @Test
    public void mainScreenWithoutAConnectedDeviceCloses() {
        AppFlow.device();
        // With no device logged in, the main screen is expected to finish on its own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppFlow.idle(100);
        assertTrue(main.isFinishing());

        // back before the service has connected
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        // Back pressed right after create, before the service connects, is also expected to finish
        // the screen.
        early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(early.isFinishing());
    }

    @Test
    public void tappingTheDeviceNameDisconnectsAndReturnsToTheScanScreen() {
        AppFlow.device();
        MainActivity main = AppFlow.login();
        // Tapping the device name is expected to finish the main screen and leave the service
        // disconnected.
        main.findViewById(R.id.device_name).performClick();
        AppFlow.idle(100);
        assertTrue(main.isFinishing());
        assertEquals(0, AppFlow.service.getConnectedState());
    }
}
