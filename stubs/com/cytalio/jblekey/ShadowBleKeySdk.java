// Stand-in for libjblekey, the native half of BleKeySdk (a vendor binary driving the key, not rebuilt):
// a Robolectric shadow of BleKeySdk's natives. Each command starts the SDK's own time-out watch, then
// the connected StandInKey takes it, when in range, and its answer goes through the SDK's postMessage.
// A key out of range answers nothing, so the SDK resends through reWrite and at last times out.
package com.cytalio.jblekey;

import com.cytalio.blekey.BleKeySdk;
import com.cytalio.blekey.bean.Constant;
import com.cytalio.blekey.bean.ErrorCode;
import com.cytalio.blekey.bean.KeyInfo;
import com.cytalio.blekey.bean.KeyMode;
import com.cytalio.blekey.bean.LockInfo;
import com.cytalio.blekey.bean.RecordBean;
import com.cytalio.blekey.bean.RecordInfo;
import com.cytalio.blekey.bean.Result;
import com.cytalio.blekey.bean.TimeBlock;
import com.cytalio.bletools.Air;
import com.cytalio.bletools.utils.HexUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

@Implements(BleKeySdk.class)
public class ShadowBleKeySdk {
    /** How long the SDK waits for each answer before it resends. */
    static final int TIME_OUT = 3000;

    @RealObject
    private BleKeySdk sdk;
    /** The last command sent, for reWrite; null once answered or given up. */
    private Runnable pending;

    /**
     * The command goes to the connected key, and the SDK watches for its answer; a key in range
     * answers with what the action gives. A resend goes the same way.
     */
    private void command(int command, Function<StandInKey, Result<?>> action) {
        pending = () -> {
            call("monitorTimeOut", new Class<?>[] {int.class, int.class}, command, TIME_OUT);
            StandInKey key = connectedKey();
            if (key != null && Air.reaches(key.getMac())) {
                pending = null;
                call("postMessage", new Class<?>[] {int.class, Result.class}, command, action.apply(key));
            }
        };
        pending.run();
    }

    private static Result<?> ok(Object obj) {
        return new Result<>(true, ErrorCode.SUCCESS, "", obj);
    }

    private static Result<?> failure(int code, String msg) {
        return new Result<>(false, code, msg);
    }

