/*
 * Runs a bound Android service that owns a single BLE GATT link and reports every event as a
 * broadcast Intent. initialize must succeed first; connect then opens the link and mGattCallback
 * broadcasts the connect or disconnect. The service never starts discovery by itself:
 * discoverServices does that, and after the discovered broadcast initGattServices finds the notify
 * and write characteristics and broadcasts ACTION_GATT_SERVICES_READY. The read and write methods
 * build Modbus command bytes with CommandConfig, record the command id in ActionName, and write
 * through the write characteristic. Replies arrive as notifications and are broadcast as hex text
 * tagged with that id. mConnectionState is shared between the GATT callback thread and the
 * synchronized methods.
 */
package com.telvitix.weasyconfig;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */

public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Cleared to an empty string by close or by connecting to a different address; the public
     * getters expose it only while connected.
     */
    private String mBluetoothDeviceAddress;
    private String mBluetoothDeviceName;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Both characteristics are set only by initGattServices; the read and write methods then reuse
     * mWriteCharacteristic for every command.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    // 0代表连接断开。 1代表正在连接。 2代表完成连接。
    private int mConnectionState = STATE_DISCONNECTED;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    public final static String ACTION_GATT_CONNECTED = "com.telvitix.bluetooth.le.ACTION_GATT_CONNECTED";       // 蓝牙已连接
    public final static String ACTION_GATT_DISCONNECTED = "com.telvitix.bluetooth.le.ACTION_GATT_DISCONNECTED";   // 蓝牙已断开
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.telvitix.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_READY = "com.telvitix.bluetooth.le.ACTION_GATT_SERVICES_READY";
    public final static String ACTION_DATA_AVAILABLE = "com.telvitix.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.telvitix.bluetooth.le.EXTRA_DATA";
    public final static String ACTION_NAME = "com.telvitix.bluetooth.le.ACTION_NAME";
    /**
     * Id of the most recently sent command; it is attached to every data broadcast until the next
     * command replaces it, so each reply is matched to the last request.
     */
    private StringBuilder ActionName = new StringBuilder("");

    // Implements callback methods for GATT events that the app cares about.
    // For example, connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /**
         * 和蓝牙服务端接入状态发信号变化
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // Only the connected and disconnected states are handled; intermediate states are
            // dropped, and status is not consulted.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                mConnectionState = STATE_CONNECTED;
                LogUtil.d(TAG, "Connected to GATT server.");
                broadcastUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                LogUtil.d(TAG, "Disconnected from GATT server.");
                broadcastUpdate(intentAction);
            }
        }

        /**
         * 蓝牙服务发现回调
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the link is dropped and released, which also clears the stored name and
            // address.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                LogUtil.d(TAG, "onServicesDiscovered received: " + status);
                disconnect();
                close();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            } else {
                LogUtil.d(TAG, "GATT_FAIL code = " + status);
            }
        }

        // Notifications from the notify characteristic, enabled in initGattServices, arrive here
        // and carry the device's replies.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completion triggers no broadcast; results come back as notifications instead.
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * 蓝牙服务发送广播
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LogUtil.d(TAG, "sendBroadcast => ACTION =" + action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Each byte becomes two uppercase hex digits plus a space, so {0x01, 0xA3} gives "01 A3 "
        // with a trailing space.
        final byte[] data = characteristic.getValue();
        // A null or empty value is broadcast with no data and no action name.
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            intent.putExtra(EXTRA_DATA, stringBuilder.toString());
            if (ActionName.length() > 0) {
                intent.putExtra(ACTION_NAME, ActionName.toString());
            }
        }
        sendBroadcast(intent);
    }

    /**
     * Binder for in-process clients, which call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drop and release the GATT connection when the UI unbinds from the Service.
        disconnect();
        // close follows disconnect so the GATT handle is released and the address is forgotten.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Must return true before connect, read or scan can work; the manager is cached, but the
     * adapter is fetched again on every call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.d(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.d(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * A true result means an attempt was started, not that the link is up; the outcome comes later
     * as a broadcast.
     */
    public synchronized boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtil.d(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Reuse path: same address, live handle and connected state. Clients get READY straight
        // away and no new link is opened.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null
                && STATE_CONNECTED == mConnectionState) { // 已经连接到设备
            broadcastUpdate(ACTION_GATT_SERVICES_READY); // 广播：服务连接有效
            return true;
        }

        // A handle left from an earlier link, to this address or another, is closed before a new
        // one is opened, so its resources are released.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // Stored state is reset only when the address changes; for the same address it is
        // overwritten further down anyway.
        if (!address.equals(mBluetoothDeviceAddress)) {
            mBluetoothDeviceName = "";
            mBluetoothDeviceAddress = "";
            mBluetoothGatt = null;
            mConnectionState = STATE_DISCONNECTED;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.d(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        LogUtil.d(TAG, "BTLeService -- " + "开始创建一个新的蓝牙连接");
        // TRANSPORT_LE forces an LE link; the state stays CONNECTING until onConnectionStateChange
        // reports otherwise.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        mBluetoothDeviceName = device.getName();
        mBluetoothDeviceAddress = device.getAddress();
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Keeps the GATT handle, so connect to the same address can still take the reuse path; close
     * releases it.
     */
    public synchronized void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        LogUtil.d(TAG, "BTLeService -- " + "关闭蓝牙连接");
        mBluetoothGatt.disconnect();
        mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * Clearing the address means a later connect to the same device opens a fresh link instead of
     * reusing this one.
     */
    public synchronized void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        LogUtil.d(TAG, "BTLeService -- " + "释放蓝牙资源");
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceName = "";
        mBluetoothDeviceAddress = "";
        mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * Only useful after discovery has completed, since it walks the service list the discovery
     * filled in. READY is broadcast once per write characteristic found, and never if none
     * matches.
     */
    public void initGattServices() {
        if (mBluetoothGatt == null) {
            return;
        }
        // 模块服务
        List<BluetoothGattService> list = mBluetoothGatt.getServices();
        for (BluetoothGattService bluetoothGattService : list) {
            UUID uuid = bluetoothGattService.getUuid();
            if (uuid.equals(Constants.GMT_Service_UUID)) {
                // 模块集合
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                    // 设置NOTIFY通知
                    if (bluetoothGattCharacteristic.getUuid().equals(Constants.GMT_CharacteristicUUID_NOTIFY)) {
                        mNotifyCharacteristic = bluetoothGattCharacteristic;
                        // Also writes the notification descriptor so the device starts pushing
                        // replies.
                        setCharacteristicNotification(bluetoothGattCharacteristic, true);
                        LogUtil.d(TAG, "BTLeService -- " + "设置蓝牙通知服务");
                    }
                    // 设置写值服务
                    if (bluetoothGattCharacteristic.getUuid().equals(Constants.GMT_CharacteristicUUID_WRITE)) {
                        mWriteCharacteristic = bluetoothGattCharacteristic;
                        LogUtil.d(TAG, "BTLeService -- " + "设置蓝牙写值服务");
                        // 广播服务连接
                        broadcastUpdate(ACTION_GATT_SERVICES_READY);
                    }
                }
            }
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     * <p>
     * 读取蓝牙传输的值
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Quietly does nothing unless connected; the id is recorded before the write so the reply is
     * tagged with it.
     */
    public void writeToModbus(AppSubMenu subMenu) {
        if (mConnectionState != STATE_CONNECTED) {
            return;
        }
        byte[] bytes = CommandConfig.getWriteCommandByte(subMenu);
        mWriteCharacteristic.setValue(bytes);

//        最后保存了 ID 的结构体是 AppSubMenu，
//        有一些 ID 是需要在广播前进行下一步处理，因此这里直接保存的 subMenu.getId();
//        在广播时会直接按照 id 处理。
        ActionName.delete(0, ActionName.length());
        // Both calls empty the builder before the new id is appended.
        ActionName.setLength(0);
        ActionName.append(subMenu.getId());

        // 向蓝牙发送写命令
        writeCharacteristic(mWriteCharacteristic);
    }

    public void readFromModbus(AppSubMenu subMenu) {
        if (mConnectionState != STATE_CONNECTED) {
            return;
        }
        byte[] bytes;
        // Function-type menus get a dedicated command from getReadCommandByte; every other menu
        // gets a read command built from its id.
        if (subMenu.getMenuType() == Constants.MenuType_Func) {
//            获取指定的功能操作函数 bytes
            bytes = CommandConfig.getReadCommandByte(subMenu);
        } else {
//            获取指定 ID 的读取命令
            bytes = new CommandConfig(subMenu.getId()).getCommandByteArray();
        }
        mWriteCharacteristic.setValue(bytes);

//        最后保存了 ID 的结构体是 AppSubMenu，
//        有一些 ID 是需要在广播前进行下一步处理，因此这里直接保存的 subMenu.getId();
//        在广播时会直接按照 id 处理。
        ActionName.delete(0, ActionName.length());
        ActionName.setLength(0);
        ActionName.append(subMenu.getId());

        // 向蓝牙发送字节
        writeCharacteristic(mWriteCharacteristic);
    }

    /**
     * Same flow as the menu overload, but takes a raw id.
     */
    public void readFromModbus(String ID) {
        if (mConnectionState != BluetoothLeService.STATE_CONNECTED) {
            return;
        }
        byte[] bytes = new CommandConfig(ID).getCommandByteArray();
        mWriteCharacteristic.setValue(bytes);

//        保存 ID，在广播时会直接按照 id 处理。
        ActionName.delete(0, ActionName.length());
        ActionName.setLength(0);
        ActionName.append(ID);

        // 向蓝牙发送字节
        writeCharacteristic(mWriteCharacteristic);
    }

    /**
     * 蓝牙发送字节
     *
     * @param characteristic 模单服务中的传输服务
     */
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // 检查蓝牙发送状态
        if (isDeviceBusy()) {
            // 等待下一个循环
            try {
                // While the stack reports busy, the thread sleeps ModBus_ACTION_GAP ms and retries
                // recursively, blocking the caller until the write is issued. An interrupt
                // abandons this write.
                Thread.sleep(Constants.ModBus_ACTION_GAP);
                writeCharacteristic(characteristic);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // 发送命令
            boolean b = mBluetoothGatt.writeCharacteristic(characteristic); // 发送
            // A false result means the stack did not accept the write.
            LogUtil.d(TAG, "BTLeService -- " + "蓝牙命令发送状态 => " + b);
        }
    }

    /**
     * 判断蓝牙状态
     */
    private boolean isDeviceBusy() {
        // Reads BluetoothGatt's private mDeviceBusy flag by reflection; if the field is missing or
        // inaccessible, the error is logged and the device counts as not busy.
        boolean b = false;
        try {
            b = ((boolean) readField(mBluetoothGatt, "mDeviceBusy"));
            LogUtil.d(TAG, "isDeviceBusy:" + b);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 获取系统某个变量
     *
     * @param obj 需要读值的对象
     * @return 读到的值
     */
    private Object readField(Object obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        if (obj == null) {
            return null;
        }
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 开始发现蓝牙服务
     */
    public synchronized void discoverServices() {
        if (mBluetoothGatt == null) {
            return;
        }
        // The outcome is delivered to onServicesDiscovered, not returned here.
        boolean b = mBluetoothGatt.discoverServices();
        LogUtil.d(TAG, "蓝牙服务--" + "开始扫描 从机 蓝牙服务 => " + b);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        // Only the notify characteristic gets its descriptor written with
        // ENABLE_NOTIFICATION_VALUE, which the device needs before it sends notifications.
        if (Constants.GMT_CharacteristicUUID_NOTIFY.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constants.GMT_Descriptor_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 获取蓝牙状态
     */
    public boolean isBluetoothOn() {
        // Depends on initialize having set the adapter.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 获取蓝牙名单
     */
    public Set<BluetoothDevice> getPairedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    /**
     * @return 获取已经连接的蓝牙名称
     */
    public String getConnectedDeviceName() {
        // Null unless the link is fully connected, even while connecting.
        if (mConnectionState != STATE_CONNECTED) {
            return null;
        }
        return mBluetoothDeviceName;
    }

    /**
     * @return 获取已经连接的 MAC 地址
     */
    public String getConnectedDeviceAddress() {
        if (mConnectionState != STATE_CONNECTED) {
            return null;
        }
        return mBluetoothDeviceAddress;
    }

    /**
     * The scanner is fetched lazily on the first scan and then cached for later starts and stops.
     */
    public synchronized void startScan(ScanCallback callback) {
        if (mBluetoothLeScanner == null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        mBluetoothLeScanner.startScan(buildScanFilters(), buildScanSettings(), callback);
    }

    public synchronized void stopScan(ScanCallback callback) {
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(callback);
        }
    }

    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        // A single empty filter matches every advertising device.
        scanFilters.add (new ScanFilter.Builder().build());
        return scanFilters;
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // Low-power mode trades discovery speed for battery.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    /**
     * Returns 0 for disconnected, 1 for connecting or 2 for connected.
     */
    public int getConnectedState() {
        return mConnectionState;
    }
}
