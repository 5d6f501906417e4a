/*
 * Queries a vendor feature class by reflection with a fixed feature code and reports a fixed
 * height of 32 when it answers true.
 */
package com.obtarix.qinghuai.notch;

import android.content.Context;

import com.obtarix.qinghuai.player.Logger;

public class VivoNotch extends NotchAdapter {

	public VivoNotch(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		
		try {
			ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
			hasNotch = (Boolean) FtFeature.getMethod("isFeatureSupport",int.class).invoke(FtFeature,0x00000020);
			if(hasNotch){
				notchHeight = 32;
			}			
        } catch (Exception e) {
        	// Failures are only logged and leave hasNotch false and the height 0.
        	Logger .logError( e.toString());
        } 
		
	}

}
