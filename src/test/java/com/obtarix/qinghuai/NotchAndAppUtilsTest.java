/*
 * Tests the brand notch adapters and the AppUtils helpers against Robolectric's package manager,
 * its system properties, its bitmaps and a temporary folder.
 */
package com.obtarix.qinghuai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.obtarix.qinghuai.image.AppUtils;
import com.obtarix.qinghuai.notch.HuaWeiNotch;
import com.obtarix.qinghuai.notch.NotchAdapter;
import com.obtarix.qinghuai.notch.OppoNotch;
import com.obtarix.qinghuai.notch.VivoNotch;
import com.obtarix.qinghuai.notch.XiaomiNotch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowSystemProperties;

public class NotchAndAppUtilsTest extends PluginTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Checks both answers of an adapter together, so a notch flag is never checked without its
	 * height.
	 */
	private static void assertNotch(boolean hasNotch, int height, NotchAdapter adapter) {
		assertEquals(hasNotch, adapter.hasNotch());
		assertEquals(height, adapter.getNotchHeight());
	}

	@Test
	public void brandAdaptersReadTheirVendorSignals() {
		assertNotch(false, 0, new OppoNotch(activity));
		// After the vendor feature is set, a freshly built OppoNotch must report a notch of height
		// 80.
		shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		assertNotch(true, 80, new OppoNotch(activity));

		// The MIUI property is overridden to "1" and then "0", and XiaomiNotch's answer must
		// follow it both ways.
		ShadowSystemProperties.override("ro.miui.notch", "1");
		assertTrue(new XiaomiNotch(activity).hasNotch());
		ShadowSystemProperties.override("ro.miui.notch", "0");
		assertFalse(new XiaomiNotch(activity).hasNotch());

		// With no vendor signals set, Huawei and Vivo report no notch and a height of 0.
		assertNotch(false, 0, new HuaWeiNotch(activity));
		assertNotch(false, 0, new VivoNotch(activity));
	}

	@Test
	public void compressBitmapToLimitKeepsTheJpegWithinNinetyKilobytes() {
		// The fixed seed gives the same noise on every run. Random pixels compress poorly, so a
		// 600x600 JPEG at quality 100 starts well above the limit.
		Random random = new Random(1);
		int[] pixels = new int[600 * 600];
		for (int i = 0; i < pixels.length; i++) {
			// The OR sets the alpha byte to opaque, and the random part fills the 24 bits of RGB.
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		AppUtils.compressBitmapToLimit(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// The limit is 90 * 1024 = 92160 bytes, checked on a JPEG written at quality 100 from the
		// returned bitmap.
		assertTrue(jpeg.size() <= 90 * 1024);
	}

	@Test
	public void isPackageInstalledMatchesTheWholeName() {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.example.market";
		shadowOf(activity.getPackageManager()).installPackage(market);
		assertTrue(AppUtils.isPackageInstalled(activity, "com.example.market"));
		// The prefix "com.example" must not count as the installed "com.example.market".
		assertFalse(AppUtils.isPackageInstalled(activity, "com.example"));
	}

	@Test
	public void readFileBytesReadsTheFileOrGivesNull() throws Exception {
		File file = folder.newFile("data.bin");
		Files.write(file.toPath(), new byte[] {7, 8, 9});
		assertArrayEquals(new byte[] {7, 8, 9}, AppUtils.readFileBytes(file.getPath()));
		// A missing file must give null rather than throw.
		assertNull(AppUtils.readFileBytes(new File(folder.getRoot(), "missing").getPath()));
	}
}
