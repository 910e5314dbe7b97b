/*
 * Finds Bluetooth LE devices, connects to one, and opens MainActivity only after a six-digit
 * password is accepted. onCreate checks for BLE support and the location permission, then binds
 * BluetoothLeService. Once the service is bound and Bluetooth is on, paired devices are listed and
 * mGattUpdateReceiver is registered. Pull-to-refresh runs a timed scan that fills
 * DeviceListAdapter, and tapping a row connects through the service. GATT broadcasts then drive
 * service discovery, service setup and the password dialog, whose digits go out as a Modbus write.
 * The reply broadcast either starts MainActivity or marks the password wrong and rebuilds the
 * dialog.
 */
package com.telvitix.weasyconfig;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.ui.MainActivity;
import com.telvitix.weasyconfig.utils.CommonDialog;
import com.telvitix.weasyconfig.utils.ConvertUtils;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.ToastUtil;
import com.telvitix.weasyconfig.utils.permissions.ModelPermissionImpl;
import com.telvitix.weasyconfig.utils.permissions.PermissionListener;

import java.util.List;
import java.util.Set;

/**
 * Gets permission results from ModelPermissionImpl through PermissionListener, and row taps from
 * DeviceListAdapter through OnItemClickListener.
 */
public class StartingActivity extends AppCompatActivity implements PermissionListener, DeviceListAdapter.OnItemClickListener {

    /**
     * Null until onServiceConnected delivers the binder, and set back to null in onDestroy; scan,
     * connect and write calls all go through it.
     */
    private BluetoothLeService mBluetoothLeService;

    private static final String TAG = "BluetoothLeService";

    /**
     * Set when the activity is constructed, so the first back press is measured from creation
     * time, not from an earlier press.
     */
    private long lastBackPressTime = System.currentTimeMillis();
    /**
     * Milliseconds, since it is passed to postDelayed: 15000 ms lets a scan run for at most 15
     * seconds.
     */
    private static final long SCAN_PERIOD = 15000;
    /**
     * Non-null only while a scan started by startScanning is running. startScanning and
     * onConnectDevice treat it as the running flag, and stopScanning resets it to null.
     */
    private ScanCallback mScanCallback;
    /**
     * Holds only the delayed stop task, which is why stopScanning can remove all of its callbacks
     * at once.
     */
    private final Handler mScanHandler = new Handler();

    private DeviceListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutCompat emptyView;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Six one-character password fields, rebound to the new views each time showPasswordDialog
     * builds a new dialog.
     */
    private TextInputEditText[] mInputList = new TextInputEditText[6];
    /**
     * inputLine, loadingLine and errorText belong to the current password dialog and stay null
     * until the first dialog is built.
     */
    private LinearLayoutCompat inputLine;
    private LinearLayoutCompat loadingLine;
    private AppCompatTextView errorText;
    private AlertDialog pwdDialog;

    private ModelPermissionImpl mPermissionUnit;
    private CommonDialog dialog;
    /**
     * True only when bindService accepted the binding; onDestroy unbinds only in that case.
     */
    private boolean mServiceBound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        initViews();

