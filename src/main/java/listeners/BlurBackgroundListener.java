/*
 * A Glide listener that turns each loaded bitmap into a cheap blur for the viewer's background.
 * The request's own target still receives the image.
 */
package listeners;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.themes.WallpaperListViewer;

/**
 * Blurs the loaded wallpaper (scaled down to a sixteenth and back up) into the viewer's background.
 */
public class BlurBackgroundListener implements RequestListener<Bitmap> {
    public final WallpaperListViewer viewer;

    public BlurBackgroundListener(WallpaperListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Dividing by 16 and clamping at 1 keeps the size valid. A 1080x1920 bitmap becomes
        // 67x120, and a 10x10 one becomes 1x1. Scaling back up with filtering smears the detail.
        Bitmap small = Bitmap.createScaledBitmap(resource, Math.max(1, resource.getWidth() / 16), Math.max(1, resource.getHeight() / 16), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, resource.getWidth(), resource.getHeight(), true);
        // The image view is only touched through runOnUiThread.
        viewer.runOnUiThread(() -> viewer.blurredBackground.setImageBitmap(blurred));
        // Returning false lets Glide go on and deliver the bitmap to its target.
        return false;
    }
}
