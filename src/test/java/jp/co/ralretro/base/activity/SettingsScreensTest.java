/*
 * Starts the browser settings, the web page screen and the streaming settings under Robolectric
 * from the intents their callers send. It then checks preference summaries, the intents that
 * clicks start, broadcasts and dialogs. The helpers find the preference fragment in a container,
 * click a preference and read the intent it started, and scan the broadcasts the application
 * recorded. The screens are linked by the back code carried as intent_key_back_activity: each
 * settings screen opens its pages with its own code, and the web page returns to the screen that
 * code selects.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import jp.ralrerio.app.R;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import jp.ralrerio.browser.GCBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The browser settings, the web page screen and the streaming settings, each started by the
 * intent its caller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Every screen reads the user string from the "userinfo" extra; the streaming settings also
     * need gamepadmode, which streamingSettings adds.
     */
    private static Intent intent(Class<? extends Activity> screen, String userInfo) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userinfo", userInfo);
    }

    /**
     * The fragment is looked up by container id, so setup() must already have attached it.
     */
    private static PreferenceFragmentCompat settingsOf(FragmentActivity activity, int container) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * getNextStartedActivity takes the oldest recorded intent off the list, so each call returns
     * the intent this click started, or null if the click started none.
     */
    private static Intent clickAndGetStarted(Activity activity, PreferenceFragmentCompat settings, String key) {
        settings.findPreference(key).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * These are the broadcasts the application recorded in this test, whichever of its activities
     * sent them.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /**
     * Returns true if any recorded broadcast has exactly this action; extras are not checked.
     */
    private static boolean broadcastSent(String action) {
        for (Intent sent : broadcasts()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page link must start the web page screen with the page address and the back code of the
     * screen that opened it. A missing back code reads as 0, which matches no screen used here.
     */
    private static void assertOpens(Intent started, String url, int back) {
        assertEquals(WebViewContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("intent_key_open_url"));
        assertEquals(back, started.getIntExtra("intent_key_back_activity", 0));
    }

    @Test
    public void browserSettingsShowVersionAndUserIdAndOpenTheirPages() {
        // The user string has 17 characters, but the summaries show only its first twelve, as
        // "ABCD-1234--5678".
        BrowserPreferenceActivity activity = Robolectric.buildActivity(BrowserPreferenceActivity.class,
                intent(BrowserPreferenceActivity.class, "ABCD12345678EXTRA")).setup().get();
        PreferenceFragmentCompat settings = settingsOf(activity, R.id.browser_settings);

        // The version and user summaries are filled in from the app, not from the preference XML.
        assertEquals("Ver. 1.0.0", settings.findPreference("streaming_preference_version").getSummary().toString());
        assertEquals("ABCD-1234--5678", settings.findPreference("streaming_preference_user_information").getSummary().toString());
        assertNull(settings.findPreference("browser_preference_campain")); // outside the campaign's dates

        assertOpens(clickAndGetStarted(activity, settings, "streaming_preference_faq"),
                "https://service.example/sp/app/partner/faq2.html", 2);
        // The inquiry address carries the full user string, trailing characters included, as its
        // notes parameter.
        assertOpens(clickAndGetStarted(activity, settings, "streaming_preference_link_inquiry"),
                "https://www2.service.example/game/user/input?ref=singleApp&notes=ABCD12345678EXTRA&title=PartnerATC4Oka", 2);
        assertOpens(clickAndGetStarted(activity, settings, "streaming_preference_link_license"),
                "https://www2.service.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php", 2);
        assertOpens(clickAndGetStarted(activity, settings, "streaming_preference_info"),
                "https://service.example/sp/app/partner/atc4_naha/index.html", 2);
    }

    @Test
    public void browserSettingsBackKeyAndButtonReturnToTheLauncher() {
        BrowserPreferenceActivity byKey = Robolectric.buildActivity(BrowserPreferenceActivity.class,
                intent(BrowserPreferenceActivity.class, "ABCD12345678")).setup().get();
        // The back key is consumed: it starts the launcher screen and finishes this one, so a
        // plain finish would fail this check.
        assertTrue(byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(GCBrowserActivity.class.getName(), shadowOf(byKey).getNextStartedActivity().getComponent().getClassName());
        assertTrue(byKey.isFinishing());

        BrowserPreferenceActivity byButton = Robolectric.buildActivity(BrowserPreferenceActivity.class,
                intent(BrowserPreferenceActivity.class, "ABCD12345678")).setup().get();
        // The header back button does what the back key does.
        byButton.findViewById(R.id.button_back).performClick();
        assertEquals(GCBrowserActivity.class.getName(), shadowOf(byButton).getNextStartedActivity().getComponent().getClassName());
        assertTrue(byButton.isFinishing());
    }

    /**
     * setup() takes the page screen through create, start and resume, so its network check and
     * first load have already run.
     */
    private static ActivityController<WebViewContainerActivity> webPage(String url, int back) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewContainerActivity.class)
                .putExtra("intent_key_open_url", url).putExtra("intent_key_back_activity", back);
        return Robolectric.buildActivity(WebViewContainerActivity.class, intent).setup();
    }

    @Test
    public void webPageLoadsItsAddressAndTitlesItFromTheTable() {
        // The "#top" fragment stays in the loaded address, and the title table still matches it
        // when the page finishes.
        WebViewContainerActivity activity = webPage("https://service.example/sp/app/partner/faq2.html#top", 2).get();
        WebView web = activity.findViewById(R.id.webview1);
        TextView title = activity.findViewById(R.id.error_text);
        assertEquals("https://service.example/sp/app/partner/faq2.html#top", shadowOf(web).getLastLoadedUrl());
        // Until a page finishes, the title view shows the cannot-display text.
        assertEquals(activity.getString(R.string.cannot_display_error), title.getText().toString());
        // Long clicks on the page are consumed, because the listener returns true.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));

        shadowOf(web).getWebViewClient().onPageFinished(web, "https://service.example/sp/app/partner/faq2.html#top");
        assertEquals("FAQ", title.getText().toString());
        // An address that is not in the table takes the WebView's own title.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://elsewhere.example/");
        assertEquals(web.getTitle(), title.getText().toString()); // the page's own title
        web.loadUrl("");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://elsewhere.example/");
        // When the WebView has no title to give, the default title text is shown.
        assertEquals(activity.getString(R.string.web_view_default_title), title.getText().toString());

        // Back code 2 returns to the browser settings.
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(BrowserPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheDialogShowsOnceAndReturnsToTheScreenOfTheBackCode() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every page start shows the network-settings dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Class<?>[] screens = {GCBrowserActivity.class, BrowserPreferenceActivity.class, StreamingModePreferenceActivity.class};
        // Back codes 1, 2 and 3 select the launcher, the browser settings and the streaming
        // settings, in the order of the screens array.
        for (int back = 1; back <= 3; back++) {
            WebViewContainerActivity activity = webPage("https://service.example/page", back).get();
            // Runs the work the start posted, so the dialog is showing before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.dlg_connect_network_setting_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // A second error request while the dialog is showing opens no new dialog: the latest
            // dialog stays the same object.
            activity.showErrorDialog(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog == ShadowDialog.getLatestDialog());

            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[back - 1].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void leavingByHomeStopsTheStreamOnlyFromTheStreamingSettings() {
        // Leaving a page by home sends the stop broadcast only for back code 3, the streaming
        // settings, where a stream is running.
        webPage("https://service.example/page", 2).userLeaving();
        assertFalse(broadcastSent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
        webPage("https://service.example/page", 3).userLeaving();
        assertTrue(broadcastSent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
    }

    @Test
    public void webPageWithoutBackCodeFailsToStart() {
        try {
            // Back code 0 is what a missing extra reads as, and the start must throw.
            webPage("https://service.example/page", 0);
            fail();
        } catch (RuntimeException expected) {
            // The message is looked for both on the exception and on its cause, because the
            // activity controller may wrap the failure.
            assertTrue(String.valueOf(expected.getMessage()).contains("notfound INTENT_KEY_BACK_ACTIVITY")
                    || String.valueOf(expected.getCause()).contains("notfound INTENT_KEY_BACK_ACTIVITY"));
        }
    }

    /**
     * The mode goes in the gamepadmode extra; setup() runs the screen through resume, which sends
     * its resume broadcast.
     */
    private static ActivityController<StreamingModePreferenceActivity> streamingSettings(int mode) {
        Intent intent = intent(StreamingModePreferenceActivity.class, "ABCD12345678").putExtra("gamepadmode", mode);
        return Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup();
    }

    @Test
    public void streamingSettingsSwitchTheCheckboxLayoutsWithTheShowBox() {
        StreamingModePreferenceActivity activity = streamingSettings(0).get();
        PreferenceFragmentCompat settings = settingsOf(activity, R.id.container);
        // These are the three checkboxes whose look depends on the show box.
        String[] others = {"streaming_vibration_checkbox_key", "streaming_gamepad_fadeout_checkbox_key", "streaming_gamepad_mode_checkbox_key"};
        for (String key : others) {
            assertEquals(R.layout.preference_checkbox_enabled, settings.findPreference(key).getLayoutResource());
        }
        assertEquals("Ver. 1.0.0", settings.findPreference("streaming_preference_version").getSummary().toString());
        assertEquals("ABCD-1234--5678", settings.findPreference("streaming_preference_user_information").getSummary().toString());

        // Clicking the show box clears it: the three layouts switch to the disabled look and false
        // is stored under the box's key.
        settings.findPreference("streaming_gamepad_show_checkbox_key").performClick();
        for (String key : others) {
            assertEquals(R.layout.preference_checkbox_disabled, settings.findPreference(key).getLayoutResource());
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("streaming_gamepad_show_checkbox_key", true));
        // The mode checkbox stays enabled after the show box is cleared; only gamepadmode 1
        // disables it.
        assertTrue(settings.findPreference("streaming_gamepad_mode_checkbox_key").isEnabled());

        // This screen uses back code 3 and its own set of page addresses.
        assertOpens(clickAndGetStarted(activity, settings, "streaming_preference_faq"),
                "https://portal.example/sp/app/sample/faq2.html", 3);
        assertOpens(clickAndGetStarted(activity, settings, "streaming_preference_link_inquiry"),
                "https://www2.portal.example/game/user/input?ref=singleApp&notes=ABCD12345678&title=SampleGameTitle", 3);

        // A screen started with gamepadmode 1 shows the mode checkbox disabled.
        Preference mode = settingsOf(streamingSettings(1).get(), R.id.container).findPreference("streaming_gamepad_mode_checkbox_key");
        assertFalse(mode.isEnabled());
    }

    @Test
    public void streamingSettingsBroadcastByTheSkipRuleAndReturnToTheStream() {
        ActivityController<StreamingModePreferenceActivity> controller = streamingSettings(0);
        // Starting sends the resume broadcast, and every pause sends the stop broadcast.
        assertTrue(broadcastSent(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME));
        // Clearing the recorded list means each later check sees only broadcasts sent after this
        // point.
        broadcasts().clear();
        controller.pause();
        assertTrue(broadcastSent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
        controller.resume();
        broadcasts().clear();

        StreamingModePreferenceActivity activity = controller.get();
        // Returning to the stream by the header button starts the stream screen and finishes this
        // one, and the pause that follows sends no stop broadcast.
        activity.findViewById(R.id.header_btn_left).performClick();
        assertEquals(StreamingModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause();
        assertFalse(broadcastSent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
    }

    @Test
    public void settingsScreensKeepTheirContentWhenRecreated() {
        // recreate() rebuilds the activity from its saved state, and the back button text and the
        // preferences must still be present afterwards.
        BrowserPreferenceActivity browser = Robolectric.buildActivity(BrowserPreferenceActivity.class,
                intent(BrowserPreferenceActivity.class, "ABCD12345678")).setup().recreate().get();
        assertEquals(browser.getString(R.string.button_back),
                ((TextView) browser.findViewById(R.id.button_back)).getText().toString());
        assertNotNull(settingsOf(browser, R.id.browser_settings).findPreference("streaming_preference_version"));

        StreamingModePreferenceActivity streaming = streamingSettings(0).recreate().get();
        assertEquals(streaming.getString(R.string.btn_back_to_play),
                ((TextView) streaming.findViewById(R.id.header_btn_left)).getText().toString());
        assertNotNull(settingsOf(streaming, R.id.container).findPreference("streaming_gamepad_show_checkbox_key"));
    }
}
