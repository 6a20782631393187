package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKStrException;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.NotifyManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.event.ChatRecord;
import app.event.GroupChangedEvent;
import app.event.NameHolder2;
import app.event.ToastEventFactory;
import app.event.UserDeletedEvent;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import codec.Base64Codec;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.handler.SecurityExitThread;

import observer.ResultObserver;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import io.reactivex.functions.Function;

import okhttp3.internal.http2.StreamResetException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import org.pjsip.pjsua2.app.VoIpManager;

import ak.im.module.Attachment;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.AddFriendNoticeManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.task.DialogTask;
import ak.im.uitls.AKCCheckPoint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.tbruyelle.rxpermissions2.RxPermissions;
import event.GroupChangeEvent;
import java.util.concurrent.TimeUnit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import org.pjsip.pjsua2.app.SipCall;

import ak.im.module.AKTopic;
import ak.im.module.BoxBean;
import ak.im.module.CheckImgResult;
import ak.im.module.ImageTokenResult;
import ak.im.sdk.manager.XMPPConnectionManager;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import kotlin.Unit;
import carrot.chat.com.R;
import app.AppContextHolder;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.jivesoftware.smack.XMPPConnection;
import ak.im.uitls.GsonUtil;
import retrofit2.converter.gson.GsonConverterFactory;
import app.net.AccessTokenInterceptor;
import app.net.FileUploadUtil;
import app.net.ImageCheckApi;
import app.net.RetryInterceptor;
import app.net.ServerDiscoveryApi;

import ak.im.module.AKSessionBean;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.SessionManager;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.animation.LinearInterpolator;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import display.UserDisplayUtils;
import logger.HttpLogger;
import okhttp3.logging.HttpLoggingInterceptor;

import ak.event.FindBoxFailedEvent;
import ak.event.NeedShowHintFromServerException;
import ak.im.module.AKImageInfo;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Server;
import ak.im.module.ThirdAppInfo;
import ak.im.ui.activity.BoxTalkActivitedActivity;
import ak.im.ui.activity.ChooseEnterpriseActivity;
import android.content.ClipData;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zxing.CaptureActivity;
import event.UGCHandleFailedEvent;
import event.ScanAlertDismissedEvent;
import app.event.StringValueHolder;

import ak.im.module.LanResourceData;
import ak.im.uitls.AKTools;
import app.smack.LoginErrorInfo;
import android.content.pm.PackageInfo;
import android.os.LocaleList;
import android.provider.MediaStore;
import androidx.core.app.NotificationManagerCompat;
import java.util.Collection;
import java.util.Locale;

import ak.im.ui.activity.AChatActivity;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import android.database.Cursor;
import androidx.core.content.FileProvider;
import com.alibaba.fastjson.JSONArray;
import common.EmptyTextProvider;
import crypto.Md5Utils;
import app.event.ErrorEvent;
import app.event.MessageEvent;

import ak.im.module.AccountInfo;
import ak.im.task.CreateGroupTask;
import ak.im.ui.activity.BaseActivity;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.view.AKeyPGDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;

import ak.im.NewMediaRecordActivity;
import ak.im.module.FolderPreviewItem;
import ak.im.modules.mask.MaskManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.task.ChatImageLoadTask;
import ak.im.ui.activity.AddBoxActivity;
import ak.im.ui.activity.BurnMsgViewActivity;
import ak.im.ui.activity.DealAddBoxActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.ImagePreviewActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.lock.PatternLockActivity;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import app.event.EmptyMarkerN;
import validation.PhoneNumberChecker;
import java.net.URL;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;

import ak.im.ui.activity.ChatImagePreviewActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.view.AppChooserAdapter;
import ak.im.ui.view.OpenFileDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import com.artifex.mupdf.viewer.DocumentActivity;
import app.event.BackToMainEvent;
import java.util.Objects;

import app.adapter.OtherBoxAdapter;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.OtherBoxNotice;
import ak.im.module.ServerInfo;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GlobalValueProvider;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.UserListActivity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.EditText;
import com.google.gson.Gson;
import checkpoint.CheckPointTimer;
import event.AddBoxNoticInfoChanged;
import app.event.ServerListChangedEvent;

import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.ApprovalNotificationActivity;
import ak.im.ui.activity.ArticleListActivity;
import ak.im.ui.activity.AttachManageActivity;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import ak.im.ui.activity.ChannelListActivity;
import ak.im.ui.activity.FileDownloadActivity;
import ak.im.ui.activity.FolderPreviewActivity;
import ak.im.ui.activity.GroupInfoActivity;
import ak.im.ui.activity.GroupPreviewActivity;
import ak.im.ui.activity.GroupReviewActivity;
import ak.im.ui.activity.ImageSelectPreviewActivity;
import ak.im.ui.activity.InputPasswordActivity;
import ak.im.ui.activity.InputPhoneActivity;
import ak.im.ui.activity.InputProfilesActivity;
import ak.im.ui.activity.InputSMSCodeActivity;
import ak.im.ui.activity.LabelActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.OrganizationEditActivity;
import ak.im.ui.activity.OrganizationSelectActivity;
import ak.im.ui.activity.QRCodeActivity;
import ak.im.ui.activity.WebViewActivity;
import app.event.FeedbackStartEvent;
import kotlin.jvm.functions.Function1;

import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.ui.activity.AddressBookActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.NewUserInfoActivity;
import ak.im.ui.activity.VoterActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.activity.WorkflowSelectActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yalantis.ucrop.UCrop;
import app.Constants;
import io.reactivex.Observer;

import ak.im.sdk.manager.ApprovalNotificationManger;
import ak.im.ui.activity.ImageActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.TipsInputActivity;
import ak.im.uitls.AKCAppConfiguration;
import android.widget.Toast;
import app.util.ToastHelper;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import okhttp3.Request;
import okhttp3.Response;

import android.view.LayoutInflater;
import android.widget.Button;
import com.uber.autodispose.AutoDisposeConverter;
import cipher.EncryptUtils;
import converter.ResponseConverterFactory;

/**
 * ak工具类，主要放置比较杂乱的小功能方法。
 * AkeyChat utils 工具类，提供应用内的通用方法
 * 功能：基本公用方法
 * Desc:   Akeychat相关的工具类
 */
@SuppressWarnings("unused")
public final class AkeyChatUtils {
    private static String logTag = AkeyChatUtils.class.getSimpleName();
    public static ResultObserver<Akeychat.OpBaseResult> opBaseResultObserver;
    public static ResultObserver<String> stringResultObserver;
    /**
     * The context is read once, when the class is first loaded. AKApplication.appContext must
     * already be set by then, and later changes to it are not seen here.
     */
    private static Context appContext = AKApplication.appContext;

    /**
     * The density comes from the system resources and is read once when the class loads, as are
     * the dp-to-pixel sizes below.
     */
    private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density; //区域与分辨率的密度
    private final static Canvas canvas = new Canvas();

    private final static HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public final static HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String arg0, SSLSession arg1) {
            return platformHostnameVerifier.verify(arg0, arg1);
        }
    };
    private static int defaultRequestCode = 0x37;
    /**
     * These pixel sizes are computed once at class load.
     */
    private final static int dp150Px = DensityUtils.dip2px(150);
    private final static int dp200Px = DensityUtils.dip2px(200);
    private final static int dp160Px = DensityUtils.dip2px(160);
    private final static int dp240Px = DensityUtils.dip2px(240);
    public final static int dp100Px = DensityUtils.dip2px(100);
    private final static int localDp100Px = DensityUtils.dip2px(100);
    public static HashMap<String, Integer> nameToIntMap = new HashMap<>();
    /**
     * Cached across calls. It is set only inside startJobService.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static JobScheduler jobScheduler;

    private static void clearGroupScreen(AKeyDialog dialog, Group group, View v) {
        dialog.dismiss();
        // The server call takes the simple name, while local cleanup uses the full group name.
        // Callbacks are observed on io, so results are reported through toast events rather than
        // direct UI work.
        GroupManager.getInstance().clearScreenWithRx(group.getSimpleName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            } else {
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(e.getMessage()));
                            }
                        }

                        @Override
                        public void onNext(Akeychat.OpBaseResult result) {
                            // Local notifications and session messages are cleared only after the
                            // server returns code 0. Any other code shows the server's
                            // description.
                            if (result.getReturnCode() != 0) {
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(result.getDescription()));
                            } else {
                                NotifyManager.getInstance().clearIMMessageNotify(group.getName());
                                MessageManager.getInstance().deleteSessionMessage(group.getName(), true);
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.destroy_group_all_messages_success));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        // Logged as soon as the request is subscribed, without waiting for the server result.
        logRemoteDestroyAction(true, group.getSimpleName(), AppAction.APP_ACTION_4);
    }

    private static void emitReadBitmap(String path, ObservableEmitter emitter) throws Exception {
        emitter.onNext(FileUtil.readBitmapFromLocalFile(path));
        emitter.onComplete();
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Emits the contact once and then completes.
     */
    private static void emitUser(User contacterByUserName, ObservableEmitter emitter) throws Exception {
        emitter.onNext(contacterByUserName);
        emitter.onComplete();
    }

    private static String rethrowAsException(Exception e, String s) throws Exception {
        throw new Exception(e);
    }

    private static void throwUserNotFound(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(ResourceHelper.getStrByResId(R.string.not_find_user));
    }

    private static void cancelSpecialAttention(Group group, User user) {
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    private static void emitFoundUser(User user, ObservableEmitter emitter) throws Exception {
        emitter.onNext(user);
        emitter.onComplete();
    }

    private static void addSpecialAttention(Group group, User user) {
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    private static void emitGroup(Group group, ObservableEmitter emitter) throws Exception {
        emitter.onNext(group);
        emitter.onComplete();
    }

    /**
     * which is the dialog's item index and must be a valid position in operations.
     */
    private static void doMenuOperation(ArrayList operations, DialogInterface dialogInterface, int which) {
        ((AKeyMenuOperation) operations.get(which)).doOperation();
    }

    private static void emitGroupOrThrow(Group group, ObservableEmitter emitter) throws Exception {
        if (group == null) {
            throw new RuntimeException(ResourceHelper.getStrByResId(R.string.not_find_group));
        }
        emitter.onNext(group);
        emitter.onComplete();
    }

    /**
     * The lock check runs even when there is no top activity and no chat is opened. time is not
     * read.
     */
    private static void openSingleChat(User user, boolean startLock, Long time) throws Exception {
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            startChatActivity(topActivity, user.getName(), null, "single", null);
        }
        if (startLock) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    /**
     * "empty" maps to group not found and "error" to a network failure. Any other value becomes
     * the error message text.
     */
    private static void throwGroupQueryError(Object result, ObservableEmitter emitter) throws Exception {
        if ("empty".equals(result)) {
            throw new RuntimeException(ResourceHelper.getStrByResId(R.string.not_find_group));
        }
        if ("error".equals(result)) {
            throw new RuntimeException(ResourceHelper.getStrByResId(R.string.net_err_op_failed));
        }
        throw new RuntimeException(result.toString());
    }

    /**
     * The full group name is derived from simpleName before opening. The lock check runs whether
     * or not a top activity exists.
     */
    private static void openGroupChat(String simpleName, boolean startLock, Long time) throws Exception {
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            startChatActivity(topActivity, ResourceHelper.getGroupNameBySimpleName(simpleName), null, "group", null);
        }
        if (startLock) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    /**
     * name must be non-null and the list must hold only AKChannel items. Returns the first match,
     * or null when none matches.
     */
    private static Object findChannelByName(String name, ArrayList channels) throws Exception {
        for (AKChannel channel : (ArrayList<AKChannel>) channels) {
            if (name.equals(channel.name)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A parse failure is reported as a wrong QR code type rather than a JSON error.
     */
    private static JSONObject parseQRCodeJson(String text) throws Exception {
        try {
            return JSON.parseObject(text);
        } catch (JSONException e) {
            throw new RuntimeException(ResourceHelper.getStrByResId(R.string.error_qr_code_type));
        }
    }

    /**
     * Same contract as findChannelByName, for a list holding only AKBot items.
     */
    private static Object findBotByName(String name, ArrayList bots) throws Exception {
        for (AKBot bot : (ArrayList<AKBot>) bots) {
            if (name.equals(bot.name)) {
                return bot;
            }
        }
        return null;
    }

    /**
     * Returns true when e itself, or one of at most five causes below it, is a
     * CertificateExpiredException or CertificateNotYetValidException. A null e returns false.
     */
    public static boolean IsCertificateDateValidException(Throwable e) {
        if (e == null) {
            Log.i(logTag, "e is null");
            return false;
        }
        if (!(e instanceof CertificateExpiredException) && !(e instanceof CertificateNotYetValidException)) {
            int depth = 0;
            while (e.getCause() != null) {
                depth++;
                e = e.getCause();
                // The depth check comes after stepping down and before the type test, so a sixth
                // cause is reached but never tested. Deeper chains count as false.
                if (depth > 5) {
                    break;
                }
                if (e instanceof CertificateExpiredException || e instanceof CertificateNotYetValidException) {
                    return true;
                }
            }
            // Reached both when the cause chain simply ends and when the depth cap stops the walk.
            Log.i(logTag, "IsCertificateDateValidException times out");
            return false;
        }
        return true;
    }

    /**
     * This is not a cause walk. Only a StreamResetException whose message contains
     * "PROTOCOL_ERROR" counts, and a null or empty message gives false.
     */
    public static boolean IsCertificateExceptionFromStreamResetException(Throwable e) {
        if (e instanceof StreamResetException) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                return message.contains("PROTOCOL_ERROR");
            }
        }
        return false;
    }

    /**
     * Like the date check, but it matches any CertificateException, which includes the expired and
     * not-yet-valid subtypes. The exception itself and its first five causes are tested.
     */
    public static boolean IsOrContainCertificateException(Throwable e) {
        if (e == null) {
            Log.i(logTag, "e is null");
            return false;
        }
        if (e instanceof CertificateException) {
            return true;
        }
        int depth = 0;
        // ++depth comes after the null test, so depth counts only causes that are actually
        // inspected. Each pass tests the cause of e before moving down.
        for (; e.getCause() != null && ++depth <= 5; e = e.getCause()) {
            if (e.getCause() instanceof CertificateException) {
                return true;
            }
        }
        Log.i(logTag, "IsOrContainCertificateException times out");
        return false;
    }

    /**
     * Any "ver" other than 2 passes the object through unchanged. A value that cannot be read as
     * an int is treated as version 1.
     */
    private static ObservableSource decodeQRCodeData(JSONObject object) throws Exception {
        int version;
        try {
            version = object.getIntValue("ver");
        } catch (Exception e) {
            e.printStackTrace();
            version = 1;
        }
        // version 2 carries the real content hex-encoded and base64-encoded in "bi"
        if (version == 2) {
            String base64 = EmptyTextProvider.hexToString(object.getString("bi"));
            String decoded = null;
            try {
                // A base64 failure is only logged and leaves decoded null. new String without a
                // charset uses the platform default, which is UTF-8 on Android.
                decoded = new String(Base64Codec.decode(base64.getBytes("utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(logTag, "get qrcode all info:" + object.toString());
            Log.i(logTag, "get qrcode to-base64:" + base64);
            Log.i(logTag, "get qrcode to-str:" + decoded);
            object = JSON.parseObject(decoded);
        }
        return handleQRCodeData(object);
    }

    private static void throwCardUnreadable(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(ResourceHelper.getStrByResId(R.string.can_read_info_from_card));
    }

    private static ObservableSource loadBitmapObservable(String url, String data) throws Exception {
        Bitmap bitmap;
        if (!data.startsWith("http://") && !data.startsWith("https://")) {
            bitmap = getBitmapByBase64Data(data);
        } else {
            bitmap = GlideImageManager.getInstance().getBitmapFromUrl(url);
        }
        // A missing bitmap becomes an error, so subscribers never receive null.
        if (bitmap == null) {
            return Observable.error(new AKStrException("null bitmap"));
        }
        return Observable.just(bitmap);
    }

    private static ObservableSource recogniseQRCode(String text) throws Exception {
        return flatRecognisedQRCodeData(text);
    }

    private static void emitEmptyError(ObservableEmitter emitter) throws Exception {
        emitter.onError(new Exception());
    }

    private static ObservableSource recogniseScannedQRCode(String text) throws Exception {
        return flatRecognisedQRCodeData(text);
    }

    private static void resolveFilePath(Uri uri, Context context, ObservableEmitter emitter) throws Exception {
        Log.i(logTag, "uri is " + uri);
        String path;
        try {
            path = FileUtil.getPath(context, uri);
        } catch (Exception e) {
            Log.i(logTag, "getPath failed ,reason is " + e.getMessage());
            path = "";
        }
        // Up to API level 29 a valid real path is used directly. From 30 on, and whenever the path
        // is missing or invalid, the content is copied into the global cache.
        if (Build.VERSION.SDK_INT <= 29 && FileUtil.checkPathValid(path)) {
            Log.i(logTag, "src file exist,path is " + path);
            emitter.onNext(path);
        } else {
            Log.w(logTag, "src file does not exist so copy it form uri and send it");
            try {
                ContentResolver contentResolver = context.getContentResolver();
                InputStream stream;
                try {
                    stream = contentResolver.openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.i(logTag, "openInputStream error is " + e.getMessage());
                    // Tried second, for when openInputStream reports the file as not found but a
                    // read descriptor can still be opened.
                    FileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r").getFileDescriptor();
                    stream = new FileInputStream(fileDescriptor);
                }
                // The copy is named after the source's file name, so two sources with the same
                // name overwrite each other in the cache.
                String copyPath = FileUtil.getGlobalCachePath() + FileUtil.getFileName(context, uri);
                FileUtil.copyFile(stream, copyPath);
                if (!FileUtil.checkPathValid(copyPath)) {
                    emitter.onError(new IllegalStateException(ResourceHelper.getStrByResId(R.string.cannot_get_file_path)));
                } else {
                    emitter.onNext(copyPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onNext(path);
            }
        }
        emitter.onComplete();
    }

    private static void emitSavedAttach(ChatMessage message, ObservableEmitter emitter) throws Exception {
        try {
            emitter.onNext(FileUtil.saveAttachToAkeychatFolder(message));
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void watchUserFromGroup(User user, IBaseActivity baseActivity, Group group) {
        watchSomeoneMsg(user,baseActivity.getActivity(),group);
    }

    private static String saveBitmapToGallery(String mimeType, Bitmap bitmap) throws Exception {
        String suffix;
        if (mimeType != null) {
            // strip the "image/" prefix
            suffix = mimeType.substring(6);
        } else {
            suffix = "jpg";
        }
        boolean isGif = suffix.toLowerCase().contains("gif");
        // The file name comes from the bitmap's hash code, so saving the same Bitmap instance
        // twice with the same suffix writes to one path.
        String savePath = FileUtil.getSaveAttachImagePath() + bitmap.hashCode() + "." + suffix;
        ImageUtil.saveImage(bitmap, savePath);
        FileUtil.insertIntoMediaStore(appContext, false, isGif, savePath, System.currentTimeMillis());
        return savePath;
    }

    /**
     * Targeting the signed-in user opens the owner dialog with the group name; anyone else gets
     * the member dialog. Neither dialog is shown while disconnected.
     */
    private static void kickGroupUser(GroupUser user, Group groupClone, IBaseActivity baseActivity) {
        if(!user.getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())){
            if (checkIsConnected())
                showKickMemberDialog(user,groupClone,baseActivity);
        }else {
            if (checkIsConnected())
                showKickOwnerDialog(user,baseActivity,groupClone.getName());
        }
    }

    /**
     * A null message completes the stream without emitting anything.
     */
    private static void emitShareMsg(String with, String chatType, Intent intent, ObservableEmitter emitter) throws Exception {
        ChatMessage message = generateAKShareMsgByIntent(with, chatType, intent);
        if (message != null) {
            emitter.onNext(message);
        }
        emitter.onComplete();
    }

    /**
     * The server takes the member name followed by "true" to ban or "false" to lift the ban, so
     * the value is the inverse of cancel. A null reply becomes "" so the map never yields null.
     */
    private static String updateBanSpeak(Group groupClone, GroupUser user, boolean cancel, String s) throws Exception {
        String[] action = new String[]{"ban_speak_mems"};
        String res = GroupManager.getInstance().updateGroupInfoToServer(groupClone,action, new String[]{user.getName(),cancel?"false":"true"});

        return null == res ? "" : res;
    }

    private static void emitShareContentMsg(String with, String chatType, String content, Intent intent, ObservableEmitter emitter) throws Exception {
        emitter.onNext(generateChatMessageByShareContent(with, null, chatType, content, intent));
        emitter.onComplete();
    }

    private static void banOrUnbanSpeak(IBaseActivity baseActivity, Group groupClone, GroupUser user, boolean cancel) {
        // In off-server mode a dialog is shown and no request is made. With no connection nothing
        // is sent.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        if (checkIsConnected()) {
            baseActivity.showPGDialog(R.string.please_wait);
            Observable.just("ban or cancel")
                      .map(s -> updateBanSpeak(groupClone, user, cancel, s))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribeOn(Schedulers.io())
                      .subscribe(new ResultObserver<String>() {
                          @Override
                          public void onError(Throwable e) {
                              super.onError(e);
                              baseActivity.dismissPGDialog();
                              EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.failed));
                          }

                          @Override
                          public void onComplete() {

                          }

                          @Override
                          public void onNext(String s) {
                              baseActivity.dismissPGDialog();
                              // The local group copy changes only on "success". "failed" or null
                              // shows the generic failure text, and any other reply is shown as
                              // the toast text itself.
                              if ("success".equals(s)) {
                                  if (!cancel)
                                      groupClone.banSpeakForMember(user.getName());
                                  else
                                      groupClone.cancelBanSpeakForMember(user.getName());
                                  EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.success));
                                  EventBusHelper.sendEvent(new GroupChangedEvent(groupClone));
                                  EventBusHelper.sendEvent(new NameHolder2(groupClone.getName()));
                              } else {
                                  if (null == s || "failed".equals(s))
                                      EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.failed));
                                  else
                                      EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(s));
                              }
                          }
                      });
        }
    }

    /**
     * When sharing is not allowed this throws the forbidden-file error before any message is
     * built.
     */
    private static ChatMessage generateShareMsgIfAllowed(boolean allowed, String with, String chatType, String content, Intent intent, String extra) throws Exception {
        if (!allowed) {
            throw new IllegalStateException(ResourceHelper.getStrByResId(R.string.forbidden_send_file));
        }
        return generateChatMessageByShareContent(with, extra, chatType, content, intent);
    }

    private static void cancelMemberSpecialAttention(Group group, User user) {
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    /**
     * Runs on the io scheduler. The stranger copy is stored before the roster entry is removed, so
     * a contact still met in shared groups stays known locally.
     */
    private static User deleteFriend(User user, User target) throws Exception {
        User clone = target.clone();
        String jid = target.getJID();
        // keep the user as a stranger if still met in some group
        if (GroupManager.getInstance().isSomeBodyInGroups(clone.getName())) {
            UserManager.getInstance().addOrUpdateStrangerInRamAndDB(clone);
        }
        try {
            // Both presence types are sent so the subscription is dropped in both directions
            // before the roster item is removed.
            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribe, clone.getJID());
            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, clone.getJID());
            UserManager.getInstance().removeFriendFromRoster(jid);
        } catch (Exception e) {
            e.printStackTrace();
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceHelper.getStrByResId(R.string.delete_failed)));
            return clone;
        }
        if (!TextUtils.isEmpty(user.getRemarkNickName())) {
            user.setRemarkNickName("");
        }
        // Local cleanup runs only after a successful roster removal. The current chat target is
        // cleared first, then the history, then the user record, then the events are sent.
        AKApplication.setsCurrentChatUser(null);
        MessageManager.getInstance().delChatHisByName(jid);
        EventBus.getDefault().post(new ChatRecord(null, false, false));
        UserManager.getInstance().delUserLocal(clone.getName());
        EventBusHelper.sendEvent(new UserDeletedEvent(clone));
        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceHelper.getStrByResId(R.string.delete_success)));
        return clone;
    }

    private static void addMemberSpecialAttention(Group group, User user) {
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    /**
     * During an active unstable chat with this user the confirm dialog stays open and nothing is
     * deleted.
     */
    private static void confirmDeleteFriend(User user, IBaseActivity baseActivity, AKeyDialog dialog, View v) {
        // the user is in an unstable voice call with us, go back to the call screen instead
        if (user.getJID().equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            showToast(user.getDisplayName()
                    + ResourceUtils.getString(baseActivity.getContext(), R.string.in_a_voice_call_new_unstablemessage_with_you)
                    + ResourceUtils.getString(baseActivity.getContext(), R.string.apoint)
                    + ResourceUtils.getString(baseActivity.getContext(), R.string.eidt_wait));
            Intent intent = new Intent();
            intent.setClass(baseActivity.getContext(), UnStableInCallScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            baseActivity.getActivity().startActivity(intent);
            return;
        }
        dialog.dismiss();
        baseActivity.showPGDialog(R.string.deling_user);
        Observable.just(user)
                  .map(target -> deleteFriend(user, target))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new ResultObserver<User>() {
                      @Override
                      public void onError(Throwable e) {
                          super.onError(e);
                          baseActivity.dismissPGDialog();
                      }

                      @Override
                      public void onNext(User deleted) {
                          baseActivity.dismissPGDialog();
                      }
                  });
    }

    private static Integer checkPermissionsAfterRequest(Boolean granted) throws Exception {
        return checkPermissionsResult();
    }

    private static void closeDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void cancelDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The temp path is stored in ConfigManager before capture starts, so it can be read back when
     * the camera returns. Below API 23 the file goes in the global cache under a generated capture
     * name.
     */
    private static void onCameraPermissionResult(AKeyDialog dialog, IBaseActivity baseActivity, Boolean granted) throws Exception {
        if (granted) {
            dialog.dismiss();
            String path;
            if (Build.VERSION.SDK_INT >= 23) {
                path = FileUtil.genTempFilePath(".jpg");
            } else {
                path = FileUtil.getGlobalCachePath() + FileUtil.genCaptureImageName();
            }
            AppConfigManager.getInstance().setTempPic(path);
            Log.d(logTag, "file name :" + path);
            File file = new File(path);
            captureImage(baseActivity.getActivity(), file, baseActivity);
        } else {
            // A denial is recorded with the permission's own name as the key.
            AppConfigManager.getInstance().getMMKV().putBoolean("android.permission.CAMERA", false);
        }
    }

    private static void exitApp(AKeyDialog dialog, ActivitySupport activity, IBaseActivity baseActivity, boolean isWipeData, View v) {
        dialog.dismiss();
        // The logout is marked as wanted before any teardown starts.
        VoIpManager.setIsWantLogout(true);
        List<WeakReference<Activity>> list = AKApplication.getActivityList();
        // hide the first other activity while exiting
        if (list != null) {
            for (WeakReference<Activity> ac : list) {
                Activity tmp = ac.get();
                if (tmp != activity) {
                    tmp.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    tmp.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
                    break;
                }
            }
        }
        if (!baseActivity.isDestroyOldVersion()) {
            baseActivity.showPGDialog(ResourceUtils.getString(activity, R.string.exiting_mixin));
        }

        // Logged before the optional log upload and before any exit thread starts.
        logNormalAppAction(false, "", AppAction.APP_ACTION_44, "", 0L);
        boolean uploadZipFile = isLogUploadAllowed();
        // Logs are uploaded only when upload is allowed, the dialog box is checked and data is to
        // be wiped. In that branch this method starts the exit thread only if the upload fails.
        if (uploadZipFile && dialog.getChecked() && isWipeData) {
            Observable.just("uploadLog")
                      .map(new Function<String,Object>() {

                          @Override
                          public Object apply(@NonNull String s) throws Exception {
                              FileUtil.uploadLogFile("manual",activity,isWipeData);
                              return s;
                          }
                      })
                      .subscribeOn(Schedulers.io())
                      .subscribe(new ResultObserver<Object>() {
                          @Override
                          public void onError(Throwable e) {
                              Log.i(logTag, "uploadLogFile failed ,reason is " + e.getMessage());
                              new SecurityExitThread(activity, 1, isWipeData).start();
                          }

                          @Override
                          public void onNext(@NonNull Object o) {
                              Log.i(logTag, "uploadLogFile success");
                          }
                      });
        } else {
            new SecurityExitThread(activity, 1, isWipeData).start();
        }
        Log.i(logTag, "exit with calling ");
    }

    private static String TAG = "AkeyChatUtils";
    /**
     * This is read once when the class loads; later reassignment of appContext is not seen.
     */
    private static Context context = AKApplication.appContext;

    /**
     * 申请相机权限，已授权则直接拍照
     */
    private static void requestCameraAndCapture(IBaseActivity iBaseActivity, AKeyDialog dialog) {
        // handlePermissionDenied runs on every call, even when the permission is already held. Its
        // result only gates the runtime request below.
        boolean doNext = handlePermissionDenied(iBaseActivity,
                ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_camera, AKApplication.getAppName()),
                "android.permission.CAMERA", true);
        if (judgeThePermission("android.permission.CAMERA")) {
            dialog.dismiss();
            String path;
            // From API 23 the photo goes to a temp path. Older releases write into the global
            // cache directory under a generated capture name.
            if (Build.VERSION.SDK_INT >= 23) {
                path = FileUtil.genTempFilePath(".jpg");
            } else {
                path = FileUtil.getGlobalCachePath() + FileUtil.genCaptureImageName();
            }
            // The path is stored in both the temp picture and web URI slots before captureImage
            // starts.
            AppConfigManager.getInstance().setTempPic(path);
            Log.d(TAG, "file name :" + path);
            File file = new File(path);
            AppConfigManager.getInstance().setUriForWeb(path);
            captureImage(iBaseActivity.getActivity(), file, iBaseActivity);
        } else if (doNext) {
            // The dialog stays open until the grant result arrives.
            iBaseActivity.getRxPermissions().request("android.permission.CAMERA")
                    .subscribe((granted) -> onCameraPermissionResult(dialog, iBaseActivity, granted));
        }
    }

    /**
     * 关闭对话框，无通话时取消退出标记
     */
    private static void onVoipLogoutCancel(AKeyDialog dialog, SipCall call, View view) {
        dialog.dismiss();
        // The pending-logout flag is cleared only when no call is passed; with a call, it stays
        // set.
        if (call == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static void onCaptureImageClick(IBaseActivity iBaseActivity, AKeyDialog dialog, View view) {
        iBaseActivity.getMainHandler().post(() -> requestCameraAndCapture(iBaseActivity, dialog));
    }

    /**
     * 关闭对话框，无通话时取消退出标记
     */
    private static void onVoipLogoutDismiss(AKeyDialog dialog, SipCall call, View view) {
        dialog.dismiss();
        if (call == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static void onPickImagePermissionResult(AKeyDialog dialog, IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            dialog.dismiss();
            pickImage(iBaseActivity.getActivity());
        }
    }

    private static void onFilePermissionResult(IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            startFilePickActivity(iBaseActivity.getActivity(), null);
        }
    }

    /**
     * 申请存储权限，已授权则直接选择图片
     */
    private static void requestStorageAndPickImage(IBaseActivity iBaseActivity, AKeyDialog dialog) {
        boolean doNext = handlePermissionDenied(iBaseActivity,
                ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_store, AKApplication.getAppName()),
                "android.permission.READ_EXTERNAL_STORAGE", true);
        if (judgeThePermission("android.permission.READ_EXTERNAL_STORAGE")) {
            dialog.dismiss();
            pickImage(iBaseActivity.getActivity());
        } else if (doNext) {
            RxPermissions rxPermissions = iBaseActivity.getRxPermissions();
            // From API 33 image and video reads are separate media permissions; below that,
            // READ_EXTERNAL_STORAGE is requested. RxPermissions reports a single boolean that is
            // true only when every requested permission is granted.
            if (Build.VERSION.SDK_INT >= 33) {
                rxPermissions.request("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe((granted) -> onPickImagePermissionResult(dialog, iBaseActivity, granted));
            } else {
                rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe((granted) -> onPickImagePermissionResult(dialog, iBaseActivity, granted));
            }
        }
    }

    private static void onFilePermissionResultForMedia(IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            startFilePickActivity(iBaseActivity.getActivity(), null);
        }
    }

    private static void onPickImageClick(IBaseActivity iBaseActivity, AKeyDialog dialog, View view) {
        iBaseActivity.getMainHandler().post(() -> requestStorageAndPickImage(iBaseActivity, dialog));
    }

    private static void onFilePermissionResultForStorage(IBaseActivity iBaseActivity, Boolean granted) throws Exception {
        if (granted) {
            startFilePickActivity(iBaseActivity.getActivity(), null);
        }
    }

    /**
     * 群成员踢人
     */
    private static void kickMemberFromGroup(GroupUser user, Group group) {
        try {
            // The kick call takes a JSON array of JIDs; here it holds one member.
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            jsonArray.put(user.getUser().getJID());
            //调用踢人业务
            String r = GroupManager.getInstance().kickMemberFromExistGroup(group.getName(), jsonArray);
            // kick_failed shows the generic failure toast and kick_success updates local state.
            // Any other string is shown to the user as is.
            if ("kick_failed".equals(r)) {
                EventBus.getDefault().post(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.kick_failed)));
            } else if ("kick_success".equals(r)) {
                // The member is removed from the manager map before GroupChangeEvent is posted, so
                // listeners see the updated map.
                group.getmGroupManagerMap().remove(user.getName());
                EventBusHelper.sendEvent(new GroupChangeEvent(group.getName()));
            } else {
                EventBus.getDefault().post(ToastEventFactory.newToastEvent(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * keyWord must occur in str. Its last occurrence is colored main_green and the text on either
     * side black_33. With "a-bc-d" and "-", startIndex is 4, giving black [0,4), green [4,5) and
     * black [5,6). If keyWord is absent, startIndex is -1 and setSpan throws.
     */
    public static SpannableStringBuilder addColorToStr(String str, String keyWord){
        Context context = app.AppContextHolder.get();
        int startIndex = str.lastIndexOf(keyWord);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        int defColor = context.getResources().getColor(R.color.black_33);
        ForegroundColorSpan defaultColor = new ForegroundColorSpan(defColor);
        builder.setSpan(defaultColor, 0, startIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan color = new ForegroundColorSpan(context.getResources().getColor(R.color.main_green));
        builder.setSpan(color, startIndex, startIndex+keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan defaultColor2 = new ForegroundColorSpan(context.getResources().getColor(R.color.black_33));
        builder.setSpan(defaultColor2, startIndex+keyWord.length(), str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 根据User加好友
     */
    public static void addFriend(User newFriend, Activity activity) {
        AkeyChatUtils.addFriend(newFriend.getJID(), activity);
    }

    public static void addFriendByUser(final User user, final IBaseActivity iBaseActivity){
        int userRole;
        if (user != null && StringResUtils.isContainsSplicer(user.getName())) {
            // A name containing the splicer is treated as role 0 without a role lookup, so it
            // takes the plain addFriend path.
            userRole = 0;
        } else {
            userRole = RoleManager.getInstance().getRoleResult(user.getUser_role_id());
        }
        // Role 3 skips the contact-count limit, so it reaches the forbidden toast below instead of
        // the limit dialog.
        if (userRole != 3 && !AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())) {
            iBaseActivity.showAlertDialog(ResourceUtils.getString(iBaseActivity.getActivity(), R.string.friend_num_hint,
                            AppConfigManager.getInstance().getLimitNumForFriend()),
                    ResourceUtils.getString(iBaseActivity.getActivity(), R.string.do_delete),
                    ResourceUtils.getString(iBaseActivity.getActivity(), R.string.cancel),
                    view -> dismissAndGoMain(iBaseActivity, view),
                    view -> dismissAlert(iBaseActivity, view));
            return;
        }
        // Roles 0 and 2 send a normal request. Role 1 opens the chat when the user is already a
        // friend, and otherwise auto-adds. Role 3 shows a toast. Any other value does nothing.
        switch (userRole) {
            case 0:
            case 2:
                AkeyChatUtils.addFriend(user, iBaseActivity.getActivity());
                break;
            case 1: {
                String jid = user.getName();
                if (UserManager.getInstance().isMyFriend(jid)) {
                    Log.w(TAG, "is my friend chat directly");
                    AkeyChatUtils.startChatActivity(iBaseActivity.getActivity(), user.getJID(), null,
                            "single", null);
                } else {
                    // The auto-add request and its subscription are queued first;
                    // checkRequestAddFriend then processes the queue.
                    UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
                    AkeyChatUtils.generateAutoAddFriendSub(jid, false, true, iBaseActivity);
                    // 检查申请加好友队列
                    UserManager.getInstance().checkRequestAddFriend();
                }
            }
            break;
            case 3:
                iBaseActivity.showToast(R.string.forbidden_chat);
                break;
        }
    }

    /**
     * 根据二维码分享信息自动添加好友
     */
    public static void addFriendFromShareInfo() {
        Akeychat.QRCodeShareInfo shareInfo = AppConfigManager.getInstance().getLastQrCodeShareInfo();
        if (null == shareInfo){
            return;
        }

        // An explicit autoAddFriend of false returns early and leaves the share info stored. When
        // the field is absent, auto-adding is allowed.
        if (shareInfo.hasAutoAddFriend() && !shareInfo.getAutoAddFriend()){
            return;
        }
        // The stored share info is cleared before the expiry, format and server checks, so a given
        // share info is processed at most once, even when it turns out expired or invalid.
        AppConfigManager.getInstance().setLastQrCodeShareInfo(null);

        long curTime = TimeUtils2.getRightTime();
        // An expiredtime of -1 means no expiry. Any other value is compared with the time from
        // TimeUtils2.getRightTime.
        if (shareInfo.getExpiredtime() != -1 && curTime > shareInfo.getExpiredtime()){
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.invite_code_expired));
            return;
        }

        if (!shareInfo.hasShareuser()){
            Log.w(TAG, "has not shareuser");
            return;
        }

        String shareUser = shareInfo.getShareuser();
        int atPos = shareUser.indexOf("@");
        // An atPos of 0 or less rejects both a missing '@' and an empty user part.
        if (atPos <= 0){
            Log.w(TAG, "invalid shareuser");
            return;
        }

        String username = shareUser.substring(0, atPos);
        String domain = shareUser.substring(atPos + 1);
        String extra = AppConfigManager.getInstance().getServerIdByJid(shareUser);
        // A JID from another domain is accepted only when a server id is mapped for it. That id is
        // then appended to the username, so "bob@other" with id "7" is looked up as "bob#7".
        if (!AppConfigManager.getInstance().getServer().getXmppDomain().equalsIgnoreCase(domain) &&
                TextUtils.isEmpty(extra)){
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.other_server_invite_code));
            return;
        }

        if (!TextUtils.isEmpty(extra)){
            username += "#" + extra;//for extra server
        }

        // The self check uses the full shared JID, while the contact lookup below uses the
        // composed username, which may carry the "#id" suffix.
        if (UserManager.getInstance().isUserMebyJID(shareUser)){
            Log.d(TAG, username + " is me");
            return;
        }
        User user = UserManager.getInstance().getContacterByUserName(username);
        if (null != user){
            Log.d(TAG, user + " is my friend");
            return;
        }

        try {
            User userme = UserManager.getInstance().getOneStrangerFormServer(username);
            if (null == userme){
                Log.w(TAG, "the username " + username + " is not exist");
                return;
            }
            int roleResult = RoleManager.getInstance().getRoleResult(userme.getUser_role_id());
            final Activity activity = AKApplication.getTopActivity();
            // The limit dialog needs a top activity. When there is none, the flow falls through to
            // the role switch even when the contact count is over the limit.
            if (roleResult != 3 && !AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount()) && null != activity) {
                final AKeyDialog dialog = new AKeyDialog(activity);
                dialog.setTip(ResourceUtils.getString(activity,R.string.friend_num_hint,
                        AppConfigManager.getInstance().getLimitNumForFriend()));
                dialog.setPositiveButton(ResourceUtils.getString(activity,R.string.do_delete),
                        view -> onBackToMainClicked(dialog, activity, view));
                dialog.setNegativeButton(ResourceUtils.getString(activity,R.string.cancel),
                        view -> onDialogDismissClicked(dialog, view));
                // Only show() is posted to the UI thread; the dialog itself is built on the
                // calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                return;
            }
            // Role 2 subscribes directly, role 1 goes through the auto-add request queue and role
            // 3 is only logged. Role 0 and unknown roles do nothing here, unlike in
            // addFriendByUser.
            switch (roleResult) {
                case 2:
                    UserManager.getInstance().createSubscriber(userme.getJID(), userme.getDisplayName(), "");
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.add_new_user));
                    break;
                case 1:
                    UserManager.getInstance().requestAutoAddFriend(userme.getPhone(), userme.getName(), "username");
                    AkeyChatUtils.generateAutoAddFriendSub(userme.getName(), false, true, null);
                    // 检查申请加好友队列
                    UserManager.getInstance().checkRequestAddFriend();
                    break;
                case 3:
                    Log.e(TAG, "QR auto add friend failed ,forbidden");
                    break;
            }
        }catch (Exception e){

            // Any failure in the server lookup or the add steps is only logged.
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * This returns 0 on success, and -1 when createSubscriber or a later step throws. On success,
     * hasShown chooses between a toast and updating the stored notice tips. On failure with
     * hasShown, the notice for that JID is deleted.
     */
    public static int addUser(final User user, final String remoteNoticeTips, final boolean hasShown) {
        Context context = app.AppContextHolder.getResource();
        try {
            UserManager.getInstance().createSubscriber(user.getJID(), "", remoteNoticeTips);
            if (hasShown) {
                showToast(ResourceUtils.getString(context, R.string.add_new_user));
            } else {
                AddFriendNoticeManager.getInstance().updateAddFriendNoticeTips(user.getJID(), remoteNoticeTips);
            }
            // Field res is 0 on success and 1 on failure; e is 0 in both cases.
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                put("e", 0 + "");
                put("pn", user.getName());
                put("res", 0 + "");
            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
            return 0;
        } catch (Exception e) {
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                put("e", 0 + "");
                put("pn", user.getName());
                put("res", 1 + "");
            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
            e.printStackTrace();
            showToast(ResourceUtils.getString(context, R.string.add_new_user_failure));
            if (hasShown) {
                AddFriendNoticeManager.getInstance().delNoticeByWith(user.getJID());
            }
            return -1;
        }
    }

    private static void watchMemberMsg(User user, IBaseActivity iBaseActivity, Group group) {
        watchSomeoneMsg(user, iBaseActivity.getActivity(), group);
    }

    /**
     * 确认踢出群成员
     */
    private static void onKickMemberConfirm(AKeyDialog dialog, GroupUser user, Group group, IBaseActivity iBaseActivity, View view) {
        dialog.dismiss();
        // The dialog is dismissed first, then the kick runs inside DialogTask with the
        // kiking_member progress text.
        DialogTask task = new DialogTask(() -> kickMemberFromGroup(user, group), R.string.kiking_member,
                false, iBaseActivity);
        task.execute(new String[]{"kik-mem"});
    }

    /**
     * The base URL is the scheme prefix, host, ":", port and a trailing "/", which Retrofit
     * requires for a base URL. Connect, read and write timeouts are each 5 seconds. When
     * addAccToken is false, a null token is passed.
     */
    public static Retrofit baseApi(boolean addAccToken) {
        String hostName = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String url = AppConfigManager.getInstance().getServer().getSvrUrltype() + hostName + ":" + port + "/";
        String accessToken = addAccToken ? AppConfigManager.getInstance().getAccessToken() : null;
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, accessToken, false)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS) // write timeout
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * This returns true when the message's attachment can be used for the operation. An opEnumCode
     * of 5 swaps the hint to src_file_loss_hint. Types other than video, image, file and audio
     * always pass, and toasts are posted only when toast is set.
     */
    public static boolean beforeOpCheckMessageAttach(final ChatMessage cm, boolean toast, boolean supportSendFile, int opEnumCode) {
        String type = cm.getType();
        int transmitTypeStrRes = R.string.need_download_before_forward;
        if (opEnumCode == 5){
            transmitTypeStrRes = R.string.src_file_loss_hint;
        }
        //新加密文件判断
        if (AppConfigManager.getInstance().isUseNewEncryptFile()&&!MessageManager.isFromOtherBox(cm.getFrom())){
            Attachment at = cm.getAttachment();
            if (at!=null&&at.getVerson()==1&&!TextUtils.isEmpty(at.getFileKeyBase64())){
                Log.i(TAG, "the msg is UseNewEncryptFile,uid is "+cm.getUniqueId());
                return true;
            }
        }

        // When with, from and the own JID are all equal, the message passes without the per-type
        // file checks.
        boolean a = cm.getWith().equals(cm.getFrom());
        boolean b = UserManager.getInstance().getUserMe().getJID().equals(cm.getFrom());
        Log.i(TAG,"lwxtr a is " + a + ",b is " + b + "," + cm.getWith() +"***" +cm.getFrom());
        if (a){
            if (b){
                return true;
            }
        }

        if ("video".equals(type)) {
            if (!FileUtil.checkPathValid(cm.getAttachment().getSrcUri())) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }
        } else if ("image".equals(type)) {
            Attachment at = cm.getAttachment();
            String srcUri;
            String fileKey;
            // Anti-shot images are checked by origin URI and origin key; other images by src URI
            // and key.
            if (cm.getAttachment().getAntiShot() == 1){
                srcUri = cm.getAttachment().getOriginUri();
                fileKey = at.getOriginKey();
            } else {
                srcUri = cm.getAttachment().getSrcUri();
                fileKey = at.getKey();
            }
            if (!FileUtil.checkPathValid(srcUri)) {
                String localPath = FileUtil.getImagePathByWith(cm.getWith(), at.isReadOnly()) +
                        AvatarPathUtils.getLocalSrcImageNameByKey(fileKey);
                // If neither the stored URI nor the cached copy under the chat's image path
                // exists, the image still passes. If only the cached copy exists, the attachment's
                // srcUri is rewritten to that copy.
                if (!FileUtil.checkPathValid(localPath)) {
                    return true;
                }
                at.setSrcUri(localPath);
            }
        } else if ("file".equals(type)) {
            Log.i(TAG, "mForwardMsg CHAT_FILE");
            // Files are rejected first when sending files is not supported, before any path is
            // examined.
            if (!supportSendFile) {
                Log.w(TAG, "forbidden send file");
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.forbidden_send_file));
                }
                return false;
            }

            String srcUri = cm.getAttachment().getSrcUri();
            if (srcUri == null || srcUri.length() == 0) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }

            // A received file whose status is still undownload is rejected even though it has a
            // srcUri.
            if ("recv_message".equals(cm.getDir()) && "undownload".equals(
                    cm.getAttachment().getFileStatus())) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }

            if (!FileUtil.checkPathValid(srcUri)) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }
        } else if("audio".equals(type)){
            if (!FileUtil.checkPathValid(cm.getAttachment().getSrcUri())) {
                if(toast){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(transmitTypeStrRes));
                }
                return false;
            }
        }
        return true;
    }

    public static boolean beforeTransmitDoCheck(final ChatMessage cm, boolean toast, boolean supportSendFile){
        if (null == cm){
            return false;
        }

        // A burn-after-read message can be forwarded only by its sender.
        if ("burn_after_read".equals(cm.getDestroy()) && !"send_message".equals(cm.getDir())) {
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }

        String type = cm.getType();
        // Votes, reviews, calls, tips, screenshots and red-pocket messages are never forwardable;
        // each sends the same toast when toast is set.
        if("muc_vote".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("muc_review".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("sip_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("voip_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("ak_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("ak_mcu_call".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("tips".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("screenshot".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("redpocket".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("tips_redpocket".equals(type)){
            if(toast){
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        } else if("articles".equals(type)){
            ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = cm.getArticlesInfo();
            // A null or empty article list passes. Otherwise every non-null article must allow
            // forwarding.
            if(null != articlesInfo && articlesInfo.size() > 0){
                boolean allow = true;
                for (IMMessage.ArticleMsgInfo ami : articlesInfo){
                    // A null entry counts as forwardable, and the loop stops at the first entry
                    // that does not.
                    allow = null == ami || ami.allowForward;
                    if(!allow){
                        break;
                    }
                }

                if(!allow){
                    if(toast){
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
                    }
                    return false;
                }
            }
        }

        // The attachment check runs last with operation code 5, so missing sources show the
        // src_file_loss_hint text.
        if (!beforeOpCheckMessageAttach(cm, toast, supportSendFile, 5)){
            return false;
        }
        return true;
    }

    /**
     * This builds the same client as baseApi(false): the same URL and timeouts, with no access
     * token.
     */
    public static Retrofit boxtalkBaseApi() {
        String hostName = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String url = AppConfigManager.getInstance().getServer().getSvrUrltype() + hostName + ":" + port + "/";
        String accessToken = null;
        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, accessToken, false)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS) // write timeout
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * 根据被踢者是否本人，显示踢群成员或踢群主对话框
     */
    private static void showKickDialog(final GroupUser user, final Group group, final IBaseActivity baseActivity) {
        // Kicking oneself opens the owner dialog, anyone else the member dialog. Both require
        // checkIsConnected; otherwise nothing is shown.
        if (!user.getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())) {
            if (checkIsConnected()) {
                showKickMemberDialog(user, group, baseActivity);
            }
        } else {
            if (checkIsConnected()) {
                showKickOwnerDialog(user, baseActivity, group.getName());
            }
        }
    }

    public static Observable<String> cacheWebViewBitmap(Bitmap capture, String hashString) {
        return Observable.just(capture).map(bitmap -> saveBitmapToCache(hashString, bitmap));
    }

    private static final int dp100PxSecondary = DensityUtils.dip2px(100);
    /**
     * The map starts empty and is filled only by initMap. Until then every lookup returns null. A
     * caller that unboxes the result into an int would throw a NullPointerException. The field is
     * public and non-final, so any code can replace the map or add and remove entries.
     */
    public static HashMap<String,Integer> errorResIds = new HashMap<>();


    public static int[] calculateScaledSize(ChatMessage message) {
        return calculateScaledSize(message.getAttachment(), "group".equals(message.getChatType()));
    }

    public static int[] calculateThumbnailSize(int width, int height) {
        // Aspect ratio is width over height. A height of 0 gives Infinity, or NaN when both are 0,
        // so the cast height below ends up 0.
        float ratio = width * 1.0f / height;
        // Wider than tall: width is fixed at 100dp and height follows the ratio. For example,
        // 200x100 gives ratio 2, so the result is dp100Px by dp100Px/2.
        if (ratio > 1) {
            width = dp100Px;
            height = (int) (width / ratio);
        } else {
            // Very tall images (ratio below 0.4) have their height fixed at 100dp instead. For
            // example, 100x400 gives ratio 0.25, so the result is dp100Px*0.25 by dp100Px.
            if (ratio < 0.4f) {
                height = dp100PxSecondary;
                width = (int) (height * ratio);
            } else {
                // Ratios from 0.4 to 1 keep width at 100dp, so height can reach 250dp. For
                // example, 100x200 gives dp100Px by 2*dp100Px.
                width = dp100Px;
                height = (int) (width / ratio);
            }
        }
        return new int[]{width, height};
    }

    /**
     * Cancels only job id 55, and does nothing until a scheduler has been assigned.
     */
    public static void cancelConnectivityJobScheduler() {
        if (jobScheduler != null){
            jobScheduler.cancel(defaultRequestCode);
        }
    }

    @SuppressLint("CheckResult")
    public static void captureImage(Activity activity, File f, IBaseActivity iBaseActivity) {
        // Both the activity and the target file are required. If either is missing, the call only
        // logs and returns.
        if (activity == null || f == null) {
            Log.w(logTag, "illegal params:" + activity + ",f：" + f);
            return;
        }

        boolean judgePermission = handlePermissionDenied(iBaseActivity, ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_camera,AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        // When the camera permission is already held, capture starts at once with request code 4.
        // Otherwise the runtime request is made only if judgePermission is true, and its result
        // goes to onCameraPermissionResult.
        if (judgeThePermission(Manifest.permission.CAMERA)){
            AKApplication.k = true;
            activity.startActivityForResult(getImageCaptureIntent(activity, f), 4);
        }else if (judgePermission){
            iBaseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(granted -> onCameraPermissionResult(activity,f,granted));
        }
    }

    /**
     * 检测账号密码密度
     *
     * @param pwd
     * @return
     */
    public static boolean checkAKPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.passwd_not_null)));
            return false;
        }
        // Length must be 8 to 30 characters inclusive. The first rule that fails posts its toast
        // and stops the check.
        int l = pwd.length();
        if (l < 8 || l > 30) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.pwd_length_less)));
            return false;
        }
        // Any character outside 0x21-0xFF is rejected, which includes spaces, control characters
        // and anything beyond Latin-1.
        Pattern p = Pattern.compile("[^\\x21-\\xff]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(pwd);
        if (m.find()) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.pwd_contains_illegal_chars)));
            return false;
        }
        p = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(pwd);
        boolean num = m.find();
        // Only ASCII a-z counts as a letter here. At least one digit and one letter are both
        // required.
        p = Pattern.compile("[a-z]+", Pattern.CASE_INSENSITIVE);
        m = p.matcher(pwd);
        boolean english = m.find();
        if (!(num && english)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.pwd_must_include_number_and_letter)));
            return false;
        }
        return true;
    }

    public static boolean checkBackendPermission(Activity mContext, View view, Function1<Boolean, Unit> callback) {
        // The dialog is shown only on API 24+ while battery optimization still applies. It returns
        // false, and the callback is then driven by the dialog buttons.
        if (!isIgnoringBatteryOptimizations() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AKeyDialog dialog = new AKeyDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTip(ResourceUtils.getString(mContext, R.string.app_backend_dialog_msg));
            dialog.setNegativeButton(ResourceUtils.getString(mContext, R.string.app_backend_dialog_cancel),
                    v -> handleDialogConfirm(callback, dialog, v));
            dialog.setPositiveButton(ResourceUtils.getString(mContext, R.string.app_backend_dialog_ok),
                    v -> gotoNotifyWeb(mContext, dialog, v));
            dialog.show();
            // The dialog is stored on the view under R.id.tv_approval_key so the caller can reach
            // it later.
            if (view != null) view.setTag(R.id.tv_approval_key, dialog);
            return false;
        } else {
            // No dialog is needed, so the callback receives false and the method returns true.
            if (callback != null)
                callback.invoke(false);
            return true;
        }
    }

    @SuppressLint("BatteryLife")
    public static void checkBatteryOptimizations(Activity mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent();
        String packageName = appContext.getPackageName();
        // If already exempt, this opens the general optimization list. Otherwise it asks for an
        // exemption for this package, which needs the "package:" data URI.
        if (isIgnoringBatteryOptimizations()) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        mContext.startActivity(intent);
    }

    public static Observable<CheckImgResult> checkImage(ImageTokenResult imageTokenResult, File file, String fileName) {
        String basURL = imageTokenResult.getAddress();
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(basURL, AppConfigManager.getInstance().getAccessToken(), true);
        // The Host header interceptor is added only when the token result names a host.
        if (!TextUtils.isEmpty(imageTokenResult.getHost())) {
            builder.addInterceptor(chain -> addHostHeader(imageTokenResult, chain));
        }
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(basURL).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build();
        ImageCheckApi api = retrofit.create(ImageCheckApi.class);
        // Parts are sent in the order tenant, api, file.
        List<MultipartBody.Part> stringStringHashMap = new ArrayList<>();
        MultipartBody.Part fileRequestBody = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody tenantBody = RequestBody.create(MediaType.parse("text/plain"), "mx_mx");
        RequestBody apiBody = RequestBody.create(MediaType.parse("text/plain"), "imageRecognition");
        MultipartBody.Part tenantPart = MultipartBody.Part.createFormData("tenant", null, tenantBody);
        MultipartBody.Part apiPart = MultipartBody.Part.createFormData("api", null, apiBody);
        stringStringHashMap.add(tenantPart);
        stringStringHashMap.add(apiPart);
        stringStringHashMap.add(fileRequestBody);
        return api.checkImage(imageTokenResult.getSign(), imageTokenResult.getTs(), stringStringHashMap);
    }

    public static Observable<File> checkImageRotation(Context context, File file) {
        return Observable.just(file).map(image -> rotateImageFile(context, image));
    }
    

    /**
     * 判断是否已经联通
     *
     * @return boolean
     */
    public static boolean checkIsConnected() {
        Context context = AppContextHolder.get();
        boolean b = false;
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();

        if (connection != null && connection.isAuthenticated()) {
            b = true;
        } else {
            showToast(ResourceUtils.getString(context, R.string.message_server_unavailable) + ResourceUtils.getString(context, R.string.apoint) + ResourceUtils.getString(context, R.string.eidt_wait));
        }
        return b;
    }

    public static boolean checkIsDebuggableIfNecessary(Context context) {
        int flag =  (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        return flag != 0;
    }

    public static boolean checkIsDebuggerConnectIfNecessary() {
        return Debug.isDebuggerConnected();
    }

    public static void checkMainThread() {
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("should be invoke in main thread");
        }
    }

    public static Observable<CheckImgResult> checkNickName(ImageTokenResult imageTokenResult, String nickName, boolean isTermAddress) {
        String basURL = imageTokenResult.getAddress();
        // Term addresses use the temporary token, and the normal access token is used everywhere
        // else.
        String access_token = isTermAddress ? AppConfigManager.getInstance().getTemp_token() : AppConfigManager.getInstance().getAccessToken();
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(basURL, access_token, true);
        List<Interceptor> list = builder.interceptors();
        // The access-token interceptor is dropped from the builder because the token is passed
        // explicitly to checkNickName. Removal only happens if the returned interceptor equals one
        // already in the list.
        if(!TextUtils.isEmpty(access_token)){
            AccessTokenInterceptor interceptor = AccessTokenInterceptor.getAccessTokenInterceptor(access_token);
            if(list != null) list.remove(interceptor);
        }
        if (!TextUtils.isEmpty(imageTokenResult.getHost())) {
            builder.addInterceptor(chain -> addHostHeaderCopy(imageTokenResult, chain));
        }
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(basURL).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build();
        ImageCheckApi api = retrofit.create(ImageCheckApi.class);
        // The nickname string is sent unchanged as the body, labeled as JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), nickName);
        return api.checkNickName(access_token, imageTokenResult.getSign(), imageTokenResult.getTs(), requestBody);
    }

    /**
     * 通过反射检测 AppOps 权限状态，出错时返回 -1
     */
    public static int checkOp(Context context, int op) {
        int flag;
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = AppOpsManager.class;
            // checkOpNoThrow is invoked by reflection with (op, uid, package). Any failure,
            // including the method not existing, yields -1.
            Method method = clazz.getDeclaredMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            method.setAccessible(true);
            // Binder.getCallingUid returns this process's own uid when not serving a binder call.
            flag = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            flag = -1;
        }
        return flag;
    }

    /**
     * HUAWEI 设备通过 AppOpsManagerEx 检测权限状态，出错时返回 -1
     */
    public static int checkOpForHm(Context context){
        int flag;
        try {
            Class<?> classType = Class.forName("com.huawei.android.app.AppOpsManagerEx");
            // Any failure here, such as the class being absent, yields -1.
            Object testObject = classType.newInstance();

            Method method = classType.getDeclaredMethod("checkHwOpNoThrow", new Class[]{AppOpsManager.class, int.class, int.class, String.class});
            flag = (int) method.invoke(testObject,
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE),
                    100000, Binder.getCallingUid(), context.getPackageName());
            // Positive results collapse to 1. Zero stays 0, and negative values returned by the
            // call pass through unchanged.
            if (flag > 0) {
                flag = 1;
            }
        } catch (Exception exception) {
            flag = -1;
        }
        return flag;
    }

    /**
     * 媒体读取权限：0 未授权，1 全部授权，2 仅部分授权
     */
    public static int checkPermissionsResult() {
        int sdk = Build.VERSION.SDK_INT;
        int flag = 0;
        // On API 33+ both image and video read permissions are needed for full access (1). Partial
        // selection (2) is checked only above API 33.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_IMAGES)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_VIDEO)) {
                flag = 1;
            } else if (sdk > Build.VERSION_CODES.TIRAMISU && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(), "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                flag = 2;
            }
        } else {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppContextHolder.get(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                flag = 1;
            }
        }
        return flag;
    }

    public static final String checkSendMessagePermission(String from, String chatType, String groupJID, String to) {
        if ("group".equals(chatType)) {
            // The sender's local part is taken before '@'. If there is no '@', the whole string is
            // used.
            return GroupManager.checkSendGroupMessage(from.split("@")[0], groupJID);
        } else if ("single".equals(chatType)) {
            return UserManager.checkSendSingleMessage(from.split("@")[0], groupJID, to);
        } else if ("channel".equals(chatType)) {
            // Channel, bot and feedback chats always return the fixed code "C-S-M-P" without any
            // lookup. A null or unknown chatType gets the not-supported text.
            return "C-S-M-P";
        } else if ("bot".equals(chatType)) {
            return "C-S-M-P";
        } else if ("feedback".equals(chatType)) {
            return "C-S-M-P";
        } else {
            return "not-supported-chat type";
        }
    }

    public static final String checkSendPermissionAndChatMessageExist(String from, String chatType, String groupJID, String to, String packID, boolean isMultiLine) {
        String result_code = null;
        // The deleted-message check runs only for multi-line sends. When it hits, the permission
        // check is skipped.
        if (isMultiLine && MessageManager.getInstance().isChatMessageDeleted(packID)) {
            result_code = StringResUtils.getStrByResId(R.string.msg_is_deleted_or_remote_destroied);
        }
        if (result_code == null) {
            result_code = checkSendMessagePermission(from, chatType, groupJID, to);
        }
        return result_code;
    }

    public static String checkTextBeforeSend(String str) {
        // Null, empty or whitespace-only text returns null.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            return null;
        } else {
            String applyTitle = AKTopic.findTopic(str);
            if (applyTitle != null) {
                // When the trimmed text is exactly as long as the topic found in it, one trailing
                // space is kept after trimming. All other text is simply trimmed.
                if (str.trim().length() == applyTitle.trim().length()) {
                    str = str.trim() + " ";
                } else {
                    str = str.trim();
                }
            } else {
                str = str.trim();
            }
            return str;
        }
    }

    public static void checkTimeDiff(long timeDiff, String typeName) {
        Log.i(logTag, "check time diff," + typeName + ":" + timeDiff);
    }

    public static void clearRefInfo(ChatMessage chatMessage) {
        if (chatMessage == null) {
            Log.w(logTag, "msg is null");
            return;
        }
        Attachment attachments = chatMessage.getAttachment();
        if (attachments == null) {
            return;
        }
        attachments.setRefUid(null);
        attachments.setRefSrc(null);
        attachments.setRefBody(null);
        attachments.setRefMsgType(null);
        // A refSeq of -1 goes with the cleared reference fields.
        attachments.setRefSeq(-1);
    }


    /**
     * 将view 转换成bitmap
     *
     * @param view 控件
     * @return Bitmap
     */
    public static Bitmap createBitmapFromView(View view) {
        // For an ImageView with a BitmapDrawable, the drawable's own bitmap is returned rather
        // than a copy.
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        view.clearFocus();
        Bitmap bitmap = createBitmapSafely(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888, 1);
        if (bitmap != null) {
            // The static canvas is shared, so drawing is serialized. Detaching the bitmap
            // afterwards keeps the canvas from holding the last one.
            synchronized (canvas) {
                canvas.setBitmap(bitmap);
                view.draw(canvas);
                canvas.setBitmap(null);
            }
        }
        return bitmap;
    }


    /**
     * retryCount is the number of extra attempts after an OutOfMemoryError, with a GC between
     * them, so 1 allows two tries. It returns null once retries run out, and other errors are not
     * caught.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    public static void crop(Uri sourceUri, Uri destinationUri, IBaseActivity iBaseActivity) {
        crop(sourceUri, destinationUri, iBaseActivity, true);
    }

    private static String setGroupMemberSpeakBan(Group group, GroupUser groupUser, boolean isBan, String role) throws Exception {
        String[] key = new String[]{"ban_speak_mems"};
        // The flag sent is the negation of isBan. For example, isBan=true sends "false".
        String[] value = new String[]{groupUser.getName(), (!isBan) + ""};
        String msg = GroupManager.getInstance().updateGroupInfoToServer(group, key, value);
        // A null reply from the server becomes an empty string.
        return msg == null ? "" : msg;
    }



    private static void destroyGroupSilently(String groupJID) {
        destroyGroup(groupJID);
    }

    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult response, GeneratedMessage generatedMessageV3) {
        // The error map is filled lazily on the first call.
        if (errorResIds.isEmpty()) {
            initMap();
        }
        if (generatedMessageV3 == null || response == null) return generatedMessageV3;
        String params = response.getParams();
        int returnCode = response.getReturnCode();
        Log.i(logTag, "dealIqResponseParam code:" + returnCode);
        // Return code 0 and codes without local text leave the message untouched.
        if (returnCode == 0) return generatedMessageV3;
        String str = getLocalErrorByReturnCode(returnCode,params);
        if (TextUtils.isEmpty(str)) return generatedMessageV3;
        // The local error text replaces the description on a rebuilt copy of the result.
        response = Akeychat.OpBaseResult.newBuilder(response).setDescription(str).build();
        Descriptors.FieldDescriptor key2field = null;
        // getAllFields lists only fields that are set. The first one holding an OpBaseResult is
        // replaced, and if none holds one, the original message is returned.
        Map<Descriptors.FieldDescriptor, Object> allFields = generatedMessageV3.getAllFields();
        for (Descriptors.FieldDescriptor key1 : allFields.keySet()) {
            Object obj = allFields.get(key1);
            Log.i(logTag, "dealIqResponseParam key:" + key1.getFullName() + ",value is " + obj.getClass().getName());
            if (obj instanceof Akeychat.OpBaseResult) {
                key2field = key1;
                break;
            }
        }
        if (key2field != null) {
            Log.i(logTag, "dealIqResponseParam key not null");
            return (GeneratedMessage) generatedMessageV3.toBuilder().setField(key2field,response).build();
        }
        return generatedMessageV3;
    }

    public static void delBritVideoMeeting(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("xylink-private://joinMeeting");
        intent.setData(uri);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 64);
        // The intent is started only when some installed activity resolves the URI.
        boolean isInstall = activities != null && activities.size() > 0;
        if (isInstall) {
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                context.startActivity(intent);
            }
        }
    }

    public static int deleteOneFriend(User user, IBaseActivity iBaseActivity) {
        if (user == null) {
            Log.w(logTag, "be deleted user is null");
            // Early rejections return -1. Reaching the connection check returns 0 even when
            // offline or in a call, so 0 does not mean the dialog was shown.
            return -1;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(iBaseActivity.getActivity());
            return -1;
        }
        String jidUser = user.getJID();
        if (isAKeyAssistant(jidUser)) {
            AkeyChatUtils.showToast(ResourceUtils.getString(iBaseActivity.getContext(), R.string.delete_customerservice_hint, user.getDisplayName()));
            return -1;
        }
        // If an unstable chat with this user is active, this warns and also finishes the calling
        // activity.
        if (jidUser.equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            AkeyChatUtils.showToast(user.getDisplayName()
                    + ResourceUtils.getString(iBaseActivity.getContext(), R.string.in_a_voice_call_new_unstablemessage_with_you)
                    + ResourceUtils.getString(iBaseActivity.getContext(), R.string.apoint) + ResourceUtils.getString(iBaseActivity.getContext(), R.string.eidt_wait));
            iBaseActivity.getActivity().finish();
            return -1;
        }
        if (checkIsConnected()) {
            if (AddFriendNoticeManager.getInstance().getmCurrentCallUser() != null
                    && AddFriendNoticeManager.getInstance().getmCurrentCallUser().getJID().equals(user.getJID())) {
                AkeyChatUtils.showToast(AddFriendNoticeManager.getInstance().getmCurrentCallUser().getDisplayName()
                        + ResourceUtils.getString(iBaseActivity.getContext(), R.string.in_a_voice_call_with_you)
                        + ResourceUtils.getString(iBaseActivity.getContext(), R.string.apoint) + ResourceUtils.getString(iBaseActivity.getContext(), R.string.eidt_wait));
            } else {
                showDeleteUserDialog(iBaseActivity, user);
            }
        }
        return 0;
    }

    public static void destroyGroup(String groupJID) {
        // Messages are hidden before the group itself is destroyed.
        MessageManager.getInstance().hideAllMessagesByGroup(groupJID);
        GroupManager.getInstance().destroyOneGroup(groupJID,false);
    }

    public static void destroyGroupAllMsgs(IBaseActivity iBaseActivity, Group group) {
        if (group == null) {
            Log.w(logTag, "group is not exist; ");
            showToast(ResourceUtils.getString(iBaseActivity.getContext(), R.string.group_expired));
            return;
        }
        AKeyDialog keyDialog = new AKeyDialog(iBaseActivity.getContext());
        keyDialog.setTitle(ResourceUtils.getString(iBaseActivity.getContext(), R.string.destroy_group_all_messages));
        keyDialog.setMessage(ResourceUtils.getString(iBaseActivity.getContext(), R.string.destroy_group_all_messages_dialog_message));
        keyDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton(ResourceUtils.getString(iBaseActivity.getContext(), R.string.ok),
                        v -> clearGroupScreen(keyDialog, group, v))
                .setNegativeButton(ResourceUtils.getString(iBaseActivity.getContext(), R.string.cancel),
                        v -> dismissDialog(keyDialog, v));
        keyDialog.show();
    }

    public static Observable<BoxBean> discoverBox(String baseUrl, String discoveryTag) {
        // An empty base URL returns null rather than an Observable, so callers must check for it.
        if (TextUtils.isEmpty(baseUrl)) {
            Log.w(logTag, "base url is empty");
            return null;
        }
        Log.i(logTag, "will discover server from:" + baseUrl);
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), true);
        List<Interceptor> list = builder.interceptors();
        for(Interceptor it : list) {
            if(it instanceof RetryInterceptor){
                list.remove(it);
                Log.i(logTag,"we remove a retry interceptor");
            }
        }
        // Discovery uses a single RetryInterceptor(3) and 5-second connect, read and write
        // timeouts.
        builder.addInterceptor(new RetryInterceptor(3));
        builder.connectTimeout(5000L, TimeUnit.MILLISECONDS).readTimeout(5000L, TimeUnit.MILLISECONDS)
                .writeTimeout(5000L, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.akGson())).build();
        ServerDiscoveryApi myService = retrofit.create(ServerDiscoveryApi.class);
        return myService.discoverBox("discovery", discoveryTag);
    }

    private static int presetValue = 55;

    /**我的box，我的box列表*/
    public static Observable<BoxBean> discoverBoxNew(String base ,String domain){
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(base, null,false);
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000,TimeUnit.MILLISECONDS).writeTimeout(5000,TimeUnit.MILLISECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);
        OkHttpClient client = builder.build();


        Retrofit retrofit = new Retrofit.Builder().baseUrl(base)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        ServerDiscoveryApi sda = retrofit.create(ServerDiscoveryApi.class);
        return sda.discoverBox("discovery",domain);
    }

    /**从远程获取实际的可用的seerver地址*/
    public static Observable<String> discoverServerFromRemote(String base,String domain){
        if(TextUtils.isEmpty(base)){
            Log.w(logTag,"base url is empty");
            return null;
        }
        final String baseLowCase = base.toLowerCase();
        Log.i(logTag,"will discover server from:" + baseLowCase + domain);
        try {
            OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseLowCase, AppConfigManager.getInstance().getAccessToken(),false);
            List<Interceptor> interceptors = builder.interceptors();
            Iterator<Interceptor> interceptorIterator = interceptors.iterator();
            while (interceptorIterator.hasNext()) {
                if(interceptorIterator.next() instanceof RetryInterceptor) {
                    interceptorIterator.remove();
                    Log.i(logTag, "we remove a retry interceptor");
                }
            }
            builder.addInterceptor(new RetryInterceptor(3));
            builder.connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000,TimeUnit.MILLISECONDS).writeTimeout(5000,TimeUnit.MILLISECONDS);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseLowCase)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .build();
            ServerDiscoveryApi sda = retrofit.create(ServerDiscoveryApi.class);
            //截取domain
            String d = "";
            if(baseLowCase.contains(":")){
                String [] parts = baseLowCase.split(":");
                if(parts[1].length() > 2) {
                    d = parts[1].substring(2);
                }else{
                    Log.d(logTag, "url is short " + parts[1]);
                }
            }
            Log.d(logTag,"domain is " + d);
            return sda.discoverServer(domain,d);
        }catch (Exception e){
            Log.d(logTag,"baseUrl is error, " +baseLowCase );
            e.printStackTrace();
            return Observable.just("").map(s -> rethrowAsException(e,s));
        }
    }

    public static void dispatchBotMsg(String from, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid);
            String username = from.split("@")[0];
            AKBot bot = BotManager.getSingleton().getBotByName(username);
            AddFriendNoticeManager.getInstance().dispatchBotMessageNotify(bot, playSound);
        }
    }

    public static void dispatchChannelMsg(String from, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid);
            String username = from.split("@")[0];
            AKChannel channel = ChannelManager.getSingleton().getChannelByName(username);
            AddFriendNoticeManager.getInstance().dispatchChannelMessageNotify(channel, playSound);
        }
    }

    public static void dispatchFeedbackMsg(String from, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from -single is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        AKSessionBean session = SessionManager.getInstance().getAKSession(from);
        if (AppConfigManager.getInstance().canDealFeedback() && session.getFeedbackSession() != null && session.getFeedbackSession().isIs_auto_reply()){
            Log.i(logTag, "dispatchFeedbackMsg drop ,is ai reply");
            return;
        }
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid + ",play:" + playSound);
            AddFriendNoticeManager.getInstance().dispatchFdMessageNotify(from, false, playSound);
        }
    }

    public static void dispatchNotificationMsg(ChatMessage chatMessage, boolean playSound) {
        if (chatMessage == null) {
            Log.w(logTag, "from is null");
            return;
        }
        AddFriendNoticeManager.getInstance().dispatchNotificationNotify(chatMessage, playSound);
    }

    public static void dispatchSingleMsg(String from, boolean needNotice, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from -single is null");
            return;
        }
        String currentJid = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentJid)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentJid);
            User user = UserManager.getInstance().getUserIncontacters(from);
            AddFriendNoticeManager.getInstance().dispatchIMMessageNotify(user, false, needNotice, playSound);
        }
    }





    public static void displayTitleAfterImageClick(View child, View buttonView, final Activity activity,
                                                    int requestCode, int durationMillis, int inAnimId) {
        new TranslateAnimationBuilder(child.getContext(), R.anim.translate_down_current).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(child);

        new TranslateAnimationBuilder(buttonView.getContext(), R.anim.translate_up_current_btn).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(buttonView);
    }

    public static void doAddOrCancelSpecialAttentionOperation(ArrayList<AKeyMenuOperation> aKeyMenuOperations,
                                                              User user, Activity activity, Group group) {
        if (user == null || group == null || activity == null || aKeyMenuOperations == null) {
            Log.w(logTag, "some var is null,pls check them-do add-or cancel");
            return;
        }
        if (!AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            if (group.isMemberInAttentionList(user.getName())) {
                String text = ResourceUtils.getString(activity, R.string.cancel_attention_list);
                AKeyMenuOperation ghcmo = new AKeyMenuOperation(text, () -> cancelSpecialAttention(group, user)); //do cancel special attention
                aKeyMenuOperations.add(ghcmo);
            } else {
                String text = ResourceUtils.getString(activity, R.string.add_attention_list);
                AKeyMenuOperation ghcmo = new AKeyMenuOperation(text, () -> addSpecialAttention(group, user)); //do attention
                aKeyMenuOperations.add(ghcmo);
            }
        }
        int index = 0;
        String[] items = new String[aKeyMenuOperations.size()];
        for (AKeyMenuOperation op : aKeyMenuOperations) {
            items[index] = op.getmName();
            index++;
        }
        AutoSizeUtils2.cancelAutoSize(activity);
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            doMenuOperation(aKeyMenuOperations, dialog, which);
        }).show();
    }

    public static void doTransmitArticle(IMMessage.ArticleMsgInfo mai, String to, Activity activity, String from) {
        String dialogClickRes = checkSendMessagePermission(to, from, "articles", "never_burn");
        if (!"C-S-M-P".equals(dialogClickRes)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(dialogClickRes));
            return;
        }
        ChatMessage oac = MessageManager.generateOneArticleMessage(mai, from, to);
        startChatActivity(activity, to, oac, from, null);
    }

    public static boolean doTransmitMessages(List<ChatMessage> messages, String to, IBaseActivity iBaseActivity, String from) {
        doTransmitMsgs(messages, to, iBaseActivity.getActivity(), from, null, false);
        return true;
    }

    public static void doTransmitMsg(ChatMessage msg, String to, Activity activity, String from, boolean checkWhetherMsgExit) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        messages.add(msg);
        doTransmitMsgs(messages, to, activity, from, checkWhetherMsgExit, false);
    }

    public static void doTransmitMsgs(List<ChatMessage> messages, String to, Activity activity,
                                      String from, Boolean checkWhetherMsgExit, boolean saveToVault) {
        Observable.just(messages).
                map(chatMessages -> {
                    String res = "";
                    for (ChatMessage msg : chatMessages) {
                        boolean checkMsg = false;
                        if (checkWhetherMsgExit == null) {
                            checkMsg = msg.isNeedCheckWhetherMsgExist();
                        } else {
                            checkMsg = checkWhetherMsgExit;
                        }
                        res = checkSendPermissionAndChatMessageExist(to, from, msg.getType(), msg.getDestroy(), msg.getUniqueId(), checkMsg);
                        if (!"C-S-M-P".equals(res)) {
                            return res;
                        } else {
                            String type = msg.getType();
                            Attachment content = msg.getAttachment();
                            //判断是否是新版的加密图片消息
                            boolean isNewEncImgMsg = MessageManager.isNewEncMsg(content);
                            boolean isEncImgMsg = !isNewEncImgMsg;
                            //本地附件加载
                            if (msg.getFrom().equals(msg.getWith()) &&
                                    UserManager.getInstance().getUserMe().getJID().equals(msg.getFrom())) {
                                isEncImgMsg = true;
                            }
                            if (content != null && "image".equals(type) && isEncImgMsg) { //download the image enc file
                                //need to download transmit
                                Log.i(logTag, "is need to download");
                                boolean downloadSuc = FileUtil.downloadImageSource(msg);
                                if (!downloadSuc) {
                                    return ResourceHelper.getStrByResId(R.string.download_failed);
                                }
                            }
                        }
                    }
                    return res;
                }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<String>() {


                    @Override
                    public void onError(Throwable e) {
                        Log.i(logTag, "doTransmitMessages failed ,reason is " + e.getMessage());

                        e.printStackTrace();
                    }

                    public void onNext(String dialogClickRes) {
                        if (!"C-S-M-P".equals(dialogClickRes)) {
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(dialogClickRes));
                        } else {
                            if (messages.size() == 1 && checkWhetherMsgExit != null) {
                                startChatActivity(activity, to, messages.get(0), from, null);
                            } else {
                                startChatActivity(activity, to, null, from, null,
                                        "dHJhbnNtaXRfbXNncw==",
                                        (ArrayList<ChatMessage>) messages);
                                activity.finish();
                            }
                        }

                    }
                });
    }

    public static void downloadAndSaveCircleImage(String url, String domain) {
        Bitmap b;
        try{
            OutputStream os = null;
            //create token
            String token = AppConfigManager.getInstance().getAccessToken();
            //create url
            String urlReal = GlideImageManager.getInstance().getRealUrl(url);
            //save path
            File logoFile = new File(FileUtil.getServerLogoPath(url));
            InputStream bmpIs = HttpURLTools.getInputStreamFromOkHttpsUrl(urlReal, 15000, token, domain);
            File cached = new File(FileUtil.getGlobalCachePath() + "/temp_server");
            FileUtil.write(cached,bmpIs);
            //convert to circle
            Bitmap tmp = BitmapFactory.decodeFile(cached.getPath());
            b = Bitmap.createBitmap(tmp.getWidth(),tmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint paint = new Paint();
            Rect rect = new Rect(0,0,tmp.getWidth(),tmp.getHeight());
            paint.setAntiAlias(true);
            c.drawARGB(0, 255, 255, 255);
            paint.setColor(0xffffffff);
            c.drawCircle(tmp.getWidth() / 2, tmp.getHeight() / 2, tmp.getWidth() / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(tmp, rect, rect, paint);
            os = new FileOutputStream(logoFile);
            b.compress(Bitmap.CompressFormat.PNG,100,os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void downloadServerIcon(String url, String domain) {
        downloadAndSaveCircleImage(url, domain);
    }


    /**
     * @param dp 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2Px(int dp) {
        return Math.round(dp * displayDensity);
    }

    private static void banOrCancelMemberSpeak(final IBaseActivity baseActivity, final Group group, final GroupUser groupUser, final boolean isCancelOperation) {
        //根据是否离线模式
        boolean isOffMode = AppConfigManager.getInstance().isOffServerModel();
        if (isOffMode) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        //根据是否连接
        boolean isConnected = checkIsConnected();
        if (isConnected) {
            baseActivity.showPGDialog(R.string.please_wait);
        } else {
            return;
        }
        Observable.just("ban or cancel").map(s -> setGroupMemberSpeakBan(group, groupUser, isCancelOperation, s)).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe(new ResultObserver<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                baseActivity.dismissPGDialog();
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.failed));
            }

            @Override
            public void onNext(String s) {
                baseActivity.dismissPGDialog();
                if ("success".equals(s)) {
                    if (!isCancelOperation) {
                        group.banSpeakForMember(groupUser.getName());
                    } else {
                        group.cancelBanSpeakForMember(groupUser.getName());
                    }
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.success));
                    EventBusHelper.sendEvent(new GroupChangedEvent(group));
                } else {
                    if (s == null || "failed".equals(s)) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.failed));
                    } else {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(s));
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void onEditGroupDescriptionClick(final AKeyDialog dialog,
                                                    final String groupJid,
                                                    final IBaseActivity baseActivity,
                                                    View v) {
        dialog.dismiss();
        DialogTask dialogTask = new DialogTask(() -> {
            destroyGroupSilently(groupJid);
        }, R.string.desing_group, true, baseActivity);
        dialogTask.execute(new String[]{"des-group"});
    }


    public static void exportCSV(Group group, Akeychat.MucReviewInfo voteInfo, IBaseActivity baseActivity) {
        if (voteInfo == null) {
            Log.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Log.w(logTag, "your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult res = voteInfo.getResult();
        if (res == null) {
            Log.w(logTag, "empty result");
            showToast(R.string.nothing_feedback);
            return;
        }

        List<Akeychat.UserMucReviewResult> reviewResultList = res.getUserReviewResultListList();
        if (reviewResultList == null || reviewResultList.size() == 0) {
            Log.w(logTag, "empty vote list");
            showToast(R.string.nothing_feedback);
            return;
        }
        StringBuilder csv = null;
        for (Akeychat.UserMucReviewResult userReviewResult : reviewResultList) {
            if (userReviewResult.getMucReviewItemListCount() == 0) {
                continue; //没有评审结果
            } else {
                if (csv == null) {
                    csv = new StringBuilder();
                    csv.append(ResourceUtils.getString(baseActivity.getContext(), R.string.review_subject));
                    csv.append(",");
                    csv.append(ResourceUtils.getString(baseActivity.getContext(), R.string.review_expert_name));
                    List<Akeychat.MucReviewItem> mucReviewItems = voteInfo.getMucReviewItemListList();
                    for (Akeychat.MucReviewItem item : mucReviewItems) {
                        csv.append(",");
                        csv.append(ResourceHelper.getStrByResId(R.string.review_index_name_x, item.getName(), item.getMaxScore()));
                    }
                    csv.append(",");
                    csv.append(ResourceUtils.getString(baseActivity.getContext(), R.string.review_feedback));
                    csv.append("\r\n");
                }
                //找到评议结果的名字
                GroupUser gu = group.getMemberByName(userReviewResult.getReviewer());
                if (gu == null) {
                    continue; //群里找不到这个去的名字，与接受到的群组的人不是一样的
                } else {
                    csv.append(voteInfo.getSubject());
                    List<Akeychat.MucReviewItem> mucReviewItems = userReviewResult.getMucReviewItemListList();
                    csv.append(",");
                    csv.append(UserDisplayUtils.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(gu));
                    for (Akeychat.MucReviewItem item : mucReviewItems) {
                        csv.append(",");
                        csv.append(item.getCurrentScore());
                    }
                    csv.append(",");
                    csv.append(userReviewResult.getFeedback());
                    csv.append("\r\n");
                }
            }
        }
        if (csv == null) {
            showToast(R.string.nothing_feedback);
            return;
        }
        String subject = handleFileName(voteInfo.getSubject());
        if(subject.length() > 64){
            subject = subject.substring(0,64);
        }
        String fileName = String.format(ResourceHelper.getStrByResId(R.string.review_index_x_sub), subject);
        String opath = FileUtil.getFilePathByWith(group.getName());
        File csvFile = new File( opath + fileName);
        int index = 1;
        while( csvFile.exists()){
            fileName = String.format(ResourceHelper.getStrByResId(R.string.review_index_x_sub), subject + "-" + index);
            csvFile = new File(opath + fileName);
            index ++;
        }
        Log.i(logTag, "file path is " + csvFile.getPath());
        try {
            File csvTemp = File.createTempFile("vft",fileName, AppContextHolder.get().getCacheDir());
            FileOutputStream stream = new FileOutputStream(csvTemp);
            byte[] BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
            stream.write(BOM);
            OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
            writer.write(csv.toString());
            writer.flush();
            stream.close();
            writer.close();
            FileUtil.crypto.encryptFile(csvTemp.getAbsolutePath(),
                    FileUtil.crypto.getPath(FileUtil.getVaultPath(csvFile.getPath())),
                    null);
            csvTemp.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag, "export csv file exception");
        }
        ChatMessage message = MessageManager.getInstance().generateOneFileMessage(csvFile.getPath(), null, null,
                "never_burn", "",
                null, false, false);
        prepareTransmitMsg(message, baseActivity.getActivity());
    }

    private static ObservableSource recogniseQRCodeData(String data) throws Exception {
        return flatRecognisedQRCodeData(data);
    }

    private static void onDismissDialogClick(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }


    public static Observable<Object> flatRecognisedQRCodeData(String original) {
        return Observable.just(original).map(AkeyChatUtils::parseQRCodeJson).flatMap(AkeyChatUtils::decodeQRCodeData);
    }


    /**
     * highlight the key words
     */
    public static SpannableString formatText(String text, String key, int color, View.OnClickListener listener) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.toLowerCase().indexOf(key.toLowerCase());
        int end = start + key.length();
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Span.EXCLUSIVE_EXCLUSIVE means span is not inclosive
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (null != listener) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private static void throwQRCodeTypeError(ObservableEmitter<Object> e) throws Exception {
        throw new RuntimeException(ResourceUtils.getString(AKApplication.getResourceForString(), R.string.error_qr_code_type));
    }

    private static void onCancelDialogClick(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    public static ResultObserver<Akeychat.OpBaseResult> opResultObserver;

    public static HashMap<String, String> generalAppActionMap(
            HashMap<String, String> map, String pn, String pt, AppAction action, String text, long ban) {
        int code = action.getValue();
        // pt is keyed on pn alone, so it is put even when it is null or empty, as long as pn is
        // non-empty.
        if (!TextUtils.isEmpty(pn)) {
            map.put("pn", pn);
            map.put("pt", pt);
        }
        map.put("t", code + "");
        JSONObject json = null;
        // Action codes 9–25 and 40–43 get no JSON wrapper, and neither does any code not handled
        // below, so their text, if non-empty, goes into "tex" unchanged.
        if ((code >= 9 && code <= 25) || (40 <= code && code <= 43)) {
            // these actions send their text unchanged
        } else if (code == 26) {
            json = new JSONObject();
            json.put("ns", text);
            json.put("ban", ban);
        } else if (code == 50) {
            json = new JSONObject();
            json.put("ns", text);
            json.put("c", ban);
        } else if (code == 51) {
            json = new JSONObject();
            json.put("ns", text);
        } else if (code == 62) {
            json = new JSONObject();
            json.put("unsafe", pt);
            json.put("type", text);
            Log.i(logTag, "manuel click to " + pt + "," + text);
        }
        // A built JSON object wins over the raw text, and with neither one "tex" is left out. The
        // caller's map is filled in place and returned, so keys from earlier use stay unless they
        // are overwritten here.
        if (json != null) {
            map.put("tex", json.toJSONString());
        } else if (!TextUtils.isEmpty(text)) {
            map.put("tex", text);
        }
        Log.debug(logTag, "generalAppActionMap map is " + JSON.toJSONString(map));
        return map;
    }

    /**
     * Returns null and saves nothing when the source bitmap cannot be read. Width and height come
     * from the decoded bitmap.
     */
    public static AKImageInfo generateAKImageThumb(String path) {
        String savePath = generateThumbnailPath(path);
        Bitmap bitmap = FileUtil.readBitmapFromLocalFile(path);
        if (bitmap == null) {
            Log.w(logTag, "load thumbnail failed");
            return null;
        }
        BitmapFileUtils.saveBitmapFile(bitmap, savePath, Bitmap.CompressFormat.JPEG);
        return new AKImageInfo().setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()).setThumbnailPath(savePath);
    }

    public static ChatMessage generateAKShareMsgByIntent(String withName, String chatType, Intent i) {
        String content = parseOuterActionData(i);
        JSONObject object = JSON.parseObject(content);
        if (object == null) {
            Log.w(logTag, "illegal data ignore it");
            return null;
        }
        return generateAKShareMsgByJson(withName, chatType, object);
    }

    /**
     * Checks run in this order: app id, content type, "webpage" only, title, URL, description,
     * then the app must be known locally. Each failure posts its own toast and returns null.
     */
    public static ChatMessage generateAKShareMsgByJson(String withName, String chatType, JSONObject object) {
        if (object == null) {
            Log.w(logTag, "illegal data ignore it");
            return null;
        }
        String appID = object.getString("ak_share_app_id");
        if (TextUtils.isEmpty(appID)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.illegal_app_id)));
            return null;
        }
        String contentType = object.getString("ak_share_content_type");
        if (TextUtils.isEmpty(contentType)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.not_supported_share_content)));
            return null;
        }
        //目前只发送webpage
        if (!"webpage".equals(contentType)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.not_supported_share_content)));
            return null;
        }
        String contentTitle = object.getString("ak_share_web_title");
        if (TextUtils.isEmpty(contentTitle)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.share_web_info_error)));
            return null;
        }
        String contentUrl = object.getString("ak_share_web_url");
        if (TextUtils.isEmpty(contentUrl)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.share_web_info_error)));
            return null;
        }
        String contentDesc = object.getString("ak_share_web_des");
        if (TextUtils.isEmpty(contentDesc)) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.share_web_info_error)));
            return null;
        }
        ThirdAppInfo info = MessageManager.getInstance().getThirdAppInfo(appID);
        if (info == null) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.illegal_app_id)));
            return null;
        }
        // A missing thumbnail falls back to the registered app's logo rather than failing.
        String contentThumbUrl = object.getString("ak_share_web_thumb");
        if (TextUtils.isEmpty(contentThumbUrl)) {
            contentThumbUrl = info.getAppLogo();
        }
        String appName = info.getAppName();
        String appIconUrl = info.getSmallAppLogo();
        ChatMessageBuilder builder = new ChatMessageBuilder();
        builder.setChatType(chatType).setWith(withName).setMessageContentType(contentType).setAppId(appID)
                .setAppName(appName).setAppIcon(appIconUrl).setWebUrl(contentUrl).setWebDes(contentDesc)
                .setWebThumbUrl(contentThumbUrl).setWebTitle(contentTitle);
        ChatMessage msg = MessageManager.generateOneShareWebMessage(builder);
        Log.i(logTag, "check p:" + appID + "," + appName + "," + contentTitle + "," + contentDesc + "," + contentThumbUrl + appIconUrl);
        return msg;
    }

    /**
     * This only builds the observer and stores it in the static opResultObserver. Nothing here
     * subscribes it, and each call replaces the one stored before.
     */
    public static void generateAutoAddFriendSub(final String pn, boolean startLock, final boolean showErrorHint, IBaseActivity act) {
        opResultObserver = new ResultObserver<Akeychat.OpBaseResult>() {
            @Override
            public void onComplete() {
                if (act != null)
                    act.dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged under the friendship topic with event "4" and result "1".
                // Server replies log their return code instead, and a confirmed friend logs "0".
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("e", "4");
                        put("pn", pn);
                        put("res", "1");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
                e.printStackTrace();
                Log.w(logTag, "check time-on-error:" + System.currentTimeMillis());
                if (act != null)
                    act.dismissPGDialog();
                if (showErrorHint) {
                    if (e instanceof IQException)
                        handleIQException((IQException) e);
                    else {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(e.getMessage()));
                    }
                } else {
                    Log.w(logTag, "auto add user failed and do not need hint it");
                }

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                super.onSubscribe(disposable);
                if (act != null) {
                    // The progress dialog only appears when subscription happens on the main
                    // thread. Dismissal is still attempted later on any thread.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread())
                        act.showPGDialog(null, StringResUtils.getStrByResId(R.string.please_wait), true);
                }
            }

            @Override
            public void onNext(Akeychat.OpBaseResult result) {
                Log.i(logTag, "check time-on next:" + System.currentTimeMillis() + "_" + result.toString());

                // The calling screen is closed before the return code is read, so failures close
                // it too. topActivity is read only after that.
                if (act != null) {
                    act.dismissPGDialog();
                    if (act instanceof Activity) {
                        ((Activity) act).finish();
                    }
                }
                Activity topActivity = AKApplication.getTopActivity();
                if (result.getReturnCode() != 0) {

                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "4");
                            put("pn", pn);
                            put("res", (result.getReturnCode() + ""));
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());

                    // 20109 also opens the add-friend flow for pn and then still shows the toast.
                    // Any other non-zero code except 20108 shows the server description and stops.
                    // 20108 goes on as a success.
                    if (result.getReturnCode() == 20109 && topActivity != null)
                        addFriend(UserManager.getJidByName(pn), topActivity);
                    if (result.getReturnCode() != 20108) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(result.getDescription()));
                        return;
                    }
                }
                // Success is judged by pn being in the local contact list. If it is not, only a
                // warning is logged.
                User user = UserManager.getInstance().getContacterByUserName(pn);
                if (user != null) {
                    if (topActivity != null) {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("e", "4");
                                put("pn", user.getName());
                                put("res", "0");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
                        // The pending auto-add request is cleared only when a top activity exists
                        // to open the chat on.
                        UserManager.getInstance().clearAutoAddFriendRequest();
                        startChatActivity(topActivity, user.getName(), null, "single", null);
                    }
                    // The lock depends only on startLock and on the contact existing, not on a top
                    // activity.
                    if (startLock) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                } else
                    Log.w(logTag, "user still not my friend:" + pn);
            }
        };

    }


    /**
     * There are three routes. Image MIME types go as images. Text MIME types with no source path
     * take the text of the first ClipData item, or else EXTRA_TEXT. Everything else, including
     * text with a path, is sent as a file. All of them are "never_burn".
     */
    public static ChatMessage generateChatMessageByShareContent(String mime, String sourcePath, String with, String chatType, Intent i) {
        ChatMessage msg = null;
        if (mime != null && mime.contains("image")) {
            String sendPath = prepareImageFileBeforeSend(sourcePath);
            Log.i(logTag, "we send image path:" + sendPath);
            msg = MessageManager.generateOneImageMessage(sendPath, with, chatType, "", "never_burn", 0, null, null, null);
            AKImageInfo thumbInfo = generateAKImageThumb(sendPath);
            Attachment a = msg.getAttachment();
            a.setThumbUri(thumbInfo.thumbnailPath);
            a.setWidth(thumbInfo.width + EmptyTextProvider.getEmptyString());
            a.setHeight(thumbInfo.height + EmptyTextProvider.getEmptyString());
        } else if (mime != null && mime.contains("text") && TextUtils.isEmpty(sourcePath)) {
            String text = null;
            ClipData cd = i.getClipData();
            if (cd != null && cd.getItemCount() > 0) {
                ClipData.Item item = cd.getItemAt(0);
                if (item != null && item.getText() != null) {
                    text = item.getText().toString();
                }
            }
            msg = MessageManager.generateOneTextMessage(TextUtils.isEmpty(text) ? i.getExtras().getString(Intent.EXTRA_TEXT) : text,
                    chatType, with, "never_burn", null, "");
        } else {
            Log.i(logTag, "we get mime type in file br:" + mime);
            if (ImageFileUtil.isImage(sourcePath)) {
                msg = MessageManager.getInstance().generateOneFileMessage(sourcePath, with, chatType,
                        "never_burn", null, null, false, false);
            } else {
                msg = MessageManager.getInstance().generateOneFileMessage(sourcePath, with, chatType,
                        "never_burn", null, null, false, false);
            }
        }
        return msg;
    }

    /**
     * A normal file's thumbnail name is prefixed with the hash of "length_lastModified", so a
     * changed file gets a new path. For example, a.jpg of 2048 bytes modified at 1000 hashes
     * "2048_1000" and gives "<hash>_a.jpg.thumb". Empty paths, vault paths and exceptions just
     * append ".thumb".
     */
    public static String generateThumbnailPath(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return srcPath + ".thumb";
        } else if (FileUtil.isVaultPath(srcPath)) {
            return srcPath + ".thumb";
        }
        try {
            if (FileUtil.isVaultPath(srcPath))
                return srcPath + ".thumb";
            File file = new File(srcPath);
            String temp = file.length() + "_" + file.lastModified();
            String thumbName = temp.hashCode() + "_" + file.getName();
            Log.i(logTag, "generateThumbnailPath temp:" + temp + "," + thumbName);
            return srcPath.replace(file.getName(), thumbName) + ".thumb";
        } catch (Exception e) {
            logException(e);
        }
        return srcPath + ".thumb";
    }

    /**
     * Error and result types are tested in sequence, so the order of the instanceof checks decides
     * which handler wins.
     */
    public static io.reactivex.Observer<Object> generateUGCHandleSubscriber(final IBaseActivity baseActivity,
                                                              final Activity activity, final boolean finishActivityAfterResultReturned, final String purpose) {
        return new ResultObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                baseActivity.dismissPGDialog();
                // A box lookup failure of type -1 goes straight to BoxTalkActivitedActivity. It
                // shows no alert and posts no UGCHandleFailedEvent.
                if (e instanceof FindBoxFailedEvent && ((FindBoxFailedEvent) e).getType() == -1) {
                    Intent intent1 = new Intent(activity, BoxTalkActivitedActivity.class);
                    intent1.putExtra("isScan", true);
                    activity.startActivity(intent1);
                    activity.finish();
                    return;
                }
                Log.i(logTag, "lwxid e is " + (e instanceof NeedShowHintFromServerException));
                // The error text prefers the server hint, then the box error, then the exception
                // message.
                String msg = e instanceof NeedShowHintFromServerException ? ((NeedShowHintFromServerException) e).getError() : (e instanceof FindBoxFailedEvent)
                        ? ((FindBoxFailedEvent) e).getError() : e.getMessage();
                // Both buttons share one listener. It closes the alert and, on the scan screen,
                // posts ScanAlertDismissedEvent.
                baseActivity.showAlertDialog(msg, clickListener, clickListener);
                EventBusHelper.sendEvent(new UGCHandleFailedEvent());
            }

            @Override
            public void onNext(Object obj) {
                baseActivity.dismissPGDialog();
                // A null result only dismisses the dialog, and the activity is not finished even
                // when that was asked for.
                if (obj == null) {
                    Log.w(logTag, "o is null ignore this result");
                    return;
                }
                // The activity is finished before the next screen is started, and it is still used
                // as the context to start it.
                if (finishActivityAfterResultReturned) {
                    activity.finish();
                }
                if (obj instanceof User) {
                    startUserInfoActivity(activity, ((User) obj).getJID());
                } else if (obj instanceof Group) {
                    String gName = ((Group) obj).getSimpleName();
                    startGroupInfoOrGroupPreviewActivity(activity, gName);
                } else if (obj instanceof AKChannel) {
                    AKChannel channel = (AKChannel) obj;
                    startChannelInfoActivity(activity, channel.name);
                } else if (obj instanceof AKBot) {
                    AKBot bot = (AKBot) obj;
                    startBotInfoActivity(activity, bot.name);
                } else if (obj instanceof JSONObject) {
                    JSONObject object = (JSONObject) obj;
                    // A JSON result without "name" does nothing.
                    if (object.containsKey("name")) {
                        String url = object.getString("name");
                        startWebActivity(url, activity);
                    }
                } else if (obj instanceof Server) {

                    Intent serverIntent = new Intent();
                    Server server = (Server) obj;
                    // Server data is always posted as an event. For "scan_server" before login,
                    // that event is the only effect.
                    StringValueHolder serverInfo = new StringValueHolder(server.getSeverData());
                    EventBusHelper.sendEvent(serverInfo);
                    if ("scan_server".equals(purpose) && !AKApplication.isAppHadLogin()) {
                        return;
                    }
                    serverIntent.setClass(activity, ChooseEnterpriseActivity.class);
                    serverIntent.putExtra("purpose", purpose);
                    serverIntent.putExtra("ak-data", server.getSeverData());
                    launchIntentWithDefaultCode(activity, serverIntent);
                } else {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(obj.toString()));
                }
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.dismissAlertDialog();
                    if (activity instanceof CaptureActivity) {
                        EventBusHelper.sendEvent(new ScanAlertDismissedEvent());
                    }
                }
            };
        };
    }


    /**
     * 获取apk签名
     */
    public static String getAPKSignature() {
        return ScreenUtils.getSignature(AppContextHolder.get(), AKApplication.getAsimPackageName());
    }

    /**
     * http and https URLs pass through unchanged, and anything else is treated as an article key.
     * Null returns null and prints a stack trace.
     */
    public static String getArticleUrl(String src) {
        if (src == null) {
            new Exception("pls-check-your-code-for-null-ku").printStackTrace();
            return null;
        }
        return src.startsWith("http://") || src.startsWith("https://") ? src
                : FileUtil.getArticleUrlByKey(src);
    }

    public static Bitmap getBitmapByBase64Data(String base64data) {
        // Only data URIs are decoded. The payload starts 7 characters after "base64,", so
        // "data:image/png;base64,AAAA" yields "AAAA". If decoding fails, an empty array is passed
        // on.
        if (base64data.startsWith("data:") && base64data.contains("base64,")) {
            String base64str = base64data.substring(base64data.indexOf("base64,") + 7);
            byte[] aimage = new byte[0];
            try {
                aimage = Base64Codec.decode(base64str);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ImageFileUtil.bytesToBitmap(aimage);
        }
        return null;
    }

    public static Observable<Bitmap> getBitmapByBase64DataWithRX(final String base64data) {
        return Observable.just(base64data).flatMap(s -> loadBitmapObservable(base64data, s));
    }

    public static final String getBotJid(String botName) {
        if (botName == null) {
            Log.w(logTag, "null bot name");
            return null;
        }
        if (botName.contains("@bot.")) {
            Log.w(logTag, "error logic pls check your code:" + botName);
            return botName;
        }
        return botName + "@bot." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * Entries containing "_" are looked up as groups by the part before "@", and the rest as
     * contacts. Entries that resolve to neither are skipped. The separator is chosen by index: a
     * caesura sign after each index before the last, and a full stop after the last. A null list
     * gives an empty string.
     */
    public static String getBroadcastTargetName(ArrayList<String> nameList) {

        if (nameList == null)
            return StringResUtils.getEmptyStr();
        StringBuilder sb = new StringBuilder();
        int size = nameList.size();
        int realNameNumber = size;
        for (int i = 0; i < size; i++) {
            String niname;
            boolean group = nameList.get(i).contains("_");
            if (group) {
                Group g = GroupManager.getInstance().getGroupBySimpleName(nameList.get(i).split("@")[0]);
                if (g == null) {
                    realNameNumber--;
                    Log.w(logTag, "some error-g:" + nameList.get(i));
                    continue;
                }
                niname = g.getNickName();
            } else {
                User u = UserManager.getInstance().getContacterByUserName(
                        UserManager.getInstance().getUserNameByJid(nameList.get(i)));
                if (u == null) {
                    realNameNumber--;
                    Log.w(logTag, "some error-u:" + nameList.get(i));
                    continue;
                }
                niname = u.getDisplayName();
            }
            sb.append(niname);
            if (i >= 0 && i < size - 1)
                sb.append(StringResUtils.getStrByResId(R.string.caesura_sign));
            else
                sb.append(StringResUtils.getStrByResId(R.string.full_stop));

        }
        if (realNameNumber == 0)
            return sb.substring(0, sb.length());

        return sb.toString();
    }

    /**
     * The lookup rules match getBroadcastTargetName. Each resolved entry adds a name view, an
     * optional read icon and a separator. Skipped entries add no views.
     */
    public static ArrayList<View> getBroadcastTargetNameList(ArrayList<String> nameList, Context context) {

        ArrayList<View> viwList = new ArrayList<>();
        if (nameList == null)
            return viwList;

        int size = nameList.size();

        TextView nameView;
        AKSessionBean sessionBean;
        ImageView imageView;
        // The 14sp size is converted to pixels once, so setTextSize must keep using
        // COMPLEX_UNIT_PX.
        float textSize = DensityUtils.sp2px(14);
        int textColor = context.getResources().getColor(R.color.black_33);
        for (int i = 0; i < size; i++) {
            nameView = new TextView(context);
            String ACCID = nameList.get(i);
            StringBuffer nameBuffer = new StringBuffer();
            if (ACCID.contains("_")) {
                //群昵称
                Group g = GroupManager.getInstance().getGroupBySimpleName(ACCID.split("@")[0]);
                if (g == null) {
                    Log.w(logTag, "some error-g:" + ACCID);
                    continue;
                }
                nameBuffer.append(g.getNickName());
            } else {
                //联系人昵称
                User u = UserManager.getInstance().getContacterByUserName(
                        UserManager.getInstance().getUserNameByJid(ACCID));
                if (u == null) {
                    Log.w(logTag, "some error-u:" + ACCID);
                    continue;
                }
                nameBuffer.append(u.getDisplayName());
            }
            nameView.setText(nameBuffer);
            nameView.setTextColor(textColor);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viwList.add(nameView);

            // The read state is looked up with the full entry, not the simple name. The icon is
            // 13dp wide, fills the height and is centred vertically.
            sessionBean = SessionManager.getInstance().getAKSession(nameList.get(i));
            if (sessionBean != null && sessionBean.isReadStatus()) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(13f),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.mipmap.file_read_icon);
                viwList.add(imageView);
            }

            if (i >= 0 && i < size - 1) {
                TextView signView = new TextView(context);
                signView.setText(StringResUtils.getStrByResId(R.string.caesura_sign));
                signView.setTextColor(textColor);
                signView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viwList.add(signView);
            } else if (i == size - 1) {
                TextView signView = new TextView(context);
                signView.setText(StringResUtils.getStrByResId(R.string.full_stop));
                signView.setTextColor(textColor);
                signView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viwList.add(signView);
            }

        }

        return viwList;
    }



    public static int getButtonValue(int rule) {
        Context context = AppContextHolder.get();
        int value = -1;
        String pushType = AKApplication.getRealPushType();
        //1代表后台启动页状态
        if("xiaomi".equals(pushType)){
            if (rule == 1){
                value = checkOp(context,10008);
            } else if(rule == 2){
                value = checkOp(context,10021);
            } else if(rule == 7){
                value = checkOp(context,10020);
            }
        }else if("vivo".equals(pushType)){
            if (rule == 1){
                value = getVivoBgStartPermissionStatus(context,"bg_start_up_apps");
            } else if(rule == 2){
                value = getVivoBgStartPermissionStatus(context,"start_bg_activity");
            } else if(rule == 7){
                value = getVivoBgStartPermissionStatus(context,"control_locked_screen_action");
            }
        }else if(getRom().startsWith("hw_sc.build.platform.version")){
            if (rule == 2){
                value = checkOpForHm(context);
            }
        }
        // These rules replace any vendor result above. Values: 0 means allowed, 1 means not
        // allowed, and -1 means the rule does not apply on this device.
        switch (rule){
            case 3:
                value = isIgnoringBatteryOptimizations() ? 0 : 1;
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= 23) {
                    value = Settings.canDrawOverlays(context) ? 0 : 1;
                } else {
                    value = 0;
                }
                break;
            case 6:
                value = NotificationManagerCompat.from(context).areNotificationsEnabled()?0:1;
                break;
            case 8:
                value = AppConfigManager.getInstance().isHadStartForeground()?0:1;
                break;
        }
        Log.debug("getButtonValue","rule is "+rule+",value is "+value);
        return value;
    }

    public static final String getChannelJid(String realName){
        if(realName == null){
            Log.w(logTag,"null channel name");
            return null;
        }
        // An already qualified JID is returned as it is, so the domain is never appended twice.
        // For example, "news" becomes "news@channel." plus the XMPP domain.
        if(realName.contains("@channel.")){
            Log.w(logTag,"error logic pls check your code:"+realName);
            return realName;
        }
        return  realName+"@channel."+AppConfigManager.getInstance().getServer().getXmppDomain();
    }
    public static Observable<ImageTokenResult> getCheckApiToken(final String url) {
        return getCheckApiToken(url,"",false);
    }

    public static String getDisplayPhone(String lan, String phone) {
        Log.i(logTag,"getDisplayPhone:"+lan+",phone:"+phone);
        String displayPhone = phone;
        if (null == displayPhone) {
            return null;
        }
        if (AkeyChatUtils.isChina(lan)) {
            if (phone.length() >= 8) {
                // "13812345678" becomes "+86 138 1234 5678", and "12345" becomes "+86 123 45".
                displayPhone = "+86 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
            } else if (phone.length() >= 4) {
                displayPhone = "+86 " + phone.substring(0, 3) + " " + phone.substring(3);
            } else {
                displayPhone = "+86 " + phone;
            }
        } else {
            if (phone.length() < 4) return phone;
            // The phone is expected to start with "00" plus the code. Lan "44" and "00447700900"
            // give "+44 7700900".
            displayPhone = "+" + phone.substring(2, lan.length() + 2) + " " + phone.substring(lan.length() + 2);
        }

        return displayPhone;
    }

    public static String getDownloadUrl(String ku){
        if(ku == null){
            Exception e = new Exception("pls-check-your-code-for-null-ku");
            e.printStackTrace();
            return null;
        }
        // Absolute http or https URLs pass through unchanged. Anything else is treated as a file
        // key.
        return ((!ku.startsWith("http://") && !ku.startsWith("https://")) ? FileUtil.getDownloadUrlByKey(ku) : ku);
    }
    public static LoginErrorInfo getEnvironmentDetectResult(Context context){
        // Each later failing check overwrites the earlier one: 816 beats 815, and 815 beats 814.
        // It returns null when all checks pass.
        boolean checkRoot = checkIsRootIfNecessary();
        LoginErrorInfo errorInfo = null;
        String appName = ResourceUtils.getString(context,R.string.app_name);
        if (checkRoot){
            String errorTip = ResourceUtils.getString(context,R.string.root_hint,appName);
            errorInfo = new LoginErrorInfo(814,errorTip);
        }
        Boolean check = checkIsDebuggableIfNecessary(context);
        if(check){
            String errorTip = ResourceUtils.getString(context,R.string.debuggable_hint,appName,appName);
            errorInfo = new LoginErrorInfo(815,errorTip);
        }
        check = checkIsDebuggerConnectIfNecessary();
        if (check){
            String errorTip = ResourceUtils.getString(context,R.string.debugger_connect_hint,appName,appName);
            errorInfo = new LoginErrorInfo(816,errorTip);
        }
        return errorInfo;
    }
    public static Observable<String> getFilePathByUri(final Context context,final Uri uri){
        return Observable.create(e -> resolveFilePath(uri,context,e));
    }

    /**
     * -1 means the size is unknown. Sizes are truncated by integer division, so 1536 gives "1 KB".
     * Other negatives fall into bytes.
     */
    public static String getFormatFileSize(long fileSize) {
        //增加对文件大小，未知处理
        if(fileSize == -1){
            return StringResUtils.getStrByResId(R.string.unknown_size);
        }
        //0-1024
        if (fileSize < 1024) {
            return fileSize + " B";
        }
        //1024-1024*1024
        if (fileSize < 1048576) {
            return fileSize / 1024 + " KB";
        }
        //1024*1024-1024*1024*1024
        if (fileSize < 1073741824) {
            return fileSize / 1048576 + " MB";
        }
        //1024*1024*1024
        return fileSize / 1073741824 + " GB";
    }

    public static ArrayList<AKeyMenuOperation> getGroupMemberHandleItem(GroupUser groupUser,
                                                                        final Group group,
                                                                        final IBaseActivity baseActivity,
                                                                        boolean isManager){
        final String kick_member = ResourceUtils.getString(baseActivity.getContext(),R.string.kick_member);
        ArrayList<AKeyMenuOperation> ret = new ArrayList<>();
        final User user = groupUser.getUser();
        // With no user, the returned menu is empty.
        if(user == null){
            Log.w(logTag,"group user is null");
            return ret;
        }
        //群主或者管理有踢人权限
        if(isManager){
            if (group.isOwner(AppConfigManager.getInstance().getUsername())){
                if(group.isOwnerOrManager(user.getJID())){
                    if(!group.isOwner(user.getJID())){
                        String opName = StringResUtils.getStrByResId(R.string.cancel_manager);
                        ret.add(new AKeyMenuOperation(opName, new AKeyMenuOperation.OpCallback() {
                            @Override
                            public void execute() {
                                showGroupManagerDialog(group,user,groupUser,baseActivity.getActivity(),false);
                            }
                        }));
                    }
                }else {
                    //普通成员显示设置群管理
                    String opName1 = StringResUtils.getStrByResId(R.string.set_manager);
                    ret.add(new AKeyMenuOperation(opName1, new AKeyMenuOperation.OpCallback() {
                        @Override
                        public void execute() {
                            showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(), true);
                        }
                    }));
                }
            }
            //显示查看聊天记录
            String gender;
            if(user.getName().equals(AppConfigManager.getInstance().getUsername())){
                gender = ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_mine);
            }else {
                gender = "Female".equals(user.getGender()) ? ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_her) :
                        ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_his);
            }
            ret.add(new AKeyMenuOperation(StringResUtils.getStrByResId(R.string.only_check_x_msg,gender), () -> watchUserFromGroup(user,baseActivity, group)));
            if(group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            //群主或管理显示踢人选项
            //群主不能踢自己,群主不能踢群主
            //群管理可以踢自己,群管理可以踢普通成员,不能踢群主和群管理
            //本人是群主权限
            User me = UserManager.getInstance().getUserMe();
            if ((!group.isOwner(me.getJID()) || !me.getJID().equals(user.getJID())) &&  (group.isOwner(AppConfigManager.getInstance().getUsername()) || !group.isOwnerOrManager(user.getJID()))) {
                ret.add(new AKeyMenuOperation(kick_member, () -> kickGroupUser(groupUser, group, baseActivity)));
            }
            //禁言
            //群主和管理不能被禁言
            //群管理可以被群主禁言
            //普通成员也可以被禁言
            if (group.isOwnerOrManager(user.getName()) && (!group.isOwner(AppConfigManager.getInstance().getUsername()) || group.isOwner(user.getName()))) {
                Log.w(logTag,"click member or manager:"+groupUser.getName());
            }else {
                boolean isBannedSpeak = group.isMemberBanSpeak(user.getName());
                String forbidden = isBannedSpeak ? ResourceUtils.getString(baseActivity.getContext(),R.string.cancel_ban) : ResourceUtils.getString(baseActivity.getContext(),R.string.ban_speak);
                ret.add(new AKeyMenuOperation(forbidden, () -> banOrUnbanSpeak(baseActivity,group,groupUser,isBannedSpeak)));
                String[] params = {groupUser.getName()};
                // This is logged when the menu is built, not when the item is chosen. The last
                // argument is 1 when banning is offered and 0 when unbanning is offered.
                logNormalAppAction(
                        true,
                        group.getSimpleName(),
                        AppAction.APP_ACTION_26,
                        JSON.toJSONString(params),
                        isBannedSpeak?0:1
                );
            }
            }
        }
        // Special attention options are shown only for other members, never for oneself.
        if(!AppConfigManager.getInstance().getUsername().equals(user.getName())) {
            //如果已经被加到特殊关注,显示取消特殊关注,否则显示添加到特殊关注
            if (group.isMemberInAttentionList(user.getName())) {
                String remove_specialfocus = ResourceUtils.getString(baseActivity.getActivity(), R.string.cancel_attention_list);
                ret.add(new AKeyMenuOperation(remove_specialfocus, () -> cancelMemberSpecialAttention(group, user)));
            } else {
                String add_specialfocus = ResourceUtils.getString(baseActivity.getActivity(), R.string.add_attention_list);
                ret.add(new AKeyMenuOperation(add_specialfocus, () -> addMemberSpecialAttention(group, user)));
            }
        }
        return ret;
    }

    public static Intent getImageCaptureIntent(Context context, File f) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The FileProvider URI lets the camera app write the picture into f.
        Uri imageUri = AkeyChatUtils.getUriByFileProvider(
                context, f);
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Log.i(logTag, "check uri :"+imageUri);
        return i;
    }
    public static HashMap<Integer,String> getIntegerStringHashMap() {
        HashMap<Integer, String> map = AKTools.getIntegerStringHashMap();
        Log.i(logTag,"ChangeLanguageActivity before:"+JSON.toJSONString(map.keySet()));
        // values() is a live view of the map. It also sees codes added in this loop, so a code
        // repeated by the server is added once.
        Collection<String> values = map.values();
        List<LanResourceData> lanResourceDatas = AppConfigManager.getInstance().getLanResourceDatas();
        if(lanResourceDatas != null) {
            for (LanResourceData lanResourceData : lanResourceDatas) {
                String lng_code = lanResourceData.getLng_code();
                if(values.contains(lng_code)){
                    continue;
                }
                // Added languages are keyed by the code's hashCode.
                map.put(lng_code.hashCode(),lng_code);
            }
        }
        Log.i(logTag,"ChangeLanguageActivity after:"+JSON.toJSONString(map.keySet()));
        return map;
    }
    public static String getLan(boolean auto) {
        Locale locale = LocaleManager.getInstance(AKApplication.appContext).getCurrentLocale();
        // With no chosen locale, it uses the first system locale; API 24 and up reads the
        // LocaleList.
        if(locale == null) {
            if (Build.VERSION.SDK_INT >= 24) {//7.0
                LocaleList locales = LocaleList.getDefault();
                if (null != locales && !locales.isEmpty())
                    locale = locales.get(0);
            } else {
                locale = Locale.getDefault();
            }
        }
        String lwxlan = locale.getLanguage();
        android.util.Log.i(logTag, "lwxlan before " + lwxlan);
        // Auto mode and Chinese locales go through getShowLanguage. Other languages return the
        // bare language code.
        if (auto) {
            lwxlan = getShowLanguage(locale);
        } else if (lwxlan.startsWith("zh")) {
            lwxlan = getShowLanguage(locale);
        }
        android.util.Log.i(logTag, "lwxlan after " + lwxlan);
        return lwxlan;
    }
    /**
     * 获取防诈接口语言
     */
    public static String getLanForInterface() {
        // This is returned unchanged if anything below throws.
        String result = "en-US";
        try {
            LocaleManager mangager = LocaleManager.getInstance(null);
            String zh = mangager.getCurrentLocale().toLanguageTag().replace("_","-");
            Log.i(logTag, "antiFraud tag:" + zh);
            String lgs = zh.contains("-") ? zh.split("-")[0] : zh;
            if (zh.startsWith("zh")) {
                if (zh.contains("-")) {
                    String[] split = zh.split("-");
                    //zh-Hanz-CN
                    if ("CN".equalsIgnoreCase(split[1]) ||
                            "hans".equalsIgnoreCase(split[1])) {
                        result = "zh-CN";
                    }
                    //zh-TW, zh-Hant-TW
                    else if ("TW".equals(split[1]) || (split.length == 3 && "TW".equals(split[2]))) {
                        result = "zh-TW";
                    }
                    //zh-HK, zh-Hant-HK, zh-yue-HK
                    else if ("HK".equals(split[1]) || (split.length == 3 && "HK".equals(split[2])) ||
                            "hant".equalsIgnoreCase(split[1])) {
                        result = "zh-HK";
                    }
                    else {
                        result = "zh-CN";
                    }
                } else {
                    result = "zh-CN";
                }
            }
            else if (lgs.equals("en")) {
                result = "en-US";
            } else if (lgs.equals("vi")) {
                result = "vi-VN";
            } else {
                // The first server language whose base code matches wins, so "fr" takes the first
                // of "fr" or "fr-XX" in list order.
                List<LanResourceData> lanResourceDatas = AppConfigManager.getInstance().getLanResourceDatas();
                if(lanResourceDatas != null){
                    for(LanResourceData data : lanResourceDatas){
                        String lanCode = data.getLng_code();
                        if(lanCode.contains("-")) {
                            if (lanCode.split("-")[0].equals(lgs)) {
                                result = lanCode;
                                break;
                            }
                        }else{
                            if (lanCode.equals(lgs)) {
                                result = lanCode;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        Log.i(logTag, "getLanForInterface zh:" + result);
        return result;
    }

    public static String getLocalErrorByReturnCode(int code,String server_des){
        // The map is filled by initMap on first use.
        if(errorResIds.isEmpty()){
            initMap();
        }
        // For example, code 6 becomes the key "lng_error_6". Codes absent from the map are looked
        // up by that key name instead.
        String key = "lng_error_"+code;
        String tips = null;
        if(errorResIds.containsKey(key)){
            Integer resId = errorResIds.get(key);
            if(resId != null) {
                // These messages take the app name as their format argument.
                if(code == 83 || code == 85 || code == 72 ||
                        code == 301000025 || code == 301000032){
                    String appName = ResourceUtils.getString(AppContextHolder.getResource(), R.string.app_name);
                    tips = ResourceUtils.getString(AppContextHolder.getResource(),resId,appName);
                }else if(code == 6 || code == 89){
                    int key_phone = R.string.mobile_no;
                    // Login category 2 uses the asimid label in place of the mobile number label.
                    if(AppConfigManager.getInstance().getLoginCategory()==2){
                        key_phone = R.string.asimid;
                    }
                    String phone = ResourceUtils.getString(AppContextHolder.getResource(),key_phone);
                    tips = ResourceUtils.getString(AppContextHolder.getResource(),resId,phone);
                }
                else if(code == 20408){
                    String phone = ResourceUtils.getString(AppContextHolder.getResource(),R.string.asimid);
                    tips = ResourceUtils.getString(AppContextHolder.getResource(),resId,phone);
                }
                else{
                    tips = ResourceUtils.getString(AppContextHolder.getResource(),resId);
                }
            }
        }else{
            tips = ResourceUtils.getStringByKey(key);
        }
        // An empty message yields null, and so does a placeholder left without server values.
        if(!TextUtils.isEmpty(tips)){
            return getServerDes(server_des,tips);
        }
        return null;
    }

    public static String getMimeTypeByBase64Data(String base64String) {
        String mimeType = "image/jpg";
        // Without a "data:...base64," prefix this defaults to image/jpg. Otherwise it returns the
        // text between "data:" and "base64,".
        if (base64String.startsWith("data:") && base64String.contains("base64,")) {
            int start = base64String.indexOf("data:") + 5;
            int end = base64String.indexOf("base64,");
            mimeType = base64String.substring(start, end);
        }
        return mimeType;
    }

    public static String getNewDisplayPhone(String countryCode, String phone) {
        if (isChina(countryCode)) {
            return phone;
        }
        String newPhone = "";
        if (TextUtils.isEmpty(phone)) {
            return newPhone;
        }
        String simple = "00";
        simple = simple + countryCode;
        // The phone must be longer than "00" plus the code, so a bare prefix stays. "44" with
        // "00447700900" gives "7700900". Chinese numbers are returned as given.
        if (phone.length() > countryCode.length() + 2 && phone.startsWith(simple)) {
            newPhone = phone.substring(simple.length());
            return newPhone;
        } else {
            newPhone = phone;
            return newPhone;
        }
    }

    /**
     * Only the first run of digits is parsed, so "v12a3" gives 12. It returns -1 when there are no
     * digits or the number overflows int.
     */
    public static int getNumFromString(String str){
        Pattern p = Pattern.compile("\\d+");//正则表达式
        Matcher m = p.matcher(str);
        int index = -1;
        boolean b = m.find();
        if(b) {
            try {
                index = Integer.parseInt(m.group());
            } catch (NumberFormatException e) {
                index = -1;
            }
        }
        return index;
    }


    public static String getPackageNameFromApk(String path) {
        Context ctx = AppContextHolder.get();
        PackageManager pm = ctx.getPackageManager();
        // It returns an empty string when the file cannot be parsed as an APK.
        PackageInfo info = pm.getPackageArchiveInfo(path,0);
        if(info != null){
            return info.packageName;
        }
        return "";
    }

    public static String getPurePhoneByPhone(String phone) {

        String body = phone;
        List<String> countrys = AppConfigManager.getInstance().getCountryBeanByPhone(phone);
        if (countrys != null && !countrys.get(1).equals("86")) {
            //国际地区手机号带国籍码00
            body = phone.replace("00" + countrys.get(1), "");
        }
        return body;
    }
    public static Observable<Integer> getRequestWriteAndReadPermissions(RxPermissions pm){
        int sdk = Build.VERSION.SDK_INT;
        Observable<Boolean>observable;
        Observable<Integer> requestRet;
        // API 34 and up adds READ_MEDIA_VISUAL_USER_SELECTED so the user can grant partial media
        // access. RxPermissions emits true only if every listed permission is granted.
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            //申请读权限，需要判断申请的返回，如果用户仅允许部分，则需要再次申请权限，以弹出所有媒体权限请求界面
            observable = pm
                    //申请写权限,13以下系统不申请读权限获取不到数据
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            requestRet = observable.map(aBoolean -> checkPermissionsAfterRequest(aBoolean));
            return requestRet;
            //13以上需要申请读媒体权限
        } else if(sdk ==Build.VERSION_CODES.TIRAMISU){
            observable = pm
                    //申请写权限,13以下系统不申请读权限获取不到数据
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO);
            requestRet = observable.map(aBoolean -> checkPermissionsAfterRequest(aBoolean));
            return requestRet;
        }else {
            //申请读权限，需要判断申请的返回，如果用户仅允许部分，则需要再次申请权限，以弹出所有媒体权限请求界面
            observable = pm
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,/*读权限,拍照需要*/
                            //申请写权限,13以下系统不申请读权限获取不到数据
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestRet = observable.map(aBoolean -> checkPermissionsAfterRequest(aBoolean));
            return requestRet;
        }
    }
    /**
     * On 33 and up only the media permissions are asked for again, to bring back the full media
     * prompt after a partial grant.
     */
    public static Observable<Boolean> getRequestWriteAndReadPermissionsAgain(RxPermissions pm){
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            //申请读权限，需要判断申请的返回，如果用户仅允许部分，则需要再次申请权限，以弹出所有媒体权限请求界面
            return pm
                    .request(Manifest.permission.READ_MEDIA_IMAGES,//读图片权限,读图库需要
                            Manifest.permission.READ_MEDIA_VIDEO);//读视频权限
            //13以上需要申请读媒体权限
        } else if(sdk ==Build.VERSION_CODES.TIRAMISU){
            return pm.request(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO);
        }else {
            //申请读权限，需要判断申请的返回，如果用户仅允许部分，则需要再次申请权限，以弹出所有媒体权限请求界面
            return pm.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,/*读权限,拍照需要*/
                            //申请写权限,13以下系统不申请读权限获取不到数据
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static String getRom(){
        AppConfigManager mConfig = AppConfigManager.getInstance();
        String BRAND = Build.BRAND.toLowerCase(Locale.ROOT);
        String romKey;
        String romValue;
        String pushType = AKApplication.getRealPushType();
        switch (pushType) {
            case "xiaomi":
                romKey = "ro.miui.ui.version.name";
                romValue = mConfig.getPropValue("ro.miui.ui.version.name");
                break;
            case "vivo":
                romKey = "ro.vivo.os.version";
                romValue = mConfig.getPropValue("ro.vivo.os.version");
                break;
            case "huawei":
                romKey = "hw_sc.build.platform.version";
                romValue = mConfig.getPropValue("hw_sc.build.platform.version");
                // Huawei devices without this property fall back to the emui key. Oppo does the
                // same below with its two keys.
                if (TextUtils.isEmpty(romValue)){
                    romKey =  "ro.build.version.emui";
                    romValue = mConfig.getPropValue("ro.build.version.emui");
                }
                break;
            case "meizu":
                romKey = "ro.build.display.id";
                romValue = mConfig.getPropValue("ro.build.display.id");
                break;
            case "oppo":
                romKey = "ro.build.version.opporom";
                romValue = mConfig.getPropValue("ro.build.version.opporom");
                if (TextUtils.isEmpty(romValue)){
                    romKey =  "ro.build.version.oplusrom";
                    romValue = mConfig.getPropValue("ro.build.version.oplusrom");
                }
                break;
            default:
                romKey = "ro.build.version.release";
                romValue = mConfig.getPropValue("ro.build.version.release");
        }
        // The result has the form "key***value", for example "ro.vivo.os.version***" plus the
        // value. getButtonValue tests the key prefix, so the key must stay first.
        String rom = romKey + "***" + romValue;
        return rom;
    }

    public static String getServerDes(String server_des, String text){
        if(TextUtils.isEmpty(server_des)){
            // With no server values, text still holding a {placeholder} returns null, so raw
            // braces are never shown.
            Pattern p = Pattern.compile("\\{(.*?)\\}");//正则表达式
            Matcher m = p.matcher(text);
            if (m.find()) {
               return null;
            }
            return text;
        }else{
            try {
                JSONObject jsonObject =JSON.parseObject(server_des);
                if (jsonObject == null) {
                    return text;
                }

                Pattern p = Pattern.compile("\\{(.*?)\\}");//正则表达式
                Matcher m = p.matcher(text);
                // Each {key} is replaced by the same-named JSON field. Keys the JSON lacks stay as
                // written. Example: "Wait {sec} s" with {"sec":"30"} gives "Wait 30 s".
                while (m.find()) {
                    String key = m.group(1);
                    String value = jsonObject.getString(key);
                    if (value != null) {
                        text = text.replace("{" + key + "}", value);
                    }
                }
                return text;
            }catch (Exception e){
                // On a parse failure the text is returned as it stood.
                logException(e);
            }
        }
        return text;
    }

    public static String getServerIdByDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return domain;
        }
        // Empty input, dotless names and dotted IPv4 addresses are returned unchanged. Only domain
        // names are lowercased.
        if (domain.contains(".") && !domain.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {//判断是否是域名不是IP地址
            domain = domain.toLowerCase();
        } else {
            return domain;
        }
        Log.i(logTag, "getServerIdByDomain old is " + domain);
        String suffix = "";
        if (domain.contains(".server-a.example")) {
            suffix = ".server-a.example";
        } else if (domain.contains(".server-b.example")) {
            suffix = ".server-b.example";
        } else if (domain.contains(".server-c.example")) {
            suffix = ".server-c.example";
        } else if (domain.contains(".server-d.example")) {
            suffix = ".server-d.example";
        } else if (domain.contains(".server-e.example")) {
            suffix = ".server-e.example";
        } else if (domain.contains(".server-f.example")) {
            suffix = ".server-f.example";
        } else if (domain.contains(".server-g.example")) {
            suffix = ".server-g.example";
        } else if (domain.contains(".server-h.example")) {
            suffix = ".server-h.example";
        } else if (domain.contains(".server-i.example")){
            suffix = ".server-i.example";
        } else if (domain.contains(".staging.server-h.example")){
            suffix = ".staging.server-h.example";
        }
        // The part before the suffix is taken as the id only if it has no dot.
        // "abc.server-a.example" gives "abc", but "x.abc.server-a.example" is kept whole.
        if (!TextUtils.isEmpty(suffix)) {
            String[] strs = domain.split(suffix);
            if (strs.length > 0 && !strs[0].contains(".")) {//如果域名不带有.，就认为是id
                domain = strs[0];
                Log.i(logTag, "getServerIdByDomain new is " + domain);
            }
        }
        return domain;
    }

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
				ResourceUtils.getString(iBaseActivity.getContext(),R.string.boxtalk_request_store, AKApplication.getAppName()),
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		boolean judgeThePermission = judgeThePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (act instanceof ChatActivity || act instanceof GroupChatActivity) {
			if (act instanceof ChatActivity && AkeyChatUtils.isAKeyAssistant(chatName)){
				User user = UserManager.getInstance().getUserInfoByName(chatName);
				String userName = user.getDisplayName();
				String hintStr =  String.format(ResourceUtils.getString(iBaseActivity.getContext(),R.string.un_customer_service_sendfile), userName);
				EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(hintStr));
				return;
			}
			String destroy = ((BaseChatActivity) act).getDestroy();

			if ("burn_after_read".equals(destroy) || "antiShot".equals(destroy)) {
				EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(iBaseActivity.getContext(),R.string.files_not_suport_burn)));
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

					observable.subscribe(aBoolean -> AkeyChatUtils.onFilePermissionResult(iBaseActivity,(Boolean)aBoolean));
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

				observable.subscribe(aBoolean -> AkeyChatUtils.onFilePermissionResultForMedia(iBaseActivity,(Boolean)aBoolean));
			}
		} else if (act instanceof NewBroadcastActivity) {
			String destroy = ((NewBroadcastActivity) act).getDestroy();
			if ("burn_after_read".equals(destroy) || "antiShot".equals(destroy)) {
				EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getString(iBaseActivity.getContext(),R.string.files_not_suport_burn)));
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
					observable.subscribe(aBoolean -> AkeyChatUtils.onFilePermissionResultForStorage(iBaseActivity,(Boolean)aBoolean));
				}
			}
		}

	}

	public static void handleCameraDenied(IBaseActivity iBaseActivity) {
		String notePlay = ResourceUtils.getString(iBaseActivity.getContext(),R.string.boxtalk_request_camera, AKApplication.getAppName());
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
						EventBusHelper.sendEvent(StringResUtils.getStrByResId(R.string.net_err_op_failed));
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
			iBaseActivity.showPGDialog(null, ResourceUtils.getString(iBaseActivity.getContext(),R.string.copying_mixin), false, true);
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
						EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.illegal_app_id)));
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
									EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.send_complete)));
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
										EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.illegal_app_id)));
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
					.subscribe(aLong -> openSingleChat(user, shouldStartLock, aLong));
		} else {
			Log.i(TAG, "check time-start:" + System.currentTimeMillis());
			UserManager.getInstance().requestAutoAddFriend(key, null, "phone");
			generateAutoAddFriendSub(key, shouldStartLock,false,null);
			UserManager.getInstance().checkRequestAddFriend();
		}
	}

	private static void throwQrCodeTypeError(ObservableEmitter m) throws Exception {
		String errStr = ResourceUtils.getString(AKApplication.getResourceForString(),R.string.error_qr_code_type);
		throw new RuntimeException(errStr);
	}

	private static void updateGroupManagerInfo(Group group,User mem, boolean isManager, ObservableEmitter m) throws Exception {
		String[] opt = new String[]{"group_manager"};
		String[] attr = new String[]{mem.getName(),""+isManager};
		String resp = GroupManager.getInstance().updateGroupInfoToServer(group, opt, attr);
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
				return R.drawable.bkey_normal;
			} else {
				return R.drawable.bkey_gray;
			}
		} else if (user.getBindingID()!= null && user.getBindingID().contains("akey.tf")) {
			if (flag) {
				return R.drawable.tkey_normal;
			} else {
				return R.drawable.tkey_gray;
			}
		} else if (user.getBindingID()!= null && user.getBindingID().contains("akey.sw")) {
			if (flag) {
				return R.drawable.ic_solid_s_shield;
			} else {
				return R.drawable.skey_gray;
			}
		} else if (user.getBindingID()!=null && (user.getBindingID().contains("akey.usb") || user.getBindingID().contains("@"))) {
			if (flag) {
				return R.drawable.ukey_normal;
			} else {
				return R.drawable.ukey_gray;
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

					dialog.setTip(ResourceUtils.getString(context, R.string.go_to_play_failed_hint));
					dialog.setPositiveButton(ResourceUtils.getString(context,R.string.ok), v -> {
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
				dialog.setTip(hintInfo).setJournal(ResourceUtils.getString(context,R.string.upload_log_auto))
					.setPositiveButton(ResourceUtils.getString(context,R.string.know), sureListener)
					.setNegativeButton(ResourceUtils.getString(context,R.string.cancel), (v) -> onVoipLogoutCancel(dialog, call, v))
					.setCanceledOnTouchOutside(true).show();
			} else {
				dialog.setTip(hintInfo)
					.setPositiveButton(ResourceUtils.getString(context,R.string.confirm), sureListener)
					.setNegativeButton(ResourceUtils.getString(context,R.string.cancel), (v) -> onVoipLogoutDismiss(dialog, call, v))
					.setCanceledOnTouchOutside(true).show();
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Builds the long-press menu for one group member. It always returns true, so the long click
     * is consumed even when the tag is missing or not a GroupUser.
     */
    public static boolean handleGroupMemberLongClick(View view, Group group, IBaseActivity baseActivity) {
        Object obj = view.getTag(R.id.member);
        // The kick label is read here and passed at line 151, before lines 159 and 161 reuse the
        // variable for the ban label. Moving the kick entry below that point would give it the
        // wrong text.
        String string = ResourceUtils.getString(baseActivity.getContext(), R.string.kick_member);
        if (obj == null) {
            Log.w(logTag, "obj is null,pls check data");
            return true;
        }

        if (!(obj instanceof GroupUser)){
            return true;
        }

        GroupUser groupUser = (GroupUser) obj;
        User user = groupUser.getUser();
        if (user == null) {
            Log.w(logTag, "group user is null");
            return true;
        }

        ArrayList<AKeyMenuOperation> operations = new ArrayList<>();
        // Manager toggles are offered only when the viewer is the owner, and never on the owner's
        // own row.
        if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
            if (group.isOwnerOrManager(user.getJID())) {
                if (!group.isOwner(user.getJID())) {
                    String msg = StringResUtils.getStrByResId(R.string.cancel_manager);
                    operations.add(new AKeyMenuOperation(msg, new AKeyMenuOperation.OpCallback() {
                        @Override
                        public void execute() {
                            showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(),false);
                        }
                    }));
                }
            } else {
                String msg = StringResUtils.getStrByResId(R.string.set_manager);
                operations.add(new AKeyMenuOperation(msg, new AKeyMenuOperation.OpCallback() {
                    @Override
                    public void execute() {
                        showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(),true);
                    }
                }));
            }

        }

        String str;
        // The viewer's own row uses the "mine" wording. Gender must equal "Female" exactly, and
        // any other value, null included, falls back to "his".
        if (user.getName().equals(AppConfigManager.getInstance().getUsername())) {
            str = ResourceUtils.getString(baseActivity.getContext(), R.string.only_check_x_mine);
        }else if ("Female".equals(user.getGender())) {
            str = ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_her);
        }else{
            str = ResourceUtils.getString(baseActivity.getContext(),R.string.only_check_x_his);
        }
        String msg = StringResUtils.getStrByResId(R.string.only_check_x_msg,str);
        operations.add(new AKeyMenuOperation(msg, () -> watchMemberMsg(user, baseActivity, group)));

        // Viewers who are neither owner nor manager get only the message filter and special
        // attention, then return early.
        if(!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())){
            doAddOrCancelSpecialAttentionOperation(operations,user,baseActivity.getActivity(),group);
            return true;
        }
        User userMe = UserManager.getInstance().getUserMe();
        // The owner never gets a kick entry for himself. A manager can kick only plain members,
        // while the owner can kick anyone else.
        if (!(group.isOwner(userMe.getJID()) && userMe.getJID().equals(user.getJID()))) {
            if(group.isOwner(AppConfigManager.getInstance().getUsername()) || !group.isOwnerOrManager(user.getJID())){
                operations.add(new AKeyMenuOperation(string, () -> showKickDialog(groupUser,  group, baseActivity)));
            }
        }
        // The ban toggle is hidden for the owner's own row and, when the viewer is only a manager,
        // for every owner or manager row. An owner can still ban managers.
        if (group.isOwnerOrManager(user.getName()) && (!group.isOwner(AppConfigManager.getInstance().getUsername()) || group.isOwner(user.getName()))) {
            Log.w(logTag, "click member or manager:" + groupUser.getName());
        }else{
            boolean memberBanSpeak = group.isMemberBanSpeak(user.getName());
            if(memberBanSpeak) {
                string = ResourceUtils.getString(view.getContext(), R.string.cancel_ban);
            }else{
                string = ResourceUtils.getString(view.getContext(), R.string.ban_speak);
            }
            operations.add(new AKeyMenuOperation(string, () -> banOrCancelMemberSpeak(baseActivity,group,groupUser,memberBanSpeak)));
            // This is logged while the menu is built, before any option is chosen. The value is 1
            // when the entry offers a ban and 0 when it lifts one.
            AkeyChatUtils.logNormalAppAction(true,group.getSimpleName(),AppAction.APP_ACTION_26,JSON.toJSONString(new String[]{groupUser.getName()}),memberBanSpeak ? 0L : 1L);
        }
        doAddOrCancelSpecialAttentionOperation(operations, user, baseActivity.getActivity(),group);
        return true;
    }

    /**
     * Unknown status codes fall back to a generic message. The text goes out as an event instead
     * of being shown directly.
     */
    public static void handleIQException(IQException e) {
        int status_code = e.status_code;
        String msg;
        if(status_code == IQException.OFFLINE){
            msg = StringResUtils.getStrByResId(R.string.offline_pls_try_later);
        }else if(status_code == IQException.SERVER_INTERNAL_ERR){
            msg = StringResUtils.getStrByResId(R.string.server_internal_error);
        }else if(status_code == IQException.TIMEOUT){
            msg = StringResUtils.getStrByResId(R.string.op_timeout);
        }else {
            msg = StringResUtils.getStrByResId(R.string.unknow_error);
        }

        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(msg));
    }

    /**
     * Result codes are 1 for a missing file, 2 for over the size limit and 3 for an empty file.
     * Any other value shows nothing.
     */
    public static void handleJudgeFileSizeResult(IBaseActivity baseActivity, int i) {
        if(i == 3){
            baseActivity.showToast(R.string.file_is_empty_send_failed);
        }else if(i == 1) {
            baseActivity.showToast(R.string.media_file_does_not);
        }else if(i == 2) {
            baseActivity.showToast(R.string.file_size_over_limit);
        }
    }

    /**
     * Forwards a share intent from another app to the recent chat list, keeping its type, clip
     * data, text and stream. Other intent types are only logged.
     */
    public static void handleOutsideIntent(Intent intent, Activity baseActivity){
        if(intent == null){
            Log.w(logTag,"out intent is null do not continue");
            return;
        }
        String intentType = intent.getType();
        if(isOutsideSend(intentType)){
            Log.i(logTag,"handle outside send file intent,and start recent chat list activity");
            Intent newIntent = new Intent(baseActivity, RecentChatListActivity.class);
            newIntent.setType(intentType);
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Bundle extras = intent.getExtras();
            newIntent.setClipData(intent.getClipData());
            // EXTRA_TEXT is copied only when the incoming intent has extras. It may still be null.
            if(extras != null) {
                newIntent.putExtra(Intent.EXTRA_TEXT, extras.getString(Intent.EXTRA_TEXT));
            }
            // Both branches store the same key. The cast only selects the Bundle overload of
            // putExtra.
            if(stream instanceof Bundle){
                newIntent.putExtra(Intent.EXTRA_STREAM,(Bundle)stream);
            }else {
                newIntent.putExtra(Intent.EXTRA_STREAM, stream);
            }

            baseActivity.startActivity(newIntent);
            Log.i(logTag,"check start activity:"+newIntent);
        }else {
            Log.w(logTag,"other intent do not handle it");
        }


    }

    /**
     * Returns whether this is the first request for the (possibly remapped) permission. Later
     * requests only show the settings hint, and only when showHint is set and the permission is still
     * denied.
     */
    public static boolean handlePermissionDenied(IBaseActivity baseActivity, String hint , String permission, boolean showHint) {
        // From API 33 the storage permissions no longer cover media. They are replaced by
        // READ_MEDIA_IMAGES with its own hint text, and every later step, including the returned
        // flag, uses the replacement.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                        Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))) {
            hint = ResourceUtils.getString(baseActivity.getActivity(), R.string.new_boxtalk_request_store, AKApplication.getAppName());
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        boolean isFirst = AppConfigManager.getInstance().isFirstToRequestPermission(permission);
        if (!isFirst) {
            int status = baseActivity.getContext().getPackageManager().checkPermission(permission, AKApplication.getAsimPackageName());
            if (status != PackageManager.PERMISSION_GRANTED && showHint) {
                baseActivity.showNotificationLimitHint(hint);
            }
        } else {
            // The explanatory dialog is shown only on the first request, when the permission is
            // not yet held and is one of the listed cases. The default case clears flag, so resId
            // 0 is never used.
            boolean flag = !judgeThePermission(permission);
            int resId = 0;
            switch (permission) {
                case Manifest.permission.RECORD_AUDIO:
                    resId = R.string.permission_audio;
                    break;
                case Manifest.permission.CAMERA:
                    resId = R.string.permission_camera;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES:
                    resId = R.string.permission_storage;
                    break;
                case Manifest.permission.READ_MEDIA_AUDIO:
                    // An empty hint text selects the alternative audio message.
                    resId = hint.isEmpty() ? R.string.permission_storage_audio_m : R.string.permission_storage_audio;
                    break;
                default:
                    flag = false;
            }

            if (flag) {
                try {
                    // Any earlier prompt is dismissed first, so only one dialog is held through
                    // setPermissionDialog.
                    AppConfigManager.getInstance().dismissPermissionDialog();
                    // 创建对话框对象
                    Dialog dialog = new Dialog(baseActivity.getActivity());
                    dialog.getWindow().setGravity(Gravity.TOP);
                    TextView textView = new TextView(baseActivity.getActivity());
                    textView.setBackground(AppContextHolder.get().getDrawable(R.drawable.bg_white_12));
                    // COMPLEX_UNIT_PX returns 14 unchanged, and setTextSize(float) reads that
                    // value as sp. The body text is therefore 14sp.
                    textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, AppContextHolder.get().getResources().getDisplayMetrics()));
                    int padding = util.DensityUtils.dipToPx(AppContextHolder.get(), 12.0F);
                    textView.setPadding(padding, padding, padding, padding);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    String content = baseActivity.getString(resId);
                    // Each permission text holds a header line, a newline and the explanation. The
                    // first line becomes the bold, dark, larger header and the rest is grey.
                    int index = content.indexOf("\n");
                    SpannableString spannableString = new SpannableString(content);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#141517"));
                    spannableString.setSpan(colorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StyleSpan styleSpanBold = new StyleSpan(Typeface.BOLD); // 设置字体样式：加粗
                    spannableString.setSpan(styleSpanBold, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    colorSpan = new ForegroundColorSpan(Color.parseColor("#565B60"));
                    spannableString.setSpan(colorSpan, index, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 16 / 14 is about 1.143. With the 14sp base this makes the first line about
                    // 16sp.
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan((float) 16 / 14);
                    spannableString.setSpan(relativeSizeSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableStringBuilder.append(spannableString);
                    textView.setText(spannableStringBuilder);
                    // 设置对话框的内容
                    dialog.setContentView(textView);
                    // 显示对话框
                    dialog.show();
                    Log.debug("权限", "show" + dialog.hashCode() + "," + Thread.currentThread().getName());
                    AppConfigManager.getInstance().setPermissionDialog(dialog);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }

        return isFirst;
    }

    //解析二维码，返回获取的相关数据
    public static void handleQRCode(String str,IBaseActivity baseActivity){
        handleQRCode(str, baseActivity, null);
    }

    /** As handleQRCode, for a scan started with this purpose (e.g. "scan_server"). */
    public static void handleQRCode(String str, IBaseActivity baseActivity, String purpose){
        baseActivity.showPGDialog(null, StringResUtils.getStrByResId(R.string.recognising_qr__code));
        Observable.just(str).flatMap(data-> recogniseQRCodeData(data)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(generateUGCHandleSubscriber(baseActivity,baseActivity.getActivity(),false,purpose));
    }

    /**
     * @function 二维码扫描数据
     * @param obj 扫描数据，JSON格式
     */
    public static Observable<Object> handleQRCodeData(final JSONObject obj){
        String type;
        String content;
        try {
            Log.i(logTag, "scan qrcode result:" + obj.toString());
            type = obj.getString("type");
            content = obj.getString("info");
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.create(AkeyChatUtils::throwQRCodeTypeError);
        }
        String name;
        try {
            name = obj.getString("name");
        } catch (Exception e) {
            Log.w(logTag, "no user name");
            return Observable.create(AkeyChatUtils::throwQrCodeTypeError);
        }
        if("userinfo".equals(type)){//用户类型二维码
            User user = null;
            if(name!=null){
                User contacterByUserName = UserManager.getInstance().getContacterByUserName(name);
                if(contacterByUserName!=null){
                    return Observable.create(emitter -> emitUser(contacterByUserName,emitter));
                }
                // Only names with two non-empty parts take the cross-box path, because split drops
                // trailing empties. "a#b" gives ["a","b"], while "a#" gives ["a"] and falls
                // through to the plain stranger lookup. Only the first search hit is used.
                if (name.contains("#") && name.split("#").length > 1){//跨盒搜索
                    String[] arrs = name.split("#");
                    ArrayList<User> searchUserList = UserManager.getInstance().queryOtherBoxUser(arrs[0], arrs[1],
                            Akeychat.UserSearchType.QR_CODE);
                    if(searchUserList != null && searchUserList.size() > 0){
                        user = searchUserList.get(0);
                        UserManager.getInstance().addStgIntoCheckMap(user);
                        UserManager.getInstance().addOneStrangerIntoRam(user);
                    }
                }else{
                    user = UserManager.getInstance().getOneStrangerFormServer(name);
                }
                Log.i("qdztest","s is "+(user == null) + name);
            }
            // If the name is null or the name lookup found nobody, the "info" field is tried as a
            // second key.
            if(user == null && content!=null){
                user = UserManager.getInstance().queryUserFromServer(content);
            }
            if(user == null){
                return Observable.create(emitter -> throwUserNotFound(emitter));
            }
            String jid = user.getName();
            // Users who are already contacts are not added again as strangers.
            if(!UserManager.getInstance().contactersContainsKey(jid)){
                UserManager.getInstance().addOneStrangerIntoRam(user);
            }
            User finalUser = user;
            return Observable.create(emitter -> emitUser2(finalUser,emitter));
        }else if("groupinfo".equals(type)){//群类型二维码
            Group group = GroupManager.getInstance().getGroupBySimpleName(name);
            if(group!=null){
                return Observable.create(emitter -> emitGroup2(group,emitter));
            }
            // Without an effective connection, or when the server answer is neither a SparseArray
            // nor a String, control falls through to the generic QR error at the end.
            if(XMPPConnectionManager.Companion.getInstance().isEffective()){
                Object obj2 = GroupManager.getInstance().queryStrangeGroupFromServer(name);
                if(obj2 instanceof SparseArray){
                    // The server result is keyed by the hash of the part before "@". For example,
                    // "g1@host" is looked up as "g1".hashCode().
                    Group targetGroup = (Group)((SparseArray)obj2).get((name.split("@")[0]).hashCode());
                    if(targetGroup!=null){//服务器上找到群
                        return Observable.create(emitter -> emitGroupStream(targetGroup,emitter));
                    }
                    //服务器没找到
                    return Observable.create(emitter -> throwGroupNotFound(emitter));

                }else if(obj2 instanceof String){
                    return Observable.create(emitter -> throwErrorForResult(obj2,emitter));
                }
            }
        }
        else if("channelinfo".equals(type)){//频道类型二维码
            return ChannelManager.getSingleton().searchChannelFromServer(name,Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                    .map(channelList -> findChannelByName(name,channelList));
        }else if("botinfo".equals(type)){//Bot二维码
           return BotManager.getSingleton().searchBotFromServer(name,Akeychat.BotQueryRequestType.BotInnerIdType)
                   .map(botList -> findBotByName(name, botList));
        }else if("url".equals(type)){
            return Observable.create(emitter -> emitJsonObject(obj, emitter));
        }else if("server".equals(type)){
            Log.d("qdzx","name is " + name + "***current thread is " + (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()));
            return Observable.create(emitter -> fetchDiscoverServer(name,emitter));
        }

        // Unknown types and unresolved group lookups end here.
        return Observable.create(emitter -> throwQrCodeError(emitter));
    }

    public static void handleRestartProgress(BaseActivity base, IBaseActivity baseActivity, String s, boolean isRestart, AccountInfo info) {
        AKeyDialog exitDialog = new AKeyDialog(base);
        View.OnClickListener onClickListener2 = view -> exitOnClick(exitDialog,base,baseActivity,s,isRestart,info,view);

        try {
            // The current call is captured when the dialog is built, not when cancel is pressed.
            // Failures while building or showing the dialog are only printed.
            SipCall mCurrentCall = VoIpManager.getInstance().getmCurrentCall();
            exitDialog.setTip(s).setPositiveButton(ResourceUtils.getString(base, R.string.confirm), onClickListener2)
                    .setNegativeButton(ResourceUtils.getString(base, R.string.cancel), view -> logoutOnClick(exitDialog,info,mCurrentCall,view))
                    .setCanceledOnTouchOutside(true).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void handleSelectAppForOpenFile(ResolveInfo resolveInfo, String filePath, boolean isChecked){
        JSONObject appObj = new JSONObject();
        // Remembers the chosen app per file path as {"pkg": package, "isAlways": checkbox}.
        appObj.put("pkg",resolveInfo.activityInfo.packageName);
        appObj.put("isAlways",isChecked);
        AppConfigManager.getInstance().updateSimpleData(filePath,appObj.toJSONString());

    }

    public static void handleSelectUsers(IBaseActivity activity, Intent intent, ChatMessage message) {
        Observable.just(message).map(msg-> getDeletedMessageHint(msg)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String retCode) {
                        // Only the exact code "C-S-M-P" lets forwarding go on. Any other value is
                        // shown to the user as a toast.
                        if(!"C-S-M-P".equals(retCode)){
                            activity.showToast(retCode);
                            return;
                        }
                        if (intent.getBooleanExtra("message_forwarding", false)) {
                            Intent intent1 = new Intent(appContext, GroupChatActivity.class);
                            intent1.putExtra("message.prop.chattype", "group");
                            intent1.putExtra("aim_group", intent.getStringExtra("aim_group"));
                            intent1.putExtra("message.im.key", message);
                            intent1.putExtra("start_mode_key", AKeyManager.isSecurity());
                            // CLEAR_TOP reuses an existing chat activity in the task and drops the
                            // activities above it.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.getActivity().startActivity(intent1);
                            // A ChannelInfoActivity stays open after forwarding to a group. Any
                            // other caller is finished.
                            if (!(activity.getActivity() instanceof ChannelInfoActivity)) {
                                activity.getActivity().finish();
                            }
                        } else {
                            final ArrayList<String> selectedUsers = intent.getStringArrayListExtra("aim_user_list");
                            // An empty selection returns silently. A null selection skips the
                            // single-user path and reaches the ucg and create-group steps.
                            if(selectedUsers != null && selectedUsers.size() == 0){
                                return;
                            }
                            if(selectedUsers != null && selectedUsers.size() == 1){
                                // With one recipient, the send check is repeated for that user. A
                                // failure is shown as a toast and nothing is started.
                                String retCode1 = UserManager.checkSendSingleMessage(StringResUtils.getUserNameByJid(selectedUsers.get(0)),message.getType(),message.getDestroy());
                                if("C-S-M-P".equals(retCode1))
                                {
                                    Intent intent2 = new Intent(appContext, ChatActivity.class);
                                    intent2.putExtra("message.prop.chattype", "single");
                                    intent2.putExtra("aim_user", selectedUsers.get(0));
                                    intent2.putExtra("message.im.key", message);
                                    intent2.putExtra("start_mode_key",
                                            AKeyManager.isSecurity());
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.getActivity().startActivity(intent2);
                                    activity.getActivity().finish();
                                }else
                                {
                                    activity.showToast(retCode1);
                                }
                                return;
                            }
                            String ucgName = intent.getStringExtra("ucg-n");
                            String chatType = intent.getStringExtra("select_a_chat");
                            if(ucgName!=null ) {
                                if("single".equals(chatType)){
                                    AkeyChatUtils.startChatActivity(activity.getActivity(), ucgName, message, "single", null);
                                    activity.getActivity().finish();
                                    return;
                                }else if("group".equals(chatType)){
                                    AkeyChatUtils.startChatActivity(activity.getActivity(), intent.getStringExtra("aim_group"), message, "group", null);
                                    activity.getActivity().finish();
                                    return;
                                }
                            }
                            // If no existing chat was chosen, a new group is created from the
                            // selection and the message is sent there.
                            new CreateGroupTask(activity, selectedUsers, message, true, null).execute("CreateGroup");
                        }
                    }
                });

    }

    public static void handleStorageDenied(IBaseActivity baseActivity) {
        baseActivity.showToast(R.string.permission_deny_read_storage);
    }

    public static void hideTitleAfterImageClick(View view, View view2, Activity baseActivity){
        //标题栏向上移出，按钮向下移出
        new TranslateAnimationBuilder(view.getContext(), R.anim.translate_up)
                .setInterpolator(new LinearInterpolator()).setFillAfter(true)
                .startAnimation(view);
        // setFillAfter keeps both views at their end positions after the animation, so the bars
        // stay hidden.
        new TranslateAnimationBuilder(view2.getContext(), R.anim.translate_down_btn)
                .setInterpolator(new LinearInterpolator()).setFillAfter(true)
                .startAnimation(view2);
    }
    ///////////////////////////////private/////////////////////////////////////////////////////////////////////////////
    @SuppressLint("CheckResult")
    private static void autoJoinGroup(String value, boolean to) {
        // For a group that already exists, the zero-length timer delivers the start on the main
        // thread in a later callback. Otherwise the join is requested, observed, then checked, in
        // that order.
        if (GroupManager.getInstance().isGroupExist(value)) {
            Observable.timer(0L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aLong -> openGroupChat(value,to,aLong));
        }else{
            Log.i(logTag, "check time-start:" + System.currentTimeMillis());
            GroupManager.getInstance().requestAutoJoinMUC(value);
            observeAutoJoinMuc(value, to);
            GroupManager.getInstance().checkRequestJoinMUC(value);
        }
    }

    private static void changeManagerRole(AKeyDialog akeyPGDialog, Activity baseActivity, Group group, User user, boolean isManager, GroupUser groupUser, View view) {
        // The confirm dialog is closed before the wait dialog opens. The wait dialog is closed on
        // both completion and error.
        akeyPGDialog.dismiss();
        AKeyPGDialog akeyPGDialog1 = new AKeyPGDialog(baseActivity);
        akeyPGDialog1.setMessage(ResourceUtils.getString(baseActivity, R.string.please_wait));
        akeyPGDialog1.show();
        Observable.<String>create(emitter -> updateGroupManagerInfo(group,user,isManager,emitter))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onComplete() {
                        akeyPGDialog1.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        akeyPGDialog1.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String retCode) {
                        if("success".equals(retCode)){
                            String tip;
                            if(isManager){
                                // Only a "success" code updates the local group. The member must
                                // already be present by name, and the manager map is keyed by user
                                // name.
                                group.getMemberByName(user.getName()).setGroupRole("group_manager");
                                GroupUser groupUser1 = new GroupUser(user);
                                // The new manager entry keeps the member's group nickname.
                                groupUser1.setmNickname(groupUser.getmNickname());
                                group.getmGroupManagerMap().put(user.getName(),groupUser1);
                                tip = "你将" + user.getNickName() + "设为管理员";
                            }else{
                                group.getMemberByName(user.getName()).setGroupRole("");
                                group.getmGroupManagerMap().remove(user.getName());
                                tip = "你取消了" + user.getNickName() + "的管理员身份";
                            }
                            long tipsDispTime = TimeUtils2.getRightTime();
                            // The tip message is written as received from the group owner's JID.
                            MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner())
                                    , group.getName(), "group", "recv_message", tipsDispTime, tip, false);
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.success));
                            EventBusHelper.sendEvent(new GroupChangedEvent(group));
                            EventBusHelper.sendEvent(new NameHolder2(group.getName()));
                        }else{
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(retCode));
                        }
                    }
                });
    }

    /*
     * Holds one static lookup table from string keys of the form "lng_error_<n>" to the int fields of
     * StringRes2 that share that name. The class has no other state.
     */

    /**
     * Fills errorResIds with 394 fixed entries. Running it again puts the same keys with the same
     * values, so the size and contents stay the same.
     */
    public static void initMap()
    {
        // The default HashMap starts with capacity 16 and load factor 0.75, so it doubles after
        // 12, 24, 48, 96, 192 and 384 entries. With 394 entries that is six doublings, from 16 up
        // to 1024 buckets.
        errorResIds.put("lng_error_1", R.string.lng_error_1);
        errorResIds.put("lng_error_2", R.string.lng_error_2);
        errorResIds.put("lng_error_3", R.string.lng_error_3);
        errorResIds.put("lng_error_4", R.string.lng_error_4);
        errorResIds.put("lng_error_6", R.string.lng_error_6);
        errorResIds.put("lng_error_7", R.string.lng_error_7);
        errorResIds.put("lng_error_9", R.string.lng_error_9);
        errorResIds.put("lng_error_12", R.string.lng_error_12);
        errorResIds.put("lng_error_16", R.string.lng_error_16);
        errorResIds.put("lng_error_17", R.string.lng_error_17);
        errorResIds.put("lng_error_18", R.string.lng_error_18);
        errorResIds.put("lng_error_19", R.string.lng_error_19);
        errorResIds.put("lng_error_20", R.string.lng_error_20);
        errorResIds.put("lng_error_21", R.string.lng_error_21);
        errorResIds.put("lng_error_22", R.string.lng_error_22);
        errorResIds.put("lng_error_23", R.string.lng_error_23);
        errorResIds.put("lng_error_24", R.string.lng_error_24);
        errorResIds.put("lng_error_28", R.string.lng_error_28);
        errorResIds.put("lng_error_30", R.string.lng_error_30);
        errorResIds.put("lng_error_31", R.string.lng_error_31);
        errorResIds.put("lng_error_32", R.string.lng_error_32);
        errorResIds.put("lng_error_35", R.string.lng_error_35);
        errorResIds.put("lng_error_36", R.string.lng_error_36);
        errorResIds.put("lng_error_37", R.string.lng_error_37);
        errorResIds.put("lng_error_38", R.string.lng_error_38);
        errorResIds.put("lng_error_39", R.string.lng_error_39);
        errorResIds.put("lng_error_40", R.string.lng_error_40);
        errorResIds.put("lng_error_41", R.string.lng_error_41);
        errorResIds.put("lng_error_42", R.string.lng_error_42);
        errorResIds.put("lng_error_43", R.string.lng_error_43);
        errorResIds.put("lng_error_44", R.string.lng_error_44);
        errorResIds.put("lng_error_45", R.string.lng_error_45);
        errorResIds.put("lng_error_46", R.string.lng_error_46);
        errorResIds.put("lng_error_48", R.string.lng_error_48);
        errorResIds.put("lng_error_49", R.string.lng_error_49);
        errorResIds.put("lng_error_50", R.string.lng_error_50);
        errorResIds.put("lng_error_51", R.string.lng_error_51);
        errorResIds.put("lng_error_52", R.string.lng_error_52);
        errorResIds.put("lng_error_53", R.string.lng_error_53);
        errorResIds.put("lng_error_54", R.string.lng_error_54);
        errorResIds.put("lng_error_55", R.string.lng_error_55);
        errorResIds.put("lng_error_56", R.string.lng_error_56);
        errorResIds.put("lng_error_57", R.string.lng_error_57);
        errorResIds.put("lng_error_58", R.string.lng_error_58);
        errorResIds.put("lng_error_59", R.string.lng_error_59);
        errorResIds.put("lng_error_60", R.string.lng_error_60);
        errorResIds.put("lng_error_61", R.string.lng_error_61);
        errorResIds.put("lng_error_62", R.string.lng_error_62);
        errorResIds.put("lng_error_63", R.string.lng_error_63);
        errorResIds.put("lng_error_64", R.string.lng_error_64);
        errorResIds.put("lng_error_65", R.string.lng_error_65);
        errorResIds.put("lng_error_66", R.string.lng_error_66);
        errorResIds.put("lng_error_67", R.string.lng_error_67);
        errorResIds.put("lng_error_68", R.string.lng_error_68);
        errorResIds.put("lng_error_69", R.string.lng_error_69);
        errorResIds.put("lng_error_70", R.string.lng_error_70);
        errorResIds.put("lng_error_71", R.string.lng_error_71);
        errorResIds.put("lng_error_72", R.string.lng_error_72);
        errorResIds.put("lng_error_73", R.string.lng_error_73);
        errorResIds.put("lng_error_74", R.string.lng_error_74);
        errorResIds.put("lng_error_75", R.string.lng_error_75);
        errorResIds.put("lng_error_76", R.string.lng_error_76);
        errorResIds.put("lng_error_77", R.string.lng_error_77);
        errorResIds.put("lng_error_78", R.string.lng_error_78);
        errorResIds.put("lng_error_79", R.string.lng_error_79);
        errorResIds.put("lng_error_80", R.string.lng_error_80);
        errorResIds.put("lng_error_81", R.string.lng_error_81);
        errorResIds.put("lng_error_82", R.string.lng_error_82);
        errorResIds.put("lng_error_83", R.string.lng_error_83);
        errorResIds.put("lng_error_84", R.string.lng_error_84);
        errorResIds.put("lng_error_85", R.string.lng_error_85);
        errorResIds.put("lng_error_86", R.string.lng_error_86);
        errorResIds.put("lng_error_87", R.string.lng_error_87);
        errorResIds.put("lng_error_88", R.string.lng_error_88);
        errorResIds.put("lng_error_89", R.string.lng_error_89);
        errorResIds.put("lng_error_9901", R.string.lng_error_9901);
        errorResIds.put("lng_error_9902", R.string.lng_error_9902);
        errorResIds.put("lng_error_9903", R.string.lng_error_9903);
        errorResIds.put("lng_error_9904", R.string.lng_error_9904);
        errorResIds.put("lng_error_9905", R.string.lng_error_9905);
        errorResIds.put("lng_error_9906", R.string.lng_error_9906);
        errorResIds.put("lng_error_9907", R.string.lng_error_9907);
        errorResIds.put("lng_error_9908", R.string.lng_error_9908);
        errorResIds.put("lng_error_9909", R.string.lng_error_9909);
        errorResIds.put("lng_error_9910", R.string.lng_error_9910);
        errorResIds.put("lng_error_9911", R.string.lng_error_9911);
        errorResIds.put("lng_error_10001", R.string.lng_error_10001);
        errorResIds.put("lng_error_10002", R.string.lng_error_10002);
        errorResIds.put("lng_error_10003", R.string.lng_error_10003);
        errorResIds.put("lng_error_10004", R.string.lng_error_10004);
        errorResIds.put("lng_error_10005", R.string.lng_error_10005);
        errorResIds.put("lng_error_10006", R.string.lng_error_10006);
        errorResIds.put("lng_error_10008", R.string.lng_error_10008);
        errorResIds.put("lng_error_10011", R.string.lng_error_10011);
        errorResIds.put("lng_error_10012", R.string.lng_error_10012);
        errorResIds.put("lng_error_10013", R.string.lng_error_10013);
        errorResIds.put("lng_error_10015", R.string.lng_error_10015);
        errorResIds.put("lng_error_10016", R.string.lng_error_10016);
        errorResIds.put("lng_error_10017", R.string.lng_error_10017);
        errorResIds.put("lng_error_10018", R.string.lng_error_10018);
        errorResIds.put("lng_error_10020", R.string.lng_error_10020);
        errorResIds.put("lng_error_10021", R.string.lng_error_10021);
        errorResIds.put("lng_error_10022", R.string.lng_error_10022);
        errorResIds.put("lng_error_10023", R.string.lng_error_10023);
        errorResIds.put("lng_error_10024", R.string.lng_error_10024);
        errorResIds.put("lng_error_10103", R.string.lng_error_10103);
        errorResIds.put("lng_error_10104", R.string.lng_error_10104);
        errorResIds.put("lng_error_10105", R.string.lng_error_10105);
        errorResIds.put("lng_error_10106", R.string.lng_error_10106);
        errorResIds.put("lng_error_10201", R.string.lng_error_10201);
        errorResIds.put("lng_error_10202", R.string.lng_error_10202);
        errorResIds.put("lng_error_20101", R.string.lng_error_20101);
        errorResIds.put("lng_error_20102", R.string.lng_error_20102);
        errorResIds.put("lng_error_20103", R.string.lng_error_20103);
        errorResIds.put("lng_error_20104", R.string.lng_error_20104);
        errorResIds.put("lng_error_20105", R.string.lng_error_20105);
        errorResIds.put("lng_error_20106", R.string.lng_error_20106);
        errorResIds.put("lng_error_20107", R.string.lng_error_20107);
        errorResIds.put("lng_error_20108", R.string.lng_error_20108);
        errorResIds.put("lng_error_20109", R.string.lng_error_20109);
        errorResIds.put("lng_error_20110", R.string.lng_error_20110);
        errorResIds.put("lng_error_20111", R.string.lng_error_20111);
        errorResIds.put("lng_error_20112", R.string.lng_error_20112);
        errorResIds.put("lng_error_20113", R.string.lng_error_20113);
        errorResIds.put("lng_error_20201", R.string.lng_error_20201);
        errorResIds.put("lng_error_20202", R.string.lng_error_20202);
        errorResIds.put("lng_error_20203", R.string.lng_error_20203);
        errorResIds.put("lng_error_20300", R.string.lng_error_20300);
        errorResIds.put("lng_error_20301", R.string.lng_error_20301);
        errorResIds.put("lng_error_20302", R.string.lng_error_20302);
        errorResIds.put("lng_error_20303", R.string.lng_error_20303);
        errorResIds.put("lng_error_20401", R.string.lng_error_20401);
        errorResIds.put("lng_error_20402", R.string.lng_error_20402);
        errorResIds.put("lng_error_20403", R.string.lng_error_20403);
        errorResIds.put("lng_error_20404", R.string.lng_error_20404);
        errorResIds.put("lng_error_20405", R.string.lng_error_20405);
        errorResIds.put("lng_error_20406", R.string.lng_error_20406);
        errorResIds.put("lng_error_20408", R.string.lng_error_20408);
        errorResIds.put("lng_error_20500", R.string.lng_error_20500);
        errorResIds.put("lng_error_20501", R.string.lng_error_20501);
        errorResIds.put("lng_error_20502", R.string.lng_error_20502);
        errorResIds.put("lng_error_20503", R.string.lng_error_20503);
        errorResIds.put("lng_error_20504", R.string.lng_error_20504);
        errorResIds.put("lng_error_20505", R.string.lng_error_20505);
        errorResIds.put("lng_error_20506", R.string.lng_error_20506);
        errorResIds.put("lng_error_20507", R.string.lng_error_20507);
        errorResIds.put("lng_error_20508", R.string.lng_error_20508);
        errorResIds.put("lng_error_30001", R.string.lng_error_30001);
        errorResIds.put("lng_error_30002", R.string.lng_error_30002);
        errorResIds.put("lng_error_30003", R.string.lng_error_30003);
        errorResIds.put("lng_error_30004", R.string.lng_error_30004);
        errorResIds.put("lng_error_30005", R.string.lng_error_30005);
        errorResIds.put("lng_error_30006", R.string.lng_error_30006);
        errorResIds.put("lng_error_30007", R.string.lng_error_30007);
        errorResIds.put("lng_error_30008", R.string.lng_error_30008);
        errorResIds.put("lng_error_30009", R.string.lng_error_30009);
        errorResIds.put("lng_error_30010", R.string.lng_error_30010);
        errorResIds.put("lng_error_30011", R.string.lng_error_30011);
        errorResIds.put("lng_error_30012", R.string.lng_error_30012);
        errorResIds.put("lng_error_30013", R.string.lng_error_30013);
        errorResIds.put("lng_error_30014", R.string.lng_error_30014);
        errorResIds.put("lng_error_30015", R.string.lng_error_30015);
        errorResIds.put("lng_error_50004", R.string.lng_error_50004);
        errorResIds.put("lng_error_60001", R.string.lng_error_60001);
        errorResIds.put("lng_error_60002", R.string.lng_error_60002);
        errorResIds.put("lng_error_60003", R.string.lng_error_60003);
        errorResIds.put("lng_error_60004", R.string.lng_error_60004);
        errorResIds.put("lng_error_60005", R.string.lng_error_60005);
        errorResIds.put("lng_error_100025", R.string.lng_error_100025);
        errorResIds.put("lng_error_100026", R.string.lng_error_100026);
        errorResIds.put("lng_error_100027", R.string.lng_error_100027);
        errorResIds.put("lng_error_100028", R.string.lng_error_100028);
        errorResIds.put("lng_error_100100", R.string.lng_error_100100);
        errorResIds.put("lng_error_100101", R.string.lng_error_100101);
        errorResIds.put("lng_error_100102", R.string.lng_error_100102);
        errorResIds.put("lng_error_100104", R.string.lng_error_100104);
        errorResIds.put("lng_error_100105", R.string.lng_error_100105);
        errorResIds.put("lng_error_100106", R.string.lng_error_100106);
        errorResIds.put("lng_error_100107", R.string.lng_error_100107);
        errorResIds.put("lng_error_100108", R.string.lng_error_100108);
        errorResIds.put("lng_error_100109", R.string.lng_error_100109);
        errorResIds.put("lng_error_100110", R.string.lng_error_100110);
        errorResIds.put("lng_error_100111", R.string.lng_error_100111);
        errorResIds.put("lng_error_100112", R.string.lng_error_100112);
        errorResIds.put("lng_error_200000", R.string.lng_error_200000);
        errorResIds.put("lng_error_200100", R.string.lng_error_200100);
        errorResIds.put("lng_error_200101", R.string.lng_error_200101);
        errorResIds.put("lng_error_200102", R.string.lng_error_200102);
        errorResIds.put("lng_error_10000001", R.string.lng_error_10000001);
        errorResIds.put("lng_error_10000002", R.string.lng_error_10000002);
        errorResIds.put("lng_error_10000003", R.string.lng_error_10000003);
        errorResIds.put("lng_error_300000001", R.string.lng_error_300000001);
        errorResIds.put("lng_error_300000002", R.string.lng_error_300000002);
        errorResIds.put("lng_error_300000003", R.string.lng_error_300000003);
        errorResIds.put("lng_error_300000004", R.string.lng_error_300000004);
        errorResIds.put("lng_error_300000005", R.string.lng_error_300000005);
        errorResIds.put("lng_error_300000006", R.string.lng_error_300000006);
        errorResIds.put("lng_error_300000007", R.string.lng_error_300000007);
        errorResIds.put("lng_error_301000001", R.string.lng_error_301000001);
        errorResIds.put("lng_error_301000002", R.string.lng_error_301000002);
        errorResIds.put("lng_error_301000003", R.string.lng_error_301000003);
        errorResIds.put("lng_error_301000004", R.string.lng_error_301000004);
        errorResIds.put("lng_error_301000005", R.string.lng_error_301000005);
        errorResIds.put("lng_error_301000006", R.string.lng_error_301000006);
        errorResIds.put("lng_error_301000007", R.string.lng_error_301000007);
        errorResIds.put("lng_error_301000008", R.string.lng_error_301000008);
        errorResIds.put("lng_error_301000009", R.string.lng_error_301000009);
        errorResIds.put("lng_error_301000010", R.string.lng_error_301000010);
        errorResIds.put("lng_error_301000011", R.string.lng_error_301000011);
        errorResIds.put("lng_error_301000012", R.string.lng_error_301000012);
        errorResIds.put("lng_error_301000013", R.string.lng_error_301000013);
        errorResIds.put("lng_error_301000014", R.string.lng_error_301000014);
        errorResIds.put("lng_error_301000015", R.string.lng_error_301000015);
        errorResIds.put("lng_error_301000016", R.string.lng_error_301000016);
        errorResIds.put("lng_error_301000017", R.string.lng_error_301000017);
        errorResIds.put("lng_error_301000018", R.string.lng_error_301000018);
        errorResIds.put("lng_error_301000019", R.string.lng_error_301000019);
        errorResIds.put("lng_error_301000020", R.string.lng_error_301000020);
        errorResIds.put("lng_error_301000021", R.string.lng_error_301000021);
        errorResIds.put("lng_error_301000022", R.string.lng_error_301000022);
        errorResIds.put("lng_error_301000023", R.string.lng_error_301000023);
        errorResIds.put("lng_error_301000024", R.string.lng_error_301000024);
        errorResIds.put("lng_error_301000025", R.string.lng_error_301000025);
        errorResIds.put("lng_error_301000026", R.string.lng_error_301000026);
        errorResIds.put("lng_error_301000027", R.string.lng_error_301000027);
        errorResIds.put("lng_error_301000028", R.string.lng_error_301000028);
        errorResIds.put("lng_error_301000029", R.string.lng_error_301000029);
        errorResIds.put("lng_error_301000030", R.string.lng_error_301000030);
        errorResIds.put("lng_error_301000031", R.string.lng_error_301000031);
        errorResIds.put("lng_error_301000032", R.string.lng_error_301000032);
        errorResIds.put("lng_error_301000033", R.string.lng_error_301000033);
        errorResIds.put("lng_error_301000034", R.string.lng_error_301000034);
        errorResIds.put("lng_error_301000035", R.string.lng_error_301000035);
        errorResIds.put("lng_error_302000014", R.string.lng_error_302000014);
        errorResIds.put("lng_error_302000001", R.string.lng_error_302000001);
        errorResIds.put("lng_error_302000002", R.string.lng_error_302000002);
        errorResIds.put("lng_error_302000003", R.string.lng_error_302000003);
        errorResIds.put("lng_error_302000004", R.string.lng_error_302000004);
        errorResIds.put("lng_error_302000005", R.string.lng_error_302000005);
        errorResIds.put("lng_error_302000006", R.string.lng_error_302000006);
        errorResIds.put("lng_error_302000007", R.string.lng_error_302000007);
        errorResIds.put("lng_error_302000008", R.string.lng_error_302000008);
        errorResIds.put("lng_error_302000009", R.string.lng_error_302000009);
        errorResIds.put("lng_error_302000010", R.string.lng_error_302000010);
        errorResIds.put("lng_error_302000011", R.string.lng_error_302000011);
        errorResIds.put("lng_error_302000012", R.string.lng_error_302000012);
        errorResIds.put("lng_error_302000013", R.string.lng_error_302000013);
        errorResIds.put("lng_error_99000100", R.string.lng_error_99000100);
        errorResIds.put("lng_error_99000101", R.string.lng_error_99000101);
        errorResIds.put("lng_error_99000102", R.string.lng_error_99000102);
        errorResIds.put("lng_error_99000103", R.string.lng_error_99000103);
        errorResIds.put("lng_error_99000104", R.string.lng_error_99000104);
        errorResIds.put("lng_error_99000105", R.string.lng_error_99000105);
        errorResIds.put("lng_error_99100000", R.string.lng_error_99100000);
        errorResIds.put("lng_error_99100001", R.string.lng_error_99100001);
        errorResIds.put("lng_error_99100002", R.string.lng_error_99100002);
        errorResIds.put("lng_error_99100003", R.string.lng_error_99100003);
        errorResIds.put("lng_error_99100004", R.string.lng_error_99100004);
        errorResIds.put("lng_error_99100005", R.string.lng_error_99100005);
        errorResIds.put("lng_error_99100006", R.string.lng_error_99100006);
        errorResIds.put("lng_error_99100007", R.string.lng_error_99100007);
        errorResIds.put("lng_error_99100008", R.string.lng_error_99100008);
        errorResIds.put("lng_error_99100009", R.string.lng_error_99100009);
        errorResIds.put("lng_error_99100010", R.string.lng_error_99100010);
        errorResIds.put("lng_error_99100011", R.string.lng_error_99100011);
        errorResIds.put("lng_error_99100012", R.string.lng_error_99100012);
        errorResIds.put("lng_error_99100013", R.string.lng_error_99100013);
        errorResIds.put("lng_error_99100021", R.string.lng_error_99100021);
        errorResIds.put("lng_error_99100014", R.string.lng_error_99100014);
        errorResIds.put("lng_error_99100015", R.string.lng_error_99100015);
        errorResIds.put("lng_error_99100016", R.string.lng_error_99100016);
        errorResIds.put("lng_error_99100017", R.string.lng_error_99100017);
        errorResIds.put("lng_error_99100018", R.string.lng_error_99100018);
        errorResIds.put("lng_error_99100019", R.string.lng_error_99100019);
        errorResIds.put("lng_error_99100020", R.string.lng_error_99100020);
        errorResIds.put("lng_error_99100100", R.string.lng_error_99100100);
        errorResIds.put("lng_error_99100101", R.string.lng_error_99100101);
        errorResIds.put("lng_error_99100102", R.string.lng_error_99100102);
        errorResIds.put("lng_error_99100200", R.string.lng_error_99100200);
        errorResIds.put("lng_error_99100201", R.string.lng_error_99100201);
        errorResIds.put("lng_error_99100300", R.string.lng_error_99100300);
        errorResIds.put("lng_error_99100400", R.string.lng_error_99100400);
        errorResIds.put("lng_error_99100401", R.string.lng_error_99100401);
        errorResIds.put("lng_error_99100402", R.string.lng_error_99100402);
        errorResIds.put("lng_error_99100500", R.string.lng_error_99100500);
        errorResIds.put("lng_error_99100501", R.string.lng_error_99100501);
        errorResIds.put("lng_error_99100502", R.string.lng_error_99100502);
        errorResIds.put("lng_error_99100503", R.string.lng_error_99100503);
        errorResIds.put("lng_error_99100504", R.string.lng_error_99100504);
        errorResIds.put("lng_error_99100505", R.string.lng_error_99100505);
        errorResIds.put("lng_error_99100506", R.string.lng_error_99100506);
        errorResIds.put("lng_error_99100507", R.string.lng_error_99100507);
        errorResIds.put("lng_error_99100508", R.string.lng_error_99100508);
        errorResIds.put("lng_error_99100600", R.string.lng_error_99100600);
        errorResIds.put("lng_error_99100601", R.string.lng_error_99100601);
        errorResIds.put("lng_error_99100602", R.string.lng_error_99100602);
        errorResIds.put("lng_error_99100603", R.string.lng_error_99100603);
        errorResIds.put("lng_error_99100604", R.string.lng_error_99100604);
        errorResIds.put("lng_error_99100605", R.string.lng_error_99100605);
        errorResIds.put("lng_error_99100606", R.string.lng_error_99100606);
        errorResIds.put("lng_error_99100607", R.string.lng_error_99100607);
        errorResIds.put("lng_error_99100608", R.string.lng_error_99100608);
        errorResIds.put("lng_error_99100609", R.string.lng_error_99100609);
        errorResIds.put("lng_error_99100610", R.string.lng_error_99100610);
        errorResIds.put("lng_error_99100611", R.string.lng_error_99100611);
        errorResIds.put("lng_error_99100612", R.string.lng_error_99100612);
        errorResIds.put("lng_error_99100613", R.string.lng_error_99100613);
        errorResIds.put("lng_error_99100614", R.string.lng_error_99100614);
        errorResIds.put("lng_error_99100615", R.string.lng_error_99100615);
        errorResIds.put("lng_error_99100616", R.string.lng_error_99100616);
        errorResIds.put("lng_error_99100617", R.string.lng_error_99100617);
        errorResIds.put("lng_error_99100618", R.string.lng_error_99100618);
        errorResIds.put("lng_error_99100619", R.string.lng_error_99100619);
        errorResIds.put("lng_error_99100620", R.string.lng_error_99100620);
        errorResIds.put("lng_error_99100621", R.string.lng_error_99100621);
        errorResIds.put("lng_error_99100622", R.string.lng_error_99100622);
        errorResIds.put("lng_error_99100623", R.string.lng_error_99100623);
        errorResIds.put("lng_error_99100624", R.string.lng_error_99100624);
        errorResIds.put("lng_error_99100625", R.string.lng_error_99100625);
        errorResIds.put("lng_error_99100626", R.string.lng_error_99100626);
        errorResIds.put("lng_error_99100627", R.string.lng_error_99100627);
        errorResIds.put("lng_error_99100628", R.string.lng_error_99100628);
        errorResIds.put("lng_error_99100629", R.string.lng_error_99100629);
        errorResIds.put("lng_error_99100630", R.string.lng_error_99100630);
        errorResIds.put("lng_error_99100631", R.string.lng_error_99100631);
        errorResIds.put("lng_error_99100632", R.string.lng_error_99100632);
        errorResIds.put("lng_error_99100633", R.string.lng_error_99100633);
        errorResIds.put("lng_error_99100634", R.string.lng_error_99100634);
        errorResIds.put("lng_error_99100700", R.string.lng_error_99100700);
        errorResIds.put("lng_error_99100701", R.string.lng_error_99100701);
        errorResIds.put("lng_error_99100702", R.string.lng_error_99100702);
        errorResIds.put("lng_error_99100703", R.string.lng_error_99100703);
        errorResIds.put("lng_error_99100704", R.string.lng_error_99100704);
        errorResIds.put("lng_error_99100705", R.string.lng_error_99100705);
        errorResIds.put("lng_error_99100706", R.string.lng_error_99100706);
        errorResIds.put("lng_error_99100707", R.string.lng_error_99100707);
        errorResIds.put("lng_error_99100708", R.string.lng_error_99100708);
        errorResIds.put("lng_error_99100709", R.string.lng_error_99100709);
        errorResIds.put("lng_error_99100710", R.string.lng_error_99100710);
        errorResIds.put("lng_error_99100711", R.string.lng_error_99100711);
        errorResIds.put("lng_error_99100712", R.string.lng_error_99100712);
        errorResIds.put("lng_error_99100713", R.string.lng_error_99100713);
        errorResIds.put("lng_error_99100714", R.string.lng_error_99100714);
        errorResIds.put("lng_error_99100715", R.string.lng_error_99100715);
        errorResIds.put("lng_error_99100716", R.string.lng_error_99100716);
        errorResIds.put("lng_error_99100717", R.string.lng_error_99100717);
        errorResIds.put("lng_error_99100718", R.string.lng_error_99100718);
        errorResIds.put("lng_error_99100719", R.string.lng_error_99100719);
        errorResIds.put("lng_error_99100720", R.string.lng_error_99100720);
        errorResIds.put("lng_error_99100721", R.string.lng_error_99100721);
        errorResIds.put("lng_error_99100722", R.string.lng_error_99100722);
        errorResIds.put("lng_error_99100723", R.string.lng_error_99100723);
        errorResIds.put("lng_error_99100724", R.string.lng_error_99100724);
        errorResIds.put("lng_error_99100725", R.string.lng_error_99100725);
        errorResIds.put("lng_error_99100726", R.string.lng_error_99100726);
        errorResIds.put("lng_error_99100727", R.string.lng_error_99100727);
        errorResIds.put("lng_error_99100728", R.string.lng_error_99100728);
        errorResIds.put("lng_error_99100729", R.string.lng_error_99100729);
        errorResIds.put("lng_error_99100800", R.string.lng_error_99100800);
        errorResIds.put("lng_error_99100801", R.string.lng_error_99100801);
        errorResIds.put("lng_error_99100802", R.string.lng_error_99100802);
        errorResIds.put("lng_error_99100803", R.string.lng_error_99100803);
        errorResIds.put("lng_error_99100804", R.string.lng_error_99100804);
        errorResIds.put("lng_error_99100805", R.string.lng_error_99100805);
        errorResIds.put("lng_error_99100900", R.string.lng_error_99100900);
        errorResIds.put("lng_error_99100901", R.string.lng_error_99100901);
        errorResIds.put("lng_error_99100902", R.string.lng_error_99100902);
        errorResIds.put("lng_error_99100903", R.string.lng_error_99100903);
        errorResIds.put("lng_error_99100904", R.string.lng_error_99100904);
        errorResIds.put("lng_error_99100905", R.string.lng_error_99100905);
        errorResIds.put("lng_error_131072", R.string.lng_error_131072);
        errorResIds.put("lng_error_99100907", R.string.lng_error_99100907);
        errorResIds.put("lng_error_99100908", R.string.lng_error_99100908);
        errorResIds.put("lng_error_99100909", R.string.lng_error_99100909);
        errorResIds.put("lng_error_99100910", R.string.lng_error_99100910);
        errorResIds.put("lng_error_99100911", R.string.lng_error_99100911);
        errorResIds.put("lng_error_99100912", R.string.lng_error_99100912);
        errorResIds.put("lng_error_99100913", R.string.lng_error_99100913);
        errorResIds.put("lng_error_99100914", R.string.lng_error_99100914);
        errorResIds.put("lng_error_99100915", R.string.lng_error_99100915);
        errorResIds.put("lng_error_99100916", R.string.lng_error_99100916);
        errorResIds.put("lng_error_99100917", R.string.lng_error_99100917);
        errorResIds.put("lng_error_99100918", R.string.lng_error_99100918);
        errorResIds.put("lng_error_99100919", R.string.lng_error_99100919);
        errorResIds.put("lng_error_99100920", R.string.lng_error_99100920);
        errorResIds.put("lng_error_99100921", R.string.lng_error_99100921);
        errorResIds.put("lng_error_99100922", R.string.lng_error_99100922);
        errorResIds.put("lng_error_99100923", R.string.lng_error_99100923);
        errorResIds.put("lng_error_99100924", R.string.lng_error_99100924);
        errorResIds.put("lng_error_99100925", R.string.lng_error_99100925);
        errorResIds.put("lng_error_99200000", R.string.lng_error_99200000);
        errorResIds.put("lng_error_99200001", R.string.lng_error_99200001);
        errorResIds.put("lng_error_99200002", R.string.lng_error_99200002);
        errorResIds.put("lng_error_99300000", R.string.lng_error_99300000);
    }


    public static ResultObserver<String> autoJoinObserver;

    public static boolean isAKeyAssistant(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            return jid.contains("customerservice");
        }
        return false;
    }

    public static boolean isChina(String inputCountryCode) {
        return "86".equals(inputCountryCode);
    }

    /*
    判断是否输入的手机号码符合国际惯例
     */
    public static boolean isCountryMobileNumber(TextView mEditText) {
        // All whitespace is stripped first, so "138 0013 8000" is checked as "13800138000".
        String num = mEditText.getText().toString().replaceAll("\\s*", "");
        if (!PhoneNumberChecker.INSTANCE.isCountryMobileNumber(num)) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            mEditText.setError(ResourceUtils.getString(mEditText.getContext(), R.string.phone_number_form_error));
            return false;
        } else {
            return true;
        }
    }

    public static boolean isDeviceScreenLocked(Context pContext) {
        KeyguardManager keyguardManager = (KeyguardManager) pContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /*
    判断是否输入为空
     */
    public static boolean isEmpty(TextView mEditText, String content) {
        Resources resources = AppContextHolder.get().getResources();
        String keyStr = mEditText.getText().toString().trim();
        // Input is trimmed first, so whitespace only counts as empty.
        if (StringResUtils.empty(keyStr)) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            // The error shows the caller's field label, a space, then the fixed text.
            String errorMsg = content + " " + ResourceUtils.getString(resources, R.string.can_not_be_empty);
            mEditText.setError(errorMsg);
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        //获取系统版本号
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 23 there is no battery optimization, and this reports false.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            Context context = AppContextHolder.get();
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoring;
    }

    public static boolean isKnownType(String intentType) {
        boolean isKnownType = false;
        // Only these six exact strings are known types. Matching is case-sensitive, and null is
        // unknown.
        isKnownType |= "userinfo".equals(intentType);
        isKnownType |= "groupinfo".equals(intentType);
        isKnownType |= "channelinfo".equals(intentType);
        isKnownType |= "botinfo".equals(intentType);
        isKnownType |= "url".equals(intentType);
        isKnownType |= "server".equals(intentType);
        return isKnownType;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 功能：是否是手机号码
     *
     * @param mEditText 输入框
     */
    public static boolean isMobileNumber(TextView mEditText) {
        String num = mEditText.getText().toString().replaceAll("\\s*", "");
        if (!PhoneNumberChecker.INSTANCE.isMobileNumber(num)) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            mEditText.setError(ResourceUtils.getString(AppContextHolder.get().getResources(), R.string.phone_number_form_error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断host是需要校验证书
     */
    public static boolean isNeedVerifyCertificate(URL url) {
        // A null URL never needs certificate verification.
        if (url == null) {
            return false;
        }
        return isNeedVerifyCertificate(url.getHost(), url.getProtocol());
    }

    public static boolean isOutsideSend(String ts) {
        if (TextUtils.isEmpty(ts)) {
            return false;
        }
        // Any value with at least one character on each side of a slash counts, such as "a/b", as
        // does the literal "outside_send". Null or empty is never outside.
        return ts.matches("(.)+/(.)+") || "outside_send".equals(ts);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // A disabled package counts as not installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断手机号
     *
     * @param callingCode 区号
     * @param number      手机号
     * @return 空，表示正确的
     */
    public static String isValidPhoneNumberLength(String callingCode, String number, boolean bNeedToast) {
        String item = ResourceUtils.getString(AppContextHolder.getResource(), R.string.illegal_phone_number);
        // Only calling codes 86 and 852 have a length rule: 11 and 8 digits. Any other code
        // passes. For ("86", "1380013800"), which has 10 digits, the error text is returned. The
        // number must not be null.
        if ((!"86".equals(callingCode) || number.length() == 11) && (!"852".equals(callingCode) || number.length() == 8)) {
            item = "";
        }
        // An empty return means the number is valid, so a toast is only sent for a failure when
        // the caller asks for one.
        if (!item.isEmpty() && bNeedToast) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(item));
        }
        return item;
    }

    public static boolean isWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as not Wi-Fi.
        if (activeNetInfo == null) {
            Log.w(logTag, "network info is null");
            return false;
        }
        return ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
    }

    private static void observeAutoJoinMuc(String groupName, boolean change_lock_state) {
        // Each call replaces the shared observer, so only the latest group request gets handled.
        autoJoinObserver = new ResultObserver<String>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w(logTag, "check time-on error:" + System.currentTimeMillis());
            }

            @Override
            public void onNext(String s) {
                Log.i(logTag, "auto join muc complete");
                // Navigation happens only when the group is already in the local list.
                if (GroupManager.getInstance().isGroupExist(groupName)) {
                    Activity top = AKApplication.getTopActivity();
                    if (top != null) {
                        // The pending auto-join request is cleared only when there is a top
                        // activity to open the chat on. Otherwise it stays pending.
                        GroupManager.getInstance().clearAutoJoinMUCRequest();
                        AkeyChatUtils.startChatActivity(top, StringResUtils.getGroupNameBySimpleName(groupName), null, "group", null);
                    } else {
                        Log.w(logTag, "activity size error");
                    }
                    // The lock is started whether or not the chat could be opened.
                    if (change_lock_state) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                } else {
                    Log.w(logTag, "do not exist in my group list:" + groupName);
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private static void dismissDialog3(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 判断附件大小
     *
     * @param uri 文件uri
     */
    public static int judgeFileSize(Uri uri) {
        String fileStr = FileUtil.getPath(AppContextHolder.get(), uri);
        return judgeFileSize(fileStr);
    }

    public static boolean judgeThePermission(String permission) {
        // From API 33 the old storage permissions are checked as READ_MEDIA_IMAGES instead. Other
        // permissions are checked as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                permission = "android.permission.READ_MEDIA_IMAGES";
            }
        }
        // The check runs against the app's own package, not a caller-supplied one.
        return PackageManager.PERMISSION_GRANTED == AKApplication.appContext.getPackageManager().checkPermission(permission, AKApplication.getAsimPackageName());
    }

    private static String getMemberDisplayName(Group g, String chatName, Activity activity) {
        GroupUser groupMember = g.getMemberByName(chatName);
        String to_member_name;
        if (groupMember != null) {
            to_member_name = UserDisplayUtils.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupMember);
        } else {
            User u = UserManager.getInstance().getUserInfoByName(chatName, false, false);
            // If the name is not a group member, the user's nickname is used. If the user is
            // unknown too, the logged-out account text is used.
            to_member_name = u != null ? u.getNickName() : ResourceUtils.getString(activity, R.string.the_account_was_logout);
        }
        return to_member_name;
    }

    private static void emitUser2(User u, ObservableEmitter e) throws Exception {
        e.onNext(u);
        e.onComplete();
    }

    private static void startImageGrid(IBaseActivity pActivity, String purpose, int maxNum, Integer SDK_INT) throws Exception {
        // A value of 0 launches nothing. A value of 2 marks the user-selected partial media access
        // flag. Any other non-zero value opens the grid with that flag false.
        if (SDK_INT != 0) {
            Intent intentImageGrid = new Intent(pActivity.getContext(), ImageGridViewActivity.class);
            if (!TextUtils.isEmpty(purpose)) {
                intentImageGrid.putExtra("purpose", purpose);
            }
            // A negative maxNum leaves the extra out, so the grid uses its own limit.
            if (maxNum >= 0) {
                intentImageGrid.putExtra("maxNum", maxNum);
            }
            intentImageGrid.putExtra("READ_MEDIA_VISUAL_USER_SELECTED", SDK_INT == 2);
            // The result comes back under request code 17.
            pActivity.getActivity().startActivityForResult(intentImageGrid, 17);
        }
    }

    private static void emitGroup2(Group g, ObservableEmitter e) throws Exception {
        e.onNext(g);
        e.onComplete();
    }

    private static void startRecordActivityOnPermission(IBaseActivity pActivity, Boolean permission_result) throws Exception {
        if (permission_result) {
            Intent recordVideoIntent = new Intent();
            recordVideoIntent.setClass(appContext, NewMediaRecordActivity.class);
            recordVideoIntent.putExtra("oem", "carrot");
            // The result comes back under request code 14. The transition override must follow
            // startActivityForResult so it applies to this launch.
            pActivity.getActivity().startActivityForResult(recordVideoIntent, 14);
            //去除Activity跳转动画
            pActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            // A denial is recorded in MMKV under the permission name itself.
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    /**
     * 列出文件夹全部子文件
     *
     * @param ap_attachment 压缩包消息
     * @return 文件列表
     */
    public static ArrayList<FolderPreviewItem> listFolderItem(ChatMessage ap_attachment) {
        String path = getUnzipFolderPath(ap_attachment);
        return listFolderItem(path, ap_attachment);
    }

    public static void loadBitmap(ChatMessage cm, ImageView iv, Bitmap bitmap, boolean isLongPic, int[] wh) {
        loadChatMessageBitmap(cm, iv, bitmap, false, isLongPic, wh);
    }

    public static Observable<Bitmap> loadBitmapWithRx(String cached) {
        return Observable.create(e -> emitReadBitmap(cached, e));
    }

    public static void loadChatMessageBitmap(ChatMessage cm, ImageView iv, Bitmap bitmap, boolean isRefMsg, boolean isLongPic, int[] wh) {
        Log.i(logTag, "loadChatMessageBitmap msg id:" + cm.getUniqueId());
        String filePath = GlideImageManager.getInstance().getCachedPath(cm.getUniqueId(), isRefMsg);
        if (!isLongPic) {
            GlideImageManager.getInstance().refreshImageViewWH(iv, cm, wh);
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A cached file under 10 bytes is deleted and treated as missing, so the branch below
            // starts a fresh ChatImageLoadTask instead of displaying it.
            if (file.exists() && file.length() < 10) {
                file.delete();
                filePath = "";
            }
        }
        if (!TextUtils.isEmpty(filePath)) {
            GlideImageManager.getInstance().displayChatMessageImage(filePath, R.color.image_loading, iv, cm, wh, isRefMsg);
            Log.w(logTag, "load image from cached local path:" + cm.hashCode() + ",id:" + cm.getUniqueId());
        } else {
            Log.i(logTag, "loadChatMessageBitmap ,local path is null,do work");
            ChatImageLoadTask t = new ChatImageLoadTask(isLongPic);
            // The given placeholder bitmap is shown while the task runs.
            iv.setImageBitmap(bitmap);
            t.setCurrentMsg(cm);
            t.setIsRefMsg(isRefMsg);
            t.setWH(wh);
            t.execute();
        }
    }

    public static Attachment loadRefAttachment(Attachment attachment) {
        if (attachment == null) {
            Log.w(logTag, "attachment is null");
            return null;
        }
        Attachment content2 = null;
        String content = attachment.getRefBody();
        if (!StringResUtils.isEmptyString(content)) {
            // Returns null when the ref body is empty or cannot be parsed.
            content2 = Attachment.loads(content);
            if (content2 != null) {
                content2.setRefMsgHead(attachment.getRefMsgHead());
                // Fields already set in the parsed ref body win. The outer attachment only fills
                // the ones left empty.
                if (TextUtils.isEmpty(content2.getRefUid())) {
                    content2.setRefUid(attachment.getRefUid());
                }
                if (TextUtils.isEmpty(content2.getRefSrc())) {
                    content2.setRefSrc(attachment.getRefSrc());
                }
                if (TextUtils.isEmpty(content2.getRefMsgType())) {
                    content2.setRefMsgType(attachment.getRefMsgType());
                }
                // A ref sequence of -1 counts as unset and is taken from the outer attachment.
                if (content2.getRefSeq() == -1) {
                    content2.setRefSeq(attachment.getRefSeq());
                }
            }
        }
        return content2;
    }

    public static void logException(Throwable pThrowable) {
        Log.w(logTag, "error message is " + pThrowable.getMessage());
        StackTraceElement[] stackTraceElementAry = pThrowable.getStackTrace();
        if (stackTraceElementAry != null) {
            for (StackTraceElement stackTraceElement : stackTraceElementAry) {
                // Each stack frame is logged on its own line, tagged with the current thread's
                // name.
                Log.w("thread:" + Thread.currentThread().getName(), stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")");
            }
        }
    }

    public static void logForTranslate(HashMap<String, String> params) {
        try {
            if (params.containsKey("tt")) {
                // "tt" holds a start time in milliseconds and is replaced by the elapsed time.
                // With tt "1000" and a current time of 1500, it becomes "500". A non-numeric value
                // throws; that is caught, and the log is still sent with the original value.
                Long timing = Long.valueOf(params.get("tt"));
                params.put("tt", "" + (System.currentTimeMillis() - timing));
            }
        } catch (Exception e) {
            Log.i(logTag, "logForTranslate failed");
        }
        AKCCheckPoint.aliyunLog2(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_TRANSLATE.getValue());
    }

    public static void logNormalAppAction(boolean isGroupChat, String chatJid, AppAction action, String from, long totalTraffic) {
        HashMap<String, String> params = new HashMap<>();
        logNormalAppAction(isGroupChat, chatJid, action, from, totalTraffic, params);
    }

    public static void logRXException(Throwable pThrowable) {
        AkeyChatUtils.logException(pThrowable);
        // Only AKStrException shows its description to the user. Other errors are only logged.
        if (pThrowable instanceof AKStrException) {
            AKStrException ex = (AKStrException) pThrowable;
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ex.des));
        }
    }

    public static void logRemoteDestroyAction(boolean isGroupChat, String chatJid, AppAction action) {
        try {
            // A full jid is cut to its local part, so "abc@host" becomes "abc" before the group
            // lookup and logging.
            if (!TextUtils.isEmpty(chatJid) && chatJid.contains("@")) {
                chatJid = chatJid.split("@")[0];
            }
            Group g = null;
            ArrayList<String> syncInfoTypes = new ArrayList<>();
            syncInfoTypes.add("global_roles");
            if (isGroupChat) {
                g = GroupManager.getInstance().getGroupBySimpleName(chatJid);
            }
            HashMap<String, String> params = new HashMap<>();
            JSONObject record = new JSONObject();
            String role_id = UserManager.getInstance().getUserMe().getUser_role_id();
            // A missing role id is logged as "none" so the record always carries "r".
            role_id = TextUtils.isEmpty(role_id) ? "none" : role_id;
            record.put("r", role_id);
            if (isGroupChat && g != null) {
                boolean lock = g.isAllowRemoteDestroy();
                // The group list version is only requested and logged when a group chat resolves
                // to a known group.
                syncInfoTypes.add("groups_list");
                record.put("gv", g.getmVersionCode());
                record.put("g", "" + (lock ? 1 : 0));
            }
            SparseArray<Long> vcs = SyncManager.getSingleton().getSyncInfoVersionCode(syncInfoTypes);
            if (vcs != null) {
                // If the SparseArray has no entry for a key, unboxing null into a long throws. The
                // catch below then logs it and nothing is sent.
                long role_v = vcs.get(11);
                if (syncInfoTypes.contains("groups_list")) {
                    long gv = vcs.get(5);
                    record.put("glv", gv);
                }
                record.put("rv", role_v);
            }
            AkeyChatUtils.generalAppActionMap(params, chatJid, isGroupChat ? "1" : "0", action, record.toJSONString(), 0);
            AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
        } catch (Exception e) {
            Log.e(logTag, "logRemoteDestroyAction failed,e is " + e.getMessage());
        }
    }

    private static boolean isNotSpecialActivity(Activity a) {
        // Returns false for lock, call and box screens and for activities the mask manager claims.
        // Any other activity returns true.
        boolean isSpecialPage = false;
        isSpecialPage = a instanceof PatternLockActivity;
        isSpecialPage = isSpecialPage || a instanceof ThreeTeeCallActivity;
        isSpecialPage = isSpecialPage || a instanceof CallActivity;
        isSpecialPage = isSpecialPage || a instanceof AddBoxActivity;
        isSpecialPage = isSpecialPage || a instanceof DealAddBoxActivity;
        isSpecialPage = isSpecialPage || MaskManager.Companion.getInstance().inAppActivities(a);
        return !isSpecialPage;
    }

    private static void emitGroupStream(Group g, ObservableEmitter e) throws Exception {
        e.onNext(g);
        e.onComplete();
    }

    private static void onCameraPermissionResult(IBaseActivity pActivity, Boolean b) throws Exception {
        if (b) {//获取到权限
            Log.debug("权限", "here" + Thread.currentThread().getName());
            boolean pass = handlePermissionDenied(pActivity, ResourceUtils.getString(pActivity.getContext(), R.string.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true);
            // The camera is only requested when handlePermissionDenied lets the flow continue.
            if (pass) {
                pActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(aBoolean -> startRecordActivityOnPermission(pActivity, aBoolean));
            }
        } else {
            // RECORD_AUDIO is only stored as false when it is still not granted.
            if (!judgeThePermission(Manifest.permission.RECORD_AUDIO)) AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
        }
    }

    /**
     * 功能：根据是否闭音 暂停
     *
     * @param bMute   如果{@code bMute} ==true 暂停应用内音乐
     */
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            Log.d("ANDROID_LAB", "context is null.");
            return false;
        }
        boolean bFlag = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // Transient focus asks other players to pause only for a while. The null listener
            // means no focus-change callbacks arrive.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bFlag = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Abandoning with a null listener matches the null listener used when focus was
            // requested.
            int result = am.abandonAudioFocus(null);
            bFlag = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bFlag);
        return bFlag;
    }

    private static void dismissAndGoMain(IBaseActivity pActivity, View v) {
        pActivity.dismissAlertDialog();
        switchToMainActivity(pActivity.getActivity());
        EventBusHelper.sendEvent(new EmptyMarkerN());
    }

    private static void throwGroupNotFound(ObservableEmitter e) throws Exception {
        throw new RuntimeException(ResourceUtils.getString(AKApplication.getResourceForString(), R.string.not_find_group));
    }

    private static void startRecordActivityOnCameraPermission(IBaseActivity pActivity, Boolean b) throws Exception {
        if (b) {
            Intent recordVideoIntent = new Intent();
            recordVideoIntent.setClass(appContext, NewMediaRecordActivity.class);
            recordVideoIntent.putExtra("oem", "carrot");
            pActivity.getActivity().startActivityForResult(recordVideoIntent, 14);
            //去除Activity跳转动画
            pActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    public static boolean needEncryption(String chatType, String peerjid) {
        if (TextUtils.isEmpty(chatType) || TextUtils.isEmpty(peerjid)) {
            Log.w(logTag, "illegal params,chat type:" + chatType + ",with:" + peerjid);
            return false;
        }
        // Group chats depend only on the global security state. Channel, bot and feedback chats
        // are never encrypted.
        if ("group".equals(chatType)) {
            return AKeyManager.isSecurity();
        } else if ("channel".equals(chatType)) {
            return false;
        } else if ("bot".equals(chatType)) {
            return false;
        } else if ("feedback".equals(chatType)) {
            return false;
        }
        String name = UserManager.getInstance().getUserNameByJid(peerjid);
        User u;
        // The own account is read through getUserMe instead of the contact list.
        if (AppConfigManager.getInstance().getUsername().equals(name)) {
            u = UserManager.getInstance().getUserMe();
        } else {
            u = UserManager.getInstance().getContacterByUserName(name);
        }
        if (u == null) {
            Log.w(logTag, "get user is null,name:" + name + ",with:" + peerjid);
            return false;
        }
        // The assistant account is never encrypted. Other one-to-one chats need a non-empty
        // binding id and the security state on.
        boolean st0_always_encrypt = !isAKeyAssistant(u.getJID());
        String bindingID = u.getBindingID();
        return st0_always_encrypt && !TextUtils.isEmpty(bindingID) && AKeyManager.isSecurity();
    }

    public static boolean needSpeakerMode(SensorEvent event, float maximumRange) {
        boolean bs = false;
        float distance = event.values[0];
        // When the sensor's maximum range is exactly 4, a reading of 7 returns true and a reading
        // of 3 returns false. For any other range, a positive distance returns true and zero or
        // less returns false.
        if (maximumRange == 4 && distance == 7) {
            bs = true;
        } else if (maximumRange == 4 && distance == 3) {
            bs = false;
        } else if (distance > 0.0) {
            bs = true;
        } else {
            bs = false;
        }
        return bs;
    }

    /**
     * 按正常格式显示手机号码
     * 使用注意，这个方法是用于立刻显示手机号码时兼容以00开头的手机号码用的，不能用于加密等会保存到数据库中的手机号，因为它改变了原手机号码的位数.
     *
     * @param phone 未加+的手机号码
     * @param list  区号列表，未加+的
     * @return 格式化的手机号码
     */
    public static String newShowPhone(String phone, List<String> list) {
        String newphone = phone;
        // A null number yields an empty string rather than null.
        if (phone == null) {
            newphone = "";
        } else if (!newphone.startsWith("00")) {
            // Any non-null number not starting with "00" is shown as Chinese, so "13800000000"
            // becomes "+86 13800000000".
            newphone = "+86 " + phone;
        } else {
            if (list == null) {
                newphone = phone;
            } else {
                // Only the second entry of the list is used, so the list needs at least two
                // entries. For "0085212345678" with "852" there, the result is "+852 12345678". If
                // the number does not start with "00" plus that code, it is returned unchanged.
                String code = list.get(1); // 非常不准确
                if (phone.startsWith("00" + code)) {
                    newphone = "+" + code + " " + phone.replace("00" + code, "");
                }
            }
        }
        return newphone;
    }

    private static void dismissAlert(IBaseActivity pActivity, View v) {
        pActivity.dismissAlertDialog();
    }

    private static void throwErrorForResult(Object object, ObservableEmitter groupObservableEmitter) throws Exception {
        if ("empty".equals(object)) {
            throw new RuntimeException(StringResUtils.getStrByResId(R.string.not_find_group));
        }
        if ("error".equals(object)) {
            throw new RuntimeException(StringResUtils.getStrByResId(R.string.net_err_op_failed));
        }
        // This method always throws. "empty" and "error" map to fixed texts, and any other object
        // uses its toString().
        throw new RuntimeException(object.toString());
    }

    private static ChatMessage checkBurnPermission(String chatJid, String chatType, ChatMessage cm) throws Exception {
        String checkResult = AkeyChatUtils.checkSendMessagePermission(chatJid, chatType, cm.getType(), "never_burn");
        // "C-S-M-P" is the only passing result. Any other result string becomes the exception
        // message.
        if (!"C-S-M-P".equals(checkResult)) {
            throw new IllegalStateException(checkResult);
        }
        return cm;
    }

    /**
     * 打开阅后即焚界面
     *
     * @param a         当前Activity
     * @param imMessage 阅后即焚的消息
     */
    public static void openBurnMessage(Activity a, ChatMessage imMessage) {
        // A null activity returns before anything is stored or launched.
        if (a == null) {
            Log.w(logTag, "activity is null");
            return;
        }
        Intent openIntent = new Intent();
        String msgType = imMessage.getType();
        String isGroupTag = imMessage.getChatType();
        // The side tag is always "right" here, whatever the sender.
        openIntent.putExtra("burn_message_left_or_right_tag", "right");
        openIntent.putExtra("burn_message_single_or_group_tag", isGroupTag);
        openIntent.putExtra("message.im.key", imMessage.getUniqueId());
        // The message is put into the temporary store before launch, and the intent carries only
        // its unique id.
        MessageManager.addOneMsgIntoTmp(imMessage);
        // Images and videos open their preview screens. Every other type opens the burn message
        // view.
        if ("image".equals(msgType)) {
            openIntent.setClass(appContext, ImagePreviewActivity.class);
        } else if ("video".equals(msgType)) {
            openIntent.setClass(appContext, VideoPreviewActivity.class);
        } else {
            openIntent.setClass(appContext, BurnMsgViewActivity.class);
        }
        a.startActivity(openIntent);
    }


    public static void reportNotifySetting() {
        // Without an application context holder nothing is reported.
        if (AppContextHolder.get() == null) return;

        // Report the notification settings to the Aliyun log service
        HashMap<String, String> args = new HashMap<>();
        args.put("s1", "" + getButtonValue(6));
        args.put("s2", "" + getButtonValue(8));
        args.put("s3", "" + getButtonValue(1));
        args.put("s4", "" + getButtonValue(5));
        args.put("s5", "" + getButtonValue(2));
        args.put("s6", "" + getButtonValue(3));
        args.put("s7", "" + getButtonValue(4));

        AKCCheckPoint.aliyunLog(args, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_NOTIFY_SETTING.getValue());
    }

    /**
     * The message is stored in the temporary store before the chooser starts, so the target screen
     * can look it up by the unique id passed in the extra.
     */
    public static void prepareTransmitMsg(ChatMessage msg, Activity base) {
        if (msg == null || base == null) {
            Log.w(logTag, "msg is is null or base is null:" + msg);
            return;
        }
        Intent itt = new Intent(base, RecentChatListActivity.class);
        itt.putExtra("purpose", "dHJhbnNtaXQtbmV3LW1zZw==");
        MessageManager.addOneMsgIntoTmp(msg);
        itt.putExtra("message.im.key", msg.getUniqueId());
        base.startActivity(itt);

    }

    public static void prepareTransmitArticle(IMMessage.ArticleMsgInfo article, Activity base) {
        if (article == null || base == null) {
            Log.w(logTag, "article or base is null:" + article);
            return;
        }
        Intent itt = new Intent(base, RecentChatListActivity.class);
        itt.putExtra("purpose", "dHJhbnNtaXQtYQ==");
        itt.putExtra("a-m-k", article);
        base.startActivity(itt);
    }

    public static void pickImage(Activity ctx) {
        if (ctx == null) {
            Log.w(logTag, "activity is null");
            return;
        }
        // Set before launching, so the app knows a result is pending. The result arrives with
        // request code 3.
        AKApplication.isWaitingResult = true;
        Intent itt = new Intent(Intent.ACTION_PICK);
        itt.setType("image/*");
        ctx.startActivityForResult(itt, 3);
    }


    /**
     * Builds a self-addressed copy of originalMsg (from and with are both the current user, single
     * chat), saves it and publishes it. On clone failure or an undownloaded attachment it returns
     * emptyMsg unchanged, so callers must compare against it.
     */
    private static ChatMessage makeCollectMessage(ChatMessage originalMsg, ChatMessage emptyMsg) throws Exception {
        ChatMessage copiedChatMsg = null;
        try {
            copiedChatMsg = (ChatMessage) originalMsg.clone();
        } catch (CloneNotSupportedException e) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent((StringResUtils.getStrByResId(R.string.unkown_error))));
            return emptyMsg;
        }
        String msgType = originalMsg.getType();
        Attachment att = originalMsg.getAttachment();
        if (att != null && !"text".equals(msgType)) {
            String srcUri = att.getSrcUri();
            // A non-text message whose attachment source is set but not valid on disk cannot be
            // collected yet. The caller gets emptyMsg back and a download-first toast is shown.
            if (!FileUtil.checkPathValid(srcUri) && !TextUtils.isEmpty(srcUri)) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.download_file_before_collect)));
                return emptyMsg;
            }
        }
        if ("video".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(R.string.you_send_a_video));
        } else if ("file".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(R.string.you_send_a_file));
        } else if ("audio".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(R.string.you_send_a_voice));
        } else if ("image".equals(msgType)) {
            copiedChatMsg.setContent(StringResUtils.getStrByResId(R.string.you_send_a_picture));
        }
        copiedChatMsg.setStatus("inprogress");
        copiedChatMsg.setFrom(UserManager.getInstance().getUserMe().getJID());
        copiedChatMsg.setWith(UserManager.getInstance().getUserMe().getJID());
        copiedChatMsg.setChatType("single");
        copiedChatMsg.setDir("send_message");
        copiedChatMsg.setReplyInfo(null);
        copiedChatMsg.setmAttention(null);
        copiedChatMsg.setmBeAtJidsList(null);
        copiedChatMsg.setmSeqNO(-1L);
        copiedChatMsg.setReadStatus("message_default_receipt");
        boolean enc = needEncryption("single", copiedChatMsg.getWith());
        copiedChatMsg.setSecurity(enc ? "encryption" : "plain");
        MessageManager.setSecurity(copiedChatMsg, enc);
        if (enc) {
            copiedChatMsg.setEncryptVer(1L);
        }
        long time = TimeUtils.getRightTime();
        copiedChatMsg.setTime(TimeUtils.getDate(time));
        copiedChatMsg.setTimestamp(time + "");
        if ("text".equals(msgType)) {
            copiedChatMsg.setAttachment(null);
        } else if (copiedChatMsg.getAttachment() != null) {
            // Builds a fresh Attachment from its serialized form, so the key and version reset
            // below apply only to the collected copy's attachment.
            Attachment copyAtt = Attachment.loads(copiedChatMsg.getAttachment().dumps(false));
            copiedChatMsg.setAttachment(copyAtt);
            copiedChatMsg.getAttachment().setFileKeyBase64("");
            copiedChatMsg.getAttachment().setVerson(0);
        }
        // A new unique id is assigned before saving, so the copy never collides with the
        // original's row. The row id returned by the save becomes the message id.
        copiedChatMsg.setUniqueId(StringResUtils.genMessageUniqueId());
        copiedChatMsg.setMsgStorage("");
        long rowID = MessageManager.getInstance().saveIMMessage(copiedChatMsg);
        copiedChatMsg.setId(rowID + "");
        EventBusHelper.sendEvent(new MessageEvent(copiedChatMsg));
        // Records the copy under its own unique id, so later handling can tell collected messages
        // apart.
        MessageManager.getInstance().getCollectMsg().put(copiedChatMsg.getUniqueId(), copiedChatMsg.getUniqueId());
        return copiedChatMsg;
    }

    public static void prepareAVCall(Activity ctx, String currentJid, boolean isVideo, boolean isGroup) {
        // Nothing is started without a live connection.
        if (!checkIsConnected())
            return;
        // For a group, currentJid is passed as the only entry in the participant list. One-to-one
        // calls go through user selection instead.
        if (isGroup) {
            ArrayList<String> selectedUsers = new ArrayList<>();
            selectedUsers.add(currentJid);
            VoIpManager.getInstance().launchAVConference(selectedUsers, null, isVideo, isGroup);
        } else {
            selectUserForAVCall(ctx, currentJid, isVideo);
        }
    }


    public static String prepareImageFileBeforeSend(String filePath) {
        String extRoot = ak.im.utils.FileUtil.getExternalSDCardRootDirectory();
        // When the external root is null every path matches, so every file is copied into the
        // global cache. A file already at the cache path is not copied onto itself.
        if (filePath.startsWith(extRoot == null ? "" : extRoot)) {
            File srcFile = new File(filePath);
            String destPath = ak.im.utils.FileUtil.getGlobalCachePath() + srcFile.getName();
            if (!filePath.equals(destPath)) {
                try {
                    ak.im.utils.FileUtil.copyFile(srcFile, destPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return destPath;
        } else {
            return filePath;
        }
    }

    public static String parseOuterActionData(Intent intent) {
        String actionData = intent.getStringExtra("ak-data");
        if (TextUtils.isEmpty(actionData)) {
            Log.w(logTag, "ak-data is empty do not continue");
            return null;
        } else {
            Log.i(logTag, "check data:" + actionData);
            // Spaces are stripped, the rest is read as hex text, and that text is Base64-decoded
            // with UTF-8 bytes. Any failure in the decode step returns null, the same as a missing
            // extra.
            String upHex = actionData.replaceAll(" ", "");
            String hexStrB64String = EmptyTextProvider.hexToString(upHex);
            try {
                String sourceString = new String((Base64Codec.decode(hexStrB64String.getBytes("utf-8"))));
                return sourceString;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static void openFile(Activity activity, String filePath, ChatMessage message, String mimeTypeHint) {
        if (FileUtil.isFileExist(filePath)) {
            Observable.just(filePath).map(new Function<String, String>() {
                @Override
                public String apply(@NonNull String path) throws Exception {
                    // Vault files are copied to a temporary location so other apps can read them
                    if (FileUtil.isVaultPath(path)) {
                        Log.i("abctestapi", "install is ");
                        if (Build.VERSION.SDK_INT > 23) {
                            File file = FileUtil.copyVaultFileToTemp(path);
                            // A null copy result becomes an error here, which reaches onError and
                            // shows the failure toast instead of opening nothing.
                            Objects.requireNonNull(file);
                            path = file.getPath();
                        } else {
                            File file = FileUtil.copyVaultFileToTempForAndroid6(path);
                            Objects.requireNonNull(file);
                            path = file.getPath();
                        }
                    }
                    return path;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
                @Override
                public void onError(Throwable e) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.abkey_update_down_firmware_error)));
                }

                @Override
                public void onNext(@NonNull String readablePath) {
                    String mimeType;
                    if (TextUtils.isEmpty(mimeTypeHint)) {
                        mimeType = FileUtil.getMIMEType(readablePath);
                    } else {
                        mimeType = mimeTypeHint;
                    }
                    File file = new File(readablePath);
                    Uri uriByFileProvider = AkeyChatUtils.getUriByFileProvider(activity, file);
                    if (uriByFileProvider == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    // A generic type is narrowed by message kind, so image and video messages
                    // resolve to media viewers.
                    if ("*/*".equals(mimeType)) {
                        IMMessage imMessage = message;
                        if (imMessage != null) {
                            String type = imMessage.getType();
                            if ("image".equals(type)) {
                                mimeType = "image/*";
                            } else if ("video".equals(type)) {
                                mimeType = "video/*";
                            }
                        }
                    }
                    Log.i(logTag,
                            "openFile Type:" + mimeType + ",src:" + readablePath + "," + uriByFileProvider.getEncodedPath());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uriByFileProvider, mimeType);
                    ResolveInfo selectedApp = null;
                    List<ResolveInfo> list;
                    try {
                        // A query failure is treated like an empty result and falls through to a
                        // direct startActivity.
                        list = activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = null;
                    }
                    if (list != null && list.size() != 0) {
                        Context applicationContext = activity.getApplicationContext();
                        String selectOpenFileAppInfo = AppConfigManager.getInstance().getSelectOpenFileAppInfo(mimeType);
                        "application/vnd.android.package-archive".equals(mimeType);
                        // Reuse the app the user picked before for this type, opening it directly if marked "always"
                        if (!TextUtils.isEmpty(selectOpenFileAppInfo)) {
                            JSONObject object = JSON.parseObject(selectOpenFileAppInfo);
                            String pkg = object.getString("pkg");
                            if (!object.getBoolean("isAlways")) {
                                for (ResolveInfo candidate : list) {
                                    if (candidate.activityInfo.packageName.equals(pkg)) {
                                        selectedApp = candidate;
                                        break;
                                    }
                                }
                            } else {
                                for (ResolveInfo candidate : list) {
                                    if (candidate.activityInfo.packageName.equals(pkg)) {
                                        AkeyChatUtils.startTargetActivityForOpenFile(activity, mimeType, uriByFileProvider,
                                                candidate);
                                        return;
                                    }
                                }
                            }
                        }
                        AppChooserAdapter adapter = new AppChooserAdapter(applicationContext, list);
                        adapter.setSelectedApp(selectedApp);
                        OpenFileDialog dialog = new OpenFileDialog(activity);
                        dialog.setUri(uriByFileProvider);
                        dialog.setType(mimeType);
                        dialog.setmAdapter(adapter);
                        dialog.show();
                        return;
                    }
                    // Reached only when no activity matched the query. The exception is caught so
                    // an unopenable file shows a toast instead of crashing.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.file_cannotopen)));
                    }
                }
            });
        } else {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.file_unex)));
        }
    }

    /**
     * message must be non-null; it is dereferenced before any check. readOnly only affects the zip
     * branch.
     */
    public static void openFilePreview(Activity activity, String filePath, ChatMessage message) {
        if (FileUtil.isFileExist(filePath)) {
            Log.w(logTag, "open file to preview1: " + filePath);
            Attachment attachment = message.getAttachment();
            boolean readOnly = attachment != null ? attachment.isReadOnly() : false;
            String fileType;
            if ("image".equals(message.getType())) {
                fileType = "picture";
            } else if ("video".equals(message.getType())) {
                fileType = "video";
            } else {
                fileType = FileUtil.getFileType(filePath, false);
            }
            if (fileType.equals("pdf") || fileType.equals("xps") || fileType.equals("epub")) {
                Intent intent = new Intent(activity, DocumentActivity.class);
                intent.setAction("android.intent.action.VIEW");
                // The document viewer receives the raw file path parsed as a Uri, not a
                // FileProvider URI.
                intent.setData(Uri.parse(filePath));
                activity.startActivity(intent);
            } else if (fileType.equals("word") || fileType.equals("ppt") || fileType.equals("excel")
                    || fileType.equals("document")) {
                return;
            } else if (fileType.equals("picture")) {
                Intent intent = new Intent();
                ArrayList<String> list = new ArrayList<>();
                list.add(message.getUniqueId());
                intent.putStringArrayListExtra("message.im.key", list);
                intent.putExtra("message.im.key.count", message);
                intent.putExtra("attachment.file.path.key", filePath);
                intent.setClass(appContext, ChatImagePreviewActivity.class);
                startActivityWithoutAnimation(activity, intent);
            } else if (fileType.equals("video") || fileType.equals("audio")) {
                startVideoPreviewActivity(activity, message, filePath);
            } else if (fileType.equals("web") || fileType.equals("txt")) {
                startWebActivity(filePath, activity, true);
            } else if (fileType.equals("zip")) {
                // Vault zips are copied out first. If the copy returns null the original path is
                // used.
                if (FileUtil.isVaultPath(filePath)) {
                    File file = FileUtil.copyVaultFileToTemp(filePath);
                    if (file != null) {
                        filePath = file.getAbsolutePath();
                    }
                }
                String folderPath = filePath;
                MessageManager.addOneMsgIntoTmp(message);
                // Requires the main activity to be a MainActivity; the folder preview is started
                // from its base activity, not from the activity argument.
                startFolderPreviewActivity(((MainActivity) AKApplication.getMainActivity())
                        .getIBaseActivity(), message.getUniqueId(), folderPath, folderPath, "", readOnly);
            } else if (UserManager.getInstance().JudgeReadMsgCantSave(message)) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.dlp_file_preview_not_supported)));
            } else {
                openFile(activity, filePath, message, null);
            }
        } else {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.file_unex)));
        }
    }

    /**
     * The attachment must be non-null, since its source URI is read without a check. An empty
     * filePath falls back to that source URI.
     */
    public static void openFileUnfied(Activity activity, String filePath, ChatMessage message) {
        boolean readOnly = message.getAttachment() != null && message.getAttachment().isReadOnly();
        String srcUri = message.getAttachment().getSrcUri();
        if (TextUtils.isEmpty(filePath)) {
            filePath = srcUri;
        }
        String mimeType = "image".equals(message.getType()) ? "image/*" : null;
        // Writable files go to an external app, with an image type hint for image messages.
        // Read-only files stay in the in-app preview.
        if (!readOnly) {
            openFile(activity, filePath, message, mimeType);
        } else {
            openFilePreview(activity, filePath, message);
        }
    }

    private static void onBackToMainClicked(AKeyDialog dialog, Activity activity, View view) {
        // The dialog is dismissed before leaving the activity. The event goes out after the
        // switch.
        dialog.dismiss();
        switchToMainActivity(activity);
        EventBusHelper.sendEvent(new BackToMainEvent());
    }

    private static void onDialogDismissClicked(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void showDeleteUserDialog(IBaseActivity baseActivity, User user) {
        AKeyDialog dialog = new AKeyDialog(baseActivity.getActivity());
        dialog.setTip(ResourceUtils.getString(baseActivity.getContext(), R.string.delete_user_confim))
                .setPositiveButton(ResourceUtils.getString(baseActivity.getContext(), R.string.yes),
                        view -> confirmDeleteFriend(user, baseActivity, dialog, view))
                .setNegativeButton(ResourceUtils.getString(baseActivity.getContext(), R.string.cancel),
                        view -> closeDialog(dialog, view))
                .setCanceledOnTouchOutside(true).show();
    }

    private static String saveBitmapToCache(String mimeType, Bitmap bitmap) throws Exception {
        // Drop the "image/" prefix to get the extension
        String extension = !TextUtils.isEmpty(mimeType) ? mimeType.substring(6) : "jpg";
        // The file name comes from the bitmap's hash code, so saving the same bitmap again
        // overwrites the same cache file.
        String path = FileUtil.getGlobalCachePath() + bitmap.hashCode() + "." + extension;
        ImageUtil.saveImage(bitmap, path);
        return path;
    }

    /**
     * Emits exactly one value and then completes.
     */
    private static void emitJsonObject(JSONObject object, ObservableEmitter emitter) throws Exception {
        emitter.onNext(object);
        emitter.onComplete();
    }

    private static void showGroupManagerDialog(Group group, User user, GroupUser groupUser, Activity activity, boolean setManager) {
        // In off-server mode the group manager change is not offered; the server-off dialog is
        // shown instead.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity);
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTip(setManager
                ? String.format(ResourceUtils.getString(activity, R.string.group_manager_set),
                UserDisplayUtils.getUserDisplayNameWithGroupProhibit(groupUser, group))
                : String.format(ResourceUtils.getString(activity, R.string.group_manager_cancel),
                UserDisplayUtils.getUserDisplayNameWithGroupProhibit(groupUser, group)));
        dialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(activity, R.string.yes),
                        view -> changeManagerRole(dialog, activity, group, user, setManager, groupUser, view))
                .setNegativeButton(ResourceUtils.getString(activity, R.string.no),
                        view -> dismissDialog3(dialog, view));
        dialog.show();
    }

    public static Observable<Object> recogniseCardInfo(IMMessage.CardInfo info, IBaseActivity baseActivity) {
        Log.i(logTag, "recognise card info:" + info.toString());
        String cardType = info.cardType;
        String akeyId = info.akeyId;
        String name = info.name;
        String searchingTip = StringResUtils.getStrByResId(R.string.searching);
        User user = null;
        // The progress dialog is shown before any lookup, so every returned Observable's consumer
        // is expected to dismiss it.
        baseActivity.showPGDialog(null, searchingTip, true);
        // Lookup order is local contact by name, then server by name, then server by akeyId. The
        // first hit wins.
        if ("single".equals(cardType)) {
            if (name != null) {
                User contacterByUserName = UserManager.getInstance().getContacterByUserName(name);
                if (contacterByUserName != null) {
                    return Observable.create(emitter -> emitUser(contacterByUserName, emitter));
                }
                user = UserManager.getInstance().getOneStrangerFormServer(name);
            }
            if (user == null && akeyId != null) {
                user = UserManager.getInstance().queryUserFromServer(akeyId);
            }
            if (user == null) {
                Log.w(logTag, "  searchedUser is null ");
                return Observable.create(emitter -> throwUserNotFound(emitter));
            }
            String userName = user.getName();
            // A found user who is not a contact is kept in memory as a stranger, so later screens
            // can resolve the user by name.
            if (!UserManager.getInstance().contactersContainsKey(userName)) {
                UserManager.getInstance().addOneStrangerIntoRam(user);
            }
            User searchedUser = user;
            return Observable.create(emitter -> emitFoundUser(searchedUser, emitter));
        }
        if ("group".equals(cardType)) {
            Group groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(name);
            if (groupBySimpleName != null) {
                return Observable.create(emitter -> emitGroup(groupBySimpleName, emitter));
            }
            // A group not known locally is only looked up when the connection is effective.
            // Otherwise, or for an unexpected result type, this falls through to the
            // unrecognized-card result.
            if (XMPPConnectionManager.Companion.getInstance().isEffective()) {
                Object result = GroupManager.getInstance().queryStrangeGroupFromServer(name);
                if (result instanceof SparseArray) {
                    // The server result is keyed by the hash of the part before "@". For
                    // "abc@host" the key is "abc".hashCode().
                    Group group = (Group) ((SparseArray) result).get(name.split("@")[0].hashCode());
                    return Observable.create(emitter -> emitGroupOrThrow(group, emitter));
                }
                if (result instanceof String) {
                    return Observable.create(emitter -> throwGroupQueryError(result, emitter));
                }
            }
        } else {
            if ("channel".equals(cardType)) {
                return ChannelManager.getSingleton()
                        .searchChannelFromServer(name, Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                        .map(list -> findChannelByName(name, list));
            }
            if ("bot".equals(cardType)) {
                return BotManager.getSingleton().searchBotFromServer(name, Akeychat.BotQueryRequestType.BotInnerIdType)
                        .map(list -> findBotByName(name, list));
            }
        }
        return Observable.create(emitter -> throwCardUnreadable(emitter));
    }

    /**
     * Recognition and parsing run on the io scheduler. The handler runs on the main thread.
     */
    public static void recogniseQRCode(String imagePath, IBaseActivity baseActivity, Activity activity) {
        baseActivity.showPGDialog(null, StringResUtils.getStrByResId(R.string.recognising_qr__code));
        QrCodeUtils.recognizeQRCode(imagePath).flatMap(content -> recogniseQRCode(content))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(baseActivity, activity, false, null));
    }

    public static void registerNewReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The flags overload of registerReceiver exists from API 33. The value 2 is
        // Context.RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, 2);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * regex is a regular expression, so special characters need escaping. For example,
     * replaceAll("a-b-c", "-") gives "abc".
     */
    public static String replaceAll(String source, String regex) {
        return source.replaceAll(regex, "");
    }

    /**
     * On grant, the capture intent is started with request code 4. On denial, false is stored
     * under the camera permission name.
     */
    private static void onCameraPermissionResult(Activity activity, File file, Boolean granted) throws Exception {
        if (granted) {
            AKApplication.isWaitingResult = true;
            activity.startActivityForResult(getImageCaptureIntent(activity, file), 4);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean("android.permission.CAMERA", false);
        }
    }
    private static int defaultLimit = 55;

    // Logs the manual ID parse duration and passes the discovered server (or the error) to the emitter
    private static Unit onDiscoverServerResponse(String id, ObservableEmitter emitter, AKCDiscoverGlobal.DiscoverServerResponse response) {
        // Parse time is logged only when the manual ID checkpoint timer was running, so a null
        // timer skips logging but still feeds the emitter below. A success logs the total time
        // under "tt"; a failure logs the error code under "t".
        CheckPointTimer checkPoint = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP");
        if (checkPoint != null) {
            // An error code of -1 is the success case here. Any other code is treated as a failure
            // and its description becomes the exception message.
            if (response.getError().getCode() == -1) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("id", id.toLowerCase());
                        put("tt", "" + checkPoint.total1());
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.getValue());
            } else {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("id", id.toLowerCase());
                        put("t", "" + response.getError().getCode());
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.getValue());
            }
        }
        if (response.getError().getCode() == -1) {
            emitter.onNext(response.getServer());
        } else {
            emitter.onError(new Exception(response.getError().getDescription()));
        }
        emitter.onComplete();
        return null;
    }

    private static void launchIntentWithDefaultCode(final Activity activity, final Intent intent) {
        // The request code passed here is -1.
        startActivityForResult2(activity, intent, -1);
    }

    public static void saveAsMsgAttachment(final ChatMessage message) {
        // The attachment is saved on the io scheduler, and the result is handled on the main
        // thread because it posts UI events.
        Observable.<String>create(emitter -> emitSavedAttach(message, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        Log.i(TAG, "onNext");
                        String toastMsg = null;
                        // An empty or invalid path is only logged. The type-specific media store
                        // insert and the toast still run with that path.
                        if (TextUtils.isEmpty(s) || !FileUtil.checkPathValid(s)) {
                            Log.w(TAG, "illegal state:" + s);
                        }

                        if ("image".equals(message.getType())) {
                            boolean isGif = "image/gif".equals(message.getAttachment().getAkcType());
                            FileUtil.insertIntoMediaStore(appContext, false, isGif, s, System.currentTimeMillis());
                            toastMsg = ResourceHelper.getStrByResId(R.string.image_has_saved_as)
                                    + FileUtil.getSaveAttachImagePath() + ResourceHelper.getStrByResId(R.string.folder);
                        } else if ("video".equals(message.getType())) {
                            FileUtil.insertIntoMediaStore(appContext, true, false, s, System.currentTimeMillis());
                            toastMsg = ResourceHelper.getStrByResId(R.string.video_has_saved_as)
                                    + FileUtil.getSaveAttachVideoPath() + ResourceHelper.getStrByResId(R.string.folder);
                        } else if ("audio".equals(message.getType())) {
                            toastMsg = ResourceHelper.getStrByResId(R.string.audio_has_saved_as)
                                    + FileUtil.getSaveAttachAudioPath() + ResourceHelper.getStrByResId(R.string.folder);
                        } else if ("file".equals(message.getType())) {
                            // A generic file that is an image is registered as an image so
                            // galleries can list it. Other files use the generic media store
                            // insert.
                            if (AvatarPathUtils.isImage(s)) {
                                FileUtil.insertIntoMediaStore(appContext, false, false, s, System.currentTimeMillis());
                            } else {
                                //其它类型文件，放到数据库里
                                FileUtil.insertMediaStore(appContext, s);
                            }
                            toastMsg = ResourceHelper.getStrByResId(R.string.file_has_saved_as)
                                    + FileUtil.getSaveAttachFilePath() + ResourceHelper.getStrByResId(R.string.folder);
                        }

                        // For a type outside image, video, audio and file, the toast event is sent
                        // with a null message.
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(toastMsg));
                        Log.i(TAG, "save attach success");
                    }
                });
    }

    public static Observable<String> saveWebViewBitmap(final Bitmap bitmap, final String path) {
        // Writing the file happens inside map, so nothing is saved until the returned stream is
        // subscribed.
        return Observable.just(bitmap).map(sourceBitmap -> saveBitmapToGallery(path, sourceBitmap));
    }


    public static void securityExit(final BaseActivity activity, final IBaseActivity baseActivity, String wipeData, boolean isreset, AccountInfo accountInfo) {
        VoIpManager.setIsWantLogout(true);
        List<WeakReference<Activity>> list = AKApplication.getActivityList();
        if (list != null) {
            for (WeakReference<Activity> weakReference : list) {
                Activity activity1 = weakReference.get();
                if (activity1 == activity) continue;
                // Only the first tracked activity other than the one exiting is hidden, because
                // the loop breaks after it.
                activity1.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                activity1.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
                break;
            }
        }

        // The exit progress dialog is shown only when isDestroyOldVersion() is false. The exit
        // thread starts in either case.
        if (!baseActivity.isDestroyOldVersion()) {
            String exitstr = ResourceUtils.getString(activity, R.string.exiting_mixin);
            baseActivity.showPGDialog(exitstr);
        }
        SecurityExitThread securityExitThread = new SecurityExitThread(activity, 1, isreset, true, accountInfo);
        securityExitThread.start();
    }

    public static void selectUserForAVCall(Activity activity, String aimGroup, boolean isVideo) {
        Intent openGrouplIntent = new Intent(activity, UserListActivity.class);
        openGrouplIntent.putExtra("purpose", "voip_call");
        openGrouplIntent.putExtra("aim_group", aimGroup);
        openGrouplIntent.putExtra("is_video", isVideo);
        activity.startActivity(openGrouplIntent);
    }

    public static void selfDestruct(String WarningMsg) {
        VoIpManager.setIsWantLogout(true);
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            // The top window is hidden before the dialog is shown, and the dialog cannot be
            // cancelled, so the user cannot return to the screen underneath.
            topActivity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            topActivity.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
            AKeyPGDialog pdlg = new AKeyPGDialog(topActivity);
            pdlg.setHintText(WarningMsg);
            pdlg.setCancelable(false);
            pdlg.show();
        }

        // The exit thread starts even when there is no top activity. In that case it receives
        // null.
        SecurityExitThread securityExitThread = new SecurityExitThread(topActivity,
                1, true, true, true);
        securityExitThread.start();
    }

    public static void sendAKShareContent(final ActivitySupport activitySupport, String to, final String content, final Intent intent) {
        sendMediaMessage(Observable.create(emitter -> {
            emitShareMsg(to, content, intent, emitter);
        }), activitySupport, to, content);
    }

    public static void sendAkeyIMMessage(ActivitySupport support, final String jid, Uri fileUri, String type, final String content, Intent intent, boolean isFwdMsg) {
        boolean isTextShare = type != null && type.contains("text");

        Observable<ChatMessage> resultObservable;
        // Plain text is sent only when the type contains "text" and there is no usable file path.
        // A text type that comes with a file URI goes through the file path branch.
        if (isTextShare && (fileUri == null || TextUtils.isEmpty(fileUri.getPath()))) {
            resultObservable = Observable.create(emitter -> {
                emitShareContentMsg(type, jid, content, intent, emitter);
            });
        } else {
            resultObservable = getFilePathByUri(support, fileUri).map(filePath -> generateShareMsgIfAllowed(isFwdMsg, type, jid, content, intent, filePath));
        }

        sendMediaMessage(resultObservable, support, jid, content);
    }

    public static void sendCard(IBaseActivity activity, User user) {
        // In off-server mode a notice dialog is shown and no card is built.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }

        String jid = user.getJID();
        // Assistant accounts cannot be shared as cards, so the user gets a toast instead.
        if (isAKeyAssistant(jid)) {
            String cardmessgeStr = ResourceUtils.getString(activity.getActivity(), R.string.card_customerservice_hint, UserDisplayUtils.getUserDisplayNameWithoutOrgGroup(user));
            activity.showToast(cardmessgeStr);
            return;
        }
        try {
            String currentEnterpriseId;
            ChatMessage chatMessage = new ChatMessage();
            JSONObject contentJson = new JSONObject();
            // Only the part before "@" is stored as the peer, so "bob@host" is stored as "bob".
            chatMessage.setWith(jid.split("@")[0]);
            chatMessage.setReadStatus("read");
            chatMessage.setDir("send_message");
            chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
            chatMessage.setType("card");//消息类型为可公开分享的名片消息
            chatMessage.setDestroy("never_burn");
            chatMessage.setmAttention(null);
            chatMessage.setTime(TimeUtils2.getDate(TimeUtils2.getRightTime()));
            chatMessage.setTimestamp(String.valueOf(TimeUtils2.getRightTime()));
            chatMessage.setSecurity("encryption");
            MessageManager.setSecurity(chatMessage, true);
            chatMessage.setUniqueId(ResourceHelper.genMessageUniqueId());
            String userName = user.getName();
            // A name of the form "name#enterprise" carries its own server id. For example,
            // "alice#ent01" gives the name "alice" and the serverId "ent01". If the name contains
            // "#" but splits into one part, as "alice#" does, the full name is kept and no
            // serverId is written.
            if (!TextUtils.isEmpty(user.getName()) && user.getName().contains("#")) {
                String[] strings = user.getName().split("#");
                if (strings.length > 1) {
                    userName = strings[0];
                    currentEnterpriseId = strings[1];
                } else {
                    currentEnterpriseId = null;
                }
            } else {
                // A name without "#" is tied to whichever enterprise is current when the card is
                // sent.
                currentEnterpriseId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            }
            contentJson.put("name", userName);
            contentJson.put("nickname", user.getDisplayName());
            contentJson.put("akeyid", user.getAkeyId());
            contentJson.put("photo_thumb_url", user.getHeadImgThumb());
            contentJson.put("card_type", "single");
            if (!TextUtils.isEmpty(currentEnterpriseId)) {
                contentJson.put("serverId", currentEnterpriseId);
            }

            // The card JSON goes both into the message content and into the parsed card info, so
            // both must be built from the same object.
            chatMessage.setContent(contentJson.toJSONString());
            chatMessage.loadsCardInfo(contentJson.toString());

            GlobalValueProvider.setForwardTip(chatMessage.getUniqueId(), R.string.dialog_share_card);
            prepareTransmitMsg(chatMessage, activity.getActivity());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    public static void setGradientText(TextView textView, String text, int[] colors) {
        SpannableString spannableString3 = new SpannableString(text);
        // The gradient runs vertically from the top of the line down one text size. CLAMP makes
        // anything past either end take the end colour.
        Shader shader3 = new LinearGradient(0, 0, 0, textView.getTextSize(), colors, null, Shader.TileMode.CLAMP);
        // The white colour is only a base, because the shader set in updateDrawState replaces it
        // when the text is drawn.
        spannableString3.setSpan(new ForegroundColorSpan(Color.WHITE) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setShader(shader3);
            }
        }, 0, spannableString3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString3);

    }

    public static void setSearchBoxHint(EditText searchBox) {
        Context context = searchBox.getContext();
        String hint = ResourceUtils.getString(context, R.string.search);
        Drawable searchIconDrawble = context.getResources().getDrawable(R.drawable.search_icon);
        // An ImageSpan draws its drawable within the drawable's bounds, so the bounds must be set
        // to its size or the icon does not show.
        searchIconDrawble.setBounds(0, 0,
                searchIconDrawble.getMinimumWidth(), searchIconDrawble.getMinimumHeight());
        ImageSpan imageSpan = new ImageSpan(searchIconDrawble);
        // The leading space is a placeholder for the icon. The span covers exactly that first
        // character.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(" " + hint);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        searchBox.setHint(spannableString);
    }

    public static void setTextColor(TextView textView, int colorId) {
        if (textView == null)
            return;

        // From API 23 the colour is resolved with the theme-aware overload, passing no theme.
        // Older versions use the single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(textView.getResources().getColor(colorId, null));
        } else {
            textView.setTextColor(textView.getResources().getColor(colorId));
        }
    }

    public static void shareToPhone(String path, Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-activity context. The grant flags let the receiving
        // app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//读写缓存文件权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//读写缓存文件权限
        intent.setAction(Intent.ACTION_SEND);//设定分享动作
        // The authority must equal the package name plus ".FileProvider" as declared for the
        // provider. If it does not match, getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context
                , context.getPackageName() + ".FileProvider"
                , new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);//分享附件URI,可将零食文件路径转换成URI进行分享
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, null);//弹出分享选择器
        context.startActivity(chooser);//使用上下文开启分享选项框
    }

    public static void showCountryName(TextView country_code) {
        ForegroundColorSpan firstSpan = new ForegroundColorSpan(Color.parseColor("#33383D"));
        ForegroundColorSpan aftersegSpan = new ForegroundColorSpan(AppContextHolder.get().getResources().getColor(R.color.bonchat_txt_gray));
        // The name comes first from the stored region, then from the stored country name, and
        // finally from a lookup by country code. For example, name "X" and code "86" are shown as
        // "X +86".
        List<String> countryname = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().getCountryRegion());
        String countrycode = AppConfigManager.getInstance().getCountryCode();
        String countryName;
        if (countryname != null) {
            countryName = countryname.get(0);
        } else {
            if (TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())) {
                countryName = AKApplication.getCountryDate(countrycode).get(0);
            } else {
                countryName = AppConfigManager.getInstance().getCountryName();
            }
        }
        SpannableString spannableString = new SpannableString(String.format("%s +%s", countryName, countrycode));
        country_code.setText(spannableString);
    }

    public static void showDialog(final OtherBoxNotice otherBoxNotice, Activity activity) {
        Log.i(TAG, "show dialog is " + otherBoxNotice);
        final Activity currentActivity = activity != null ? activity : AKApplication.getTopActivity();
        // Notices without a server id are dropped before any event is sent or any state is
        // changed.
        if (TextUtils.isEmpty(otherBoxNotice.getNotice().getServerId())) {
            Log.i(TAG, "OtherBoxNotice server id is empty," + otherBoxNotice);
            return;
        }
        // The server list change event is sent for every notice with a server id, before its type
        // is checked.
        EventBusHelper.sendEvent(new ServerListChangedEvent());//发送服务器更改事件

        Akeychat.NoticeType noticeType = otherBoxNotice.getNotice().getNoticeType();
        //如果是被拒绝  ，也需要在list上加通知
        if (noticeType == Akeychat.NoticeType.interconnection_rejected || noticeType == Akeychat.NoticeType.interconnection_apply) {
            if (noticeType == Akeychat.NoticeType.interconnection_apply) {//申请
                // An apply notice is stored as pending and keyed by server id, so a repeated apply
                // for the same server replaces the earlier entry.
                ServerInfo serverInfo = new ServerInfo(otherBoxNotice.getNotice().getServerId()
                        , otherBoxNotice.getNotice().getContent(), true, true
                        , OtherBoxAdapter.StatusConstants.getPENDING(), 1, 0);
                AppConfigManager.getInstance().getCurrentWaitDealServerInfo().put(serverInfo.getServer_id(), serverInfo);
            }
            EventBusHelper.sendEvent(new AddBoxNoticInfoChanged());
        }
        // A cancel notice only withdraws the pending server entry and never shows a banner. For
        // that reason the interconnection_cancel case in the switch below adds no handlers.
        if (noticeType == Akeychat.NoticeType.interconnection_cancel) {
            AppConfigManager.getInstance().getCurrentWaitDealServerInfo().remove(otherBoxNotice.getNotice().getServerId());
            return;
        }
        //判断需要在什么时候弹起来
        if (!isNotSpecialActivity(currentActivity)) {//是否弹出
            if (!(currentActivity instanceof AddBoxActivity))
                AppConfigManager.otherBoxNotice = otherBoxNotice;
            Log.i(TAG, "judgeCanShowFloatDialogInActivity is false");
            return;
        }
        final List<View> viewList = new ArrayList<>();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            final ViewGroup decorView = (ViewGroup) currentActivity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // The children are scanned from the end. Any child whose tag lookup throws
            // NullPointerException is skipped instead of aborting the scan. Every view tagged
            // "dialog_tag" is collected so it can be replaced.
            for (int i = count; i >= 0; i--) {
                try {
                    if ("dialog_tag".equals(decorView.getChildAt(i).getTag().toString())) {
                        viewList.add(decorView.getChildAt(i));
                    }
                } catch (NullPointerException e) {
                    // views without a tag are skipped
                }
            }
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("lwxview", "acount is " + decorView.getChildCount());
                    View view = currentActivity.getLayoutInflater().inflate(R.layout.float_dialog_layout, null);
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    TextView sure = (TextView) view.findViewById(R.id.sure);
                    TextView content = (TextView) view.findViewById(R.id.content);
                    TextView introduce = (TextView) view.findViewById(R.id.introduce);
                    Akeychat.NoticeMessage messgae = otherBoxNotice.getNotice();
                    String contentSing = messgae.getServerId();
                    content.setText(AkeyChatUtils.addColorToStr(messgae.getNotice(), contentSing));
                    String invite = messgae.getContent();
                    Log.i(TAG, "lwxcontent is " + invite);
                    if (!TextUtils.isEmpty(invite)) {
                        introduce.setText(invite);
                    }
                    switch (messgae.getNoticeType()) {
                        case interconnection_apply://申请跳转到add确认页面
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.box_content_7));
                            cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.box_content_49));
                            sure.setOnClickListener(v -> onApplyClicked(decorView, view, currentActivity, contentSing, invite, v));
                            break;
                        case interconnection_accepted://通过 打开搜索页面 消除消耗消息
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.box_content_50));
                            cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.dismiss));
                            //查找页面
                            sure.setOnClickListener(v -> onAcceptedClicked(decorView, view, currentActivity, v));
                            break;
                        case interconnection_rejected://拒绝 跳转到add待确认页面 消除消耗消息
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.box_content_53));
                            cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.dismiss));
                            //待确认页面
                            sure.setOnClickListener(v -> onRejectedClicked(decorView, view, currentActivity, contentSing, v));
                            break;
                        case interconnection_cancel://撤销
                            break;
                        case common_type:
                            sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), R.string.know));
                            sure.setOnClickListener(v -> onCommonClicked(decorView, view, v));
                            break;
                        default:break;
                    }
                    cancel.setOnClickListener(v -> onCancelClicked(decorView, view, v));
                    // The banner spans the full width and is a fixed 130dp tall.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(130.0F));
                    view.setLayoutParams(lp);
                    view.setTag("dialog_tag");
                    // Earlier banners are removed before the new one is added, so at most one
                    // notice banner stays on the decor view.
                    for (View oldView : viewList) {
                        decorView.removeView(oldView);
                    }
                    // The notice stays recorded while its banner is on screen. Every button
                    // handler resets it to null when it removes the banner.
                    AppConfigManager.otherBoxNotice = otherBoxNotice;
                    decorView.addView(view);
                    Log.i("lwxview", "count is " + decorView.getChildCount());
                }

                private void onApplyClicked(ViewGroup decorView, View view, Activity currentActivity, String contentSing, String invite, View v) {
                    AppConfigManager.otherBoxNotice = null;//点击之后不显示
                    decorView.removeView(view);//关闭本身view
                    // When inner box connection is off, the user is pointed to the M5M base web
                    // address. When it is on, the pending ServerInfo is passed as Gson JSON to
                    // DealAddBoxActivity.
                    if (!AppConfigManager.boxInnerConnectOpen) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AKeyDialog dialog = new AKeyDialog(currentActivity);
                                dialog.setTitle(ResourceUtils.getString(currentActivity, R.string.box_content_42));
                                dialog.setMessage(ResourceUtils.getString(currentActivity, R.string.box_content_43, AppConfigManager.getInstance().getM5MBase()));
                                dialog.setPositiveButton(ResourceUtils.getString(currentActivity, R.string.box_content_19), v -> openWebsite(currentActivity, v));
                                dialog.setNegativeButton(ResourceUtils.getString(currentActivity, R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                            private void openWebsite(Activity currentActivity, View v) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(AppConfigManager.getInstance().getM5MBase());
                                intent.setData(content_url);
                                currentActivity.startActivity(intent);
                            }

                        });
                    } else {
                        ServerInfo serverInfo = new ServerInfo(contentSing, invite, true, true, OtherBoxAdapter.StatusConstants.getPENDING(), 1, 0);
                        Gson gson = new Gson();
                        String json = gson.toJson(serverInfo);
                        Intent intent = new Intent(currentActivity, DealAddBoxActivity.class);
                        intent.putExtra("server_info", json);
                        intent.putExtra("isfromdialog", true);
                        currentActivity.startActivity(intent);
                    }
                }

                private void onAcceptedClicked(ViewGroup decorView, View view, Activity currentActivity, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                    Intent intent = new Intent(currentActivity, SearchActivity.class);
                    currentActivity.startActivity(intent);
                }

                private void onRejectedClicked(ViewGroup decorView, View view, Activity currentActivity, String contentSing, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                    Intent intent = new Intent(currentActivity, DealAddBoxActivity.class);
                    // A rejected notice opens the same screen in the REQUEST state with an empty
                    // introduction. The apply path uses the PENDING state instead.
                    ServerInfo serverInfo = new ServerInfo(contentSing, "", false, false, OtherBoxAdapter.StatusConstants.getREQUEST(), 1, 0);
                    Gson gson = new Gson();
                    String json = gson.toJson(serverInfo);
                    intent.putExtra("server_info", json);
                    currentActivity.startActivity(intent);
                }

                private void onCommonClicked(ViewGroup decorView, View view, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                }

                private void onCancelClicked(ViewGroup decorView, View view, View v) {
                    AppConfigManager.otherBoxNotice = null;
                    decorView.removeView(view);
                }
            });
        }
    }

    public static void showDialogChooseImage(IBaseActivity baseActivity) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        // The off-server check happens first, then the overload is called with null as its second
        // argument.
        showDialogChooseImage(baseActivity, null);
    }

    public static void showKickMemberDialog(GroupUser userObj, Group mGroup, IBaseActivity baseActivity) {
        // Any null argument makes this a logged no-op.
        if (userObj == null || mGroup == null || baseActivity == null) {
            Log.w(TAG, "some var is null,pls check them");
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(baseActivity.getActivity());
            return;
        }
        final AKeyDialog kickMemberDialog = new AKeyDialog(baseActivity.getActivity());
        String displayName = UserDisplayUtils.getUserDisplayNameWithGroupProhibit(userObj, mGroup);
        kickMemberDialog.setTitle(displayName);
        kickMemberDialog.setMessage(ResourceUtils.getString(baseActivity.getContext(), R.string.kick_member_confirm));
        // Tapping outside the dialog dismisses it without removing the member.
        kickMemberDialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(baseActivity.getContext(), R.string.yes), v -> onKickMemberConfirm(kickMemberDialog, userObj, mGroup, baseActivity, v))
                .setNegativeButton(ResourceUtils.getString(baseActivity.getContext(), R.string.no), v -> dismissDialog(kickMemberDialog, v));
        kickMemberDialog.show();
    }



    /**
     * Does nothing if any argument is null. In offline server mode it shows the server-off dialog
     * instead. The positive button hands the dialog, group and activity to
     * onEditGroupDescriptionClick.
     */
    public static void showKickOwnerDialog(GroupUser owner, final IBaseActivity base, final String aimGroup) {
        if (owner == null || aimGroup == null || base == null) {
            Log.w(logTag, "some var is null,pls check them");
            return;
        }

        // Checked before building the dialog, so no kick prompt appears while the server is off.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(base.getActivity());
            return;
        }

        final AKeyDialog dialog = new AKeyDialog(base.getActivity());
        dialog.setTip(ResourceUtils.getString(base.getContext(), R.string.group_owner_kickout));
        dialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(base.getContext(), R.string.yes), view -> onEditGroupDescriptionClick(dialog, aimGroup, base, view))
                .setNegativeButton(ResourceUtils.getString(base.getContext(), R.string.no), view -> onDismissDialogClick(dialog, view));
        dialog.show();
    }

    public static void showRemoteDestroyTimesUpLimitDialog(Activity activity) {
        Log.w(logTag, "show remote destroy");
    }

    public static void showServerOffDialog(Context ctx) {
        AKeyDialog dialog = new AKeyDialog(ctx);
        dialog.setTitle(ResourceUtils.getString(ctx, R.string.server_model_3));
        String model_s  = AppConfigManager.getInstance().getCurrentServerStatus();
        String msg_base = ResourceUtils.getString(ctx, R.string.server_model_4);
        // The server status must be non-null. "immediately" shows only the base message. Any other
        // value appends a second line with the status formatted into server_model_2.
        String time     = model_s.equals("immediately") ? msg_base : msg_base + "\n" + ResourceUtils.getString(ctx, R.string.server_model_2, model_s);
        dialog.setMessage(time);
        dialog.setPositiveButton(ResourceUtils.getString(ctx, R.string.system_hint_3), view -> onCancelDialogClick(dialog, view));
        dialog.show();
    }

    public static void showSipTimesUpLimitDialog(Activity activity) {
        Log.w(logTag, "show sip time up");
    }

    public static void showToast(int resId) {
        // Resolves the string through the application's resources, so it works without an
        // activity.
        showToast(ResourceUtils.getString(AKApplication.getResourceForString(), resId));
    }

    public static void showUnstableTimesUpLimitDialog(Activity activity) {
        Log.w(logTag, "show unstable time up");
    }

    /**
     * Results come back with request code 16. The users already in the current level go in
     * forbidden_list, and maxUserCount caps the selection.
     */
    public static void start61SuoSelectUserActivity(IBaseActivity base, ArrayList<String> usersInCurrentLevel, int maxUserCount, boolean clearCurrentSelectedUser, String level, String currentLevel) {
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("is_61_suo", true);
        intent.putExtra("key_61_suo_level", level);
        intent.putExtra("key_61_suo_cur_user", currentLevel);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", clearCurrentSelectedUser);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxUserCount);
        intent.putStringArrayListExtra("forbidden_list", usersInCurrentLevel);
        CommonUtils.launchActivityForResult(base.getActivity(), intent, 16);
    }

    public static void startAChatActivity(String aimId, int chatType, String[] will_position_msg_id, Activity activity) {
        Intent intent = new Intent();
        // will_position_msg_id must be non-null and have at least one element, because only
        // element 0 is sent.
        intent.putExtra("will_position_msg_id", will_position_msg_id[0]);
        // Single chats pass a JID derived from the name. Group chats pass the full group name
        // derived from the simple name. Channel and bot chats pass aimId unchanged, but all three
        // open ChatActivity.
        if (chatType == 1) {//single
            intent.putExtra("aim_user", StringResUtils.getJidByName(aimId));
            intent.putExtra("message.prop.chattype", "single");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 2) {//group
            intent.putExtra("aim_group", StringResUtils.getGroupNameBySimpleName(aimId));
            intent.putExtra("message.prop.chattype", "group");
            intent.setClass(appContext, GroupChatActivity.class);
        } else if (chatType == 3) {//channel
            intent.putExtra("aim_user", aimId);
            intent.putExtra("message.prop.chattype", "channel");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 4) {//bot
            intent.putExtra("aim_user", aimId);
            intent.putExtra("message.prop.chattype", "bot");
            intent.setClass(appContext, ChatActivity.class);
        }
        // setFlags replaces any earlier flags. CLEAR_TOP reuses a chat screen already in the stack
        // and finishes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every chat launch carries the current security mode so the chat screen opens in the
        // matching mode.
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        activity.startActivity(intent);
    }

    public static void startAKCoreService(Context ctx) {
        Log.debug(logTag, "current activity size is " + (AKApplication.getTopActivity() == null ? "0" : AKApplication.getTopActivity().getClass().getName()));
        // On Xiaomi during first login with no activity on top, the service starts only if
        // foreground mode is on. The "drop" line is logged in both cases.
        if (AKApplication.isXiaomi && AKApplication.isFirstLogin() && null == AKApplication.getTopActivity()) {
            if (AppConfigManager.getInstance().isOpenForeground()) {
                Log.i(logTag, "startAKCoreServiceForVoip startAKCoreService for xiaomi or isOpenForeground");
                AKApplication.foregroundServiceRequested = true;
                startAKCoreServiceForVoip(ctx);
            }
            Log.i(logTag, "drop startAKCoreService");
        } else {
            if (AppConfigManager.getInstance().isOpenForeground()) {
                Log.i(logTag, "startAKCoreService for isOpenForeground");
                AKApplication.foregroundServiceRequested = true;
                startAKCoreServiceForVoip(ctx);
            } else {
                Intent intent = new Intent(ctx, AKCoreService.class);
                intent.putExtra("launch-mode", "key.check.self");
                // startService can throw, for example when the app is in the background on API 26
                // and later. A failure is only logged, so the caller cannot tell whether the
                // service started.
                try {
                    ctx.startService(intent);
                } catch (Exception e) {
                    Log.e(logTag, "start service failed,reason is " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts AKCoreService with the same launch-mode extra as the plain path. Any exception is
     * caught and logged.
     */
    public static void startAKCoreServiceForVoip(Context ctx) {
        Intent intent = new Intent(ctx, AKCoreService.class);
        intent.putExtra("launch-mode", "key.check.self");
        try {
            Log.debug(logTag, "startAKCoreServiceForVoip:" + judgeThePermission(Manifest.permission.RECORD_AUDIO));
            // On API 34 and later, a foreground start is attempted only when RECORD_AUDIO is
            // granted and the device is not Xiaomi. Otherwise the stored foreground settings and
            // the request flag are cleared, so later calls to startAKCoreService take its plain
            // startService branch.
            if (Build.VERSION.SDK_INT >= 34 && (!judgeThePermission(Manifest.permission.RECORD_AUDIO) || AKApplication.isXiaomi)) {
                AppConfigManager.getInstance().setOpenForeground(false);
                AppConfigManager.getInstance().setHadStartForeground(false);
                AKApplication.foregroundServiceRequested = false;
                ctx.startService(intent);
            } else {
                // startForegroundService exists only from API 26 (O). Older devices must use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ctx.startForegroundService(intent);
                else
                    ctx.startService(intent);
            }
        } catch (Exception e) {
            Log.e(logTag, "start service failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts the intent and suppresses the transition animation by passing zero for both enter and
     * exit.
     */
    public static void startActivityWithoutAnimation(Activity current, Intent intent) {
        if (current == null || intent == null) {
            Log.w(logTag, "illegal params:" + current + "," + intent);
            return;
        }
        current.startActivity(intent);
        current.overridePendingTransition(0, 0);
    }

    /**
     * CLEAR_TOP brings an existing approval screen forward instead of stacking a second one.
     */
    public static void startApprovalNotificatinActivity(Activity last) {
        Intent intent = new Intent(appContext, ApprovalNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        last.startActivity(intent);
        last.overridePendingTransition(0, 0);
    }

    public static void startArticleListActivity(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        // The article list and channel info screens read their id under the same extra key.
        intent.putExtra("12CFF710F2357181", groupId);
        launchActivity(activity, intent);
    }

    public static void startArticleViewActivity(IMMessage.ArticleMsgInfo mkMsgInfo, Activity activity) {
        if (activity == null || mkMsgInfo == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "5ededa3c69349f30");
        intent.putExtra("a-m-k", mkMsgInfo);
        activity.startActivity(intent);
    }

    public static void startBotChatActivity(Activity activity, String aimBot, ChatMessage msg, String key) {
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "bot");
        intent.putExtra("aim_user", aimBot);
        if (null != msg) {
            // The message is put in the temporary store and also attached to the intent, so the
            // chat screen can find it either way.
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose", key);
        launchActivity(activity, intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startBotInfoActivity(Activity activity, String botId) {
        Intent intent = new Intent(activity, BotInfoActivity.class);
        intent.putExtra("40AD75F28615AD86", botId);
        launchActivity(activity, intent);
    }

    public static void startBotListActivity(Activity activity) {
        Intent intent = new Intent(activity, BotListActivity.class);
        launchActivity(activity, intent);
    }

    public static void startCallPhone(IBaseActivity base, String phoneNo) {
        // ACTION_DIAL only opens the dialer with the number filled in. The call itself is left to
        // the user, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(base.getActivity(), intent);
    }

    public static void startChannelChatActivity(Activity activity, String aimChannelId, ChatMessage msg, String key) {
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "channel");
        intent.putExtra("aim_user", aimChannelId);
        if (null != msg) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg);
            // File and card messages cannot go to a channel. A toast is shown and no screen is
            // started. The message is already in the temporary store by this point.
            if ("file".equals(msg.getType()) || "card".equals(msg.getType())) {
                final String tip = StringResUtils.getStrByResId(R.string.channel_not_support_the_msg);
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(tip));
                return;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose", key);
        // Unlike the bot and feedback variants, this one calls startActivity directly rather than
        // launchActivity.
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startChannelInfoActivity(Activity activity, String channelId) {
        Intent intent = new Intent(activity, ChannelInfoActivity.class);
        intent.putExtra("12CFF710F2357181", channelId);
        launchActivity(activity, intent);
    }

    public static void startChannelListActivity(Activity activity) {
        Intent intent = new Intent(activity, ChannelListActivity.class);
        launchActivity(activity, intent);
    }

    public static void startChatActivity(Activity activity, String aimUser, ChatMessage msg, String key, String title) {
        // Passes null for the extra argument of the six-argument overload.
        AkeyChatUtils.startChatActivity(activity, aimUser, msg, key, null, title);
    }

    public static void startChooseDepartmentActivity(IBaseActivity base) {
        Intent intent = new Intent();
        intent.setClass(appContext, OrganizationSelectActivity.class);
        intent.putExtra("purpose", "choose_department");
        launchActivity(base.getActivity(), intent);
    }

    public static void startChooseEnterpriseActivity(Activity last, String key) {
        if (last == null) {
            Log.w(logTag, "last activity is null");
            return;
        }
        Intent intent = new Intent(last, NewChooseEnterpriseActivity.class);
        if (null != key)
            intent.putExtra("purpose", key);
        last.startActivity(intent);
    }

    public static void startCloudDriverActivity(IBaseActivity activity, String purpose, String aimGroup, long dir_id, boolean is_choose_user_from_user_list) {
        Intent intent = new Intent(activity.getContext(), AttachManageActivity.class);
        intent.putExtra("purpose", purpose);
        intent.putExtra("with", aimGroup);
        // directory_id is sent only for the "ak_cloud_check" purpose, so other purposes ignore
        // dir_id.
        if ("ak_cloud_check".equals(purpose)) {
            intent.putExtra("directory_id", dir_id);
        }
        // flag 2 marks that users are being chosen from a user list.
        if (is_choose_user_from_user_list) {
            intent.putExtra("flag", 2);
        }
        launchActivity(activity.getActivity(), intent);
    }

    public static void startFeedBackActivity(Activity activity, String aimUser, String key, ChatMessage msg) {
        // The feedback event is sent before the chat screen is launched.
        EventBusHelper.sendEvent(new FeedbackStartEvent());
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "feedback");
        intent.putExtra("aim_user", aimUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose", key);
        if (null != msg) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key", msg);
        }
        launchActivity(activity, intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startFileDownloadActivity(IBaseActivity base, int fragmentToDisplay) {
        if (base == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(base.getContext(), FileDownloadActivity.class);
        // Tells the download screen which fragment to show first.
        intent.putExtra("DEFAULT_FRAGMENT", fragmentToDisplay);
        launchActivity(base.getActivity(), intent);
    }

    public static void startFilePickActivity(Activity activity, String type) {
        // The flag is set before the picker opens and is not reset here, even when the launch
        // throws.
        AKApplication.isSelectingFile = true;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (type == null)
                intent.setType("*/*");
            else
                intent.setType(type);
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picked file comes back with request code 13.
            activity.startActivityForResult(intent, 13);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startFolderPreviewActivity(IBaseActivity base, String chatMsgKey, String folderMsgKey, boolean canOnlyRead) {
        Intent intent = new Intent(base.getContext(), FolderPreviewActivity.class);
        intent.putExtra("message.im.key", chatMsgKey);
        intent.putExtra("folder_key", folderMsgKey);
        // When canOnlyRead is true, the folder preview opens read-only.
        intent.putExtra("only_read", canOnlyRead);
        launchActivity(base.getActivity(), intent);
    }

    public static void startGroupInfoOrGroupPreviewActivity(Activity activity, String aimGroup) {
        // An empty group name is rejected the same way as a null one.
        if (activity == null || TextUtils.isEmpty(aimGroup)) {
            Log.w(logTag, "illegal params:" + aimGroup);
            return;
        }
        Intent intent = new Intent();
        // A group that does not exist locally opens the preview screen. A known group opens the
        // info screen. Both receive the name under aim_group.
        if (!GroupManager.getInstance().isGroupExist(aimGroup)) {
            intent.setClass(activity, GroupPreviewActivity.class);
            intent.putExtra("aim_group", aimGroup);
        } else {
            intent.setClass(activity, GroupInfoActivity.class);
            intent.putExtra("aim_group", aimGroup);
        }
        activity.startActivity(intent);
    }

    public static void startGroupReviewActivity(IBaseActivity base, String currentLoginId) {
        Intent intent = new Intent(base.getActivity(), GroupReviewActivity.class);
        intent.putExtra("aim_group", currentLoginId);
        launchActivity(base.getActivity(), intent);
    }

    public static void startImageActivityOpenFile(Activity activity, String f_key) {
        startImageActivity(activity, f_key, "file");
    }

    public static void startImageActivityOpenHttp(Activity activity, String url) {
        startImageActivity(activity, url, "http");
    }

    /**
     * The rotation check runs on the io scheduler and delivers to the main thread. A progress
     * dialog is shown from subscription until the result is handled.
     */
    public static void startImageChooseActivity(File image, final IBaseActivity base, final Function1<String, String> callback) {
        checkImageRotation(base.getContext(), image).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                    .subscribe(new ResultObserver<File>() {
                                                        @Override
                                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                                            super.onSubscribe(d);
                                                            base.showPGDialog(ResourceUtils.getString(base.getContext(), R.string.handling_picture_hint));
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            super.onError(e);
                                                            // On failure the callback gets an empty string, and
                                                            // the progress dialog is closed.
                                                            if (callback != null)
                                                                callback.invoke("");
                                                            base.dismissPGDialog();
                                                        }

                                                        @Override
                                                        public void onNext(File file) {
                                                            if (image != null && base != null) {
                                                                // The preview receives the path of the image passed
                                                                // in, as a one-element list. It answers with request
                                                                // code 17.
                                                                Intent data = new Intent(base.getContext(), ImageSelectPreviewActivity.class);
                                                                ArrayList<String> imStr = new ArrayList<String>(1);
                                                                imStr.add(image.getAbsolutePath());
                                                                data.putStringArrayListExtra("photodata", imStr);
                                                                base.getActivity().startActivityForResult(data, 17);
                                                                base.dismissPGDialog();
                                                            } else {
                                                                Log.w(logTag, "article or base is null:" + String.valueOf(base));
                                                                if (callback != null)
                                                                    callback.invoke("");
                                                            }
                                                        }
                                                    });
    }

    public static void startInputPasswordActivity(IBaseActivity base, String key) {
        Intent intent = new Intent(base.getContext(), InputPasswordActivity.class);
        intent.putExtra("purpose", key);
        launchActivity(base.getActivity(), intent);
    }

    public static void startInputPhoneActivity(IBaseActivity base, String key) {
        Intent intent = new Intent(base.getContext(), InputPhoneActivity.class);
        intent.putExtra("purpose", key);
        launchActivity(base.getActivity(), intent);
    }

    public static void startInputProfilesActivity(IBaseActivity base, String purpose) {
        Intent intent = new Intent(base.getContext(), InputProfilesActivity.class);
        intent.putExtra("purpose", purpose);
        launchActivity(base.getActivity(), intent);
    }

    public static void startInputSMSCodeActivity(IBaseActivity base, String key) {
        Intent intent = new Intent(base.getContext(), InputSMSCodeActivity.class);
        intent.putExtra("purpose", key);
        launchActivity(base.getActivity(), intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void startJobService(IBaseActivity base) {
        // The scheduler is obtained only while the app is exempt from battery optimizations. It is
        // fetched once and kept in the static field.
        if (!isIgnoringBatteryOptimizations()) {
            Log.w(logTag, "not ignore battery optimize cancel job service");
            return;
        }
        if (jobScheduler == null)
            jobScheduler = ((JobScheduler) base.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE));
    }

    public static void startLabelActivity(IBaseActivity base) {
        // Offline server mode shows the server-off dialog instead of the label screen.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(base.getActivity());
            return;
        }
        if (base == null) {
            Log.w(logTag, "parent activity is null return");
            return;
        }
        Intent intent = new Intent(base.getContext(), LabelActivity.class);
        launchActivity(base.getActivity(), intent);
    }

    /**
     * Opens the launcher as a MAIN/LAUNCHER entry. The caller's intent, if any, travels as an
     * extra under enter_main_activity_purpose_key.
     */
    public static void startLauncherActivityIntent(Intent purpose, Context context) {
        Intent intent = new Intent(context, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (null != purpose) {
            intent.putExtra("enter_main_activity_purpose_key", purpose);
        }

        context.startActivity(intent);
    }

    /**
     * Same extra as the generic launcher path, but with only NEW_TASK and no launcher action or
     * category. NEW_TASK is needed when context is not an Activity.
     */
    public static void startLauncherActivityIntentForMeizu(Intent purpose, Context context) {
        Intent intent = new Intent(context, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != purpose) {
            intent.putExtra("enter_main_activity_purpose_key", purpose);
        }

        context.startActivity(intent);
    }

    public static void startNewBroadcastActivity(Activity last, ArrayList<String> uname) {
        Intent intent = new Intent(last, NewBroadcastActivity.class);
        intent.putExtra("aim_user_list", uname);
        last.startActivity(intent);
    }

    public static void startNotificatinListActivity(Activity last) {
        Intent intent = new Intent(appContext, NotificationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        last.startActivity(intent);
        last.overridePendingTransition(0, 0);
    }

    public static void startOrgEditActivity(String pose, Activity last) {
        if (last == null) {
            Log.w(logTag, "parent activity is null return");
            return;
        }
        Intent intent = new Intent(last, OrganizationEditActivity.class);
        intent.putExtra("purpose", pose);
        last.startActivity(intent);
    }

    /**
     * If no app can handle the URI, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void startOutsideWeb(String href, Activity last) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(href);
        intent.setData(content_url);
        last.startActivity(intent);
    }

    /**
     * The user's name is sent under "name" and the profile under "info".
     */
    public static void startQRCodeActivity(Activity base, String type, String aimUser, String profile) {
        Intent intent = new Intent();
        intent.setClass(appContext, QRCodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("info", profile);
        intent.putExtra("name", aimUser);
        launchActivity(base, intent);
    }

    private static int DEFAULT_REQUEST_CODE = 0x37;
    public static void startQRCodeScanActivity(final IBaseActivity iBaseActivity, final String purpose) {
        // This result is used only when the camera is not yet granted. It decides whether the
        // system request is made at all.
        final boolean shouldRequest = AkeyChatUtils.handlePermissionDenied(iBaseActivity,
                ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        final boolean result = judgeThePermission(Manifest.permission.CAMERA);
        if (result){
            final Intent intent = new Intent(iBaseActivity.getContext(), CaptureActivity.class);
            intent.putExtra("purpose",purpose);
            launchIntentWithDefaultCode(iBaseActivity.getActivity(),intent);
        } else if (shouldRequest) {
            // Bound to ON_DESTROY, so a result that arrives after the activity is destroyed does
            // not launch the scanner. getActivity() must be a LifecycleOwner or the cast throws.
            iBaseActivity.requestPermission(Manifest.permission.CAMERA)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) iBaseActivity.getActivity(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new ResultObserver<Boolean>(){
                        @Override
                        public void onNext(Boolean granted) {
                            if (granted) {
                                final Intent intent = new Intent(iBaseActivity.getContext(), CaptureActivity.class);
                                intent.putExtra("purpose", purpose);
                                launchIntentWithDefaultCode(iBaseActivity.getActivity(), intent);
                            } else {
                                // A denial is stored in MMKV with the permission name as the key.
                                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA,false);
                            }
                        }
                    });
        }

    }

    public static void startSearchActivity(Activity activity, String classifyType, boolean canClassify) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type",classifyType);
        intent.putExtra("EXTRA_IS_CLASSIFY",canClassify);
        activity.startActivity(intent);
        // Zero resources turn off the transition animation.
        activity.overridePendingTransition(0, 0);
    }

    public static void startSelectCountry(Activity activity) {
        final Intent intent = new Intent(activity, SelectCountryActivity.class);
        startActivityForResult2(activity, intent, 25);
    }

    public static void startSelectGroupMembers4DLP(IBaseActivity iBaseActivity, String purpose, final ArrayList<String> forbiddenUsers, final int max) {
        final Intent intent = new Intent();
        // Set through the application context, but started from the caller's activity, so no
        // NEW_TASK flag is needed.
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("aim_group", purpose);
        intent.putExtra("radioMode", false);
        intent.putStringArrayListExtra("forbidden_list", forbiddenUsers);
        intent.putExtra("EXTRA_INT_MAX_COUNT", max);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        intent.putExtra("extra_back_text", ResourceUtils.getString(iBaseActivity.getContext(), R.string.group_member));
        intent.putExtra("extra_data_source","ds_group_members");
        intent.putExtra("extra_remove_me", true);
        startActivityForResult2(iBaseActivity.getActivity(), intent, 16);
    }
    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSelectImageActivity(IBaseActivity iBaseActivity,String purpose,int maxNum) {
        if(iBaseActivity == null){
            Log.w(logTag,"i-base is null do not start select image activity");
            return;
        }
        final int permissionResult = checkPermissionsResult();
        // A result of 0 takes the permission-request path. Any other value opens the grid straight
        // away, and a value of 2 is passed to the grid as READ_MEDIA_VISUAL_USER_SELECTED.
        if (permissionResult == 0){
            final boolean desc = handlePermissionDenied(iBaseActivity,
                    ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_store, AKApplication.getAppName())
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
            if (desc) {
                // The request result is passed on to startImageGrid, which decides whether the
                // grid opens.
                getRequestWriteAndReadPermissions(iBaseActivity.getRxPermissions()).subscribe(integer -> startImageGrid(iBaseActivity,purpose,maxNum,integer));
            }
        }else {
            final Intent i = new Intent(iBaseActivity.getContext(), ImageGridViewActivity.class);
            // Purpose is added only when non-empty.
            if (!TextUtils.isEmpty(purpose)) {
                i.putExtra("purpose", purpose);
            }
            // A negative maxNum adds no extra, so the grid uses its own limit.
            if (maxNum >= 0){
                i.putExtra("maxNum",maxNum);
            }
            i.putExtra("READ_MEDIA_VISUAL_USER_SELECTED", permissionResult == 2);
            iBaseActivity.getActivity().startActivityForResult(i, 17);
        }
    }

    public static void startSelectUserActivity(IBaseActivity iBaseActivity, final ArrayList<String> forbiddenUsers, boolean radioMode) {
        final Intent i = new Intent();
        i.setClass(appContext, AddressBookActivity.class);
        i.putExtra("purpose","select_any_users");
        i.putExtra("radioMode",radioMode);
        i.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        i.putStringArrayListExtra("forbidden_list",forbiddenUsers);
        startActivityForResult2(iBaseActivity.getActivity(), i, 16);
    }

    public static void startSendSMS(Activity activity, String number, String body) {
        // The number goes into a smsto: URI, and a body is added only when non-empty. NEW_TASK is
        // set on the SMS intent.
        final Intent msg = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        if (!TextUtils.isEmpty(body)) {
            msg.putExtra("sms_body", body);
        }
        msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(msg);
    }

    public static void startShareWebViewActivity(Akeychat.AKWebShare akShareKey, Activity activity) {
        // Both the share key and the activity are required. If either is null, only a warning is
        // logged.
        if (null == activity || null == akShareKey) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }

        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-share-web");
        intent.putExtra("ak-s-w-k", akShareKey);
        activity.startActivity(intent);
    }

    public static void startSonicWebActivity(String url, int code, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
    }

    public static void startTargetActivityForOpenFile(Activity activity, String type, Uri uri, ResolveInfo ri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An explicit component from the given ResolveInfo pins the target app. Read
            // permission on the URI is granted to it.
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            intent.setDataAndType(uri, type);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, "startTargetActivityForOpenFile failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void startUserInfoActivity(Activity activity, String jid) {
        if (null == activity || TextUtils.isEmpty(jid)) {
            Log.w(logTag, "illegal params:" + jid);
            return;
        }

        // Opening your own JID shows ProfileActivity instead of NewUserInfoActivity.
        if (UserManager.getInstance().isUserMebyJID(jid)) {
            activity.startActivity(new Intent(activity, ProfileActivity.class));
            return;
        }

        final Intent intent = new Intent(activity, NewUserInfoActivity.class);
        // Set to true only when the caller is the QR scanner activity.
        intent.putExtra("is_scan_add", activity instanceof CaptureActivity);
        intent.putExtra("aim_user", jid);
        // Replaces the component with the same class and does not change the target.
        intent.setClass(appContext, NewUserInfoActivity.class);
        activity.startActivity(intent);
    }

    public static void startVideoPreviewActivity(Activity activity, ChatMessage chatMessage) {
        Intent i = new Intent();
        // The intent carries only the message's unique id, so the message must be put into the
        // temp store before the preview starts.
        MessageManager.addOneMsgIntoTmp(chatMessage);
        i.putExtra("message.im.key", chatMessage.getUniqueId());
        i.setClass(appContext, VideoPreviewActivity.class);
        activity.startActivity(i);
    }

    @SuppressLint("CheckResult")
    public static void startVideoRecord(IBaseActivity iBaseActivity) {
        if (iBaseActivity == null) {
            Log.w(logTag, "illegal activity");
            return;
        }
        final boolean hasAuth = judgeThePermission(Manifest.permission.RECORD_AUDIO);
        final boolean hasCameraPermission = judgeThePermission(Manifest.permission.CAMERA);
        // Recording starts only when both audio and camera are granted.
        if (hasAuth && hasCameraPermission) {
            Intent i = new Intent();
            i.setClass(appContext, NewMediaRecordActivity.class);
            i.putExtra("oem", "carrot");
            iBaseActivity.getActivity().startActivityForResult(i, 14);
            // Turns off the transition animation into the recorder.
            iBaseActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            final boolean shouldRequest = AkeyChatUtils.handlePermissionDenied(iBaseActivity,
                    ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_audio, AKApplication.getAppName()),
                    Manifest.permission.RECORD_AUDIO, true);
            // Audio is asked for first. The camera branch below runs only when audio is already
            // granted and the camera is not.
            if(!hasAuth) {
                if (shouldRequest) {
                    // The audio result waits 300 ms on the io scheduler, then goes back to the
                    // main thread before onCameraPermissionResult runs.
                    iBaseActivity.getRxPermissions()
                            .request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                            .map(new Function<Boolean, Boolean>() {
                                @Override
                                public Boolean apply(Boolean aBoolean) throws Exception {
                                    Thread.sleep(300);
                                    return aBoolean;
                                }
                            })
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(granted -> onCameraPermissionResult(iBaseActivity, granted));
                }
            } else {
                final boolean shouldRequestForCamera = handlePermissionDenied(iBaseActivity,
                        ResourceUtils.getString(iBaseActivity.getContext(), R.string.boxtalk_request_camera, AKApplication.getAppName()),
                        Manifest.permission.CAMERA, true);
                if (shouldRequestForCamera) {
                    iBaseActivity.getRxPermissions()
                            .request(Manifest.permission.CAMERA)
                            .subscribe(granted -> startRecordActivityOnCameraPermission(iBaseActivity, granted));
                }

            }
        }
    }

    public static void startVoIPInviteActivity(Activity activity,String gid) {
        final Intent i = new Intent(activity,UserListActivity.class);
        i.putExtra("purpose","voip_invite");
        i.putExtra("aim_group",gid);
        activity.startActivity(i);
    }

    public static void startVoterActivity(Activity activity, long vid, GroupUser gu, String aimGroup) {
        // A vid of -1 starts nothing. A null gu is not checked and would throw on getName.
        if(-1 == vid)
            return;
        final Intent intent = new Intent(activity, VoterActivity.class);
        intent.putExtra("aim_user",gu.getName());
        // aim_user comes from the group user's name and aim_group from the caller.
        intent.putExtra("aim_group", aimGroup);
        intent.putExtra("vote_id",vid);
        activity.startActivity(intent);
    }

    public static void startWebActivity(String url, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }

        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        activity.startActivity(intent);
    }

    public static void startWebActivityForBotMenu(String url, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start bot menu activity");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "bot-menu");
        intent.putExtra("ak-url-k", url);
        activity.startActivity(intent);
    }

    public static void startWebActivityForWorkSpace(String url, Activity activity) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start workspace activity");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "work-space");
        intent.putExtra("ak-url-k", url);
        activity.startActivity(intent);
    }

    public static void startWorkflowApplyActivity(String pwfId, Activity activity) {
        final Intent intent = new Intent(appContext, WorkflowApplyActivity.class);
        intent.putExtra("purpose",pwfId);
        launchIntentWithDefaultCode(activity,intent);
    }

    public static void startWorkflowSelectActivity(String url, String name, Activity activity) {
        final Intent intent = new Intent(appContext,WorkflowSelectActivity.class);
        intent.putExtra(Constants.PRUPOSE_ARGS_ID,url);
        intent.putExtra(Constants.PRUPOSE_ARGS_NAME, name);
        startActivityForResult2(activity,intent,15);
    }

    public static void startZMWebActivity(String url, Activity activity, String nameKey, String mucName) {
        if (null == activity || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        intent.putExtra("name-key", nameKey);
        intent.putExtra("chat_type", mucName);
        activity.startActivity(intent);
    }

    public static void switchToMainActivity(Activity activity){
        final Activity finishActivity = AKApplication.finishAllActivityExceptMainActivity();
        // Finishes every activity except the main one. MainActivity is started only when none is
        // returned or the returned one is already finishing. REORDER_TO_FRONT brings an existing
        // instance in the task forward instead of creating a new one.
        if (finishActivity == null || finishActivity.isFinishing()){
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    private static void handleDialogConfirm(Function1 callback, AKeyDialog dialog, View view) {
        // Without a callback the confirm button just closes the dialog. With a callback, the
        // dialog is left open for the callback to handle.
        if (callback == null) {
            dialog.dismiss();
        }else {
            callback.invoke(Boolean.TRUE);
        }
    }

    private static void fetchDiscoverServer(String url, ObservableEmitter e) throws Exception {
        // The checkpoint is set before the lookup so the manual discovery is tracked from its
        // start. Its result is forwarded to the emitter e.
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP");
        AKCDiscoverManager.Companion.getInstance().getServer(url, 1, result -> onDiscoverServerResponse(url,e,result),false,false);
    }

    private static void startActivityForResult2(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toCrop(Uri sourceFileUri, Uri destinationFileUri, Activity activity) {
        // Any old output at the destination is deleted first, so the crop does not leave stale
        // content behind.
        File file = new File(destinationFileUri.getPath());
        if (file.exists()) {
            file.delete();
        }
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);
        // 16:16 is a square 1:1 crop, shown through a circular dimmed overlay. The result is
        // capped at 500 by 500 pixels.
        UCrop.of(sourceFileUri, destinationFileUri)
                .withAspectRatio(16, 16)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start(activity);
    }

    public static void toRecentChatListForTransmit(IBaseActivity iBaseActivity) {
        final Intent i = new Intent();
        i.setClass(appContext, RecentChatListActivity.class);
        i.putExtra("purpose","dHJhbnNtaXRfbXNncw==");
        startActivityForResult2(iBaseActivity.getActivity(), i, 19);
    }

    /**
     * Builds a text file of all non-empty reviewer feedback for the group and hands it on as a
     * file message. Empty input of any kind ends in a toast or a log and sends nothing.
     */
    public static void transmitReviewFeedback(Group group, Akeychat.MucReviewInfo reviewInfo, Activity activity) {
        if (reviewInfo == null) {
            Log.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Log.w(logTag, "your group is null pls check it");
            return;
        }

        final Akeychat.MucReviewResult result = reviewInfo.getResult();
        if (null == result) {
            Log.w(logTag, "empty result");
            showToast(R.string.nothing_feedback);
            return;
        }

        final List<Akeychat.UserMucReviewResult> userReviewResultListList = result.getUserReviewResultListList();
        if (userReviewResultListList == null || userReviewResultListList.size() == 0) {
            Log.w(logTag, "empty vote list");
            showToast(R.string.nothing_feedback);
            return;
        }

        // Created only when the first reply with non-empty feedback is found. If it is still null
        // after the loop, there is nothing to write, so no file is made and only a toast is shown.
        StringBuilder feedbacks = null;
        for (Akeychat.UserMucReviewResult replyResult : userReviewResultListList) {
            if (!replyResult.hasFeedback()) {
                continue;
            }

            final String feedback = replyResult.getFeedback();
            if (TextUtils.isEmpty(feedback)) {
                continue;
            }

            if (null == feedbacks) {
                feedbacks = new StringBuilder();
            }

            final String userName = getMemberDisplayName(group, replyResult.getReviewer(), activity);
            // Each entry is "name : text" followed by a blank line, using CRLF pairs.
            feedbacks.append(userName).append(" : ").append(feedback).append("\r\n\r\n");
        }

        // Null here means every reply was missing feedback or had an empty one.
        if (null == feedbacks) {
            showToast(R.string.nothing_feedback);
            return;
        }

        String vs = handleFileName(reviewInfo.getSubject());

        // Keeps only the first 64 chars of the cleaned subject. A 100-char subject keeps chars 0
        // to 63 before it goes into the file name.
        if (vs.length() > 64) {
            vs = vs.substring(0, 64);
        }
        String fn = String.format(StringResUtils.getStrByResId(R.string.feedback_x_sub), vs);
        String path = FileUtil.getFilePathByWith(group.getName());
        File f = new File(path + fn);
        int i = 1;
        // Finds the first free file name by adding "-1", "-2" and so on to the trimmed subject.
        // For example, if the file for "Q" exists it tries "Q-1", then "Q-2". The suffix comes
        // after the 64-char cut, so the name part can be longer than 64.
        while (f.exists()) {
            String name = vs + "-" + i;
            fn = String.format(StringResUtils.getStrByResId(R.string.feedback_x_sub), name);
            f = new File(path + fn);
            ++i;
        }
        try {

            // Vault paths are written as raw bytes through AvatarPathUtils to the path FileUtil
            // maps them to. Other paths get the same text through FileUtil.write, replacing any
            // content.
            if (FileUtil.isVaultPath(f.getPath())) {
                AvatarPathUtils.write(new File(FileUtil.Companion.getPath(f.getPath())),feedbacks.toString().getBytes());
            }else {
                FileUtil.write(f, new String(feedbacks.toString().getBytes(), "utf-8"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("feedbackfile", "f path is " + f.getPath() + "," + "** ab is " + f.getAbsolutePath() + ", exist is " + FileUtil.isFileExist(f.getPath()) + FileUtil.isFileExist(f.getAbsolutePath()));
        // The feedback file is sent on as a file message marked "never_burn", then handed to the
        // transmit flow.
        final ChatMessage transmitMsg = MessageManager.getInstance().generateOneFileMessage(f.getPath(), null, null, "never_burn", "", null, false, false);
        prepareTransmitMsg(transmitMsg,activity);
    }

    public static void transmitToAKCloud(ChatMessage chatMessage, IBaseActivity iBaseActivity) {
        if (iBaseActivity != null) {
            iBaseActivity.showPGDialog(null, StringResUtils.getStrByResId(R.string.please_wait),true);
        }
        // The conversion runs on the io scheduler and results arrive on the main thread. The
        // progress dialog is dismissed in onNext, onError and onComplete, so on success it is
        // dismissed twice.
        Observable.just(chatMessage)
                .map(new Function<ChatMessage, ChatMessage>() {
                    @Override
                    public ChatMessage apply(ChatMessage cm) throws Exception {
                        final String type = cm.getType();
                        // Only image messages that have an attachment wait for the full image
                        // download. All other messages pass through unchanged.
                        if (cm.getAttachment() != null && "image".equals(type)) {
                            //确保大图下载完毕
                            boolean ok = FileUtil.downloadImageSource(cm);
                            if (!ok) {
                                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.download_failed)));
                                // Throwing sends the chain to onError, which skips
                                // makeCollectMessage and closes the dialog. The user has already
                                // been told through the toast event.
                                throw new Exception();
                            }else {
                                return cm;
                            }
                        }
                        return cm;
                    }
                })
                .map(cm -> makeCollectMessage(chatMessage,cm))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatMessage>() {
                    @Override
                    public void onComplete() {
                        if (iBaseActivity != null) {
                            iBaseActivity.dismissPGDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (iBaseActivity != null) {
                            iBaseActivity.dismissPGDialog();
                        }
                    }

                    @Override
                    public void onNext(ChatMessage cm) {
                        Log.i(logTag, "collect over,is main:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                        if (iBaseActivity != null) {
                            iBaseActivity.dismissPGDialog();
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }
                });
    }

    /**
     * Same flow as transmitReviewFeedback, but it reads voter results and voter names.
     */
    public static void transmitVoteFeedback(Group group, Akeychat.MucVoteInfo reviewInfo, Activity activity) {
        if (reviewInfo == null) {
            Log.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Log.w(logTag, "your group is null pls check it");
            return;
        }

        final Akeychat.MucVoteResult result = reviewInfo.getResult();
        if (null == result) {
            Log.w(logTag, "empty result");
            showToast(R.string.nothing_feedback);
            return;
        }

        final List<Akeychat.UserMucVoteResult> userReviewResultListList = result.getUserVoteResultListList();
        if (userReviewResultListList == null || userReviewResultListList.size() == 0) {
            Log.w(logTag, "empty vote list");
            showToast(R.string.nothing_feedback);
            return;
        }

        StringBuilder feedbacks = null;
        for (Akeychat.UserMucVoteResult replyResult : userReviewResultListList) {
            if (!replyResult.hasFeedback()) {
                continue;
            }

            final String feedback = replyResult.getFeedback();
            if (TextUtils.isEmpty(feedback)) {
                continue;
            }

            if (null == feedbacks) {
                feedbacks = new StringBuilder();
            }

            final String userName = getMemberDisplayName(group, replyResult.getVoter(), activity);
            feedbacks.append(userName).append(" : ").append(feedback).append("\r\n\r\n");
        }

        if (null == feedbacks) {
            showToast(R.string.nothing_feedback);
            return;
        }

        String vs = handleFileName(reviewInfo.getSubject());

        if (vs.length() > 64) {
            vs = vs.substring(0, 64);
        }
        String fn = String.format(StringResUtils.getStrByResId(R.string.feedback_x_sub), vs);
        String path = FileUtil.getFilePathByWith(group.getName());
        File f = new File(path + fn);
        int i = 1;
        // Same free-name search as for review feedback: "-1", "-2" and so on are added to the
        // trimmed subject until no file exists at that path.
        while (f.exists()) {
            String name = vs + "-" + i;
            fn = String.format(StringResUtils.getStrByResId(R.string.feedback_x_sub), name);
            f = new File(path + fn);
            ++i;
        }
        try {

            if (FileUtil.isVaultPath(f.getPath())) {
                AvatarPathUtils.write(new File(FileUtil.Companion.getPath(f.getPath())),feedbacks.toString().getBytes());
            }else {
                FileUtil.write(f, new String(feedbacks.toString().getBytes(), "utf-8"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ChatMessage transmitMsg = MessageManager.getInstance().generateOneFileMessage(f.getPath(), null, null, "never_burn", "", null, false, false);
        prepareTransmitMsg(transmitMsg,activity);
    }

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
	    throw new RuntimeException(StringResUtils.getStrByResId(R.string.can_read_info_from_qr_code));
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
        File decryptVaultFile = null;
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
                decryptVaultFile = FileUtil.copyVaultFileToTemp(zipFile);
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
        } finally {
            if (decryptVaultFile != null) decryptVaultFile.delete();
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
        observable.map(message -> checkBurnPermission(myJid,chatType,message)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new observer.ResultObserver<ChatMessage>() {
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
                    activitySupport.getIBaseActivity().showToast(StringResUtils.getStrByResId(R.string.cannot_get_file_path));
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
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringResUtils.getStrByResId(R.string.no_sec_mode_forbidden_send_msg)));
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
	        return StringResUtils.getStrByResId(R.string.msg_is_deleted_or_remote_destroied);
	    else
	        return "C-S-M-P";
    }

	/**
	 * Polls about once a second and stops after 9 sleeps (about 9 seconds) or once the connection
	 * is effective. It returns true either way, so callers cannot tell a timeout from success.
	 */
	private static Boolean waitForConnection(String ignored) throws Exception {
		int attempts=1;
		while(!XMPPConnectionManager.Companion.getInstance().isEffective()&&attempts<10) {
			attempts++;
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
                    .subscribe(new observer.ResultObserver<Boolean>() {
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
            Observable.just(origin).map(uri -> copyUriToAttachDir(activity,uri)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new observer.ResultObserver<Uri>() {
                @Override
                public void onError(Throwable e) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.can_t_use_crop));
                    e.printStackTrace();
                }

                @Override
                public void onNext(Uri uri) {
                    try {
                        toCrop(uri,dest,activity);
                    } catch (Exception e) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.can_t_use_crop));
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
                emitEmptyError(emitter);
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
                            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.file_can_not_sendto_customeservice));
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
            EventBusHelper.sendEvent(StringResUtils.getStrByResId(R.string.file_size_over_limit));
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

    /**
     * Does nothing when i is null. Touching outside the dialog cancels it, and the optional
     * listener is told. btn_1 takes a photo and btn_2 picks one; both handlers receive the dialog.
     */
    public static void showDialogChooseImage(final IBaseActivity i, DialogInterface.OnCancelListener onDialogCancelListener) {
        if (null == i) {
            Log.w(logTag, "null i base");
            return;
        }
        View inflate = LayoutInflater.from(appContext).inflate(
                R.layout.shoot_pic_or_select_dialog_layout, null);
        final AKeyDialog dialog = new AKeyDialog(i.getActivity());
        if (onDialogCancelListener != null)
            dialog.setOnCancelListener(onDialogCancelListener);
        dialog.setView(inflate).setViewWidth(236).setCanceledOnTouchOutside(true).show();
        Button btn_1 = inflate.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(v -> onCaptureImageClick(i,dialog,v));

        Button btn_2 = inflate.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(v -> onPickImageClick(i,dialog,v));
    }
    public static String getUnzipFolderPath(ChatMessage message) {
        if (message.getAttachment() != null) {
            message.getAttachment().isReadOnly();
        }
        // One folder per message: the cache folder of the chat partner plus the MD5 of the
        // message's unique id.
        return FileUtil.getCacheFileByWith(message.getWith()) + Md5Utils.MD5Encode(message.getUniqueId());
    }
    /**
     * The extras are passed on under the keys shown, and the screen is started with the default
     * request code.
     */
    public static void startFolderPreviewActivity(IBaseActivity i,String messageIMKey,String folderChatMessageIMKey
            ,String attachmentFilePath,String folderFilePath,boolean is_only_read) {
        Intent intent = new Intent(i.getContext(), FolderPreviewActivity.class);
        intent.putExtra("message.im.key", messageIMKey);
        intent.putExtra("folder_key", folderChatMessageIMKey);
        intent.putExtra("attachment.file.path.key",attachmentFilePath);
        intent.putExtra("folder_file_path",folderFilePath);
        intent.putExtra("only_read",is_only_read);
        launchIntentWithDefaultCode(i.getActivity(), intent);
    }
    public static void startSearchActivity(Activity activity, String from, boolean showPartnerType, String searchHint) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type", from);
        intent.putExtra("EXTRA_IS_CLASSIFY", showPartnerType);
        intent.putExtra("EXTRA_SEARCH_HINT", searchHint);
        intent.putExtra("add_user", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);//Disable animation of translation
    }
    public static void startVideoPreviewActivity(Activity activity,ChatMessage cb,String filePath){
        Intent intent = new Intent();
        // The intent carries only the unique id, so the message is put into MessageManager's
        // temporary store first.
        MessageManager.addOneMsgIntoTmp(cb);
        intent.putExtra("message.im.key",cb.getUniqueId());
        intent.putExtra("attachment.file.path.key",filePath);
        intent.setClass(appContext, VideoPreviewActivity.class);
        activity.startActivity(intent);
    }
    public static void startWebActivity(String url, Activity activity, boolean showMenu) {
        // A null activity or url only logs a warning and starts nothing.
        if (activity == null || url == null) {
            Log.w(logTag, "illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        intent.putExtra("web_forbidden_copy", showMenu);
        activity.startActivity(intent);
    }

    /**
     * Zero in either dimension is treated as 100dp so the ratio never divides by zero. With
     * density 2 (100dp = 200px, 150dp = 300px, 240dp = 480px): 400x200 gives {300, 200}, 100x400
     * gives {200, 480}, 300x400 gives {300, 400}, and 0x0 gives {200, 200}.
     */
    public static int[] calculateScaledSize(int imgWidth, int imgHeight) {
        final float imgRate;
        int adjustWidth = imgWidth == 0 ? dp100Px : imgWidth;
        int adjustHeight = imgHeight == 0 ? dp100Px : imgHeight;
        // width/height -> X/max; X = width*max/height
        imgRate = 1.0F * adjustWidth / adjustHeight;
        // Wide images get a width of 150dp or 100dp, and their height never drops below 100dp.
        if (imgRate > 1) {
            adjustWidth = adjustWidth > dp100Px ? dp150Px : dp100Px;
            adjustHeight = (int) (adjustWidth / imgRate);
            adjustHeight = adjustHeight > dp100PxSecondary ? adjustHeight : dp100PxSecondary;
        } else if (imgRate < 0.5) {
            adjustHeight = adjustHeight > dp100PxSecondary ? dp240Px : dp100PxSecondary;
            adjustWidth = (int) (dp240Px * imgRate);
            adjustWidth = adjustWidth > dp100Px ? adjustWidth : dp100Px;
        } else {
            adjustWidth = adjustWidth > dp100Px ? dp150Px : dp100Px;
            adjustHeight = (int) (adjustWidth / imgRate);
        }
        return new int[]{adjustWidth, adjustHeight};
    }

    /**
     * Shows a progress dialog, then decodes the bitmap on an IO thread. The result is handed to
     * the subscriber on the main thread.
     */
    public static void recogniseQRCode(Bitmap imgBitmap, IBaseActivity i, Activity activity) {
        i.showPGDialog(null, ResourceHelper.getStrByResId(R.string.recognising_qr__code));
        QrCodeUtils.readQRCodeInfoFromBitmapByRX(imgBitmap)
                .flatMap(text -> recogniseScannedQRCode(text)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(i,activity,false,null));
    }
    public static void openFile(Activity activity, String filePath){
        openFile(activity,filePath,null);
    }
    /**
     * Starts the address book for a result with request code 16. The hint is added only when it is
     * non-null.
     */
    public static void startSelectUserActivity(IBaseActivity i, ArrayList<String> users_filtered,
                                               boolean can_select_but_add_list, int maxCount,
                                               String hint_prfix) {
        Intent intent = new Intent();
        intent.setClass(appContext, AddressBookActivity.class);
        intent.putExtra("purpose","select_any_users");
        intent.putExtra("radioMode", can_select_but_add_list);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxCount);
        // When hint_prfix is null, no hint extra is set at all.
        if (hint_prfix != null)
            intent.putExtra("hint_prefix", hint_prfix);
        intent.putStringArrayListExtra("forbidden_list", users_filtered);
        startActivityForResult2(i.getActivity(),intent,16);
    }
    public static void openFile(Activity activity, String filePath, String fileName){
        openFile(activity,filePath,null,fileName);
    }
    public static String getLan(){
        return getLan(false);
    }
    public static void startUserInfoActivity(Activity activity, String user_jid, int mode, String user_name) {
        // A null activity or an empty jid only logs a warning.
        if (activity == null || TextUtils.isEmpty(user_jid)) {
            Log.w(logTag, "illegal params:" + user_jid);
            return;
        }
        // The current user gets ProfileActivity, and no extras are passed to it.
        if (UserManager.getInstance().isUserMebyJID(user_jid)) {
            activity.startActivity(new Intent(activity, ProfileActivity.class));
        } else {
            Intent intent = new Intent(activity, NewUserInfoActivity.class);
            intent.putExtra("aim_user", user_jid);
            intent.putExtra("group_mode", mode);
            intent.putExtra("group_name_key", user_name);
            intent.setClass(appContext, NewUserInfoActivity.class);
            activity.startActivity(intent);
        }
    }

    @SuppressLint("CheckResult")
    @TargetApi(16)
    public static void startSelectImageActivity(IBaseActivity i, String from) {
        startSelectImageActivity(i, from, -1);
    }

    /**
     * With useAppServer, the baseUrl argument is ignored. The URL is rebuilt from the configured
     * scheme, host and port, and the access token is attached. Otherwise the given baseUrl is used
     * without a token. Retrofit rejects a base URL that does not end in "/".
     */
    public static Retrofit baseApi(boolean useAppServer, String baseUrl) {
        String appSrvHost = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int appSrvPort = AppConfigManager.getInstance().getServer().getAppSrvPort();
        OkHttpClient.Builder okHttpClientBuilder;
        if (useAppServer) {
            baseUrl = AppConfigManager.getInstance().getServer().getSvrUrltype() + appSrvHost + ":" + appSrvPort + "/";
            okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), false);
        } else {
            okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(baseUrl, null, false);
        }
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Connect, read and write each time out after 5 seconds.
        OkHttpClient client = okHttpClientBuilder.connectTimeout(5000L, unit).readTimeout(5000L, unit).writeTimeout(5000L, unit)
                .build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create()).build();
    }

    /**
     * Same client settings as baseApi without the app server. The URL is used as given, with no
     * access token, so it must end in "/" for Retrofit.
     */
    public static Retrofit boxtalkBaseApi(String baseUrl) {
        OkHttpClient.Builder okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(baseUrl, null, false);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        OkHttpClient client = okHttpClientBuilder.connectTimeout(5000L, unit).readTimeout(5000L, unit).writeTimeout(5000L, unit)
                .build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create()).build();
    }

    /**
     * Calls cb with true only when the second request reports at least one match. A null or blank
     * single name is answered with false before any request. A failure while reading the names is
     * logged, and the check still goes ahead.
     */
    public static void checkNickName(AutoDisposeConverter<ImageTokenResult> atd, AutoDisposeConverter<CheckImgResult> ugcATD, final JSONArray user_names, final String DEFAULT_DICT, Object user_or_group, final boolean current_if_error, final Function1<Boolean, String> cb) {
        try {
            if (user_names.size() == 1) {
                String username = user_names.getString(0);
                Log.debug(logTag,"checkNickName:"+username+"****");
                if (username == null) {
                    cb.invoke(false);
                    return;
                }
                    if (TextUtils.isEmpty(username.trim())) {
                    cb.invoke(false);
                    return;
                }
            }
        }catch (Exception e){
            Log.e(logTag, "checkNickName failed,e:" + e.getMessage());
            AkeyChatUtils.logException(e);
        }
        // If building the parameters throws, param is still sent with whatever fields were already
        // set.
        JSONObject param = new JSONObject();
        try {
            String enterpriseId = AppConfigManager.getInstance().getServer().getEnterpriseId();
            User me = UserManager.getInstance().getUserMe();
            param.put("api", "sensitiveWordsDetector");
            param.put("tenant", "mx_mx");
            param.put("textList", user_names);
            param.put("dict", "mx_check_words");
            param.put("triggerUser", AppConfigManager.getInstance().getUsername());
            param.put("triggerTenant", "mx_" + enterpriseId);
            param.put("scene", DEFAULT_DICT);
            JSONObject args = new JSONObject();
            args.put("triggerUserAKeyId", me.getAkeyId());
            // Both phone numbers are encrypted with the same key and IV pair, fetched once for
            // this request.
            byte[] rawKey = AKeyManager.getInstance().getSensitiveKey(AKCAppConfiguration.instance.getSurveillanceKey4());
            byte[] raw_iv = AKeyManager.getInstance().getSensitiveVi(AKCAppConfiguration.instance.getSurveillanceIv4());
            args.put("triggerUserPhone", EncryptUtils.encrypt(me.getPhone(), rawKey, raw_iv));
            // Target fields start as empty strings so the keys are always present. A User target
            // fills the user fields, a Group target fills only the group fields, and any other
            // object leaves them all empty.
            args.put("targetUserPhone", "");
            args.put("targetUserAKeyId", "");
            args.put("targetUserName", "");
            args.put("targetGroupAKeyId", "");
            args.put("targetGroupName", "");
            if(user_or_group instanceof User){
                User targetUser = (User) user_or_group;
                args.put("targetUserPhone", EncryptUtils.encrypt(targetUser.getPhone(), rawKey, raw_iv));
                args.put("targetUserAKeyId", targetUser.getAkeyId());
                args.put("targetUserName", targetUser.getName());
            }else if(user_or_group instanceof Group){
                Group g = (Group)user_or_group;
                args.put("targetGroupAKeyId",g.getAkeyId());
                args.put("targetGroupName",g.getName());
            }
            args.put("triggerType", "app");
            param.put("sceneArgs", args);
        }catch (Exception e){
            AkeyChatUtils.logException(e);
        }
        String base="nickname";
        // There are two steps. First a token is fetched; only a return code of 0 leads to the
        // actual name check, and any other code or error answers false.
        getCheckApiToken(base, param.toJSONString(),current_if_error).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(atd).subscribe(new ResultObserver<ImageTokenResult>() {
            @Override
            public void onNext(ImageTokenResult itr) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "0");
                    put("res", "" + itr.getReturn_code());
                    put("tex", itr.getDescription());
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                try {
                    if (itr.getReturn_code() == 0) {
                        checkNickName(itr, param.toJSONString(),current_if_error).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(ugcATD).subscribe(new ResultObserver<CheckImgResult>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                cb.invoke(false);
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "1");
                                    put("res", "-2");
                                    put("tex", e.getMessage());
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                            }

                            @Override
                            public void onNext(CheckImgResult ugcImgResult) {
                                // A null data object or a null or empty match array counts as no
                                // match.
                                boolean matched = (ugcImgResult.getData() != null && ugcImgResult.getData().getMatch() != null && ugcImgResult.getData().getMatch().length > 0);
                                if (!matched) {
                                    String resultString = JSON.toJSONString(ugcImgResult);
                                    Log.i(logTag, "checkNickName failed:" + resultString);
                                }
                                cb.invoke(matched);
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "1");
                                    // When a match is found, -1 is logged in place of the server
                                    // code.
                                    put("res", matched ? "-1" : "" + ugcImgResult.getCode());
                                    put("tex", ugcImgResult.getMessage());
                                    put("msg",DEFAULT_DICT);
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                            }
                        });
                    } else {
                        String resultString = JSON.toJSONString(itr);
                        Log.i(logTag, "getCheckApiToken failed:" + resultString);
                        cb.invoke(false);
                    }
                } catch (Exception ex) {
                    // An exception thrown here is logged, and cb is not called for it.
                    AkeyChatUtils.logException(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "0");
                    put("res", "-1");
                    put("tex", e.getMessage());
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                e.printStackTrace();
                cb.invoke(false);
            }
        });
    }
    /**
     * Returns 0 on success and -1 on an IOException. Other exceptions are not caught here.
     */
    public static int unzipFolderArchive(ChatMessage message) {
        Attachment attachment = message.getAttachment();
        try {
            String base = getUnzipFolderPath(message);
            // Any earlier extraction is deleted first so that files from it cannot mix with the
            // new content.
            if (FileUtil.checkPathValid(base))FileUtil.deleteFile(base);
            ZipUtils.unZipFile(attachment.getSrcUri(), base);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * Opens the screen for session_type. A session type not listed here launches nothing.
     */
    public static void startChatActivity(Activity activity, String sessionWith, ChatMessage cb, String session_type, AKTopic akTopic, String extra_source, ArrayList<ChatMessage> chatMessagesIMKeyArray) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("message.im.key.array", chatMessagesIMKeyArray);
        // The waiting transmit list is cleared before any check, so it is cleared even when no
        // screen opens.
        MessageManager.getInstance().clearWaitingTransmitList();
        if ("single".equals(session_type) || "unstable".equals(session_type)) {
            // Single and unstable sessions open only for a known contact or for the current user;
            // otherwise this returns silently.
            if (!UserManager.getInstance().contactersContainsKey(sessionWith) && !UserManager.getInstance().isUserMebyJID(sessionWith)) {
                return;
            }
            if ("single".equals(session_type)) {
                intent.setClass(appContext, ChatActivity.class);
                intent.putExtra("message.prop.chattype", "single");
                intent.putExtra("purpose",extra_source);
                intent.putExtra("aim_user", sessionWith);
                if (cb != null) {
                    // The message is registered with MessageManager before the assistant-file
                    // check, so it stays registered even when that check stops the launch.
                    MessageManager.addOneMsgIntoTmp(cb);
                    intent.putExtra("message.im.key", cb);
                    if (isAKeyAssistant(cb.getWith()) && "file".equals(cb.getType())) {
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.file_can_not_sendto_customeservice));
                        return;
                    }
                }
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                // A topic is passed on when given; CLEAR_TOP is added only when there is no topic.
                if (akTopic != null)
                    intent.putExtra("topic",akTopic.topic);
                else
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);//Disable animation of translation
            } else if ("unstable".equals(session_type)) {
                intent.setClass(appContext, NewUnStableChatActivity.class);
                intent.putExtra("message.prop.chattype", "unstable");
                String owner = UserManager.getInstance().getUserMe().getJID();
                intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(owner,sessionWith));
                intent.putExtra("aim_user", sessionWith);
                // setFlags replaces any flags on the intent instead of adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);//Disable animation of translation
            } else {
                Log.w(logTag, "other chat type");
            }
        } else if ("group".equals(session_type)) {
            // The group must be known to GroupManager under its simple name; otherwise nothing
            // opens.
            if (GroupManager.getInstance().groupExistsInGroupmanagerBySimplename(GroupManager.getInstance().getSimpleNameByGroupname(sessionWith))) {
                intent.setClass(appContext, GroupChatActivity.class);
                intent.putExtra("message.prop.chattype", "group");
                intent.putExtra("purpose",extra_source);
                intent.putExtra("aim_group", sessionWith);
                if (cb != null) {
                    MessageManager.addOneMsgIntoTmp(cb);
                    intent.putExtra("message.im.key", cb);
                }
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                if (akTopic != null)
                    intent.putExtra("topic",akTopic.topic);
                else
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);//Disable animation of translation
            } else {
                Log.w(logTag, "group is not exit " + sessionWith);
            }
        }else if("channel".equals(session_type) || "bot".equals(session_type)){
            boolean isChannel = "channel".equals(session_type);
            intent.setClass(appContext, ChatActivity.class);
            intent.putExtra("message.prop.chattype", isChannel? "channel" : "bot");
            // Only the part before the first "@" is kept as the target id.
            sessionWith = sessionWith.split("@")[0];
            intent.putExtra("aim_user", sessionWith);
            if (cb != null) {
                MessageManager.addOneMsgIntoTmp(cb);
                intent.putExtra("message.im.key", cb);
                // Because && binds tighter than ||, card messages are refused for bots as well as
                // channels, while file messages are refused only for channels.
                if(isChannel && "file".equals(cb.getType()) || "card".equals(cb.getType())){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(ResourceHelper.getStrByResId(R.string.channel_not_support_the_msg)));
                    return;
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            intent.putExtra("purpose",extra_source);
            launchIntentWithDefaultCode(activity, intent);
            activity.overridePendingTransition(0, 0);//Disable animation of translation
        }else if("approval_notice".equals(session_type)){
            startApprovalNotificatinActivity(activity);
            // The sender id is stored after the approval screen has been started.
            ApprovalNotificationManger.Companion.getInstance().setWith(sessionWith);
        }else if("session_type_notification".equals(session_type)){
            startNotificatinListActivity(activity);
        }else if("session_type_my_satellite".equals(session_type)){
            startSatelliteChat(activity);
        }
    }
    public static void wakeScreen(Context context) {
    }
    public static boolean needClearLoginTypeForCustomized(int loginType){
        return false;
    }
    public static boolean isNewPackage() {
        return false;
    }
    private static boolean isLogUploadAllowed(){
        return true;
    }

    public static boolean checkIsRootIfNecessary() {
        return false;
    }

    public static boolean oemNeedServerCertificateVerify(){
        return true;
    }

    private static void launchActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
