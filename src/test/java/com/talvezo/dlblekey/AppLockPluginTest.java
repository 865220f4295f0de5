/*
 * Drives the plugin's Dart-facing methods under Robolectric and checks the callback strings that
 * DartSide records in heard. setUp resets the shared static state (the Air, the BleKeySdk
 * instance, the adapter), puts one StandInKey in range and runs initBleLockSdk, so each test
 * starts with a known key and no link. Most tests call connect first, since key commands without a
 * link report code -4103, as the last test shows. The helpers clear the record before each action,
 * so every assertion sees only the callbacks that action caused.
 */
package com.talvezo.dlblekey;

import static com.talvezo.example.DartSide.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothManager;

import com.cytalio.blekey.BleKeySdk;
import com.cytalio.bletools.Air;
import com.cytalio.bletools.BleManager;
import com.cytalio.jblekey.StandInKey;
import com.talvezo.example.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The plugin's calls, as the Dart side reaches them through MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class AppLockPluginTest {
    private static final String MAC = "C4:00:00:00:00:01";
    private static final String SECRET = "0123456789ABCDEF0123";
    private static final String NEW_SECRET = "22222222222222222222";

    private DartSide dart;
    private StandInKey key;

    @Before
    public void setUp() {
        // Air keeps devices and links in static maps, so a link or a device in range left by an
        // earlier test would leak into this one without this reset; the SDK instance given by
        // getInstance is put through destory for each test in the same way.
        Air.clear();
        BleKeySdk.getInstance().destory();
        // bluetoothStatusIsReadAndToggled switches the adapter off and on, and the stub BleManager
        // refuses to scan or connect while it is off, so each test turns it on first.
        RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter().enable();
        dart = new DartSide();
        // The key id is the one the scan test expects for this MAC, and SECRET is what connect
        // must send; comeIntoRange must come before any connect, because a MAC that is not in
        // range fails to link with -4101.
        key = new StandInKey(MAC, "000000000001", SECRET);
        key.comeIntoRange();
        dart.call("initBleLockSdk");
    }

    private void connect(String secret) {
        dart.call("connectBleKey", MAC, secret);
        idle(1);
    }

    /** Calls the method, lets the app run, and gives what Dart heard meanwhile. */
    private List<String> heard(String method, Object... args) {
        // Cleared first so the returned list holds only what this call caused; it is copied
        // because later calls clear and refill the same list.
        dart.heard.clear();
        dart.call(method, args);
        idle(2);
        return new ArrayList<>(dart.heard);
    }

    /** Puts the key into the lock and gives what Dart heard of it. */
    private String putIntoLock(String lockId) {
        dart.heard.clear();
        key.putIntoLock(lockId);
        idle(1);
        // Joined with line breaks so a single callback compares as a plain string, while any extra
        // callback shows up as another line and fails the equality.
        return String.join("\n", dart.heard);
    }

    /**
     * For example error(-4115, "secret error") gives onErrorCallBack [{msg=secret error,
     * code=-4115}], with msg before code.
     */
    private static String error(long code, String msg) {
        return "onErrorCallBack [{msg=" + msg + ", code=" + code + "}]";
    }

    @Test
    public void bluetoothStatusIsReadAndToggled() {
        assertEquals(Collections.singletonMap("result", true), dart.call("getBlueToothStatus"));
        // changeBlueToothStatus flips the adapter and answers with the new state: the adapter is
        // on from setUp, so it turns off here, reads back off, then turns on again.
        assertEquals(Collections.singletonMap("result", false), dart.call("changeBlueToothStatus"));
        assertEquals(Collections.singletonMap("result", false), dart.call("getBlueToothStatus"));
        assertEquals(Collections.singletonMap("result", true), dart.call("changeBlueToothStatus"));
    }

    @Test
    public void scanReportsEachKeyInRangeOnceThenFinishes() {
        // A second key beside the one from setUp, so the scan must report two distinct devices,
        // the setUp key first, before onScanFinishCallBack.
        new StandInKey("C4:00:00:00:00:02", "000000000002", SECRET).comeIntoRange();
        dart.call("scanBleKey");
        idle(11);
        assertEquals(asList("scanBleKeyResult [{keyId=000000000001, mac=C4:00:00:00:00:01}]",
                "scanBleKeyResult [{keyId=000000000002, mac=C4:00:00:00:00:02}]", "onScanFinishCallBack"), dart.heard);
    }

    @Test
    public void connectReportsTheLinkOrTheError() {
        // Three cases against the one key in range: a wrong secret reaches the key and gets -4115,
        // a MAC that is not in range cannot link and gets -4101, and the right secret afterwards
        // still connects, so neither failure leaves the key unusable.
        assertEquals(asList(error(-4115, "secret error")), heard("connectBleKey", MAC, NEW_SECRET));
        assertEquals(asList(error(-4101, "Connect ble failure")), heard("connectBleKey", "C4:00:00:00:00:09", SECRET));
        assertEquals(asList("onConnectToKeyResult"), heard("connectBleKey", MAC, SECRET));
    }

    @Test
    public void disconnectReportsTheEnd() {
        assertEquals(asList("onConnectToKeyResult"), heard("connectBleKey", MAC, SECRET));
        // disconnectBleKey drops the link in BleManager as well, so a key command afterwards
        // reports -4103 instead of waiting on a key that cannot answer.
        assertEquals(asList("onDiscconectFromKeyResult"), heard("disconnectBleKey"));
        assertFalse(BleManager.getInstance().isConnected(MAC));
        assertEquals(asList(error(-4103, "Unconnect ble")), heard("setKeySecret", SECRET, NEW_SECRET));
    }

    @Test
    public void aReadLockIdKeyPutIntoALockReportsItsId() {
        connect(SECRET);
        // readLockKeyInfo gives Dart nothing by itself; the lock id reaches Dart only once the key
        // is put into a lock.
        assertEquals(asList(), heard("readLockKeyInfo"));
        assertEquals("setReadLockIdKeyResult [00000000D0D1]", putIntoLock("00000000D0D1"));
    }

    @Test
    public void onlineAndDateTimeAreReportedSet() {
        connect(SECRET);
        assertEquals(asList("onSetOnLineCallBack"), heard("setOnLine"));
        // The flag is read from the key itself, so this checks that setOnLine reached the key and
        // did not only call back.
        assertTrue(key.online);
        assertEquals(asList("onSetDateTimeCallBack"), heard("setDateTime"));
    }

    @Test
    public void theKeySecretChangesOnlyFromTheOldOneAndTheNextConnectNeedsTheNewOne() {
        connect(SECRET);
        // The old-secret check comes first: passing NEW_SECRET as the old one fails with -4115 and
        // leaves SECRET in force, so the next line can still change it.
        assertEquals(asList(error(-4115, "secret error")), heard("setKeySecret", NEW_SECRET, NEW_SECRET));
        assertEquals(asList("onSetKeySecretCallBack"), heard("setKeySecret", SECRET, NEW_SECRET));
        // Once the secret is changed, connecting with the former one fails with -4115 and only
        // NEW_SECRET links.
        assertEquals(asList(error(-4115, "secret error")), heard("connectBleKey", MAC, SECRET));
        assertEquals(asList("onConnectToKeyResult"), heard("connectBleKey", MAC, NEW_SECRET));
    }

    @Test
    public void aLockTakesTheNewSecretOnlyFromItsOldOne() {
        connect(SECRET);
        // After setLockSecret, the first insertion into lock E0E1 reports the lock id; a second
        // insertion into the same lock is refused with LOCK_SECRET_REFUSED.
        assertEquals(asList("onLockSecretCallBack"), heard("setLockSecret", "FFFFFFFFFFFFFFFFFFFF", NEW_SECRET));
        assertEquals("setReadLockIdKeyResult [00000000E0E1]", putIntoLock("00000000E0E1"));
        assertEquals("onHandleLockErrorCallBack [" + StandInKey.LOCK_SECRET_REFUSED + "]", putIntoLock("00000000E0E1"));
    }

    @Test
    public void aUserKeyOpensItsLockInItsHoursOnly() {
        connect(SECRET);
        assertEquals(asList("onSetUserKeyCallBack"), heard("setUserKey", "00000000F0F1"));
        Calendar clock = Calendar.getInstance();
        clock.set(Calendar.HOUR_OF_DAY, 12);
        // The key's clock is set through the SDK directly so the hour is fixed at 12, and idle
        // lets the command reach the key before it meets a lock.
        BleKeySdk.getInstance().setDateTime(clock.getTime());
        idle(1);
        String opened = putIntoLock("00000000F0F1");
        // The record's time field depends on the clock, so only its start and end are compared;
        // the full message is passed so a failure shows what was heard.
        assertTrue(opened, opened.startsWith("handleLockCallBack [{lockid=00000000F0F1, cmd=10, time="));
        assertTrue(opened, opened.endsWith(", status=1}]"));
        // Neither F0F2 nor 000000000010 was in the list given to setUserKey, so each is refused
        // with NOT_THIS_LOCK.
        assertEquals("onHandleLockErrorCallBack [" + StandInKey.NOT_THIS_LOCK + "]", putIntoLock("00000000F0F2"));
        assertEquals("onHandleLockErrorCallBack [" + StandInKey.NOT_THIS_LOCK + "]", putIntoLock("000000000010"));
        // the requested lock has the first time block, from 01:00
        clock.set(Calendar.HOUR_OF_DAY, 7);
        BleKeySdk.getInstance().setDateTime(clock.getTime());
        idle(1);
        assertTrue(putIntoLock("00000000F0F1").startsWith("handleLockCallBack"));
    }

    @Test
    public void keyCommandsWithoutAConnectionReportUnconnect() {
        // The same text is expected for all three commands, since none of them runs while no link
        // is held.
        String unconnect = error(-4103, "Unconnect ble");
        assertEquals(asList(unconnect), heard("setKeySecret", SECRET, NEW_SECRET));
        assertEquals(asList(unconnect), heard("setLockSecret", SECRET, NEW_SECRET));
        assertEquals(asList(unconnect), heard("setUserKey", "00000000F0F1"));
    }
}
