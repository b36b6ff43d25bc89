// Stand-in for the Google Mobile Ads SDK (not served): a plain view that shows nothing; every load
// answers "no fill" through onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Fails at once inside loadAd; the real SDK calls back later.
        if (listener != null)
            listener.onAdFailedToLoad(new LoadAdError());
    }

    public void destroy() {
    }
}
