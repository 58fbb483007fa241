/*
 * One-shot timer work for the streaming screens, chosen by mode at construction and run on the
 * Timer's thread. Modes 0 to 5 take a StreamingModeActivity: 0, 1 and 2 end the session after a
 * timeout, 3 and 4 send a fixed gamepad input, and 5 shows a default message. The
 * StreamingWaitActivity constructor sets mode 6, which lands in the default branch and reopens the
 * streaming screen without a transition animation.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import messages.DefaultMessages;

class StreamingTimerTask extends TimerTask
{
    public final int mode;
    final Object target;

    public StreamingTimerTask(StreamingModeActivity activity, int mode)
    {
        this.mode = mode;
        // Every case stores the same activity, so the mode alone steers run(). A
        // StreamingModeActivity must come with a mode from 0 to 5, because any other mode reaches
        // the default branch, which casts the target to StreamingWaitActivity.
        switch (mode)
        {
        default:
            target = activity;
            break;

        case 0:
            target = activity;
            break;

        case 1:
            target = activity;
            break;

        case 2:
            target = activity;
            break;

        case 3:
            target = activity;
            break;

        case 4:
            target = activity;
            break;

        case 5:
            target = activity;
            break;
        }
    }

    public StreamingTimerTask(StreamingWaitActivity activity)
    {
        mode = 6;
        target = activity;
    }

    @Override
    public void run()
    {
        switch (mode) {
            default:
               StreamingWaitActivity waitActivity = (StreamingWaitActivity) target;

                Intent intent = new Intent(waitActivity.getApplicationContext(), StreamingModeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                waitActivity.startActivity(intent);

                // 遷移アニメーションなしで戻る
                waitActivity.overridePendingTransition(0, 0);

                waitActivity.finish();
                break;

        case 0:
            // The timeout is recorded only while gameServerConnected is set; shutdown and finish
            // run either way.
            if(StreamingModeActivity.gameServerConnected){
                try{
                    String FILENAME = "vendor-session";
                    // MODE_APPEND adds to the private file with no separator, so two timeouts
                    // leave "timeouttimeout". A write failure is ignored and the shutdown below
                    // still runs.
                    FileOutputStream hFile = ((StreamingModeActivity)target).openFileOutput(FILENAME, Context.MODE_APPEND);
                    String data = "timeout";
                    hFile.write(data.getBytes());
                    hFile.close();
                }catch(IOException iOException){
                }
            }
            ((StreamingModeActivity)target).shutdown();
            ((StreamingModeActivity)target).finish();
            break;

        case 1:
            // Same steps as mode 0.
            if(StreamingModeActivity.gameServerConnected){
                try{
                    String FILENAME = "vendor-session";
                    FileOutputStream hFile = ((StreamingModeActivity)target).openFileOutput(FILENAME, Context.MODE_APPEND);
                    String data = "timeout";
                    hFile.write(data.getBytes());
                    hFile.close();
                }catch(IOException iOException){
                }
            }
            ((StreamingModeActivity)target).shutdown();
            ((StreamingModeActivity)target).finish();
            break;

        case 2:
            if(StreamingModeActivity.gameServerConnected){
                if(StreamingModeActivity.gameServerConnected){
                    try{
                        String FILENAME = "vendor-session";
                        FileOutputStream hFile = ((StreamingModeActivity)target).openFileOutput(FILENAME, Context.MODE_APPEND);
                        String data = "timeout";
                        hFile.write(data.getBytes());
                        hFile.close();
                    }catch(IOException iOException){
                    }
                }
            }
            ((StreamingModeActivity)target).shutdown();
            ((StreamingModeActivity)target).finish();
            break;

        case 3:
            // Sends value 0 for code 116; mode 4 does the same for code 117.
            GCGamePad.sendInput(116, 0);
            break;

        case 4:
            GCGamePad.sendInput(117, 0);
            break;

        case 5:
            // primaryText becomes the dialog message and secondaryText its title, in the order
            // showMessage takes them.
            String message = DefaultMessages.primaryText();
            String title = DefaultMessages.secondaryText();
            ((StreamingModeActivity)target).showMessage(title, message);
            break;
        }
    }
}
