package jp.ralrerio.browser;

import java.util.HashMap;

/**
 * Raw HashMap pre-filled with two entries mapping the inquiry and FAQ preference keys to their
 * link URLs. BrowserPreferenceFragment later adds the campaign link to it.
 */
class PreferenceUrlMap extends HashMap {

    PreferenceUrlMap(BrowserPreferenceFragment fragment) {

        String url = "https://www2.service.example/game/user/input?";
        String key = "streaming_preference_link_inquiry";
        this.put(key, url);

        url = "https://service.example/sp/app/partner/faq2.html";

        key = "streaming_preference_faq";
        this.put(key, url);
    }

}
