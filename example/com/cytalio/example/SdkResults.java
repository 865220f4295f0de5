/*
 * Records each result the SDK hands to a BleKeyCallback, in the order the results arrive, so tests
 * and examples can check the sequence of callbacks and fetch the latest result for one of them.
 */
package com.cytalio.example;

import com.cytalio.blekey.bean.KeyInfo;
import com.cytalio.blekey.bean.RecordBean;
import com.cytalio.blekey.bean.RecordInfo;
import com.cytalio.blekey.bean.Result;
import com.cytalio.blekey.callback.BleKeyCallback;

import java.util.ArrayList;
import java.util.List;

/** A BleKeyCallback that keeps every result it is given, under the callback's name, in order. */
public class SdkResults extends BleKeyCallback {
    /**
     * Holds the callback names, index for index with results. Both lists grow by one in add, and
     * callers clear them together, so an index in one list finds its pair in the other.
     */
    public final List<String> names = new ArrayList<>();
    public final List<Result<?>> results = new ArrayList<>();

    /** The last result given to the named callback, or null. */
    public Result<?> last(String name) {
        // lastIndexOf picks the most recent of repeated names. For example, after two
        // onConnectToKey results the second one is returned. Callers call getCode on the value, so
        // a name never recorded fails there with a NullPointerException.
        int i = names.lastIndexOf(name);
        return i < 0 ? null : results.get(i);
    }

    private void add(String name, Result<?> result) {
        names.add(name);
        results.add(result);
    }

    /**
     * Each override records its result under its own method name. Results of setUserKey4 also
     * arrive here, under onSetUserKey.
     */
    public void onSetBlankKey(Result result) { add("onSetBlankKey", result); }
    public void onConnectToKey(Result result) { add("onConnectToKey", result); }
    public void onReadKeyInfo(Result<KeyInfo> result) { add("onReadKeyInfo", result); }
    public void onClearBlocklistFlag(Result result) { add("onClearBlocklistFlag", result); }
    public void onSetKeySecret(Result result) { add("onSetKeySecret", result); }
    public void onSetManagerKey(Result result) { add("onSetManagerKey", result); }
    public void onSetUserKey(Result result) { add("onSetUserKey", result); }
    public void onSetEventsKey(Result result) { add("onSetEventsKey", result); }
    public void onSetRegisterKey(Result result) { add("onSetRegisterKey", result); }
    public void onSetBlockListKey(Result result) { add("onSetBlockListKey", result); }
    public void onSetReadLockIdKey(Result result) { add("onSetReadLockIdKey", result); }
    public void onClearRecords(Result result) { add("onClearRecords", result); }
    public void onDisconnectFromKey(Result result) { add("onDisconnectFromKey", result); }
    public void onSetDateTime(Result result) { add("onSetDateTime", result); }
    public void onReadKeyRecords(Result<RecordBean> result) { add("onReadKeyRecords", result); }
    public void onReport(Result<RecordInfo> result) { add("onReport", result); }
    public void onSetOnline(Result result) { add("onSetOnline", result); }
    public void onSetFingers(Result result) { add("onSetFingers", result); }
    public void onDeleteFingerprint(Result result) { add("onDeleteFingerprint", result); }
    public void onSetFingerprint(Result result) { add("onSetFingerprint", result); }
    public void onSetSwitchLockTime(Result result) { add("onSetSwitchLockTime", result); }
}
