/*
 * Supplies the WebChromeClient that YouTubePlayerView installs. Its only added behaviour is in
 * getDefaultVideoPoster, which returns a non-null poster bitmap in every case. Every other
 * override passes its arguments to the WebChromeClient implementation and returns that result
 * unchanged. Dialogs, permission prompts, console messages, custom views, file choosers and window
 * requests therefore all get the platform's default handling.
 */
package captions;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public final class PlayerChromeClient extends WebChromeClient{
	/**
	 * Package-private, so instances are created inside the captions package, as in the
	 * YouTubePlayerView constructor.
	 */
	PlayerChromeClient(){}

	/**
	 * Falls back to a 1x1 RGB_565 bitmap when the platform returns null, so callers get a bitmap
	 * in every case.
	 */
	@Override
	public Bitmap getDefaultVideoPoster() {
		Bitmap poster = super.getDefaultVideoPoster();
		if(poster == null){
			// RGB_565 uses 2 bytes per pixel, so this fallback holds only 2 bytes of pixel data.
			poster = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		}
		return poster;
	}

	@Override
	public View getVideoLoadingProgressView(){
		return super.getVideoLoadingProgressView();
	}

	/**
	 * Visited-history lookups and window creation and closing are forwarded unchanged.
	 */
	@Override
	public void getVisitedHistory(ValueCallback callback){
		super.getVisitedHistory(callback);
	}

	@Override
	public void onCloseWindow(WebView window){
		super.onCloseWindow(window);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceId){
		super.onConsoleMessage(message, lineNumber, sourceId);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage){
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater){
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt(){
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback){
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onHideCustomView(){
		super.onHideCustomView();
	}

	/**
	 * Returning super's value leaves alert, confirm, prompt and before-unload dialogs to WebView's
	 * default handling.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result){
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result){
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result){
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result){
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsTimeout(){
		return super.onJsTimeout();
	}

	/**
	 * Permission requests and their cancellation reach WebChromeClient's own handling unchanged.
	 */
	@Override
	public void onPermissionRequest(PermissionRequest request){
		super.onPermissionRequest(request);
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request){
		super.onPermissionRequestCanceled(request);
	}

	/**
	 * Progress, title and icon updates are not observed here; each one only calls super.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress){
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon){
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title){
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed){
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onRequestFocus(WebView view){
		super.onRequestFocus(view);
	}

	/**
	 * Both custom-view variants delegate, so full-screen views requested by the page get default
	 * handling.
	 */
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback){
		super.onShowCustomView(view, requestedOrientation, callback);
	}

	/**
	 * File chooser requests return whatever the base class returns.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
		return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}
}
