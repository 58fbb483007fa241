/*
 * Finds the launch intent the package manager gives for the app's own package and builds that
 * activity with Robolectric. It then runs the main looper and prints a text outline of the window
 * and of any dialog still showing. describe walks the view tree depth first: a visible WebView is
 * written as its last loaded URL, and a visible, non-empty TextView as its class name and text.
 * PortalTest reuses describe to read dialogs.
 */
package jp.ralrerio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a tap on its icon does (the manifest's MAIN/LAUNCHER activity) and prints
 * what the screen shows. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void launcherStartsAndLoadsThePortal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no MAIN/LAUNCHER activity is declared, which
        // would make the next line throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible; the idle afterwards
        // runs the work the activity posted during those steps.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("== " + launcher.getSimpleName() + " ==\n");
        describe(activity.getWindow().getDecorView(), screen);
        // Only the latest dialog is described, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), screen);
        }
        System.out.println(screen);
        // The activity is destroyed before the asserts, so it is ended even when an assert fails.
        controller.destroy();

        assertEquals(GCBrowserActivity.class, launcher);
        assertTrue(screen.toString().contains("web page: " + GCBrowserActivity.DEFAULT_PORTAL_URL));
    }

    static void describe(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so returning here also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so after its URL is written, its children are still
        // walked by the loop below.
        if (view instanceof WebView) {
            out.append("web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
