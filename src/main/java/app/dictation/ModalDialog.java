/*
 * Builds a modal screen in code: a bar with previous, play, next, a counter and settings, above a
 * scrolling list of sentence rows. Its SessionViewModel loads the items once from AppContext's
 * pending ItemHolder and keeps the current index, the sync offset and the Playback, so they
 * outlive view recreation. Selecting or toggling updates the view model and goes through
 * onPlaybackStateChanged, which starts or stops a per-sentence AudioController. A 100 ms poll
 * stops that player at the line's stop time and calls onSentencePlayed. Settings changes go to the
 * data store and are saved at once.
 */
package app.dictation;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import app.media.AudioController;
import app.media.MediaPlayer;
import app.talk.AppContext;
import app.talk.DictationType;
import app.talk.MovieItem;
import app.ui.HostActivity;
import app.ui.Screen;

import kotlin.Pair;

/**
 * A modal screen over the sentences a card handed over (AppContext's pending item): it lists them,
 * keeps the current one and steps through them, and tracks the playback of the current sentence.
 * Its settings rows are those of the repeater; subclasses add theirs.
 */
public abstract class ModalDialog extends Screen implements com.dalvizo.SettingsFragment.SettingsListener {

   /** Told when the modal is closed, so the opener can dismiss it. */
   public interface ModalDismissCallback {
      void onDismissed();
   }

   /** Where playback of the session stands: the media played (its URI) and the time in it. */
   public static final class Playback {
      /**
       * Holds the media URI chosen by bindMedia; null when the talk has no play URI.
       */
      private Uri position;
      /**
       * Written with a line's start by selectItem, togglePlayback and playSentence, and with the
       * player's position on each poll.
       */
      private double time;
      private boolean playing;

      public final Uri getPosition() {
         return this.position;
      }

      public final void setPosition(Uri position) {
         this.position = position;
      }

      /** Seconds on the media's clock. */
      public final double getTime() {
         return this.time;
      }

      public final void setTime(double time) {
         this.time = time;
      }

      public final boolean isPlaying() {
         return this.playing;
      }

      public final void setPlaying(boolean playing) {
         this.playing = playing;
      }
   }

   /**
    * ViewModelProviders keeps this for the screen, so the items, current index and playback
    * survive a configuration change.
    */
   public static final class SessionViewModel extends ViewModel {
      private final ArrayList<ArrayMap<String, Object>> items = new ArrayList<>();
      private int currentIndex;
      private double syncOffset;
      private final Playback playback = new Playback();
      private boolean loaded;
      private DictationType type = DictationType.Char;

      /** By word or by character, as the opener's binder says (by character otherwise). */
      public final DictationType getType() {
         return this.type;
      }

      /**
       * Each item holds "item" (the talk), "index" (its line), "test" (the transcript line's JSON),
       * and from a binder "tExtra" (its words) and "status" (its progress).
       */
      public final ArrayList<ArrayMap<String, Object>> getItems() {
         return this.items;
      }

      public final int getCurrentIndex() {
         return this.currentIndex;
      }

      public final void setCurrentIndex(int index) {
         this.currentIndex = index;
      }

      /** Seconds added to the captions' times: the talk's sync offset for the media played. */
      public final double getSyncOffset() {
         return this.syncOffset;
      }

      public final void setSyncOffset(double syncOffset) {
         this.syncOffset = syncOffset;
      }

      public final Playback getPlayback() {
         return this.playback;
      }

      /**
       * Builds the items once from the pending holder. The current item is the one whose line is
       * the holder's index (a list binder's is a position), else the holder's index as a position,
       * else the first.
       */
      final void load() {
         // A recreated fragment calls load again on the same view model, and this flag stops the
         // items from being added twice.
         if (this.loaded) {
            return;
         }
         this.loaded = true;
         ItemHolder holder = AppContext.instance.getPendingItem();
         // The first value of getResult is taken as the list of item maps. With no holder or no
         // result the list stays empty, and the type stays Char unless a binder set it above.
         Pair result = holder != null ? holder.getResult() : null;
         if (holder != null && holder.getItems() instanceof TalkItemBinder) {
            this.type = ((TalkItemBinder) holder.getItems()).getType();
         }
         if (result == null) {
            return;
         }
         for (Object o : (ArrayList) result.getFirst()) {
            this.items.add((ArrayMap<String, Object>) o);
         }
         int index = holder.getIndex();
         this.currentIndex = 0;
         for (int i = 0; !(holder.getItems() instanceof ListBinder) && i < this.items.size(); i++) {
            if (Integer.valueOf(index).equals(this.items.get(i).get("index"))) {
               this.currentIndex = i;
               bindMedia();
               return;
            }
         }
         // Reached for list binders or when no line matched. An index inside the list is used as a
         // position; anything else leaves 0. Example: index 7 with three items falls back to the
         // first.
         if (index >= 0 && index < this.items.size()) {
            this.currentIndex = index;
         }
         bindMedia();
      }

