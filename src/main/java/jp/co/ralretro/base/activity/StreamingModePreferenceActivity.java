/*
 * Gamepad settings screen opened over a streaming session. It shows GamepadSettingsFragment for
 * the user and gamepad mode passed in the intent, and the back key or header back button reopens
 * StreamingModeActivity and finishes this screen. Pausing, resuming or being left by the user
 * sends a broadcast to stop or resume the streaming session. The exception is right after
 * openStreamingMode, whose isSkip flag suppresses the next such broadcast once.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import gamepad.GamepadSettingsFragment;

public class StreamingModePreferenceActivity extends AppCompatActivity implements Button.OnClickListener {
    /**
     * These are static, so their values outlive this instance. An intent without extras reuses the
     * previous launch's mode and user, or 0 and null before any launch.
     */
    private static int gamepadmode;
    private static String user;
    private static final String PARAM_STR_USER = "userinfo";
    private static final String PARAM_INT_GAMEPADMODE = "gamepadmode";

    // スキップ情報
    private boolean    isSkip = false;


    /**
     * isSkip is set before startActivity so the next of onPause, onResume or onUserLeaveHint to
     * run skips its broadcast and clears the flag.
     */
    private void openStreamingMode() {
        isSkip = true;
        Intent browse = new Intent(this.getApplicationContext(), StreamingModeActivity.class);
        browse.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        startActivity(browse);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is consumed here; every other key and action goes
        // through the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                openStreamingMode();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // ----------------------------
        // タイトルバーの戻るボタン押下
        // ----------------------------
        if( view.getId() == R.id.header_btn_left ){
            openStreamingMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // getInt yields 0 when the key is absent.
            gamepadmode = extras.getInt(PARAM_INT_GAMEPADMODE);
            user = extras.getString(PARAM_STR_USER);
        }
        Log.d("PAD ","01 gamepadmode "+gamepadmode);
        // Display the fragment as the main content.
        setContentView(R.layout.common_fragment_base);
        // Runs only on a fresh start; after recreation, the fragment manager restores the fragment
        // it already holds.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new GamepadSettingsFragment().newInstance(user, gamepadmode));
            transaction.commit();
        }

        // タイトルの戻るの文言を差し替える
        Button leftButton = findViewById(R.id.header_btn_left);
        leftButton.setText(R.string.btn_back_to_play);
        leftButton.setBackgroundResource(R.drawable.sel_header_btn_leftarrow_selector);
        leftButton.setOnClickListener(this);

        Window w = getWindow();
        // The screen stays on for as long as this window is shown.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        if( !isSkip )
        {
            String intents[] = {"jp.co.tb.kan4.stopStreamingSession"};
            for(String i : intents){
                sendBroadcast(new Intent(i));
            }

        }else
        {
            // A skipped callback uses up the flag, so later pauses broadcast normally.
            isSkip = false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if( !isSkip )
        {
            String intents[] = {"jp.co.tb.kan4.resumeStreamingSession"};
            for(String i : intents){
                sendBroadcast(new Intent(i));
            }
        }else
        {
            isSkip = false;
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

        if( !isSkip )
        {
            String intents[] = {"jp.co.tb.kan4.stopStreamingSession"};
            for(String i : intents){
                sendBroadcast(new Intent(i));
            }

        }else
        {
            isSkip = false;
        }
    }
}
