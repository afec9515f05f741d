/*
 * Paints soft shadow bands with gradient shaders: a radial band around a pie wedge, and a vertical
 * band above a rectangle. setShadowColor derives a stronger, a fainter and a fully clear version
 * of one color, and both draw methods build their gradients from these. The color and stop arrays
 * are static, so all instances share them, and each call rewrites them before building its
 * gradient. Both draw methods modify the caller's bounds rectangle.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws soft shadows using linear and radial gradients.
 */
public class ShadowRenderer {

    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[] {0.0f, .5f, 1.0f};

    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = new float[] {0.0f, 0.0f, .5f, 1.0f};

    private final Paint radialPaint;
    private final Paint linearPaint;
    private final Path arcPath = new Path();
    private int midColor;
    private int lightColor;
    private int transparentColor;
    private Paint clipPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public ShadowRenderer() {
        this(Color.BLACK /* shadowColor */);
    }

    public ShadowRenderer(int shadowColor) {
        // Runs before the paints below are created; it only touches fillPaint, which the field
        // initialisers have already built.
        setShadowColor(shadowColor);
        clipPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        // The copy takes over the dithering flag and fill style of the radial paint.
        linearPaint = new Paint(radialPaint);
    }

    /**
     * Draws a radial shadow around the arc given by the bounds and angles.
     */
    public void drawRadialShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowWidth, float startAngle, float drawAngle) {
        // a negative draw angle draws the shadow inverted
        boolean drawInverse = drawAngle < 0;

        final Path arcPath = this.arcPath;
        // In the inverted case the band runs from clear to the stronger color at the rim. No wedge
        // is cut out and the bounds are not grown.
        if (drawInverse) {
            radialColors[0] = 0;
            radialColors[1] = transparentColor;
            radialColors[2] = lightColor;
            radialColors[3] = midColor;
        } else {
            // Wedge from the center along the arc, later clipped away so the shadow paints only
            // outside it.
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, drawAngle);
            arcPath.close();

            // Grows the caller's bounds outward by the shadow width on every side.
            bounds.inset(-shadowWidth, -shadowWidth);
            radialColors[0] = 0;
            radialColors[1] = midColor;
            radialColors[2] = lightColor;
            radialColors[3] = transparentColor;
        }

        final float radius = bounds.width() / 2.0f;
        if (radius <= 0)
            return;

        // The offset puts the first colored stop at the original arc edge. Example: a grown radius
        // of 50 with shadow width 10 gives offset 0.8, so the stops become 0, 0.8, 0.9 and 1.
        // Everything inside 0.8 is the clipped wedge, and the band from 0.8 to 1 fades from the
        // middle shade through the light shade to clear.
        final float offset = 1 - shadowWidth / radius;
        final float[] stops = radialStops;
        stops[1] = offset;
        stops[2] = offset + (1.0f - offset) / 2;

        RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, stops, Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);

        // save and restore keep the matrix, scale and clip from leaking into later drawing on the
        // canvas.
        canvas.save();
        canvas.concat(matrix);

        // scale width if not square
        canvas.scale(1, bounds.height() / bounds.width());

        if (!drawInverse) {
            // remove the actual arc from drawing
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clipPaint);
        }
        canvas.drawArc(bounds, startAngle, drawAngle, true, radialPaint);

        canvas.restore();
    }

    /**
     * Draws a vertical linear shadow in the bounds, extended upwards by the shadow width.
     */
    public void drawLinearShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowWidth) {
        // The net effect moves the top up by the shadow width and keeps the bottom: top 100,
        // bottom 150 and width 10 become top 90, bottom 150.
        bounds.bottom += shadowWidth;
        bounds.offset(0, -shadowWidth);

        linearColors[0] = transparentColor;
        linearColors[1] = lightColor;
        linearColors[2] = midColor;
        // The vertical gradient is clear at the top and strongest at the bottom edge.
        final LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        linearPaint.setShader(gradient);

        canvas.save();
        canvas.concat(matrix);

        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setShadowColor(int shadowColor) {
        // The middle shade gets a higher alpha than the light one, and the fill paint uses the
        // middle shade.
        this.midColor = ColorUtils.setAlphaComponent(shadowColor, 0b01000100);
        this.lightColor = ColorUtils.setAlphaComponent(shadowColor, 0b00010100);
        this.transparentColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        fillPaint.setColor(midColor);
    }
}
