// Stand-in for Unity's UnityPlayer, so that the plug-ins build and run without the engine.
// Not shipped in the jar: the game has the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/** Set by the host before any plug-in class loads. */
	public static Activity currentActivity;

	/** Prints the message where the game would receive it. */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Unity calls methodName on the GameObject; this only prints.
		System.out.println("UnitySendMessage " + gameObject + "." + methodName + " \"" + message + "\"");
	}
}