      /** Takes the media and the sync offset of the current item's talk. */
      final void bindMedia() {
         // An out-of-range index, including any index when there are no items, leaves playback
         // unchanged.
         if (this.currentIndex < 0 || this.currentIndex >= this.items.size()) {
            return;
         }
         Object item = this.items.get(this.currentIndex).get("item");
         if (item instanceof MovieItem) {
            ArrayList<Uri> uris = ((MovieItem) item).getPlayUris();
            // Only the first play URI is used. An empty list sets the position to null, and
            // playSentence then stops at once.
            this.playback.setPosition(uris.isEmpty() ? null : uris.get(0));
            // The offset depends on the chosen URI, so it is read after the position is set.
            this.syncOffset = ((MovieItem) item).getOffsetFor(this.playback.getPosition());
         }
      }
   }

   private SessionViewModel viewModel;
   private LinearLayout listView;
   private Button playButton;
   private TextView countView;
   private com.dalvizo.InfoPopup popup;

   public final SessionViewModel getViewModel() {
      if (this.viewModel == null) {
         // Scoped to this fragment. load runs on first access, so every caller sees the items
         // already built.
         this.viewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
         this.viewModel.load();
      }
      return this.viewModel;
   }

   /** Whether the sentence of this talk can be played here. */
   public boolean isItemPlayable(MovieItem item) {
      return true;
   }

   /** Looks a view of this screen up by id; subclasses cache the result. */
   public View findChildView(int resId) {
      View view = getView();
      return view != null ? view.findViewById(resId) : null;
   }

   /** The same look-up under the dictation screen's name. */
   public View findViewByIdCached(int resId) {
      return findChildView(resId);
   }

   /** Whether answers may be typed with the system keyboard; off unless a subclass allows it. */
   public boolean supportsSystemKeyboard() {
      return false;
   }

   /** The text of the item's transcript line ("content1", joined from the captions), or "". */
   public static String sentenceOf(Map item) {
      Object test = item.get("test");
      return test instanceof JSONObject ? ((JSONObject) test).optString("content1", "") : "";
   }

   /** Start of the item's caption line in seconds on the talk's clock (sync offset included). */
   public final double startOf(Map item) {
      Object test = item.get("test");
      double ms = test instanceof JSONObject ? ((JSONObject) test).optDouble("startTime", 0.0) : 0.0;
      // startTime is in milliseconds: 12500 with a sync offset of -0.3 gives 12.5 - 0.3 = 12.2 s.
      // A missing test or field counts as 0 ms.
      return ms / 1000.0 + getViewModel().getSyncOffset();
   }

   /** Playback of the current sentence started or stopped: its media plays from its start to its end. */
   public void onPlaybackStateChanged(boolean playing) {
      getViewModel().getPlayback().setPlaying(playing);
      if (playing) {
         playSentence();
      } else {
         stopSentence();
      }
      // Controls are refreshed after either branch so the button follows the flag. playSentence
      // may have cleared the flag again when no media could load.
      updateControls();
   }

   /** With Background off, playback stops when the page leaves the foreground. */
   @Override
   public void onPause() {
      super.onPause();
      // Only a playing session with the Background setting off is stopped; the setting is read as
      // stored at pause time.
      if (getViewModel().getPlayback().isPlaying() && !AppContext.instance.getDataStore().getRepeaterBackground()) {
         onPlaybackStateChanged(false);
      }
   }

   /** Makes the sentence at index the current one and moves playback to its start. */
   public final void selectItem(int index) {
      SessionViewModel vm = getViewModel();
      // Out-of-range requests are ignored, so the < and > buttons do nothing at the first and last
      // rows.
      if (index < 0 || index >= vm.getItems().size()) {
         return;
      }
      vm.setCurrentIndex(index);
      vm.bindMedia();
      // bindMedia runs before startOf because startOf adds the sync offset of the newly bound
      // talk.
      vm.getPlayback().setTime(startOf(vm.getItems().get(index)));
      // Selecting always stops playback; the new sentence starts only when Play is pressed.
      onPlaybackStateChanged(false);
   }

