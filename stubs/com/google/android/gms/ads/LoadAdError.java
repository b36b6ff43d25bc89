// Stand-in for the Google Mobile Ads SDK (not served): the one error it gives, "no fill".
package com.google.android.gms.ads;

public class LoadAdError {
    public String getMessage() {
        return "No fill.";
    }
}
