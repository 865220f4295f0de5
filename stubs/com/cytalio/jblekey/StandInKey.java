// Stand-in for a BLE lock key and the locks it is put into (a device, not rebuilt). Its state is what
// the SDK's native half sent it; a lock it is put into answers from that state, and the key keeps
// the record and sends it as a notification frame on its link.
package com.cytalio.jblekey;

import com.cytalio.blekey.bean.Constant;
import com.cytalio.blekey.bean.KeyMode;
import com.cytalio.blekey.bean.RecordInfo;
import com.cytalio.blekey.bean.SecretInfo;
import com.cytalio.blekey.bean.TimeBlock;
import com.cytalio.bletools.Air;
import com.cytalio.bletools.data.BleDevice;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInKey extends BleDevice {
    /** Report flag1 codes of the locks. */
    public static final int LOCK_SECRET_REFUSED = 1, NOT_THIS_LOCK = 2, NOT_NOW = 3;

    /** The secret each lock holds, by lock id; a lock not in it holds SecretInfo.DEFAULT_SECRET. */
    static final Map<String, String> lockSecrets = new HashMap<>();

    // What the key holds, as the SDK sent it.
    public String secret;
    public String sign;
    public KeyMode mode = KeyMode.BlankKey;
    public TimeBlock clock;
    public List<TimeBlock> times = new ArrayList<>();
    /** Lock entries: 12-character lock ids, each followed by a 2-digit time index when timeIndexed. */
    public List<String> locks = new ArrayList<>();
    public boolean timeIndexed;
    public byte[] fingerIds;
    public String registerOldSecret, registerNewSecret;
    public List<String> registerPasswords = new ArrayList<>();
    public final Map<Integer, String> fingerprints = new HashMap<>();
    public final List<RecordInfo> records = new ArrayList<>();
    int recordsRead;
    public boolean online, blocklist;

    public StandInKey(String mac, String keyId, String secret) {
        super(mac, "JWMBLES", keyId);
        this.secret = secret;
    }

    public void comeIntoRange() {
        Air.enter(this);
    }

    public void leaveRange() {
        Air.leave(getMac());
    }

    /** The date (yyyyMMdd) and time of day (HHmmss) of the key's clock: the last time set, else now. */
    int[] now() {
        if (clock != null) {
            return new int[] {clock.getFrom(), clock.getTo()};
        }
        Calendar c = Calendar.getInstance();
        return new int[] {c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND)};
    }

    /** The key's clock as year, month, day, hour, minute, second. */
    int[] clockFields() {
        int[] now = now();
        return new int[] {now[0] / 10000, now[0] / 100 % 100, now[0] % 100, now[1] / 10000, now[1] / 100 % 100, now[1] % 100};
    }

    /** The lock takes the key and answers by its mode; the record goes into the key and out on its link. */
    public void putIntoLock(String lockId) {
        int flag1 = 0;
        int status = 0;
        if (mode == KeyMode.LockSecretKey) {
            if (lockSecrets.getOrDefault(lockId, SecretInfo.DEFAULT_SECRET).equalsIgnoreCase(registerOldSecret)) {
                lockSecrets.put(lockId, registerNewSecret);
            } else {
                flag1 = LOCK_SECRET_REFUSED;
            }
        } else if (mode == KeyMode.UserKey) {
            Integer timeIndex = timeIndexOf(lockId);
            if (timeIndex == null) {
                flag1 = NOT_THIS_LOCK;
            } else if (!inTime(timeIndex)) {
                flag1 = NOT_NOW;
            } else {
                status = 1;
            }
        }
        int[] clock = clockFields();
        RecordInfo record = new RecordInfo(mode.getCode(), 0, lockId, clock[0], clock[1], clock[2], clock[3], clock[4],
                clock[5], status, 0, flag1);
        records.add(record);
        Air.send(getMac(), frame(record, clock));
    }

    /** The lock's time index on the key, -1 when its entries carry none, null when it is not on the key. */
    private Integer timeIndexOf(String lockId) {
        int unit = timeIndexed ? 14 : 12;
        for (String entry : locks) {
            for (int i = 0; i + unit <= entry.length(); i += unit) {
                if (entry.substring(i, i + 12).equalsIgnoreCase(lockId)) {
                    return timeIndexed ? Integer.parseInt(entry.substring(i + 12, i + unit), 16) : -1;
                }
            }
        }
        return null;
    }

    /** Whether the clock lies in a date range and one of its daily windows: in the given block, or any. */
    private boolean inTime(int timeIndex) {
        int[] now = now();
        List<TimeBlock> blocks = timeIndex < 0 ? times
                : timeIndex < times.size() ? times.subList(timeIndex, timeIndex + 1) : new ArrayList<>();
        for (TimeBlock block : blocks) {
            if (block.getFrom() <= now[0] && now[0] <= block.getTo()) {
                for (TimeBlock window : block.getTimes()) {
                    if (window.getFrom() <= now[1] && now[1] <= window.getTo()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The report frame: REPORT_COMMAND, cmd, flag, status, flag1 (2 bytes), finger (2 bytes), the
     * lock id's length and ASCII, year (2 bytes), month, day, hour, minute, second.
     */
    private static byte[] frame(RecordInfo record, int[] clock) {
        byte[] lockId = record.getLockid().getBytes(StandardCharsets.US_ASCII);
        ByteBuffer frame = ByteBuffer.allocate(16 + lockId.length)
                .put((byte) Constant.REPORT_COMMAND).put((byte) record.getCmd()).put((byte) record.getFlag())
                .put((byte) record.getStatus()).putShort((short) record.getFlag1()).putShort((short) record.getFinger())
                .put((byte) lockId.length).put(lockId)
                .putShort((short) clock[0]);
        for (int i = 1; i < clock.length; i++) {
            frame.put((byte) clock[i]);
        }
        return frame.array();
    }
}
