/*
 * Base for dictation pages that read their data from a parent host. onCreate gets a
 * PositionViewModel scoped to the fragment and stores the "position" argument in it. getParentMap
 * later uses that position to pick this page's map from the host's list. The host for that lookup
 * is found from the parent fragment or the activity, but the host used by updateHeader must be
 * given through setHost. Subclasses supply the content, views, layout and title hooks that the
 * shared lifecycle code relies on.
 */
package app.dictation;

import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.AppFragment;
import app.ui.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends AppFragment {
   /**
    * Set only through setHost; getParentMap finds its own host and does not read this field.
    */
   private BaseFragment.ParentHost host;
   /**
    * Filled on the first getParentMap call and kept for the fragment's lifetime, so later changes
    * to the host's list are not seen.
    */
   private Map parentMap;
   public BaseFragment.PositionViewModel viewModel;
   /**
    * Per-view cache emptied by clearCache, which onDestroyView calls, so nothing tied to a
    * destroyed view outlives it.
    */
   public Map cache;

   /**
    * Kotlin default-argument bridge: bit 1 of mask means the caller left out the callback, so null
    * is passed on; a non-null marker signals a super call with defaults, which is rejected.
    */
   public static void hideKeyboardDefault(BaseFragment fragment, Function0 callback, int mask, Object marker) {
      if (marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hideKeyboard");
      } else {
         if ((mask & 1) != 0) {
            callback = null;
         }

         fragment.hideKeyboard(callback);
      }
   }

   /**
    * Same bridge as hideKeyboardDefault: bit 1 of mask replaces the callback with null before
    * showKeyboard runs.
    */
   public static void showKeyboardDefault(BaseFragment fragment, Function0 callback, int mask, Object marker) {
      if (marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showKeyboard");
      } else {
         if ((mask & 1) != 0) {
            callback = null;
         }

         fragment.showKeyboard(callback);
      }
   }

   public BaseFragment() {
      super();
      this.cache = new LinkedHashMap();
   }

   @Override
   public void clearCache() {
      this.cache.clear();
   }

   // Named apart from Fragment.getHost(), which is final.
   public final BaseFragment.ParentHost getParentHost() {
      return this.host;
   }

   public final Map getParentMap() {
      if (this.parentMap == null) {
         // The host is the parent fragment if it implements ParentHost, else the activity
         Object parent = this.getParentFragment();
         if (!(parent instanceof BaseFragment.ParentHost)) {
            parent = this.getActivity();
            if (!(parent instanceof BaseFragment.ParentHost)) {
               parent = null;
            }
         }

         BaseFragment.ParentHost parentHost = (BaseFragment.ParentHost)parent;
         if (parentHost != null) {
            ArrayList maps = parentHost.getPositionMaps();
            // Position indexes the host's list: with 3 maps and position 2 the third map is used,
            // while position 3 caches a new empty ArrayMap that the host never sees.
            if (maps.size() > this.getViewModel().getPosition()) {
               this.parentMap = (Map)maps.get(this.getViewModel().getPosition());
            } else {
               this.parentMap = new ArrayMap();
            }
         }
      }

      // When neither parent nor activity is a ParentHost, parentMap is still null here and
      // checkNotNull throws, so a host is required. getViewModel above also requires onCreate to
      // have run first.
      Map map = this.parentMap;
      Intrinsics.checkNotNull(map);
      return map;
   }

   /**
    * Throws UninitializedPropertyAccessException until onCreate has called setViewModel, so this
    * cannot be used before onCreate.
    */
   public final BaseFragment.PositionViewModel getViewModel() {
      BaseFragment.PositionViewModel model = this.viewModel;
      if (model != null) {
         return model;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("vm0");
         return null;
      }
   }

   /**
    * The base form hides nothing and only runs the callback at once, if one was given; overrides
    * can do real work first.
    */
   public void hideKeyboard(Function0<Unit> callback) {
      if (callback != null) {
         callback.invoke();
      }

   }

   @Override
   public boolean isTracking() {
      // Pages of this type never report themselves as tracking.
      return false;
   }

   public abstract void loadContent();

   public abstract void onRefresh();

   /** The host plays the page's item; pages redraw for it. */
   public void onPlay() {
   }

   /** The page's title changed: the host page rebuilds its pages and header. */
   public final void updateHeader() {
      BaseFragment.ParentHost host = this.host;
      if (host != null) {
         // Without a host set through setHost this does nothing.
         host.refreshAll();
      }
   }

   /** The page is shown again: its title bar is rebuilt. */
   public final void onBecameVisible() {
      this.updateToolbar();
   }

   public final void setHost(BaseFragment.ParentHost host) {
      this.host = host;
   }

   public final void setViewModel(BaseFragment.PositionViewModel model) {
      Intrinsics.checkNotNullParameter(model, "<set-?>");
      this.viewModel = model;
   }

   public void showKeyboard(Function0<Unit> callback) {
      if (callback != null) {
         callback.invoke();
      }

   }

   public abstract void setupViews();

   public abstract void updateLayout();

   public abstract String title();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A ViewModel from ViewModelProviders.of(this) is kept across configuration changes, so
      // position and typing state survive recreation of the fragment.
      ViewModel model = ViewModelProviders.of(this).get(BaseFragment.PositionViewModel.class);
      Intrinsics.checkNotNullExpressionValue(model, "of(this).get(MyViewModel::class.java)");
      this.setViewModel((BaseFragment.PositionViewModel)model);
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         // Bundle.getInt gives 0 when "position" is missing; with no arguments at all the position
         // keeps its default 0.
         this.getViewModel().setPosition(arguments.getInt("position"));
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // clearCache is overridable, so in a subclass that overrides it the subclass's own cache is
      // cleared here instead.
      this.clearCache();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   public interface ParentHost {
      void clearSelection();

      boolean hasSelection();

      int getDisplayMode();

      void refreshAll();

      ArrayList getSelected();

      void onPlay();

      ArrayList getPositionMaps();

      float getScale();

      void onSearch();

      void setScale(float scale);

      void onBookmark();

      void onHighlight();

      boolean isEditable();

      void selectFilter();

      boolean isHostReady();

      int getPhase();
   }

   /**
    * State for one page kept in the fragment's ViewModel: its index in the host's map list and the
    * progress of the dictation typed so far.
    */
   public static final class PositionViewModel extends ViewModel {
      private int position;
      private TextSegments dictation;
      private String typedText = "";
      private int wordIndex;

      /** The word segments of the page's sentence; null until the page has read its map. */
      public final TextSegments getDictation() {
         return this.dictation;
      }

      public final void setDictation(TextSegments dictation) {
         this.dictation = dictation;
      }

      /** The mask shown for the part of the sentence not yet taken down. */
      public final String getTypedText() {
         return this.typedText;
      }

      public final void setTypedText(String typedText) {
         this.typedText = typedText;
      }

      /** Inputs counted on the current word since the cursor last moved. */
      public final int getWordIndex() {
         return this.wordIndex;
      }

      public final void setWordIndex(int wordIndex) {
         this.wordIndex = wordIndex;
      }

      public final int getPosition() {
         return this.position;
      }

      public final void setPosition(int position) {
         this.position = position;
      }
   }
}