    private Result<?> setMode(StandInKey key, KeyMode mode, List<TimeBlock> times) {
        key.mode = mode;
        key.times = times;
        return ok(null);
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = BleKeySdk.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(sdk, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandInKey connectedKey() {
        try {
            Field device = BleKeySdk.class.getDeclaredField("m_bleDevice");
            device.setAccessible(true);
            return (StandInKey) device.get(sdk);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void connect(byte[] secret, int sign) {
        command(Constant.CONNECT_COMMAND, key -> {
            if (!Arrays.equals(HexUtil.hexStringToBytes(key.secret), secret)) {
                return failure(ErrorCode.SECRETERR, "secret error");
            }
            key.sign = String.valueOf(sign);
            return ok(null);
        });
    }

    @Implementation
    protected void disconnect() {
        pending = null;
    }

    @Implementation
    protected void free() {
        pending = null;
    }

    @Implementation
    protected void reStart() {
        pending = null;
    }

    @Implementation
    protected void setDisconnectStatus() {
        pending = null;
    }

    @Implementation
    protected void reWrite() {
        if (pending != null) {
            pending.run();
        }
    }

    @Implementation
    protected void blankKey() {
        command(Constant.BLANKKYE_COMMAND, key -> {
            key.locks = new ArrayList<>();
            return setMode(key, KeyMode.BlankKey, new ArrayList<>());
        });
    }

    @Implementation
    protected void mamagerKey(List<TimeBlock> times) {
        command(Constant.MANAGERKYE_COMMAND, key -> setMode(key, KeyMode.ManagerKey, times));
    }

    @Implementation
    protected void blockListKey(List<TimeBlock> tbs, List<String> bitmaps) {
        command(Constant.BLOCKLISTKEY_COMMAND, key -> {
            key.blocklist = true;
            return setMode(key, KeyMode.BlockListKey, tbs);
        });
    }

    @Implementation
    protected void eventsKey(List<TimeBlock> tbs) {
        command(Constant.EVENTKYE_COMMAND, key -> setMode(key, KeyMode.EventsKey, tbs));
    }

    @Implementation
    protected void clearFlag() {
        command(Constant.CLEARFLAG_COMMAND, key -> {
            key.blocklist = false;
            return ok(null);
        });
    }

    @Implementation
    protected void readlockIdKey() {
        command(Constant.READLOCKIDKEY_COMMAND, key -> setMode(key, KeyMode.ReadLockIdKey, key.times));
    }

    @Implementation
    protected void registerKey(String oldsecret, String newsecret, List<TimeBlock> times, List<String> pwds) {
        command(Constant.REGISTERKEY_COMMAND, key -> {
            key.registerOldSecret = oldsecret;
            key.registerNewSecret = newsecret;
            key.registerPasswords = pwds;
            return setMode(key, KeyMode.LockSecretKey, times);
        });
    }

    @Implementation
    protected void keyInfo() {
        command(Constant.KEYINFO_COMMAND, key -> {
            int[] clock = key.clockFields();
            return ok(new KeyInfo(key.getKeyId(), 1, 1, clock[0], clock[1], clock[2], clock[3], clock[4], clock[5],
                    1, key.mode.getCode(), key.sign, key.blocklist, 330, key.online, 1));
        });
    }

    @Implementation
    protected void setkeySec(String oldsec, String newsec) {
        command(Constant.SETKEYSECRET_COMMAND, key -> {
            if (!key.secret.equalsIgnoreCase(oldsec)) {
                return failure(ErrorCode.SECRETERR, "secret error");
            }
            key.secret = newsec;
            return ok(null);
        });
    }

    /** A full read (1) gives every record, a partial one those not read yet. */
    @Implementation
    protected void read(int length) {
        command(Constant.READ_COMMAND, key -> {
            List<RecordInfo> records = new ArrayList<>(key.records.subList(length == 1 ? 0 : key.recordsRead, key.records.size()));
            key.recordsRead = key.records.size();
            return ok(new RecordBean(records));
        });
    }

    @Implementation
    protected void clear() {
        command(Constant.CLEARRECORD_COMMAND, key -> {
            key.records.clear();
            key.recordsRead = 0;
            return ok(null);
        });
    }

    @Implementation
    protected void userKey(List<String> lockIds, List<String> pwds, List<TimeBlock> times, List<LockInfo> lockInfos, byte[] fgids, boolean isasc) {
        command(Constant.USERKYE_COMMAND, key -> {
            key.locks = lockIds;
            key.timeIndexed = false;
            key.fingerIds = fgids;
            return setMode(key, KeyMode.UserKey, times);
        });
    }

    @Implementation
    protected void userKey4(List<String> locks, List<TimeBlock> times, boolean isasc) {
        command(Constant.USERKYE_COMMAND, key -> {
            key.locks = locks;
            key.timeIndexed = true;
            return setMode(key, KeyMode.UserKey, times);
        });
    }

    @Implementation
    protected String soVer() {
        return "jblekey stand-in 1.0";
    }

    @Implementation
    protected void settime(TimeBlock tb) {
        command(Constant.SETTIME_COMMAND, key -> {
            key.clock = tb;
            return ok(null);
        });
    }

    @Implementation
    protected void online() {
        command(Constant.ONLINE_COMMAND, key -> {
            key.online = true;
            return ok(null);
        });
    }

    @Implementation
    protected void delfingerprint(int index) {
        command(Constant.FINGER_DEL_COMMAND, key -> key.fingerprints.remove(index) == null
                ? failure(ErrorCode.DELFINGER, "no fingerprint " + index) : ok(null));
    }

    @Implementation
    protected void setfingerprint(int index, String fealist) {
        command(Constant.FINGER_SET_COMMAND, key -> {
            key.fingerprints.put(index, fealist);
            return ok(null);
        });
    }

    @Implementation
    protected void fingers(List<Integer> fgids) {
        command(Constant.FINGER_COMMAND, key -> ok(null));
    }

    @Implementation
    protected void setswitchlocktime(int flag, int time) {
        command(Constant.SWITCH_LOCK_TIME_SET_COMMAND, key -> ok(null));
    }

    /** Decodes a report frame (see StandInKey) into a RecordInfo, posted as command 36. */
    @Implementation
    public int notifyData(byte[] data) {
        ByteBuffer frame = ByteBuffer.wrap(data);
        if (frame.get() != Constant.REPORT_COMMAND) {
            return ErrorCode.PARAMERR;
        }
        int cmd = frame.get(), flag = frame.get(), status = frame.get(), flag1 = frame.getShort(), finger = frame.getShort();
        byte[] lockId = new byte[frame.get()];
        frame.get(lockId);
        RecordInfo record = new RecordInfo(cmd, flag, new String(lockId, StandardCharsets.US_ASCII),
                frame.getShort(), frame.get(), frame.get(), frame.get(), frame.get(), frame.get(), status, finger, flag1);
        call("postMessage", new Class<?>[] {int.class, Result.class}, Constant.REPORT_COMMAND, ok(record));
        return ErrorCode.SUCCESS;
    }
}
