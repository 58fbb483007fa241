/*
 * Runnable with two modes fixed by its constructor. Mode 0 parses a page string for a content=
 * value: with the "G-cluster" marker it stores host, port and token on the activity and starts a
 * ContentFetchThread, with only "Warning" it shows a dialog wired to KillProcess listeners, and
 * otherwise it does nothing. Mode 1 is posted by that thread onto the UI thread and launches
 * streaming with the activity's householdId and purchaseActive flag.
 */
package jp.ralrerio.browser;

import androidx.appcompat.app.AlertDialog;

class ContentCheckTask implements Runnable {
    /**
     * Mode 0 keeps the activity in target and the page string in payload; mode 1 keeps the fetch
     * thread in both, and run casts them back according to mode.
     */
    public final int mode;
    final Object target;
    final Object payload;

    public ContentCheckTask(GCBrowserActivity target, String contentData) {
        this.mode = 0;
        this.target = target;
        this.payload = contentData;
    }

    public ContentCheckTask(ContentFetchThread target) {
        this.mode = 1;
        this.target = target;
        this.payload = target;
    }

    public void run() {
        switch (mode) {
            case 0:
                // Both strings are searched over the whole payload, so content= may come before or
                // after the marker; a -1 from either sends control to the warning check.
                int markerIndex = ((String)payload).indexOf("G-cluster");
                int contentIndex = ((String)payload).indexOf("content=");
                if (markerIndex == -1 || contentIndex == -1) {
                    markerIndex = ((String)payload).indexOf("Warning");
                    contentIndex = ((String)payload).indexOf("content=");
                    if (markerIndex == -1 || contentIndex == -1) {
                        return;
                    }
                    // content= に続く引用符を読み飛ばす
                    String data = ((String)payload).substring(contentIndex + 9);
                    // Only fields[0] is shown in the warning, so a value with no ';' still works
                    // here.
                    String[] fields = data.split(";");

                    String msg = ((GCBrowserActivity)target).self.getResources().getString(R.string.gc_error_client_version_1) + "  (" + fields[0] + ")";
                    String title = ((GCBrowserActivity)target).self.getResources().getString(R.string.gc_ask_option_title);

                    GCBrowserActivity activity = ((GCBrowserActivity) target);
                    // The timer is cancelled before the dialog appears; the button, cancel and key
                    // listeners all get mode 1.
                    activity.cancelTimer();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                    builder.setTitle( title );            // タイトル
                    builder.setMessage( msg );
                    builder.setIcon(R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(activity.getResources().getString(R.string.gc_snd_exit),
                            new KillProcessClickListener(activity, 1));
                    builder.setOnCancelListener(new KillProcessCancelListener(activity, 1));
                    builder.setOnKeyListener(new KillProcessKeyListener(activity, 1));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setOwnerActivity(activity);

                    alertDialog.show();
                    return;
                }
                // content= に続く引用符を読み飛ばす
                String data = ((String)payload).substring(contentIndex + 9);
                // For content="h;p;t">... the fields are h, p and t">..., so tokenParts[0] is t;
                // fewer than three fields throws ArrayIndexOutOfBoundsException.
                String[] fields = data.split(";");
                String[] tokenParts = fields[2].split("\">");
                ((GCBrowserActivity)target).hostIp = fields[0];
                ((GCBrowserActivity)target).hostPort = fields[1];

                ((GCBrowserActivity)target).securityToken = tokenParts[0];

                // The started thread posts the task that launches streaming.
                ((GCBrowserActivity)target).worker = new ContentFetchThread((GCBrowserActivity)target);
                ((GCBrowserActivity)target).worker.start();
                break;
            default:
                // householdId and purchaseActive are read when this runs, so changes made after
                // the thread started reach streaming.
                GCBrowserActivity activity = ((ContentFetchThread)target).activity;
                GCBrowserActivity.launchStreaming(activity.self, activity.householdId, activity.purchaseActive);
                break;
        }
    }
}
