/*
 * One listener class serves several settings preferences, and the type chosen by
 * GamepadSettingsFragment decides what a click does. A change of the show checkbox passes its new
 * boolean to the fragment's updateCheckboxes. A click builds a web page address by type and opens
 * it in WebViewContainerActivity.
 */
package gamepad;

import android.content.Intent;

import androidx.preference.Preference;

import jp.co.ralretro.base.activity.WebViewContainerActivity;

import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.Preference.OnPreferenceChangeListener;

class FragmentPreferenceListener implements OnPreferenceClickListener, OnPreferenceChangeListener {

    final GamepadSettingsFragment fragment;
    public final int type;

    /**
     * Every branch stores the same fragment, so only type differs between instances.
     */
    public FragmentPreferenceListener(GamepadSettingsFragment gamepadSettingsFragment, int type)
    {
        super();
        this.type = type;
        switch(type)
        {
            default:
                fragment = gamepadSettingsFragment;
                return;

            case 1: 
                fragment = gamepadSettingsFragment;
                return;

            case 2:
                fragment = gamepadSettingsFragment;
                return;

            case 3:
                fragment = gamepadSettingsFragment;
                return;

        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // newValue must be a Boolean, as a checkbox preference supplies; anything else fails the
        // cast.
        boolean isChecked = ((Boolean)newValue).booleanValue();
        fragment.updateCheckboxes(isChecked);
        // Returning true lets the preference keep the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        int BACK_TO_STREAMING_SETTINGS = 3;
        String url;
            switch(type)
            {
            // Type 0 and type 3, the license link, both land here and open the same page.
            default:
                url = "https://www2.portal.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php";
                break;

            case 1: 
                url = "https://portal.example/sp/app/sample/faq2.html";
                break;

            case 2:
                // The static userCode is set in GamepadSettingsFragment.onCreatePreferences, so
                // that must have run before this click.
                url = "https://www2.portal.example/game/user/input?" + "ref=singleApp&notes="
                        + GamepadSettingsFragment.userCode + "&title=" + "SampleGameTitle";
                break;

            }
            // The fragment must still be attached, since its activity supplies the context.
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                    WebViewContainerActivity.class);
            intent.putExtra("intent_key_open_url", url);
            intent.putExtra("intent_key_back_activity", BACK_TO_STREAMING_SETTINGS);
            fragment.startActivity(intent);
            return true;
    }
}
