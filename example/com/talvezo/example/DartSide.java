package com.talvezo.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.talvezo.grainapp.MainActivity;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the Flutter engine's Dart side of the app: starts MainActivity, listens on every
 * LockFlutterApi channel and calls LockHostApi methods over the engine's messenger.
 */
public class DartSide {
    /**
     * Each name must match a LockFlutterApi method exactly as spelled there. A call on a name
     * missing here is never heard.
     */
    private static final String[] FLUTTER_API = {"scanBleKeyResult", "onScanFinishCallBack",
            "onConnectToKeyResult", "onDiscconectFromKeyResult", "onErrorCallBack", "setReadLockIdKeyResult",
            "onHandleLockErrorCallBack", "handleLockCallBack", "onSetOnLineCallBack", "onSetDateTimeCallBack",
            "onSetKeySecretCallBack", "onLockSecretCallBack", "onSetUserKeyCallBack"};

    /** Every LockFlutterApi call heard, in order: its name, then its arguments when it has any. */
    public final List<String> heard = new ArrayList<>();
    private final BinaryMessenger messenger;

    public DartSide() {
        // setup() runs configureFlutterEngine, so the plugin's handlers are registered on this
        // messenger before the first call.
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        for (String method : FLUTTER_API) {
            channel("LockFlutterApi." + method).setMessageHandler((message, reply) -> {
                // A call without arguments arrives as a null message, because LockFlutterApi.send
                // sends null rather than an empty list.
                heard.add(message == null ? method : method + " " + message);
                // Replying lets the sender's Reply callback run.
                reply.reply(null);
            });
        }
    }

    /** Calls the LockHostApi method with the arguments and gives its reply. */
    public Object call(String method, Object... args) {
        // A one-slot array so the reply lambda can set it. It stays null unless the handler
        // replies before send returns.
        Object[] reply = {null};
        // serve casts the message to List<Object> and reads the arguments by position.
        channel("LockHostApi." + method).send(new ArrayList<>(Arrays.asList(args)), value -> reply[0] = value);
        return reply[0];
    }

    /** Lets the app run for the given time: its delayed posts, scans and the key's answers. */
    public static void idle(long seconds) {
        // Static because the main looper is shared by the whole test process.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private BasicMessageChannel<Object> channel(String name) {
        return new BasicMessageChannel<>(messenger, "dev.flutter.pigeon." + name, StandardMessageCodec.INSTANCE);
    }
}
