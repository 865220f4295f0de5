package com.talvezo.example;

import com.cytalio.jblekey.StandInKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app with a script for its Dart side, one step a line:
 *   key MAC KEYID SECRET   a stand-in key comes into range
 *   lock LOCKID            the connected key is put into a lock
 *   METHOD [ARGS...]       a LockHostApi call with its arguments; its reply is printed
 * Lines starting with # are skipped. After each step the app runs for 11 s, and every
 * LockFlutterApi call it made is printed.
 * Run: mvn test -Dtest=AppExample -Dscript=example/sample.script
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /**
     * A lock line acts on the key of the last connectBleKey line, so that MAC must come from an
     * earlier key line.
     */
    @Test
    public void run() throws Exception {
        DartSide dart = new DartSide();
        Map<String, StandInKey> keys = new HashMap<>();
        String connected = null;
        // The script path comes from the script system property; without it, Paths.get gets null.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // The line is trimmed first, so leading spaces give no empty first word.
            String[] words = line.trim().split("\\s+");
            if (line.isBlank() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("key")) {
                StandInKey key = new StandInKey(words[1], words[2], words[3]);
                keys.put(words[1], key);
                key.comeIntoRange();
            } else if (words[0].equals("lock")) {
                keys.get(connected).putIntoLock(words[1]);
            } else {
                if (words[0].equals("connectBleKey")) {
                    // The MAC is recorded even if the connect later fails.
                    connected = words[1];
                }
                // The reply is the Pigeon map, with result or error, only when the handler
                // answered synchronously; otherwise it is null.
                System.out.println("  reply " + dart.call(words[0], (Object[]) Arrays.copyOfRange(words, 1, words.length)));
            }
            // Calls the app makes after this window are printed under the next line.
            DartSide.idle(11);
            for (String call : dart.heard) {
                System.out.println("  dart: " + call);
            }
            dart.heard.clear();
        }
    }
}
