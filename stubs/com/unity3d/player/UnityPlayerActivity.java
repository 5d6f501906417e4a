// Plain stand-in for the Unity engine's activity: it only creates the player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Unity's also sets the player as content view.
		mUnityPlayer = new UnityPlayer(this);
	}
}
