/*
 * Gathers device and app details for the Unity side. It derives a device uid by MD5-hashing a
 * string built from the telephony or Android id, the lengths of build fields, the Android id and a
 * MAC address. It also reports app, notch and OS details as JSON. Most methods read
 * UnityPlayer.currentActivity, so a Unity activity must be running. requestPhoneStatePermission
 * asks for READ_PHONE_STATE first and computes the uid only once that is granted, passing JSON to
 * the callback; a refusal shows a settings dialog and sends nothing.
 */
package com.obtarix.qinghuai.image;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtarix.qinghuai.notch.NotchAdapter;
import com.obtarix.qinghuai.notch.NotchFactory;
import com.obtarix.qinghuai.player.IntergrationInterface;
import com.obtarix.qinghuai.player.Logger;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingDialog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	/**
	 * Each byte becomes two upper-case hex digits joined by colons, so {0x0A, 0x1B} gives "0A:1B".
	 * Negative bytes print as their unsigned value, for example -1 as FF. Null or empty input
	 * gives null.
	 */
	private static String formatMac(byte[] mac) {
		if (mac == null || mac.length == 0) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		for (byte b : mac) {
			buf.append(String.format("%02X:", b));
		}
		// Drops the trailing colon left by the loop.
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}

	public static String getFirstMacAddress() {

		Enumeration<NetworkInterface> e = null;

		try {
			e = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		// Interfaces are checked in enumeration order. The first one with a non-empty hardware
		// address wins, and null comes back if none has one.
		while (e.hasMoreElements()) {
			NetworkInterface networkInterface = e.nextElement();
			String mac = null;

			try {
				mac = formatMac(networkInterface.getHardwareAddress());
				if (mac != null) {
					return mac;
				}
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
	
	@SuppressLint("MissingPermission")
	private static String getDeviceId() {

		final Context context = UnityPlayer.currentActivity;

		TelephonyManager tm = null;

		String deviceId = "";
		// Below API 29 the telephony id is tried first; from API 29 on, only the Android id is
		// used.
		if (Build.VERSION.SDK_INT < 29) {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Without READ_PHONE_STATE on API 23 and later, the empty string is returned rather
			// than falling back to the Android id.
			if (Build.VERSION.SDK_INT >= 23
					&& PackageManager.PERMISSION_GRANTED != context
							.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
				return deviceId;
			}
			// The null test uses getDeviceId. On API 26 and later the IMEI is stored when there is
			// one; a phone without one, such as a CDMA phone, keeps its device id.
			if (tm.getDeviceId() != null) {
				if (Build.VERSION.SDK_INT >= 26 && tm.getImei() != null) {
					deviceId = tm.getImei();
				} else {
					deviceId = tm.getDeviceId();
				}
			} else {
				deviceId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}else {
			deviceId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		Log.d("deviceId", deviceId);
		return deviceId;
	}

	// First non-loopback IPv4 address of any interface
	private static InetAddress getLocalAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress.hasMoreElements();) {

					InetAddress address = enAddress.nextElement();
					// An address whose text contains a colon is taken to be IPv6 and skipped.
					if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(":") == -1) {
						return address;
					}
				}
			}
		} catch (SocketException ex) {
			 ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the MAC of the interface holding the first non-loopback IPv4 address, as
	 * colon-separated upper-case hex. Any exception, including there being no such address, leaves
	 * null, and getDeviceUid then falls back to getFirstMacAddress.
	 */
	public static String getMacAddress() {
		String macSerial = null;
		try {
			InetAddress localAddress = getLocalAddress();
			NetworkInterface NIC = NetworkInterface.getByInetAddress(localAddress);
			byte[] buf = NIC.getHardwareAddress();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < buf.length; i++) {
				if (i != 0) {
					stringBuffer.append(':');
				}
				// The mask gives the unsigned value, so -1 becomes ff rather than ffffffff. Single
				// digits get a leading zero.
				String hex = Integer.toHexString(buf[i] & 0xFF);
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				stringBuffer.append(hex);
			}
			macSerial = stringBuffer.toString().toUpperCase();
		} catch (Exception ex) {

		}
		return macSerial;
	}
	
	// Hashes device identifiers with MD5 and keeps 16 hex characters
	public static String  getDeviceUid(){
		
		final Activity context = UnityPlayer.currentActivity;
		
		String deviceId =  getDeviceId();
		
		StringBuffer sb = new StringBuffer();
		// The short id is "35" followed by the last digit of the length of each of thirteen build
		// fields, 15 characters in all. For example, a MODEL of 12 characters adds the digit 2.
		sb.append("35");
		sb.append(Build.BOARD.length() % 10);
		sb.append(Build.BRAND.length() % 10);
		sb.append(Build.CPU_ABI.length() % 10);
		sb.append(Build.DEVICE.length() % 10);
		sb.append(Build.DISPLAY.length() % 10);
		sb.append(Build.HOST.length() % 10);
		sb.append(Build.ID.length() % 10);
		sb.append(Build.MANUFACTURER.length() % 10);
		sb.append(Build.MODEL.length() % 10);
		sb.append(Build.PRODUCT.length() % 10);
		sb.append(Build.TAGS.length() % 10);
		sb.append(Build.TYPE.length() % 10);
		sb.append(Build.USER.length() % 10);
		String m_szDevIDShort = sb.toString();

		String m_szAndroidID = Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String m_szWLANMAC = DeviceInfo.getMacAddress();
		if(m_szWLANMAC == null){
			m_szWLANMAC = DeviceInfo.getFirstMacAddress();
		}

		// String concatenation writes any null part as the text "null", so a missing id or MAC
		// still yields an input to hash.
		String m_szLongID = deviceId + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());

		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();

		// Each digest byte becomes two hex digits, giving 32 characters for the 16-byte MD5
		// digest.
		for (int i = 0; i < p_md5Data.length; i++) {
			int b = (0xFF & p_md5Data[i]);
			if (b <= 0xF) {
				m_szUniqueID += "0";
			}
			m_szUniqueID += Integer.toHexString(b);
		}

		m_szUniqueID = m_szUniqueID.toUpperCase();
		// Characters 8 through 23 of the 32 are kept, which is the middle 16.
		m_szUniqueID=m_szUniqueID.substring(8,24);

		return m_szUniqueID;
	}

	public static void getAppInfo(IntergrationInterface callback) {
		final Activity context = UnityPlayer.currentActivity;
		// If anything inside the try fails, such as a missing label resource, filling the JSON
		// stops there. The keys already put are still logged and sent to the callback.
		NotchAdapter mImpl = NotchFactory.getInstance(context).getNotchAdapter();
		JSONObject json = new JSONObject();
		try {
			json.put("hasNotch", mImpl.hasNotch());
			json.put("notchHeight", mImpl.getNotchHeight());
			int labelRes = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;

			String app_name = context.getResources().getString(labelRes);
			String packageName = context.getPackageName();
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			int versionCode = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			json.put("packageName", packageName);
			json.put("appName", app_name);
			json.put("appVersionName", versionName);
			// The channel, appAreaId and hideXinHuaWang values are fixed here and are not read
			// from the device.
			json.put("channelName", "yingyongbao");
			json.put("appVersionCode", versionCode);
			json.put("appAreaId", -1);
			json.put("hideXinHuaWang", false);
			json.put("isHarmonyOS", isHarmonyOs());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.logInfo("AppInfo:" + json.toString());
		callback.CallBack(json.toString());
	}

	public static void requestPhoneStatePermission(IntergrationInterface callback) {
		Logger.logWarning("开始请求权限");
		final Activity context = UnityPlayer.currentActivity;

		Request request = AndPermission.with(context);

		// Request code 100 is the only code that the listener and the rationale act on; any other
		// code does nothing.
		request.requestCode(100);

		String permission = Manifest.permission.READ_PHONE_STATE;
		request.permission(permission);

		request.callback(new PermissionListener() {
			@Override
			public void onSucceed(int requestCode, List<String> grantPermissions) {
				switch (requestCode) {
					case 100:
						Logger.logWarning("申请READ_PHONE_STATE成功");
						String uid = getDeviceUid();
						JSONObject json = new JSONObject();
						try {
							json.put("uid", uid);
							json.put("code", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The uid is sent with code 1 on success. A failure sends no callback at
						// all.
						callback.CallBack(json.toString());
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailed(int requestCode, List<String> rejectPermissions) {
				switch (requestCode) {
					case 100:
						Logger.logWarning("提示框");
						// A denial opens the library's settings dialog for request code 100. Its
						// negative button has an empty label and a listener that does nothing.
						SettingDialog dialog = AndPermission.defaultSettingDialog(UnityPlayer.currentActivity, 100);
						dialog.setTitle("权限申请失败");
						dialog.setMessage("需相机基本权限,否则您将无法正常使用，请在设置中授权");
						dialog.setPositiveButton("好，去设置");
						dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.show();
						break;
					default:
						break;
				}
			}
		});
		// The rationale hook only logs; it neither resumes nor cancels the request.
		request.rationale((requestCode, rationale) -> {
			switch (requestCode) {
				case 100:
					Logger.logWarning("申请READ_PHONE_STATE失败");
					break;
				default:
					break;
			}
		});

		request.start();
	}

	/**
	 * The vendor build class is loaded by reflection. Any reflection failure, including the class
	 * not being present, returns false. The result is true only when getOsBrand returns exactly
	 * the lower-case string compared below.
	 */
	public static boolean isHarmonyOs() {
		try {
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			Method getOsBrand = buildExClass.getMethod("getOsBrand");
			ClassLoader classLoader = buildExClass.getClassLoader();
			System.out.println("classLoader: " + classLoader);
			// Only trust the class when it comes from the boot class loader
			if (classLoader != null && classLoader.getParent() == null) {
				return "harmony".equals(getOsBrand.invoke(buildExClass));
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
