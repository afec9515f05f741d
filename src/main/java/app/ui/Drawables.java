/*
 * Builds the app's icon drawables in three ways. Resource icons are looked up through the current
 * activity, with an empty ColorDrawable when the lookup returns null. Glyph icons are rendered
 * from string resources into bitmaps by the shared Factory. Triangles and a pressed/default colour
 * selector are painted in code. Every getter except getStateSelector needs AppContext.x's holder
 * to hold an activity at call time, and nothing is cached between calls.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.talk.AppContext;
import app.talk.ResourceIds;
import app.talk.StringRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class Drawables {
    /**
     * One Factory shared by every instance and subclass; all the text-icon getters go through it
     * with size 30.
     */
    @NotNull
    public static final Drawables.Factory factory = new Drawables.Factory((DefaultConstructorMarker) null);

    @NotNull
    public final Drawable getPlayIcon() {
        // Size 30 makes renderText draw on a 50 dp square and then scale it down to 30 dp.
        return factory.createTextDrawable(StringRes.PLAY, 30);
    }

    @NotNull
    public final Drawable getPauseIcon() {
        return factory.createTextDrawable(StringRes.PAUSE, 30);
    }

    @NotNull
    public final Drawable getStopIcon() {
        return factory.createTextDrawable(StringRes.STOP, 30);
    }

    @NotNull
    public final Drawable getDefaultIcon() {
        // The activity is read from AppContext.x's holder at call time; checkNotNull throws a
        // NullPointerException when there is none, so these getters may only run while an activity
        // is held.
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_DEFAULT);
        // ContextCompat.getDrawable can return null; the caller then gets a ColorDrawable with no
        // colour set, which draws nothing, so the result is never null.
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }

    @NotNull
    public final Drawable getSelectedIcon() {
        // Same activity requirement and empty-drawable fallback as getDefaultIcon; only the
        // resource id differs, as in every resource-icon getter below.
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_SELECTED);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }

    @NotNull
    public final Drawable getDisabledIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_DISABLED);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getPressedIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_PRESSED);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }

    @NotNull
    public final Drawable getFocusedIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_FOCUSED);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getHoverIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_HOVER);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getErrorIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_ERROR);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getWarningIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_WARNING);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getInfoIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_INFO);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getSuccessIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_SUCCESS);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getCloseIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_CLOSE);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getMenuIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_MENU);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getSearchIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_SEARCH);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getAddIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_ADD);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getRemoveIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_REMOVE);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());

    }

    @NotNull
    public final Drawable getEditIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_EDIT);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }


    @NotNull
    public final Drawable getNextIcon() {
        // Drawn in the same fixed colour and size as the play, pause and stop glyphs, so the text
        // icons match in size.
        return factory.createTextDrawable(StringRes.NEXT, 30);
    }


    @NotNull
    public final Drawable getPrevIcon() {
        return factory.createTextDrawable(StringRes.PREV, 30);
    }


    @NotNull
    public final Drawable getRefreshIcon() {
        return factory.createTextDrawable(StringRes.REFRESH, 30);
    }


    @NotNull
    public final Drawable getShareIcon() {
        return factory.createTextDrawable(StringRes.SHARE, 30);
    }


    @NotNull
    public final Drawable getDeleteIcon() {
        return factory.createTextDrawable(StringRes.DELETE, 30);
    }

    @NotNull
    public final Drawable getTriangleDownIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        // The fill paint covers the whole path area; there is no stroke or anti-aliasing set.
        Paint p = new Paint();
        p.setColor(-16777216);
        p.setStyle(Paint.Style.FILL);
        // The bitmap is a fixed 50 by 50 pixels, not dp, so its on-screen size changes with screen
        // density, unlike the text icons.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(w, h, Bitmap.Config.ARGB_8888)");
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        // The path runs top-left, bottom centre, top-right and closes, so the point of the
        // triangle faces down.
        path.moveTo(0.0F, 0.0F);
        path.lineTo(25.0F, 50.0F);
        path.lineTo(50.0F, 0.0F);
        path.close();
        canvas.drawPath(path, p);
        // The activity is used only for its Resources, which let the BitmapDrawable take the
        // screen density.
        Drawable drawable = (Drawable) (new BitmapDrawable(act.getResources(), bitmap));
        return drawable;
    }

    @NotNull
    public final Drawable getTriangleUpIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Paint p = new Paint();
        p.setColor(-16777216);
        p.setStyle(Paint.Style.FILL);
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(w, h, Bitmap.Config.ARGB_8888)");
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        // Mirror of the down triangle: bottom-left, top centre, bottom-right, so the point faces
        // up.
        path.moveTo(0.0F, 50.0F);
        path.lineTo(25.0F, 0.0F);
        path.lineTo(50.0F, 50.0F);
        path.close();
        canvas.drawPath(path, p);
        Drawable drawable = (Drawable) (new BitmapDrawable(act.getResources(), bitmap));
        return drawable;
    }

    @NotNull
    public final Drawable getStateSelector() {
        // A fresh selector is built from the player state's colours at call time, so a later
        // colour change needs a new call to show.
        StateListDrawable st = new StateListDrawable();
        // 16842919 is android.R.attr.state_pressed
        st.addState(new int[]{16842919}, (Drawable) (new ColorDrawable(AppContext.x.getPlayerState().getPressedColor())));
        // The empty state set matches every state, and a StateListDrawable uses the first entry
        // that matches, so this entry has to come after the pressed one or pressed would never
        // show.
        st.addState(new int[0], (Drawable) (new ColorDrawable(AppContext.x.getPlayerState().getDefaultColor())));
        return st;
    }

    @NotNull
    public final Drawable getHeartIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        // Falls back to an empty ColorDrawable like the other resource icons, so a missing
        // resource shows nothing instead of failing.
        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_HEART);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }

    @NotNull
    public final Drawable getStarIcon() {
        AppContext x = AppContext.x;
        AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
        Intrinsics.checkNotNull(act);

        Drawable drawable = ContextCompat.getDrawable(act, ResourceIds.ICON_STAR);
        return drawable != null ? drawable : (Drawable) (new ColorDrawable());
    }

    /**
     * Renders string resources as square icon bitmaps; its no-argument constructor is private, and
     * the public constructor taking a DefaultConstructorMarker only calls it, which is how the
     * factory field is built.
     */
    public static final class Factory {
        @NotNull
        public final Drawable createTextDrawable(int strId, int size) {
            AppContext x = AppContext.x;
            AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
            Intrinsics.checkNotNull(act);

            // Padding is 0 here, so the bitmap is exactly the scaled square; the activity is
            // fetched for its Resources and is checked again inside renderText.
            Bitmap bitmap = this.renderText(strId, -16777216, size, 0);
            Drawable drawable = (Drawable) (new BitmapDrawable(act.getResources(), bitmap));
            return drawable;
        }

        private Factory() {
        }

        public final Drawable getDrawable(int strId, int size) {
            // Same result as createTextDrawable; getDrawable$default below supplies size 30 when
            // the caller left it out.
            return createTextDrawable(strId, size);
        }

        // Bit 1 of mask means size was omitted; icons default to size 30.
        public static Drawable getDrawable$default(Factory factory, int strId, int size, int mask, Object obj) {
            // Other bits of mask have no effect, and strId is always passed on unchanged.
            if ((mask & 2) != 0) {
                size = 30;
            }
            return factory.getDrawable(strId, size);
        }

        @NotNull
        public final Bitmap renderText(int strId, int color, int size, int gg) {
            // The working square is size scaled by 50/30 and truncated before the dp conversion:
            // size 30 gives 50 dp, size 20 gives 33 dp from 33.33.
            int w = MathUtilsKt.dpToPx((int) ((float) size * 50.0F / (float) 30));
            // The glyph's text size is 85 percent of the working square's width.
            float fontSize = (float) w * 0.85F;
            // gg is padding in dp, converted to pixels and added on every side of the square.
            gg = MathUtilsKt.dpToPx(gg);
            AppContext x = AppContext.x;
            AppCompatActivity act = (AppCompatActivity) x.getHolder().getActivity();
            Intrinsics.checkNotNull(act);

            String str = act.getResources().getString(strId);
            Intrinsics.checkNotNullExpressionValue(str, "act.resources.getString(strId)");
            Paint p = new Paint();
            // Padding goes on both sides, so each side is w + 2*gg pixels; with gg 0 it is just w.
            Bitmap bitmap = Bitmap.createBitmap(w + gg * 2, w + gg * 2, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(w + gg * 2,\u2026 Bitmap.Config.ARGB_8888)");
            Canvas canvas = new Canvas(bitmap);
            // The strings are icon-font glyph codes: drawn in the icon font (fontawesome), which
            // the text font lacks.
            p.setTypeface(x.getFonts().iconTypeface());
            p.setTextSize(fontSize);
            p.setColor(color);
            float tw = p.measureText(str);
            float th = p.getTextSize();
            // x centres the measured width in the w-wide area and shifts it right by the padding;
            // the baseline sits one text size plus the padding below the top.
            canvas.drawText(str, (float) w / 2.0F - tw / (float) 2 + (float) gg, th + (float) gg, p);
            // The final scale brings the padded bitmap to dpToPx(size) square, for example from 50
            // dp to 30 dp at size 30, so padding and glyph shrink by the same ratio.
            return BitmapUtilsKt2.scale(bitmap,
                    MathUtilsKt.dpToPx(size), MathUtilsKt.dpToPx(size));
        }

        public Factory(DefaultConstructorMarker $constructor_marker) {
            // The marker argument is not read; this constructor exists so the outer class's static
            // field can reach the private one.
            this();
        }
    }

}
