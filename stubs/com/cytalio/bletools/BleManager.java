// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: the manager. Adapter
// state goes through Android's BluetoothAdapter; scanning, links and notifications go over the
// in-process Air. Callbacks run on the main looper.
package com.cytalio.bletools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cytalio.bletools.callback.BleGattCallback;
import com.cytalio.bletools.callback.BleNotifyCallback;
import com.cytalio.bletools.callback.BleScanCallback;
import com.cytalio.bletools.data.BleDevice;
import com.cytalio.bletools.exception.BleException;
import com.cytalio.bletools.scan.BleScanRuleConfig;
import com.cytalio.bletools.utils.BleLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BleManager {
    private static final BleManager instance = new BleManager();
    private static final long SCAN_PERIOD = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private Runnable scanning;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    /** The Air links or fails at once, so there are no retries, connect or operation times to keep. */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /**
     * Hears each device in range whose name passes the rule once a second until the rule's time-out,
     * then reports the distinct devices heard. With Bluetooth off the scan does not start.
     */
    public void scan(BleScanCallback callback) {
        if (!isBlueEnable()) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        cancelScan();
        BleScanRuleConfig rule = scanRuleConfig;
        Map<String, BleDevice> heard = new LinkedHashMap<>();
        scanning = new Runnable() {
            long left = rule.getScanTimeOut();

            @Override
            public void run() {
                if (left <= 0) {
                    scanning = null;
                    callback.onScanFinished(new ArrayList<>(heard.values()));
                    return;
                }
                for (BleDevice device : new ArrayList<>(Air.inRange.values())) {
                    if (rule.passes(device.getName())) {
                        heard.put(device.getMac(), device);
                        callback.onScanning(device);
                    }
                }
                left -= SCAN_PERIOD;
                handler.postDelayed(this, SCAN_PERIOD);
            }
        };
        handler.post(() -> callback.onScanStarted(true));
        handler.post(scanning);
    }

    public void cancelScan() {
        if (scanning != null) {
            handler.removeCallbacks(scanning);
            scanning = null;
        }
    }

    public void connect(String mac, BleGattCallback callback) {
        handler.post(() -> {
            callback.onStartConnect();
            BleDevice device = Air.inRange.get(mac);
            if (device == null || !isBlueEnable()) {
                callback.onConnectFail(new BleDevice(mac, null, null), new BleException("device not in range"));
                return;
            }
            Air.links.put(mac, new Air.Link(device, callback));
            callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
        });
    }

    public boolean isConnected(String mac) {
        return Air.links.containsKey(mac);
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Air.Link link = Air.links.get(bleDevice.getMac());
        if (link != null) {
            link.notifyCallback = callback;
        }
    }

    public void stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        notify(bleDevice, uuidService, uuidNotify, null);
    }

    public void disconnectAllDevice() {
        for (Air.Link link : new ArrayList<>(Air.links.values())) {
            Air.links.remove(link.device.getMac());
            handler.post(() -> link.gattCallback.onDisConnected(true, link.device, null, BluetoothGatt.GATT_SUCCESS));
        }
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        bluetoothAdapter.enable();
    }

    public void disableBluetooth() {
        bluetoothAdapter.disable();
    }
}
