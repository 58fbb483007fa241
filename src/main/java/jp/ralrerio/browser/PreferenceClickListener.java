/*
 * Opens a web page in WebViewContainerActivity when a settings entry is tapped; the index given at
 * construction chooses the page. Index 0 opens the FAQ, 1 the inquiry form, 2 the about-app page,
 * and any other index, 3 included, a partner index page. Each intent carries the URL under
 * "intent_key_open_url" and back-activity code 2 under "intent_key_back_activity". Every branch
 * returns true, marking the click handled.
 */
package jp.ralrerio.browser;

import android.content.Intent;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

import jp.co.ralretro.base.activity.WebViewContainerActivity;

class PreferenceClickListener implements OnPreferenceClickListener {

    public final int index;
    final BrowserPreferenceFragment fragment;

    public PreferenceClickListener(BrowserPreferenceFragment fragment, int i) {
        // Every case stores the same two fields, so the switch does not change the constructed
        // state.
        switch (i) {
            default: {
                {
                    this.fragment = fragment;
                    index = i;
                }
                return;
            }
            case 1:
                this.fragment = fragment;
                index = i;
                return;

            case 2:
                this.fragment = fragment;
                index = i;
                return;

            case 3:
                this.fragment = fragment;
                index = i;
                return;

            case 0:
                this.fragment = fragment;
                index = i;
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (index) {
            default:
                {
                    String url = "https://service.example/sp/app/partner/atc4_naha/index.html";
                    int backActivity = 2;
                    // The intent's context comes from fragment.getActivity(), which returns null
                    // once the fragment is detached, so clicks must arrive while it is attached.
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
                    intent.putExtra("intent_key_open_url", url);
                    intent.putExtra("intent_key_back_activity", backActivity);
                    fragment.startActivity(intent);
                }
                return true;

            case 2:
                {
                    String url = "https://www2.service.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php";
                    int backActivity = 2;
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
                    intent.putExtra("intent_key_open_url", url);
                    intent.putExtra("intent_key_back_activity", backActivity);
                    fragment.startActivity(intent);
                }
                return true;

            case 0:
                String url = "https://service.example/sp/app/partner/faq2.html";
                int backActivity = 2;
                Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
                intent.putExtra("intent_key_open_url", url);
                intent.putExtra("intent_key_back_activity", backActivity);
                fragment.startActivity(intent);

                return true;
            case 1:
                // Reuses url and backActivity, which are declared in case 0 and share the switch
                // block's scope, and assigns them fresh here. The static userId is appended
                // without encoding, for example giving "notes=ABCDEFGHIJKL&title=PartnerATC4Oka".
                // A null id appears as the text "null".
                url = "https://www2.service.example/game/user/input?" + "ref=singleApp&notes=" +
                        BrowserPreferenceFragment.userId +
                        "&title=" +
                        "PartnerATC4Oka";

                backActivity = 2;
                Intent intent1 = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
                intent1.putExtra("intent_key_open_url", url);
                intent1.putExtra("intent_key_back_activity", backActivity);
                fragment.startActivity(intent1);
                return true;
        }
    }
}