   /** Starts or stops the current sentence when its talk can be played here. */
   public final void togglePlayback() {
      SessionViewModel vm = getViewModel();
      if (vm.getCurrentIndex() < 0 || vm.getCurrentIndex() >= vm.getItems().size()) {
         return;
      }
      Object item = vm.getItems().get(vm.getCurrentIndex()).get("item");
      // Only a MovieItem that isItemPlayable rejects stops the toggle; maps holding anything else
      // pass this check.
      if (item instanceof MovieItem && !isItemPlayable((MovieItem) item)) {
         return;
      }
      if (!vm.getPlayback().isPlaying()) {
         // Starting always rewinds to the line's start. Stopping keeps the last polled time.
         vm.getPlayback().setTime(startOf(vm.getItems().get(vm.getCurrentIndex())));
      }
      onPlaybackStateChanged(!vm.getPlayback().isPlaying());
   }

   /** The settings rows of the session: background play, play count and font size. */
   public ArrayList buildSettingsItems() {
      // Each row is a map of key, label, type and default, plus options for radios. Radio values
      // are strings and switch values are booleans, which is what onSettingChanged checks for.
      ArrayList items = new ArrayList();
      PlaybackSettings settings = AppContext.instance.getDataStore();
      Map background = new ArrayMap();
      background.put("key", "repeaterBackground");
      background.put("label", "Background");
      background.put("type", "switch");
      background.put("default", settings.getRepeaterBackground());
      items.add(background);
      Map count = new ArrayMap();
      count.put("key", "repeaterRepeatCount");
      count.put("label", "Play Count");
      count.put("type", "radio");
      ArrayList counts = new ArrayList();
      // Play counts are offered from 1 to 100, as strings.
      for (int i = 1; i <= 100; i++) {
         counts.add(String.valueOf(i));
      }
      count.put("options", counts);
      count.put("default", String.valueOf(settings.getRepeaterRepeatCount()));
      items.add(count);
      Map font = new ArrayMap();
      font.put("key", "repeaterFontSize");
      font.put("label", "Font Size");
      font.put("type", "radio");
      ArrayList sizes = new ArrayList();
      // The sizes the stored value is read back within (PlaybackSettings.getRepeaterFontSize).
      for (int i = AppContext.instance.getSizes().getMinFontSize(); i <= AppContext.instance.getSizes().getMaxFontSize(); i++) {
         sizes.add(String.valueOf(i));
      }
      font.put("options", sizes);
      font.put("default", String.valueOf(settings.getRepeaterFontSize()));
      items.add(font);
      if (supportsSystemKeyboard()) {
         // Off, answers are typed on the page's hint keypad.
         Map keyboard = new ArrayMap();
         keyboard.put("key", "charSystemKeyboard");
         keyboard.put("label", "System Keyboard");
         keyboard.put("type", "switch");
         keyboard.put("default", AppContext.instance.settings().getSystemKeyboard());
         items.add(keyboard);
      }
      return items;
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // The layout is built in code. The fields keep the list, play button and counter so
      // updateControls can reach them until onDestroyView clears them.
      LinearLayout root = new LinearLayout(inflater.getContext());
      root.setOrientation(LinearLayout.VERTICAL);
      LinearLayout bar = new LinearLayout(inflater.getContext());
      Button prev = new Button(inflater.getContext());
      prev.setText("<");
      // Prev and next pass the neighbouring index; selectItem rejects -1 and the size.
      prev.setOnClickListener(v -> selectItem(getViewModel().getCurrentIndex() - 1));
      this.playButton = new Button(inflater.getContext());
      this.playButton.setOnClickListener(v -> togglePlayback());
      Button next = new Button(inflater.getContext());
      next.setText(">");
      next.setOnClickListener(v -> selectItem(getViewModel().getCurrentIndex() + 1));
      this.countView = new TextView(inflater.getContext());
      bar.addView(prev);
      bar.addView(this.playButton);
      bar.addView(next);
      bar.addView(this.countView);
      Button settings = new Button(inflater.getContext());
      settings.setText("Settings");
      settings.setOnClickListener(v -> getPopup().show());
      bar.addView(settings);
      root.addView(bar);
      ScrollView scroll = new ScrollView(inflater.getContext());
      this.listView = new LinearLayout(inflater.getContext());
      this.listView.setOrientation(LinearLayout.VERTICAL);
      scroll.addView(this.listView);
      // Width -1 fills the parent, and height 0 with weight 1 lets the scrolling list take all the
      // space left under the bar.
      root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
      return root;
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The list is filled only here, because loadContent returns early while listView is null.
      loadContent();
   }

