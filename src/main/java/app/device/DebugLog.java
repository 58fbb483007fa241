/*
 * Writes debug-level Android log lines. Each line is prefixed with the calling class and method,
 * which callerTag reads from a stack trace taken inside it. stackTraceToString both returns a
 * printed trace and logs it.
 */
package app.device;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class DebugLog {
    public static int logDebug(final String strLog) {
        return Log.d("DebugLog", "<" + callerTag() + "> " + strLog);
    }

    public static int logDebugWithTag(final String strTag, final String strLog) {
        return Log.d(strTag, "<" + callerTag() + "> " + strLog);
    }

    // Frame 2 is the code that called logDebug / logDebugWithTag.
    private static String callerTag() {
        // Index 2 holds only while logDebug and logDebugWithTag call callerTag directly. An extra
        // wrapper method between them would shift the tag to the wrong frame.
        StackTraceElement st = new Throwable().getStackTrace()[2];
        // Removes a fixed package prefix from the class name. Class names outside that package
        // pass through unchanged.
        return st.getClassName().replace("jp.co.ralretro.muso8", "")
            + "/"
            + st.getMethodName();
    }

    public static String stackTraceToString(Throwable e) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        final String ret = writer.toString();
        // Here the caller frame is stackTraceToString itself, so the tag names
        // DebugLog/stackTraceToString rather than whoever passed the exception.
        logDebug(ret);
        return ret;
    }
}
