package jp.ralrerio.browser;

import androidx.appcompat.app.AlertDialog;

class ContentCheckTask implements Runnable {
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
                int idx1 = ((String)payload).indexOf("G-cluster");
                int idx2 = ((String)payload).indexOf("content=");
                if (idx1 == -1 || idx2 == -1) {
                    idx1 = ((String)payload).indexOf("Warning");
                    idx2 = ((String)payload).indexOf("content=");
                    if (idx1 == -1 || idx2 == -1) {
                        return;
                    }
                    // content= に続く引用符を読み飛ばす
                    String data = ((String)payload).substring(idx2 + 9);
                    String[] elm = data.split(";");

                    String msg = ((GCBrowserActivity)target).self.getResources().getString(R.string.gc_error_client_version_1) + "  (" + elm[0] + ")";
                    String title = ((GCBrowserActivity)target).self.getResources().getString(R.string.gc_ask_option_title);

                    GCBrowserActivity obj = ((GCBrowserActivity) target);
                    obj.cancelTimer();
                    AlertDialog.Builder builder = new AlertDialog.Builder(obj, R.style.AlertDialogTheme);
                    builder.setTitle( title );            // タイトル
                    builder.setMessage( msg );
                    builder.setIcon(R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(obj.getResources().getString(R.string.gc_snd_exit),
                            new KillProcessClickListener(obj, 1));
                    builder.setOnCancelListener(new KillProcessCancelListener(obj, 1));
                    builder.setOnKeyListener(new KillProcessKeyListener(obj, 1));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setOwnerActivity(obj);

                    alertDialog.show();
                    return;
                }
                // content= に続く引用符を読み飛ばす
                String data = ((String)payload).substring(idx2 + 9);
                String[] elm = data.split(";");
                String[] elm2 = elm[2].split("\">");
                ((GCBrowserActivity)target).hostIp = elm[0];
                ((GCBrowserActivity)target).hostPort = elm[1];

                ((GCBrowserActivity)target).securityToken = elm2[0];
                GCBrowserActivity webVew = ((GCBrowserActivity)target);
                BrowserWebViewClient webClient = webVew.webClient;

                // The started thread posts the task that launches streaming.
                ((GCBrowserActivity)target).worker = new ContentFetchThread((GCBrowserActivity)target);
                ((GCBrowserActivity)target).worker.start();
                break;
            default:
                GCBrowserActivity targetact = ((ContentFetchThread)target).activity;
                GCBrowserActivity.launchStreaming(targetact.self, targetact.householdId, targetact.purchaseActive);
                break;
        }
    }
}
