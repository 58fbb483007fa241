/*
 * Builds the streaming settings screen. newInstance stores the mode in a static field and passes a
 * key in the arguments under PreferenceFragmentCompat's root-key name, so onCreatePreferences
 * receives it as rootKey and treats it as the user code. onCreatePreferences then loads the
 * preference resource, disables the mode checkbox in mode 1 and attaches
 * FragmentPreferenceListener instances with types 0 to 3. It also restyles the checkboxes through
 * updateCheckboxes from the saved show setting, which the type-0 listener also calls on each
 * change.
 */
package gamepad;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import util.UserAgentHelper;

public class GamepadSettingsFragment extends PreferenceFragmentCompat
{
    /**
     * Static so FragmentPreferenceListener can add it to the inquiry address; it holds the last
     * rootKey this class loaded.
     */
    static String userCode;
    public static final int NONE = 0;
    /**
     * Static and shared by every instance: newInstance sets it before the fragment is created, and
     * later reads see whichever mode was set last.
     */
    private static int gamepadMode = 0; 

    /**
     * In mode 0 three checkboxes, including the mode checkbox, are updated. In other modes only
     * vibration and fadeout are updated. Missing preferences are skipped, and each found one gets
     * one of two layout resources through setLayoutResource, chosen by isChecked.
     */
    final void updateCheckboxes(boolean isChecked)
    {
        Preference preference;
        String checkboxKeys[], checkboxKeysWithoutMode[];

        checkboxKeys = new String[3];
        checkboxKeys[0] = "streaming_vibration_checkbox_key";
        checkboxKeys[1] = "streaming_gamepad_fadeout_checkbox_key";
        checkboxKeys[2] = "streaming_gamepad_mode_checkbox_key";
        
        checkboxKeysWithoutMode = new String[2];
        checkboxKeysWithoutMode[0] = "streaming_vibration_checkbox_key";
        checkboxKeysWithoutMode[1] = "streaming_gamepad_fadeout_checkbox_key";
        
        Log.d("PAD ", "03 gamepadmode " + gamepadMode);
        if(gamepadMode==0){
            for(int i = 0; i < 3; i++){
                preference = findPreference(checkboxKeys[i]);
                if(preference != null) {
                    if(isChecked){
                        preference.setLayoutResource(2131427383);
                    }else{
                        preference.setLayoutResource(2131427384);
                    }

                }
            }
        }else{
            for(int i = 0; i < 2; i++){
                preference = findPreference(checkboxKeysWithoutMode[i]);
                if(preference != null) {
                    if(isChecked){
                        preference.setLayoutResource(2131427383);
                    }else{
                        preference.setLayoutResource(2131427384);
                    }

                }
            }          
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Preference preference;
        // Without a root key nothing is loaded and no listeners are attached, leaving the screen
        // empty.
        if(rootKey == null) {
            return;
        }

        addPreferencesFromResource(2131820546);
        userCode = rootKey;

        preference = findPreference("streaming_gamepad_mode_checkbox_key");
        // The mode checkbox must exist in the loaded resource, as the lookup result is used
        // directly.
        if(gamepadMode == 1){
            preference.setEnabled(false);
            preference.setShouldDisableView(true);
        }

        preference = findPreference("streaming_gamepad_show_checkbox_key");
        if(preference != null) {
            preference.setOnPreferenceChangeListener(new FragmentPreferenceListener(this, 0));
        }
        // Read with a default of true, so until the user changes it the checkboxes get the shown
        // styling; when it is false the layouts stay as the resource defines them.
        boolean isShown = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("streaming_gamepad_show_checkbox_key", true);
        if(isShown) {
            updateCheckboxes(isShown);
        }
   
        preference = findPreference("streaming_preference_version");
        preference.setSummary(UserAgentHelper.formatVersion(UserAgentHelper.getVersion()));

        // userCode must be at least 12 characters; e.g. 123456789012 becomes 1234-5678--9012, with
        // a double dash before the last group.
        String formattedUserCode = userCode.substring(0, 4) + "-" + userCode.substring(4, 8) + "--" + userCode.substring(8, 12);
        preference = findPreference("streaming_preference_user_information");
        preference.setSummary(formattedUserCode); 
        preference = findPreference("streaming_preference_faq");
        if(preference != null) {
            preference.setOnPreferenceClickListener(new FragmentPreferenceListener(this, 1));
        }
        preference = findPreference("streaming_preference_link_inquiry");
        if(preference != null) {
                preference.setOnPreferenceClickListener(new FragmentPreferenceListener(this, 2));
        }
        preference = findPreference("streaming_preference_link_license");
        if(preference != null) {

            // Type 3 has no case of its own in the listener's click handler, so it opens the
            // default page.
            preference.setOnPreferenceClickListener(new FragmentPreferenceListener(this, 3));
        }


    }

    /**
     * An instance method, so a caller needs an existing fragment to create another; the mode it
     * stores applies to every instance.
     */
    public GamepadSettingsFragment newInstance(String rootKey, int mode)
    {
        GamepadSettingsFragment fragment = new GamepadSettingsFragment();
        gamepadMode = mode;
        Log.d("PAD ", "02 gamepadmode " + gamepadMode);
        Bundle args = new Bundle();
        // PreferenceFragmentCompat hands this argument to onCreatePreferences as rootKey.
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
         fragment.setArguments(args);
        return fragment;
    }
}
