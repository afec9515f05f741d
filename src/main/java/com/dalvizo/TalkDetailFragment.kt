// Named com.dalvizo.TalkDetailFragment by the newer code and the navigation graph; the file stays with the older screens.
package com.dalvizo

import com.dalvizo.talkdict.*

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import app.dictation.ItemHolder
import app.dictation.TalkItemBinder
import app.talk.AppContext
import app.talk.AppFiles
import app.talk.DictationType
import app.talk.StringRes
import app.talk.TalkItem
import app.talk.TedSource
import app.talk.VideoPlayerActivity
import app.talk.ViewIds
import app.ui.DrawableTint
import app.ui.Drawables
import app.ui.HostActivity
import app.ui.ItemStatus
import app.ui.ModalType
import app.ui.StringUtilsKt
import com.dalvizo.EmptyFragment
import com.dalvizo.InfoPopup
import com.dalvizo.LoadingFragment
import com.dalvizo.MyButton
import com.dalvizo.MyImageButton
import com.dalvizo.base.MyProgressBar
import com.dalvizo.SettingsFragment
import com.dalvizo.Utils
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Keeps the talk and the two state machines in a ViewModel so they outlive a configuration change.
 * Load state moves Load0 → Loading → Loaded through refreshState, and download state is recomputed
 * from the item store and the download queue on each progress tick. Work that leaves the UI thread
 * (details, subtitles, image) runs on plain threads and comes back through runOnUiThread.
 */
class TalkDetailFragment : BaseFragment3(), EmptyFragment.EmptyFragmentListener, SettingsFragment.SettingsListener {
	lateinit var vm: MyViewModel

	class MyViewModel : ViewModel() {
		/**
		 * The talk named by the "name" argument. It is null when no usable name was passed, or
		 * when a load failed for a talk without a sid; either way the empty panel shows.
		 */
		var talk: TalkItem? = null
		/**
		 * startLoad reads this flag to force a background load even when the item needs no detail
		 * refresh, and clears it before starting that load.
		 */
		var busy = false
		var lastUpdated: Date? = null
		var dirty = false
		/**
		 * Only the Loaded state shows the talk and runs the progress timer. The other two states
		 * show the loading panel.
		 */
		internal var loadState = LoadState.Load0
		/**
		 * This is the last state shown, compared on each tick so that showState redraws only when
		 * it changes.
		 */
		internal var downloadState = ItemState.NotDownloaded
	}

	enum class LoadState {
		Load0, Loading, Loaded
	}

	enum class ItemState {
		NotDownloaded, Downloading, Downloaded
	}

	private var popup: InfoPopup? = null
	/**
	 * Polls the download every 500 ms while the page is resumed and loaded. It is cancelled in
	 * onPause, in the Load0 and Loading states, and when a download fails.
	 */
	private var progressTimer: Timer? = null
	/**
	 * A one-shot timer that closes the settings popup 1 s after the last quality change.
	 */
	private var delayTimer: Timer? = null
	private val loadingFragment = LoadingFragment()
	private val emptyFragment = EmptyFragment()

	/**
	 * Picks the quality to preselect. The stored index is mapped through the order medium, low,
	 * high, and any index out of range falls back to medium. The result is kept only if this talk
	 * has a valid URL for it, otherwise medium is used. Example: downloadQuality 1 gives "low"; if
	 * urlLow is invalid, the list holds no "low" and the result is "medium". A stored 5 or -1 is
	 * out of range, so it gives "medium" too.
	 */
	private fun preferredQuality(): String {
		val qualities = ArrayList<String>()
		val talk = vm.talk
		if (talk is TalkItem) {
			if (AppFiles.isValidUrl(talk.urlLow)) {
				qualities.add("low")
			}
			if (AppFiles.isValidUrl(talk.urlMedium)) {
				qualities.add("medium")
			}
			if (AppFiles.isValidUrl(talk.urlHigh)) {
				qualities.add("high")
			}
		}
		// The index order here must match the array in onSettingChanged, which writes the index
		// back.
		val array = arrayOf("medium", "low", "high")
		var q: String
		q = if (AppContext.instance.settings().downloadQuality in 0 until array.size) {
			array[AppContext.instance.settings().downloadQuality]
		}
		else {
			array[0]
		}

		return if (qualities.indexOf(q) != -1) {
			q
		}
		else {
			"medium"
		}
	}

	private fun cancelDelayTimer() {
		val x = delayTimer
		if (x != null) {
			x.cancel()
			delayTimer = null
		}
	}

	/**
	 * Calling this again before the second is up drops the pending close, so only the last of
	 * several quick changes closes the popup.
	 */
	private fun restartDelayTimer() {

		cancelDelayTimer()

		delayTimer = Timer()
		val h = delayTimer
		if (h != null) {
			h.schedule(DelayTimerTask(this), 1000)
		}
	}

	/**
	 * This is the single entry point for load-state changes. Load0 starts a load, and startLoad
	 * calls back in with Loading, which cancels the timer and shows the loading panel. Loaded
	 * shows the talk, starts polling and fills the action bar. It returns early so that showState
	 * is not run twice.
	 */
	private fun refreshState() {
		when (vm.loadState) {
			LoadState.Load0 -> {
				cancelProgressTimer()
				startLoad()
			}
			LoadState.Loading -> cancelProgressTimer()
			LoadState.Loaded -> {
				showState()
				startProgressTimer()
				updateActionBar()
				return
			}
		}
		showState()
	}

