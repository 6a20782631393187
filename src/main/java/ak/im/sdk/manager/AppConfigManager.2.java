package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.AccountInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.EnterpriseConfig;
import ak.im.module.EnterpriseInfo;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.ReportBean;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.module.SignUpBuilder;
import ak.im.module.UpdateBean;
import ak.im.module.User;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKTools;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.EventBusHelper;
import ak.im.utils.TimeUtils2;
import app.smack.CancelAuthDeviceIQ;
import app.smack.CancelUserSubIq;
import app.smack.PasswordCheckIQ;
import app.smack.PhoneNumberChangeIQ2;
import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.AppContextHolder;
import brand.BrandConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import codec.Base64Codec;
import crypto.Md5Utils;
import app.event.EmptyMarkerO;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import network.ApiClientBuilder;
import network.BaseResponse;

/**
 * Central store for login, account, enterprise, server and sensitive-word state; values are
 * persisted through getMMKV() and the login DB helper, so memory and storage must be updated
 * together.
 */
public class AppConfigManager {
	private static final String TAG = "AppConfigManager";
	public static final String NEW_PHONE_KEY = "NEW_ENCR_PHONE";
	private LoginConfig loginConfig;
	private boolean signUp = false;
	private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
	private EnterpriseConfig enterpriseConfig;
	private List<String> sensitiveWords;
	private Akeychat.Workspace workspace;
	private static AppLoginDBHelper loginDBHelper;
	private volatile ConcurrentHashMap<String, String> configCache;
	private boolean supportNews = false;
	private List<GroupSpeakBean> groupSpeakBeans;
	private HashMap<String, List<GroupSpeakBean>> groupSpeakListMap = new HashMap<>();
	private int oldAppVersion = 0;
	private byte[] keyBytes = null;
	private byte[] decryptIv = null;
	ArrayList<String> feedbackMasterReplyList = new ArrayList<>();
	boolean feedbackMapHadUnRead = false;
	long feedbackMapLastTime = 0l;
	String boxRoot;
	private boolean showAddress = false;

	private String currentOssHost;
	private String cachedDeviceKey;
	private boolean apiLimited = false;
	private boolean apiLimitDownload = false;
	public AccountInfo currentAccount = null;
	private ReadOnlyInfo readOnlyInfo = null;
	public boolean autoLogin = false;

	private String[] tempServerInfo = {"", ""};
	@NonNull
	private ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> bundServers = new ConcurrentHashMap<>();

	public String patternUnlockCode = "";
	private List<String> sensitiveWords2 = new ArrayList<>();
	private HashSet<Integer> sensitivesMapping = new HashSet<>();
	Dialog permissionDialog;
	boolean openForeground = false;
	private boolean oneKeyLogin = false;
	public boolean debugEnabled = false;
	private float fontSize;


	/**
	 * Builds an AccountInfo from the logged-in user and current config, adds it to the account
	 * list and makes it current. The enterprise config is saved before the account is added and
	 * the login config after, so both stores hold the new account.
	 */
	public void addCurrentLoginAccount() {
		User me = UserManager.getInstance().getUserMe();
		LoginConfig loginConfig = getmLoginCfg();
		String countryName = getCountryName();
		String countryRegion = getCountryRegion();
		// If either country field is missing, both are replaced from the country-code table: index
		// 0 holds the name and index 2 the region.
		if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(countryRegion)) {
			String countryCode = getCountryCode();
			countryName = (String) AKApplication.getCountryDate(countryCode).get(0);
			countryRegion = (String) AKApplication.getCountryDate(countryCode).get(2);
		}

		if (TextUtils.isEmpty(getLoginKey())) {
			Log.i(TAG, "loginKey is empty");
			// An empty login key falls back to the phone number, except for login category 2 or
			// when no phone is stored.
			if (getLoginCategory() != 2 && !TextUtils.isEmpty(getPhone())) {
				Log.i(TAG, "loginKey is empty,use phone");
				setLoginKey(getPhone());
				saveLoginKeyAndCategory();
			}
		}

