/*
 * Carries calls between Dart and Java over Flutter BasicMessageChannels that use
 * StandardMessageCodec. For incoming calls, setup registers one handler per LockHostApi method
 * through serve. serve unpacks the argument list, calls the api, and replies with a map whose
 * "error" entry holds whatever the call threw. For outgoing calls, LockFlutterApi sends each event
 * to Dart with its arguments as a list, or as null when there are none. Record objects are first
 * turned into string-keyed maps by their toMap. The bean classes hold only the fields that cross
 * the channel.
 */
package com.talvezo.dlblekey;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Pigeon channels between the Dart side and the plugin: LockHostApi is called from Dart on
 * dev.flutter.pigeon.LockHostApi.&lt;method&gt; with a list of the arguments and answers a map
 * with "result" or "error"; LockFlutterApi calls Dart on dev.flutter.pigeon.LockFlutterApi.&lt;method&gt;.
 */
public class AppLock {

    /**
     * Error payload for onErrorCallBack, sent to Dart as a map with the keys code and msg.
     */
    public static class LockErrBean {
        private Long code;
        private String msg;

        public Long getCode() { return code; }
        public void setCode(Long setterArg) { this.code = setterArg; }
        public String getMsg() { return msg; }
        public void setMsg(String setterArg) { this.msg = setterArg; }

