package com.cytalio.blekey;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import com.cytalio.blekey.bean.DateSection;
import com.cytalio.blekey.bean.ErrorCode;
import com.cytalio.blekey.bean.KeyInfo;
import com.cytalio.blekey.bean.KeyMode;
import com.cytalio.blekey.bean.LockInfo;
import com.cytalio.blekey.bean.LockInfo4;
import com.cytalio.blekey.bean.RecordBean;
import com.cytalio.blekey.bean.RecordInfo;
import com.cytalio.blekey.bean.RegisterKeyInfo;
import com.cytalio.blekey.bean.Result;
import com.cytalio.blekey.bean.SecretInfo;
import com.cytalio.blekey.bean.TimeBlock;
import com.cytalio.blekey.bean.TimeSection;
import com.cytalio.blekey.bean.UserKeyInfo;
import com.cytalio.blekey.bean.UserKeyInfo4;
import com.cytalio.bletools.Air;
import com.cytalio.bletools.BleManager;
import com.cytalio.bletools.callback.BleScanCallback;
import com.cytalio.bletools.data.BleDevice;
import com.cytalio.bletools.utils.HexUtil;
import com.cytalio.example.SdkResults;
import com.cytalio.jblekey.StandInKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class BleKeySdkTest {
    private static final String MAC = "C4:00:00:00:00:01";
    private static final String SECRET = "0123456789ABCDEF0123";
    private static final String NEW_SECRET = "22222222222222222222";
    /**
     * The pad character the SDK uses to fill fixed-length entries, repeated in the expected
     * strings.
     */
    private static final String F = "F";

    /**
     * The same singleton instance in every test, so setUp must reset it.
     */
    private final BleKeySdk sdk = BleKeySdk.getInstance();
    private final SdkResults results = new SdkResults();
    private Application app;
    private StandInKey key;

    @Before
    public void setUp() {
        // Air and the SDK are static and outlive each test. They are cleared here, and destory
        // ends any session left open, before initSdk installs this test's results.
        Air.clear();
        sdk.destory();
        app = RuntimeEnvironment.getApplication();
        app.getSystemService(BluetoothManager.class).getAdapter().enable();
        sdk.initSdk(app, results);
        key = new StandInKey(MAC, "000000000001", SECRET);
        key.comeIntoRange();
    }

    /**
     * SDK results are posted to the main looper. Nothing reaches results until the looper's clock
     * is moved on.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void connect() {
        sdk.connectToKey(MAC, SECRET, 0);
        idle(1);
    }

    /**
     * last returns null for a callback that never ran, so this throws rather than returning a
     * code.
     */
    private int code(String callback) {
        return results.last(callback).getCode();
    }

    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so 3 becomes 2 for March. Milliseconds keep their value
        // from getInstance, which is why times are compared after dividing by 1000.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    private KeyInfo keyInfo() {
        sdk.readKeyInfo();
        idle(1);
        return (KeyInfo) results.last("onReadKeyInfo").getObj();
    }

    private RecordInfo report() {
        idle(1);
        return (RecordInfo) results.last("onReport").getObj();
    }

    /**
     * Writes each daily window as from-to using TimeBlock's packed numbers. For example, 00:00:00
     * to 23:59:59 gives "0-235959", since 0*10000+0*100+0 is 0.
     */
    private static String windows(TimeBlock block) {
        StringBuilder text = new StringBuilder();
        for (TimeBlock window : block.getTimes()) {
            text.append(window.getFrom()).append('-').append(window.getTo()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void initSdkKeepsTheCallbackUnlessGivenOneAndSetBleKeyCallbackReplacesIt() {
        // A null callback leaves the earlier one in place, so setOnline still reports to results.
        sdk.initSdk(app, null);
        sdk.setOnline();
        idle(1);
        assertEquals(asList("onSetOnline"), results.names);
        SdkResults other = new SdkResults();
        sdk.setBleKeyCallback(other);
        sdk.setOnline();
        idle(1);
        // After setBleKeyCallback, results keeps its one entry and the next result goes to other.
        assertEquals(1, results.names.size());
        assertEquals(asList("onSetOnline"), other.names);
        assertEquals("1.0.09", sdk.getJarVersion());
        assertEquals("jblekey stand-in 1.0", sdk.getSoVersion());
    }

    @Test
    public void scanHearsKeysByNameUntilItsTimeOutAndStopScanEndsIt() {
        new StandInKey("C4:00:00:00:00:02", "000000000002", SECRET).comeIntoRange();
        // A device with no key id, which the scan must ignore.
        Air.enter(new BleDevice("C4:00:00:00:00:03", "HEADSET", null));
        List<String> heard = new ArrayList<>();
        List<BleDevice> found = new ArrayList<>();
        BleScanCallback callback = new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice device) { heard.add(device.getKeyId()); }
            public void onScanFinished(List<BleDevice> devices) { found.addAll(devices); }
        };
        sdk.startScan(3000, callback);
        idle(4);
        // Only the two keys are heard, each three times during the 3000 ms scan. The headset never
        // appears.
        assertEquals(asList("000000000001", "000000000002", "000000000001", "000000000002", "000000000001", "000000000002"), heard);
        // The finished list holds each key once.
        assertEquals(2, found.size());
        found.clear();
        sdk.startScan(5000, callback);
        idle(1);
        sdk.stopScan();
        // The idle runs past the 5000 ms timeout, yet nothing reaches onScanFinished once stopScan
        // has been called.
        idle(6);
        assertTrue(found.isEmpty());
    }

    @Test
    public void connectChecksTheSecretAndFailsForAKeyOutOfRange() {
        sdk.connectToKey(MAC, NEW_SECRET, 0);
        idle(1);
        assertEquals(ErrorCode.SECRETERR, code("onConnectToKey"));
        // -4103 here shows that the failed connect left no session.
        sdk.setOnline();
        idle(1);
        assertEquals(-4103, code("onSetOnline"));
        // No key answers from this address, which gives -4101.
        sdk.connectToKey("C4:00:00:00:00:09", SECRET, 0);
        idle(1);
        assertEquals(-4101, code("onConnectToKey"));
        connect();
        assertTrue(results.last("onConnectToKey").isRet());
        // a secret that is not 20 characters long is replaced by the default one
        new StandInKey("C4:00:00:00:00:02", "000000000002", SecretInfo.DEFAULT_SECRET).comeIntoRange();
        sdk.connectToKey("C4:00:00:00:00:02", "1234", 0);
        idle(1);
        assertTrue(results.last("onConnectToKey").isRet());
    }

    @Test
    public void disconnectFromKeyEndsTheSessionAndDestoryEndsItSilently() {
        sdk.disconnectFromKey();
        idle(1);
        // Disconnecting with no session fails with -4103.
        assertEquals(-4103, code("onDisconnectFromKey"));
        connect();
        sdk.disconnectFromKey();
        idle(2);
        assertTrue(results.last("onDisconnectFromKey").isRet());
        assertFalse(BleManager.getInstance().isConnected(MAC));
        connect();
        // destory ends the session without any onDisconnectFromKey. The callback stays installed,
        // so the setOnline that follows is still recorded.
        sdk.destory();
        sdk.setOnline();
        idle(2);
        assertEquals(asList("onDisconnectFromKey", "onConnectToKey", "onDisconnectFromKey", "onConnectToKey", "onSetOnline"), results.names);
        assertEquals(-4103, code("onSetOnline"));
    }

    @Test
    public void everyKeyCommandWithoutAConnectionFailsUnderItsOwnCallback() {
        Date now = new Date();
        // The null and empty arguments are fine here because the missing connection is reported
        // before they are used.
        sdk.setDateTime(now);
        sdk.readKeyRecords(true);
        sdk.clearRecords();
        sdk.setBlankKey();
        sdk.setManagerKey(now, now);
        sdk.setUserKey(null, true);
        sdk.setUserKey4(null, true);
        sdk.setEventsKey(now, now);
        sdk.setBlockListKey(now, now, null);
        sdk.setReadLockIdKey();
        sdk.setRegisterKey(now, now, null);
        sdk.clearBlocklistFlag();
        sdk.readKeyInfo();
        sdk.setKeySecret(null);
        sdk.setOnline();
        sdk.deleteFingerprint(1);
        sdk.setFingerprint(1, "00");
        sdk.setFingers(null);
        sdk.setSwitchLockTime(true, 5);
        idle(1);
        // Results arrive in call order, and setUserKey4 reports under onSetUserKey.
        assertEquals(asList("onSetDateTime", "onReadKeyRecords", "onClearRecords", "onSetBlankKey", "onSetManagerKey",
                "onSetUserKey", "onSetUserKey", "onSetEventsKey", "onSetBlockListKey", "onSetReadLockIdKey",
                "onSetRegisterKey", "onClearBlocklistFlag", "onReadKeyInfo", "onSetKeySecret", "onSetOnline",
                "onDeleteFingerprint", "onSetFingerprint", "onSetFingers", "onSetSwitchLockTime"), results.names);
        for (Result<?> result : results.results) {
            assertEquals(-4103, result.getCode());
            assertEquals("Unconnect ble", result.getMsg());
        }
    }

    @Test
    public void readKeyInfoGivesTheClockSetTheModeAndTheFlags() {
        connect();
        // Both commands are queued before one idle and run in order.
        sdk.setDateTime(at(2021, 3, 5, 14, 7, 9));
        sdk.setOnline();
        idle(1);
        KeyInfo info = keyInfo();
        // The key returns the time that was set, to the second.
        assertEquals(at(2021, 3, 5, 14, 7, 9).getTime() / 1000, info.getTime().getTime() / 1000);
        assertEquals("000000000001", info.getKeyId());
        assertEquals(KeyMode.BlankKey, info.getMode());
        assertTrue(info.isOnline());
    }

    @Test
    public void modeCommandsMakeTheKeyThatKindOfKeyForWholeDays() {
        connect();
        Date from = at(2021, 3, 5, 10, 0, 0);
        Date to = at(2021, 4, 6, 9, 0, 0);
        // The hours are dropped: 10:00 on 5 March to 09:00 on 6 April becomes whole days 20210305
        // to 20210406, with one full-day window.
        sdk.setManagerKey(from, to);
        assertEquals(KeyMode.ManagerKey, keyInfo().getMode());
        assertEquals(20210305, key.times.get(0).getFrom());
        assertEquals(20210406, key.times.get(0).getTo());
        assertEquals("0-235959", windows(key.times.get(0)));
        sdk.setEventsKey(from, to);
        assertEquals(KeyMode.EventsKey, keyInfo().getMode());
        sdk.setBlockListKey(from, to, null);
        KeyInfo info = keyInfo();
        assertEquals(KeyMode.BlockListKey, info.getMode());
        // setBlockListKey sets the blocklist flag, and clearBlocklistFlag clears it without
        // changing the mode.
        assertTrue(info.getBlocklistflag());
        sdk.clearBlocklistFlag();
        assertFalse(keyInfo().getBlocklistflag());
        sdk.setRegisterKey(from, to, new RegisterKeyInfo(new SecretInfo(), asList("1234", "5678")));
        assertEquals(KeyMode.LockSecretKey, keyInfo().getMode());
        // Each password is padded with F to 60 characters, for example 4 digits plus 56 F.
        assertEquals(asList("1234" + F.repeat(56), "5678" + F.repeat(56)), key.registerPasswords);
        sdk.setReadLockIdKey();
        assertEquals(KeyMode.ReadLockIdKey, keyInfo().getMode());
        sdk.setBlankKey();
        assertEquals(KeyMode.BlankKey, keyInfo().getMode());
    }

    @Test
    public void recordsAreReadInFullOrOnlyTheNewOnesAndCleared() {
        connect();
        sdk.setReadLockIdKey();
        idle(1);
        key.putIntoLock("00000000A0B1");
        key.putIntoLock("00000000A0B2");
        // Reading without full gives only the records not read before: 2, then just the 1 added
        // since. A full read gives all 3.
        assertEquals(2, records(false));
        key.putIntoLock("00000000A0B3");
        assertEquals(1, records(false));
        assertEquals(3, records(true));
        sdk.clearRecords();
        // clearRecords leaves nothing for even a full read.
        assertEquals(0, records(true));
    }

    private int records(boolean full) {
        sdk.readKeyRecords(full);
        idle(1);
        return ((RecordBean) results.last("onReadKeyRecords").getObj()).getRecords().size();
    }

    @Test
    public void locksReportReadLockIdsSecretsTakenOrRefusedAndUserKeysOpenedOrRefused() {
        connect();
        sdk.setDateTime(at(2021, 3, 5, 12, 0, 0));
        sdk.setReadLockIdKey();
        idle(1);
        key.putIntoLock("00000000B0B1");
        RecordInfo record = report();
        // A read-lock-id key reports cmd 19 with the lock's id and the key's clock.
        assertEquals(19, record.getCmd());
        assertEquals("00000000B0B1", record.getLockid());
        assertEquals(at(2021, 3, 5, 12, 0, 0).getTime() / 1000, record.getTime().getTime() / 1000);

        sdk.setRegisterKey(at(2021, 1, 1, 0, 0, 0), at(2021, 12, 31, 0, 0, 0),
                new RegisterKeyInfo(new SecretInfo(SecretInfo.DEFAULT_SECRET, NEW_SECRET)));
        idle(1);
        key.putIntoLock("00000000B0B1");
        record = report();
        // A register key reports cmd 17. The first insertion succeeds with flag1 0, and the same
        // insertion again is refused.
        assertEquals(17, record.getCmd());
        assertEquals(0, record.getFlag1());
        key.putIntoLock("00000000B0B1");
        assertEquals(StandInKey.LOCK_SECRET_REFUSED, report().getFlag1());

        DateSection march = new DateSection(at(2021, 3, 1, 0, 0, 0), at(2021, 3, 31, 0, 0, 0),
                asList(new TimeSection(at(2021, 3, 1, 8, 0, 0), at(2021, 3, 1, 18, 0, 0))));
        sdk.setUserKey(new UserKeyInfo(asList(march), new ArrayList<>(asList("00000000B0B1"))), true);
        idle(1);
        key.putIntoLock("00000000B0B1");
        record = report();
        assertEquals(10, record.getCmd());
        assertEquals(0, record.getFlag1());
        // The lock opens: cmd 10, flag1 0, status 1.
        assertEquals(1, record.getStatus());
        key.putIntoLock("00000000C0C2");
        assertEquals(StandInKey.NOT_THIS_LOCK, report().getFlag1());
        // At 19:00 the clock is past the 18:00 end, so the right lock refuses with NOT_NOW.
        sdk.setDateTime(at(2021, 3, 5, 19, 0, 0));
        idle(1);
        key.putIntoLock("00000000B0B1");
        assertEquals(StandInKey.NOT_NOW, report().getFlag1());
    }

    @Test
    public void setUserKeySendsLockIdsSortedSixToAnEntry() {
        connect();
        List<String> ids = new ArrayList<>(asList("8", "7", "6", "5", "4", "3", "2", "1"));
        // The ids are sorted ascending and right-padded with 0 to 12 characters, so "1" becomes
        // 100000000000. Six ids fill a 72-character entry. The second entry holds the last two ids
        // plus 48 F.
        sdk.setUserKey(new UserKeyInfo(new ArrayList<>(), ids), false);
        idle(1);
        assertEquals(asList("100000000000200000000000300000000000400000000000500000000000600000000000",
                "700000000000800000000000" + F.repeat(48)), key.locks);
        // No finger ids are sent for this UserKeyInfo.
        assertNull(key.fingerIds);
    }

    @Test
    public void setUserKeyInMultiLockModeTakesTheLocksOfEachLockInfoAndPadsTheFingerIdsTo80() {
        connect();
        LockInfo guard = new LockInfo(1, new ArrayList<>(asList("B2", "A1")), asList(5, 6));
        // In this mode the locks come from the LockInfo, sorted into A1 then B2. The UserKeyInfo's
        // own C3 is not sent.
        sdk.setUserKey(new UserKeyInfo(asList(guard), new ArrayList<>(), asList("C3"), true), true);
        idle(1);
        assertEquals(asList("A10000000000B20000000000" + F.repeat(48)), key.locks);
        // The finger ids go as two-byte values padded with F to 80 hex digits, which is 40 bytes.
        assertArrayEquals(HexUtil.hexStringToBytes("0001000200050006" + F.repeat(64)), key.fingerIds);
    }

    @Test
    public void setUserKey4SendsEachLockWithItsTimeIndexSortedSixToAnEntry() {
        connect();
        List<LockInfo4> locks = new ArrayList<>();
        for (int i = 7; i >= 1; i--) {
            // Lock i gets time index 8-i, so lock 1 gets 7 and lock 7 gets 1.
            locks.add(new LockInfo4("00000000000" + i, 8 - i));
        }
        sdk.setUserKey4(new UserKeyInfo4(new ArrayList<>(), locks), true);
        idle(1);
        // The locks are sorted by id, and each 12-character id is followed by its index minus one
        // as two digits. For example, 000000000001 with index 7 appears as 00000000000106. Six
        // locks make an 84-character entry, and the seventh is padded with 70 F.
        assertEquals(asList("00000000000106" + "00000000000205" + "00000000000304" + "00000000000403" + "00000000000502"
                + "00000000000601", "00000000000700" + F.repeat(70)), key.locks);
    }

    @Test
    public void aDailyWindowPastMidnightIsSplitInTwoAndNoWindowMeansTheWholeDay() {
        connect();
        DateSection nights = new DateSection(at(2021, 3, 5, 9, 0, 0), at(2021, 3, 7, 9, 0, 0),
                asList(new TimeSection(at(2021, 3, 5, 22, 0, 0), at(2021, 3, 5, 6, 30, 0))));
        DateSection days = new DateSection(at(2021, 3, 8, 0, 0, 0), at(2021, 3, 9, 0, 0, 0), null);
        sdk.setUserKey4(new UserKeyInfo4(asList(nights, days), new ArrayList<>()), true);
        idle(1);
        // This keeps the setUserKey4 blocks to compare with those from setUserKey.
        List<TimeBlock> userKey4Times = key.times;
        sdk.setUserKey(new UserKeyInfo(asList(nights, days), new ArrayList<>()), true);
        idle(1);
        for (List<TimeBlock> times : asList(userKey4Times, key.times)) {
            assertEquals(20210305, times.get(0).getFrom());
            assertEquals(20210307, times.get(0).getTo());
            // The crossing window splits in two. 06:30:00 packs to 6*10000+30*100, which is 63000.
            // The date hours are dropped, so 09:00 on 5 to 7 March gives 20210305 to 20210307.
            assertEquals("220000-235959 0-63000", windows(times.get(0)));
            // A section with null times gets the whole day.
            assertEquals("0-235959", windows(times.get(1)));
        }
    }

    @Test
    public void setKeySecretNeedsTheOldSecretAndTheNextConnectTheNewOne() {
        connect();
        sdk.setKeySecret(new SecretInfo(NEW_SECRET, NEW_SECRET));
        idle(1);
        // The old secret given must be the key's current one.
        assertEquals(ErrorCode.SECRETERR, code("onSetKeySecret"));
        sdk.setKeySecret(new SecretInfo(SECRET, NEW_SECRET));
        idle(1);
        assertEquals(0, code("onSetKeySecret"));
        connect();
        // After the change, the old secret no longer connects.
        assertEquals(ErrorCode.SECRETERR, code("onConnectToKey"));
        sdk.connectToKey(MAC, NEW_SECRET, 0);
        idle(1);
        assertTrue(results.last("onConnectToKey").isRet());
    }

    @Test
    public void fingerprintFeaturesGoAsHexCompressedOnesInflatedAndOnlyKnownOnesAreDeleted() throws InterruptedException {
        connect();
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[] {1, 2, (byte) 0xAB});
        deflater.finish();
        byte[] compressed = new byte[64];
        // The 64-byte buffer is cut to the length deflate actually wrote.
        compressed = Arrays.copyOf(compressed, deflater.deflate(compressed));
        sdk.setFingerprint(1, "0a1B");
        sdk.setFingerprint(2, Base64.getEncoder().encodeToString(compressed));
        idle(1);
        assertEquals("0a1B", key.fingerprints.get(1));
        // A plain hex feature is stored as given. A Base64 deflated one is inflated and stored as
        // uppercase hex of the bytes 1, 2 and 0xAB.
        assertEquals("0102AB", key.fingerprints.get(2));
        // The call runs on a daemon thread with a 10 s join, so a call that never returns cannot
        // keep the test JVM alive. The assertion then checks that it returned.
        Thread emptyFeature = new Thread(() -> sdk.setFingerprint(3, ""));
        emptyFeature.setDaemon(true);
        emptyFeature.start();
        emptyFeature.join(10000);
        assertFalse("an empty feature never stops inflating", emptyFeature.isAlive());
        sdk.deleteFingerprint(2);
        idle(1);
        assertEquals(0, code("onDeleteFingerprint"));
        sdk.deleteFingerprint(2);
        sdk.setFingers(asList(1));
        sdk.setSwitchLockTime(true, 30);
        idle(1);
        // Deleting the same fingerprint a second time fails with DELFINGER.
        assertEquals(ErrorCode.DELFINGER, code("onDeleteFingerprint"));
        assertEquals(0, code("onSetFingers"));
        assertEquals(0, code("onSetSwitchLockTime"));
    }

    @Test
    public void aKeyThatDoesNotAnswerGetsThreeResendsThenTheCommandTimesOut() {
        connect();
        key.leaveRange();
        sdk.setOnline();
        idle(11);
        // After 11 s with no answer there is still no result. The timeout arrives within the next
        // second.
        assertNull(results.last("onSetOnline"));
        idle(1);
        assertEquals(ErrorCode.READTIMEOUT, code("onSetOnline"));
        assertEquals("time out", results.last("onSetOnline").getMsg());
        sdk.setOnline();
        idle(7);
        // The key comes back after 7 s, while the command is still waiting. The answer arrives
        // within 3 s and the key is set online.
        key.comeIntoRange();
        idle(3);
        assertTrue(results.last("onSetOnline").isRet());
        assertTrue(key.online);
    }
}
