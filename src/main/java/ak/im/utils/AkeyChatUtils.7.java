package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.ThirdAppInfo;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.AChatActivity;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import codec.Base64Codec;
import common.EmptyTextProvider;
import crypto.Md5Utils;

import app.event.ErrorEvent;
import app.event.MessageEvent;
import app.event.ToastEventFactory;
import observer.ResultObserver;
import app.AppContextHolder;
import app.DrawableRes;
import app.StringRes2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

@SuppressWarnings("unused")
public final class AkeyChatUtils {
	private static String TAG = "AkeyChatUtils";
	private static Context appContext = AKApplication.context;
	private static final Canvas canvas = new Canvas();
	private static int defaultRequestCode = 0x37;

	public static String getShowLanguage(Locale locale){
		HashMap<Integer, String> stringHashMap = getIntegerStringHashMap();
		String def = "zh-CN";
		int chooseLan = AppConfigManager.getInstance().getChooseLan();
		try {
			if (0 != chooseLan){
				String t = stringHashMap.get(chooseLan);
				Log.i(TAG, "getShowLanguage chooseLan is "+ chooseLan + ",value:" +t);
				if (TextUtils.isEmpty(t)){
					return  "en";
				}

				String showLan = t;
				if(showLan.equals("zh-Hans")){
					showLan = def;
				}else if(showLan.equals("zh-Hant")){
					showLan = "zh-HK";
				}
				return showLan.toLowerCase();
			}else {
				String lan = locale.getLanguage();
				if (lan.startsWith("zh")) {
					String script = locale.getScript(); //“Hant” 为繁体， 非“hant” 均为简体
					String contry = locale.getCountry();//获取国家编号 如台湾，香港，澳门为TW,HK,MO
					if(script.equals("Hant") || contry.equals("TW") || contry.equals("HK") || contry.equals("MO")){
						return "zh-HK";
					}else {
						return "zh-CN";
					}
				} else {
					String sysLan = locale.toLanguageTag().replace("_", "-");
					Log.i(TAG, "getShowLanguage tag:"+ sysLan + ",lan:" +lan);

					sysLan = sysLan.contains("-")?sysLan.split("-")[0]:sysLan;
					for (String temp : stringHashMap.values()) {
						if (sysLan.equals(temp.contains("-")?temp.split("-")[0]:temp)) {
							return temp.toLowerCase();
						}
					}
				}

			}
		} catch (Exception e) {
			AkeyChatUtils.logException(e);
		}

		return "en";
	}

	public static String getUnzipFolderPath(ChatMessage chatMessage,String subFileName) {
		String forder = Md5Utils.MD5Encode(chatMessage.getUniqueId())  ;
		String unzipFolderPath = AppContextHolder.get().getCacheDir() + File.separator + forder ;
		if (!TextUtils.isEmpty(subFileName)) {
			unzipFolderPath += File.separator +  Md5Utils.MD5Encode(subFileName) ;
		}
		return unzipFolderPath;
	}
	public static String handleFileName(String fileName) {
		return TextUtils.isEmpty(fileName) ? fileName : fileName.replace("/", "_").replace("\\", "-");
	}

