/*
 * Start-up hook whose only step caches the screen size through DisplayUtils.
 */
package util;

import com.dalvodex.themes.App;

import utils.DisplayUtils;

/**
 * App-wide set-up, run when MainActivity starts.
 */
public class AppInit {
    public static void start() {
        DisplayUtils.init(App.appContext);
    }
}
