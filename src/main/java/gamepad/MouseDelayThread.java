/*
 * Holds button and axis inputs back for a short delay before handing them to the main thread.
 * queueButton and queueAxes append timestamped PendingInput entries to a static list under the
 * class lock. run wakes about every 5 ms, dispatches the first entry whose delay has passed as a
 * handler message, and removes it. cancelButton drops pending entries for a button or, for a very
 * recent press, lengthens its delay. All state is static, so constructing a new instance resets
 * the list and handler for every caller.
 */
package gamepad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;

import app.device.DebugLog;

public class MouseDelayThread extends Thread  {

    /**
     * Volatile because run reads it outside the lock while stopLoop clears it from another thread.
     */
    static private volatile boolean s_loopFlag;

    static private ArrayList s_InputList;

    static private boolean s_isDispatching;

    static private Handler s_mainUiThreadHandle;

    /**
     * Replaces the shared list, so any entries queued before are dropped.
     */
    public MouseDelayThread(Handler handler) {
        s_loopFlag = true;
        s_InputList = new ArrayList();
        s_isDispatching = false;
        s_mainUiThreadHandle = handler;
    }

    static synchronized public boolean queueButton(int button, int value) {

        // The class lock waits until run() finishes its current pass over the list.
        while (s_isDispatching) {
            try{
                Thread.sleep(1);
            }catch(InterruptedException e) {}
        }

        PendingInput input = new PendingInput();
        input.kind = 1;
        input.queuedTime = System.currentTimeMillis();
        // Status 0 marks an entry as still pending; the release scan and cancelButton only match
        // entries with status 0.
        input.status = 0;
        input.button = button;
        input.value = value;

        // A release takes the longer delay when a pending press of the same button already has it.
        if(value == 0) {
            // Scans newest first for a pending press of this button. If that press was extended,
            // the release is too, which keeps it behind the press: a press at 0 ms that is
            // extended is due after 300 ms, and a release at 50 ms would otherwise be due at 170
            // ms and go first.
            for(int i = s_InputList.size() - 1; i >= 0; i-- ) {
                PendingInput tmpInput = (PendingInput)s_InputList.get(i);
                if(tmpInput.kind != 1) continue;
                if(tmpInput.status != 0) continue;
                if(tmpInput.button != button) continue;
                if(tmpInput.value == 1 && tmpInput.extendedDelay) {
                    input.extendedDelay = true;
                    break;
                }
            }
        }
        s_InputList.add(input);
        return true;
    }

    static synchronized public boolean queueAxes(int x, int y, int rx, int ry) {

        while (s_isDispatching) {
            try{
                Thread.sleep(1);
            }catch(InterruptedException e) {}
        }

        PendingInput input = new PendingInput();
        // Axis entries never get the longer delay and cancelButton skips them, so they always wait
        // 120 ms.
        input.kind = 2;
        input.queuedTime = System.currentTimeMillis();
        input.x = x;
        input.rx = rx;
        input.y = y;
        input.ry = ry;

        s_InputList.add(input);
        return true;

    }

    /**
     * With pendingInputFlag 0, a pending press of the button queued under 100 ms ago is kept but
     * moved to the 300 ms delay, and older presses are left alone. Pending releases, and every
     * pending entry of the button for any other flag, are removed. Returns whether anything was
     * removed. E.g. a press queued 40 ms ago stays with flag 0 but is removed with flag 1.
     */
    public boolean cancelButton(int button, int pendingInputFlag) {
        synchronized (MouseDelayThread.class) {

            while (s_isDispatching) {
                try{
                    Thread.sleep(1);
                }catch(InterruptedException e) {}
            }

            boolean isRemoved = false;
            long currentTime = System.currentTimeMillis();

            for (int i = 0; i < s_InputList.size(); i++) {

                PendingInput input = (PendingInput)s_InputList.get(i);

                if(input.kind != 1) continue;
                if(input.status != 0) continue;
                if(input.button != button) continue;

                if (pendingInputFlag == 0 && input.value == 1) {
                    long pastTime = currentTime - input.queuedTime;
                    if( pastTime < 100 )
                        input.extendedDelay = true;
                } else {
                    s_InputList.remove(i);
                    isRemoved = true;
                    // Step back so the entry shifted into this slot is also checked.
                    i--;
                }
            }
            return isRemoved;
        }
    }

    /**
     * The loop ends after its current pass and sleep; the thread is not interrupted.
     */
    public void stopLoop() {
        s_loopFlag = false;
    }

    @Override
    public void run() {
        // Runs at audio priority, above normal threads, for the 5 ms polling.
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_AUDIO);
        DebugLog.logDebug("RUN MOUSE DELAY");
        while (s_loopFlag) {
            PendingInput input;

            synchronized (MouseDelayThread.class) {
                s_isDispatching = true;
                long currentTime = System.currentTimeMillis();
                // Scans in queue order and dispatches at most one due entry per pass, so an
                // earlier entry still waiting does not hold back a later due one, and about 200
                // entries a second can go out at most.
                for(int i = 0; i < s_InputList.size(); i++) {
                    long pastTime;
                    input = (PendingInput)s_InputList.get(i);

                    if( input != null ) {
                        boolean isDue = false;
                        pastTime = currentTime - input.queuedTime;

                        // Entries with the longer delay wait 300 ms, the others 120 ms
                        if(input.extendedDelay && pastTime > 300 ) isDue = true;
                        if(!input.extendedDelay && pastTime > 120) isDue = true;

                        if (!isDue) {
                            continue;
                        }

                        Bundle b;
                        Message msg;

                        // Message 15 carries button and value, and message 16 carries x, y, rx and
                        // ry, both under the key sendValue.
                        switch(input.kind){

                            // Process the Button event
                            case 1:
                                b = new Bundle();
                                b.putIntArray("sendValue", new int[]{input.button, input.value});
                                msg = s_mainUiThreadHandle.obtainMessage(15);
                                msg.setData(b);
                                s_mainUiThreadHandle.sendMessage(msg);
                                break;

                            // Process the Axis event.
                            case 2:
                                b = new Bundle();
                                b.putIntArray("sendValue", new int[]{input.x, input.y, input.rx, input.ry});
                                msg = s_mainUiThreadHandle.obtainMessage(16);
                                msg.setData(b);
                                s_mainUiThreadHandle.sendMessage(msg);
                                break;

                        }
                    }
                    // Reached for the dispatched entry and for a null one, which is dropped
                    // without a message.
                    s_InputList.remove(i);
                    break;

                }
                s_isDispatching = false;
            }
            try{
                // Sleeps outside the lock so queue and cancel calls can get in between passes.
                Thread.sleep(5);
            }catch(InterruptedException e){}
        }
    }
}
