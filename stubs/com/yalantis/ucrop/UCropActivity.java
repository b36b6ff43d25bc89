// Replacement for uCrop's crop screen (com.yalantis:ucrop, not served): crops the input image,
// centered, to AspectRatioX:AspectRatioY, writes it as JPEG to the output Uri and returns it; an error
// returns result 96 with the Throwable.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        float ratio = in.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 1) / in.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 1);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap source = BitmapFactory.decodeFile(((Uri) in.getParcelableExtra("com.yalantis.ucrop.InputUri")).getPath());
            if (source == null)
                throw new IOException("cannot decode the input image");
            int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int height = Math.min(source.getHeight(), Math.round(width / ratio));
            // Always JPEG at quality 95; real uCrop reads the compression format and quality
            // extras.
            Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height)
                    .compress(Bitmap.CompressFormat.JPEG, 95, out);
            // The result carries only OutputUri, without the size and ratio extras that real uCrop
            // adds.
            setResult(RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", output));
        } catch (IOException | RuntimeException e) {
            setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", e));
        }
        finish();
    }
}
