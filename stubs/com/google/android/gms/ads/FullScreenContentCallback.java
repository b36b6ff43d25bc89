// Stand-in for the Google Mobile Ads SDK (not served): the full-screen ad's callback.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
