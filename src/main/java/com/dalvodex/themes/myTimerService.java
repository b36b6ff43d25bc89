/*
 * Rotates the saved wallpapers on a timer. onStartCommand reads the interval in minutes from the
 * settings and schedules tick on a main-thread handler. Each tick applies the next file and then
 * posts itself again after period. The static field lets other code reschedule or stop the live
 * instance.
 */
package com.dalvodex.themes;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import storage.Preferences;
import storage.WallpaperStore;

/**
 * The auto-changer: every period it sets the next saved wallpaper, in turn, on the screen stored
 * under "screen" (0 home, 1 lock, 2 both). running is the started instance, null when stopped.
 */
public class myTimerService extends Service {
    public static myTimerService running;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public long period;
    public int next;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            applyNext();
            // Posting again after each apply keeps ticks one period apart. If schedule changes
            // period, the next post uses the new value.
            handler.postDelayed(this, period);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        schedule(Preferences.getInt("timer"));
        return START_STICKY;
    }

    public void schedule(int minutes) {
        // The long literal keeps the product from overflowing int: 30 minutes gives 1,800,000 ms.
        // A stored 0 makes the delay zero.
        period = minutes * 60000L;
        // Removing pending ticks first keeps a single chain when schedule is called again.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, period);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        running = null;
        stopSelf();
    }

    public void applyNext() {
        List<File> files = WallpaperStore.getAll();
        if (files.isEmpty())
            return;
        // next only grows, and the modulo wraps it: with 3 files, next 4 picks index 1. The list
        // is read fresh on every tick, so adding or removing files shifts the order.
        File file = files.get(next++ % files.size());
        int screen = Preferences.getInt("screen");
        int which = screen == 0 ? WallpaperManager.FLAG_SYSTEM
                : screen == 1 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
        // A failed set is only printed, and the tick chain carries on.
        try {
            WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeFile(file.getPath()), null, true, which);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
