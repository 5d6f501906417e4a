// Plain stand-in for the Unity engine's player: it keeps the current activity and renders nothing.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * Empty here; Unity's resumes the player.
	 */
	public void resume() {}
}
