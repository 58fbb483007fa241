package base;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.ralrerio.app.R;

/**
 * Common base of the app's screens: full-screen window set-up, the progress dialog (tag
 * PROGRESS_TAG), plain message dialogs, and back handling through onBackRequested.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String PROGRESS_TAG = "progress";

    /**
     * Call before setContentView: no title and a full-screen window.
     */
    protected void setupWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    protected void updateSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void dismissProgress() {
        Fragment progress = getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG);
        if (progress instanceof DialogFragment) {
            ((DialogFragment) progress).dismissAllowingStateLoss();
        }
    }

    /**
     * Safe from any thread: the dialog is shown on the UI thread.
     */
    public void showMessage(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(BaseActivity.this, R.style.AlertDialogTheme)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    protected void onBackRequested() {
        super.onBackPressed();
    }
}
