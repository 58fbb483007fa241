/*
 * A background check that decides whether streaming should use a hardware decoder. It first waits
 * for the activity's ad view to finish loading, then asks GCGamePad whether a hardware decoder is
 * available. The outcome is recorded in the default preferences and in the activity's
 * highSampleRate flag.
 */
package jp.ralrerio.browser;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class HwDecoderTestThread  extends Thread {

    /**
     * The activity whose ad view is polled and whose highSampleRate flag is set.
     */
    final GCBrowserActivity activity;
    GCBrowserActivity ownerActivity;

    @Override
    public void run ()
    {
        if(activity.adView != null) {
            // Polls every 100 ms until the ad view has loaded. An interrupt ends the thread
            // without the check.
            while (!activity.adView.isLoaded()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        // On success the preference is set to true, and commit() writes it synchronously on this
        // background thread.
        boolean hwDecoderAvailable = GCGamePad.checkHwDecoder();
        if(hwDecoderAvailable) {
            Log.d("Browser","****************use hw decoder*******************");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ownerActivity.getApplicationContext());
            if(sharedPref!=null) {
                SharedPreferences.Editor ed = sharedPref.edit();
                ed.putBoolean("streaming_hwdecode_key", true);
                ed.commit();
            }
            activity.highSampleRate = true;
        } else {
            // Without a hardware decoder, a true value already stored in the preference still
            // turns highSampleRate on; this thread never writes false.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ownerActivity.getApplicationContext());
            boolean hwdec = sharedPref.getBoolean("streaming_hwdecode_key", false);
            if(!hwdec) {
                Log.d("Browser","****************use sw decoder*******************");
            } else {
                Log.d("Browser","****************use hw decoder force*******************");
                activity.highSampleRate = true;
            }
        }
    }

    /**
     * Preferences are read through ownerActivity.
     */
    public HwDecoderTestThread(GCBrowserActivity activity, GCBrowserActivity ownerActivity)
    {
        this.activity = activity;
        setName("HWDecoderTestThread");
        this.ownerActivity = ownerActivity;
    }
}
