/*
 * Declares one abstract handler for each SDK command, so a subclass must handle all of them. The
 * handler named after a command gets that command's result even when the command fails before
 * reaching the key, for example when there is no connection.
 */
package com.cytalio.blekey.callback;

import com.cytalio.blekey.bean.KeyInfo;
import com.cytalio.blekey.bean.RecordBean;
import com.cytalio.blekey.bean.RecordInfo;
import com.cytalio.blekey.bean.Result;

/**
 * Receives the result of every BleKeySdk command, and the lock reports, on the SDK's handler.
 */
public abstract class BleKeyCallback {

    public abstract void onSetBlankKey(Result result);

    public abstract void onConnectToKey(Result result);

    public abstract void onReadKeyInfo(Result<KeyInfo> result);

    public abstract void onClearBlocklistFlag(Result result);

    public abstract void onSetKeySecret(Result result);

    public abstract void onSetManagerKey(Result result);

    public abstract void onSetUserKey(Result result);

    public abstract void onSetEventsKey(Result result);

    public abstract void onSetRegisterKey(Result result);

    public abstract void onSetBlockListKey(Result result);

    public abstract void onSetReadLockIdKey(Result result);

    public abstract void onClearRecords(Result result);

    public abstract void onDisconnectFromKey(Result result);

    public abstract void onSetDateTime(Result result);

    /**
     * obj holds the records read. With false, only the records not read before are included.
     */
    public abstract void onReadKeyRecords(Result<RecordBean> result);

    /**
     * Comes unasked when the key is put into a lock, not in answer to a command.
     */
    public abstract void onReport(Result<RecordInfo> result);

    public abstract void onSetOnline(Result result);

    public abstract void onSetFingers(Result result);

    public abstract void onDeleteFingerprint(Result result);

    public abstract void onSetFingerprint(Result result);

    public abstract void onSetSwitchLockTime(Result result);
}
