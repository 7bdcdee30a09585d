/*
 * Runs a script of lines, one at a time, against a Robolectric activity that is made
 * UnityPlayer.currentActivity before the first line. A line whose first word names a class goes to
 * call, which keeps one object per class name in plugins and runs its public method by reflection,
 * turning the words into arguments. The page and tap lines act on the first WebView or ImageView
 * that find meets under the content frame, and screen prints that tree. After each line the main
 * looper is idled, so work a line posts to the main thread is done before the next line runs.
 */
package com.xl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

/**
 * Plays Unity's part, and the device's and the player's, for the two plug-ins:
 * mvn -B -q test -Dtest=UnityHostExample -Dcalls=FILE (without -Dcalls, unity-host-example.txt beside it).
 * Each line is a C# call, "class method args...", or one of page-loaded, page-failed, tap-close, screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Keyed by the class name exactly as the script writes it, so later lines for that class reach
	 * the same object and see whatever state earlier calls left in it.
	 */
	private final Map<String, Object> plugins = new HashMap<>();
	private Activity activity;

	@Test
	public void run() throws Exception {
		// setup() takes the activity through create, start and resume, so its content frame exists
		// before any line searches it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Assigned before the first line, which may be the first to load a plug-in class through
		// Class.forName in call.
		UnityPlayer.currentActivity = activity;
		// An empty property is treated like an absent one, and the bundled resource is read
		// instead.
		String calls = System.getProperty("calls", "");
		try (BufferedReader in = calls.isEmpty()
				? new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("unity-host-example.txt"), StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(calls))) {
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				// The check runs after trim, so blank lines and indented # lines are skipped too.
				if (line.isEmpty() || line.startsWith("#")) continue;
				System.out.println("> " + line);
				// Split on runs of whitespace, so no argument can itself hold a space: a String
				// parameter always gets exactly one word.
				play(line.split("\\s+"));
				// Runs everything queued on the main looper, such as Handler posts, so views a
				// call adds are in the tree when the next line looks for them.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private void play(String[] words) throws Exception {
		View content = activity.findViewById(android.R.id.content);
		switch (words[0]) {
		// The display size is printed first so that the margins screen prints after it can be read
		// against it.
		case "screen":
			Point size = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(size);
			System.out.println("  screen " + size.x + "x" + size.y);
			screen((ViewGroup) content);
			return;
		case "page-loaded":
		case "page-failed":
		case "tap-close":
			// Depth-first, first match wins: if several WebViews are in the tree, only the first
			// one found is driven.
			WebView web = find(WebView.class, content);
			if (web == null) {
				System.out.println("  no web view is shown");
			} else if (words[0].equals("tap-close")) {
				ImageView close = find(ImageView.class, content);
				// performClick runs the click listener at once, on this thread; a button that is
				// not VISIBLE is reported instead, as a player could not tap it.
				if (close.getVisibility() == View.VISIBLE) close.performClick();
				else System.out.println("  the close button is hidden");
			} else {
				// Robolectric's shadow records the last URL given to loadUrl, and the page events
				// below are reported for that URL.
				String url = shadowOf(web).getLastLoadedUrl();
				WebViewClient client = web.getWebViewClient();
				// onPageStarted always comes first, then either onPageFinished or onReceivedError,
				// in the order a device reports a page load.
				client.onPageStarted(web, url, null);
				if (words[0].equals("page-loaded")) client.onPageFinished(web, url);
				else client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
			}
			return;
		default:
			// Any other first word is taken as a class name, with the method name as the second
			// word.
			call(words);
		}
	}

	/** What AndroidJavaObject does: one object a class, the method found by name and argument count. */
	private void call(String[] words) throws Exception {
		Object plugin = plugins.get(words[0]);
		if (plugin == null) {
			// The first line naming a class creates it through its no-argument constructor; an
			// unknown class or a missing constructor throws and ends the run.
			plugin = Class.forName(words[0]).getDeclaredConstructor().newInstance();
			plugins.put(words[0], plugin);
		}
		Method method = null;
		// getMethods also lists inherited public methods, in no fixed order, so if two overloads
		// share the name and argument count, the last one listed is used.
		for (Method m : plugin.getClass().getMethods()) {
			if (m.getName().equals(words[1]) && m.getParameterCount() == words.length - 2) method = m;
		}
		if (method == null) throw new NoSuchMethodException(words[1] + " with " + (words.length - 2) + " arguments");
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < args.length; i++) {
			String word = words[i + 2];
			// Only int, float and boolean are converted; for the line "C m 5 true", a method
			// m(int, boolean) gets 5 and true. Integer.valueOf throws on "1.0", and
			// Boolean.valueOf gives false for any word but "true" (case ignored). Every other
			// parameter gets the word as a String.
			if (types[i] == int.class) args[i] = Integer.valueOf(word);
			else if (types[i] == float.class) args[i] = Float.valueOf(word);
			else if (types[i] == boolean.class) args[i] = Boolean.valueOf(word);
			else args[i] = word;
		}
		// An exception thrown inside the plug-in method comes out wrapped in
		// InvocationTargetException and ends the run.
		Object result = method.invoke(plugin, args);
		// A null result prints "returned null"; a void method prints nothing.
		if (method.getReturnType() != void.class) System.out.println("  returned " + result);
	}

	private void screen(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			// Every child's layout params must be MarginLayoutParams, or the cast throws.
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Any value that is neither VISIBLE nor GONE is printed as invisible.
			String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
			System.out.println("  " + view.getClass().getSimpleName() + " " + visibility + ", margins left " + p.leftMargin + " top " + p.topMargin
					+ " right " + p.rightMargin + " bottom " + p.bottomMargin
					+ (view instanceof ImageView ? (((ImageView) view).getDrawable() != null ? ", with its picture" : ", no picture") : ""));
			// Depth-first: a nested group's children are printed right after the group's own line,
			// with no indentation.
			if (view instanceof ViewGroup) screen((ViewGroup) view);
		}
	}

	/**
	 * Checks the view itself before its children and returns the first match in depth-first order,
	 * or null when none matches.
	 */
	private static <T extends View> T find(Class<T> type, View view) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(type, ((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
