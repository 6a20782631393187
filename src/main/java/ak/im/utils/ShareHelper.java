/*
 * Shares to WeChat through a popup. startShare builds the share description and shows a
 * SharePopupWindow with this helper as its listener, and the chosen scene comes back through
 * performShare. shareType 0 sends an app download webpage with a 100 by 100 logo thumbnail; type 1
 * sends the bitmap given at construction as an image. Every send goes through the static IWXAPI
 * from getIWXAPI, and nothing is sent unless isWeChatReady passes.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.BuildConfig;
import ak.im.ui.view.SharePopupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import app.AppContextHolder;
import carrot.chat.com.R;
import app.event.ToastEventFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

import listener.ShareListener;

public class ShareHelper implements ShareListener {
	private int shareType = 0;
	private Activity activity;
	private Context context;

	/**
	 * Shared by all helpers; getIWXAPI fills it from initSocializeSharePlatform on first use.
	 */
	private static IWXAPI wxApi;


	private String shareTitle;
	private String shareDescription;
	private Bitmap shareBitmap = null;



	public ShareHelper(Activity a, Context context)
	{
		this.activity = a;
		this.context = context;
		this.shareType = 0;
	}
	public ShareHelper(Activity a, Context context , int shareType,Bitmap bitmap)
	{
		this.activity = a;
		this.context = context;
		this.shareType = shareType;
		shareBitmap = bitmap;
	}

	private byte[] compressBitmap(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 30 keeps the thumbnail data small. The stream only buffers in memory, so
		// closing it releases nothing of note.
		image.compress(Bitmap.CompressFormat.JPEG, 30, baos);
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static IWXAPI initSocializeSharePlatform() {
		return null;
	}

	private boolean isWeChatReady(){
		// Reads the static field directly, so it sees an API only after getIWXAPI has filled it.
		// When the check fails, a toast event is posted.
		if (wxApi != null) {
			if (wxApi.isWXAppInstalled()){
				return true;
			}
		}
		EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.no_install_wx));
		return false;
	}

	public static IWXAPI getIWXAPI(){
		if(wxApi == null){
			wxApi = initSocializeSharePlatform();
		}
		return wxApi;
	}


	/**
	 * 发送网页消息
	 * @param mediaMessage
	 * @param thumb
	 * @param scene
	 */
	private void sendWebpageMessage(WXMediaMessage mediaMessage, Bitmap thumb,int scene){
		mediaMessage.thumbData = compressBitmap(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage";
		req.message = mediaMessage;
		req.scene = scene;
		getIWXAPI().sendReq(req);
	}

	public void startShare(boolean shareByLogo,String sharePackage){
		showSharePopup(shareByLogo,sharePackage);
	}



	@Override
	public void performShare(int scene){
		// Any shareType other than 0 or 1 does nothing.
		if(shareType == 0){

			performShareApp(scene);

		}else if(shareType == 1){

			performShareInviteCode(scene);

		}
	}

	private void sendImageMessage(int shareTo)
	{
		WXImageObject imageObject = new WXImageObject(shareBitmap);

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;

		//设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 100, 100, true);
		shareBitmap.recycle();
		mediaMessage.thumbData = compressBitmap(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "img";
		req.message = mediaMessage;
		req.scene = shareTo;
		getIWXAPI().sendReq(req);
	}

	/**
	 * 分享应用下载链接
	 */
	public void performShareApp(int shareTo)
	{
		Bitmap thumb = ((BitmapDrawable)AppContextHolder.get().getResources().getDrawable(BuildConfig.SHARE_LOGO)).getBitmap();
		Bitmap scaled = Bitmap.createScaledBitmap(thumb, 100, 100, true);
		String appName = AKApplication.getAppName();

		// shareDescription is set only by showSharePopup, so startShare must run before this. For
		// the timeline scene, the description also serves as the title.
		if(shareTo == SendMessageToWX.Req.WXSceneTimeline) {
			shareTitle = shareDescription;
		}else {
			shareTitle = appName;
		}

		if(isWeChatReady()){
			shareWebpage("http://a.app.qq.com/o/simple.jsp?pkgname=com.view.asim#opened", shareTitle,
					shareDescription, shareTo,scaled);
		}
	}
	public void performShareInviteCode(int shareTo)
	{

		if(isWeChatReady()){
			sendImageMessage(shareTo);
		}
	}

	private void shareWebpage(String webpageUrl, String title,
							  String description, int scene,Bitmap thumb){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The send, including JPEG compression of the thumbnail, runs on a new thread, so
		// shareWebpage returns before the request is made.
		new Thread(()-> sendWebpageMessage(msg,thumb,scene)).start();

	}

	private void showSharePopup(boolean shareByLogo,String sharePackage)
	{
		String appName = AKApplication.getAppName();
		// Two formatted strings with the app name are joined into one description, which is used
		// as the body and, for the timeline, as the title.
		shareDescription = String.format(ResourceUtils.getString(context, R.string.share_content_asimid), appName)+
				String.format(ResourceUtils.getString(context, R.string.share_content_qzone_asim), appName);
		SharePopupWindow popwindow = new SharePopupWindow(activity, this);
		popwindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
