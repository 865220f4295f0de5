// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: the scan callback.
package com.cytalio.bletools.callback;

import com.cytalio.bletools.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