	public static Uri getUriByFileProvider(Context context, File file) {
		if (file == null) {
			return null;
		}
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider",file);
			}catch (Exception e){
				e.printStackTrace();
				Log.e(TAG,"error is " + e.getMessage());
				try {
					uri = Uri.fromFile(file);
				}catch (Exception ex){
					ex.printStackTrace();
					Log.e(TAG,"error1 is " + ex.getMessage());
				}
			}


		} else {
			uri = Uri.fromFile(file);//Android7.0以前，使用原来的方法来获取文件的uri
		}

		return uri;
	}

	@SuppressLint("CheckResult")
	public static void handleFileSendAction(IBaseActivity iBaseActivity, final String chatName) {
		final Activity act = iBaseActivity.getActivity();
		boolean isAboveAndroid13 = Build.VERSION.SDK_INT >= 33;
		boolean note = handlePermissionDenied(iBaseActivity,
				ResourceUtils.getString(iBaseActivity.getContext(),StringRes2.boxtalk_request_store, AKApplication.getAppName()),
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		boolean judgeThePermission = judgeThePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (act instanceof ChatActivity || act instanceof GroupChatActivity) {
			if (act instanceof ChatActivity && AkeyChatUtils.isAKeyAssistant(chatName)){
				User user = UserManager.getInstance().getUserInfoByName(chatName);
				String userName = user.getDisplayName();
				String hintStr =  String.format(ResourceUtils.getString(iBaseActivity.getContext(),StringRes2.un_customer_service_sendfile), userName);
				EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(hintStr));
				return;
			}
			String destroy = ((BaseChatActivity) act).getDestroy();

			if ("burn_after_read".equals(destroy) || "antiShot".equals(destroy)) {
				EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(iBaseActivity.getContext(),StringRes2.files_not_suport_burn)));
			} else {
				if (judgeThePermission) {
					AkeyChatUtils.startFilePickActivity(iBaseActivity.getActivity(), null);
				} else if (note) {
					RxPermissions rxPermissions = iBaseActivity.getRxPermissions();
					Observable observable;
					if (isAboveAndroid13) {
						observable = rxPermissions.request(
								Manifest.permission.READ_MEDIA_IMAGES,
								Manifest.permission.READ_MEDIA_VIDEO,
								Manifest.permission.WRITE_EXTERNAL_STORAGE );

					}else {
						observable = rxPermissions.request(
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}

					observable.subscribe(aBoolean -> AkeyChatUtils.sendFileFromChat(iBaseActivity,(Boolean)aBoolean));
				}
			}
		} else if (act instanceof AChatActivity) {
			if (judgeThePermission) {
				AkeyChatUtils.startFilePickActivity(iBaseActivity.getActivity(), null);
			} else if (note) {
				RxPermissions rxPermissions = iBaseActivity.getRxPermissions();

				Observable observable;
				if (isAboveAndroid13) {
					observable = rxPermissions.request(
							Manifest.permission.READ_MEDIA_IMAGES,
							Manifest.permission.READ_MEDIA_VIDEO,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				} else {
					observable = rxPermissions.request(
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}

				observable.subscribe(aBoolean -> AkeyChatUtils.sendFileFromAChat(iBaseActivity,(Boolean)aBoolean));
			}
		} else if (act instanceof NewBroadcastActivity) {
			String destroy = ((NewBroadcastActivity) act).getDestroy();
			if ("burn_after_read".equals(destroy) || "antiShot".equals(destroy)) {
				EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(iBaseActivity.getContext(),StringRes2.files_not_suport_burn)));
			} else {
				if (judgeThePermission) {
					AkeyChatUtils.startFilePickActivity(iBaseActivity.getActivity(), null);
				} else if (note) {
					RxPermissions rxPermissions = iBaseActivity.getRxPermissions();
					Observable observable;
					if (isAboveAndroid13) {
						observable = rxPermissions.request(
								Manifest.permission.READ_MEDIA_IMAGES,
								Manifest.permission.READ_MEDIA_VIDEO,
								Manifest.permission.WRITE_EXTERNAL_STORAGE );

					}else {
						observable = rxPermissions.request(
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					observable.subscribe(aBoolean -> AkeyChatUtils.sendFileFromBroadcast(iBaseActivity,(Boolean)aBoolean));
				}
			}
		}

	}

	public static void handleCameraDenied(IBaseActivity iBaseActivity) {
		String notePlay = ResourceUtils.getString(iBaseActivity.getContext(),StringRes2.boxtalk_request_camera, AKApplication.getAppName());
		iBaseActivity.showNotificationLimitHint(notePlay);
	}

	/**
	 * function:处理群组分身
	 * @param iBaseActivity
	 * @param groupManager
	 */
	public static void handleCopyGroupClick(Group groupManager,IBaseActivity iBaseActivity) {
		ResultObserver<Akeychat.OpBaseResult> ob = new ResultObserver<Akeychat.OpBaseResult>() {
			@Override
			public void onNext(Akeychat.OpBaseResult ret) {
				if (ret == null || ret.getReturnCode() != 0) {
					EventBusHelper.sendEvent(new ErrorEvent());
					if (ret != null) {
						EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ret.getDescription()));
					}else {
						Log.w(TAG,"ret is null");
						EventBusHelper.sendEvent(StringResUtils.getStrByResId(StringRes2.net_err_op_failed));
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				EventBusHelper.sendEvent(new ErrorEvent());
			}

			@Override
			public void onComplete() {
			}
		};
		if (!iBaseActivity.isDestroyed()) {
			iBaseActivity.showPGDialog(null, ResourceUtils.getString(iBaseActivity.getContext(),StringRes2.copying_mixin), false, true);
		}
		GroupManager.getInstance().copyOneGroupWithRx(groupManager.getName(), "create")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ob);
		logNormalAppAction(true, groupManager.getName(), AppAction.APP_ACTION_5,"",0L);
	}

	public static void handleBrowserOpenEvent(Intent intent,boolean shouldStartLock,final Activity activity) {
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri data = intent.getData();    //get the Uri
			if (data != null) {
				String key = data.getQueryParameter("tophonenumber");
				Log.i(TAG, "we get user name from browser:" + key);
				if (!TextUtils.isEmpty(key)) {
					Log.i(TAG, "after date handling name is:" + key);
					autoAddFriendByPhone(key, shouldStartLock);
				}
				String scheme = data.getScheme();
				String akData = data.getQueryParameter("ak-data");
				if (TextUtils.isEmpty(akData)) {
					if ("http".equals(scheme) || "https".equals(scheme)) {
						String dataStr = data.toString();
						Log.w(TAG, "ak-data is empty we think this is open with browser:" + dataStr);
						AkeyChatUtils.startWebActivity(dataStr, activity);
						if (shouldStartLock) {
							AKeyManager.getInstance().maybeStartLock();
						}
					}
					Log.w(TAG, "ak-data is empty is do not continue");
					return;
				}
				String unicodeStr = ((EmptyTextProvider)null).hexToString(akData);
				String jsonStr = null;
				try {

					jsonStr = new String(Base64Codec.decode(unicodeStr.getBytes("utf-8")));
				} catch (IOException e) {
					e.printStackTrace();
				}
				JSONObject obj =null;
				try {
					obj = JSON.parseObject(jsonStr);
				}catch (Exception e){
					e.printStackTrace();
				}
				if(obj == null){
					Log.w(TAG, "empty json pls check data:" + akData +",base64-str:"+unicodeStr);
					return;
				}
				String aksAction = obj.getString("action");
				if(TextUtils.isEmpty(aksAction)){
					Log.w(TAG, "action is null return");
					return;
				}
				String actionInfo = obj.getString("data");
				Log.i(TAG, "check ak-action:" + aksAction + ",data:" + actionInfo);
				if ("auto_join_mucroom".equals(aksAction)) {
					autoJoinGroup(actionInfo, shouldStartLock);
				} else if ("auto_add_friend".equals(aksAction)) {
					Log.i(TAG, "after auto-add-f handling name is:" + actionInfo);
					autoAddFriendByPhone(actionInfo, shouldStartLock);
				} else if ("ak-share".equals(aksAction)) {
					String appId = obj.getString("ak_share_app_id");
					if (TextUtils.isEmpty(appId)) {
						EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes2.illegal_app_id)));
						return;
					}
					JSONObject shareData = obj;
					MessageManager.getInstance().queryThirdAppInfo(appId)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new ResultObserver<ThirdAppInfo>() {
								boolean flag;

								private static void shareToTargets(JSONObject obj, Long aLong) throws Exception {
									JSONArray akShareTargets =obj.getJSONArray("ak_share_targets");
									for (int i = 0; i < akShareTargets.size(); i++) {
										String ak_share_target = akShareTargets.getString(i);
										ChatMessage chatMessage;
										if (ak_share_target.contains("_")){
											String s = StringResUtils.getGroupNameBySimpleName(ak_share_target);
											chatMessage = AkeyChatUtils.generateAKShareMsgByJson(s, "group", obj);
										}else {
											String jidByName = StringResUtils.getJidByName(ak_share_target);
											chatMessage = AkeyChatUtils.generateAKShareMsgByJson(jidByName, "single", obj);
										}
										if (chatMessage != null) {
											MessageManager.getInstance().saveIMMessage(chatMessage);
											EventBusHelper.sendEvent(new MessageEvent(chatMessage));
										}else {
											Log.w(TAG, "get null msg:"+ ak_share_target);
										}

									}
									EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes2.send_complete)));
								}

								@SuppressLint("CheckResult")
								@Override
								public void onNext(ThirdAppInfo thirdAppInfo) {
									Log.i(TAG, "check app info:" + thirdAppInfo);
									if (flag) {
										Log.w(TAG, "ignore this");
										return;
									}
									if (thirdAppInfo.getReturnCode() == 0) {
										if (shareData.containsKey("ak_share_targets")) {
											Observable.timer(0,TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(aLong->shareToTargets(shareData,aLong));
										} else {
											intent.setAction("carrot.chat.com.ak_share_action");
											intent.putExtra("ak-data", akData);
											AkeyChatUtils.handleAKShareIntent(intent, activity);
										}
									} else {
										EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(StringRes2.illegal_app_id)));
										return;
									}
									flag = true;
								}
							});
				}
			}
		}
	}

	public static void handleAKShareIntent(Intent intent, Activity activity) {
		if(intent == null){
			Log.w(TAG, "out intent is null do not continue");
			return;
		}
		Log.i(TAG, "handle outside send file intent,and start " +
				"recent chat list activity");
		Intent it = new Intent(activity, RecentChatListActivity.class);
		it.putExtra("purpose", "carrot.chat.com.ak_share_action");
		String data = intent.getStringExtra("ak-data");

		it.putExtra("ak-data", data);
		activity.startActivity(it);
	}

	/**
	 * 处理自动添加好友
	 *
	 * @param key 手机号
	 */
	@SuppressLint("CheckResult")
	private static void autoAddFriendByPhone(String key, boolean shouldStartLock) {
		User user = UserManager.getInstance().getUserByPhone(key);
		if (user != null) {
			Observable.timer(0L, TimeUnit.SECONDS, Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(aLong -> startSingleChat(user, shouldStartLock, aLong));
		} else {
			Log.i(TAG, "check time-start:" + System.currentTimeMillis());
			UserManager.getInstance().requestAutoAddFriend(key, null, "phone");
			generateAutoAddFriendSub(key, shouldStartLock,false,null);
			UserManager.getInstance().checkRequestAddFriend();
		}
	}

	private static void throwQrCodeTypeError(ObservableEmitter m) throws Exception {
		String errStr = ResourceUtils.getString(AKApplication.getResourceForString(),StringRes2.error_qr_code_type);
		throw new RuntimeException(errStr);
	}

	private static void updateGroupManagerInfo(Group group,User mem, boolean isManager, ObservableEmitter m) throws Exception {
		String[] opt = new String[]{"group_manager"};
		String[] attr = new String[]{mem.getName(),""+isManager};
		Akeychat.OpBaseResult resp = GroupManager.getInstance().updateGroupInfoToServer(group, opt, attr);
		m.onNext(resp);
		m.onComplete();
	}

	public static int getUserAKeyImage(User user) {
		if (null == user) {
			Log.w(TAG, "user is null");
			return 0;
		}
		boolean flag = AKeyManager.isSecurity();

		if (user.getBindingID() != null && user.getBindingID().contains("akey.bt")) {
			if (flag) {
				return DrawableRes.bkey_normal;
			} else {
				return DrawableRes.bkey_gray;
			}
		} else if (user.getBindingID()!= null && user.getBindingID().contains("akey.tf")) {
			if (flag) {
				return DrawableRes.tkey_normal;
			} else {
				return DrawableRes.tkey_gray;
			}
		} else if (user.getBindingID()!= null && user.getBindingID().contains("akey.sw")) {
			if (flag) {
				return DrawableRes.ic_solid_s_shield;
			} else {
				return DrawableRes.skey_gray;
			}
		} else if (user.getBindingID()!=null && (user.getBindingID().contains("akey.usb") || user.getBindingID().contains("@"))) {
			if (flag) {
				return DrawableRes.ukey_normal;
			} else {
				return DrawableRes.ukey_gray;
			}
		}
		return 0;
	}

	public static void gotoApplicationSetting() {
		Intent intent = new  Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", AppContextHolder.get().getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static void gotoPhoneSetting() {
		Intent intent = new  Intent();
		intent.setAction("android.settings.SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static void gotoPhoneDateSetting() {
		Intent intent = new  Intent();
		intent.setAction("android.settings.DATE_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static int getVivoBgStartPermissionStatus(Context context, String permission) {
		Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + permission);
		String selection = "pkgname = ?";
		String[] selectionArgs = new String[]{context.getPackageName()};
		int status = 1;
		try {
			Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			cursor.moveToFirst();
			status = cursor.getInt(cursor.getColumnIndex("currentstate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	// 非中国号码拼接为 "00" + 国家码 + 号码
	public static String getWholePhone(String countryCode, String phone) {
		if (isChina(countryCode)) {
			return phone;
		}
		if (TextUtils.isEmpty(phone)) {
			return "";
		}
		return "00" + countryCode + phone;
	}

	public static void goToGooglePlay(Context context) {
		try {


			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
			intent.setData(marketUri);
			intent.setPackage("com.android.vending");
			if (intent.resolveActivity(context.getPackageManager())!= null){
				context.startActivity(intent);
			}else {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
				intent1.setData(uri);
				if (intent1.resolveActivity(context.getPackageManager())!= null){
					context.startActivity(intent1);
				}else {
					AKeyDialog dialog = new AKeyDialog(context);

					dialog.setTip(ResourceUtils.getString(context, StringRes2.go_to_play_failed_hint));
					dialog.setPositiveButton(ResourceUtils.getString(context,StringRes2.ok), v -> {
						cancelDialog(dialog, v);
					});
					dialog.show();
				}
			}
		}catch (Throwable e) {
			Log.i(TAG,"goToGooglePlay failed ,error is " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void goToMarket(Context context) {
		try {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch (Throwable e){
			Log.i(TAG,"goToMarket failed ,error is " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void handleExitProgress(ActivitySupport context, IBaseActivity activity, String hintInfo,boolean isExitButton) {
		AppConfigManager.getInstance().clearAccountDataWhenExit();
		AKeyDialog dialog = new AKeyDialog(context);
		View.OnClickListener sureListener = (v) -> exitApp(dialog, context, activity, isExitButton, v);
		try {
			SipCall call = VoIpManager.getInstance().getmCurrentCall();
			if (isLogUploadAllowed() && isExitButton) {
				dialog.setTip(hintInfo).setJournal(ResourceUtils.getString(context,StringRes2.upload_log_auto))
					.setPositiveButton(ResourceUtils.getString(context,StringRes2.know), sureListener)
					.setNegativeButton(ResourceUtils.getString(context,StringRes2.cancel), (v) -> dismissAndResetLogout(dialog, call, v))
					.setCanceledOnTouchOutside(true).show();
			} else {
				dialog.setTip(hintInfo)
					.setPositiveButton(ResourceUtils.getString(context,StringRes2.confirm), sureListener)
					.setNegativeButton(ResourceUtils.getString(context,StringRes2.cancel), (v) -> dismissAndCancelLogout(dialog, call, v))
					.setCanceledOnTouchOutside(true).show();
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
