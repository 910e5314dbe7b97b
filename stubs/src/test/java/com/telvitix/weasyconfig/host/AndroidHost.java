/*
 * Stand-in for the phone the app runs on, which is not here: prepares Robolectric the way a phone
 * with Bluetooth LE is set up (feature, Bluetooth on, location on and allowed, one bound
 * BluetoothLeService) and launches the activities the app starts.
 */
package com.telvitix.weasyconfig.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.telvitix.weasyconfig.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public final class AndroidHost {

    private AndroidHost() {
    }

    /**
     * BLE feature, Bluetooth on, location services on, location permissions granted, and one
     * BluetoothLeService that every bindService(new Intent(context, BluetoothLeService.class))
     * gets, as on a phone.
     */
    public static BluetoothLeService setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ShadowLocationManager location = shadowOf((LocationManager) application.getSystemService(Application.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // As on a phone, unbinding does not call the activity's onServiceDisconnected.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(application, BluetoothLeService.class),
                new ComponentName(application, BluetoothLeService.class),
                service.onBind(null));
        return service;
    }

    /**
     * Builds (create, start, resume, visible) the activity {@code from} last asked to start, with
     * that intent; null when it started none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