   /** The page's own bar (no title, no buttons), not the bar of the page it was opened over. */
   @Override
   public void onResume() {
      super.onResume();
      applyToolbar();
   }

   /** Lists the sentences, one row each; tapping a row makes it current. */
   @Override
   public void loadContent() {
      if (this.listView == null) {
         return;
      }
      this.listView.removeAllViews();
      ArrayList<ArrayMap<String, Object>> items = getViewModel().getItems();
      for (int i = 0; i < items.size(); i++) {
         TextView row = new TextView(this.listView.getContext());
         row.setText(sentenceOf(items.get(i)));
         // Rows use the stored repeater font size, which is why changing Font Size calls
         // loadContent again.
         row.setTextSize(AppContext.instance.getDataStore().getRepeaterFontSize());
         row.setPadding(16, 16, 16, 16);
         final int index = i;
         row.setOnClickListener(v -> selectItem(index));
         this.listView.addView(row);
      }
      updateControls();
   }

   /** Marks the current row and shows the count and the play state. */
   public void updateControls() {
      if (this.listView == null) {
         return;
      }
      SessionViewModel vm = getViewModel();
      for (int i = 0; i < this.listView.getChildCount(); i++) {
         // Row i is compared with the current index, so rows must stay in item order. A
         // translucent blue marks the current row.
         this.listView.getChildAt(i).setBackgroundColor(i == vm.getCurrentIndex() ? Color.argb(48, 0, 120, 255) : Color.TRANSPARENT);
      }
      // The counter is 1-based: current index 2 of 5 items shows "3 / 5". It is empty when there
      // are no items.
      this.countView.setText(vm.getItems().isEmpty() ? "" : (vm.getCurrentIndex() + 1) + " / " + vm.getItems().size());
      this.playButton.setText(vm.getPlayback().isPlaying() ? "Stop" : "Play");
   }

   /** The settings list of the modal (buildSettingsItems), built on first use under a HostActivity. */
   public com.dalvizo.InfoPopup getPopup() {
      if (this.popup == null && getActivity() instanceof HostActivity) {
         // The popup is attached to the activity's POP_HOST container and reports changes to this
         // screen as its settings listener.
         this.popup = new com.dalvizo.InfoPopup((HostActivity) getActivity(), (ViewGroup) getActivity().findViewById(app.talk.R.id.POP_HOST));
         this.popup.settingsFragment().setListener(this);
      }
      return this.popup;
   }

   /** Back closes the open settings list first. */
   @Override
   public boolean handleBackPress() {
      // Returns false when no popup exists or it does not handle Back, leaving the press to the
      // host.
      return this.popup != null && this.popup.handleBack();
   }

   @Override
   public ArrayList buildSettings() {
      return buildSettingsItems();
   }

   /** The repeater's rows are stored and written at once (Font Size redraws the list); Sync Timing moves the talk's lines. */
   @Override
   public void onSettingChanged(String key, Object value) {
      if ("repeaterBackground".equals(key) && value instanceof Boolean) {
         AppContext.instance.getDataStore().setRepeaterBackground((Boolean) value);
      } else if ("repeaterRepeatCount".equals(key) && value instanceof String) {
         // The option string comes from an integer loop, so parseInt reads it back.
         AppContext.instance.getDataStore().setRepeaterRepeatCount(Integer.parseInt((String) value));
      } else if ("repeaterFontSize".equals(key) && value instanceof String) {
         AppContext.instance.getDataStore().setRepeaterFontSize(Integer.parseInt((String) value));
         loadContent();
      } else if ("syncTiming".equals(key) && value instanceof Double) {
         ((MovieItem) getViewModel().getItems().get(getViewModel().getCurrentIndex()).get("item")).setOffsetFor(getViewModel().getPlayback().getPosition(), (Double) value);
         // The view model's offset is updated along with the talk's, so the next startOf and endOf
         // use the new timing without rebinding.
         getViewModel().setSyncOffset((Double) value);
      }
      // save runs for every key, including keys not handled above.
      AppContext.instance.getDataStore().save();
   }

   /** End of the item's caption line in seconds on the talk's clock (sync offset included). */
   public final double endOf(Map item) {
      Object test = item.get("test");
      // stopTime is in milliseconds: a line ending at 15000 ms with offset 0 ends at 15.0 s.
      double ms = test instanceof JSONObject ? ((JSONObject) test).optDouble("stopTime", 0.0) : 0.0;
      return ms / 1000.0 + getViewModel().getSyncOffset();
   }

