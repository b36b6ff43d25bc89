/*
 * Describes one feed item and derives where its saved copy lives. The file name comes from the
 * title alone, so two wallpapers with the same title share one file.
 */
package models;

import android.os.Environment;

import com.dalvodex.themes.App;
import com.dalvodex.themes.R;

import java.io.File;

/**
 * A feed wallpaper, or with placeholder set an ad page of the viewer. A saved wallpaper lies at
 * Pictures/<app name>/<title>.jpg on external storage.
 */
public class Wallpaper {
    public String title, url, thumbnail;
    /**
     * DataLoader.parse leaves this false for every feed item.
     */
    public boolean placeholder;

    public Wallpaper(String title, String url, String thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public static String getFolderName() {
        return App.appContext.getString(R.string.app_name);
    }

    public String getPath() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getFolderName());
        return new File(folder, title + ".jpg").getPath();
    }
}
