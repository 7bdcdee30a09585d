/*
 * Checks the web-view plug-in in a Robolectric activity, where each WebViewShow is expected to add
 * one layout to the content frame, with the WebView at index 0 and the close ImageView at index 1.
 * The tests fire page events through the view's own WebViewClient and read margins against the
 * display size taken in setUp. Unlike the UC test, sent here neither clears nor checks for other
 * calls, so messages add up over a test, and a repeated message must be counted with times.
 */
package com.xl.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Only recorded by Robolectric's WebView shadow; no page is fetched.
	 */
	private static final String URL = "https://example.com/notice";
	private MockedStatic<UnityPlayer> unity;
	private Activity activity;
	private MainActivity plugin;
	/**
	 * Display size in pixels, the base for every expected margin.
	 */
	private int width, height;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		width = size.x;
		height = size.y;
		unity = mockStatic(UnityPlayer.class);
		plugin = new MainActivity();
		plugin.WebViewSetCallback("WebViewListener");
	}

	@After
	public void tearDown() {
		unity.close();
	}

	private void sent(String method, String message) {
		unity.verify(() -> UnityPlayer.UnitySendMessage("WebViewListener", method, message));
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	/** The child at index of the layout that the plug-in added last. */
	private View shown(int index) {
		ViewGroup content = content();
		// The last child is read because each show adds its layout at the end of the content
		// frame.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return layout.getChildAt(index);
	}

	private static void assertMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// The four margins are compared as one string, so a failure shows all four at once.
		assertEquals(left + "," + top + "," + right + "," + bottom, p.leftMargin + "," + p.topMargin + "," + p.rightMargin + "," + p.bottomMargin);
	}

	@Test
	public void showLoadsThePageInsideItsMarginsWithTheClosePicture() {
		plugin.WebViewShow(URL, 10, 20, 30, 40, 1, 1.0f, "close");
		WebView web = (WebView) shown(0);
		ImageView close = (ImageView) shown(1);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		// Until the page finishes, the view keeps its size but is moved by width - 10 across and
		// height - 20 down, off the screen: on a 480x800 screen the margins are 480, 800, -440,
		// -740.
		assertMargins(web, width, height, 40 - width, 60 - height);
		assertNotNull(close.getDrawable());
		web.getWebViewClient().onPageStarted(web, URL, null);
		web.getWebViewClient().onPageFinished(web, URL);
		assertMargins(web, 10, 20, 30, 40);
		assertEquals(View.VISIBLE, close.getVisibility());
		sent("OnLoadStart", URL);
		sent("OnLoadFinish", URL);
	}

	@Test
	public void closeButtonSitsInItsCornerAndHidesUntilTheLoadEndsForOneToFour() {
		// At scale 2.0 the button side is a fifth of the shorter screen side: 480x800 gives 960 /
		// 10 = 96 pixels.
		int btn = Math.min(width, height) * 2 / 10;
		for (int position = 1; position <= 8; position++) {
			plugin.WebViewShow(URL, 10, 20, 30, 40, position, 2.0f, "close");
			View close = shown(1);
			// Positions 1 to 4 and 5 to 8 name the same corners: top-left, top-right,
			// bottom-right, bottom-left. The button sits inside the page margins, e.g. top-right
			// ends 30 pixels from the right edge and 20 from the top.
			switch ((position - 1) % 4) {
			case 0: assertMargins(close, 10, 20, width - 10 - btn, height - 20 - btn); break;
			case 1: assertMargins(close, width - 30 - btn, 20, 30, height - 20 - btn); break;
			case 2: assertMargins(close, width - 30 - btn, height - 40 - btn, 30, 40); break;
			default: assertMargins(close, 10, height - 40 - btn, width - 10 - btn, 40);
			}
			// Positions 1 to 4 keep the button GONE until the load ends; positions 5 to 8 show it
			// at once.
			assertEquals(position < 5 ? View.GONE : View.VISIBLE, close.getVisibility());
		}
	}

	@Test
	public void failedLoadMovesTheViewInsideItsMargins() {
		plugin.WebViewShow(URL, 10, 20, 30, 40, 1, 1.0f, "close");
		WebView web = (WebView) shown(0);
		// An error is expected to do what a finished load does to the margins and the button, but
		// to send OnLoadFaile, the name as written.
		web.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", URL);
		assertMargins(web, 10, 20, 30, 40);
		assertEquals(View.VISIBLE, shown(1).getVisibility());
		sent("OnLoadFaile", URL);
	}

	@Test
	public void tapOnCloseOrWebViewCloseSendsOnClosed() {
		// Position 5 makes the button visible at once.
		plugin.WebViewShow(URL, 10, 20, 30, 40, 5, 1.0f, "close");
		WebView web = (WebView) shown(0);
		shown(1).performClick();
		// Closing is expected to remove the whole layout and destroy the WebView.
		assertEquals(0, content().getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
		sent("OnClosed", "");
		// A page event after the close is still expected to send OnLoadFinish.
		web.getWebViewClient().onPageFinished(web, URL);
		sent("OnLoadFinish", URL);
		// WebViewClose with nothing shown still sends OnClosed, so two have been sent in all.
		plugin.WebViewClose();
		unity.verify(() -> UnityPlayer.UnitySendMessage("WebViewListener", "OnClosed", ""), times(2));
	}

	@Test
	public void secondShowReplacesTheFirstPage() {
		plugin.WebViewShow(URL, 10, 20, 30, 40, 1, 1.0f, "close");
		WebView first = (WebView) shown(0);
		plugin.WebViewShow(URL + "/2", 10, 20, 30, 40, 1, 1.0f, "close");
		assertEquals(1, content().getChildCount());
		assertTrue(shadowOf(first).wasDestroyCalled());
		assertEquals(URL + "/2", shadowOf((WebView) shown(0)).getLastLoadedUrl());
	}

	@Test
	public void setCallbackSendsLaterMessagesToTheNewObject() {
		plugin.WebViewSetCallback("GameManager");
		plugin.WebViewClose();
		unity.verify(() -> UnityPlayer.UnitySendMessage("GameManager", "OnClosed", ""));
	}
}
