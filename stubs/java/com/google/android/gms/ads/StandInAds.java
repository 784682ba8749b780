/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which this build cannot have.
 * Not the real SDK and no ad service: every load answers "no fill" through its load-failed callback,
 * posted to the main looper like the real SDK's answers.
 *
 * Test switch: a test that wants ads to load sets StandInAds.fill = true itself (and sets it back to
 * false when done; the field is static). With a fill, interstitial, rewarded, rewarded interstitial
 * and app open ads load and their show(...) presents a plain dialog titled "Test ad" with a "Close"
 * button: shown is reported when the dialog is up, dismissed when it is closed. Native ads deliver
 * a UnifiedNativeAd with a headline, body, call to action and icon; banners show a "Test ad" strip.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public final class StandInAds {

    /** false (the default): every load fails with "no fill". true: loads succeed. Set only by tests. */
    public static boolean fill = false;

    /** Error code the real SDK gives for "no fill". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private StandInAds() {
    }

    /** The load error every load gets while there is no fill. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }

    /** Runs the given answer later on the main looper, as the SDK's answers arrive. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Shows the full-screen "ad": a dialog with a Close button. onShown runs once it is up, onClosed
     * when it is dismissed.
     */
    public static void present(Activity activity, Runnable onShown, Runnable onClosed) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Test ad")
                .setMessage("Stand-in ad (no ad service)")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        post(onShown);
    }
}
