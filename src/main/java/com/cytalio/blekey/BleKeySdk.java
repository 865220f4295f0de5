/*
 * Drives a Bluetooth LE key through the native library "jblekey". The public command methods first
 * check the connection flag. They then turn dates, lock ids, passwords and fingerprint data into
 * fixed-width hex strings and TimeBlock lists and pass them to native methods. connectToKey opens
 * a GATT connection through BleManager. onConnectSuccess subscribes to notifications and then
 * sends the secret and sign to the native connect. Results reach the app only through postMessage
 * and the handler, which maps each command code to one BleKeyCallback method, cancels the pending
 * timeout and, for connect results, sets the flag every command checks.
 */
package com.cytalio.blekey;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.cytalio.blekey.bean.Constant;
import com.cytalio.blekey.bean.DateSection;
import com.cytalio.blekey.bean.ErrorCode;
import com.cytalio.blekey.bean.LockInfo;
import com.cytalio.blekey.bean.LockInfo4;
import com.cytalio.blekey.bean.RegisterKeyInfo;
import com.cytalio.blekey.bean.Result;
import com.cytalio.blekey.bean.SecretInfo;
import com.cytalio.blekey.bean.TimeBlock;
import com.cytalio.blekey.bean.TimeSection;
import com.cytalio.blekey.bean.UserKeyInfo;
import com.cytalio.blekey.bean.UserKeyInfo4;
import com.cytalio.blekey.callback.BleKeyCallback;
import com.cytalio.blekey.callback.JBleNotifyCallback;
import com.cytalio.bletools.BleManager;
import com.cytalio.bletools.callback.BleGattCallback;
import com.cytalio.bletools.callback.BleScanCallback;
import com.cytalio.bletools.callback.BleWriteCallback;
import com.cytalio.bletools.data.BleDevice;
import com.cytalio.bletools.exception.BleException;
import com.cytalio.bletools.scan.BleScanRuleConfig;
import com.cytalio.bletools.utils.BleLog;
import com.cytalio.bletools.utils.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class BleKeySdk {
    /**
     * Number of timeout firings that re-send through reWrite. With 3, firings one to three call
     * reWrite and the fourth reports READTIMEOUT and calls reStart.
     */
    static final int MAX_CNT = 3;
    // uuid
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_NOTIFY_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * Created when the class is initialised. The Handler fields below use the no-argument
     * constructor, so they bind to the Looper of that thread, which must have one.
     */
    private static final BleKeySdk ourInstance = new BleKeySdk();
    private BleKeyCallback bleKeyCallback;
    /**
     * Set on each successful GATT connection. It is the device whose notifications are subscribed.
     */
    private BleDevice m_bleDevice;
    /**
     * Hex secret sent in the handshake. It is replaced only in connectToKey, so a connection made
     * later reuses the last accepted value.
     */
    private String mSecret = SecretInfo.DEFAULT_SECRET;
    /**
     * Passed unchanged to the native connect together with the secret.
     */
    private int mSign;

    /**
     * Both formatters are shared by every conversion below and use the default time zone.
     * SimpleDateFormat is not thread-safe, so the conversions must stay on one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set by disconnectFromKey and cleared by connectToKey. It stops the delayed handshake in
     * onConnectSuccess from running after a disconnect request.
     */
    private boolean isDisConnecting = false;
    /**
     * Every command method checks this flag. It becomes true only when a CONNECT_COMMAND result
     * with isRet() true goes through the handler. Connect failure, disconnect, GATT loss and
     * destory all clear it.
     */
    private boolean isConnecting;

    List<Map<String, Map<String, Object>>> funcList = new ArrayList<>();

    static {
        // Runs once, at class initialisation, before any native method below can be called.
        System.loadLibrary("jblekey");
    }

    public native int notifyData(byte[] data);

    private native void connect(byte[] secret, int sign);

    private native void disconnect();

    private native void free();

    private native void reStart();

    private native void reWrite();

    private native void blankKey();

    private native void mamagerKey(List<TimeBlock> times);

    private native void blockListKey(List<TimeBlock> tbs,List<String> bitmaps);

    private native void eventsKey(List<TimeBlock> tbs);

    private native void  clearFlag();

    private native void setDisconnectStatus();

    private native void  readlockIdKey();

    private native void  registerKey(String oldsecret,String newsecret,List<TimeBlock> times,List<String> pwds);

    private native void  keyInfo();

    private native void setkeySec(String oldsec,String newsec);

    private native void  read(int length);

    private native void  clear();

    private native void userKey(List<String> lockIds, List<String> pwds, List<TimeBlock> times, List<LockInfo> lockInfos,byte[] fgids,boolean isasc);

    private native void userKey4(List<String> locks, List<TimeBlock> times, boolean isasc);

    private native String soVer();

    private native void settime(TimeBlock tb);

    private native void online();

    private native void delfingerprint(int index);

    private native void setfingerprint(int index,String fealist);

    private native void fingers(List<Integer> fgids);

    private native void setswitchlocktime(int flag,int time);

    public String getJarVersion(){
        return "1.0.09";
    }
    /**
     * Private, so getInstance is the only way to reach the shared state.
     */
    private BleKeySdk() {
    }

    public static BleKeySdk getInstance() {
        return ourInstance;
    }

    /**
     * Holds at most one pending timeout runnable, because monitorTimeOut removes any earlier one
     * before posting.
     */
    private Handler m_timeout_handler = new Handler();

    /**
     * The timeout result is posted under this code, so it reaches the callback method of the
     * command that last armed the timer.
     */
    private int command = 0;//当前所监听的命令
    /**
     * Counts timeout firings since the last reply or the last give-up.
     */
    private int writeCount = 0;

    /**
     * The runnable does not reschedule itself. A further firing needs another monitorTimeOut call.
     */
    private Runnable m_timeout_runnable = new Runnable() {
        @Override
        public void run() {
            //重发
            writeCount += 1;
            // writeCount is reset to 0 here and in handler.handleMessage, so any reply from the key
            // clears the retry count for the next command.
            if (writeCount > MAX_CNT) {
                // Goes through the handler like any reply, so the app sees the timeout on its
                // normal callback for that command.
                postMessage(command, new Result(false, ErrorCode.READTIMEOUT, "time out"));
                writeCount = 0;
                // Resetting writeCount first lets the next command start again with a full set of
                // retries.
                reStart();
            }else{
                reWrite();
            }
        }
    };

    /**
     * Write failures are only logged here. No Result is posted for them.
     */
    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteFailure(BleException exception) {
            BleLog.d("justWrite exception=" + exception.toString());
        }

        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
        }
    };

    /**
     * A null callback keeps the one already set, so initSdk can be called again without losing it.
     * BleManager is initialised before it is configured.
     */
    public void initSdk(Context context, BleKeyCallback callback) {
        if (callback != null) {
            this.bleKeyCallback = callback;
        }
        BleManager.getInstance().init(context);
        BleManager
                .getInstance()
                .enableLog(true)
                .setReConnectCount(3, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(10000);
    }

    public void setBleKeyCallback(BleKeyCallback callback) {
        this.bleKeyCallback = callback;
    }

    /**
     * Builds a new scan rule on each call, replacing the previous one, and then starts the scan
     * with the caller's callback.
     */
    public void startScan(int scanTimeOut, BleScanCallback bleScanCallback) {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "JWMBLES")   // 只扫描指定广播名的设备，可选
                .setAutoConnect(false)      // 连接时的autoConnect参数，可选
                .setScanTimeOut(scanTimeOut)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(bleScanCallback);
    }

    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    /**
     * The secret must be exactly 20 characters, or it falls back to SecretInfo.DEFAULT_SECRET. It
     * is later turned into bytes with hexStringToBytes, so the handshake is 10 bytes.
     */
    public void connectToKey(final String mac, String secret, int sign) {
        // A disconnect requested earlier must not block the handshake of this new connection.
        this.isDisConnecting = false;
        this.mSign = sign;
        if (secret == null || secret.length() != 20) {
            this.mSecret = SecretInfo.DEFAULT_SECRET;
        } else {
            this.mSecret = secret;
        }

        // When a GATT connection to this address already exists, only the native handshake is
        // repeated. Otherwise BleManager connects after a 100 ms delay, and onConnectSuccess runs
        // the handshake.
        if (!BleManager.getInstance().isConnected(mac)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    BleManager.getInstance().connect(mac, bleGattCallback);
                }
            }, 100);
        }else{
            connect(HexUtil.hexStringToBytes(mSecret), mSign);
        }
    }

    private BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            // The failure goes through the handler, where CONNECT_COMMAND with isRet() false also
            // sets isConnecting to false.
            isConnecting = false;
            postMessage(Constant.CONNECT_COMMAND, new Result(false, ErrorCode.CONNECTFAIL, "Connect ble failure"));
        }

        @Override
        public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
            m_bleDevice = bleDevice;

            // Notifications are subscribed before the handshake is sent, so the key's replies can
            // be received. The uuids are the same pair that onDisConnected unsubscribes.
            BleManager.getInstance().notify(
                    m_bleDevice,
                    SERVICE_UUID,
                    WRITE_NOTIFY_UUID,
                    new JBleNotifyCallback());

            // The handshake is sent 200 ms later. If disconnectFromKey ran in that window, the
            // handshake is skipped.
            new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isDisConnecting) {
                                connect(HexUtil.hexStringToBytes(mSecret), mSign);
                            }
                        }
                    }
                    , 200);
        }

        @Override
        public void onDisConnected(
                boolean isActiveDisConnected,
                BleDevice bleDevice,
                BluetoothGatt gatt,
                int status) {
            // Stops notifications and clears the flag. No Result is posted, so the app gets no
            // callback for this link loss.
            BleManager.getInstance().stopNotify(bleDevice, SERVICE_UUID, WRITE_NOTIFY_UUID);
            isConnecting = false;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
        }
    };

    /**
     * isDisConnecting is set first so that a pending delayed handshake is dropped. The native side
     * is told before any result is produced.
     */
    public void disconnectFromKey() {
        this.isDisConnecting = true;
        setDisconnectStatus();
        // When not connected, a failure result is still posted under DISCONNECT_COMMAND, and the
        // handler then calls free() for it as well.
        if (!isConnecting) {
            postMessage(Constant.DISCONNECT_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        disconnectAllDevice();
    }

    public void setDateTime(Date date) {
        // The same guard opens every command method: without a connection, a NOCONNECTED result is
        // posted under that command's own code. It arrives later through the handler, never inside
        // this call.
        if (!isConnecting) {
            postMessage(Constant.SETTIME_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fields are year, month, day, hour, minute, second. For example, Calendar month 0 with
        // hour 14 gives month 1 and hour 14.
        settime(new TimeBlock(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, //0 - 11
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        ));
    }

    public void readKeyRecords(boolean bFull) {
        if (!isConnecting) {
            postMessage(Constant.READ_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        // The native read gets 1 for a full read and 0 otherwise.
        read(bFull ? 1 : 0);
    }

    public void clearRecords() {
        if (!isConnecting) {
            postMessage(Constant.CLEARRECORD_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        clear();
    }

    public void setBlankKey() {
        if (!isConnecting) {
            postMessage(Constant.BLANKKYE_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        blankKey();
    }

    /**
     * Uses getTimeBlockSingle, so only the dates of begTime and endTime count, each day open from
     * 00:00:00 to 23:59:59.
     */
    public void setManagerKey(Date begTime, Date endTime) {
        if (!isConnecting) {
            postMessage(Constant.MANAGERKYE_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        mamagerKey(getTimeBlockSingle(begTime,endTime));
    }

    /**
     * Turns each DateSection into one date-range TimeBlock carrying its daily windows. The dates
     * are split from the "yyyy-MM-dd" text, and the times from "HH:mm:ss".
     */
    private List<TimeBlock> getTimeBlocks(List<DateSection> tb_src){
        List<TimeBlock> tb_dst = new ArrayList<>();
        for(DateSection ds : tb_src){
            String[] beg_blocks = dateFormat.format(ds.getFrom()).split("-");
            String[] end_blocks = dateFormat.format(ds.getTo()).split("-");
            TimeBlock tb = new TimeBlock(
                    Integer.valueOf(beg_blocks[0]),
                    Integer.valueOf(beg_blocks[1]),
                    Integer.valueOf(beg_blocks[2]),
                    Integer.valueOf(end_blocks[0]),
                    Integer.valueOf(end_blocks[1]),
                    Integer.valueOf(end_blocks[2]));

            List<TimeSection> ts = ds.getTimes();
            List<TimeBlock> tt = new ArrayList<>();
            // Null or empty times give one whole-day window, from 00:00:00 to 23:59:59.
            if(ts != null && ts.size()>0) {
                for (TimeSection tts : ts) {
                    // a range past midnight is split into two parts
                    if(timeFormat.format(tts.getFrom()).compareToIgnoreCase(timeFormat.format(tts.getTo())) >= 0){
                        // The HH:mm:ss strings are zero-padded, so string order is time order.
                        // Equal times also split. For example, 22:00:00 to 06:00:00 becomes
                        // 22:00:00–23:59:59 and 00:00:00–06:00:00, and 08:00:00 to 08:00:00 covers
                        // the whole day.
                        String[] tss = timeFormat.format(tts.getFrom()).split(":");
                        tt.add(new TimeBlock(
                                Integer.valueOf(tss[0]),
                                Integer.valueOf(tss[1]),
                                Integer.valueOf(tss[2]),
                                23, 59, 59));
                        tss = timeFormat.format(tts.getTo()).split(":");
                        tt.add(new TimeBlock(
                                0, 0, 0,
                                Integer.valueOf(tss[0]),
                                Integer.valueOf(tss[1]),
                                Integer.valueOf(tss[2])));

                    }else{
                        String[] tss = timeFormat.format(tts.getFrom()).split(":");
                        String[] tse = timeFormat.format(tts.getTo()).split(":");
                        tt.add(new TimeBlock(
                                Integer.valueOf(tss[0]),
                                Integer.valueOf(tss[1]),
                                Integer.valueOf(tss[2]),
                                Integer.valueOf(tse[0]),
                                Integer.valueOf(tse[1]),
                                Integer.valueOf(tse[2])));
                    }
                }
            }else{
                tt.add(new TimeBlock(0, 0, 0, 23, 59, 59));
            }
            tb.setTimes(tt);
            tb_dst.add(tb);
        }
        return tb_dst;
    }

    /**
     * Builds three parallel inputs for the native userKey: 72-char lock-id chunks, 60-char
     * password strings and date-range TimeBlocks. The fingerprint bytes come from getFingerIds.
     */
    public void setUserKey(UserKeyInfo info,boolean isasc) {
        if (!isConnecting) {
            postMessage(Constant.USERKYE_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        if(info == null){
            info = new UserKeyInfo();
        }
        List<String> lock_ids = info.getLockIds();
        if(lock_ids != null && lock_ids.size()>0){
            // Sorts the list returned by getLockIds in place.
            Collections.sort(lock_ids);
        }
        List<LockInfo> linfos = info.getLockInfos();
        // Lock infos go to the native call only when isMul() is true. Otherwise it gets null.
        if(info.isMul() == false){
            linfos = null;
        }
        List<String> locks = new ArrayList<>();
        // In multi mode, the lock ids become each LockInfo's own sorted ids joined in list order.
        // The combined list is not sorted again.
        if(info.isMul() == true && linfos!=null && linfos.size()>0){
            List<String> gids = new ArrayList<>();
            for(LockInfo li : linfos){
                List<String> ids_onlock = li.getLockIds();
                if(ids_onlock != null && ids_onlock.size()>0){
                    Collections.sort(ids_onlock);
                    gids.addAll(ids_onlock);
                }
            }
            lock_ids = gids;
        }
        StringBuffer retLocks;
        Log.d("BLE-SDK","*===========================================*");
        if(lock_ids!= null && lock_ids.size()>0){
            // Number of six-id chunks, rounded up. For example, 8 ids give 8/6 = 1 plus 1 for the
            // remainder, so 2 chunks holding ids 0–5 and 6–7.
            int cnt = lock_ids.size()/6 + (lock_ids.size()%6 == 0 ? 0 : 1);
            for(int i=0;i<cnt;i++){
                retLocks = new StringBuffer();
                int from = 6 * i;
                int to = 6 * (i + 1);
                to = to>lock_ids.size()?lock_ids.size() : to;
                for (String glid : lock_ids.subList(from,to)) {
                    // Each id is right-padded with '0' to exactly 12 characters, or cut to 12. For
                    // example, "1A2B" becomes "1A2B00000000".
                    retLocks.append((glid+"000000000000").substring(0,12));
                }
                retLocks.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                Log.d("BLE-SDK",retLocks.toString());
                // The chunk is cut to 72 characters, which is 6 × 12. A short last chunk is filled
                // with 'F'. For example, two ids give 24 characters plus 48 'F'.
                locks.add(retLocks.substring(0,72));
            }
        }

        List<String> pwds = new ArrayList<>();
        List<List<String>> ls = info.getPwds();
        // At most 100 password groups are taken, since i runs from 0 to 99. getPwds() must not
        // return null, because size() is called on it directly.
        for (int i = 0, pSize = ls.size(); i < pSize && i <= 99; i++) {
            retLocks = new StringBuffer();
            for (String itp : ls.get(i)) {
                retLocks.append(itp);
            }
            retLocks.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            // The strings of each group are joined, then padded with 'F' or cut to exactly 60
            // characters.
            pwds.add(retLocks.substring(0,60));
        }
        // Same conversion as getTimeBlocks. getTimeBlocks() must not return null, because it is
        // iterated directly.
        List<DateSection> tb_src = info.getTimeBlocks();
        List<TimeBlock> tb_dst = new ArrayList<>();
        for(DateSection ds : tb_src){
            String[] beg_blocks = dateFormat.format(ds.getFrom()).split("-");
            String[] end_blocks = dateFormat.format(ds.getTo()).split("-");
            TimeBlock tb = new TimeBlock(
                    Integer.valueOf(beg_blocks[0]),
                    Integer.valueOf(beg_blocks[1]),
                    Integer.valueOf(beg_blocks[2]),
                    Integer.valueOf(end_blocks[0]),
                    Integer.valueOf(end_blocks[1]),
                    Integer.valueOf(end_blocks[2]));

            List<TimeSection> ts = ds.getTimes();
            List<TimeBlock> tt = new ArrayList<>();
            if(ts != null && ts.size()>0) {
                for (TimeSection tts : ts) {
                    if(timeFormat.format(tts.getFrom()).compareToIgnoreCase(timeFormat.format(tts.getTo())) >= 0){
                        String[] tss = timeFormat.format(tts.getFrom()).split(":");
                        tt.add(new TimeBlock(
                                Integer.valueOf(tss[0]),
                                Integer.valueOf(tss[1]),
                                Integer.valueOf(tss[2]),
                                23, 59, 59));
                        tss = timeFormat.format(tts.getTo()).split(":");
                        tt.add(new TimeBlock(
                                0, 0, 0,
                                Integer.valueOf(tss[0]),
                                Integer.valueOf(tss[1]),
                                Integer.valueOf(tss[2])));

                    }else{
                        String[] tss = timeFormat.format(tts.getFrom()).split(":");
                        String[] tse = timeFormat.format(tts.getTo()).split(":");
                        tt.add(new TimeBlock(
                                Integer.valueOf(tss[0]),
                                Integer.valueOf(tss[1]),
                                Integer.valueOf(tss[2]),
                                Integer.valueOf(tse[0]),
                                Integer.valueOf(tse[1]),
                                Integer.valueOf(tse[2])));
                    }
                }
            }else{
                tt.add(new TimeBlock(0, 0, 0, 23, 59, 59));
            }
            tb.setTimes(tt);
            tb_dst.add(tb);
        }
        // Reads getLockInfos() directly, so finger data is built even when isMul() is false and
        // linfos was set to null.
        byte[] retByte = getFingerIds(info);
        Log.d("BLE-SDK","********************************");
        userKey(locks, pwds, tb_dst,linfos,retByte,isasc);
    }

    /**
     * Variant for UserKeyInfo4. Each lock id carries its own time index, and lock entries are 14
     * characters instead of 12.
     */
    public void setUserKey4(UserKeyInfo4 info,boolean isasc) {
        if (!isConnecting) {
            postMessage(Constant.USERKYE_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        if(info == null){
            info = new UserKeyInfo4();
        }
        // getLocks() must not return null, because it is iterated directly.
        List<LockInfo4> locks = info.getLocks();
        StringBuilder hexList = new StringBuilder();
        List<String> locklist = new ArrayList<>();
        for(LockInfo4 lock:locks){
            hexList.setLength(0);
            hexList.append((lock.getLockId()+"000000000000").substring(0,12));
            // The time id is stored 0-based as two hex digits. For example, timeId 1 gives "00"
            // and timeId 16 gives "0F". Values from 1 to 256 keep the field two digits wide.
            hexList.append(String.format("%02X",lock.getTimeId() - 1));
            locklist.add(hexList.toString());
        }
        // Sorting whole 14-char strings orders entries by lock id first, then by time index.
        if(locklist.size()>0)Collections.sort(locklist);
        List<String> retLocks  = new ArrayList<>();
        if(locklist!= null && locklist.size()>0){
            // Chunks of six entries again. With 14 chars each, a full chunk is 84 characters, and
            // shorter chunks are filled with 'F'.
            int cnt = locklist.size()/6 + (locklist.size()%6 == 0 ? 0 : 1);
            for(int i=0;i<cnt;i++){
                hexList.setLength(0);
                int from = 6 * i;
                int to = 6 * (i + 1);
                to = to>locklist.size()?locklist.size() : to;
                for (String glid : locklist.subList(from,to)) {
                    hexList.append(glid);
                }
                hexList.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                Log.d("mydebug","aa="+hexList.substring(0,84));
                retLocks.add(hexList.substring(0,84));
            }
        }

        List<TimeBlock> retTb = getTimeBlocks(info.getTimeBlocks());
        userKey4(retLocks,retTb,isasc);
    }

    /**
     * Packs each LockInfo as 4 hex digits of guard id, 4 hex digits of finger count, then 4 hex
     * digits per finger id. Each value must lie in 0–65535 to keep its field 4 digits wide.
     */
    private byte[] getFingerIds(UserKeyInfo info){
        List<LockInfo> guardLocks = info.getLockInfos();
        StringBuilder hexList = new StringBuilder("");
        if(guardLocks !=null && guardLocks.size()>0){
            for(LockInfo li : guardLocks){
                hexList.append(String.format("%04X",li.getGuardId()));
                List<Integer> fgids = li.getFingerIds();
                // getFingerIds() on each LockInfo must not return null, because size() is called
                // on it.
                hexList.append(String.format("%04X",fgids.size()));
                for(Integer fgid : fgids){
                    hexList.append(String.format("%04X",fgid));
                }
            }
            // pad with 'F' to a multiple of 80 hex chars
            int tmp = hexList.toString().length()%80;
            String hex = hexList.toString();
            // Example: one lock with two fingers gives 4 + 4 + 8 = 16 chars. 16 % 80 = 16, so 64
            // 'F' are added, making 80 chars, which is 40 bytes.
            if(tmp != 0){
                for(int i=0;i<80-tmp;i++){
                    hex += "F";
                }
            }
            return HexUtil.hexStringToBytes(hex);
        }else{
            // A null or empty lock-info list sends null finger data to the native call.
            return null;
        }
    }

    /**
     * Like setManagerKey, only the two dates count, and every day in the range is open for the
     * whole day.
     */
    public void setEventsKey(Date begTime, Date endTime) {
        if (!isConnecting) {
            postMessage(Constant.EVENTKYE_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        eventsKey(getTimeBlockSingle(begTime,endTime));
    }

    public void setBlockListKey(Date begTime, Date endTime, List<String> records) {
        if (!isConnecting) {
            postMessage(Constant.BLOCKLISTKEY_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        // A null list is sent as an empty one.
        if(records == null){
            records = new ArrayList<>();
        }

        // Sorts the caller's list in place before the native call.
        Collections.sort(records);
        blockListKey(getTimeBlockSingle(begTime, endTime), records);
    }

    /**
     * When begin and end fall on the same date, this reduces to getTimeBlockWithWindow. Otherwise it
     * gives a range from the begin date to the day before the end date, then the end date alone
     * from 00:00:00 to the end time.
     */
    private List<TimeBlock> getTimeBlock(Date begTime, Date endTime){
        List<TimeBlock> times = new ArrayList<>();
        TimeBlock tb = null;
        List<TimeBlock> ts;
        String[] beg_blocks;
        String[] end_blocks;
        String ds = dateFormat.format(begTime);
        String de = dateFormat.format(endTime);

        if(ds.compareToIgnoreCase(de) == 0){
            return getTimeBlockWithWindow(begTime,endTime);
        }else{
            //tb 1
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endTime);
            // The first block ends the day before endTime. For example, from day 1 at 20:00 to day
            // 3 at 08:00, block one covers days 1–2 with 20:00–23:59:59 and 00:00–08:00, and block
            // two is day 3 from 00:00 to 08:00.
            calendar.add(Calendar.DAY_OF_MONTH,-1);
            Date ed = calendar.getTime();

            de = dateFormat.format(ed);
            ts = new ArrayList<>();

            beg_blocks = timeFormat.format(begTime).split(":");
            ts.add(new TimeBlock(
                    Integer.valueOf(beg_blocks[0]),
                    Integer.valueOf(beg_blocks[1]),
                    Integer.valueOf(beg_blocks[2]),
                    23, 59, 59));
            // With only one day between the dates, block one is just the begin day with the
            // begin-time-to-midnight window.
            if(ds.compareToIgnoreCase(de) != 0){
                end_blocks = timeFormat.format(endTime).split(":");
                ts.add(new TimeBlock(
                        0, 0, 0,
                        Integer.valueOf(end_blocks[0]),
                        Integer.valueOf(end_blocks[1]),
                        Integer.valueOf(end_blocks[2])));
            }
            beg_blocks = ds.split("-");
            end_blocks = de.split("-");
            tb = new TimeBlock(
                    Integer.valueOf(beg_blocks[0]),
                    Integer.valueOf(beg_blocks[1]),
                    Integer.valueOf(beg_blocks[2]),
                    Integer.valueOf(end_blocks[0]),
                    Integer.valueOf(end_blocks[1]),
                    Integer.valueOf(end_blocks[2]));
            tb.setTimes(ts);

            times.add(tb);

            ds = dateFormat.format(endTime);
            beg_blocks = ds.split("-");
            tb = new TimeBlock(
                    Integer.valueOf(beg_blocks[0]),
                    Integer.valueOf(beg_blocks[1]),
                    Integer.valueOf(beg_blocks[2]),
                    Integer.valueOf(beg_blocks[0]),
                    Integer.valueOf(beg_blocks[1]),
                    Integer.valueOf(beg_blocks[2]));
            ts = new ArrayList<>();
            end_blocks = timeFormat.format(endTime).split(":");
            ts.add(new TimeBlock(
                    0, 0, 0,
                    Integer.valueOf(end_blocks[0]),
                    Integer.valueOf(end_blocks[1]),
                    Integer.valueOf(end_blocks[2])));
            tb.setTimes(ts);
            times.add(tb);
            return times;
        }
    }

    /**
     * Single-range form of the window rule in getTimeBlocks: one TimeBlock from the begin date to
     * the end date, with the times of begTime and endTime as its daily window.
     */
    private List<TimeBlock> getTimeBlockWithWindow(Date begTime, Date endTime){
        List<TimeBlock> times = new ArrayList<>();
        TimeBlock tb = null;
        List<TimeBlock> ts;
        String[] beg_blocks;
        String[] end_blocks;

        //tb 1
        ts = new ArrayList<>();
        beg_blocks = dateFormat.format(begTime).split("-");
        end_blocks = dateFormat.format(endTime).split("-");

        tb = new TimeBlock(
                Integer.valueOf(beg_blocks[0]),
                Integer.valueOf(beg_blocks[1]),
                Integer.valueOf(beg_blocks[2]),
                Integer.valueOf(end_blocks[0]),
                Integer.valueOf(end_blocks[1]),
                Integer.valueOf(end_blocks[2]));

        // When begin time is at or after end time, the window is split across midnight into two
        // parts, as in getTimeBlocks.
        if(timeFormat.format(begTime).compareToIgnoreCase(timeFormat.format(endTime)) >= 0){
            String[] tss = timeFormat.format(begTime).split(":");
            ts.add(new TimeBlock(
                    Integer.valueOf(tss[0]),
                    Integer.valueOf(tss[1]),
                    Integer.valueOf(tss[2]),
                    23, 59, 59));
            tss = timeFormat.format(endTime).split(":");
            ts.add(new TimeBlock(
                    0, 0, 0,
                    Integer.valueOf(tss[0]),
                    Integer.valueOf(tss[1]),
                    Integer.valueOf(tss[2])));
        } else{
            String[] tss = timeFormat.format(begTime).split(":");
            String[] tse = timeFormat.format(endTime).split(":");
            ts.add(new TimeBlock(
                    Integer.valueOf(tss[0]),
                    Integer.valueOf(tss[1]),
                    Integer.valueOf(tss[2]),
                    Integer.valueOf(tse[0]),
                    Integer.valueOf(tse[1]),
                    Integer.valueOf(tse[2])));
        }
        tb.setTimes(ts);
        times.add(tb);

        return times;
    }

    /**
     * The time-of-day parts of both Dates are dropped. Only the two dates are kept.
     */
    private List<TimeBlock> getTimeBlockSingle(Date begTime, Date endTime){
        List<TimeBlock> times = new ArrayList<>();
        TimeBlock tb = null;
        List<TimeBlock> ts;
        String[] beg_blocks;
        String[] end_blocks;

        //tb 1
        ts = new ArrayList<>();
        beg_blocks = dateFormat.format(begTime).split("-");
        end_blocks = dateFormat.format(endTime).split("-");

        tb = new TimeBlock(
                Integer.valueOf(beg_blocks[0]),
                Integer.valueOf(beg_blocks[1]),
                Integer.valueOf(beg_blocks[2]),
                Integer.valueOf(end_blocks[0]),
                Integer.valueOf(end_blocks[1]),
                Integer.valueOf(end_blocks[2]));

        // One window covering the whole day.
        ts.add(new TimeBlock(0,0,0,23,59,59));
        tb.setTimes(ts);
        times.add(tb);
        return  times;
    }

    public void setReadLockIdKey() {
        if (!isConnecting) {
            postMessage(Constant.READLOCKIDKEY_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        readlockIdKey();
    }

    /**
     * Passwords are padded with 'F' or cut to 60 chars. The time range comes from the dates only,
     * through getTimeBlockSingle.
     */
    public void setRegisterKey(Date begTime, Date endTime, RegisterKeyInfo info) {
        if (!isConnecting) {
            postMessage(Constant.REGISTERKEY_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        if(info == null){
            info = new RegisterKeyInfo();
        }

        List<String> retpwd = new ArrayList<>();
        List<String> pwds = info.getPwds();

        // j runs from 0 to 10, so at most 11 passwords are sent. getPwds() must not return null.
        for(int j = 0,pSize = pwds.size(); j < pSize && j<=10;j++){
            StringBuilder pwd = new StringBuilder();
            pwd.append(pwds.get(j));
            pwd.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            retpwd.add(pwd.substring(0,60));
        }
        List<TimeBlock> tbs = getTimeBlockSingle(begTime, endTime);
        // getSecretInfo() must not return null, because its old and new secrets are read directly.
        registerKey(info.getSecretInfo().getOldSecret(),info.getSecretInfo().getNowSecret(),tbs,retpwd);
    }

    public void clearBlocklistFlag() {
        if (!isConnecting) {
            postMessage(Constant.CLEARFLAG_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        clearFlag();
    }

    public void readKeyInfo() {
        if (!isConnecting) {
            postMessage(Constant.KEYINFO_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        keyInfo();
    }

    public void setKeySecret(SecretInfo info) {
        if (!isConnecting) {
            postMessage(Constant.SETKEYSECRET_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        // info must not be null, because its getters are called without a check.
        setkeySec(info.getOldSecret(),info.getNowSecret());
    }

    public void setOnline() {
        if (!isConnecting) {
            postMessage(Constant.ONLINE_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        online();
    }

    public void deleteFingerprint(int index) {
        if (!isConnecting) {
            postMessage(Constant.FINGER_DEL_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        delfingerprint(index);
    }

    public void setFingerprint(int index,String fea) {
        if (!isConnecting) {
            postMessage(Constant.FINGER_SET_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        // The feature string is normalised to hex by getRealFea before it reaches the native call.
        setfingerprint(index,getRealFea(fea));
    }

    // non-hex input is Base64 of deflated data; it is inflated and returned as hex
    private String getRealFea(String fea){
        StringBuilder ret = new StringBuilder();
        // A string made only of hex digits is passed on unchanged. Any other string is treated as
        // Base64 of deflate-compressed bytes.
        if(!fea.matches("^[A-Fa-f0-9]+$")){

            byte[] src = Base64.decode(fea.getBytes(),Base64.DEFAULT);
            Inflater decompresser = new Inflater();
            decompresser.reset();
            decompresser.setInput(src, 0, src.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length);
            try {
                byte[] buf = new byte[1024];
                while (!decompresser.finished()) {
                    int i = decompresser.inflate(buf);
                    // A zero-byte inflate while more input or a dictionary is needed means the
                    // data is truncated. Throwing here ends what would otherwise be an endless
                    // loop.
                    if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                        throw new DataFormatException("truncated feature");
                    }
                    baos.write(buf, 0, i);
                }
                // The hex string is built only after inflation finishes, with two upper-case
                // digits per byte.
                byte[] retbt = baos.toByteArray();
                for(byte bt : retbt){
                    ret.append(String.format("%02X",bt));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Releases the Inflater's native resources on both the success and failure paths.
            decompresser.end();
            return ret.toString();
        }
        return fea;
    }

    public void setFingers(List<Integer> fids) {
        if (!isConnecting) {
            postMessage(Constant.FINGER_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }

        fingers(fids);
    }

    public void setSwitchLockTime(boolean isShutDown,int time) {
        if (!isConnecting) {
            postMessage(Constant.SWITCH_LOCK_TIME_SET_COMMAND, new Result(false, ErrorCode.NOCONNECTED, "Unconnect ble"));
            return;
        }
        // The native code gets 0 when isShutDown is true and 1 otherwise. time is passed as given.
        setswitchlocktime(isShutDown?0:1,time);
    }



    /**
     * Unlike disconnectFromKey, this posts no Result and does not call free(). The native
     * disconnect runs only if the key was connected.
     */
    public void destory() {
        setDisconnectStatus();
        if (isConnecting) {
            disconnect();
        }
        isConnecting = false;
    }

    public String getSoVersion() {
        return soVer();
    }

    /**
     * Re-arms the single timeout: any earlier pending runnable is removed before the new one is
     * posted with a delay of timeOut milliseconds.
     */
    protected void monitorTimeOut(int command, int timeOut) {
        this.command = command;
        m_timeout_handler.removeCallbacks(m_timeout_runnable);
        m_timeout_handler.postDelayed(m_timeout_runnable, timeOut);
    }

    /**
     * Runs on the Looper bound at instance creation, so every BleKeyCallback method is called on
     * that thread, one message at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any result, even a failure or a timeout report, cancels the pending timeout and
            // resets the retry count. This happens before the null-callback check, so it takes
            // effect even with no callback set.
            m_timeout_handler.removeCallbacks(m_timeout_runnable);
            super.handleMessage(msg);
            writeCount = 0;

            if (bleKeyCallback == null) {
                return;
            }

            switch (msg.what) {
                case Constant.BLANKKYE_COMMAND:
                    bleKeyCallback.onSetBlankKey((Result) msg.obj);
                    break;
                case Constant.CONNECT_COMMAND:
                    // The connect result decides the flag that every command method checks.
                    isConnecting = ((Result) msg.obj).isRet();
                    bleKeyCallback.onConnectToKey((Result) msg.obj);
                    break;
                case Constant.KEYINFO_COMMAND:
                    bleKeyCallback.onReadKeyInfo((Result) msg.obj);
                    break;
                case Constant.CLEARFLAG_COMMAND:
                    bleKeyCallback.onClearBlocklistFlag((Result) msg.obj);
                    break;
                case Constant.SETKEYSECRET_COMMAND:
                    bleKeyCallback.onSetKeySecret((Result) msg.obj);
                    break;
                case Constant.MANAGERKYE_COMMAND:
                    bleKeyCallback.onSetManagerKey((Result) msg.obj);
                    break;
                case Constant.USERKYE_COMMAND:
                    bleKeyCallback.onSetUserKey((Result) msg.obj);
                    break;
                case Constant.EVENTKYE_COMMAND:
                    bleKeyCallback.onSetEventsKey((Result) msg.obj);
                    break;
                case Constant.REGISTERKEY_COMMAND:
                    bleKeyCallback.onSetRegisterKey((Result) msg.obj);
                    break;
                case Constant.BLOCKLISTKEY_COMMAND:
                    bleKeyCallback.onSetBlockListKey((Result) msg.obj);
                    break;
                case Constant.READLOCKIDKEY_COMMAND:
                    bleKeyCallback.onSetReadLockIdKey((Result) msg.obj);
                    break;
                case Constant.CLEARRECORD_COMMAND:
                    bleKeyCallback.onClearRecords((Result) msg.obj);
                    break;
                // The disconnect command is the only place free() is called. It runs on both paths
                // through disconnectFromKey, the immediate "Unconnect ble" result and the delayed
                // success.
                case Constant.DISCONNECT_COMMAND: {
                    isConnecting = false;
                    free();
                    bleKeyCallback.onDisconnectFromKey((Result) msg.obj);
                    break;
                }
                case Constant.SETTIME_COMMAND:
                    bleKeyCallback.onSetDateTime((Result) msg.obj);
                    break;
                case Constant.READ_COMMAND:
                    bleKeyCallback.onReadKeyRecords((Result) msg.obj);
                    break;
                case Constant.REPORT_COMMAND:
                    bleKeyCallback.onReport((Result) msg.obj);
                    break;
                case Constant.ONLINE_COMMAND:
                    bleKeyCallback.onSetOnline((Result) msg.obj);
                    break;
                case Constant.FINGER_COMMAND:
                    bleKeyCallback.onSetFingers((Result) msg.obj);
                    break;
                case Constant.FINGER_DEL_COMMAND:
                    bleKeyCallback.onDeleteFingerprint((Result) msg.obj);
                    break;
                case Constant.FINGER_SET_COMMAND:
                    bleKeyCallback.onSetFingerprint((Result) msg.obj);
                    break;
                case Constant.SWITCH_LOCK_TIME_SET_COMMAND:
                    bleKeyCallback.onSetSwitchLockTime((Result) msg.obj);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Delivery is asynchronous through the handler, even when called on the handler's own thread.
     */
    private void postMessage(int command, Result ret) {
        Message msg_api = Message.obtain();
        msg_api.what = command;
        msg_api.obj = ret;
        handler.sendMessage(msg_api);
    }

    /**
     * The flag is cleared before BleManager disconnects. The success result is posted 1000 ms
     * later, and the DISCONNECT_COMMAND handling then calls free() and notifies the app.
     */
    private void disconnectAllDevice() {
        isConnecting = false;
        BleManager.getInstance().disconnectAllDevice();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                postMessage(Constant.DISCONNECT_COMMAND, new Result(true, ErrorCode.SUCCESS, ""));
            }
        }, 1000);
    }
}
