/*
 * Extension helpers on `Resources`. One decodes a drawable resource downsampled toward a requested
 * size clamped to 128–512 pixels per side. The other reads a raw resource as UTF-8 text.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public abstract class BitmapUtilsKt {
    public static final Bitmap decodeScaledBitmap(Resources $this$decodeScaledBitmap, int resId, int reqWidth, int reqHeight) {
        Intrinsics.checkNotNullParameter($this$decodeScaledBitmap, "<this>");
        // Requested sizes are clamped. For example, 1000 becomes 512 and 50 becomes 128, so the
        // sample size is always chosen for a target between 128 and 512 pixels.
        int width = MathUtilsKt.clamp(reqWidth, 128, 512);
        int height = MathUtilsKt.clamp(reqHeight, 128, 512);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the bounds to pick a sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource($this$decodeScaledBitmap, resId, options);
        // A zero size from the bounds pass means the resource could not be decoded as an image, so
        // null is returned instead of attempting a full decode.
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inSampleSize = StringUtilsKt.calculateInSampleSize(options, width, height);
            // The second pass must turn bounds-only mode off, or no pixels would be decoded.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource($this$decodeScaledBitmap, resId, options);
        }
        return null;
    }

    public static final String readRawText(Resources $this$readRawText, int r) {
        Intrinsics.checkNotNullParameter($this$readRawText, "<this>");
        InputStream stream = $this$readRawText.openRawResource(r);
        Intrinsics.checkNotNullExpressionValue(stream, "openRawResource(r)");
        // Reads the whole stream to its end and decodes it as UTF-8.
        return kotlin.io.TextStreamsKt.readText(new java.io.InputStreamReader(stream, kotlin.text.Charsets.UTF_8));
    }
}
