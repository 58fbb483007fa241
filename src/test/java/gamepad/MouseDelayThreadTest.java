/*
 * Puts entries into the static queue of a delay thread and records what the thread posts to a
 * main-looper handler, stamped with the milliseconds since this test object was built. The timing
 * checks are lower bounds only, because the thread may post later than its delay but must never
 * post earlier.
 */
package gamepad;

import static jp.co.ralretro.base.nativeInterface.NativeClientControl.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The delay queue between touch input and the client: 120 ms for plain entries, 300 ms for a
 * press cancelled within 100 ms (and its release), and cancels that drop pending entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MouseDelayThreadTest {
    private final long start = System.currentTimeMillis();
    private final List<String> sent = new ArrayList<String>();
    /**
     * Each message is stored as "what:a,b@ms", from its what code and the first two ints of its
     * sendValue array; the assertions and at() parse that form.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int[] value = msg.getData().getIntArray("sendValue");
            sent.add(msg.what + ":" + value[0] + "," + value[1] + "@" + (System.currentTimeMillis() - start));
        }
    };

    /**
     * Returns the number after '@', the milliseconds since start; for "15:258,1@305" it gives 305.
     */
    private static long at(String entry) {
        return Long.parseLong(entry.substring(entry.indexOf('@') + 1));
    }

    @Test
    public void cancelledPressWaitsLongerAndCancelsDropPendingEntries() throws Exception {
        MouseDelayThread delay = new MouseDelayThread(handler);
        delay.start();
        try {
            MouseDelayThread.queueAxes(256, 10, 257, 20);
            MouseDelayThread.queueButton(258, 1);
            assertFalse(delay.cancelButton(258, 0)); // a fresh press is kept, with the longer delay
            MouseDelayThread.queueButton(258, 0);
            // Three posts are expected: the axes entry, then the press, then the release.
            assertTrue(await(() -> sent.size() == 3));

            assertTrue(sent.get(0).startsWith("16:256,10@"));
            // The axes entry waits at least the plain 120 ms, and the press at least 300 ms.
            assertTrue(at(sent.get(0)) > 120);
            assertTrue(sent.get(1).startsWith("15:258,1@"));
            assertTrue(at(sent.get(1)) > 300);
            assertTrue(sent.get(2).startsWith("15:258,0@"));

            MouseDelayThread.queueButton(258, 1);
            MouseDelayThread.queueButton(258, 0);
            // Returns true here, because the press and its release are both still queued; both
            // entries are then dropped.
            assertTrue(delay.cancelButton(258, 1));
            assertTrue(await(() -> ((List<?>) ReflectionHelpers.getStaticField(MouseDelayThread.class, "s_InputList")).isEmpty()));
            // Runs any message already posted, so a wrongly sent entry would be counted before the
            // size check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, sent.size());
        } finally {
            // The loop is stopped and the thread joined in finally, so the thread does not outlive
            // a failing test.
            delay.stopLoop();
            delay.join();
        }
    }
}