	/**
	 * The Loading state is set and shown before the thread starts, so the loading panel is visible
	 * for the whole fetch. With no talk, the state goes straight to Loaded, which shows the empty
	 * panel.
	 */
	private fun startLoad() {
		vm.loadState = LoadState.Loading
		refreshState()

		val item = vm.talk
		if (item == null) {
			vm.loadState = LoadState.Loaded
			refreshState()
			return
		}

		// Nothing left to fetch: show the talk right away
		if (!item.needsDetailRefresh()) {
			if (!vm.busy) {
				vm.loadState = LoadState.Loaded
				refreshState()
				return
			}
		}

		// The flag is consumed here, so a later load skips the thread unless something sets it
		// again.
		vm.busy = false

		// LoadTalkRunnable keeps a reference to this fragment. Its result is applied to this
		// instance's vm on the UI thread.
		Thread(LoadTalkRunnable(item, this)).start()
	}

	/**
	 * Runs on each progress tick, on the UI thread. A change of download state redraws the whole
	 * page. If the state is unchanged, only the running download moves the progress bar, and a
	 * failed one stops the polling and offers a retry.
	 */
	private fun updateDownload() {
		if (!isViewAvailable()) {
			return
		}

		val item = vm.talk
		Utils.setContentAvailable(this, item != null)
		if (item == null) {
			return
		}

		val state = getDownloadState(item)
		if (state != vm.downloadState) {
			vm.downloadState = state
			showState()
		}
		else {

			when (state) {
				ItemState.Downloading -> {
					// getDownloadState maps every queue status except NOEXIST to Downloading, so a
					// failed download also arrives in this branch.
					var status = AppContext.instance.downloads().getStatus(item)
					when (status) {
						ItemStatus.State.RUNNING -> {
							val prog = AppContext.instance.downloads().getProgress(item)
							val b = requireView().findViewById<MyProgressBar>(R.id.progressBar1)
							// The progress is scaled by 1000, so a progress of 0.42 sets the bar
							// to 420.
							b.setProgress((prog * 1000).toInt())
						}
						ItemStatus.State.FAILED -> {
							// The timer is stopped first so the failure alert appears once and not
							// on every tick. RetryDownloadListener starts the timer again.
							cancelProgressTimer()

							val reason = AppContext.instance.downloads().getTitle(item)
							val message = if (reason.length > 0) "New Dictation Failed:\n" + reason else "New Dictation Failed"
							showAlert(message, RetryDownloadListener(item, this))
						}
						else -> {}
					}

				}
				else -> {}
			}
		}
	}

	/**
	 * Shows exactly one of three panels: loading, empty or the talk. It returns quietly when the
	 * view is gone, because timer and thread callbacks may arrive after onDestroyView.
	 */
	private fun showState() {
		if (!isViewAvailable()) {
			return
		}

		if (vm.loadState == LoadState.Loaded) {
			requireView().findViewById<LinearLayout>(R.id.loading).setVisibility(View.INVISIBLE)

			if (vm.talk != null) {
				requireView().findViewById<LinearLayout>(R.id.empty).setVisibility(View.INVISIBLE)
				requireView().findViewById<NestedScrollView>(R.id.theView).setVisibility(View.VISIBLE)
				// showTalk rebinds every field and starts the image load again, so each state
				// change also reloads the thumbnail from its file.
				showTalk(vm.talk!!)
			}
			else {
				requireView().findViewById<NestedScrollView>(R.id.theView).setVisibility(View.INVISIBLE)
				requireView().findViewById<LinearLayout>(R.id.empty).setVisibility(View.VISIBLE)
				val emptyText = emptyFragment.messageView()
				if (emptyText != null) {
					emptyText.setText(R.string.empty_list_ted)
				}
			}
		}
		else {
			requireView().findViewById<LinearLayout>(R.id.loading).setVisibility(View.VISIBLE)
			requireView().findViewById<LinearLayout>(R.id.empty).setVisibility(View.INVISIBLE)
			requireView().findViewById<NestedScrollView>(R.id.theView).setVisibility(View.INVISIBLE)
		}
	}

	/**
	 * A talk counts as Downloaded only if its file is marked downloaded and its name is also a key
	 * in the item store. Otherwise the download queue decides: no entry means NotDownloaded, and
	 * any other status, failed included, means Downloading.
	 */
	private fun getDownloadState(talk: TalkItem): ItemState {
		if (talk.isDownloaded()) {
			if (AppContext.instance.itemStore.keys().contains(talk.name)) {
				return ItemState.Downloaded
			}
		}
		val status = AppContext.instance.downloads().getStatus(talk)
		when (status) {
			ItemStatus.State.NOEXIST -> {
				return ItemState.NotDownloaded
			}
			else -> {
				return ItemState.Downloading
			}
		}
	}

