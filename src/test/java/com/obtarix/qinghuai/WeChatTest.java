/*
 * Tests WeChat login and sharing through call and WeChatAppStandIn. A test may install WeChat,
 * then registers with app_init, sends a request, and takes the started intent. It answers that
 * intent with an errCode, then checks both the request WeChat received and the reply the game got.
 * Tests that skip the install check the replies for a missing WeChat, and one test installs a
 * level too low to check the rejected shares.
 */
package com.obtarix.qinghuai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

public class WeChatTest extends PluginTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The share's request as the WeChat stand-in read it, after it answered errCode 0; null when nothing was sent. */
	private SendMessageToWX.Req share(String content) {
		call("{\"type\":\"wechat_share\",\"content\":" + content + "}");
		// The cast fails if the started intent held a login rather than a share.
		return (SendMessageToWX.Req) answer(0);
	}

	/** Registers with WeChat as the game does first, and forgets the reply. */
	private void initApp() {
		call("{\"type\":\"app_init\"}");
		// Clearing drops the app_init reply, so later assertions see only the replies from the
		// test's own requests.
		replies.clear();
	}

	private Object answer(int errCode) {
		// Removes the next intent the activity started. It is null when the plug-in started
		// nothing, as when WeChat is missing or a share was refused.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		return sent == null ? null : WeChatAppStandIn.answer(sent, errCode);
	}

	@Test
	public void loginWithWeChatMissingAnswersMinusTen() {
		initApp();
		call("{\"type\":\"wechat_login\"}");
		// Without WeChat installed, login replies -10 and starts nothing.
		assertEquals(List.of("{\"code\":-10}"), replies);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loginAnsweredGivesTheAuthCodeOrTheErrCode() throws Exception {
		WeChatAppStandIn.install(Build.SDK_INT);
		initApp();
		call("{\"type\":\"wechat_login\"}");
		SendAuth.Req req = (SendAuth.Req) answer(0);
		// The scope and state are read from the request the plug-in built; the state equals the
		// appName reported by app_info.
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("情怀", req.state);
		JSONObject reply = new JSONObject(replies.get(0));
		assertEquals(0, reply.getInt("code"));
		// Only the prefix is checked, because the rest comes from the hash formula in
		// WeChatAppStandIn.
		assertTrue(reply.getString("wechatCode").startsWith("code-"));

		call("{\"type\":\"wechat_login\"}");
		// A refusal with errCode -2 must reply with just that code and no wechatCode.
		answer(-2);
		assertEquals("{\"code\":-2}", replies.get(1));
	}

	@Test
	public void everyShareTypeReachesWeChat() throws Exception {
		WeChatAppStandIn.install(Build.SDK_INT);
		initApp();
		// A red PNG of 200x120 is used for the image and the thumbnail, and a four-byte file for
		// the emoji and file shares.
		File image = pngFile(200, 120, Color.RED);
		File file = folder.newFile("save.dat");
		Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
		String media = "\"title\":\"t\",\"description\":\"d\",\"imagePath\":\"" + image + "\"";

		// Per the assertions, shareType 0 to 6 become text, image, webpage, music, video, emoji
		// and file objects, and sceneType is copied straight into req.scene.
		SendMessageToWX.Req req = share("{\"shareType\":0,\"sceneType\":2,\"text\":\"hi\"}");
		assertEquals(2, req.scene);
		assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
		// For a text share, the text also becomes the message description.
		assertEquals("hi", req.message.description);

		req = share("{\"shareType\":1,\"sceneType\":1,\"imagePath\":\"" + image + "\"}");
		assertEquals(1, req.scene);
		// The image goes by path, not bytes, and a thumbnail is still attached.
		assertEquals(image.toString(), ((WXImageObject) req.message.mediaObject).imagePath);
		assertThumb(req.message);

		req = share("{\"shareType\":2,\"sceneType\":0,\"linkUrl\":\"https://example.com/p\"," + media + "}");
		assertEquals("https://example.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("t", req.message.title);
		assertEquals("d", req.message.description);

		// The key is spelled "musiciUrl", as the plug-in reads it.
		req = share("{\"shareType\":3,\"sceneType\":0,\"musiciUrl\":\"https://example.com/m\"," + media + "}");
		assertEquals("https://example.com/m", ((WXMusicObject) req.message.mediaObject).musicUrl);
		assertThumb(req.message);

		req = share("{\"shareType\":4,\"sceneType\":0,\"videoUrl\":\"https://example.com/v\"," + media + "}");
		assertEquals("https://example.com/v", ((WXVideoObject) req.message.mediaObject).videoUrl);
		assertThumb(req.message);

		req = share("{\"shareType\":5,\"sceneType\":0,\"emotionPath\":\"" + file + "\"," + media + "}");
		// The emoji share carries the file's bytes, read from emotionPath.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, ((WXEmojiObject) req.message.mediaObject).emojiData);
		assertThumb(req.message);

		req = share("{\"shareType\":6,\"sceneType\":0,\"filePath\":\"" + file + "\"," + media + "}");
		assertEquals(file.toString(), ((WXFileObject) req.message.mediaObject).filePath);
		// The file share carries both the path and the bytes.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, ((WXFileObject) req.message.mediaObject).fileData);
		assertThumb(req.message);

		// Seven shares give seven replies, each with the errCode 0 that answer sent.
		assertEquals(7, replies.size());
		for (String reply : replies) {
			assertEquals("{\"code\":0}", reply);
		}
	}

	/** Android's own bitmaps: an image already 150x150 comes back from createScaledBitmap as itself. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareWithAThumbnailAlready150SquareReachesWeChat() throws Exception {
		WeChatAppStandIn.install(Build.SDK_INT);
		initApp();
		File image = pngFile(150, 150, Color.BLUE);
		String media = "\"sceneType\":0,\"title\":\"t\",\"description\":\"d\",\"imagePath\":\"" + image + "\","
				+ "\"musiciUrl\":\"m\",\"videoUrl\":\"v\",\"emotionPath\":\"" + image + "\",\"filePath\":\"" + image + "\"}";
		// Types 3 to 6 are the ones that attach a thumbnail, and the one 150x150 image serves as
		// image, emotion and file alike. The media string supplies the closing brace of the JSON.
		for (int shareType = 3; shareType <= 6; shareType++) {
			SendMessageToWX.Req req = share("{\"shareType\":" + shareType + "," + media);
			// The message names the share type, so a failure points to it.
			assertNotNull("shareType " + shareType, req);
			assertThumb(req.message);
		}
		assertEquals(4, replies.size());
	}

	/** A solid PNG of the given size in the test's folder. */
	private File pngFile(int width, int height, int color) throws Exception {
		// The fixed file name allows one image per test, because TemporaryFolder.newFile throws
		// when the file already exists.
		File image = folder.newFile("thumb.png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(image)) {
			// PNG is lossless, so Android ignores the quality argument of 0.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
		}
		return image;
	}

	private static void assertThumb(WXMediaMessage message) {
		assertTrue(message.thumbData.length > 0);
		// The thumbnail must be non-empty and at most 64 * 1024 = 65536 bytes.
		assertTrue(message.thumbData.length <= 64 * 1024);
	}

	@Test
	public void shareThatWeChatCannotTakeSendsNothing() {
		// The installed level is one below timeline support, so the share with sceneType 1 is
		// expected to reply -11 and send nothing.
		WeChatAppStandIn.install(Build.TIMELINE_SUPPORTED_SDK_INT - 1);
		initApp();
		assertNull(share("{\"shareType\":0,\"sceneType\":1,\"text\":\"hi\"}"));
		assertEquals(List.of("{\"code\":-11}"), replies);

		replies.clear();
		// A webpage share with no title, description or image, and an unknown shareType 9, must
		// both send nothing and reply nothing.
		assertNull(share("{\"shareType\":2,\"sceneType\":0,\"linkUrl\":\"https://example.com/p\"}"));
		assertNull(share("{\"shareType\":9,\"sceneType\":0,\"text\":\"hi\"}"));
		assertTrue(replies.isEmpty());
	}

	@Test
	public void shareWithWeChatMissingAnswersMinusTen() {
		initApp();
		// With WeChat missing, the share replies -10 and starts nothing.
		assertNull(share("{\"shareType\":0,\"sceneType\":0,\"text\":\"hi\"}"));
		assertEquals(List.of("{\"code\":-10}"), replies);
	}
}
