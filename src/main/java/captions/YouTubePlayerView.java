package captions;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import app.talk.AppConstants;
import app.talk.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.BitmapUtilsKt;
import app.ui.HostActivity;
import app.ui.JsonUtils;
import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;

import org.json.JSONObject;

public abstract class YouTubePlayerView extends WebView{
	/**
	 * Parsed by parseQuality from lowercase names such as hd720; any other text, or empty event
	 * data, gives Unknown.
	 */
	public enum PlaybackQuality{
		Small,
		Medium,
		Large,
		HD720,
		HD1080,
		HighRes,
		Auto,
		Default,
		Unknown
	}
	/**
	 * Built by parseError from the numeric codes 2, 5, 100 or 105, and 101 or 150; other codes or
	 * empty data give Unknown.
	 */
	public enum PlayerError{
		InvalidParam,
		HTML5Error,
		VideoNotFound,
		NotEmbeddable,
		Unknown
	}

	/**
	 * Built by parseState from the codes -1, 0, 1, 2, 3 and 5; anything else gives Unknown, which
	 * is also the starting value.
	 */
	public enum PlayerState{
		Unstarted,
		Ended,
		Playing,
		Paused,
		Buffering,
		Queued,
		Unknown
	}

	/**
	 * onStateChanged fires only when the state actually changes, onReady once each time the ready
	 * timer fires, and onCurrentTime only for onPlayTime bridge events; the quality and error
	 * callbacks mirror the page's events directly.
	 */
	public interface PlayerListener{
		void onStateChanged(YouTubePlayerView player, PlayerState state);
		void onPlaybackQualityChanged(YouTubePlayerView player, PlaybackQuality quality);
		void onReady(YouTubePlayerView player);
		void onError(YouTubePlayerView player, PlayerError err);
		void onCurrentTime(YouTubePlayerView player, double time);
	}
	private final PlayerListener listener;
	public Map extras = new LinkedHashMap();
	/**
	 * Read in onPageFinished; the returned script is cached and run after play, pause and ready,
	 * and after every current-time or playback-rate query result.
	 */
	public abstract String getJS_HideCaptions();
	private final HostActivity host;
	/**
	 * Set to "" in the constructor and replaced each time a page finishes loading.
	 */
	private String hideCaptionsJs;
	public double getDuration(){
		return duration;
	}
	/**
	 * The script's result is passed to ignoreResult and nothing waits for it.
	 */
	public void runHideCaptionsJs(){
		evaluateJavascript(hideCaptionsJs, result->ignoreResult(result));
	}
	public boolean isReady(){
		return ready;
	}
	/**
	 * Builds the iframe options, fills the raw HTML template and loads it; the player then
	 * announces itself through the onReady bridge event, which starts the ready sequence. Any
	 * checked JSON exception escapes unwrapped through sneakyThrow.
	 */
	public void loadVideo(String vid, double startTime){
		try{
			JSONObject playerVars = new JSONObject();
			playerVars.put("autoplay", 0);
			playerVars.put("controls", 0);
			playerVars.put("disablekb", 1);
			playerVars.put("enablejsapi", 1);
			playerVars.put("fs", 0);
			playerVars.put("iv_load_policy", 3);
			playerVars.put("cc_load_policy", 0);
			playerVars.put("loop", 0);
			playerVars.put("playsinline", 1);
			playerVars.put("autohide", 0);
			playerVars.put("showinfo", 0);
			playerVars.put("modestbranding", 1);
			// The player takes whole seconds only, so a startTime of 12.9 becomes 12.
			playerVars.put("start", (int)Math.floor(startTime));
			playerVars.put("rel", 0);
			// Same value as the base URL passed to loadDataWithBaseURL below, so the page is
			// loaded under the origin it declares to the player.
			playerVars.put("origin", origin);

			// Keys are player event names and values are the names of the page functions that
			// handle them.
			JSONObject events = new JSONObject();
			events.put("onReady", "onReady");
			events.put("onStateChange", "onStateChange");
			events.put("onPlaybackQualityChange", "onPlaybackQualityChange");
			events.put("onError", "onPlayerError");

			JSONObject playerOpts = new JSONObject();
			playerOpts.put("videoId", vid);
			playerOpts.put("playerVars", playerVars);
			playerOpts.put("events", events);
			playerOpts.put("width", "100%");
			playerOpts.put("height", "100%");

			Resources res = host.getResources();
			// Every "%@" placeholder in the raw template is replaced, case-sensitively, with the
			// JSON options.
			String html = StringsKt.replace(BitmapUtilsKt.readRawText(res, AppConstants.secondResId), "%@", JsonUtils.toJsonString(playerOpts), false);
			loadDataWithBaseURL(origin, html, "text/html", "utf-8", null);
		}catch(Throwable thrown){
			throw YouTubePlayerView.<RuntimeException>sneakyThrow(thrown);
		}
	}
	// Rethrows a checked exception (such as JSONException) without wrapping it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
		// The unchecked cast to T is erased, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets the caller write throw, and nothing is ever
		// returned.
		throw (T)thrown;
	}
	private float playbackRate = 1.0f;
	private PlayerState playerState = PlayerState.Unknown;
	/**
	 * Holds 10000 until a getDuration result is stored by queryDuration or by the onYTYT bridge
	 * branch.
	 */
	private double duration = 10000;
	private float volume = 1.0f;
	/**
	 * checkSeekComplete resends the seek at most this many times before giving up and reporting
	 * completion.
	 */
	private final int maxSeekAttempts = 5;
	private int seekAttempts;
	private double seekTarget;
	/**
	 * Runs once when a seek completes or gives up; the reference is kept after that until reset
	 * clears it or seekTo replaces it.
	 */
	private Function0 onSeekFinished;
	private boolean muted;
	/**
	 * Set only by the ready timer and cleared by reset; seekTo and playVideo check it before
	 * sending a seek or starting the progress timer.
	 */
	private boolean ready;
	private double currentTime;
	private Timer playStateTimer;
	private Timer progressTimer;
	/**
	 * Position seen on the progress timer's first Playing tick; startProgressTimer sets it back to
	 * 0.0.
	 */
	private double lastPlayTime;
	private Timer readyTimer;
	private Timer seekTimer;
	private Timer settingsTimer;
	private Timer currentTimeTimer;
	/**
	 * State codes that parseState compares against, as exact strings.
	 */
	private final String unstartedCode = "-1";
	private final String endedCode = "0";
	private final String playingCode = "1";
	private final String pausedCode = "2";
	private final String bufferingCode = "3";
	private final String queuedCode = "5";
	private final String unknownState = "unknown";
	private final String origin = "https://www.youtube.com";
	private final Uri originUri = Uri.parse(origin);
	/**
	 * Cancels every pending seek, progress, ready and play-state timer before pausing, so later
	 * ticks from them do not resume playback, resend a seek or report Playing; the polling timers
	 * keep running.
	 */
	public void pauseVideo(){
		cancelSeekTimer();
		cancelProgressTimer();
		cancelReadyTimer();
		cancelPlayTimer();
		// Runs when the pause script returns: refreshes the cached position and reapplies the
		// hide-captions script.
		Function1 onPaused = result->{
			queryCurrentTime();
			runHideCaptionsJs();
			return Unit.INSTANCE;
		};
		runScript("player.pauseVideo();", onPaused);
	}
	public void playVideo(){
		Function1 onPlayed = result->{
			queryCurrentTime();
			runHideCaptionsJs();
			return Unit.INSTANCE;
		};
		runScript("player.playVideo();", onPlayed);
		// Before the ready timer has fired, the play command is sent but nothing checks whether
		// playback actually starts.
		if(ready){
			startProgressTimer();
		}
	}
	public float getPlaybackRate(){
		return playbackRate;
	}
	public PlayerState getPlayerState(){
		return playerState;
	}
	public HostActivity getAct(){
		return host;
	}
	public PlayerListener getListener(){
		return listener;
	}
	/**
	 * Sends the seek at once when ready, otherwise only stores the target; either way the 100 ms
	 * seek timer keeps checking and resending until checkSeekComplete finishes, and then
	 * onFinished runs.
	 */
	public void seekTo(double time, Function0 onFinished){
		cancelPlayTimer();
		cancelSeekTimer();
		seekAttempts = 0;
		seekTarget = time;
		onSeekFinished = onFinished;
		if(isReady()){
			seekToTarget();
		}
		startSeekTimer();
	}
	/**
	 * Returns the view to a not-ready state. It pauses, which also cancels the seek, progress,
	 * ready and play timers, drops any pending seek callback and stops both polling timers. Cached
	 * values such as currentTime and duration are kept.
	 */
	public void reset(){
		pauseVideo();
		cancelSeekTimer();
		onSeekFinished = null;
		seekTarget = 0;
		ready = false;
		cancelPollingTimers();
		cancelSettingsTimer();
		cancelCurrentTimeTimer();
	}
	/**
	 * The cached flag changes immediately; queryMuted and the 2 s settings poll later overwrite it
	 * with the page's own value.
	 */
	public void setMuted(boolean m){
		if(muted != m){
			muted = m;
			runScript(m ? "player.mute();" : "player.unMute();", MuteCallback.INSTANCE);
		}
	}
	/**
	 * The float is concatenated as text, so 1.5f becomes player.setPlaybackRate(1.5);. The cached
	 * playbackRate does not change here; the next rate query updates it.
	 */
	public void setPlaybackRate(float rate){
		runScript("player.setPlaybackRate(" + rate + ");", RateCallback.INSTANCE);
	}
	public void setVolume(float vol){
		// Scales 0..1 to the player's 0..100 integer range, rounding up: 0.453 gives 45.3 and then
		// 46, which goes through clampInt with bounds 0 and 100.
		int volNum = MathUtilsKt.clampInt((int)Math.ceil(vol*100.0), 0, 100);
		runScript("player.setVolume(" + volNum + ");", VolumeCallback.INSTANCE);
	}
	public double getCurrentTime(){
		return currentTime;
	}
	/**
	 * The host activity serves as the context and also supplies the Handler and the URL opener
	 * used below.
	 */
	public YouTubePlayerView(final PlayerListener listener, HostActivity act, AttributeSet set){
		super(act, set);
		this.listener = listener;
		host = act;
		hideCaptionsJs = "";
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Lets the page start playback from script calls without a tap.
		settings.setMediaPlaybackRequiresUserGesture(false);

		setWebChromeClient(new PlayerChromeClient());
		// Most overrides only delegate. onPageFinished caches the hide-captions script, and
		// shouldOverrideUrlLoading routes bridge URLs and filters navigation.
		setWebViewClient(new WebViewClient(){
				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean isReload){
					super.doUpdateVisitedHistory(view, url, isReload);
				}
				@Override
				public void onFormResubmission(WebView view, Message don, Message resend){
					super.onFormResubmission(view, don, resend);
				}
				@Override
				public void onLoadResource(WebView view, String url){
					super.onLoadResource(view, url);
				}
				@Override
				public void onPageCommitVisible(WebView view, String url){
					super.onPageCommitVisible(view, url);
				}
				@Override
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
					// Re-read after every finished load, replacing the constructor's empty value.
					hideCaptionsJs = getJS_HideCaptions();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon){
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public void onReceivedClientCertRequest(WebView view, ClientCertRequest request){
					super.onReceivedClientCertRequest(view, request);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
					super.onReceivedError(view, request, error);
				}


				@Override
				public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String authHost, String realm){
					super.onReceivedHttpAuthRequest(view, handler, authHost, realm);
				}

				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
					super.onReceivedHttpError(view, request, errorResponse);
				}

				@Override
				public void onReceivedLoginRequest(WebView view, String realm, String account, String args){
					super.onReceivedLoginRequest(view, realm, account, args);
				}
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
					super.onReceivedSslError(view, handler, error);
				}

				@Override
				public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail){
					return super.onRenderProcessGone(view, detail);
				}

				@Override
				public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback){
					super.onSafeBrowsingHit(view, request, threatType, callback);
				}

				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale){
					super.onScaleChanged(view, oldScale, newScale);
				}

				@Override
				public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg){
					super.onTooManyRedirects(view, cancelMsg, continueMsg);
				}

				@Override
				public void onUnhandledKeyEvent(WebView view, KeyEvent event){
					super.onUnhandledKeyEvent(view, event);
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url){
					return super.shouldInterceptRequest(view, url);
				}
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
					return super.shouldInterceptRequest(view, request);
				}
				@Override
				public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event){
					return super.shouldOverrideKeyEvent(view, event);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					if(url != null){
						Uri uri = Uri.parse(url);
						if(StringsKt.indexOf(url, "youtube.com/watch?", 0, true) != -1){
							return true;
						}
						if(uri.getHost() != null && StringsKt.indexOf(uri.getHost(), "youtube.com", 0, true) != -1){
							return super.shouldOverrideUrlLoading(view, url);
						}
						// Events from the player page arrive as ytplayer:// URLs
						if(Intrinsics.areEqual(uri.getScheme(), "ytplayer")){
							handleBridgeUrl(uri);
							return true;
						}
						if(Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https")){
							// A URL that is not whitelisted has already been handed to
							// host.openUrl inside isWhitelistedUrl, so it is blocked here.
							return isWhitelistedUrl(url) ? super.shouldOverrideUrlLoading(view, url) : true;
						}
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
	}
	/**
	 * Sends the getter, and the callback later stores the parsed position and reapplies the
	 * hide-captions script. The method returns the cached time from before this query, because
	 * evaluateJavascript reports results asynchronously.
	 */
	private double queryCurrentTime(){
		Function1 handleQuery = new Function1(){
			public void storeCurrentTime(String result){
				Intrinsics.checkNotNullParameter(result, "it");
				currentTime = StringUtilsKt.parseLeadingDouble(result);
				runHideCaptionsJs();
			}

			@Override
			public Object invoke(Object value){
				storeCurrentTime((String)value);
				return Unit.INSTANCE;
			}
		};
		runScript("player.getCurrentTime();", handleQuery);
		return currentTime;
	}
	private double queryDuration(){
		Function1 handleQuery = new Function1(){
			public void storeDuration(String result){
				Intrinsics.checkNotNullParameter(result, "it");
				duration = StringUtilsKt.parseLeadingDouble(result);
			}

			@Override
			public Object invoke(Object value){
				storeDuration((String)value);
				return Unit.INSTANCE;
			}
		};
		runScript("player.getDuration();", handleQuery);
		return duration;
	}
	/**
	 * Each pattern is tried case-insensitively with find, so a match anywhere in the URL is
	 * enough, though every pattern starts with ^. A URL that matches none is opened through
	 * host.openUrl before false is returned.
	 */
	private boolean isWhitelistedUrl(String url){
		ArrayList<String> patterns = (ArrayList<String>)CollectionsKt.arrayListOf(new String[]{
			"^http(s)://(www.)youtube.com/embed/(.*)$",
			"^http(s)://pubads.g.doubleclick.net/pagead/conversion/",
			"^http(s)://accounts.google.com/o/oauth2/(.*)$",
			"^https://content.googleapis.com/static/proxy.html(.*)$",
			"^https://tpc.googlesyndication.com/sodar/(.*).html$"
		});
		for(String pattern:patterns){
			if(new Regex(pattern, RegexOption.IGNORE_CASE).find(url, 0) != null){
				return true;
			}
		}
		host.openUrl(url, null);
		return false;
	}
	private static final void ignoreResult(String result){}
	private boolean queryMuted(){
		Function1 handleQuery = new Function1(){
			public void storeMuted(String result){
				Intrinsics.checkNotNullParameter(result, "it");
				// Boolean.parseBoolean gives true only for the text true, in any letter case; any
				// other result stores false.
				muted = Boolean.parseBoolean(result);
			}

			@Override
			public Object invoke(Object value){
				storeMuted((String)value);
				return Unit.INSTANCE;
			}
		};
		runScript("player.isMuted();", handleQuery);
		return muted;
	}
	private void handleBridgeUrl(Uri uri){
		String func = uri.getHost();
		String data;
		String data2;
		if(uri.getQuery() != null){
			Map<String, String> params = StringUtilsKt.parseQueryPairs(uri.getQuery());
			String dataValue = params.get("data");
			String data2Value = params.get("data2");
			data = dataValue != null ? dataValue : "";
			data2 = data2Value != null ? data2Value : "";
		}else{
			data = "";
			data2 = "";
		}
		if(Intrinsics.areEqual(func, "onReady")){
			queryAllSettings();
			startReadyTimer();
		}else if(Intrinsics.areEqual(func, "onStateChange")){
			PlayerState state = data.length() > 0 ? parseState(data) : PlayerState.Unknown;
			if(state == PlayerState.Playing){
				// The play timer reports the Playing state shortly afterwards
				startPlayTimer();
			}else{
				// Any other state cancels a pending Playing report first, so a Playing then a
				// Paused event within the 5 ms delay ends as Paused.
				cancelPlayTimer();
				setPlayerState(state);
			}
		}else if(Intrinsics.areEqual(func, "onPlaybackQualityChange")){
			PlaybackQuality q = data.length() > 0 ? parseQuality(data) : PlaybackQuality.Unknown;
			listener.onPlaybackQualityChanged(this, q);
		}else if(Intrinsics.areEqual(func, "onError")){
			PlayerError err = data.length() > 0 ? parseError(data) : PlayerError.Unknown;
			listener.onError(this, err);
		}else if(Intrinsics.areEqual(func, "onPlayTime")){
			// Only this event pushes the position to the listener; polled getCurrentTime results
			// only update the field.
			if(data.length() > 0){
				currentTime = StringUtilsKt.parseLeadingDouble(data);
				listener.onCurrentTime(this, currentTime);
			}
		}else if(Intrinsics.areEqual(func, "onYTYT")){
			// data names the queried player function, data2 holds its result
			if(data.length() > 0 && data2.length() > 0){
				// Function names not listed here fall through the switch with no effect.
				switch(data){
					case "player.getPlayerState":
						PlayerState state = parseState(data2);
						setPlayerState(state);
						break;
					case "player.getPlaybackRate":
						playbackRate = StringUtilsKt.parseLeadingFloat(data2);
						break;
					case "player.isMuted":
						muted = Boolean.parseBoolean(data2);
						break;
					case "player.getVolume":
						int levelNum = StringUtilsKt.parseLeadingInt(data2);
						volume = (float)Math.ceil(levelNum/100f);
						break;
					case "player.getCurrentTime":
						double time = StringUtilsKt.parseLeadingDouble(data2);
						currentTime = time;
						break;
					case "player.getDuration":
						duration = StringUtilsKt.parseLeadingDouble(data2);
						break;
				}
			}
		}
	}
	// Repeats the seek until the position is near the target or the attempts run out
	private void checkSeekComplete(){
		// Post-increment: the check uses the count from before this tick. With a target of 120 and
		// a position stuck at 30, ticks 1 to 5 each resend the seek, and tick 6 (count 5) finishes
		// about 600 ms after seekTo.
		boolean seekExhausted = seekAttempts++ >= maxSeekAttempts;
		// Being within 5 seconds counts as done: a target of 120 with currentTime 117 completes on
		// the first tick.
		if(seekExhausted || !(Math.abs(currentTime - seekTarget) > 5.0)){
			cancelSeekTimer();
			if(onSeekFinished != null){
				onSeekFinished.invoke();
			}
		}else if(!seekExhausted){
			seekToTarget();
		}
	}
	/**
	 * Exact, case-sensitive match on the quality names; HD720, for example, needs the text hd720.
	 */
	private PlaybackQuality parseQuality(String qText){
		PlaybackQuality q;
		if(Intrinsics.areEqual(qText, "small")){
			q = PlaybackQuality.Small;
		}else if(Intrinsics.areEqual(qText, "medium")){
			q = PlaybackQuality.Medium;
		}else if(Intrinsics.areEqual(qText, "large")){
			q = PlaybackQuality.Large;
		}else if(Intrinsics.areEqual(qText, "hd720")){
			q = PlaybackQuality.HD720;
		}else if(Intrinsics.areEqual(qText, "hd1080")){
			q = PlaybackQuality.HD1080;
		}else if(Intrinsics.areEqual(qText, "highres")){
			q = PlaybackQuality.HighRes;
		}else if(Intrinsics.areEqual(qText, "auto")){
			q = PlaybackQuality.Auto;
		}else if(Intrinsics.areEqual(qText, "default")){
			q = PlaybackQuality.Default;
		}else{
			q = PlaybackQuality.Unknown;
		}
		return q;
	}

	/**
	 * Works like queryCurrentTime: the rate is stored in the asynchronous callback, which also
	 * reapplies the hide-captions script, while the return value is the previously cached rate.
	 */
	private float queryPlaybackRate(){
		Function1 handleQuery = new Function1(){
			public void storePlaybackRate(String result){
				Intrinsics.checkNotNullParameter(result, "it");
				playbackRate = StringUtilsKt.parseLeadingFloat(result);
				runHideCaptionsJs();
			}

			@Override
			public Object invoke(Object value){
				storePlaybackRate((String)value);
				return Unit.INSTANCE;
			}
		};
		runScript("player.getPlaybackRate();", handleQuery);
		return playbackRate;
	}
	/**
	 * Exact string match, so 02 or a padded " 2" gives Unknown.
	 */
	private PlayerError parseError(String eText){
		PlayerError err;
		if(Intrinsics.areEqual(eText, "2")){
			err = PlayerError.InvalidParam;
		}else if(Intrinsics.areEqual(eText, "5")){
			err = PlayerError.HTML5Error;
		}else if(Intrinsics.areEqual(eText, "100") || Intrinsics.areEqual(eText, "105")){
			err = PlayerError.VideoNotFound;
		}else if(Intrinsics.areEqual(eText, "101") || Intrinsics.areEqual(eText, "150")){
			err = PlayerError.NotEmbeddable;
		}else{
			err = PlayerError.Unknown;
		}
		return err;
	}
	/**
	 * The callback goes through setPlayerState, so the listener hears only real changes.
	 */
	private PlayerState queryPlayerState(){
		Function1 handleQuery = new Function1(){
			public void storePlayerState(String result){
				Intrinsics.checkNotNullParameter(result, "it");
				PlayerState state = parseState(result);
				setPlayerState(state);
			}

			@Override
			public Object invoke(Object value){
				storePlayerState((String)value);
				return Unit.INSTANCE;
			}
		};
		runScript("player.getPlayerState();", handleQuery);
		return playerState;
	}
	/**
	 * Exact string equality, so a value such as 1.0 does not match the playing code and gives
	 * Unknown.
	 */
	private PlayerState parseState(String sText){
		PlayerState s;
		if(Intrinsics.areEqual(sText, unstartedCode)){
			s = PlayerState.Unstarted;
		}else if(Intrinsics.areEqual(sText, endedCode)){
			s = PlayerState.Ended;
		}else if(Intrinsics.areEqual(sText, playingCode)){
			s = PlayerState.Playing;
		}else if(Intrinsics.areEqual(sText, pausedCode)){
			s = PlayerState.Paused;
		}else if(Intrinsics.areEqual(sText, bufferingCode)){
			s = PlayerState.Buffering;
		}else if(Intrinsics.areEqual(sText, queuedCode)){
			s = PlayerState.Queued;
		}else{
			s = PlayerState.Unknown;
		}
		return s;
	}
	/**
	 * Each cancel method stops its timer and nulls the field, so a second call, or a call before
	 * any start, does nothing.
	 */
	private void cancelPlayTimer(){
		if(playStateTimer != null){
			playStateTimer.cancel();
			playStateTimer = null;
		}
	}
	private void cancelProgressTimer(){
		if(progressTimer != null){
			progressTimer.cancel();
			progressTimer = null;
		}
	}
	private void cancelReadyTimer(){
		if(readyTimer != null){
			readyTimer.cancel();
			readyTimer = null;
		}
	}
	private void cancelSeekTimer(){
		if(seekTimer != null){
			seekTimer.cancel();
			seekTimer = null;
		}
	}
	private void cancelPollingTimers(){
		cancelSettingsTimer();
		cancelCurrentTimeTimer();
	}
	private void cancelSettingsTimer(){
		if(settingsTimer != null){
			settingsTimer.cancel();
			settingsTimer = null;
		}
	}
	private void cancelCurrentTimeTimer(){
		if(currentTimeTimer != null){
			currentTimeTimer.cancel();
			currentTimeTimer = null;
		}
	}
	private void startPlayTimer(){
		cancelPlayTimer();
		// A one-shot Timer 5 ms out; its task posts to the host Handler, and Playing is reported
		// there.
		playStateTimer = new Timer();
		playStateTimer.schedule(new TimerTask(){
				private static final void onPlayTimerFired(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.cancelPlayTimer();
					YouTubePlayerView.PlayerState state = PlayerState.Playing;
					owner.setPlayerState(state);
				}

				@Override
				public void run(){
					getAct().getHandler().post(()->{onPlayTimerFired(YouTubePlayerView.this);});
				}
			}, 5L);
	}

	private void startProgressTimer(){
		cancelProgressTimer();
		// Zero marks the next Playing tick as the first, which only records a position.
		lastPlayTime = 0.0;
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask(){
				private static final void resumePlayback(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.playVideo();
				}

				private static final void stopProgressTimerTick(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.cancelProgressTimer();
				}

				private static final void resumePlaybackLate(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.playVideo();
				}

				@Override
				public void run(){
					PlayerState state = getPlayerState();
					Handler handler = getAct().getHandler();
					YouTubePlayerView owner = YouTubePlayerView.this;
					Runnable task;
					switch(state){
						case Playing:
							// The first Playing tick only records the position to compare against
							// 200 ms later.
							if(MathUtilsKt.isZero(this, lastPlayTime)){
								lastPlayTime = getCurrentTime();
								return;
							}
							// Playback has advanced past the last check: stop watching, else play again
							double t = getCurrentTime();
							// Playback must advance by more than 0.2 s in one 200 ms period. From
							// 12.0, a reading of 12.3 stops the timer, while 12.1 calls playVideo
							// again, which restarts this timer with a zero baseline.
							double expectedTime = lastPlayTime + 0.2;
							task = t > expectedTime ? ()->{stopProgressTimerTick(owner);} : ()->{resumePlaybackLate(owner);};
							break;
						// A paused or buffering player gets playVideo again, and each call
						// restarts this timer, until it reports Playing.
						case Paused:
						case Buffering:
							task = ()->{resumePlayback(owner);};
							break;
						// Other states leave the timer running without acting.
						default:
							return;
					}
					handler.post(task);
				}
			}, 200L, 200L);
	}
	private void startReadyTimer(){
		cancelReadyTimer();
		readyTimer = new Timer();
		readyTimer.schedule(new TimerTask(){
				private static final void onReadyTimerFired(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.cancelReadyTimer();
					owner.runHideCaptionsJs();
					// ready is set before listener.onReady runs, so listener code can already seek
					// or play with ready true.
					owner.ready = true;
					owner.getListener().onReady(owner);
					// Polling starts only after ready, so no timer refreshes currentTime before
					// that point.
					owner.startPollingTimers();
				}

				@Override
				public void run(){
					getAct().getHandler().post(()->{onReadyTimerFired(YouTubePlayerView.this);});
				}
			}, 200L);
	}
	private void startSeekTimer(){
		cancelSeekTimer();
		seekTimer = new Timer();
		// Checks every 100 ms; it is cancelled only when checkSeekComplete finishes, or by a new
		// seekTo, pauseVideo or reset.
		seekTimer.schedule(new TimerTask(){
				private static final void onSeekTick(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.checkSeekComplete();
				}

				@Override
				public void run(){
					getAct().getHandler().post(()->{onSeekTick(YouTubePlayerView.this);});
				}
			}, 100L, 100L);
	}
	private void startPollingTimers(){
		startSettingsTimer();
		startCurrentTimeTimer();
	}
	private void startSettingsTimer(){
		cancelSettingsTimer();
		settingsTimer = new Timer();
		// Polls rate, mute and volume every 2 s, first after 2 s.
		settingsTimer.schedule(new TimerTask(){
				private static final void onSettingsTick(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.querySettings();
				}

				@Override
				public void run(){
					getAct().getHandler().post(()->{onSettingsTick(YouTubePlayerView.this);});
				}
			}, 2000L, 2000L);
	}
	private void startCurrentTimeTimer(){
		cancelCurrentTimeTimer();
		currentTimeTimer = new Timer();
		// Polls the current time every 100 ms; these results feed checkSeekComplete and the
		// progress timer.
		currentTimeTimer.schedule(new TimerTask(){
				private static final void onCurrentTimeTick(YouTubePlayerView owner){
					Intrinsics.checkNotNullParameter(owner, "owner");
					owner.queryTime();
				}

				@Override
				public void run(){
					getAct().getHandler().post(()->{onCurrentTimeTick(YouTubePlayerView.this);});
				}
			}, 100L, 100L);
	}
	private void sendSeek(double time){
		// Negative times are sent as 0.0, and doubles print with a decimal point, so 12 becomes
		// player.seekTo(12.0, true);.
		String script = "player.seekTo(" + Math.max(0.0, time) + ", true);";
		runScript(script, SeekCallback.INSTANCE);
	}
	private void seekToTarget(){
		sendSeek(seekTarget);
	}
	/**
	 * When isSdkAtLeast(19) holds, evaluateJavascript passes the result to the callback. Otherwise
	 * the script is wrapped in a javascript: URL that calls the page's ytyt function; the callback
	 * is never called, and results can only come back through the onYTYT bridge event.
	 */
	private void runScript(String script, Function1 callback){
		if(AppContext.instance.getDevice().isSdkAtLeast(19)){
			evaluateJavascript(script, result->{invokeCallback(callback, result);});
		}else{
			loadUrl("javascript:ytyt('" + script + "')");
		}
	}
	/**
	 * Static bridge from the ValueCallback to the Kotlin function; a null result fails the
	 * not-null check before onResult runs.
	 */
	private static final void invokeCallback(Function1 onResult, String result){
		Intrinsics.checkNotNullParameter(onResult, "$onResult");
		Intrinsics.checkNotNullExpressionValue(result, "it");
		onResult.invoke(result);
	}
	/**
	 * Full refresh sent when the page reports onReady; each query stores its result
	 * asynchronously.
	 */
	private void queryAllSettings(){
		queryDuration();
		queryPlayerState();
		queryPlaybackRate();
		queryMuted();
		queryVolume();
		queryCurrentTime();
	}
	/**
	 * The 2 s poll leaves out duration, state and time; the time has its own 100 ms poll, and
	 * state changes come from onStateChange events.
	 */
	private void querySettings(){
		queryPlaybackRate();
		queryMuted();
		queryVolume();
	}
	private void queryTime(){
		queryCurrentTime();
	}
	private float queryVolume(){
		Function1 handleQuery = new Function1(){
			public void storeVolume(String result){
				Intrinsics.checkNotNullParameter(result, "it");
				int levelNum = StringUtilsKt.parseLeadingInt(result);
				volume = (float)Math.ceil(levelNum/100f);
			}

			@Override
			public Object invoke(Object value){
				storeVolume((String)value);
				return Unit.INSTANCE;
			}
		};
		runScript("player.getVolume();", handleQuery);
		return volume;
	}
	/**
	 * The only place playerState is assigned, so listener.onStateChanged fires only on a real
	 * transition.
	 */
	private void setPlayerState(PlayerState state){
		if(state != playerState){
			playerState = state;
			listener.onStateChanged(this, state);
		}
	}
}
