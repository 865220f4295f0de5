// Stand-in for the radio that the BLE library stand-in talks over (part of no library): the devices
// in range, and the links the phone holds to them with the callbacks on each link.
package com.cytalio.bletools;

import android.os.Handler;
import android.os.Looper;

import com.cytalio.bletools.callback.BleGattCallback;
import com.cytalio.bletools.callback.BleNotifyCallback;
import com.cytalio.bletools.data.BleDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Air {
    static final Map<String, BleDevice> inRange = new LinkedHashMap<>();
    static final Map<String, Link> links = new LinkedHashMap<>();

    static final class Link {
        final BleDevice device;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Link(BleDevice device, BleGattCallback gattCallback) {
            this.device = device;
            this.gattCallback = gattCallback;
        }
    }

    public static void enter(BleDevice device) {
        inRange.put(device.getMac(), device);
    }

    /** The device is no longer heard and hears nothing; a link to it stays until it is dropped. */
    public static void leave(String mac) {
        inRange.remove(mac);
    }

    /** Whether the phone holds a link to the device and the device is in range to hear it. */
    public static boolean reaches(String mac) {
        return inRange.containsKey(mac) && links.containsKey(mac);
    }

    /** The device sends a notification; it arrives through the notify callback on its link. */
    public static void send(String mac, byte[] data) {
        Link link = links.get(mac);
        if (reaches(mac) && link.notifyCallback != null) {
            BleNotifyCallback notifyCallback = link.notifyCallback;
            new Handler(Looper.getMainLooper()).post(() -> notifyCallback.onCharacteristicChanged(data));
        }
    }

    /** Empties the air: no device in range, no link. */
    public static void clear() {
        inRange.clear();
        links.clear();
    }
}
