/*
 * Listener for a screen's banner. The activity passed in must contain a view with the adView id,
 * since findViewById is called on it when the ad arrives.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import com.dalvodex.themes.R;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the activity's banner (R.id.adView), which starts hidden, once an ad has loaded.
 */
public class AdLoadListener extends AdListener {
    public final Activity activity;

    public AdLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }
}