		EnterpriseInfo enterpriseInfo = EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
		if (TextUtils.isEmpty(enterpriseInfo.discoverServerIP)) {
			AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey());
			if (instance != null) {
				List<ServerNetInfo> server_net_info = instance.getServer_net_info();
				// The best-access index is used only when it lies inside the list. For example,
				// with 2 entries an index of 2 is skipped and the discover IP stays empty.
				if (server_net_info.size() > instance.getBestAccessServerNetInfo()) {
					enterpriseInfo.discoverServerIP = server_net_info.get(instance.getBestAccessServerNetInfo()).ip();
				}
			}
		}
		AccountInfo accountInfo = new AccountInfo(me.getAkeyId(), me.getNickName(), loginConfig.getUsername(),
				getLoginKey(), loginConfig.getPassword(), loginConfig.getServer(),
				getLoginCategory(), me.getHeadImgThumb(), getmPwdSetDate(),
				getPwdSaveValidDate(), enterpriseInfo, countryName, countryRegion);
		if (TextUtils.isEmpty(accountInfo.getEnt().getUserInput())) {
			Log.i(TAG, "account server userInput is empty");
		}
		accountInfo.setOneKeyLogin(oneKeyLogin);
		Log.i(TAG, "new account added: " + accountInfo.toString());
		saveEnterpriseConfig();
		this.addAccount(accountInfo);
		this.currentAccount = accountInfo;
		saveLoginConfig();
	}

	/**
	 * A null response is ignored. A later response with the same id replaces the earlier one.
	 */
	public void addServerIntoRAM(Akeychat.ServerSyncResponseV2 serverInfo) {
		if (serverInfo == null) {
			return;
		}
		Log.i(TAG, "addServerIntoRAM " + serverInfo.toString());
		bundServers.put(serverInfo.getId(), serverInfo);
	}

	/**
	 * The whole list is re-serialized on every add, and duplicate ids are not filtered.
	 */
	public void addToFeedbackMasterReplyList(String id) {
		feedbackMasterReplyList.add(id);
		updateSimpleData("feedback_global_clear_time", JSON.toJSONString(feedbackMasterReplyList));
	}

	/**
	 * Writes the app uuid as a device backup. Above Android Q it goes through MediaStore only when
	 * no backup file exists at the expected path, so an existing one is kept. On older versions
	 * the file is deleted and rewritten.
	 */
	public void backUpDeviceInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("asim_app_uuid", loginConfig.getUuid());

			// 这里是处理手机端备份的情况
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				try {
					Uri uri;
					String name = null;
					if (AkeyChatUtils.isNewPackage()) {
						File file = new File(FileUtil.getNewPkBkDevicePath());
						if (!file.exists()) {
							name = "device-h.amr";
						}
					} else {
						File file = new File(FileUtil.getNewAppVersionBkDevicePath());
						if (!file.exists()) {
							name = "device.amr";
						}
					}

					Log.d(TAG, "backUpDeviceInfo name:" + name);
					if (!TextUtils.isEmpty(name)) {
						uri = FileUtil.writeToMediaStoreForBackUps(name);
						FileUtil.write(AppContextHolder.get().getContentResolver().openOutputStream(uri), jsonObject.toString());
					}
				} catch (Exception e) {
					Log.e(TAG, "onScanCompleted dealHead failed ,reason is " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				FileUtil.deleteFile(FileUtil.getNewAppVersionBkDevicePath());
				FileUtil.write(FileUtil.getNewAppVersionBkDevicePath(), jsonObject.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "back cp device failed");
			AkeyChatUtils.logException(e);
		}
	}

	/**
	 * Backs up login data to a new file, unless a restore file already holds the same enterprise
	 * and the same two stored values.
	 */
	public void backUpLoginInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			ArrayList<JSONObject> restoreList = FileUtil.searchRestoreFile();

			if (restoreList.size() > 0) {
				for (JSONObject jsonObject1 : restoreList) {
					// A failure here only logs and moves to the next restore file. A missing
					// stored value throws inside this block, so that entry counts as no match.
					try {
						String enterpriseId = Server.loads(getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", null)).getEnterpriseId();
						if (enterpriseId.equals(getServer().getEnterpriseId())) {
							if (getMMKV().getString("11c7fdb5492dca76", "").equals(jsonObject1.getString("11c7fdb5492dca76"))) {
								if (getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null).equals(jsonObject1.getString("25924daa3e3520b2d5fd84f72ff05fbb"))) {
									Log.i(TAG, "dont backup");
									return;
								}
							}
						}
					} catch (Exception e) {
						Log.i(TAG, "backUpLoginInfo judge failed,reason is " + e.getMessage());
					}
				}
			}
			JSONObject sharedPreference = new JSONObject();
			for (Map.Entry<String, String> entry : getExtraConfigMap().entrySet()) {
				sharedPreference.put(entry.getKey(), entry.getValue());
			}
			jsonObject.put("7f16ead8b6604a8bb2ee774fc6fd3099", sharedPreference.toJSONString());


			jsonObject.put("c3efa684ec28a6ccfc9ca0a1f855c479", getLoginDbHelper().getString("c3efa684ec28a6ccfc9ca0a1f855c479", ""));
			jsonObject.put("11c7fdb5492dca76", getMMKV().getString("11c7fdb5492dca76", null));
			jsonObject.put("0a6cee4f7ecb1d0c", getMMKV().getString("0a6cee4f7ecb1d0c", null));
			jsonObject.put("25924daa3e3520b2d5fd84f72ff05fbb", getMMKV().getString("25924daa3e3520b2d5fd84f72ff05fbb", null));
			jsonObject.put("4eef1db24e30556f9efc3673b4535ba8", getMMKV().getInt("4eef1db24e30556f9efc3673b4535ba8", BrandConfig.getDefaultLoginCategory()));
			jsonObject.put("60f3e77a22b1fcc3103835127f2f4f4f", getMMKV().getString("60f3e77a22b1fcc3103835127f2f4f4f", null));
			jsonObject.put("new_country_name", getMMKV().getString("new_country_name", null));
			jsonObject.put("new_country_region", getMMKV().getString("new_country_region", null));

			jsonObject.put("69615c092a5d5d84ac037aa65696f051", getMMKV().getLong("69615c092a5d5d84ac037aa65696f051", 1L));
			jsonObject.put("box_talk_root_id", getMMKV().getLong("box_talk_root_id", 0L));
			jsonObject.put("server_id", getMMKV().getString("server_id", ""));
			jsonObject.put("app_version", 13189L);
			jsonObject.put("backup_time", System.currentTimeMillis());


			// 使用新key进行加密电话号码
			jsonObject.put(NEW_PHONE_KEY, true);
			Log.d("dbg", "box root id is " + getMMKV().getLong("box_talk_root_id", 0L));
			Log.d("dbgback", "json length is " + jsonObject.toJSONString().length());
			// Above Android Q each backup gets a timestamped name, so files accumulate. Older
			// versions overwrite one fixed path.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				try {
					Uri uri;
					uri = FileUtil.writeToMediaStoreForBackUps(System.currentTimeMillis() + "bk.amr");
					FileUtil.write(AppContextHolder.get().getContentResolver().openOutputStream(uri), jsonObject.toString());
				} catch (Exception e) {
					Log.e(TAG, "backup failed, " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				FileUtil.write(FileUtil.getNewAppVersionBkFilePath(), jsonObject.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "BACKUP FAILED");
			AkeyChatUtils.logException(e);
		}
	}

	/**
	 * From Android 13 the backup needs READ_MEDIA_AUDIO. Without it, a sticky event is posted, so
	 * a subscriber registered later still receives it, and nothing is written.
	 */
	public void backupData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!AkeyChatUtils.judgeThePermission(Manifest.permission.READ_MEDIA_AUDIO)) {
				EventBusHelper.sendEventStick(new EmptyMarkerO());
				return;
			}
		}
		backUpLoginInfo();
		backUpDeviceInfo();
	}

	/**
	 * A null bean stores an empty string, which clears the cached strategy.
	 */
	public void cacheUpdateStrategy(UpdateBean bean) {
		Gson gson = new Gson();

		String json = "";
		if (bean != null) {
			json = gson.toJson(bean);
		}
		getMMKV().putString("update_strategy", json);
		getMMKV().commit();
	}

	public boolean canAutoUpLoad(String type) {
		long cha;
		long now = TimeUtils2.getRightTime();
		cha = now - getMMKV().getLong("auto_log" + "-" + type, 0);
		// 86400000 ms is 24 hours. A missing stored time reads as 0, so the first call returns
		// true.
		boolean doUpload = cha >= 86400000L;
		if (doUpload) {
			getMMKV().putLong(this.getServerId() + "-" + type, now);
		}
		return doUpload;
	}

	public boolean canDealFeedback() {
		return supportFeedback() && isFeedBackMaster();
	}

	public boolean canLogToday() {
		long saveTime = getMMKV().getLong("push_sdk_failed_date", 0);
		int times = getMMKV().getInt("push_sdk_failed_times", 0);
		// True only when the last failure was not today and fewer than 3 failures are counted. A
		// stored date of 0 never matches today.
		return !TimeUtils2.isTheSameDay(saveTime, TimeUtils2.getRightTime()) && times < 3;
	}

	public Observable<Akeychat.CancelAuthDeviceResponse> cancelDevice(String deviceId) {
		return XMPPConnectionManager.Holder.getInstance().sendIQWithRx(new CancelAuthDeviceIQ(deviceId)).map(AppConfigManager::extractCancelAuthDeviceResponse);
	}

	public Observable<Akeychat.CancelUserSubResponse> cancleUser(String phoneNum, String reqId, String smsCode) {
		return XMPPConnectionManager.Holder.getInstance().sendIQWithRx(new CancelUserSubIq(phoneNum, reqId, smsCode))
				.map(AppConfigManager::extractCancelSubResponse);
	}

	/**
	 * Flips between the host and the IP form only when the failing current host equals the
	 * preferred one. This keeps repeated failures on an already switched host from flipping back.
	 * For example, with useOssHost true and current equal to oss(), the flag becomes false and
	 * current becomes ossIp(). Returns whether a switch happened.
	 */
	public boolean changeNewOssCenterHost() {
		String savedUrl;

		if (getMMKV().getBoolean("useOssHost", true)) {
			savedUrl = AKCAppConfiguration.Companion.getInstance().oss();
		} else {
			savedUrl = AKCAppConfiguration.Companion.getInstance().ossIp();
		}
		Log.debug(TAG, "changeNewOssCenterHost saved is " + savedUrl + ",current is " + currentOssHost);
		if (savedUrl.equals(currentOssHost)) {
			setUseOssHost(!isUseOssHost());
			currentOssHost = isUseOssHost() ? AKCAppConfiguration.Companion.getInstance().oss() : AKCAppConfiguration.Companion.getInstance().ossIp();
			return true;
		}
		return false;
	}

	/**
	 * Same toggle as changeNewOssCenterHost, applied to the "new" OSS pair and tracked in
	 * cachedDeviceKey.
	 */
	public boolean changeNewOssCenterHostNew() {
		String savedUrl;

		if (getMMKV().getBoolean("useOssHostNew", true)) {
			savedUrl = AKCAppConfiguration.Companion.getInstance().ossNew();
		} else {
			savedUrl = AKCAppConfiguration.Companion.getInstance().ossIpNew();
		}
		Log.debug(TAG, "changeNewOssCenterHostNew saved is " + savedUrl + ",current is " + cachedDeviceKey);
		if (savedUrl.equals(cachedDeviceKey)) {
			setUseOssHostNew(!isUseOssHostNew());
			cachedDeviceKey = isUseOssHostNew() ? AKCAppConfiguration.Companion.getInstance().ossNew() : AKCAppConfiguration.Companion.getInstance().ossIpNew();
			return true;
		}
		return false;
	}

	public Observable<Akeychat.PhoneNumberChangeSubResponse> changePhone(String reqId, String newPhoneNum, String aaid, String smsCode, String originPhone) {
		PhoneNumberChangeIQ2 iq = new PhoneNumberChangeIQ2(UserManager.getIQFromTo(), reqId, newPhoneNum, aaid, smsCode, originPhone);
		return XMPPConnectionManager.Holder.getInstance().sendIQWithRx(iq).map(AppConfigManager::extractPhoneNumberChangeResponse2);
	}

	public Observable<String> changeRcvTranslateLanToServer(final String newLan) {
		return Observable.just(newLan)
				.map(AppConfigManager::changeReceiveTranslateLanguage)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
	}

	/**
	 * When the report hash is unchanged, the previously stored report words are carried into the
	 * new bean. A null bean stores an empty string and clears the in-memory bean.
	 */
	public void checkAndUpdateReportBean(ReportBean reportBean) {
		String jsonStr = "";
		ReportBean olderReportBean = getReportBean();
		if (reportBean != null) {
			ReportBean.markTagAndReport currentReportContent = reportBean.getMarkTagAndReport();
			if (olderReportBean != null) {
				// Any failure while comparing, such as a null hash, is only printed, and the new
				// bean is saved unchanged.
				try {
					ReportBean.markTagAndReport oldReportContent = olderReportBean.getMarkTagAndReport();
					if (oldReportContent != null) {
						String s = oldReportContent.getReportMgcHash();
						String s1 = currentReportContent.getReportMgcHash();
						if (s1.equals(s)) {// 哈希未变时保留旧的上报内容
							currentReportContent.setReportWord(oldReportContent.getReportWord());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			jsonStr = JSON.toJSONString(reportBean);
		}
		updateSimpleData("simple_report_bean", jsonStr);
		setReportBean(reportBean);

	}

	public Observable<Akeychat.PasswordCheckResponse> checkPassword(String password) {
		PasswordCheckIQ iq = new PasswordCheckIQ(UserManager.getIQFromTo(), password);
		return XMPPConnectionManager.Holder.getInstance().sendIQWithRx(iq).map(AppConfigManager::extractPasswordCheckResponse);
	}


	/**
	 * Returns true when the text hits the sensitive list. Accepts a ChatMessage (text content or
	 * file name) or a String. Any other type throws inside the try block and yields false, as do
	 * empty text and other message types.
	 */
	public boolean checkSensitive(Object o) {
		try {
			String s = "";
			HashSet<Integer> integers = new HashSet<>();
			if (o instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) o;
				String type = message.getType();
				if ("text".equals(type)) {
					s = message.getContent();
				} else if ("file".equals(type)) {
					Attachment attachment = message.getAttachment();
					if (attachment != null) {
						s = attachment.getFilename();
					}
				}
			} else {
				s = (String) o;
			}
			if (TextUtils.isEmpty(s)) {
				return false;
			}
			// Spaces and line breaks are removed and case is folded before matching, so "Ab c\n"
			// is checked as "abc".
			s = s.replaceAll(" ", "").replaceAll("\n", "").replaceAll("\r", "");
			s = s.toLowerCase();
			for (String temp : sensitiveWords2) {
				temp = temp.toLowerCase();
				if (TextUtils.isEmpty(s) || TextUtils.isEmpty(temp) || !s.contains(temp)) {
					continue;
				}
				// Hash codes are collected in a set, so a word matched several times counts once.
				integers.add(temp.hashCode());
			}
			ArrayList<Integer> all = new ArrayList<>(integers);
			long start = System.currentTimeMillis();
			for (Integer target : sensitivesMapping) {
				// Every rule sits inside the loop, so an empty sensitivesMapping never returns
				// true, even with 5 or more matches.
				if (all.size() >= 5) {
					return true;
				}
				if (all.size() == 1 && all.get(0).longValue() == target.intValue()) {
					return true;
				}
				if (canSumToTarget(all, target)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "checkSensitive failed,error is " + e.getMessage());
		}
		return false;
	}


	public boolean checkUsernameIsNew() {
		return loginConfig.getUserNameVersion() == 2;
	}

	/**
	 * 最终选中的企业信息
	 *
	 * @param enterpriseInfo 企业信息
	 */
	public void chooseOneEnterprise(EnterpriseInfo enterpriseInfo, boolean resetUserInfo) {
		clearLoginState();
		resetUserInfo();
		enterpriseConfig.addOneEnterpriseInfo(enterpriseInfo);
		enterpriseConfig.setCurrentEnterprise(enterpriseInfo);
		saveEnterpriseConfig();
	}

	public synchronized void cleanAutoAccount() {

	}


	/**
	 * 应用退出时清除 当前账号数据，为下次登陆做准备
	 */
	public synchronized void clearAccountDataWhenExit() {
		getMMKV().putString("account_uid", "");
		getMMKV().putString("account_pwd", "");
		getMMKV().putString("account", "");
		getMMKV().commit();
	}

	public void clearPhoneAndLoginKey() {
		getMMKV().putString("0a6cee4f7ecb1d0c", "");
		getMMKV().putString("4eef1db24e30556f9efc3673b4535ba8", "");
	}

	/**
	 * Clears every stored form of the password, both in memory and in storage, and commits.
	 */
	public synchronized void clearPwdInSharedPref() {
		loginConfig.setPassword("");
		loginConfig.setEncryptedPassword("");
		putMD5Password(null);
		saveEncryptedPassword(null);
		getMMKV().putString("password", null);
		getMMKV().putString("0b8b946432f1ac91f0b07bd5f8df6587", null);
		getMMKV().commit();
	}

	/**
	 * Changes memory only. Nothing is persisted here, unlike
	 * clearServerConfigWhenEnterpriseIsEmpty.
	 */
	public void clearServerAndEnterprise() {
		loginConfig.setServer(null);
		enterpriseConfig.setCurrentEnterprise(null);
	}

	public void clearServerConfigWhenEnterpriseIsEmpty() {
		loginConfig.setServer(null);
		clearEnterpriseConfig();
	}

	/**
	 * Acts only when the lock mode is 0. Unlike closeLockSwitch, it saves the pattern lock state
	 * as false.
	 */
	public void closeABKeyLockSwitch() {
		if (getLockMode() == 0) {
			this.setLockMode(3);
			setPatternUnlockCode("");
			savePatternLockState(false);
		}
	}

	/**
	 * 关闭锁定状态，清除锁定keyCode
	 */
	public synchronized void closeLockSwitch() {
		this.setPatternUnlockCode("");
		this.setLockMode(3);
		savePatternLockState(true);
	}

	public int contentSizeLimit() {
		return AKCAppConfiguration.Companion.getInstance().textMsgLengthLimit();
	}

	/**
	 * 解密手机号
	 *
	 * @param phone 需要被解密的手机号
	 * @return 解密后的手机号
	 */
	public String decryptPhone(String phone) {
		// Any decode or decrypt failure returns an empty string, so callers cannot tell a failure
		// from an empty number.
		String result = "";
		try {
			byte[] encryptData = Base64Codec.decode(phone);
			byte[] decryptData = AKCEncryptWrapper.getInstance().NativeDecryptData(encryptData, encryptData.length, this.getKey(), decryptIv);
			result = new String(decryptData);
		} catch (Exception ignored) {
		}
		return result;
	}

	public String decryptedContent(String str) {
		return AKApplication.decryptLocalContent(str, getCipherMode(), getDeviceId());
	}


	/**
	 * A null argument is ignored. Removal uses AccountInfo equality and takes only the first equal
	 * entry, then the whole list is rewritten.
	 */
	public void deleteAccount(AccountInfo accountInfo) {
		if (accountInfo == null) {
			return;
		}
		accountInfos.remove(accountInfo);
		getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
		getMMKV().commit();
	}


	public void deleteLoginSimpleDataByField(String field, String value) {
		loginDBHelper.deleteByField(field, value);
	}

	public void deleteServerByIds(ArrayList<String> strings) {
		getDbHelper().deleteByField("servers", "server_id", strings);
	}

	/**
	 * The field is cleared after dismissing, so a second call does nothing.
	 */
	public void dismissPermissionDialog() {
		if (permissionDialog != null) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}

	}

	/**
	 * Certificate verification depends on the base URL. The passcode is sent as its MD5 hash, and
	 * leading zeros are removed from the phone before it is sent.
	 */
	public Flowable<BaseResponse> doRealSignUp(SignUpBuilder builder) {
		String baseURL = AppConfigManager.getInstance().getBaseURL();
		boolean verifyServer = AkeyChatUtils.isNeedVerifyCertificate(baseURL);
		ApiClientBuilder apiClientBuilder = new ApiClientBuilder(baseURL, false, verifyServer);
		HashMap<String, String> params = new HashMap<>();
		params.put("reqid", builder.getReqId());
		params.put("password", builder.getPassword());
		params.put("name", builder.getUserName());
		params.put("app_plt", "Android");
		params.put("app_ver", getVersion());
		params.put("ver", "2");
		params.put("nickname", builder.getNickname());
		params.put("sex", "Male".toLowerCase());
		params.put("sn", builder.getSn());
		params.put("passcode", Md5Utils.MD5Encode(builder.getPasscode()));
		params.put("keydata", builder.getKeydata());
		params.put("cc", AppConfigManager.getInstance().getCountryRegion());
		params.put("ccc", AppConfigManager.getInstance().getCountryCode());
		params.put("nn", AKTools.removeLeadingZeros(getPurePhone(AppConfigManager.getInstance().getPhone())));
		params.put("app_device_name", Build.BRAND);
		params.put("resource", getResource());
		return apiClientBuilder.getAKAPI().doSignUp(params);
	}
}
