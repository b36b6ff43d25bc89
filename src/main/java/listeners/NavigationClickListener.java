/*
 * Click handler that forwards every press to the drawer held by MainActivity. That field must be
 * set before the first click.
 */
package listeners;

import android.view.View;

import com.dalvodex.themes.MainActivity;

/**
 * The toolbar's navigation icon: opens the drawer, or closes it when open.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public NavigationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawer.toggleMenu();
    }
}
