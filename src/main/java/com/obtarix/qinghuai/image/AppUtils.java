/*
 * Static helpers for bitmaps, installed packages and file bytes: PNG encoding, shrinking a bitmap
 * by repeated JPEG encoding until it fits a byte budget, checking whether a package name is among
 * the installed packages, and reading a whole file into memory. The methods share no state and can
 * be called in any order.
 */
package com.obtarix.qinghuai.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obtarix.qinghuai.player.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * PNG stays lossless; some encoders read the quality argument as the compression level, where
	 * 100 stores the pixels uncompressed, so 0 is passed. With isRecycle true the caller must not
	 * use the bitmap afterwards.
	 */
	public static byte[] toPngBytes(Bitmap bitmap, boolean isRecycle){
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG,0, buf);

		if(isRecycle){
			bitmap.recycle();
		}
		// The array is copied out after recycling, since compress has already written all bytes
		// into buf by then.
		byte[] byteArray = buf.toByteArray();

		try {
			buf.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return byteArray;
	}

	public static Bitmap compressBitmapToLimit(Bitmap bitmap){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		// The 350 KB budget for the first pass. The rate is a square root because JPEG size grows
		// roughly with pixel count, which is width times height. For example, a 1400 KB JPEG gives
		// sqrt(358400 / 1433600) = 0.5, which halves each side and quarters the pixels. A JPEG
		// under 350 KB gives a rate above 1 and enlarges the bitmap.
		final float limit = 350 * 1024f;

		// Scale so the JPEG size lands near the limit
		float rate = (float)Math.sqrt(limit / bos.toByteArray().length);

		Matrix matrix = new Matrix();
		matrix.setScale(rate,rate);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		bos.reset();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		Logger.logInfo(""+bos.toByteArray().length);

		// Each pass then scales both sides by 0.9, keeping about 81% of the pixels, and re-encodes
		// until the JPEG is at most 90 KB. The returned bitmap is decoded from that last encoding.
		while(bos.toByteArray().length > 90 * 1024){

			matrix.setScale(0.9f, 0.9f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			bos.reset();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}

		return BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()), null, null);
	}


	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra package details, because only the names are compared. A null
		// list yields false.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(pkgName);
	}

	public static byte[] readFileBytes(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			// Any exception, such as a missing file, makes the method return null instead of
			// bytes.
			byte[] picbytes = new byte[in.available()];
			in.read(picbytes);
			in.close();
			return picbytes;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
