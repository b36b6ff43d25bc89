/*
 * Static screen helpers. init caches the pixel size for later readers, who see 0 until it has run.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The screen's size in pixels, read by init.
 */
public class DisplayUtils {
    public static int width, height;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static void hideSystemBars(Activity activity) {
        // Sticky immersive mode hides both system bars. A swipe shows them briefly, and then they
        // hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
