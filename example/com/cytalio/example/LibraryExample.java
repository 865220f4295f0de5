package com.cytalio.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import com.cytalio.blekey.BleKeySdk;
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
 * are read, and the SDK disconnects. The results of each step are printed.
 * Run: mvn test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * The steps run in order: the key must be in range before the scan, connected before any key
     * command, and a read-lock-id key before it goes into the lock.
     */
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is enabled before initSdk, as in the tests' setUp.
        app.getSystemService(BluetoothManager.class).getAdapter().enable();
        StandInKey key = new StandInKey("C4:00:00:00:00:01", "000000000001", "0123456789ABCDEF0123");
        key.comeIntoRange();

        BleKeySdk sdk = BleKeySdk.getInstance();
        SdkResults results = new SdkResults();
        sdk.initSdk(app, results);
        System.out.println("jar " + sdk.getJarVersion() + ", so " + sdk.getSoVersion());

        // The 3000 ms scan is given 4 s, so its time-out passes and onScanFinished is printed
        // within this step.
        step(results, () -> sdk.startScan(3000, new BleScanCallback() {
            public void onScanStarted(boolean success) { System.out.println("scan started: " + success); }
            public void onScanning(BleDevice device) { System.out.println("heard " + device.getMac() + " key " + device.getKeyId()); }
            public void onScanFinished(List<BleDevice> devices) { System.out.println("scan finished: " + devices.size() + " key(s)"); }
        }), 4);
        // The secret is the one the key was made with; any other 20-character secret fails with
        // SECRETERR.
        step(results, () -> sdk.connectToKey(key.getMac(), "0123456789ABCDEF0123", 7), 1);
        step(results, () -> sdk.setDateTime(new Date()), 1);
        step(results, sdk::readKeyInfo, 1);
        step(results, sdk::setReadLockIdKey, 1);
        step(results, () -> key.putIntoLock("00000000A0B1"), 1);
        step(results, () -> sdk.readKeyRecords(true), 1);
        // Disconnect is given 2 s, as in the tests.
        step(results, sdk::disconnectFromKey, 2);
    }

    /**
     * Prints and then clears only what arrived in this step's window. An answer that comes later
     * is printed under the next step.
     */
    private static void step(SdkResults results, Runnable call, int seconds) {
        call.run();
        // Robolectric's main looper is paused, so the SDK's callbacks run only while it is idled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (int i = 0; i < results.names.size(); i++) {
            System.out.println(results.names.get(i) + ": " + new Gson().toJson(results.results.get(i)));
        }
        results.names.clear();
        results.results.clear();
    }
}
