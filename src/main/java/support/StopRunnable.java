package support;

import jp.ralrerio.app.SharedApplication;

/**
 * Records an uncaught exception with SharedApplication.setCrashCheck(true), so the next portal
 * page knows the app crashed, then hands the exception on to the handler that was there before.
 */
public class StopRunnable implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    StopRunnable(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void attach(SharedApplication application) {
        Thread.setDefaultUncaughtExceptionHandler(new StopRunnable(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        SharedApplication.setCrashCheck(true);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
