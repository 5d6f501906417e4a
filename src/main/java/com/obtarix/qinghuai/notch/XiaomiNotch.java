/*
 * Reads a system property through SystemProperties by reflection. A value of exactly "1" marks a
 * notch, and the height then comes from the framework's notch_height dimension resource.
 */
package com.obtarix.qinghuai.notch;

import android.content.Context;

import com.obtarix.qinghuai.player.Logger;

public class XiaomiNotch extends NotchAdapter {

	public XiaomiNotch(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		try {
			ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
			// Any value other than "1", such as "0", leaves hasNotch false.
			hasNotch = ((String)SystemProperties.getMethod("get",String.class).invoke(SystemProperties,"ro.miui.notch"))
					.compareTo("1") == 0;
			if(hasNotch){
				int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
				// getIdentifier returns 0 when the resource is absent, and the height then stays
				// 0.
				if (resourceId > 0) {
					notchHeight = context.getResources().getDimensionPixelSize(resourceId);
				}				
			}			
        } catch (Exception e) {
        	Logger .logError(e.toString());
        } 
	}

}
