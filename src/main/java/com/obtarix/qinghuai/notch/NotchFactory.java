/*
 * Picks and builds the notch detector for the running device. detectBrand prefers the platform
 * cutout API from Android P onward and otherwise matches the manufacturer string. getNotchAdapter
 * maps that choice to a new adapter, or to null when nothing matches. The factory is a lazy
 * singleton that keeps the context from its first getInstance call.
 */
package com.obtarix.qinghuai.notch;

import android.content.Context;
import android.os.Build;

import com.obtarix.qinghuai.player.Logger;

public class NotchFactory {
	
	private static NotchFactory instance;
	
	private Context context;
	
	private NotchFactory(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static NotchFactory getInstance(Context context){
		if(instance == null){
			instance = new NotchFactory(context);
		}
		return instance;
	}
	
	private static enum NotchType {
		NONE,
		AndroidP,
		HuaWei, 
		XiaoMi, 
		OPPO, 
		VIVO
	}
	
	private NotchType detectBrand(){
		// Any device on API 28 or above gets the platform adapter, whatever its brand.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.P)
			return NotchType.AndroidP;
		
		String phoneUpperModel = android.os.Build.MANUFACTURER.toUpperCase();
		
		Logger.logInfo("phoneUpperModel:" + phoneUpperModel);

		// Brands are checked in this order by substring; for example, MANUFACTURER "Xiaomi" on an
		// older API becomes "XIAOMI" and yields XiaoMi.
		if(phoneUpperModel.contains("HUAWEI"))
			return NotchType.HuaWei;
		
		if(phoneUpperModel.contains("XIAOMI"))
			return NotchType.XiaoMi;
		
		if(phoneUpperModel.contains("OPPO"))
			return NotchType.OPPO;
		
		if(phoneUpperModel.contains("VIVO"))
			return NotchType.VIVO;
		
		return NotchType.NONE;
	}
	
	public NotchAdapter getNotchAdapter(){
		
		// Detection reruns and a new adapter is built on every call.
		NotchType type = detectBrand();
		
		NotchAdapter adapter= null;
		
		switch (type) {
		case HuaWei:
			adapter = new HuaWeiNotch(context);
			break;
		case XiaoMi:
			adapter = new XiaomiNotch(context);
			break;
		case OPPO:
			adapter = new OppoNotch(context);
			break;
		case VIVO:
			adapter = new VivoNotch(context);
			break;
		case AndroidP:
			adapter = new AndroidPNotch(context);
			break;
		// NONE ends here, so callers must handle a null adapter.
		default:
			break;
		}
		
		return adapter;
	}
	
}
