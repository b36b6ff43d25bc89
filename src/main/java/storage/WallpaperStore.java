/*
 * File operations on the saved-wallpaper folder. isSaved checks one wallpaper's path. getAll lists
 * the folder for the timer's rotation. download writes a wallpaper there with Ion and reports the
 * result through a ConfirmCallback.
 */
package storage;

import android.os.Environment;

import com.dalvodex.themes.App;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callbacks.ConfirmCallback;
import models.Wallpaper;

/**
 * The wallpapers saved in the app's Pictures folder.
 */
public class WallpaperStore {
    public static boolean isSaved(Wallpaper wallpaper) {
        return new File(wallpaper.getPath()).exists();
    }

    public static List<File> getAll() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Wallpaper.getFolderName()).listFiles();
        // listFiles returns null when the folder is missing or unreadable, and that becomes an
        // empty list.
        if (files == null)
            return new ArrayList<>();
        // Sorting by path gives the timer the same rotation order on every call.
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /**
     * Writes the wallpaper's url to its path, then confirms with the file, or declines with 0.
     */
    public static void download(Wallpaper wallpaper, ConfirmCallback callback) {
        File file = new File(wallpaper.getPath());
        // The folder is created first so Ion has somewhere to write the file. mkdirs does nothing
        // when the folder already exists.
        file.getParentFile().mkdirs();
        Ion.with(App.appContext).load(wallpaper.url).write(file).setCallback((e, result) -> {
            if (e == null)
                callback.onConfirm(result);
            else
                callback.onDecline(0);
        });
    }
}
