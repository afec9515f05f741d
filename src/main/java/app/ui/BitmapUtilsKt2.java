/*
 * Bitmap helpers for cropping, centre-cropping to an aspect ratio, resizing and saving as JPEG.
 * cropToAspect works out a centred rectangle and hands it to crop, and scaleBitmap turns a factor
 * into pixel sizes for scale. Checked exceptions from file writing are rethrown unchecked through
 * rethrow.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BitmapUtilsKt2 {

    public static final Bitmap crop(Bitmap bitmap, Rect rt) {
        // The result is exactly the rectangle's size, and drawBitmap maps the source rectangle
        // onto the whole result, so pixels are copied 1:1.
        Bitmap result = Bitmap.createBitmap(rt.width(), rt.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, rt, new Rect(0, 0, rt.width(), rt.height()), paint);
        return result;
    }

    // Crops the centre of the bitmap to the given width/height ratio.
    public static final Bitmap cropToAspect(Bitmap bitmap, float aspect) {
        float current = (float) bitmap.getWidth() / bitmap.getHeight();
        Rect rect;
        // A wider source loses width: 400x200 (ratio 2.0) cropped to 1.0 gives width 200, left
        // 100, rect 100..300 x 0..200.
        if (current > aspect) {
            float width = bitmap.getHeight() * aspect;
            float left = (bitmap.getWidth() - width) / 2;
            // Float edges are truncated to int, so the crop can be a pixel narrower than the exact
            // width.
            rect = new Rect((int) left, 0, (int) (left + width), bitmap.getHeight());
        } else {
            // Equal ratios return the very same bitmap object, not a copy, which matters if the
            // caller recycles either one.
            if (!(current < aspect)) {
                return bitmap;
            }
            // A taller source loses height: 200x400 (ratio 0.5) cropped to 1.0 gives height 200,
            // top 100, rect 0..200 x 100..300.
            float height = bitmap.getWidth() / aspect;
            float top = (bitmap.getHeight() - height) / 2;
            rect = new Rect(0, (int) top, bitmap.getWidth(), (int) (top + height));
        }
        bitmap = crop(bitmap, rect);
        return bitmap;
    }

    public static final Bitmap scale(Bitmap bitmap, int width, int height) {
        // The final true turns on bilinear filtering for smoother resizing.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // Scales both sides by factor, e.g. 0.5 halves a 200x100 bitmap to 100x50.
    public static final Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        // Each side is kept at least 1 pixel, because a zero size is rejected when the bitmap is
        // created: factor 0.001 on 200x100 rounds to 0 and becomes 1x1.
        return scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)), Math.max(1, Math.round(bitmap.getHeight() * factor)));
    }

    public static final void saveAsJpeg(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            FileOutputStream stream = new FileOutputStream(file);
            // Quality 100 of 100; an existing file at path is overwritten, and failures such as a
            // missing directory propagate unchecked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any throwable passes through; the RuntimeException return
        // type only lets callers write throw rethrow(e) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
