// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: a device heard over the air, with the key id it advertises.
package com.cytalio.bletools.data;

public class BleDevice {
    private final String mac;
    private final String name;
    private final String keyId;

    public BleDevice(String mac, String name, String keyId) {
        this.mac = mac;
        this.name = name;
        this.keyId = keyId;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getKeyId() {
        return keyId;
    }
}
