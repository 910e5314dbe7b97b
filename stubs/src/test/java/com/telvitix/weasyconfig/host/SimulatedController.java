/*
 * Stand-in for the GMT-/GMC- Bluetooth LE weighing controller, which is not here. It plays the
 * device on Robolectric's Bluetooth shadows: it advertises under its name, serves the GATT
 * service fff0 (notify fff1 with CCCD 2902, write fff2) and answers every frame written to fff2 as
 * a Modbus RTU slave at address 01 from its own coils and holding registers (all 0 until set).
 */
package com.telvitix.weasyconfig.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SimulatedController {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Registers 10250-10251: the password, high word first; only a write of it is accepted. */
    public static final int PASSWORD_REGISTER = 10250;
    /** Time between a request and its reply, and between the notifications of one reply. */
    public static final long REPLY_DELAY_MS = 30;
    public static final long CONNECT_DELAY_MS = 20;

    private static final int SLAVE_ADDRESS = 0x01;
    private static final int NOTIFICATION_SIZE = 20; // no MTU request: 23 - 3 bytes
    private static final int ILLEGAL_FUNCTION = 0x01;
    private static final int ILLEGAL_DATA_ADDRESS = 0x02;
    private static final int ILLEGAL_DATA_VALUE = 0x03;

    private final String name;
    private final String address;
    private final int password;
    private final Map<Integer, Integer> registers = new HashMap<>();
    private final Set<Integer> coils = new HashSet<>();
    private final Set<Integer> refusedFunctions = new HashSet<>();
    private final List<String> receivedFrames = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;

    /**
     * @param name     advertised name, e.g. "GMT-1234" or "GMC-0001"
     * @param address  MAC address, e.g. "00:11:22:33:44:55"
     * @param password six-digit password, also readable in registers 10250-10251
     */
    public SimulatedController(String name, String address, int password) {
        this.name = name;
        this.address = address;
        this.password = password;
        setRegister32(PASSWORD_REGISTER, password);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPassword() {
        return password;
    }

    /**
     * Makes the device known to the default adapter (the instance getRemoteDevice returns for its
     * address): name, LE-only class UNCATEGORIZED, and a GATT server for every connectGatt.
     * Bluetooth must be on (AndroidHost.setUp) before scan results can be offered.
     */
    public BluetoothDevice install() {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            shadowOf(device).setName(name);
            shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
            shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        }
        return device;
    }

    /** Installs the device and adds it to the adapter's bonded (paired) devices. */
    public SimulatedController bond() {
        BluetoothDevice bonded = install();
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
        devices.add(bonded);
        shadowOf(adapter).setBondedDevices(devices);
        return this;
    }

    /**
     * Installs the device and advertises it: every later LE scan reports it when it starts, and
     * scans already running report it now.
     */
    public SimulatedController advertise() {
        BluetoothDevice advertised = install();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off: no LE scanner");
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[3 + 2 + nameBytes.length];
        advertisement[0] = 2; // flags: LE general discoverable, BR/EDR not supported
        advertisement[1] = 0x01;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (nameBytes.length + 1); // complete local name
        advertisement[4] = 0x09;
        System.arraycopy(nameBytes, 0, advertisement, 5, nameBytes.length);
        ScanResult result = new ScanResult(advertised, ScanRecord.parseFromBytes(advertisement), -60,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner).addScanResult(result);
        // Every running scan gets the result whatever its ScanFilters or settings, while a phone
        // reports it only to scans whose filters match.
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return this;
    }

    // ---- memory ----

    public void setRegister(int register, int value) {
        registers.put(register, value & 0xFFFF);
    }

    public int getRegister(int register) {
        Integer value = registers.get(register);
        return value == null ? 0 : value;
    }

    /** Two registers, high word first at {@code register}. */
    public void setRegister32(int register, int value) {
        setRegister(register, value >>> 16);
        setRegister(register + 1, value);
    }

    /** Two registers as a signed 32-bit value, high word first at {@code register}. */
    public int getRegister32(int register) {
        return (getRegister(register) << 16) | getRegister(register + 1);
    }

    /** One character per register from {@code register} on ("A" → 0x0041). */
    public void setText(int register, String text) {
        for (int i = 0; i < text.length(); i++) {
            setRegister(register + i, text.charAt(i));
        }
    }

    /** Up to {@code count} characters, one per register, ending at the first register holding 0. */
    public String getText(int register, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count && getRegister(register + i) != 0; i++) {
            text.append((char) getRegister(register + i));
        }
        return text.toString();
    }

    public void setCoil(int coil, boolean on) {
        if (on) {
            coils.add(coil);
        } else {
            coils.remove(coil);
        }
    }

    public boolean getCoil(int coil) {
        return coils.contains(coil);
    }

    /** Every frame written to fff2, in order, as upper-case hex bytes separated by spaces. */
    /** Answers every request with this function code with exception 02, as a model without that data does. */
    public void refuse(int function) {
        refusedFunctions.add(function);
    }

    public List<String> getReceivedFrames() {
        return Collections.unmodifiableList(receivedFrames);
    }

    public int getReceivedCount() {
        return receivedFrames.size();
    }

    // ---- GATT ----

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        // The shadow reports a write only to the callback: a relay in front of the app's callback
        // sees each frame and answers it.
        shadowGatt.setGattCallback(new Link(gatt, shadowGatt.getGattCallback(), notify));
        // Reported after connectGatt has returned, as a real link comes up later.
        handler.postDelayed(() -> {
            if (!shadowGatt.isClosed()) {
                shadowGatt.notifyConnection(address);
            }
        }, CONNECT_DELAY_MS);
    }

    /** One GATT link: forwards every callback to the app and answers frames written to fff2. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        /**
         * Callbacks not overridden here, such as onReadRemoteRssi or onReliableWriteCompleted, end
         * in BluetoothGattCallback's empty defaults and never reach the app, unlike on a phone.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD_UUID.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (WRITE_UUID.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                byte[] reply = answer(characteristic.getValue().clone());
                if (reply != null) {
                    send(reply);
                }
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        /** The reply as notifications of at most 20 bytes, after a short delay. */
        private void send(byte[] reply) {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            for (int from = 0, n = 0; from < reply.length; from += NOTIFICATION_SIZE, n++) {
                byte[] chunk = Arrays.copyOfRange(reply, from, Math.min(reply.length, from + NOTIFICATION_SIZE));
                handler.postDelayed(() -> {
                    if (!notifying || !shadowGatt.isConnected() || shadowGatt.isClosed()) {
                        return;
                    }
                    // As Android 13+ does: the value on the characteristic, then the callback with
                    // the value, whose default calls the two-argument one the app overrides.
                    notify.setValue(chunk);
                    app.onCharacteristicChanged(gatt, notify, chunk.clone());
                }, REPLY_DELAY_MS * (n + 1));
            }
        }
    }

    // ---- Modbus RTU slave ----

    /** The reply to one request frame, or null when none is due (other address, bad frame). */
    private byte[] answer(byte[] frame) {
        receivedFrames.add(hex(frame));
        if (frame.length < 4 || (frame[0] & 0xFF) != SLAVE_ADDRESS
                || crc(frame, frame.length - 2) != ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8)) {
            return null;
        }
        int function = frame[1] & 0xFF;
        if (function != 0x01 && function != 0x03 && function != 0x06 && function != 0x10) {
            return exception(function, ILLEGAL_FUNCTION);
        }
        if (frame.length < 8) {
            return null;
        }
        if (refusedFunctions.contains(function)) {
            return exception(function, ILLEGAL_DATA_ADDRESS);
        }
        int start = word(frame, 2);
        int count = word(frame, 4); // FC06: the value
        switch (function) {
            case 0x01: {
                if (frame.length != 8) return null;
                if (count < 1 || count > 2000) return exception(function, ILLEGAL_DATA_VALUE);
                byte[] data = new byte[(count + 7) / 8];
                for (int i = 0; i < count; i++) {
                    if (getCoil(start + i)) data[i / 8] |= (byte) (1 << (i % 8));
                }
                return readReply(function, data);
            }
            case 0x03: {
                if (frame.length != 8) return null;
                if (count < 1 || count > 125) return exception(function, ILLEGAL_DATA_VALUE);
                byte[] data = new byte[count * 2];
                for (int i = 0; i < count; i++) {
                    data[2 * i] = (byte) (getRegister(start + i) >> 8);
                    data[2 * i + 1] = (byte) getRegister(start + i);
                }
                return readReply(function, data);
            }
            case 0x06: {
                if (frame.length != 8) return null;
                if (!write(start, new int[]{count})) return exception(function, ILLEGAL_DATA_VALUE);
                return frame;
            }
            default: { // 0x10
                if (frame.length < 9 || frame.length != 9 + (frame[6] & 0xFF)) return null;
                if (count < 1 || count > 123 || (frame[6] & 0xFF) != count * 2) {
                    return exception(function, ILLEGAL_DATA_VALUE);
                }
                int[] values = new int[count];
                for (int i = 0; i < count; i++) {
                    values[i] = word(frame, 7 + 2 * i);
                }
                if (!write(start, values)) return exception(function, ILLEGAL_DATA_VALUE);
                return withCrc(Arrays.copyOf(frame, 6));
            }
        }
    }

    /** Stores the values unless they touch the password registers with anything but the password. */
    private boolean write(int start, int[] values) {
        int high = getRegister(PASSWORD_REGISTER);
        int low = getRegister(PASSWORD_REGISTER + 1);
        for (int i = 0; i < values.length; i++) {
            if (start + i == PASSWORD_REGISTER) high = values[i];
            if (start + i == PASSWORD_REGISTER + 1) low = values[i];
        }
        boolean touchesPassword = start <= PASSWORD_REGISTER + 1 && start + values.length > PASSWORD_REGISTER;
        if (touchesPassword && ((high << 16) | low) != password) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            setRegister(start + i, values[i]);
        }
        return true;
    }

    private static byte[] readReply(int function, byte[] data) {
        byte[] reply = new byte[3 + data.length];
        reply[0] = SLAVE_ADDRESS;
        reply[1] = (byte) function;
        reply[2] = (byte) data.length;
        System.arraycopy(data, 0, reply, 3, data.length);
        return withCrc(reply);
    }

    private static byte[] exception(int function, int code) {
        return withCrc(new byte[]{SLAVE_ADDRESS, (byte) (function | 0x80), (byte) code});
    }

    private static int word(byte[] frame, int at) {
        return (frame[at] & 0xFF) << 8 | (frame[at + 1] & 0xFF);
    }

    /** The frame followed by its CRC, low byte first. */
    private static byte[] withCrc(byte[] body) {
        int crc = crc(body, body.length);
        byte[] frame = Arrays.copyOf(body, body.length + 2);
        frame[body.length] = (byte) crc;
        frame[body.length + 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF. */
    static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return text.toString();
    }
}
