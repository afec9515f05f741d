/*
 * Popup panel that previews media over an anchor view. The media view belongs to the listener's
 * MediaController and is moved into the popup's content layout when the popup shows and detached
 * when it hides. An image view stacked above the content covers it during those moves and is
 * hidden once each one is done. updateSize fits the popup to the video's aspect ratio within
 * bounds taken from the anchor. A listener must be set before showing, hiding or sizing, because
 * getListener throws until then.
 */
package app.dictation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.media.MediaController;
import app.talk.AppContext;
import app.ui.ContainerView;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.PopupView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImagePreviewHolder extends PopupView {
   public ImagePreviewHolder.PreviewListener listener;
   private final LinearLayout contentLayout;
   private final ImageView imageView;

   public ImagePreviewHolder(HostActivity act, ViewGroup parent) {
      // The popup's container is a FrameLayout wrapped in a ContainerView; the constructor later
      // takes it back through getVg to fill it.
      super(act, parent, new ContainerView(act, new FrameLayout(act)));
      Intrinsics.checkNotNullParameter(act, "act");
      Intrinsics.checkNotNullParameter(parent, "parent");
      this.contentLayout = new LinearLayout(act);
      this.imageView = new ImageView(act);
      FrameLayout container = (FrameLayout)((ContainerView)this.getContainerView()).getVg();
      // Starting size of 250 dp square, used until updateSize has an anchor to measure.
      this.setSize(MathUtilsKt.dpToPx(250), MathUtilsKt.dpToPx(250));
      Drawable background = AppContext.instance.getTheme().getPanelBackground();
      DrawableTint.tint(background, Color.argb(255, 0, 0, 0));
      container.setBackground(background);
      container.setPadding(MathUtilsKt.dpToPx(8), MathUtilsKt.dpToPx(8), MathUtilsKt.dpToPx(8), MathUtilsKt.dpToPx(8));
      container.addView(this.contentLayout);
      this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      this.imageView.setBackground(new ColorDrawable(-16777216));
      this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Added after contentLayout, so the FrameLayout draws the image view on top and it can cover
      // the media view while the view is being moved.
      container.addView(this.imageView);
      this.imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
   }

   /**
    * Static accessor that lets the local AttachAction class reach the private content layout.
    */
   public static final LinearLayout contentLayoutOf(ImagePreviewHolder holder) {
      return holder.contentLayout;
   }

   public final ImagePreviewHolder.PreviewListener getListener() {
      ImagePreviewHolder.PreviewListener listener = this.listener;
      if (listener != null) {
         return listener;
      } else {
         // Reached when setListener was never called; every show, hide and resize path goes
         // through here.
         Intrinsics.throwUninitializedPropertyAccessException("listener1");
         return null;
      }
   }

   @Override
   public void hideOverlay() {
      // Made visible before hiding starts so the image covers the content while the media view is
      // taken out.
      this.imageView.setVisibility(View.VISIBLE);
      // Detaches the media view once the popup has been hidden
      final class DetachAction extends Lambda implements Function0 {
         DetachAction() {
            super(0);
         }

         public final void call() {
            MediaController controller = ImagePreviewHolder.this.getListener().getCallback();
            if (controller != null) {
               // Detaches only if the listener has a controller; the cover image is hidden either
               // way.
               controller.detachView();
            }

            ImagePreviewHolder.this.getImageView().setVisibility(View.INVISIBLE);
         }

         @Override
         public Object invoke() {
            this.call();
            return Unit.INSTANCE;
         }
      }
      super.hide(null, new DetachAction());
   }

   public final void onSendClicked(View sender) {
      Intrinsics.checkNotNullParameter(sender, "sender");
      // The cover image is shown first and hidden only after the controller has attached its view
      // into the content layout.
      this.imageView.setVisibility(View.VISIBLE);
      // Attaches the media view to the content layout once the popup is shown
      final class AttachAction extends Lambda implements Function0 {
         AttachAction() {
            super(0);
         }

         public final void call() {
            MediaController controller = ImagePreviewHolder.this.getListener().getCallback();
            if (controller != null) {
               controller.attachTo(ImagePreviewHolder.contentLayoutOf(ImagePreviewHolder.this));
            }

            ImagePreviewHolder.this.getImageView().setVisibility(View.INVISIBLE);
         }

         @Override
         public Object invoke() {
            this.call();
            return Unit.INSTANCE;
         }
      }
      super.showAt(sender, null, new AttachAction());
   }

   public final void setListener(ImagePreviewHolder.PreviewListener listener) {
      Intrinsics.checkNotNullParameter(listener, "<set-?>");
      this.listener = listener;
   }

   @Override
   public void updateSize() {
      View anchor = this.getAnchorView();
      if (anchor != null) {
         // The popup is shifted down by a quarter of the anchor's height. The bounds use maxInt
         // with 100 dp, so each bound is at least 100 dp when maxInt returns the larger value.
         this.getOffset().y = anchor.getHeight() / 4;
         int maxWidth = MathUtilsKt.maxInt(anchor.getWidth(), MathUtilsKt.dpToPx(100));
         int maxHeight = MathUtilsKt.maxInt(anchor.getHeight() / 2, MathUtilsKt.dpToPx(100));
         MediaController controller = this.getListener().getCallback();
         float videoHeight = controller != null ? controller.getVideoHeight() : 0;
         float videoWidth = controller != null ? controller.getVideoWidth() : 0;
         int width;
         int height;
         // Requires a known video size and positive bounds, which also keeps the ratio free of
         // division by zero; otherwise the popup falls back to 100 dp square.
         if (videoHeight > 0.0F && videoWidth > 0.0F && maxWidth > 0 && maxHeight > 0) {
            float ratio = videoWidth / videoHeight;
            float fitWidth = maxWidth;
            float fitHeight = fitWidth / ratio;
            float heightLimit = maxHeight;
            // Fits width first, then height if needed. With maxWidth 1080 and maxHeight 960, a
            // 1920x1080 video gives 1080 by 607 after truncation, while a 1080x1920 video gives
            // 1920 high, over 960, so it becomes 540 by 960.
            if (fitHeight > heightLimit) {
               fitWidth = heightLimit * ratio;
               fitHeight = heightLimit;
            }

            width = (int)fitWidth;
            height = (int)fitHeight;
         } else {
            width = MathUtilsKt.dpToPx(100);
            height = MathUtilsKt.dpToPx(100);
         }

         this.setSize(width, height);
      }

      // The base update runs even without an anchor, using the size set last.
      super.updateSize();
   }

   public final ImageView getImageView() {
      return this.imageView;
   }

   public interface PreviewListener {
      MediaController getCallback();
   }
}
