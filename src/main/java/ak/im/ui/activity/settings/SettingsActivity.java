/*
 * Runs the app's settings screen: each row of the settings layout opens another settings page, a
 * web page, the customer-service chat or the logout flow, and the screen also clears the cache and
 * uploads logs on request. onCreate sets the layout and calls init once, which binds every row and
 * registers with EventBus; onDestroy unregisters. Cache clearing goes in two stages:
 * showClearCacheDialog measures the folders on an io thread and asks for confirmation, then
 * clearCache reuses the same loading dialog while clearCacheFiles deletes the files. Log-upload
 * progress and results arrive as main-thread EventBus events that create and drop the
 * progressDialog field. The version label follows the update LiveData and SettingsRefreshEvent.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.DebugActivity;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.UpdateBean;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UpdateManager;
import ak.im.ui.activity.AKTestActivity;
import ak.im.ui.activity.ChangeAccountActivity;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DensityUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import app.event.SettingsRefreshEvent;
import app.event.EmptyMarkerL;
import app.event.PercentHolder;
import app.event.SupportCustomServiceChangeEvent;
import app.event.UrlHolder;

import com.jakewharton.rxbinding2.view.RxView;

import carrot.chat.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

import security.MasterKeyManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

// 设置
public class SettingsActivity extends SwipeBackActivity {
	private View securitySettingView;
	private View chatSettingView;
	private View systemSettingView;
	private TextView versionText;
	private TextView aboutAsimText;

	private View feedbackView;
	/**
	 * Built lazily by the first PercentHolder event and set back to null by the UrlHolder and
	 * EmptyMarkerL handlers, so null means no upload progress dialog is showing.
	 */
	private AKeyDialog progressDialog;
	/**
	 * Assigned only when progressDialog is built, and read by later PercentHolder events.
	 */
	private NumberProgressBar progressBar;
	private View uploadBugView;
	private View privacySettingView;
	/**
	 * Byte counts filled by collectCacheSize; totalSize is appSize plus logSize, e.g. 8,000 + 500
	 * gives 8,500.
	 */
	public static class CacheSizeInfo {
		long appSize;
		long logSize;
		long totalSize;
	}
	/**
	 * Shows a non-cancelable loading dialog at once. It then measures the cache directly if read
	 * permission is held, or requests permission when handlePermissionDenied allows it, or else
	 * just closes the dialog. Both measuring paths feed the same observer, and the loading dialog
	 * is later handed to clearCache.
	 */
	@SuppressLint("CheckResult")
	private void showClearCacheDialog() {
		final View progressLayout = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar_hor, null);
		@SuppressWarnings("unchecked") final AKeyDialog loadingDialog = new AKeyDialog(context);
		loadingDialog.setCanceledOnTouchOutside(false).setView(progressLayout).show();
		ResultObserver<CacheSizeInfo> observer = new ResultObserver<CacheSizeInfo>(){

			// The loading dialog can't be closed by touching outside it, so every failure path has
			// to dismiss it here.
			@Override public void onError(Throwable e) {
				super.onError(e);
				e.printStackTrace();
				Log.e("SettingsActivity", "search cache error when clear cache");
				loadingDialog.dismiss();
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onNext(CacheSizeInfo cacheSizeInfo) {
				// The loading dialog is dismissed but not discarded: on confirm the same instance
				// is shown again by clearCache with a progress view.
				if (cacheSizeInfo != null){
					loadingDialog.dismiss();
					AKeyDialog dialog = new AKeyDialog(context);
					// The title shows the combined size, and the message shows the app part and
					// the log part separately.
					dialog.setTitle(ResourceUtils.getString(context,R.string.dialog_clearcache_total_size, FileUtil.longSizeToStr(cacheSizeInfo.totalSize)));
					String appSizeStr = FileUtil.longSizeToStr(cacheSizeInfo.appSize);
					String logSizeStr = FileUtil.longSizeToStr(cacheSizeInfo.logSize);
					dialog.setMessage(ResourceUtils.getString(context,R.string.dialog_clearcache_end_tip, appSizeStr, logSizeStr));
					dialog.setCanceledOnTouchOutside(true)
							.setPositiveButton(ResourceUtils.getString(context,R.string.confirm), view -> {
								dialog.dismiss();
								clearCache(loadingDialog);
							})
							.setNegativeButton(ResourceUtils.getString(context,R.string.cancel), view -> dialog.dismiss())
							.show();
				}else {
					Log.w("SettingsActivity", "search result error when clean cache");
				}
			}
		};
		final String rjStr = ResourceUtils.getString(context, R.string.boxtalk_request_store, AKApplication.getAppName());
		// The boolean result is kept and used only when read permission is not yet granted, to
		// decide between requesting it and giving up.
		boolean allow4showDiag = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(), rjStr, Manifest.permission.READ_EXTERNAL_STORAGE,true);
		if (AkeyChatUtils.judgeThePermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
			// subscribeOn(io) runs the folder walks off the main thread, and observeOn(main) lets
			// the observer touch the dialogs.
			Observable.create(SettingsActivity::collectCacheSize)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(observer);
		}else{
			if (allow4showDiag) {
				RxPermissions rxPermissions = getIBaseActivity().getRxPermissions();

				Observable<Boolean> splob = null;
				// From API 33, broad external-storage reads are covered by the granular media
				// permissions, so those are requested instead.
				if(Build.VERSION.SDK_INT>= 33) {
					splob = rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO);
				}else{
					splob = rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				// RxPermissions emits a single true only when every requested permission is
				// granted.
				splob.subscribe(b -> onStoragePermissionResult(observer, loadingDialog, b));
			} else {
				loadingDialog.dismiss();
			}
		}
	}


	/**
	 * Runs on an io thread and emits exactly one CacheSizeInfo, then completes. The global cache
	 * folder is measured with a one-entry filter list and the other three folders with a null
	 * filter. Example: cache 2,000, user 5,000 and sandbox 1,000 give appSize 8,000; log 500 gives
	 * totalSize 8,500.
	 */
	private static void collectCacheSize(ObservableEmitter<CacheSizeInfo> emitter) throws Exception {
		ArrayList<String> cacheFolderFilters = new ArrayList<>();
		cacheFolderFilters.add("ak-avatarUrl");
		long globalCacheFolderSize = MessageManager.calculateFolderSize(FileUtil.getGlobalCachePath(), cacheFolderFilters);
		long userFolderSize = MessageManager.calculateFolderSize(FileUtil.getUserRootPath(), null);
		long sandboxFolderSize = MessageManager.calculateFolderSize(FileUtil.getSandBoxPath(), null);
		long globalLogFolderSize = MessageManager.calculateFolderSize(FileUtil.getGlobalLogPath(), null);
		CacheSizeInfo cacheSizeInfo = new CacheSizeInfo();
		cacheSizeInfo.appSize = globalCacheFolderSize + userFolderSize + sandboxFolderSize;
		cacheSizeInfo.logSize = globalLogFolderSize;
		cacheSizeInfo.totalSize = cacheSizeInfo.appSize + cacheSizeInfo.logSize;
		emitter.onNext(cacheSizeInfo);
		emitter.onComplete();
	}

	/**
	 * Does the same computation as collectCacheSize; it is used on the path where storage
	 * permission was just granted.
	 */
	private static void collectCacheSizeForDialog(ObservableEmitter<CacheSizeInfo> emitter) throws Exception {
		ArrayList<String> cacheFolderFilters = new ArrayList<>();
		cacheFolderFilters.add("ak-avatarUrl");
		long globalCacheFolderSize = MessageManager.calculateFolderSize(FileUtil.getGlobalCachePath(), cacheFolderFilters);
		long userFolderSize = MessageManager.calculateFolderSize(FileUtil.getUserRootPath(), null);
		long sandboxFolderSize = MessageManager.calculateFolderSize(FileUtil.getSandBoxPath(), null);
		long globalLogFolderSize = MessageManager.calculateFolderSize(FileUtil.getGlobalLogPath(), null);
		CacheSizeInfo cacheSizeInfo = new CacheSizeInfo();
		cacheSizeInfo.appSize = globalCacheFolderSize + userFolderSize + sandboxFolderSize;
		cacheSizeInfo.logSize = globalLogFolderSize;
		cacheSizeInfo.totalSize = cacheSizeInfo.appSize + cacheSizeInfo.logSize;
		emitter.onNext(cacheSizeInfo);
		emitter.onComplete();
	}

	/**
	 * A grant measures the cache into the shared observer, while a denial only closes the loading
	 * dialog so it is not left on screen.
	 */
	private static void onStoragePermissionResult(ResultObserver<CacheSizeInfo> observer, AKeyDialog loadingDialog, Boolean b) throws Exception {
		if (b) {
			Observable.create(SettingsActivity::collectCacheSizeForDialog)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(observer);
		} else {
			loadingDialog.dismiss();
		}
	}

	private void openChatSettings(View view){
		Intent intent = new Intent();
		intent.setClass(context, ChatSettingActivity.class);
		startActivity(intent);
	}
	private void openSystemSettings(View view){
		Intent intent = new Intent();
		intent.setClass(context, SystemSettingActivity.class);
		startActivity(intent);
	}

	private void onCleanCacheClick(View view){
		showClearCacheDialog();
	}

	private void openChangeAccount(View view) {
		Intent intent = new Intent(this, ChangeAccountActivity.class);
		startActivity(intent);
	}


	/**
	 * Nothing happens if no discover instance matches the current server id. Otherwise the
	 * best-access entry of server_net_info is passed in string form as the "text" extra.
	 */
	private void openServerNetDebug(View view) {
		AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(SessionManager.getInstance().getServerId());
		if (instance != null) {
			Intent i = new Intent(this, DebugActivity.class);
			i.putExtra("text", instance.getServer_net_info().get(instance.getBestAccessServerNetInfo()).toString());
			startActivity(i);
		}
	}

	private void openUTest(View view) {
		Intent i = new Intent(this, AKTestActivity.class);
		startActivity(i);
	}

	private View backButton;

	/**
	 * The new-version text and dot appear only when a bean exists, its upgrade flag is nonzero and
	 * the session does not ask to hide it. Any other case falls back to the current version with
	 * no drawable.
	 */
	private void updateVersionText(UpdateBean updateBean) {
		if(updateBean != null && updateBean.getUpgrade() != 0 && !SessionManager.getInstance().needHideUpdatePop(updateBean)) {
			versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_new_version), UpdateManager.UpdateHelper.getInstance().getBigVersion(updateBean.getTargetVersion())));
			Drawable drawable = getResources().getDrawable(R.drawable.shape_update_dot);
			// setCompoundDrawables uses the drawable's own bounds, so without this call the dot
			// would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			versionText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0f));
			versionText.setCompoundDrawables(drawable, null, null, null);
		} else {
			versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), SessionManager.getInstance().getBigVersion()));
			versionText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Runs once from onCreate after setContentView, because every findViewById here depends on
	 * that layout. The EventBus registration made here is paired with the unregister in onDestroy.
	 */
	private void init() {
		doNotRefreshTitle = true;
		EventBus.getDefault().register(this);
		backButton = findViewById(R.id.tv_title_back);
		uploadBugView = findViewById(R.id.upload_bug);
		backButton.setOnClickListener(this::onBackClick);
		findViewById(R.id.logout_btn).setOnClickListener(this::onLogoutClick);
		aboutAsimText = (TextView) findViewById(R.id.about_asim_txt);
		aboutAsimText.setText(String.format(ResourceUtils.getString(context, R.string.about), AKApplication.getAppName()));
		findViewById(R.id.ll_about_asim).setOnClickListener(this::openAbout);
		versionText = (TextView) findViewById(R.id.tv_setting_asim_version);
		//默认为最新版本
		versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), SessionManager.getInstance().getBigVersion()));
		versionText.setCompoundDrawables(null, null, null, null);
		privacySettingView = findViewById(R.id.privacy_setting_txt);
		privacySettingView.setOnClickListener(this::openPrivacySetting);

		feedbackView = findViewById(R.id.feedback_asim_txt);
		feedbackView.setOnClickListener(this::openCustomerService);
		// Feedback is shown only when custom service is supported and normal feedback is not; the
		// SupportCustomServiceChangeEvent handler applies the same rule and must stay in sync.
		if (SessionManager.getInstance().isSupportCustomService() && ! SessionManager.getInstance().supportNormalFeedback()){
			feedbackView.setVisibility(View.VISIBLE);
		}else{
			feedbackView.setVisibility(View.GONE);
		}
		securitySettingView = findViewById(R.id.security_setting_txt);
		securitySettingView.setOnClickListener(this::openSecuritySetting);
		chatSettingView = findViewById(R.id.chat_set_txt);
		chatSettingView.setOnClickListener(this::openChatSettings);
		systemSettingView = findViewById(R.id.system_set_txt);
		systemSettingView.setOnClickListener(this::openSystemSettings);
		findViewById(R.id.clean_cache).setOnClickListener(this::onCleanCacheClick);

		uploadBugView.setVisibility(View.VISIBLE);
		// throttleFirst accepts one tap and drops any further taps within the next second, so a
		// double tap starts only one upload.
		RxView.clicks(uploadBugView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new ResultObserver<Object>() {
			private static Object uploadLog(String str) throws Exception {
				FileUtil.uploadLogFile("manual");
				return str;
			}

			@Override public void onNext(Object o) {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						getIBaseActivity().showPGDialog(R.string.please_wait);
					}
				});
				// Wrapping the upload in map lets it run on an io thread. The inner observer
				// dismisses the wait dialog only on error; otherwise it is dismissed by the
				// UrlHolder or EmptyMarkerL handler, or by onDestroy.
				Observable.just("")
						.map(s -> uploadLog(s))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new ResultObserver<Object>() {
							@Override public void onNext(Object o) {
							}

							@Override public void onError(Throwable e) {
								Log.i("SettingsActivity", "uploadLogFile error is " + e.getMessage());
								getIBaseActivity().dismissPGDialog();
								e.printStackTrace();
							}
						});
			}
		});
		findViewById(R.id.changeAccount).setOnClickListener(this::openChangeAccount);
		View about_boxtalk = findViewById(R.id.about_boxtalk);
		// This row is always hidden on this screen.
		about_boxtalk.setVisibility(View.GONE);
		View serverNetDebugLayout = findViewById(R.id.serverNetDebug);
		AKCAppConfiguration akcAppConfiguration = AKCAppConfiguration.INSTANCE;
		// The server network debug row is shown and clickable only when the app configuration
		// allows access info; the test row below follows the same pattern.
		if (akcAppConfiguration.canShowAccessInfo()) {
			serverNetDebugLayout.setVisibility(View.VISIBLE);
			serverNetDebugLayout.setOnClickListener(this::openServerNetDebug);
		} else {
			serverNetDebugLayout.setVisibility(View.GONE);
		}
		View utestLayout = findViewById(R.id.utest);
		if (akcAppConfiguration.canShowTest()) {
			utestLayout.setVisibility(View.VISIBLE);
			utestLayout.setOnClickListener(this::openUTest);
		} else {
			utestLayout.setVisibility(View.GONE);
		}
		// With this activity as lifecycle owner, updateVersionText receives the current value and
		// each later change, replacing the default text set above.
		UpdateManager.UpdateHelper.getInstance().getUpdateBeanLiveData().observe(this, this::updateVersionText);
		findViewById(R.id.setPush).setOnClickListener(this::openMessageNoticeSettings);
		// Both URLs are read once here, so configuration changes after init do not reach the click
		// handlers.
		String informationOne = akcAppConfiguration.informationOne();
		String informationTwo = akcAppConfiguration.informationTwo();
		findViewById(R.id.information_self).setOnClickListener(v -> openSelfInformation(informationOne, v));
		findViewById(R.id.information_other).setOnClickListener(v -> openOtherInformation(informationTwo, v));
	}

	private void openMessageNoticeSettings(View v) {
		startActivity(new Intent(this, MessageNoticeSettingActivity.class));
	}

	private void openSelfInformation(String url, View view) {
		AkeyChatUtils.startWebActivity(url, this);
	}
	private void openOtherInformation(String url, View view) {
		AkeyChatUtils.startWebActivity(url, this);
	}

	private void onBackClick(View view) {
		finish();
	}
	private void onLogoutClick(View view) {
		final String title=ResourceUtils.getString(context,R.string.settings_exit_btn);

		AkeyChatUtils.handleExitProgress(this, getIBaseActivity(),title,false);
	}

	private void openAbout(View view) {
		Intent intent = new Intent();
		intent.setClass(context, AboutAPPActivity.class);
		startActivity(intent);
	}
	private void openPrivacySetting(View view){
		Intent intent = new Intent();
		intent.setClass(context, PrivacySettingActivity.class);
		startActivity(intent);
	}
	private void openCustomerService(View view){
		// Opens a single chat with the account whose JID is resolved from the name
		// "customerservice".
		AkeyChatUtils.startChatActivity(this, StringResUtils.getJidByName("customerservice"), null, "single", null);
	}


	private void openSecuritySetting(View view){
		Intent intent = new Intent();
		intent.setClass(context, SecuritySettingActivity.class);
		startActivity(intent);
	}


	/**
	 * Deletes the contents of the global cache, user root and global log folders, then the sandbox
	 * path itself. The master key is cleared before the user folder is rebuilt, as the inline note
	 * requires. After emitting "success" it sleeps two seconds on the io thread, so the done view
	 * stays visible for about that long before onComplete closes the dialog.
	 */
	private static void clearCacheFiles(ObservableEmitter<String> emitter) throws Exception {
		File fileListFiles[] = new File(FileUtil.getGlobalCachePath()).listFiles();
		for (File f : fileListFiles) {
			FileUtil.deleteFile(f);
		}
		fileListFiles = new File(FileUtil.getUserRootPath()).listFiles();
		for (File f : fileListFiles) {
			FileUtil.deleteFile(f);
		}
		fileListFiles = new File(FileUtil.getGlobalLogPath()).listFiles();
		for (File f : fileListFiles) {
			FileUtil.deleteFile(f);
		}
		FileUtil.deleteFile(FileUtil.getSandBoxPath());
		MasterKeyManager.getInstance().setMasterkey(null); // 清空masterkey
		//先删除masterkey再创建user目录
		FileUtil.initUserDataFolder(SessionManager.getInstance().getUsername(), false);
		emitter.onNext("success");
		SystemClock.sleep(2000);
		emitter.onComplete();
	}

	/**
	 * Clears Glide's bitmaps first, then shows the loading dialog again with a deleting view.
	 * onNext swaps in the done view and allows an outside touch to cancel, and onComplete or
	 * onError dismisses the dialog.
	 */
	@SuppressWarnings("unchecked") private void clearCache(AKeyDialog a) {
		GlideImageManager.getInstance().clearBitmap();
		final View progressLayout = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar_hor, null);
		TextView title = (TextView) progressLayout.findViewById(R.id.progressbar_title);
		TextView info = (TextView) progressLayout.findViewById(R.id.progressbar_is_doing_something);
		title.setText(ResourceUtils.getString(context,R.string.clear_cache));
		info.setText(ResourceUtils.getString(context,R.string.dialog_processbar_delete));
		a.setView(progressLayout).setCanceledOnTouchOutside(false).show();
		ResultObserver<String> c = new ResultObserver<String>() {

			@Override public void onComplete() {
				a.dismiss();
			}

			@Override public void onError(Throwable e) {
				e.printStackTrace();
				a.dismiss();
				Log.e("SettingsActivity", "remove cache error when clear cache");
			}

			@SuppressWarnings("unchecked") @Override public void onNext(String s) {
				@SuppressLint({ "ResourceType", "InflateParams" }) final View llDialog = LayoutInflater.from(context).inflate(R.layout.dialog_clearcache, null);
				a.setCanceledOnTouchOutside(true).setView(llDialog);
			}
		};

		Observable.create(SettingsActivity::clearCacheFiles)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(c);

	}

	/**
	 * requestWindowFeature must come before any content is added, so it precedes super.onCreate
	 * and setContentView. A restart from saved state finishes at once without init, and
	 * mAbnormalStart tells onDestroy to skip dismissing the wait dialog.
	 */
	@SuppressLint("RestrictedApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (savedInstanceState!=null) {
			Log.d("SettingsActivity","savedInstanceState!=null");
			mAbnormalStart=true;
			finish();
			return;
		}
		mAbnormalStart=false;
		setContentView(R.layout.settings);

		init();
		extraSetup();

	}
	private void extraSetup() {

	}

	@Override public void onDestroy() {
		if (!mAbnormalStart)
			getIBaseActivity().dismissPGDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	/**
	 * Resets the label to the current version and removes the update dot, whatever the LiveData
	 * last showed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SettingsRefreshEvent event) {
		versionText.setText(String.format(ResourceUtils.getString(context, R.string.settings_asim_version), SessionManager.getInstance().getBigVersion()));
		versionText.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Upload success: closes the progress and wait dialogs and nulls the field, so the next upload
	 * builds a fresh progress dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UrlHolder resultHolder) {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		getIBaseActivity().dismissPGDialog();
		getIBaseActivity().showHintDialog(ResourceUtils.getString(context, R.string.up_log_success));
	}

	/**
	 * When the field is null, the event only builds and shows the dialog; the bar is updated from
	 * the next event on.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PercentHolder resultHolder) {
		if (null == progressDialog) {
			progressDialog = new AKeyDialog(context);
			@SuppressLint({ "InflateParams", "ResourceType" }) final View llDialog =
					((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_progress_layout, null);
			progressBar = (NumberProgressBar) llDialog.findViewById(R.id.number_progress_bar);
			((TextView) llDialog.findViewById(R.id.download_title)).setText(ResourceUtils.getString(context,R.string.up_log_to_qiniu));
			progressDialog.setContentView(llDialog).setCanceledOnTouchOutside(false).show();
		} else {
			progressBar.setProgress(resultHolder.getPrecent());
		}
	}

	/**
	 * Upload failure: does the same cleanup as the success handler but shows the failure hint.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EmptyMarkerL resultHolder) {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		getIBaseActivity().dismissPGDialog();
		getIBaseActivity().showHintDialog(ResourceUtils.getString(context, R.string.up_log_failed));
	}


	/**
	 * Re-applies the feedback visibility rule from init when session support changes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SupportCustomServiceChangeEvent event) {
		if (SessionManager.getInstance().isSupportCustomService() && ! SessionManager.getInstance().supportNormalFeedback()) {
			feedbackView.setVisibility(View.VISIBLE);
		} else {
			feedbackView.setVisibility(View.GONE);
		}

	}
}
