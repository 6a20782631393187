package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKTopic;
import ak.im.module.AccountInfo;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.module.Group;
import ak.im.module.ImageTokenResult;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ApprovalNotificationManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BaseActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.ImageActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.TipsInputActivity;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.event.ToastEventFactory;
import app.net.AccessTokenInterceptor;
import app.net.FileUploadUtil;
import app.net.ImageCheckApi;
import app.StringRes2;
import app.util.ToastHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class AkeyChatUtils
{
	private static String logTag="AkeyChatUtils";
	private static Context appContext= AKApplication.context;
    private static int defaultRequestCode = 55;

	/**
	 * Both pixel caps are computed once, when the class loads.
	 */
	private static final int dp200Px= DensityUtils.dip2px(200.0F);
    private static final int dp160Px=DensityUtils.dip2px(160.0F);
    /**
     * Both manager arguments are null, so the context uses the platform default key and trust
     * managers. Returns null if TLS setup throws.
     */
    public static SSLSocketFactory trustAllHosts()
    {

        SSLSocketFactory ssf = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssf = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssf;
    }


    private static void gotoNotifyWeb(Activity activity,AKeyDialog dialog,View v ){
        // The flag is set before the web page opens and the dialog closes.
        AppConfigManager.getInstance().setHadGotoNotifyWeb(true);
        startWebActivity(AKCAppConfiguration.instance.getNotifyCheck(),activity);
        dialog.dismiss();
    }


	/**
	 * Always throws, and the emitter is not used.
	 */
	private static void throwQrCodeError(ObservableEmitter emitter) throws Exception {
	    throw new RuntimeException(StringResUtils.getStrByResId(StringRes2.can_read_info_from_qr_code));
    }

    private static void startImageActivity(Activity activity,String uri,String type)
    {
        Intent intent=new Intent(activity, ImageActivity.class);
        intent.putExtra("image_uri",uri);
        intent.putExtra("image_type",type);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }
	/**
	 * Returns 0 on success and -1 when the archive is not a zip or extraction fails. An
	 * IOException whose message mentions "password" or "Password" is rethrown instead, so callers
	 * can tell a wrong password apart from other failures.
	 */
	public static int unzipFolderArchive(ChatMessage message,String realPath, String password) throws IOException{
		Attachment attachment=message.getAttachment();
		int res=-1;
        try{
            String destPath = getUnzipFolderPath(message,realPath);
            //if dir is exist, clean first
            if (FileUtil.checkPathValid(destPath)) {
                FileUtil.deleteFile(destPath);
            }
            String decryptFile = attachment.getSrcUri();
            // A non-empty realPath takes precedence over the attachment's own source URI.
            String zipFile = TextUtils.isEmpty(realPath)? decryptFile :realPath;
            // Vault paths are copied to a temp file and extraction reads that copy. The file type
            // is still taken from the original path.
            if (FileUtil.isVaultPath(zipFile)) {
                File decryptVaultFile = FileUtil.copyVaultFileToTemp(zipFile);
                decryptFile = decryptVaultFile.getPath();
            } else {
                decryptFile = zipFile;
            }
            Log.i(logTag,"unzip file "+ realPath +", in msg attach "+ attachment.getSrcUri() +", final file " + decryptFile + ", to " + destPath);
            if (message.isDirectory()) {
                //folder
                ZipUtils.unZipFile(decryptFile,destPath,password);
            } else {
                //only file
                String actExt = FileUtil.getFileType(zipFile,false);
                Log.i(logTag,"start uncompress file type "+actExt);
                if ("zip".equals(actExt)) {
                    ZipUtils.unZipFile(decryptFile,destPath,password);
                    Log.i(logTag,"unzip file to folder "+destPath+" done");
                } else {
                    return -1;
                }
            }
            res = 0;
        } catch (IOException e) {
            e.printStackTrace();
            String reason = e.getMessage()!=null? e.getMessage():"";
            if (!reason.contains("password") && !reason.contains("Password")) {
                res = -1;
            } else {
                throw e;
            }
        }
        return res;
    }
	
	/**
	 * Replaces the Host header with the host from the token result before the request proceeds.
	 */
	private static Response addHostHeader(ImageTokenResult result,Interceptor.Chain chain) throws IOException{
		Request request = chain.request().newBuilder().header("Host",result.getHost()).build();
	    return chain.proceed(request);
    }
	
		
	private static void exitOnClick(AKeyDialog dialog,BaseActivity activity,IBaseActivity iBaseActivity,String title,boolean showintend,AccountInfo acc,View v2)
	{
		dialog.dismiss();
		securityExit(activity,iBaseActivity,title,showintend,acc);

		Log.i(logTag, "exit with calling ");

	}
	private static void startSatelliteChat(Activity activity){
		Intent intent=new Intent(appContext, ChatActivity.class);
		intent.putExtra("message.prop.chattype", "session_type_my_satellite");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", false);
		launchIntentWithDefaultCode(activity,intent);
		activity.overridePendingTransition(0,0);
	}

	/**
	 * The same file is always returned. It is overwritten only when a bitmap was produced, and an
	 * IOException leaves it unchanged.
	 */
	private static File rotateImageFile(Context context,File file) throws Exception{
        try{
            Uri uri = getUriByFileProvider(context,file);
            Bitmap bitmap = ImageFileUtil.handleSamplingAndRotationBitmap(context,uri);
            if (bitmap != null) {
                ImageFileUtil.saveImage(bitmap, file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
	/**
	 * The chosen account is cleared only when acc is given, and the logout wish is reset only when
	 * there is no active call.
	 */
	private static void logoutOnClick(AKeyDialog dialog, AccountInfo acc,SipCall call,View v2)
	{
		dialog.dismiss();
		if(acc!=null)
			AppConfigManager.getInstance().setChosenAccount("");
		if(call==null)
			VoIpManager.setIsWantLogout(false);
	}
	private static void sendMediaMessage(Observable<ChatMessage> observable, ActivitySupport activitySupport, String myJid, String chatType){

        if (observable == null) {
            Log.w(logTag, "null observable");
            return;
        }
        // Messages are prepared on the io scheduler and delivered on the main thread. The activity
        // finishes on completion unless isDestroyOldVersion reports true.
        observable.map(message -> prepareSendMessage(myJid,chatType,message)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.ResultObserver<ChatMessage>() {
            @Override
            public void onComplete() {
                // send media complete
                Log.i(logTag, "media send complete");
                if (!activitySupport.getIBaseActivity().isDestroyOldVersion()) {
                    activitySupport.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                // An IllegalStateException's own message is shown as is; every other error shows
                // the generic file-path toast.
                if (e instanceof IllegalStateException) {
                    activitySupport.getIBaseActivity().showToast(e.getMessage());
                } else {
                    activitySupport.getIBaseActivity().showToast(StringResUtils.getStrByResId(StringRes2.cannot_get_file_path));
                }
                Log.w(logTag, "send media error");
            }

            @Override
            public void onNext(ChatMessage message) {
                // Outside security mode, only messages to the assistant go through; everything
                // else is answered with a toast.
                if (AKeyManager.isSecurity()) {
                    Log.i(logTag, "we will send message");
                    startChatActivity(activitySupport, myJid, message, chatType,null);
                } else {
                    if (!isAKeyAssistant(message.getWith())) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes2.no_sec_mode_forbidden_send_msg)));
                    } else {
                        //此时只允许发送给客服
                        startChatActivity(activitySupport, myJid, message, chatType,null);
                    }
                }
            }
        });
    }
	
	/**
	 * All three arguments must be non-null, otherwise nothing is started.
	 */
	public static void watchSomeoneMsg(User user,Activity activity,Group group){
		if(user==null||activity==null||group==null){
			Log.w(logTag,"user is null,watch failed.");
			return;
		}
		Intent intent=new Intent();
		intent.setClass(activity,GroupChatActivity.class);
		intent.putExtra("message.prop.chattype","group");
		intent.putExtra("aim_group", group.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("watch_sb_msg_key",user.getJID());
		intent.putExtra("start_mode_key", AKeyManager.isSecurity());
		activity.startActivity(intent);
	}

    public static void watchSpecialAttentionMsg(Activity activity,String groupName) {
        if(groupName==null||activity==null){
            Log.w(logTag,"user is null,watch failed.");
            return;
        }
        Intent intent=new Intent();
        intent.setClass(activity,GroupChatActivity.class);
        intent.putExtra("message.prop.chattype","group");
        intent.putExtra("aim_group", groupName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("watch_special_attention_key","spec_attn_on");
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        activity.startActivity(intent);
    }

    private static Response addHostHeaderCopy(ImageTokenResult result,Interceptor.Chain chain) throws IOException{
        Request request = chain.request().newBuilder().header("Host",result.getHost()).build();
        return chain.proceed(request);
    }

	/**
	 * Returns the deleted hint when the message is marked deleted, and "C-S-M-P" otherwise.
	 */
	private static String getDeletedMessageHint(ChatMessage message) throws Exception{
	    String messageUniqueId=message.getUniqueId();
	    if(MessageManager.getInstance().isChatMessageDeleted(messageUniqueId))
	        return StringResUtils.getStrByResId(StringRes2.msg_is_deleted_or_remote_destroied);
	    else
	        return "C-S-M-P";
    }

	/**
	 * Polls about once a second and stops after 9 sleeps (about 9 seconds) or once the connection
	 * is effective. It returns true either way, so callers cannot tell a timeout from success.
	 */
	private static Boolean waitForConnection(String i) throws Exception {
		int i1=1;
		while(!XMPPConnectionManager.Companion.getInstance().isEffective()&&i1<10) {
			i1++;
			Thread.sleep(1000);
		}
		return true;
	}

	private static int comparePinyinForDirectory(FolderPreviewItem item1,FolderPreviewItem item2) {
        return item1.getPinyin().compareTo(item2.getPinyin());
    }
	private static Uri copyUriToAttachDir(Activity activity, Uri uri) throws Exception {
        //copy to path_saveattachimage uri
        String saveDir = FileUtil.getSaveAttachImagePath();
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The copy is named by the current time in milliseconds, and any file already at that name
        // is deleted first.
        String thePath = saveDir + System.currentTimeMillis();
        File theFile = new File(thePath);
        if (theFile.exists()) {
            FileUtil.deleteFile(thePath);
        }
        FileUtil.copyFile(new File(uri.getPath()),thePath);
        File finalFile = new File(thePath);
        return getUriByFileProvider(activity,finalFile);
    }
	private static int comparePinyinForFile(FolderPreviewItem item1,FolderPreviewItem item2){
        return item1.getPinyin().compareTo(item2.getPinyin());
    }

    /**
     * Width is capped at 160dp for chat and 200dp otherwise, and height is scaled in proportion
     * and truncated. For example, with dp160Px = 480, a 960x600 image becomes 480x300. Images at
     * or below the cap keep their own size.
     */
    public static int[] calculateScaledSize(Attachment attachment,boolean isChat)
    {
    	if(isChat){
            if(attachment.getWidth()>dp160Px)
            {
                int[] data=new int[2];
                data[0]=dp160Px;
                data[1]=(int)(((float)dp160Px/(float)attachment.getWidth())*(float)attachment.getHeight());
                return data;
            }
        }else{
            if(attachment.getWidth()>dp200Px)
            {
                int[] data=new int[2];
                data[0]=dp200Px;
                data[1]=(int)(((float)dp200Px/(float)attachment.getWidth())*(float)attachment.getHeight());
                return data;
            }
        }

		int[] data=new int[2];
        data[0]=attachment.getWidth();
        data[1]=attachment.getHeight();
        return data;
    }
    public static void crop(Uri origin, Uri dest, IBaseActivity activitySupport, boolean init){
        Activity activity = activitySupport.getActivity();
	    // When not connected on the first call, the connection wait runs on the io scheduler and
	    // then crop is called again with init=false. Both success and error lead to that retry,
	    // and init=false stops it from waiting a second time.
	    if (! XMPPConnectionManager.Companion.getInstance().isEffective() && init) {
            //need wait for connection
            activitySupport.showPGDialog(" ");
            Observable.just("")
                    .map(i -> waitForConnection(i))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.ResultObserver<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            activitySupport.dismissPGDialog();
                            crop(origin,dest,activitySupport,false);
                        }

                        @Override
                        public void onNext(Boolean b) {
                            activitySupport.dismissPGDialog();
                            crop(origin,dest,activitySupport,false);
                        }
                    });
            return;
        }

        // If cropping the original URI throws, the source is copied into the attachment directory
        // and the copy's URI is tried once. A second failure only shows a toast.
        try {
            toCrop(origin,dest,activity);
        } catch (Exception e) {
            e.printStackTrace();
            //copy origin to folder and retry
            Observable.just(origin).map(uri -> copyUriToAttachDir(activity,uri)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.ResultObserver<Uri>() {
                @Override
                public void onError(Throwable e) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.can_t_use_crop));
                    e.printStackTrace();
                }

                @Override
                public void onNext(Uri uri) {
                    try {
                        toCrop(uri,dest,activity);
                    } catch (Exception e) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.can_t_use_crop));
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Returns an observable that errors when there is no server, image checks are unsupported, or
     * the check for this type is disabled. "image" checks head support; every other type checks
     * nickname support.
     */
    public static Observable<ImageTokenResult> getCheckApiToken(String type,String jid,boolean useTempToken){
        Server server = AppConfigManager.getInstance().getServer();
        if (server==null || !server.isSupport_image_check() || ("image".equals(type)? !AKCAppConfiguration.instance.supportCheckHead(): !AKCAppConfiguration.instance.supportCheckNickName())) {
            return Observable.create(emitter->{
                emitError(emitter);
            });
        }
        String baseUrl = AppConfigManager.getInstance().getBaseURL();
        String token = useTempToken? AppConfigManager.getInstance().getTemp_token():AppConfigManager.getInstance().getAccessToken();
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseUrl, token,true);
        List<Interceptor> interceptors = builder.interceptors();
        // The interceptor returned for this token is removed from the builder's list, and the
        // token is passed explicitly to getImageToken. Removal only takes effect if the list holds
        // an equal instance.
        if(!TextUtils.isEmpty(token)) {
            AccessTokenInterceptor accessTokenInterceptor = AccessTokenInterceptor.getAccessTokenInterceptor(token);
            if (interceptors != null)
                interceptors.remove(accessTokenInterceptor);
        }
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build();
        ImageCheckApi checkApi = retrofit.create(ImageCheckApi.class);

        return checkApi.getImageToken(token, type, jid);

    }

    public static void showToast(String message){
        ToastHelper.instance.showToast(appContext,message,Toast.LENGTH_SHORT);
    }

	public static void startChatActivity(Activity activity, String jid, ChatMessage msg, String chatType, AKTopic akt,
										 String purpose)
	{

		// Single and unstable chats open only for a contact or for the current user. Any other jid
		// with those types matches no branch below and nothing is started.
		if(("single".equals(chatType)||"unstable".equals(chatType))&&(UserManager.getInstance().contactersContainsKey(jid)|| UserManager.getInstance().isUserMebyJID(jid)))
		{
			if("single".equals(chatType)) {
				Intent intent=new Intent(appContext, ChatActivity.class);
				intent.putExtra("message.prop.chattype", "single");
                intent.putExtra("purpose", purpose);
                intent.putExtra("aim_user", jid);
                if(msg!=null) {
					// The message is stored in the temp store before the assistant check, so a
					// file message rejected below has already been added there.
					MessageManager.addOneMsgIntoTmp(msg);
					intent.putExtra("message.im.key", msg);

					// File messages to the assistant show a toast and return before any activity
					// starts.
					if (AkeyChatUtils.isAKeyAssistant(msg.getWith())) {
					    //prevent sending files to the assistant
					    if ("file".equals(msg.getType())) {
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes2.file_can_not_sendto_customeservice));
                            return;
                        }
                    }
				}
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
				// With a topic the intent carries it and keeps the back stack. Without one,
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing chat screen.
				if (akt != null) {
					intent.putExtra("topic", akt.topic);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
                activity.startActivity(intent);
                activity.overridePendingTransition(0,0);

				
			}else if("unstable".equals(chatType)){
			    Intent intent=new Intent();
		        intent.setClass(appContext, NewUnStableChatActivity.class);
		        intent.putExtra("message.prop.chattype","unstable");
		        intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), jid));
		        intent.putExtra("aim_user", jid);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        activity.startActivity(intent);
                activity.overridePendingTransition(0,0);
			}else{
				Log.w(logTag,"other chat type");
			}
			
			

		}else if("group".equals(chatType))
		{
			// The group jid is reduced to its simple name for the existence check, but the full
			// jid is passed as aim_group.
			if(!GroupManager.getInstance().groupExistsInGroupmanagerBySimplename(
                    GroupManager.getInstance().getSimpleNameByGroupname(jid)))
			{
				Log.w(logTag, "group is not exit "+jid);
				return;

			}

			Intent intent=new Intent();
			intent.setClass(appContext, GroupChatActivity.class);
			intent.putExtra("message.prop.chattype","group");
			intent.putExtra("purpose", purpose);
			intent.putExtra("aim_group", jid);
            if(msg!=null) {
				MessageManager.addOneMsgIntoTmp(msg);
				intent.putExtra("message.im.key", msg);
			}
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
			if(akt!=null) {
				intent.putExtra("topic", akt.topic);
			}
			else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			activity.startActivity(intent);
            activity.overridePendingTransition(0,0);


		}else if("channel".equals(chatType))
		{

            // Channel and bot ids keep only the part before '@', e.g. "news@host" becomes "news".
            jid = jid.split("@")[0];
            startChannelChatActivity(activity,jid,null, purpose);


        }else if("bot".equals(chatType))
        {
            jid = jid.split("@")[0];
            startBotChatActivity(activity,jid,null, purpose);
        }else if("approval_notice".equals(chatType))
        {
            // The approval target is set after the activity is started.
            startApprovalNotificatinActivity(activity);
            ApprovalNotificationManger.Companion.getInstance().setWith(jid);
        }else if("session_type_notification".equals(chatType)) {

			startNotificatinListActivity(activity);


        }else if("session_type_my_satellite".equals(chatType))
		{
			startSatelliteChat(activity);
		}else if("feedback".equals(chatType)){
		    startFeedBackActivity(activity,jid,purpose,msg);
        }



	}

	public static void addFriend(String jid,Activity activity){
			Intent intent=new Intent();
			intent.setClass(appContext, TipsInputActivity.class);
			intent.putExtra("aim_user", jid);
			// The result comes back in onActivityResult with request code 50.
			activity.startActivityForResult(intent, 50);
			
		}

	public static void destroyGroup(String simple_group_ID,boolean fromEvent)
	{
		//群消息隐藏
		MessageManager.getInstance().hideAllMessagesByGroup(simple_group_ID);
		GroupManager.getInstance().destroyOneGroup(simple_group_ID,fromEvent);
		
		
	}

	public static boolean isNeedVerifyCertificate(String url){
        String s = url.split(":")[0];
        return isNeedVerifyCertificate(url,s);
    }
	public static boolean isNeedVerifyCertificate(String url,String protocal)
	{
        if(!"https".equalsIgnoreCase(protocal))
        {
            return false;
        }
        return true;
	}

	/**
	 * Return codes: 1 when the path is empty, 3 when the file is missing or has zero length, 0
	 * otherwise. Vault paths are resolved through the vault root first.
	 */
	public static int judgeFileSize(String fileSize) {
	    if(TextUtils.isEmpty(fileSize))
	        return 1;
        File file = null;
	    if (FileUtil.isVaultPath(fileSize)) {
	        file = new File(FileUtil.vaultRoot.getPath(FileUtil.getVaultPath(fileSize)));
        } else {
            file = new File(fileSize);
        }
        long sFileSize = 0L;
	    if (file.exists())
            sFileSize = file.length();
        if (sFileSize == 0) {
            return 3;
        }
        if (sFileSize > Long.MAX_VALUE){
            Log.w(logTag,"send media file "+fileSize+", size "+sFileSize+" out of limit.");
            EventBusHelper.sendEvent(StringResUtils.getStrByResId(StringRes2.file_size_over_limit));
            return 2;
        }
        return 0;
    }

	/**
	 * Lists directories first and then files, each group sorted by lowercase pinyin of the name.
	 * "__MACOSX" and hidden entries are skipped. An invalid path gives an empty list.
	 */
	public static ArrayList<FolderPreviewItem> listFolderItem(String destPath,ChatMessage message) {
        ArrayList<FolderPreviewItem> folderPreviewItemArrayList = new ArrayList<>();
        ArrayList<FolderPreviewItem> directory = new ArrayList<>();
        ArrayList<FolderPreviewItem> fileItems = new ArrayList<>();
        if (FileUtil.checkPathValid(destPath)) {
            File folder = new File(destPath);
            File[] items = folder.listFiles();
            for (File item:items) {
                //build item
                boolean isDir = item.isDirectory();
                FolderPreviewItem folderPreviewItem;
                if (!"__MACOSX".equals(item.getName()) && !item.isHidden()) {
                    folderPreviewItem = new FolderPreviewItem(isDir
                            ,FileUtil.getFileType(item.getName(),isDir)
                            ,item.length()
                            ,item.lastModified(),message.getFrom()
                            ,item.getAbsolutePath());
                    folderPreviewItem.setPinyin(PinyinUtil.getPingYin(item.getName()).toLowerCase());
                    if (isDir) {
                        directory.add(folderPreviewItem);
                    } else {
                        fileItems.add(folderPreviewItem);
                    }
                } else {
                    Log.w(logTag, "we skip this file:" + item.getName());
                }
            }
            Collections.sort(directory,(item1, item2)->comparePinyinForDirectory(item1,item2));
            Collections.sort(fileItems,(item1,item2)->comparePinyinForFile(item1,item2));
            folderPreviewItemArrayList.addAll(directory);
            folderPreviewItemArrayList.addAll(fileItems);
        }
        return folderPreviewItemArrayList;
    }

	/**
	 * toWhom is reduced to the part before '@'. Every "true"/"false" substring in fileName becomes
	 * "1"/"0", wherever it occurs, e.g. "trueview.txt" becomes "1view.txt". The map is filled in
	 * place, and exceptions are only logged.
	 */
	public static void logNormalAppAction(boolean willSendOrPanDragch, String toWhom, AppAction appAction, String fileName, long fileSize, HashMap<String,String> map){
		try {
			if(!TextUtils.isEmpty(toWhom)&&toWhom.contains("@")){
				toWhom = toWhom.split("@")[0];
			}

			if (!TextUtils.isEmpty(fileName)) {
				fileName = fileName.replaceAll("true","1").replaceAll("false","0");
			}



			generalAppActionMap(map, toWhom, (willSendOrPanDragch?1:0) + "", appAction, fileName, fileSize);
			AKCCheckPoint.aliyunLog(map,AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
		}catch (Exception e){
			Log.e(logTag,"logRemoteDestroyAction failed,e is "+e.getMessage());
		}

	}

	public static void startSelectCountry(Activity activity, String tempCode, String tempName) {
        Intent intent = new Intent(activity,SelectCountryActivity.class);
        intent.putExtra("tempCode",tempCode);
        intent.putExtra("tempName",tempName);
        // The result comes back with request code 25.
        startActivityForResult2(activity, intent,25);
    }

}
