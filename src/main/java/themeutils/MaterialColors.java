/*
 * Resolves theme attributes to integers through the Material attribute helper and composites
 * colors with ColorUtils. blendThemeColors chains the two steps: it resolves both attributes from
 * the view and blends them.
 */
package themeutils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public abstract class MaterialColors {
   /**
    * Returns the resolved TypedValue's raw data, or defaultValue when resolve returns null.
    */
   public static int resolveThemeValue(Context context, int attributeId, int defaultValue) {
      TypedValue value = MaterialAttributes.resolve(context, attributeId);
      if (value != null) {
         defaultValue = value.data;
      }

      return defaultValue;
   }

   public static int resolveThemeColor(Context context, int attributeId, String componentName) {
      return MaterialAttributes.resolveOrThrow(context, attributeId, componentName);
   }

   public static int resolveViewColor(View view, int attributeId) {
      return MaterialAttributes.resolveOrThrow(view, attributeId);
   }

   public static int resolveViewValueOr(View view, int attributeId, int defaultValue) {
      return resolveThemeValue(view.getContext(), attributeId, defaultValue);
   }

   /**
    * ColorUtils takes the foreground first, so the arguments are passed in the reverse of this
    * method's order.
    */
   public static int overlayColors(int backgroundColor, int overlayColor) {
      return ColorUtils.compositeColors(overlayColor, backgroundColor);
   }

   /**
    * Scales the overlay's own alpha: alpha 200 with fraction 0.5 gives 100, and a fraction of 1
    * leaves it unchanged.
    */
   public static int blendWithAlpha(int backgroundColor, int overlayColor, float alphaFraction) {
      int alpha = Math.round(Color.alpha(overlayColor) * alphaFraction);
      return overlayColors(backgroundColor, ColorUtils.setAlphaComponent(overlayColor, alpha));
   }

   public static int blendThemeColors(View view, int backgroundAttr, int overlayAttr, float alphaFraction) {
      int backgroundColor = resolveViewColor(view, backgroundAttr);
      int overlayColor = resolveViewColor(view, overlayAttr);
      return blendWithAlpha(backgroundColor, overlayColor, alphaFraction);
   }
}