	private fun onDownloadClick(view: View) {
		val item = vm.talk ?: return

		// Without a video URL nothing is fetched. The alert only informs and has nothing to do on
		// OK.
		if (!item.hasDownloadUrl()) {
			showAlert("No Video URL", MissingUrlAlertAction)
			return
		}

		beginDownload(item, view, DownloadAction(item, this, view))
	}

	/**
	 * Does nothing unless the host is a HostActivity. The button stays disabled and the busy
	 * indicator stays up until SwitchHolderTextFinder runs, which blocks a second tap during the
	 * subtitle fetch. The action runs only if English subtitles are cached by then.
	 */
	private fun beginDownload(item: TalkItem, view: View, action: () -> Unit, failAction: (() -> Unit)? = null) {
		val fa = getActivity()
		if (fa is HostActivity) {
			val act = fa
			view.setEnabled(false)
			act.busyIndicator.show()

			ensureSubtitles(item, SwitchHolderTextFinder(this, failAction, act, view, action))
		}
	}

	/**
	 * English subtitles are always required. The UI language is also fetched when it is not
	 * English and not cached. Example: locale "de" with only English cached gives ["de"]. When
	 * nothing is missing, onSuccess runs at once on the calling thread, without a background
	 * thread.
	 */
	private fun ensureSubtitles(item: TalkItem, onSuccess: () -> Unit) {
		val languages = ArrayList<String>()
		val subtitles = item.dictionary
		if (subtitles.getCachedArray("en") == null) {
			languages.add("en")
		}
		if (!AppContext.instance.locale.code.equals("en")) {
			if (subtitles.getCachedArray(AppContext.instance.locale.code) == null) {
				languages.add(AppContext.instance.locale.code)
			}
		}

		if (languages.size > 0) {
			Thread(SyncTimingButton1Finder(this, subtitles, languages, onSuccess)).start()
		}
		else {
			onSuccess()
		}
	}

	private fun startImageLoad(imageUrl: String, id: String) {
		loadImage(false, imageUrl, id)
	}

	/**
	 * Makes sure the cache directory exists and shows the image spinner before the background
	 * fetch. The retried flag is passed through so decodeImage can allow at most one second
	 * attempt.
	 */
	private fun loadImage(retried: Boolean, imageUrl: String, id: String) {
		val fn = AppFiles.imagePath(id)

		StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(fn))

		val progress = requireView().findViewById<ProgressBar>(R.id.progImage)
		progress.setVisibility(View.VISIBLE)

