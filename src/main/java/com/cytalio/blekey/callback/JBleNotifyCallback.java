package com.cytalio.blekey.callback;

import com.cytalio.blekey.BleKeySdk;
import com.cytalio.bletools.callback.BleNotifyCallback;

/**
 * Hands every notification from the key to the SDK's native half, which decodes it.
 */
public class JBleNotifyCallback extends BleNotifyCallback {

    @Override
    public void onCharacteristicChanged(byte[] data) {
        // Goes through the singleton, so the data reaches whatever callback the SDK holds at that
        // moment.
        BleKeySdk.getInstance().notifyData(data);
    }
}
