/*
 * Stand-in for the dialog library's MyDialog: only openMarket, which the settings screen calls to
 * open the app's store page.
 */
package com.uannia.dialoglib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MyDialog {
    public void openMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