		Thread(SpinnerHolderTextFinder(this, fn, imageUrl, retried, id)).start()
	}


	/**
	 * Runs on the UI thread after the fetch. If the file is still missing, it only hides the
	 * spinner. A decode that fails by running out of memory leaves the file alone and does not
	 * retry.
	 */
	private fun decodeImage(retried: Boolean, imageUrl: String, id: String) {
		if (!isViewAvailable()) {
			return
		}

		val fn = AppFiles.imagePath(id)
		StringUtilsKt.ensureDirectory(StringUtilsKt.parentDirectory(fn))

		val progress = requireView().findViewById<ProgressBar>(R.id.progImage)
		progress.setVisibility(View.INVISIBLE)

		if (StringUtilsKt.exists(fn)) {
			var outOfMem = false
			var bmp: Bitmap? = null
			try {
				// The bitmap is decoded sampled down toward 2048×2048, which keeps large
				// thumbnails within memory.
				bmp = StringUtilsKt.decodeSampledBitmap(fn, 2048, 2048)
			}
			catch (e: OutOfMemoryError) {
				outOfMem = true
			}

			if (bmp != null) {
				requireView().findViewById<ImageView>(R.id.ivImage).setImageBitmap(bmp)
				val vi = requireView().findViewById<ImageView>(R.id.ivImage)

				val parent = vi.getParent() as ViewGroup
				val bitmapRatio = bmp.getWidth().toFloat() / bmp.getHeight()
				val display = activity!!.getWindowManager()!!.getDefaultDisplay()!!
				var width = display.getWidth()
				val h = requireView().findViewById<ImageView>(R.id.ivImage)
				val vp = h.getLayoutParams()
				// The image is stretched to the screen width and the height follows its aspect
				// ratio. Example: with a 1080 px wide display and a 1600×900 bitmap (ratio about
				// 1.78), the height becomes 607.
				vp.width = width
				vp.height = (vp.width / bitmapRatio).toInt()
				parent.requestLayout()
			}
			else if (!outOfMem) {
				// The cached file could not be decoded: drop it and fetch once more
				StringUtilsKt.delete(fn)
				if (!retried) {
					loadImage(true, imageUrl, id)
				}
			}
		}
	}

	/**
	 * Fills the talk page from the item. It also picks which of the three download panels shows:
	 * download0 before the download, downloading while queued or failed, and download1 once the
	 * file is in the store.
	 */
	private fun showTalk(resource: TalkItem) {
		startImageLoad(resource.thumbUrl, resource.name)

		val title = requireView().findViewById<TextView>(R.id.txtTitle)
		title.text = resource.title

		val into = requireView().findViewById<TextView>(R.id.txtInfo)
		into.text = resource.infoLine

		val desc = requireView().findViewById<TextView>(R.id.txtDesc)
		desc.text = resource.description

		// A rounded rectangle is built for the courtesy label. Its copy is mutated before tinting
		// so the tint does not reach other drawables from the same constant state.
		var drwCourt = GradientDrawable().apply { cornerRadius = Utils.dp(4).toFloat(); setColor(Color.WHITE) }.getConstantState()?.newDrawable()?.mutate()
		if (drwCourt != null) {
			DrawableTint.tint(drwCourt, Color.argb(192, 118, 118, 118))
		}
		requireView().findViewById<TextView>(R.id.txtCourtesy).setBackground(drwCourt)
		requireView().findViewById<TextView>(R.id.txtCourtesy).setTextColor(Color.argb(255, 255, 255, 255))

		when (vm.downloadState) {
			ItemState.NotDownloaded -> {
				requireView().findViewById<LinearLayout>(R.id.download1).setVisibility(View.INVISIBLE)
				requireView().findViewById<LinearLayout>(R.id.downloading).setVisibility(View.INVISIBLE)
				requireView().findViewById<LinearLayout>(R.id.download0).setVisibility(View.VISIBLE)
			}
			ItemState.Downloading -> {
				requireView().findViewById<LinearLayout>(R.id.download1).setVisibility(View.INVISIBLE)
				requireView().findViewById<LinearLayout>(R.id.downloading).setVisibility(View.VISIBLE)
				requireView().findViewById<LinearLayout>(R.id.download0).setVisibility(View.INVISIBLE)
			}
			ItemState.Downloaded -> {
				requireView().findViewById<LinearLayout>(R.id.download1).setVisibility(View.VISIBLE)
				requireView().findViewById<LinearLayout>(R.id.downloading).setVisibility(View.INVISIBLE)
				requireView().findViewById<LinearLayout>(R.id.download0).setVisibility(View.INVISIBLE)
			}
		}

		requireView().findViewById<MyButton>(R.id.newdictation).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.newdictation).setType(MyButton.ButtonType.Primary)

		requireView().findViewById<MyImageButton>(R.id.btnSettings).setImageDrawable(AppContext.instance.icons().settingsIcon)
		requireView().findViewById<MyImageButton>(R.id.btnSettings).setColorFilter(Color.parseColor("#000000"))

		requireView().findViewById<MyButton>(R.id.playdownload0).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.playdownload0).setType(MyButton.ButtonType.Primary)
		requireView().findViewById<MyButton>(R.id.playdownloading).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.playdownloading).setType(MyButton.ButtonType.Primary)

		requireView().findViewById<MyButton>(R.id.tedict).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.tedict).setType(MyButton.ButtonType.Primary)
		requireView().findViewById<MyButton>(R.id.tedictisy).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.tedictisy).setType(MyButton.ButtonType.Primary)
		requireView().findViewById<MyButton>(R.id.playdownload1).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.playdownload1).setType(MyButton.ButtonType.Primary)

		requireView().findViewById<MyButton>(R.id.script).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.script).setType(MyButton.ButtonType.Default)
		requireView().findViewById<MyButton>(R.id.repeater).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.repeater).setType(MyButton.ButtonType.Default)
		requireView().findViewById<MyButton>(R.id.words).setRoundCorner(true)
		requireView().findViewById<MyButton>(R.id.words).setType(MyButton.ButtonType.Default)

		view?.requestLayout()
	}

	/**
	 * Going back to Load0 makes refreshState start a fresh load. Pull to refresh uses this path.
	 */
	override fun reload() {
		vm.loadState = LoadState.Load0
		refreshState()
	}

	/**
	 * Returns true only if the page was scrolled and is now moving to the top. On false the caller
	 * may handle the request itself.
	 */
	override fun scrollToTop(): Boolean {
		val chk = requireView().findViewById<NestedScrollView>(R.id.theView)
		if (chk.getScrollY() > 0) {
			requireView().findViewById<NestedScrollView>(R.id.theView).smoothScrollTo(0, 0)
			return true
		}
		return false
	}

	/**
	 * An open settings popup takes the back press first. Only when it is closed or missing does
	 * the base class handle it.
	 */
	override fun onBackPressed(): Boolean {
		val p = popup
		if (p != null) {
			if (!p.isClosed()) {
				p.close()
				return true
			}
		}

		return super.onBackPressed()
	}

	/**
	 * Before the talk has loaded, the tags are set to null, so no bookmark, TED.com or share items
	 * appear. The bookmark icon uses the accent color while the talk's name is in the bookmarks
	 * list.
	 */
	fun updateActionBar() {
		if (!isViewAvailable()) {
			return
		}

		val activity = activity
		if (activity is HostActivity) {
			val act = activity
			setTitle(" ")

			var items: ArrayList<Map<String, Any>>? = null
			setSelectedItems(null)
			if (vm.talk != null && vm.loadState == LoadState.Loaded) {

				var color = AppContext.instance.colors().defaultColor

				if (vm.talk != null) {
					if (AppContext.instance.itemStore.bookmarks.contains(vm.talk!!.name)) {
						color = AppContext.instance.colors().accentColor
					}
				}

				items = ArrayList<Map<String, Any>>()

				val img1 = HashMap<String, Any>()
				img1.put("image", Drawables.factory.getDrawable(StringRes.fa_bookmark_o, 30))
				img1.put("color", color)
				img1.put("action", ImageAction(this))
				items.add(img1)

				val title1 = HashMap<String, Any>()
				title1.put("title", "TED.com")
				title1.put("bold", true)
				title1.put("action", TitleAction(this))
				items.add(title1)

				var img2 = HashMap<String, Any>()
				img2.put("image", AppContext.instance.icons().shareIcon)
				img2.put("action", ShareAction(this))
				items.add(img2)
			}
			setTags(items)
		}

		setupToolbar()
	}

	/**
	 * Creates the popup lazily in the host's POP_HOST container and registers this page as the
	 * settings listener. This requires a HostActivity host: otherwise popup stays null and the !!
	 * throws.
	 */
	fun getPopup(): InfoPopup {
		if (popup == null) {
			val activity = activity
			if (activity is HostActivity) {
				val h = activity.findViewById<View>(R.id.POP_HOST) as ViewGroup
				val panel = InfoPopup(activity, h)
				panel.settingsFragment().setListener(this)
				popup = panel
			}
		}
		return popup!!
	}

	fun cancelProgressTimer() {
		if (progressTimer != null) {
			if (progressTimer != null) {
				progressTimer!!.cancel()
			}
			progressTimer = null
		}
	}

	/**
	 * The first tick runs at once, then one every 500 ms. Each tick posts updateDownload to the UI
	 * thread.
	 */
	fun startProgressTimer() {
		cancelProgressTimer()
		progressTimer = Timer()
		if (progressTimer != null) {
			progressTimer!!.schedule(ProgressTickTask(this), 0, 500)
		}
	}

	/**
	 * Builds the settings popup's single radio group. Low and high are offered only when the talk
	 * has valid URLs for them, and medium is always offered. The default comes from
	 * preferredQuality.
	 */
	override fun buildSettings(): ArrayList<HashMap<String, Any>> {
		var items = ArrayList<HashMap<String, Any>>()

		var sec = HashMap<String, Any>()
		sec.put("label", "New Dictation")
		sec.put("type", "section")
		items.add(sec)

		var video = HashMap<String, Any>()
		video.put("key", "downloadQuality")
		video.put("label", "Video Quality")
		video.put("type", "radio")

		var qualities = ArrayList<String>()
		val talk = vm.talk
		if (talk is TalkItem) {
			if (AppFiles.isValidUrl(talk.urlLow)) {
				qualities.add("low")
			}
			qualities.add("medium")
			if (AppFiles.isValidUrl(talk.urlHigh)) {
				qualities.add("high")
			}
		}
		else {
			qualities.add("medium")
		}
		video.put("options", qualities)

		video.put("default", preferredQuality())
		items.add(video)

		return items
	}

	override fun onChildAttached(fragment: EmptyFragment) {
	}

	/*
	 * handler function from the [SettingsFragment.SettingsListener] gets called if something changed
	 * in the selected preferences
	 */
	override fun onSettingChanged(key: String, value: Any) {
		when (key) {
			"downloadQuality" -> {
				if (value is String) {
					val array = arrayOf("medium", "low", "high")
					// Uses the same medium, low, high order as preferredQuality. For example,
					// "high" is stored as 2. A value not in the array is stored as -1, which
					// preferredQuality reads as medium.
					AppContext.instance.settings().setDownloadQuality(array.indexOf(value))
					AppContext.instance.settings().save()
					// Saving before showState means the redraw and a reopened popup both see the
					// new quality.
					restartDelayTimer()
					showState()
				}
			}
		}
	}

	override fun showPopupContent() {
		getPopup().settingsFragment().reload()
	}

	override fun onChildChanged(fragment: EmptyFragment) {
		showState()
	}

	/**
	 * All click handlers are wired here, once the view exists. The final refreshState starts the
	 * load, or shows the state a retained ViewModel already has.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light)
		requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(PurchaseClickHandler(this))

		requireView().findViewById<ImageButton>(R.id.btnPlayCircle).setOnClickListener(RestoreClickHandler(this))

		requireView().findViewById<MyButton>(R.id.playdownload0).setOnClickListener(StepButtonClickHandler(this))
		requireView().findViewById<MyButton>(R.id.playdownloading).setOnClickListener(PlayDownloadingClickHandler(this))
		requireView().findViewById<MyButton>(R.id.playdownload1).setOnClickListener(RefreshListener2(this))

		requireView().findViewById<MyButton>(R.id.newdictation).setOnClickListener(NewDictationClickHandler(this))
		requireView().findViewById<MyImageButton>(R.id.btnSettings).setOnClickListener(SettingsClickHandler(this))

		requireView().findViewById<MyButton>(R.id.tedict).setOnClickListener(TedictClickHandler(this))
		requireView().findViewById<MyButton>(R.id.tedictisy).setOnClickListener(TedictisyClickHandler(this))

		requireView().findViewById<MyButton>(R.id.script).setOnClickListener(SyncTimingButton4Finder(this))
		requireView().findViewById<MyButton>(R.id.repeater).setOnClickListener(RepeaterClickHandler(this))
		requireView().findViewById<MyButton>(R.id.words).setOnClickListener(ValueChangeHandler(this))

		requireView().findViewById<MyButton>(R.id.newdictation).setPadding(Utils.dp(12), Utils.dp(0), Utils.dp(12), Utils.dp(0))
		requireView().findViewById<MyButton>(R.id.playdownload0).setPadding(Utils.dp(12), Utils.dp(0), Utils.dp(12), Utils.dp(0))
		requireView().findViewById<MyButton>(R.id.playdownloading).setPadding(Utils.dp(8), Utils.dp(0), Utils.dp(8), Utils.dp(0))


		requireView().findViewById<MyButton>(R.id.tedict).setPadding(Utils.dp(6), Utils.dp(0), Utils.dp(6), Utils.dp(0))
		requireView().findViewById<MyButton>(R.id.tedictisy).setPadding(Utils.dp(7), Utils.dp(0), Utils.dp(7), Utils.dp(0))
		requireView().findViewById<MyButton>(R.id.playdownload1).setPadding(Utils.dp(8), Utils.dp(0), Utils.dp(8), Utils.dp(0))

		requireView().findViewById<MyButton>(R.id.script).setPadding(Utils.dp(1), Utils.dp(0), Utils.dp(1), Utils.dp(0))
		requireView().findViewById<MyButton>(R.id.repeater).setPadding(Utils.dp(6), Utils.dp(0), Utils.dp(6), Utils.dp(0))
		requireView().findViewById<MyButton>(R.id.words).setPadding(Utils.dp(1), Utils.dp(0), Utils.dp(1), Utils.dp(0))

		refreshState()
	}

	/**
	 * The talk is laid out again because decodeImage sizes the image from the display width, and
	 * the popup relays itself for the new size.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		showState()
		val h = popup;
		if (h != null) {
			h.relayout();
		}
	}

	/**
	 * vm must be set here, before onCreateView, which reads vm.talk to decide whether to show the
	 * invalid alert.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
		// A load still running for the page before a recreate reports to that page only: load again.
		if (vm.loadState == LoadState.Loading) {
			vm.loadState = LoadState.Load0
		}

		val bundle = arguments
		if (bundle != null) {
			var argName: String? = bundle.getString("name")
			if (argName == null) {
				argName = ""
			}
			if (argName.length > 0) {
				// getOrCreate returns an item even for a talk not yet in the store. The load that
				// follows fills in its details.
				vm.talk = AppContext.instance.itemStore.getOrCreate(argName)
				AppContext.instance.logs.movieLog.logOpened(argName)
			}
		}

	}

	/**
	 * The loading and empty child fragments go into their containers only under a HostActivity.
	 * This matches the removal in onDestroyView.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_talk_detail, container, false)

		if (activity is HostActivity) {
			val transaction = childFragmentManager.beginTransaction()
			transaction.replace(R.id.loading, loadingFragment)
			transaction.replace(R.id.empty, emptyFragment)
			transaction.commit()
		}

		if (vm.talk == null) {
			// Without a talk the page cannot work, so the alert's OK closes it.
			showAlert("Invalid: Go back", InvalidBackListener(view))
		}

		return view
	}

	override fun onDestroyView() {
		if (activity is HostActivity) {
			val transaction = childFragmentManager.beginTransaction()
			transaction.remove(emptyFragment)
			transaction.remove(loadingFragment)
			// commitAllowingStateLoss is used because the view can be destroyed after the state
			// has been saved, when a plain commit would throw.
			transaction.commitAllowingStateLoss()
		}

		val h = popup;
		if (h != null) {
			h.destroy();
		}

		// This is cleared so that getPopup builds a new popup in the next view's host container.
		popup = null

		super.onDestroyView()
	}

	override fun onPause() {
		super.onPause()
		cancelProgressTimer()
	}

	/**
	 * Redraws first so that the download panel matches any progress made while paused, then
	 * resumes polling.
	 */
	override fun onResume() {
		super.onResume()
		showState()
		updateActionBar()
		startProgressTimer()
	}

	/** The host that shows this page as a modal; it closes the page when the talk is invalid. */
	interface Listener {
		fun closeTalkDetail()
	}

	private fun showAlert(text: String, action: () -> Unit) {
		val act = activity
		if (act is HostActivity) {
			act.showAlert(text, action, null)
		}
	}

	/**
	 * Opens a modal page on this talk (dictation, repeater, script or words). The page reads the
	 * talk from the pending item, so it is set right before navigating.
	 */
	private fun openModal(destination: Int, type: DictationType) {
		val item = vm.talk ?: return
		val act = activity
		if (act is HostActivity) {
			// The pending item carries the dictation type (Char or Word) together with the talk.
			// The name goes into the args as well.
			AppContext.instance.setPendingItem(ItemHolder(TalkItemBinder(type, item), 0))
			val args = Bundle()
			args.putString("modalType", ModalType.Done.toString())
			args.putString("name", item.name)
			act.presentModal(destination, null, args)
		}
	}

	private fun openPlayer(item: TalkItem) {
		val act = activity ?: return
		// The player receives only the talk's name.
		startActivity(Intent(act, VideoPlayerActivity::class.java).putExtra("name", item.name))
	}

	/** Makes sure of the subtitles, then plays the talk (downloaded file or stream). */
	private fun onPlayClick(view: View) {
		val item = vm.talk ?: return
		beginDownload(item, view, { openPlayer(item) })
	}

	/**
	 * Every modal goes through beginDownload, so subtitles are loaded before the script, repeater
	 * or dictation page opens.
	 */
	private fun onModalClick(view: View, destination: Int, type: DictationType) {
		val item = vm.talk ?: return
		beginDownload(item, view, { openModal(destination, type) })
	}

	private class DelayTimerTask(private val fragment: TalkDetailFragment) : TimerTask() {
		// The last quality change stands: the settings popup closes.
		override fun run() {
			// Timer tasks run on the timer's own thread, so the popup is touched only through
			// runOnUiThread. Once the fragment is detached, activity is null and nothing runs.
			fragment.activity?.runOnUiThread {
				val p = fragment.popup
				if (p != null && !p.isClosed()) {
					p.close()
				}
			}
		}
	}

	/**
	 * Posts each tick to the UI thread. Once the fragment is detached, activity is null and the
	 * tick does nothing.
	 */
	private class ProgressTickTask(private val fragment: TalkDetailFragment) : TimerTask() {
		override fun run() {
			fragment.activity?.runOnUiThread { fragment.updateDownload() }
		}
	}

	/** Fetches the talk's details in the background, then shows the talk (or the empty panel). */
	private class LoadTalkRunnable(private val item: TalkItem, private val fragment: TalkDetailFragment) : Runnable {
		override fun run() {
			// Any exception from the fetch counts as a failed load, so the page still reaches
			// Loaded and never stays on the loading panel.
			val loaded = try {
				TedSource().loadItem(item)
			} catch (e: Exception) {
				false
			}
			// Only a successful load is stored and saved, so the item store does not keep a talk
			// without details.
			if (loaded) {
				AppContext.instance.itemStore.putItem(item)
				AppContext.instance.itemStore.save()
			}
			fragment.activity?.runOnUiThread {
				// A talk the server does not know has nothing to show.
				if (!loaded && !item.hasSid()) {
					fragment.vm.talk = null
				}
				// Setting Loaded and calling refreshState shows the talk or the empty panel and
				// starts the polling.
				fragment.vm.loadState = LoadState.Loaded
				fragment.refreshState()
			}
		}
	}

	/** Loads the missing subtitle languages in the background, then goes on on the UI thread. */
	private class SyncTimingButton1Finder(private val fragment: TalkDetailFragment, private val subtitles: app.talk.CaptionLoader,
			private val languages: ArrayList<String>, private val onSuccess: () -> Unit) : Runnable {
		override fun run() {
			// A failed fetch is only logged. The continuation still runs on the UI thread and
			// decides from what is cached.
			try {
				subtitles.loadCaptionsForLangs(languages)
			} catch (e: Exception) {
				Utils.log(fragment, e)
			}
			fragment.activity?.runOnUiThread { onSuccess() }
		}
	}

	/**
	 * Runs when the subtitles were asked for: the button comes back and the spinner goes. Without
	 * English subtitles the action cannot run; an alert says so and failAction runs instead.
	 */
	private class SwitchHolderTextFinder(private val fragment: TalkDetailFragment, private val failAction: (() -> Unit)?,
			private val act: HostActivity, private val view: View, private val action: () -> Unit) : () -> Unit {
		override fun invoke() {
			// Runs on the UI thread in both outcomes, so the button and the busy indicator always
			// recover.
			view.setEnabled(true)
			act.busyIndicator.hide()
			val item = fragment.vm.talk ?: return
			if (item.dictionary.getCachedArray("en") == null) {
				fragment.showAlert("Subtitles could not be loaded", MissingUrlAlertAction)
				failAction?.invoke()
				return
			}
			action()
		}
	}

	/** Fetches the talk image into its file in the background, then decodes it on the UI thread. */
	private class SpinnerHolderTextFinder(private val fragment: TalkDetailFragment, private val fn: String, private val imageUrl: String,
			private val retried: Boolean, private val id: String) : Runnable {
		override fun run() {
			// The download is skipped when a file is already cached or there is no URL, and
			// decodeImage then works with whatever file exists.
			if (!StringUtilsKt.exists(fn) && imageUrl.length > 0) {
				StringUtilsKt.downloadFileSafely(imageUrl, fn, null)
			}
			fragment.activity?.runOnUiThread { fragment.decodeImage(retried, imageUrl, id) }
		}
	}

	/** Retry of a failed download: the failed task is dropped and queued again. */
	private class RetryDownloadListener(private val item: TalkItem, private val fragment: TalkDetailFragment) : () -> Unit {
		override fun invoke() {
			// Removing the failed entry first lets enqueue start a fresh download for the same
			// item.
			AppContext.instance.downloads().remove(item)
			AppContext.instance.downloads().enqueue(item)
			fragment.startProgressTimer()
		}
	}

	/** The alert only informs; OK closes it. */
	private object MissingUrlAlertAction : () -> Unit {
		override fun invoke() {}
	}

	/** New Dictation: the talk joins My List and its video is queued for download. */
	private class DownloadAction(private val item: TalkItem, private val fragment: TalkDetailFragment, private val view: View) : () -> Unit {
		/**
		 * The talk is stored and promoted before its download is queued. The state is then
		 * recomputed right away, so the panel switches to downloading without waiting for a tick.
		 */
		override fun invoke() {
			AppContext.instance.itemStore.putItem(item)
			AppContext.instance.itemStore.promote(item.name)
			AppContext.instance.downloads().enqueue(item)
			fragment.vm.downloadState = fragment.getDownloadState(item)
			fragment.showState()
			fragment.startProgressTimer()
		}
	}

	/** The bookmark button: adds the talk to the bookmarks or takes it out. */
	private class ImageAction(private val fragment: TalkDetailFragment) : (Map<String, Any>, View) -> Unit {
		override fun invoke(item: Map<String, Any>, v: View) {
			val talk = fragment.vm.talk ?: return
			val store = AppContext.instance.itemStore
			// Toggles the bookmark. A new bookmark goes to the front of the list, and the talk is
			// stored first so the bookmark has an item behind it.
			if (store.bookmarks.contains(talk.name)) {
				store.bookmarks.remove(talk.name)
			} else {
				store.putItem(talk)
				store.bookmarks.add(0, talk.name)
				AppContext.instance.logs.movieLog.logBookmarked(talk.name)
			}
			store.save()
			// Redraws the action bar so the bookmark icon's color follows the new state.
			fragment.updateActionBar()
		}
	}

	/** Opens the talk's page on the web. */
	private class TitleAction(private val fragment: TalkDetailFragment) : (Map<String, Any>, View) -> Unit {
		override fun invoke(item: Map<String, Any>, v: View) {
			val talk = fragment.vm.talk ?: return
			val act = fragment.activity
			if (act is HostActivity) {
				// The address comes from the talk's name and the current UI language.
				act.openUrl(AppContext.instance.network().getAddress(talk.name, AppContext.instance.locale.code), v)
			}
		}
	}

	/** Shares the talk's title and page address. */
	private class ShareAction(private val fragment: TalkDetailFragment) : (Map<String, Any>, View) -> Unit {
		override fun invoke(item: Map<String, Any>, v: View) {
			val talk = fragment.vm.talk ?: return
			val act = fragment.activity
			if (act is HostActivity) {
				val addr = AppContext.instance.network().getAddress(talk.name, AppContext.instance.locale.code)
				act.shareText(talk.title + "\n" + addr, "", talk.title)
			}
		}
	}

	/** Pull to refresh: loads the talk again. */
	private class PurchaseClickHandler(private val fragment: TalkDetailFragment) : SwipeRefreshLayout.OnRefreshListener {
		/**
		 * Turns the swipe spinner off at once, because reload shows the page's own loading panel.
		 */
		override fun onRefresh() {
			fragment.reload()
			fragment.view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
		}
	}

	// The play buttons (on the image and in each download state) all play the talk.
	private class RestoreClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onPlayClick(v)
	}

	private class StepButtonClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onPlayClick(v)
	}

	private class PlayDownloadingClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onPlayClick(v)
	}

	private class RefreshListener2(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onPlayClick(v)
	}

	private class NewDictationClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onDownloadClick(v)
	}

	private class SettingsClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		/**
		 * The popup is built on first use.
		 */
		override fun onClick(v: View) = fragment.getPopup().show()
	}

	// TEDICT is the typing dictation (by character), TEDICTisy the easier one (by word).
	private class TedictClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onModalClick(v, ViewIds.dictationModal, DictationType.Char)
	}

	private class TedictisyClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onModalClick(v, ViewIds.dictationModal, DictationType.Word)
	}

	private class SyncTimingButton4Finder(private val fragment: TalkDetailFragment) : View.OnClickListener {
		/**
		 * The script and repeater pages use the Word binder type.
		 */
		override fun onClick(v: View) = fragment.onModalClick(v, R.id.scriptsModal, DictationType.Word)
	}

	private class RepeaterClickHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) = fragment.onModalClick(v, R.id.repeaterModal, DictationType.Word)
	}

	// Words: the vocabulary page (keywords of the saved talks).
	private class ValueChangeHandler(private val fragment: TalkDetailFragment) : View.OnClickListener {
		override fun onClick(v: View) {
			val act = fragment.activity
			if (act is HostActivity) {
				// Opens with empty arguments: this page does not depend on the current talk.
				act.presentModal(ViewIds.vocabularyDestination, null, Bundle())
			}
		}
	}

	/** With no talk the page cannot be used: the host closes it, or navigation goes back. */
	private inner class InvalidBackListener(private val view: View) : () -> Unit {
		override fun invoke() {
			val host = activity
			// A host that shows this page as a modal closes it. Any other host goes back through
			// navigation using the inflated view.
			if (host is Listener) {
				host.closeTalkDetail()
			} else {
				Navigation2.goBack(view)
			}
		}
	}

	companion object

}
