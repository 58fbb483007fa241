/*
 * On each click, passes the stored host activity to the static
 * WebViewContainerActivity.returnBackFrom.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

class WebViewClickListener implements View.OnClickListener {

    final WebViewContainerActivity activity;

    @Override
    public void onClick(View v) {
        WebViewContainerActivity.returnBackFrom(activity);
    }

    WebViewClickListener(WebViewContainerActivity host) {
        activity = host;
    }
}
