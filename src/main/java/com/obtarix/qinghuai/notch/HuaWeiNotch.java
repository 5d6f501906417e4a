/*
 * Asks a vendor utility class, loaded by reflection, whether the screen has a notch, and takes the
 * second entry of its size array as the height.
 */
package com.obtarix.qinghuai.notch;

import android.content.Context;

import com.obtarix.qinghuai.player.Logger;

public class HuaWeiNotch extends NotchAdapter {

	public HuaWeiNotch(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			// Static methods are invoked with the class object as receiver, which reflection
			// ignores for static calls.
			hasNotch = (Boolean) HwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(HwNotchSizeUtil);
			if(hasNotch){
				int[] notchSize = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
				// Only a two-element array is used; otherwise the height stays 0 while hasNotch
				// stays true.
				if( notchSize != null &&  notchSize.length == 2){
					notchHeight = notchSize[1];
				}			
			}
        } catch (Exception e) {
        	// Failures are only logged; if one happens before hasNotch is assigned, no notch is
        	// reported.
        	Logger.logError(e.toString());
        } 
	}
	
}