        /**
         * The keys must match the names the Dart side reads. Unset fields are sent as null
         * entries.
         */
        Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("code", code);
            toMapResult.put("msg", msg);
            return toMapResult;
        }
    }

    /**
     * A lock report passed to Dart by handleLockCallBack. The time travels as a string.
     */
    public static class DlReportBean {
        private Long cmd;
        private String lockid;
        private Long status;
        private String time;

        public Long getCmd() { return cmd; }
        public void setCmd(Long setterArg) { this.cmd = setterArg; }
        public String getLockid() { return lockid; }
        public void setLockid(String setterArg) { this.lockid = setterArg; }
        public Long getStatus() { return status; }
        public void setStatus(Long setterArg) { this.status = setterArg; }
        public String getTime() { return time; }
        public void setTime(String setterArg) { this.time = setterArg; }

        Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("cmd", cmd);
            toMapResult.put("lockid", lockid);
            toMapResult.put("status", status);
            toMapResult.put("time", time);
            return toMapResult;
        }
    }

    /**
     * One key heard in a scan, passed to Dart by scanBleKeyResult.
     */
    public static class DlBleDevice {
        private String mac;
        private String keyId;

        public String getMac() { return mac; }
        public void setMac(String setterArg) { this.mac = setterArg; }
        public String getKeyId() { return keyId; }
        public void setKeyId(String setterArg) { this.keyId = setterArg; }

        /**
         * build copies the builder's fields into a fresh device each time, so one builder can make
         * several devices.
         */
        public static class Builder {
            private String mac;
            private String keyId;

            public Builder setMac(String setterArg) { this.mac = setterArg; return this; }
            public Builder setKeyId(String setterArg) { this.keyId = setterArg; return this; }

            public DlBleDevice build() {
                DlBleDevice pigeonReturn = new DlBleDevice();
                pigeonReturn.setMac(mac);
                pigeonReturn.setKeyId(keyId);
                return pigeonReturn;
            }
        }

        Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("mac", mac);
            toMapResult.put("keyId", keyId);
            return toMapResult;
        }
    }

    /**
     * Lets a host method answer later. serve's implementation replies on each success or error
     * call, putting the value under result or the throwable under error.
     */
    public interface Result<T> {
        void success(T result);
        void error(Throwable error);
    }

    /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
    public interface LockHostApi {
        /**
         * These two methods receive the Result and must call it themselves. serve does not answer
         * for them, so Dart waits until they do.
         */
        void getBlueToothStatus(Result<Boolean> result);
        void changeBlueToothStatus(Result<Boolean> result);
        /**
         * The remaining methods answer Dart with a null result as soon as they return. Any outcome
         * reaches Dart later through LockFlutterApi.
         */
        void initBleLockSdk();
        void scanBleKey();
        void connectBleKey(String mac, String secret);
        void disconnectBleKey();
        void readLockKeyInfo();
        void setOnLine();
        void setDateTime();
        void setKeySecret(String oldSecret, String newSecret);
        void setLockSecret(String oldSecret, String newSecret);
        void setUserKey(String lockId);

        /** Sets up an instance of `LockHostApi` to handle messages through the `binaryMessenger`; null unregisters. */
        @SuppressWarnings("unchecked")
        static void setup(BinaryMessenger binaryMessenger, LockHostApi api) {
            // Each line registers one channel. When api is null, serve clears the handler instead
            // and the lambdas never run, so api is only dereferenced when a message arrives.
            serve(binaryMessenger, "getBlueToothStatus", api, (args, result) -> api.getBlueToothStatus(result));
            serve(binaryMessenger, "changeBlueToothStatus", api, (args, result) -> api.changeBlueToothStatus(result));
            serve(binaryMessenger, "initBleLockSdk", api, (args, result) -> { api.initBleLockSdk(); result.success(null); });
            serve(binaryMessenger, "scanBleKey", api, (args, result) -> { api.scanBleKey(); result.success(null); });
            serve(binaryMessenger, "connectBleKey", api, (args, result) -> {
                // A null argument list or a non-string item throws inside the handler, and serve
                // turns that into an error reply.
                api.connectBleKey((String) args.get(0), (String) args.get(1));
                result.success(null);
            });
            serve(binaryMessenger, "disconnectBleKey", api, (args, result) -> { api.disconnectBleKey(); result.success(null); });
            serve(binaryMessenger, "readLockKeyInfo", api, (args, result) -> { api.readLockKeyInfo(); result.success(null); });
            serve(binaryMessenger, "setOnLine", api, (args, result) -> { api.setOnLine(); result.success(null); });
            serve(binaryMessenger, "setDateTime", api, (args, result) -> { api.setDateTime(); result.success(null); });
            serve(binaryMessenger, "setKeySecret", api, (args, result) -> {
                api.setKeySecret((String) args.get(0), (String) args.get(1));
                result.success(null);
            });
            serve(binaryMessenger, "setLockSecret", api, (args, result) -> {
                api.setLockSecret((String) args.get(0), (String) args.get(1));
                result.success(null);
            });
            serve(binaryMessenger, "setUserKey", api, (args, result) -> { api.setUserKey((String) args.get(0)); result.success(null); });
        }
    }

    /**
     * Adapter from the raw argument list to one LockHostApi method, with the Result through which
     * it answers.
     */
    private interface HostCall {
        @SuppressWarnings("rawtypes")
        void call(List<Object> args, Result result);
    }

    /**
     * Builds the channel for the method and installs or removes its handler. Making a new channel
     * object on each call works because the messenger keys handlers by channel name.
     */
    @SuppressWarnings("unchecked")
    private static void serve(BinaryMessenger binaryMessenger, String method, LockHostApi api, HostCall hostCall) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.LockHostApi." + method, StandardMessageCodec.INSTANCE);
        if (api == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            // A fresh map for each message, so replies to separate calls share no entries.
            Map<String, Object> wrapped = new HashMap<>();
            Result<Object> resultCallback = new Result<Object>() {
                public void success(Object result) {
                    wrapped.put("result", result);
                    reply.reply(wrapped);
                }

                public void error(Throwable error) {
                    wrapped.put("error", wrapError(error));
                    reply.reply(wrapped);
                }
            };
            // Only Error and RuntimeException are caught. They become an error reply, for example
            // a ClassCastException when the message is not a list.
            try {
                hostCall.call((List<Object>) message, resultCallback);
            } catch (Error | RuntimeException exception) {
                resultCallback.error(exception);
            }
        });
    }

    /**
     * For example, a NullPointerException gives the code NullPointerException and a message from
     * toString, which starts with the class name.
     */
    private static Map<String, Object> wrapError(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        return errorMap;
    }

    /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
    public static class LockFlutterApi {
        /**
         * All sends go through this messenger. In the app it is the engine's Dart executor.
         */
        private final BinaryMessenger binaryMessenger;

        public LockFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        public interface Reply<T> {
            void reply(T reply);
        }

        /**
         * With no arguments the message is null; otherwise it is a list in the given order.
         * Whatever Dart replies is dropped and callback gets null, so callback must not be null.
         */
        private void send(String method, Reply<Void> callback, Object... args) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.LockFlutterApi." + method, StandardMessageCodec.INSTANCE);
            channel.send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), channelReply -> callback.reply(null));
        }

        /**
         * deviceArg must not be null, since toMap is called on it.
         */
        public void scanBleKeyResult(DlBleDevice deviceArg, Reply<Void> callback) {
            send("scanBleKeyResult", callback, deviceArg.toMap());
        }

        public void onScanFinishCallBack(Reply<Void> callback) {
            send("onScanFinishCallBack", callback);
        }

        public void onConnectToKeyResult(Reply<Void> callback) {
            send("onConnectToKeyResult", callback);
        }

        public void onDiscconectFromKeyResult(Reply<Void> callback) {
            send("onDiscconectFromKeyResult", callback);
        }

        /**
         * errArg must not be null, since toMap is called on it.
         */
        public void onErrorCallBack(LockErrBean errArg, Reply<Void> callback) {
            send("onErrorCallBack", callback, errArg.toMap());
        }

        /**
         * The id goes as a one-item list. A null id still sends a list that holds null.
         */
        public void setReadLockIdKeyResult(String lockIdArg, Reply<Void> callback) {
            send("setReadLockIdKeyResult", callback, lockIdArg);
        }

        /**
         * The code goes as a one-item list holding the Long.
         */
        public void onHandleLockErrorCallBack(Long codeArg, Reply<Void> callback) {
            send("onHandleLockErrorCallBack", callback, codeArg);
        }

        /**
         * reportArg must not be null, since toMap is called on it.
         */
        public void handleLockCallBack(DlReportBean reportArg, Reply<Void> callback) {
            send("handleLockCallBack", callback, reportArg.toMap());
        }

        public void onSetOnLineCallBack(Reply<Void> callback) {
            send("onSetOnLineCallBack", callback);
        }

        public void onSetDateTimeCallBack(Reply<Void> callback) {
            send("onSetDateTimeCallBack", callback);
        }

        public void onSetKeySecretCallBack(Reply<Void> callback) {
            send("onSetKeySecretCallBack", callback);
        }

        public void onLockSecretCallBack(Reply<Void> callback) {
            send("onLockSecretCallBack", callback);
        }

        public void onSetUserKeyCallBack(Reply<Void> callback) {
            send("onSetUserKeyCallBack", callback);
        }
    }
}
