/*
 * Builds the settings list, but only when given a non-null root key, which it treats as the user
 * id. It inflates the preference XML and shows or removes a campaign entry based on the current
 * time. It shows the app version and the user id split into groups, and wires four entries to
 * PreferenceClickListener with indexes 0 to 3. The user id is kept in a static field that
 * PreferenceClickListener reads for the inquiry link, so it holds the value from the most recent
 * fragment.
 */
package jp.ralrerio.browser;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import util.UserAgentHelper;

import jp.co.ralretro.base.activity.WebViewContainerActivity;

public class BrowserPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Static and package-visible so PreferenceClickListener can append it to the inquiry URL.
     */
    static String userId;
    public static final int defaultFlag = 0;
    /**
     * Starts with the inquiry and FAQ links from PreferenceUrlMap, and gains the campaign link
     * while the campaign window is open.
     */
    private HashMap urlOverrides = new PreferenceUrlMap(this);

    public BrowserPreferenceFragment() {
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // With a null root key nothing is inflated and no listeners are set, so the screen stays
        // empty.
        if (rootKey != null) {
            this.addPreferencesFromResource(R.xml.browser_preference);
            userId = rootKey;
            PreferenceCategory preRef = (PreferenceCategory)this.findPreference("browser_preference_category");

            Preference preCampain = this.findPreference("browser_preference_campain");
            SpannableString campainMenuTitle = new SpannableString("★☆キャンペーンの応募はこちら☆★");
            // The span covers the whole title, from 0 to its length, in opaque yellow (alpha 255,
            // red 255, green 255, blue 0).
            campainMenuTitle.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255, 0)), 0, campainMenuTitle.length(), 0);
            preCampain.setTitle(campainMenuTitle);

            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            Calendar beginCal = Calendar.getInstance();
            beginCal.set(2017, 3, 16, 11, 0, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.set(2017, 4, 7, 0, 0, 0);
            // Both values compare the current time. The first is negative while now is before
            // endCal, and the second is positive once now is after beginCal, so the test below
            // needs both.
            int biforeBeginDate = calendar.compareTo(endCal);
            int afterEndDate = calendar.compareTo(beginCal);

            // The campaign entry is only shown between the begin and end dates
            if (biforeBeginDate < 0 && afterEndDate > 0) {

                int none = WebViewContainerActivity.NONE;
                String weburl = String.format("https://reg31.smp.ne.jp/regist/is?SMPFORM=YOUR_FORM_ID", new Object[]{userId});

                // Inside the window the campaign link is stored under the entry's key. Outside it,
                // the entry is removed from its category.
                this.urlOverrides.put("browser_preference_campain", weburl);
            } else {
                preRef.removePreference(preCampain);
            }

            SharedPreferences prefs = this.getActivity().getPreferences(0);

            String inappPayload = null;
            String inappItemtype = null;
            String inappOrderid = null;
            long inappPackagename = 0L;
            int inappPurchasestate = 0;
            String inappToken = null;
            String inappOriginal = null;
            String inappSignature = null;
            inappPayload = prefs.getString("PAYLOAD", (String)null);
            inappItemtype = prefs.getString("ITEMTYPE", (String)null);
            inappOrderid = prefs.getString("ORDERID", (String)null);
            inappPackagename = prefs.getLong("PACKAGENAME", 0L);
            inappPurchasestate = prefs.getInt("PURCHASESTATE", 0);
            inappToken = prefs.getString("TOKEN", (String)null);
            inappOriginal = prefs.getString("ORIGINAL", (String)null);
            inappSignature = prefs.getString("SIGNATURE", (String)null);
            androidx.preference.Preference preference = findPreference("streaming_preference_version");
            // The version entry's summary shows the version string as formatted by
            // UserAgentHelper.
            String version = UserAgentHelper.formatVersion(UserAgentHelper.getVersion());
            preference.setSummary(version);

           	Long payloadLong = Long.valueOf(inappPackagename);
			Integer purcheseInt = Integer.valueOf(inappPurchasestate);
			String payloadString = payloadLong.toString();
			String purcheseString = purcheseInt.toString();

            String sUserId = "";
            if (userId != null) {
                String sFormat = "%s-%s--%s";
                // Splits the id into characters 0-3, 4-7 and 8-11, so "ABCDEFGHIJKL" becomes
                // "ABCD-EFGH--IJKL". Characters past the twelfth are dropped, and an id shorter
                // than 12 characters makes substring throw StringIndexOutOfBoundsException. A null
                // id leaves the summary empty.
                sUserId = String.format(sFormat, userId.substring(0, 4), userId.substring(4, 8), userId.substring(8, 12));
            }
            androidx.preference.Preference preference1 = this.findPreference("streaming_preference_user_information");
            preference1.setSummary(sUserId);

            androidx.preference.Preference preferenceFaq = findPreference("streaming_preference_faq");
            // The FAQ and inquiry entries are used without a null check, so the XML must define
            // them, whereas the license and info entries are optional.
            preferenceFaq.setOnPreferenceClickListener(new PreferenceClickListener(this, 0));

            androidx.preference.Preference preferenceInquiry = this.findPreference("streaming_preference_link_inquiry");
            preferenceInquiry.setOnPreferenceClickListener(new PreferenceClickListener(this, 1));

            androidx.preference.Preference prefLicense = this.findPreference("streaming_preference_link_license");
            if (prefLicense != null)
                prefLicense.setOnPreferenceClickListener(new PreferenceClickListener(this, 2));

            androidx.preference.Preference prefInfo = this.findPreference("streaming_preference_info");
            if (prefInfo != null)
                prefInfo.setOnPreferenceClickListener(new PreferenceClickListener(this, 3));

        }
    }

}