   private AudioController sentencePlayer;
   /**
    * A single Runnable instance, so removeCallbacks in stopSentence can cancel the pending poll.
    */
   private final Runnable sentenceWatch = this::checkSentenceEnd;

   /** Loads the current item's media at the sentence's start; it plays once the media is ready. */
   public final void playSentence() {
      // Any previous player and poll are dropped first, so only one sentence player exists at a
      // time.
      stopSentence();
      SessionViewModel vm = getViewModel();
      Uri uri = vm.getPlayback().getPosition();
      if (vm.getCurrentIndex() >= 0 && vm.getCurrentIndex() < vm.getItems().size()) {
         vm.getPlayback().setTime(startOf(vm.getItems().get(vm.getCurrentIndex())));
      }
      // Without media, or outside a HostActivity, the flag is cleared so the button shows Play
      // again after updateControls.
      if (uri == null || !(getActivity() instanceof HostActivity)) {
         getViewModel().getPlayback().setPlaying(false);
         return;
      }
      HostActivity act = (HostActivity) getActivity();
      this.sentencePlayer = new AudioController(new MediaPlayer.MediaPlayerListener() {
         private boolean started;

         @Override
         public void onPlayingChanged(MediaPlayer player, boolean playing) {
         }

         @Override
         public void onReady(MediaPlayer player, boolean ready) {
            // The identity check ignores ready events from a player that has since been replaced.
            // The started flag prevents a second play and a second poll if ready is reported
            // again.
            if (ready && !this.started && player == sentencePlayer) {
               this.started = true;
               player.play();
               // Polling every 100 ms starts only once playback has begun.
               act.getHandler().postDelayed(sentenceWatch, 100L);
            }
         }

         @Override
         public void onEnded(MediaPlayer player) {
            checkSentenceEnd();
         }
      }, act);
      // Loading begins at the playback time set above, which is the line's start.
      this.sentencePlayer.loadAudio(uri, getViewModel().getPlayback().getTime());
   }

   /** Stops and drops the sentence's player. */
   public final void stopSentence() {
      if (getActivity() instanceof HostActivity) {
         ((HostActivity) getActivity()).getHandler().removeCallbacks(this.sentenceWatch);
      }
      if (this.sentencePlayer != null) {
         // The reference is dropped after release, so a late onReady from this player fails the
         // identity check.
         this.sentencePlayer.release();
         this.sentencePlayer = null;
      }
   }

   // Polls the position; at the end of the current line the player stops and onSentencePlayed follows.
   private void checkSentenceEnd() {
      SessionViewModel vm = getViewModel();
      if (this.sentencePlayer == null || vm.getCurrentIndex() < 0 || vm.getCurrentIndex() >= vm.getItems().size()) {
         return;
      }
      double position = this.sentencePlayer.getPositionSeconds();
      vm.getPlayback().setTime(position);
      double end = endOf(vm.getItems().get(vm.getCurrentIndex()));
      // Polling continues while the position is before the line's stop time and before the media's
      // end; reaching either stops the player. Example: end 15.0 s, position 14.9 s and a 60 s
      // duration post another check.
      if (position < end && this.sentencePlayer.getDurationSeconds() > position) {
         ((HostActivity) getActivity()).getHandler().postDelayed(this.sentenceWatch, 100L);
         return;
      }
      stopSentence();
      // The length is the caption's stop minus its start. Both include the offset, so it cancels:
      // 15.0 - 12.5 = 2.5 s.
      onSentencePlayed(end - startOf(vm.getItems().get(vm.getCurrentIndex())));
   }

   /** The current sentence (of the given length in seconds) has played; here playback ends. */
   public void onSentencePlayed(double seconds) {
      // Not final, so subclasses may replace this. Here it only clears the playing flag and
      // refreshes the controls.
      onPlaybackStateChanged(false);
   }

   @Override
   public void onDestroyView() {
      // The popup holds views of the old hierarchy.
      if (this.popup != null) {
         this.popup.destroy();
         this.popup = null;
      }
      // The player is released with the views, since its poll posts to the activity's handler.
      stopSentence();
      // References to the old views are cleared, so loadContent and updateControls return early
      // until a new view is created.
      this.listView = null;
      this.playButton = null;
      this.countView = null;
      super.onDestroyView();
   }
}
