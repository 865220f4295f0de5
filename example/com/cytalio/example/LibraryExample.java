package com.cytalio.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cytalio.blekey.BleKeySdk;
import com.cytalio.blekey.bean.KeyInfo;
import com.cytalio.blekey.bean.RecordBean;
import com.cytalio.blekey.bean.RecordInfo;
import com.cytalio.blekey.bean.Result;
import com.cytalio.blekey.callback.BleKeyCallback;
import com.cytalio.bletools.callback.BleScanCallback;
import com.cytalio.bletools.data.BleDevice;
import com.cytalio.jblekey.StandInKey;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * The key SDK used directly: a stand-in key comes into range, the SDK scans, connects, sets the
 * key's time, reads its info, makes it a read-lock-id key, the key is put into a lock, the records
 * are read, and the SDK disconnects. Each result is printed as it arrives.
 * Run: mvn test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        StandInKey key = new StandInKey("C4:00:00:00:00:01", "000000000001", "0123456789ABCDEF0123");
        key.comeIntoRange();

        BleKeySdk sdk = BleKeySdk.getInstance();
        sdk.initSdk(app, new PrintingCallback());
        System.out.println("jar " + sdk.getJarVersion() + ", so " + sdk.getSoVersion());

        sdk.startScan(3000, new BleScanCallback() {
            public void onScanStarted(boolean success) { System.out.println("scan started: " + success); }
            public void onScanning(BleDevice device) { System.out.println("heard " + device.getMac() + " key " + device.getKeyId()); }
            public void onScanFinished(List<BleDevice> devices) { System.out.println("scan finished: " + devices.size() + " key(s)"); }
        });
        idle(4);
        sdk.connectToKey(key.getMac(), "0123456789ABCDEF0123", 7);
        idle(1);
        sdk.setDateTime(new Date());
        idle(1);
        sdk.readKeyInfo();
        idle(1);
        sdk.setReadLockIdKey();
        idle(1);
        key.putIntoLock("00000000A0B1");
        idle(1);
        sdk.readKeyRecords(true);
        idle(1);
        sdk.disconnectFromKey();
        idle(2);
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void print(String what, Result<?> result) {
        System.out.println(what + ": " + new Gson().toJson(result));
    }

    static class PrintingCallback extends BleKeyCallback {
        public void onSetBlankKey(Result result) { print("setBlankKey", result); }
        public void onConnectToKey(Result result) { print("connectToKey", result); }
        public void onReadKeyInfo(Result<KeyInfo> result) { print("readKeyInfo", result); }
        public void onClearBlocklistFlag(Result result) { print("clearBlocklistFlag", result); }
        public void onSetKeySecret(Result result) { print("setKeySecret", result); }
        public void onSetManagerKey(Result result) { print("setManagerKey", result); }
        public void onSetUserKey(Result result) { print("setUserKey", result); }
        public void onSetEventsKey(Result result) { print("setEventsKey", result); }
        public void onSetRegisterKey(Result result) { print("setRegisterKey", result); }
        public void onSetBlockListKey(Result result) { print("setBlockListKey", result); }
        public void onSetReadLockIdKey(Result result) { print("setReadLockIdKey", result); }
        public void onClearRecords(Result result) { print("clearRecords", result); }
        public void onDisconnectFromKey(Result result) { print("disconnectFromKey", result); }
        public void onSetDateTime(Result result) { print("setDateTime", result); }
        public void onReadKeyRecords(Result<RecordBean> result) { print("readKeyRecords", result); }
        public void onReport(Result<RecordInfo> result) { print("report", result); }
        public void onSetOnline(Result result) { print("setOnline", result); }
        public void onSetFingers(Result result) { print("setFingers", result); }
        public void onDeleteFingerprint(Result result) { print("deleteFingerprint", result); }
        public void onSetFingerprint(Result result) { print("setFingerprint", result); }
        public void onSetSwitchLockTime(Result result) { print("setSwitchLockTime", result); }
    }
}
