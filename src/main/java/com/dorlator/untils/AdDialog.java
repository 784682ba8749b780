package com.dorlator.untils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one loading dialog shown while an ad loads: a spinner and a message, not cancelable.
 */
public class AdDialog {
    /**
     * One instance for the whole app, made on first use.
     */
    private static AdDialog instance;
    private Dialog dialog;
    private Activity activity;

    public static AdDialog getInstance() {
        if (instance == null) {
            instance = new AdDialog();
        }
        return instance;
    }

    private AdDialog() {
    }

    /**
     * Replaces any dialog still showing. Nothing is shown for an activity that is finishing.
     */
    public void showLoadingWithMessage(Activity activity, String message) {
        // Hidden first so at most one loading dialog exists; the old one is closed even when no
        // new one is shown.
        hideLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 24 dp in pixels: at density 3.0 the padding is 72 px.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);

        // Kept so hideLoading can tell whether the dialog's window is already gone.
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Back and taps outside do not close it; only hideLoading does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A dialog whose activity is already destroyed has lost its window, so it is only dropped.
     */
    public void hideLoading() {
        if (dialog != null) {
            if (dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
            // Cleared even when dismiss was skipped, so a second call does nothing.
            dialog = null;
            activity = null;
        }
    }
}
