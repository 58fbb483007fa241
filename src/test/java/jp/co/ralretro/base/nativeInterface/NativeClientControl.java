package jp.co.ralretro.base.nativeInterface;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helpers around the native client stand-in: what it was sent (its GCCLIENT_LOG file), the
 * server's close reason, and waiting for the app's background threads while the main looper runs.
 */
public final class NativeClientControl {
    private static final Path LOG = Paths.get(System.getenv("GCCLIENT_LOG"));

    private static native void setCloseReason(int reason);

    /** The server closes the session for this reason. */
    public static void closeSession(int reason) {
        GCGamePad.getServerSideCloseKey(); // loads the library into this class loader
        setCloseReason(reason);
    }

    public static long mark() throws IOException {
        return Files.exists(LOG) ? Files.size(LOG) : 0;
    }

    /** The calls the client got since the mark, one per line. */
    public static String callsSince(long mark) throws IOException {
        byte[] all = Files.exists(LOG) ? Files.readAllBytes(LOG) : new byte[0];
        return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
    }

    /** The client got these calls since the mark, in this order (other calls may come between). */
    public static boolean gotInOrder(long mark, String... calls) throws IOException {
        String log = "\n" + callsSince(mark);
        int at = 0;
        for (String call : calls) {
            at = log.indexOf("\n" + call + "\n", at);
            if (at < 0) {
                return false;
            }
            at += call.length() + 1;
        }
        return true;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static boolean await(Condition condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits until the client got this call since the mark. */
    public static boolean awaitCall(final long mark, final String call) throws Exception {
        return await(new Condition() {
            public boolean holds() throws Exception {
                return callsSince(mark).contains(call + "\n");
            }
        });
    }
}
