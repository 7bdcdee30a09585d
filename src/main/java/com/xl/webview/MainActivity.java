/*
 * Displays a web page in an overlay above the Unity activity, with an optional close image, and
 * reports load starts, finishes, errors and closing to a Unity GameObject. WebViewShow tears down
 * any previous overlay, builds a new one through WebViewCreateUI, and parks the WebView off
 * screen. It stores the target margins, which the WebViewClient callbacks apply once loading
 * finishes or fails. The instance fields hold the current views and margins shared by show, the
 * load callbacks and WebViewClose, which removes every view and nulls the fields.
 */
package com.xl.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class MainActivity {
	private Activity act = UnityPlayer.currentActivity;
	private FrameLayout layout;
	private int screenWidth, screenHeight;
	private int marginLeft, marginTop, marginRight, marginBottom;
	private WebView webView;
	private ImageView ivClose;
	private static String webViewObjName = "WebViewListener";
	
	public void WebViewShow(final String url, final int left, final int top, final int right, final int bottom, final int closePosition, final float closeScale, final String closePicName) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				
				// The display size is read on every show, so the off-screen and close-button math
				// follows the current orientation.
				screenWidth = act.getWindowManager().getDefaultDisplay().getWidth() ;
				screenHeight = act.getWindowManager().getDefaultDisplay().getHeight() ;
				
				// 销毁已有UI
				if(ivClose != null) { layout.removeView(ivClose); ivClose = null; }
				if(webView != null) { layout.removeView(webView); webView.destroy(); webView = null; }
				if(layout != null) { ((ViewGroup) layout.getParent()).removeView(layout); layout = null; }
				WebViewCreateUI();
				marginLeft = left;
				marginTop = top;
				marginRight = right;
				marginBottom = bottom;
				
				/* 显示并浏览, 加载完成前先放在屏幕外 */
				FrameLayout.LayoutParams parWebView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
				// The view keeps its final size but starts off screen. With a 1080x1920 screen and
				// margins 100, 200, 100, 200, the margins become (1080, 1920, -880, -1520), giving
				// the final size of 880x1520.
				parWebView.setMargins(screenWidth, screenHeight, left+right-screenWidth, top+bottom-screenHeight);
				webView.setLayoutParams(parWebView);
				webView.loadUrl(url);
				webView.setVisibility(View.VISIBLE);
				
				/* 设置关闭按钮 */
				int btnId = act.getResources().getIdentifier(closePicName, "drawable", act.getApplicationInfo().packageName);
				ivClose.setImageResource(btnId);
				FrameLayout.LayoutParams parClose = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
				// The button is square, sized from the shorter screen side. A shorter side of 1080
				// with closeScale 1.5 gives 162 px.
				int btnSize = (int) ((screenWidth < screenHeight ? screenWidth : screenHeight) * closeScale/10.0f);
				// Slots 1-4 and 5-8 map to the same four corners. Slot 0 or any other value parks
				// the button past the screen's bottom-right edge.
				switch(closePosition) {
				case 1: // 左上
				case 5:
					// Setting the opposite margins to screenWidth-left-btnSize and
					// screenHeight-top-btnSize leaves exactly btnSize in each direction.
					parClose.setMargins(left, top, screenWidth-left-btnSize, screenHeight-top-btnSize);
					break;
				case 2: // 右上
				case 6:
					parClose.setMargins(screenWidth-right-btnSize, top, right, screenHeight-top-btnSize);
					break;
				case 3: // 右下
				case 7:
					parClose.setMargins(screenWidth-right-btnSize, screenHeight-bottom-btnSize, right, bottom);
					break;
				case 4: // 左下
				case 8:
					parClose.setMargins(left, screenHeight-bottom-btnSize, screenWidth-left-btnSize, bottom);
					break;
				// 默认
				case 0:
				default:
					parClose.setMargins(screenWidth, screenHeight, 0, 0);
					break;
				}
				ivClose.setLayoutParams(parClose);
				// Slots below 5 start hidden and are revealed by onPageFinished or
				// onReceivedError. Slots 5-8 show immediately.
				ivClose.setVisibility(closePosition < 5 ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	/**
	 * Expects the UI thread: it is not posted itself, and WebViewShow calls it from inside its own
	 * Runnable.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void WebViewCreateUI() {
		// 创建布局框架
		layout = new FrameLayout(act);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// addContentView places the frame on top of the activity's existing content rather than
		// replacing it.
		act.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	
		// 设置显示网页
		webView = new WebView(act);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 其他浏览行为设置, 比如显示js弹窗, 页面跳转, 页面加载完成...
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				UnityPlayer.UnitySendMessage(webViewObjName, "OnLoadStart", url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Load callbacks can still arrive after WebViewClose has cleared the fields, or from a view
				// that a later WebViewShow replaced; only the view on show is moved.
				// WebViewClose clears ivClose together with webView, so it is set whenever webView
				// is.
				if(view == webView) {  // 加载完成后移回设定的位置
					try {
						// Blocks the UI thread for 100 ms before moving the view into place.
						Thread.sleep(100); 
					} catch (InterruptedException e) { }
					FrameLayout.LayoutParams parWebView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
					parWebView.setMargins(marginLeft, marginTop, marginRight, marginBottom);
					webView.setLayoutParams(parWebView);
					// Reveals the close image that slots below 5 kept hidden.
					if(!ivClose.isShown()) { ivClose.setVisibility(View.VISIBLE); }
				}
				// Sent for every finished load, even one from a replaced view.
				UnityPlayer.UnitySendMessage(webViewObjName, "OnLoadFinish", url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(view == webView) {  // 出错时同样移回设定的位置
					try {
						Thread.sleep(100); 
					} catch (InterruptedException e) { }
					FrameLayout.LayoutParams parWebView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
					parWebView.setMargins(marginLeft, marginTop, marginRight, marginBottom);
					webView.setLayoutParams(parWebView);
					if(!ivClose.isShown()) { ivClose.setVisibility(View.VISIBLE); }
				}
				// The error message is named "OnLoadFaile" and carries the failing URL.
				UnityPlayer.UnitySendMessage(webViewObjName, "OnLoadFaile", failingUrl);
			}
		});
		// The view stays GONE until WebViewShow sets its margins and makes it visible.
		webView.setVisibility(View.GONE);
		layout.addView(webView);
		
		// 设置关闭按钮, 默认隐藏
		ivClose =  new ImageView(act);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewClose();
			}
		});
		ivClose.setVisibility(View.GONE);
		layout.addView(ivClose);
	}
	
	public void WebViewClose() {
		act.runOnUiThread(new Runnable() {
			public void run() {
				// Performs the same teardown as WebViewShow. OnClosed is sent even when nothing
				// was open.
				if(ivClose != null) { layout.removeView(ivClose); ivClose = null; }
				if(webView != null) { layout.removeView(webView); webView.destroy(); webView = null; }
				if(layout != null) { ((ViewGroup) layout.getParent()).removeView(layout); layout = null; }
				UnityPlayer.UnitySendMessage(webViewObjName, "OnClosed", "");
			}
		});
	}
	
	/**
	 * Static, so the new target applies to messages from every instance.
	 */
	public void WebViewSetCallback(final String objName) {
		webViewObjName = objName;
	}
}