        // finish() does not leave onCreate, so it returns here on devices without BLE.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showLongToast(this, getString(R.string.not_support_ble));
            finish();
            return;
        }
        mPermissionUnit = ModelPermissionImpl.newPermission();
        // Above API level P the fine location permission is requested, otherwise coarse location.
        // Both use one request code, so permissionSuccess and permissionFail handle either one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            boolean permit = mPermissionUnit.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            // Without the permission, binding waits until permissionSuccess; with it, the service
            // is bound right away.
            if (!permit) {
                mPermissionUnit.requestPermission(Constants.REQUEST_ACCESS_FINE_LOCATION, this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                bindingBLEService();
            }
        } else {
            boolean permit = mPermissionUnit.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!permit) {
                mPermissionUnit.requestPermission(Constants.REQUEST_ACCESS_FINE_LOCATION, this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            } else {
                bindingBLEService();
            }
        }

    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mSwipeRefresh = findViewById(R.id.swipe);
        mSwipeRefresh.setColorSchemeResources(R.color.blue_500);
        mSwipeRefresh.setEnabled(true);
        // A pull only calls startScanning, which decides whether a scan can actually start.
        mSwipeRefresh.setOnRefreshListener(() -> {
            startScanning();
        });

        mAdapter = new DeviceListAdapter(this, this);
        mRecyclerView = findViewById(R.id.rv_device);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView = findViewById(R.id.emptyView);

    }

    private void hidePasswordDialog() {
        if (pwdDialog != null && pwdDialog.isShowing()) {
            pwdDialog.dismiss();
        }
    }

    /**
     * With pwd_incorrect true, the showing dialog is marked as failed: loading row hidden, error
     * box, error text and red digits. After 1500 ms it is dismissed and a call with false builds a
     * new one, because the dismissed dialog no longer reports isShowing. With false, a dialog is
     * built if none is showing; a showing one is reset to its idle look instead.
     */
    private void showPasswordDialog(boolean pwd_incorrect) {
        if (pwd_incorrect) {
            loadingLine.setVisibility(View.GONE);
            inputLine.setBackground(getDrawable(R.drawable.shape_line_box_error));
            errorText.setVisibility(View.VISIBLE);
            for (int i = 0; i < mInputList.length; i++) {
                mInputList[i].setTextColor(Color.RED);
            }
            // The 1500 ms delay keeps the red state on screen before the replacement dialog
            // appears with empty fields.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pwdDialog.dismiss();
                    showPasswordDialog(false);
                }

            }, 1500);
        } else {
            // Reusing a dialog that is already showing stops repeated calls, such as tapping the
            // device that is already connected, from stacking dialogs.
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                View view = View.inflate(this, R.layout.dialog_pwd, null);
                builder.setView(view);
                pwdDialog = builder.create();
                pwdDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Dialog show listeners are delivered through a posted message, so this
                        // runs after the lookups below have set mInputList[0]. The keyboard is
                        // then requested 200 ms later.
                        mInputList[0].postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(mInputList[0], InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 200);
                    }
                });
                pwdDialog.show();
                // The views are looked up from the newly inflated layout. Each field gets its own
                // watcher and key listener, which hold its index so they can reach the
                // neighbouring fields.
                inputLine = view.findViewById(R.id.pwd_input_line);
                loadingLine = view.findViewById(R.id.loading_line);
                errorText = view.findViewById(R.id.pwd_error);
                mInputList[0] = view.findViewById(R.id.pwd_1);
                mInputList[1] = view.findViewById(R.id.pwd_2);
                mInputList[2] = view.findViewById(R.id.pwd_3);
                mInputList[3] = view.findViewById(R.id.pwd_4);
                mInputList[4] = view.findViewById(R.id.pwd_5);
                mInputList[5] = view.findViewById(R.id.pwd_6);
                // INVISIBLE, unlike GONE, keeps the loading row's space reserved until a submit
                // shows it.
                loadingLine.setVisibility(View.INVISIBLE);
                errorText.setVisibility(View.GONE);
                for (int i = 0; i < mInputList.length; i++) {
                    mInputList[i].addTextChangedListener(new PWDTextWatch(i));
                    mInputList[i].setOnKeyListener(new PWDDeleteListener(i));
                }
                mInputList[0].requestFocus();
            } else {
                // Reset path for a dialog that is still showing; the text already in the fields is
                // left as it is.
                loadingLine.setVisibility(View.INVISIBLE);
                errorText.setVisibility(View.GONE);
                inputLine.setBackground(getDrawable(R.drawable.shape_line_box_blue));
            }

        }
    }

    private void showEmptyView(boolean bShow) {
        if (bShow) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lists the bonded devices reported by the service, or shows the empty view and a toast when
     * there are none. It is reached through onBluetoothOn, after the service is bound.
     */
    private void getPairedDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothLeService.getPairedDevices();
        if (pairedDevices.size() > 0) {
            showEmptyView(false);
            for (BluetoothDevice device : pairedDevices) {
                mAdapter.addDevice(device);
            }
        } else {
            showEmptyView(true);
            ToastUtil.showShortToast(this, getString(R.string.no_paired_equipments));
        }
    }

    private void startScanning() {
        // With Bluetooth off, the enable prompt is shown. Its RESULT_OK comes back through
        // onActivityResult, which starts the scan again.
        if (!mBluetoothLeService.isBluetoothOn()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Constants.REQUEST_ENABLE_BT);
        } else {
            // With both location providers off, location settings open and no scan starts.
            if (!isLocationEnabled()) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
                return;
            }
            int connectedStatus = mBluetoothLeService.getConnectedState();
            // 1: 正在连接
            if (connectedStatus == BluetoothProfile.STATE_CONNECTING) {
                ToastUtil.showShortToast(this, getString(R.string.connecting_to_device));
                mSwipeRefresh.setRefreshing(false);
                return;
            }
            // The adapter is cleared before each scan. Whether the empty view shows afterwards
            // depends on the adapter still reporting a paired device.
            mSwipeRefresh.setRefreshing(true);
            mAdapter.cleanData();
            showEmptyView(!mAdapter.ifHasPairedDevice());
            // A pull while a scan is running only shows a toast. The list was still cleared above,
            // and the running callback refills it.
            if (mScanCallback == null) {
                // The stop is scheduled before the scan starts, so a scan begun here ends no later
                // than SCAN_PERIOD, for example 15 s after the pull.
                mScanHandler.postDelayed(new Runnable() {
                    public void run() {
                        stopScanning();
                    }
                }, SCAN_PERIOD);
                mScanCallback = new GMTScanCallback();
                mBluetoothLeService.startScan(mScanCallback);
                ToastUtil.showLongToast(this, getString(R.string.start_scan));
            } else {
                ToastUtil.showLongToast(this, getString(R.string.scanning));
            }
        }
    }

    private boolean isLocationEnabled() { // 判断定位服务是否开启
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either provider is enough: GPS off with network location on still returns true.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || netWork;
    }


    /**
     * Turns off the spinner, stops the service scan that uses the current callback, and clears
     * mScanCallback so the next refresh starts a new scan.
     */
    private void stopScanning() {
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
        mBluetoothLeService.stopScan(mScanCallback);
        mScanCallback = null;
        // A scan stopped early takes its pending stop with it, so that stop cannot end a later scan.
        mScanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the joined digits as the value of a password-confirm item through the service's Modbus
     * write. The reply comes back later as an ACTION_DATA_AVAILABLE broadcast named
     * Password_Confirm.
     */
    private void onPWDFinish(String s) {
        AppSubMenu appSubMenu = new AppSubMenu("", AppMenuConfig.Password_Confirm, "10250,2", 13, "status", Constants.Third_Level_Menu);
        appSubMenu.setValue(s);
        mBluetoothLeService.writeToModbus(appSubMenu);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // This runs some time after bindService returns; only from here on can
            // mBluetoothLeService be used.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails, the activity finishes before any receiver is registered.
            if (!mBluetoothLeService.initialize()) {
                ToastUtil.showLongToast(StartingActivity.this, getString(R.string.cannot_initialize_bt));
                finish();
                return;
            }
            LogUtil.d(TAG, "starting activity 蓝牙Service已绑定");
            // The GATT receiver is registered once Bluetooth is on: here when it already is,
            // otherwise when the user enables it through the request-code-1 path.
            if (!mBluetoothLeService.isBluetoothOn()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, Constants.REQUEST_ENABLE_BT);
            } else {
                onBluetoothOn();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the adapter's connecting marker with -1, as the rejection paths in
            // onConnectDevice do, then unregisters the GATT receiver and closes the service.
            LogUtil.d(TAG, "StartingActivity--蓝牙Service断开连接,注销蓝牙状态更改监听");
            mAdapter.actionConnectingDevice(-1);
            unregisterReceiver(mGattUpdateReceiver);
            mBluetoothLeService.close();
        }
    };

    /**
     * Runs once Bluetooth is on, either from onServiceConnected or after the enable prompt returns
     * RESULT_OK. The receiver is registered as not exported, so other apps cannot send broadcasts
     * to it.
     */
    private void onBluetoothOn() {
        getPairedDevices();
        ContextCompat.registerReceiver(StartingActivity.this, mGattUpdateReceiver,
                makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        LogUtil.d(TAG, "StartingActivity -- 注册蓝牙状态更改监听");
    }

    /**
     * Moves the connection forward one broadcast at a time. CONNECTED asks for service discovery,
     * SERVICES_DISCOVERED sets up the GATT services, SERVICES_READY opens the password dialog, and
     * DATA_AVAILABLE carries the password reply. DISCONNECTED closes the dialog and clears the
     * connecting marker at any stage.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                LogUtil.d(TAG, "StartingActivity--蓝牙广播已连接");
                mBluetoothLeService.discoverServices();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                LogUtil.d(TAG, "StartingActivity--蓝牙广播已断开");

                hidePasswordDialog();
                mAdapter.actionConnectingDevice(-1);
                mAdapter.updateDevicePaired(true);
                ToastUtil.showShortToast(StartingActivity.this, getString(R.string.device_disconnected));
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                LogUtil.d(TAG, "StartingActivity -- 发现蓝牙服务");
                mBluetoothLeService.initGattServices();
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_READY.equals(action)) {
                LogUtil.d(TAG, "StartingActivity -- 蓝牙服务准备完成");

                //此处出现密码框
                showPasswordDialog(false);

                mAdapter.updateDevicePaired(false);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                String action_name = intent.getStringExtra(BluetoothLeService.ACTION_NAME);
                LogUtil.d(TAG, "StartingActivity action_name=>" + action_name);
                if (AppMenuConfig.Password_Confirm.equals(action_name)) {
                    // The reply status is read from the two hex characters at indexes 3 and 4 of
                    // EXTRA_DATA. For example, "10" there parses to 16 and opens MainActivity,
                    // while "0F" parses to 15 and marks the password wrong.
                    String resultState = intent.getStringExtra(BluetoothLeService.EXTRA_DATA).substring(3, 5);
                    int reState = Integer.parseInt(resultState, 16);
                    if (reState == 16) {
                        // The dialog is dismissed before MainActivity starts. This activity is not
                        // finished, so it stays below MainActivity.
                        pwdDialog.dismiss();
                        Intent mainIntent = new Intent(StartingActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                    } else {
                        showPasswordDialog(true);
                    }
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped first because stopScanning uses mBluetoothLeService, which is set to
        // null at the end of this method.
        if (mScanCallback != null) {
            stopScanning();
        }
        if (mServiceBound) {
            unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A spinner still turning on resume means a scan started earlier is still running, so it
        // is stopped. A new scan needs another pull, or the start posted after the enable prompt.
        if (mSwipeRefresh.isRefreshing()) {
            stopScanning();
        }

        mAdapter.updateDevicePaired(true);
    }

    private void bindingBLEService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        LogUtil.d(TAG, "starting activity 绑定蓝牙Service");
        // bindService returns false when the binding cannot be made; the result is stored so
        // onDestroy unbinds only a real binding.
        mServiceBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 获得打开蓝牙的回复，未打开时弹窗提示重新打开或退出
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // The RESULT_OK path repeats the Bluetooth-on branch of onServiceConnected and
                    // then also starts a scan.
                    onBluetoothOn();
                    // Posted, so that it runs after the onResume that follows this result and
                    // stops a scan still refreshing.
                    mSwipeRefresh.post(() -> startScanning());
                } else {
                    // On refusal the dialog offers a retry, which sends the same request and comes
                    // back here, or quitting, which finishes the activity.
                    dialog = new CommonDialog.Builder(this)
                            .view(R.layout.dialog_common)
                            .style(R.style.CommonDialog)
                            .setTitle(R.id.txt_message, getString(R.string.open_ble_failed))
                            .setMessage(R.id.txt_content, getString(R.string.reopen_ble))
                            .setMessage(R.id.txt_sure, getString(R.string.ok))
                            .setMessage(R.id.txt_cancel, getString(R.string.quit))
                            .addViewOnClick(R.id.txt_sure, view -> {
                                dialog.dismiss();
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, Constants.REQUEST_ENABLE_BT);
                            })
                            .addViewOnClick(R.id.txt_cancel, view -> {
                                dialog.dismiss();
                                finish();
                            })
                            .build();
                    dialog.show();
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Passes scan hits to the adapter. A single result is kept only when its device has a name
     * matching WIPRO_Pattern or COPRO_Pattern. Batch results go straight to the adapter without
     * that filter.
     */
    private class GMTScanCallback extends ScanCallback {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult r : results) {
                mAdapter.addDevice(r.getDevice());
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Nameless devices are dropped before matching, because Pattern.matcher does not
            // accept a null name.
            if (result.getDevice() == null || result.getDevice().getName() == null) return;
            LogUtil.d(TAG, "scan find = " + result.getDevice().getName());
            if ((Constants.WIPRO_Pattern.matcher(result.getDevice().getName()).matches() ||
                    Constants.COPRO_Pattern.matcher(result.getDevice().getName()).matches())) {
                mAdapter.addDevice(result.getDevice());
                showEmptyView(false);//没显示一个就会隐藏掉EmptyView
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // The platform error code is added as a number to the end of the toast text.
            ToastUtil.showLongToast(StartingActivity.this, getString(R.string.scan_failed) + errorCode);
        }


    }

    /**
     * 监听物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only exits when pressed twice within 2000 ms. The first press shows a hint,
        // and returning false lets the system handle that press. The field
        // lastBackPressTime holds the time of the last back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastBackPressTime;
            lastBackPressTime = currentTime;
            if (diff >= 2000) {
                ToastUtil.showShortToast(this, getString(R.string.again_to_quit));
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists the five actions that mGattUpdateReceiver branches on; an action left out here would
     * never reach it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);

        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_READY);
        // 添加蓝牙传回数据的品类广播器
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }


    /**
     * On a delete key press in a field that is already empty, focus moves back one field. The
     * first field has no earlier field, so nothing happens there.
     */
    private class PWDDeleteListener implements View.OnKeyListener {

        private int index;

        public PWDDeleteListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && i == KeyEvent.KEYCODE_DEL) {
                if (this.index > 0 && mInputList[index].getText().length() == 0) {
                    mInputList[index].clearFocus();
                    mInputList[index - 1].requestFocus();
                }
            }
            // Returning false leaves the key event unconsumed, so delete still works on the
            // field's own text.
            return false;
        }
    }

    private class PWDTextWatch implements TextWatcher {

        private int index;
        /**
         * Computed once per watcher by turning the sp36 dimension, given in px, back into a
         * unit-free number with px2dp. setTextSize(float) reads its argument as sp.
         */
        private int dpValue;

        public PWDTextWatch(int index) {
            this.index = index;
            this.dpValue = ConvertUtils.px2dp(StartingActivity.this,
                    StartingActivity.this.getResources().getDimension(R.dimen.sp36));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * @param editable 控制焦点和返回结果
         */
        @Override
        public void afterTextChanged(Editable editable) {
            mInputList[index].setTextSize(this.dpValue);
            // Once any field except the last has text, focus moves forward. The last field is also
            // enabled and made focusable again if a submit had locked it.
            if (index < mInputList.length - 1) {
                if (!mInputList[index].getText().toString().isEmpty()) {
                    mInputList[index + 1].requestFocus();
                }
                if (!mInputList[mInputList.length - 1].isEnabled()) {
                    mInputList[mInputList.length - 1].setEnabled(true);
                }
                if (!mInputList[mInputList.length - 1].isFocusable()) {
                    mInputList[mInputList.length - 1].setFocusable(true);
                }
            } else {
                // Any text change in the last field submits the password. The field is disabled
                // and unfocusable until the dialog is reset, and the loading row is shown.
                mInputList[index].clearFocus();
                mInputList[index].setEnabled(false);
                mInputList[index].setFocusable(false);
                loadingLine.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                // The digits are joined in field order, with each empty field counted as 0. For
                // example, 1, 2, empty, 4, 5, 6 gives "120456".
                for (int i = 0; i < mInputList.length; i++) {
                    String s = mInputList[i].getText().toString();
                    if (s.isEmpty()) s = "0";
                    builder.append(s);
                }
                onPWDFinish(builder.toString());
            }
        }
    }

    @Override
    public void permissionSuccess(int permissionCommand) {
        // Only the location request code binds the service; any other code is ignored.
        if (Constants.REQUEST_ACCESS_FINE_LOCATION == permissionCommand) {
            bindingBLEService();
        }
    }

    @Override
    public void permissionFail(int permissionCommand) {
        if (Constants.REQUEST_ACCESS_FINE_LOCATION == permissionCommand) {
            // The retry button repeats the same API-level choice as onCreate, which leads back to
            // permissionSuccess or here. The quit button finishes the activity.
            dialog = new CommonDialog.Builder(this)
                    .view(R.layout.dialog_common)
                    .style(R.style.CommonDialog)
                    .setTitle(R.id.txt_message, getString(R.string.permission_failed))
                    .setMessage(R.id.txt_content, getString(R.string.permission_desc))
                    .setMessage(R.id.txt_sure, getString(R.string.ok))
                    .setMessage(R.id.txt_cancel, getString(R.string.quit))
                    .addViewOnClick(R.id.txt_sure, view -> {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            mPermissionUnit.requestPermission(Constants.REQUEST_ACCESS_FINE_LOCATION, this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                        } else {
                            mPermissionUnit.requestPermission(Constants.REQUEST_ACCESS_FINE_LOCATION, this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                        }
                    })
                    .addViewOnClick(R.id.txt_cancel, view -> {
                        dialog.dismiss();
                        finish();
                    })
                    .build();
            dialog.show();
        }
    }

    @Override
    public void onConnectDevice(BluetoothDevice device, int position) {
        // A row without a device only shows a toast; nothing is stopped or connected.
        if (device == null) {
            ToastUtil.showShortToast(this, getString(R.string.device_info_failed));
            return;
        }
        // A running scan is stopped before any connection attempt.
        if (mScanCallback != null) {
            stopScanning();
        }

        // A device is accepted only if its major class is UNCATEGORIZED and its name matches one
        // of the two patterns. Each rejection clears the adapter's connecting marker with -1.
        if (BluetoothClass.Device.Major.UNCATEGORIZED != device.getBluetoothClass().getMajorDeviceClass()) {
            ToastUtil.showShortToast(this, getString(R.string.device_not_support));
            mAdapter.actionConnectingDevice(-1);
            return;
        }
        if (!Constants.WIPRO_Pattern.matcher(device.getName()).matches()
                && !Constants.COPRO_Pattern.matcher(device.getName()).matches()) {
            ToastUtil.showShortToast(this, getString(R.string.device_not_support));
            mAdapter.actionConnectingDevice(-1);
            return;
        }

        // Any state other than connected, including connecting, starts a connection to this
        // address. The receiver then drives the rest of the steps.
        int connectedStatus = mBluetoothLeService.getConnectedState();
        // 2: 已连接
        if (connectedStatus != BluetoothProfile.STATE_CONNECTED) {
            mBluetoothLeService.connect(device.getAddress());
        } else {
            // Names, not addresses, decide whether the tapped device is the one already connected.
            // A different name means connect is called with the new address.
            String deviceName = mBluetoothLeService.getConnectedDeviceName();
            if (deviceName.equals(device.getName())) {
                // 已连接同一设备则直接显示密码框
                showPasswordDialog(false);
            } else {
                mBluetoothLeService.connect(device.getAddress());
            }
        }


    }
}
