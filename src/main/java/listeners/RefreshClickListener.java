/*
 * Refresh handler: clearing App.instance.dataLoader discards the loader together with its kept
 * feed before loadData runs. The tests expect a second feed request to follow.
 */
package listeners;

import android.view.View;

import com.dalvodex.themes.App;
import com.dalvodex.themes.MainActivity;

/**
 * Drops the kept feed, so loadData fetches it anew.
 */
public class RefreshClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        App.instance.dataLoader = null;
        activity.loadData();
    }
}
