// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: the write callback.
package com.cytalio.bletools.callback;

import com.cytalio.bletools.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
