/*
 * Keeps a static handle to the application object and uses it to read and write two private
 * preference files: a seconds-resolution timestamp that drives a five-second cool-down, and a
 * boolean crash flag. saveLastTime, also reached through endSession, stores the current time, and
 * isCooldownElapsed compares that stored time with the clock. getCrashCheck and setCrashCheck read
 * and write the flag. Every static helper goes through instance.getApplicationContext(), so they
 * need an instance whose base context has been attached.
 */
package jp.ralrerio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.device.DebugLog;

import support.StopRunnable;

public class SharedApplication extends Application {
    public static final int defaultFlag = 0;
    /**
     * True while a streaming session runs.
     */
    static boolean streaming = false;
    /**
     * The initializer builds an object whose constructor overwrites instance with itself, and any
     * later construction replaces it again, so instance always refers to the most recently created
     * object.
     */
    private static SharedApplication instance = new SharedApplication();

    public SharedApplication() {
        super();
        instance = this;
    }

    public static SharedApplication getInstance() {
        return instance;
    }

    /**
     * Reads the stored seconds (default -1) and multiplies them by 1000 in long arithmetic to get
     * milliseconds. The result is false only when the stored time lies in the past by less than
     * 5000 ms: a save 3 s ago gives 3000 and so false, while a save 6 s ago gives true. A missing
     * value becomes -1000, which makes the elapsed time huge and the result true. A stored time in
     * the future gives a non-positive difference and also true.
     */
    public static boolean isCooldownElapsed() {
        long prev = instance.getApplicationContext().getSharedPreferences("LASTTIME", Context.MODE_PRIVATE).getInt("LASTTIME", -1) * 1000L;

        DebugLog.logDebugWithTag("LASTTIME", "LOADTIME " + prev);
        long elapsedMillis = System.currentTimeMillis() - prev;
        if (elapsedMillis > 0 && elapsedMillis < 5000) {
            DebugLog.logDebugWithTag("LASTTIME", "LASTTIME FALSE " + elapsedMillis);
            return false;
        } else {
            DebugLog.logDebugWithTag("LASTTIME", "LASTTIME TRUE " + elapsedMillis);
            return true;
        }
    }

    public static boolean getCrashCheck() {
        SharedPreferences sharedPreference = instance.getApplicationContext().getSharedPreferences("CRASHCHECK", Context.MODE_PRIVATE);
        boolean crashCheck = sharedPreference.getBoolean("CRASHCHECK", false);
        DebugLog.logDebugWithTag("CRASHCHECK", "LOAD " + crashCheck);
        return crashCheck;
    }

    /**
     * The key is removed and committed first, and then a second editor writes and commits the new
     * value. commit is synchronous, so the flag is stored when this returns.
     */
    public static void setCrashCheck(boolean flag) {
        Context context = instance.getApplicationContext();

        SharedPreferences.Editor editor = context.getSharedPreferences("CRASHCHECK", Context.MODE_PRIVATE).edit();
        editor.remove("CRASHCHECK");
        editor.commit();

        editor = context.getSharedPreferences("CRASHCHECK", Context.MODE_PRIVATE).edit();
        editor.putBoolean("CRASHCHECK", flag);
        editor.commit();
        DebugLog.logDebugWithTag("CRASHCHECK", "SAVE " + flag);
    }

    /**
     * Stores the current time as whole seconds in an int, for example 12,345,678 ms becomes
     * 12,345. That second resolution is why isCooldownElapsed multiplies by 1000.
     */
    public static void saveLastTime() {
        Context context = instance.getApplicationContext();
        SharedPreferences sharedPreference = context.getSharedPreferences("LASTTIME", Context.MODE_PRIVATE);
        int prevTime = sharedPreference.getInt("LASTTIME", -1);

        SharedPreferences.Editor editor = context.getSharedPreferences("LASTTIME", Context.MODE_PRIVATE).edit();
        int now = (int)(System.currentTimeMillis() / 1000);
        // Only when a value already exists is it removed and committed first, with a fresh editor
        // taken for the write that follows.
        if (prevTime != -1) {
            editor.remove("LASTTIME");
            editor.commit();

            editor = context.getSharedPreferences("LASTTIME", Context.MODE_PRIVATE).edit();
        }

        editor.putInt("LASTTIME", now);
        editor.commit();
        DebugLog.logDebugWithTag("LASTTIME", "SAVETIME " + now);
    }

    /**
     * A streaming session ended: its end time starts the cool-down that isCooldownElapsed checks.
     */
    public static void endSession() {
        saveLastTime();
    }

    public static void setStreaming(boolean flag) {
        streaming = flag;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Passes this application to StopRunnable.attach, only after super.attachBaseContext has
        // given it a base context.
        StopRunnable.attach(this);
    }
}
