/*
 * A Unity player activity that publishes itself in a static field while it is alive and resumes
 * the player on every start.
 */
package com.obtarix.qinghuai;

import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class OverrideUnityActivity extends UnityPlayerActivity {

	/**
	 * Set in onCreate and cleared in onDestroy; WeChatManager.registerApp2 uses it as its context,
	 * so it is null before creation or after destruction.
	 */
	public static OverrideUnityActivity instance;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
		instance = this;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, so the player is resumed and treated as focused each time the
        // activity becomes visible again.
        mUnityPlayer.resume();
        onWindowFocusChanged(true);
    }
}
