package com.dorlator.untils;

import android.app.Activity;

/**
 * Base of the ad classes that show a loading dialog while an ad loads. There is one loading
 * dialog (AdDialog), so hideDialog on any instance hides the dialog another one showed.
 */
public class DialogUntil {

    /**
     * Replaces whatever loading dialog is showing, including one opened through another instance.
     */
    public void showDialog(Activity activity, String message) {
        AdDialog.getInstance().showLoadingWithMessage(activity, message);
    }

    public void hideDialog() {
        AdDialog.getInstance().hideLoading();
    }
}
