/*
 * Base for notch detectors: each subclass fills hasNotch and notchHeight in init, which the
 * constructor calls exactly once.
 */
package com.obtarix.qinghuai.notch;

import android.content.Context;

public abstract class NotchAdapter {
	
	protected int notchHeight  = 0;
	
	protected boolean hasNotch = false;
	protected Context context ;
	/**
	 * Set only by AndroidPNotch, whose check finishes asynchronously.
	 */
	protected boolean ready;
	
	public NotchAdapter(Context context){
		this.context = context;
		// init runs inside this constructor, before a subclass's own field initializers, so a
		// subclass must not reset these fields through initializers.
		init();
	}
	
	protected abstract void init();

	public int getNotchHeight(){
		return notchHeight;
	}
	
	public boolean hasNotch(){
		return hasNotch;
	}
}
