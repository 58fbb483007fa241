package jp.co.ralretro.base.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Timer;

import base.BaseActivity;

/**
 * 1秒待ってからストリーミング画面へ戻るActivity
 */
public class StreamingWaitActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.streaming_mode_wait);

        // タイトルバー不要
        hideTitleBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving within the second cancels the return; the next onResume arms a new timer.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 1秒だけタイマーを掛けて待つ
        timer = new Timer("WaitTimer",true);
        // Runs once after 1000 ms on a daemon thread. The task built with this activity opens
        // StreamingModeActivity and finishes this one, and each onResume arms another timer that
        // onPause cancels.
        timer.schedule(new StreamingTimerTask(this), 1000);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
