/*
 * Shows the browser settings screen. It hosts BrowserPreferenceFragment, passes the "userinfo"
 * intent extra to it as the preference root key, and keeps the screen on. Both the on-screen back
 * button and the hardware Back key start GCBrowserActivity with
 * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and finish this activity, instead of using normal back
 * navigation.
 */
package jp.ralrerio.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class BrowserPreferenceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so a value from an earlier launch is still used when a later intent carries no
     * extras.
     */
    private static String userInfo = null;
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down Back event is consumed here, while the key-up event and all other keys
        // go to the default dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
			Intent intent = new Intent(getApplicationContext(),GCBrowserActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(intent);
            finish();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
	
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
			case R.id.button_back:
				Intent intent = new Intent(getApplicationContext(),GCBrowserActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivity(intent);
				finish();
				break;
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userInfo = bundle.getString("userinfo");
        }
        setContentView(R.layout.activity_preference);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and another replace would rebuild it.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            Fragment fragment = new BrowserPreferenceFragment();
            Bundle args = new Bundle();
            // This is the argument key PreferenceFragmentCompat reads to pass rootKey into
            // onCreatePreferences. The fragment builds its list only when this value is non-null.
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", userInfo);
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.browser_settings, fragment);

            fragmentTransaction.commit();
        }

        Button button = this.findViewById(R.id.button_back);
        button.setText(R.string.button_back);
        button.setBackgroundResource(R.drawable.bt_back);
        button.setOnClickListener(this);

        Window window = getWindow();
        // The screen stays on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }    
}
