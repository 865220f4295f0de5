// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: the callback through which a link's notifications arrive.
package com.cytalio.bletools.callback;

public abstract class BleNotifyCallback {

    public abstract void onCharacteristicChanged(byte[] data);
}
