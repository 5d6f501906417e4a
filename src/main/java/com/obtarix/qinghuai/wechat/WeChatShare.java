/*
 * Builds and sends WeChat share requests from a JSON description. share reads shareType and
 * sceneType. It refuses timeline shares on a WeChat that is too old by reporting code -11 through
 * WeChatManager's callback, and otherwise dispatches to one builder per type. Each builder reads
 * its own keys, wraps the content in a WXMediaMessage with a tagged transaction id and sends it;
 * the outcome arrives later through WXEntryActivity. A JSONException from a missing or mistyped
 * key is printed, and nothing is sent.
 */
package com.obtarix.qinghuai.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obtarix.qinghuai.image.AppUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatShare {
	
	private static WeChatShare instance;
	
	
	/**
	 * Fixed by the first getInstance call.
	 */
	private IWXAPI api;
	
	
	private WeChatShare(IWXAPI api) {
		this.api = api;
	}


	private String createTransactionId(String type) {
		// Prefixes the current time in milliseconds with the type tag: at 123 ms, "text" gives
		// "text123" and null gives "123".
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	/**
	 * Later calls return the existing instance and ignore their api argument.
	 */
	public static WeChatShare getInstance(IWXAPI api){
		if(instance == null){
			instance = new WeChatShare(api);
		}
		
		return instance;
	}
	
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareText(JSONObject content){
		try {
			// The same text serves as both the message body and its description.
			String text = content.getString("text");
			
			
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = textObj;
			mediaMessage.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("text");
			req.message = mediaMessage;
			// share has already read sceneType, so the key is present here.
			req.scene = content.getInt("sceneType");
			
			api.sendReq(req);		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareImage(JSONObject content){
		try {
			String path = content.getString("imagePath");
			// The whole image is decoded into memory, and the same path is also set on the image
			// object.
			Bitmap source = BitmapFactory.decodeFile(path);
			WXImageObject imageObj = new WXImageObject(source);
			imageObj.setImagePath(path);//使用本地图片
			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = imageObj;
			// The thumbnail is one tenth of the compressed bitmap in each dimension; for example,
			// 1080x1920 becomes 108x192.
			Bitmap bi = AppUtils.compressBitmapToLimit(source);
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bi, bi.getWidth() / 10, bi.getHeight() / 10, true);
			// Both bitmaps are recycled only after the scaled copy exists, since
			// createScaledBitmap reads from bi.
			source.recycle();
			bi.recycle();
			mediaMessage.thumbData = AppUtils.toPngBytes(thumbBitmap, true);
			
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("img");
			req.message = mediaMessage;
			req.scene = content.getInt("sceneType");
			api.sendReq(req);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareWebpage(JSONObject content){
		try {
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl  = content.getString("linkUrl");
			// The constructor attaches the webpage object, so mediaObject needs no separate
			// assignment.
			WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
			mediaMessage.title = content.getString("title");
			mediaMessage.description  = content.getString("description");
			
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("webpage");
			req.message =  mediaMessage;
			req.scene = content.getInt("sceneType");
			api.sendReq(req);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareMusic(JSONObject content){
		try {
			// The caller's JSON must use this key exactly as spelled.
			String url = content.getString("musiciUrl");
			WXMusicObject musicObject = new WXMusicObject();
			musicObject.musicUrl = url;
			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = musicObject;
			mediaMessage.title = content.getString("title");
			mediaMessage.description = content.getString("description");
			// title, description and imagePath are all required; a missing one aborts before
			// anything is sent.
			String imagePath = content.getString("imagePath");
			Bitmap thumb = BitmapFactory.decodeFile(imagePath);
			// Scaled to 150x150 regardless of the source aspect ratio. A source already 150x150
			// comes back as itself, so it is recycled only after its bytes are taken.
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(thumb, 150, 150, true);
			mediaMessage.thumbData = AppUtils.toPngBytes(thumbBitmap, true);
			thumb.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("music");
			req.message = mediaMessage;
			req.scene = content.getInt("sceneType");
			api.sendReq(req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareVideo(JSONObject content){
		try {

			// Created first but filled only once the message is complete.
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			String url = content.getString("videoUrl");
			WXVideoObject videoObject = new WXVideoObject();
			videoObject.videoUrl = url;
			WXMediaMessage mediaMessage = new WXMediaMessage(videoObject);
			mediaMessage.title = content.getString("title");
			mediaMessage.description = content.getString("description");
			String imagePath = content.getString("imagePath");
			Bitmap thumb = BitmapFactory.decodeFile(imagePath);
			// The thumbnail follows the same decode, fixed 150x150 scale and recycle steps as
			// shareMusic.
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(thumb, 150, 150, true);
			mediaMessage.thumbData = AppUtils.toPngBytes(thumbBitmap, true);
			thumb.recycle();
			
			req.transaction = createTransactionId("video");
			req.message = mediaMessage;
			req.scene =  content.getInt("sceneType");
			api.sendReq(req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareFile(JSONObject content){
		try {
			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.title = content.getString("title");
			mediaMessage.description = content.getString("description");
			String imagePath = content.getString("imagePath");
			// The thumbnail is built before the file object, so a missing imagePath stops the
			// share before the file is read.
			Bitmap thumb = BitmapFactory.decodeFile(imagePath);
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(thumb, 150, 150, true);
			mediaMessage.thumbData = AppUtils.toPngBytes(thumbBitmap, true);
			thumb.recycle();
			
			WXFileObject fileObject = new WXFileObject();
			fileObject.filePath = content.getString("filePath");
			// The whole file is read into memory and sent as bytes alongside its path.
			fileObject.fileData = AppUtils.readFileBytes(fileObject.filePath);
			mediaMessage.mediaObject = fileObject;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("file");
			req.message = mediaMessage;
			req.scene = content.getInt("sceneType");
			api.sendReq(req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param content sceneType 发送目标场景，可选值 0: 会话，1: 朋友圈。2: 收藏
	 */
	private void shareEmoji(JSONObject content){
		try {
			WXMediaMessage mediaMessage = new WXMediaMessage();
			// imagePath supplies only the thumbnail; the emoji itself comes from emotionPath.
			String imagePath = content.getString("imagePath");
			Bitmap thumb = BitmapFactory.decodeFile(imagePath);
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(thumb, 150, 150, true);
			mediaMessage.thumbData = AppUtils.toPngBytes(thumbBitmap, true);
			thumb.recycle();
			
			WXEmojiObject emojiObject = new WXEmojiObject();
			emojiObject.emojiData = AppUtils.readFileBytes(content.getString("emotionPath"));
			mediaMessage.mediaObject = emojiObject;
			

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = createTransactionId("emoji");
			req.message = mediaMessage;
			req.scene = content.getInt("sceneType");
			api.sendReq(req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 0:text 文本
	 * 1:img 图片
	 * 2:webpage 网页
	 * 3:music 音乐
	 * 4:video 视频
	 * 5:emoji 表情
	 * 6:file 文件
	 * @param content
	 */
	public void share(JSONObject content) {
		
		try {
			// Both keys are required; a missing one lands in the catch below, with no callback.
			int shareType = content.getInt("shareType");

			int sceneType = content.getInt("sceneType");
			// Only timeline shares are gated on the installed WeChat's API level; other scenes
			// skip this check.
			if (sceneType == SendMessageToWX.Req.WXSceneTimeline && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
				JSONObject result = new JSONObject();
				result.put("code", -11);
				// Needs a callback already set by shareWithCallback; returning here means no
				// request is sent.
				WeChatManager.getInstance().getCallback().onResult(result);
				return;
			}
			
			
			
			switch (shareType) {
			case 0:
				shareText(content);
				break;
			case 1:
				shareImage(content);
				break;
			case 2:
				shareWebpage(content);
				break;
			case 3:
				shareMusic(content);
				break;
			case 4:
				shareVideo(content);
				break;
			case 5:
				shareEmoji(content);
				break;
			case 6:
				shareFile(content);
				break;
	
			// An unknown share type sends nothing and reports no result.
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	
}
