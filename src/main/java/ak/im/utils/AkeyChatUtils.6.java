package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ImageTokenResult;
import ak.im.module.LanResourceData;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKTools;
import app.smack.LoginErrorInfo;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.Observable;
import app.AppContextHolder;
import app.StringRes2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AkeyChatUtils {
    private static String logTag = "AkeyChatUtils";

    public static HashMap<String, Integer> errorResIds = new HashMap<>();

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
        String appName = ResourceUtils.getString(context,StringRes2.app_name);
        if (checkRoot){
            String errorTip = ResourceUtils.getString(context,StringRes2.root_hint,appName);
            errorInfo = new LoginErrorInfo(814,errorTip);
        }
        Boolean check = checkIsDebuggableIfNecessary(context);
        if(check){
            String errorTip = ResourceUtils.getString(context,StringRes2.debuggable_hint,appName,appName);
            errorInfo = new LoginErrorInfo(815,errorTip);
        }
        check = checkIsDebuggerConnectIfNecessary();
        if (check){
            String errorTip = ResourceUtils.getString(context,StringRes2.debugger_connect_hint,appName,appName);
            errorInfo = new LoginErrorInfo(816,errorTip);
        }
        return errorInfo;
    }
    public static Observable<String> getFilePathByUri(final Context context,final Uri uri){
        return Observable.create(e -> resolveUriToPath(uri,context,e));
    }

    /**
     * -1 means the size is unknown. Sizes are truncated by integer division, so 1536 gives "1 KB".
     * Other negatives fall into bytes.
     */
    public static String getFormatFileSize(long fileSize) {
        //增加对文件大小，未知处理
        if(fileSize == -1){
            return StringResUtils.getStrByResId(StringRes2.unknown_size);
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
        final String kick_member = ResourceUtils.getString(baseActivity.getContext(),StringRes2.kick_member);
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
                        String opName = StringResUtils.getStrByResId(StringRes2.cancel_manager);
                        ret.add(new AKeyMenuOperation(opName, new AKeyMenuOperation.OpCallback() {
                            @Override
                            public void execute() {
                                showGroupManagerDialog(group,user,groupUser,baseActivity.getActivity(),false);
                            }
                        }));
                    }
                }else {
                    //普通成员显示设置群管理
                    String opName1 = StringResUtils.getStrByResId(StringRes2.set_manager);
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
                gender = ResourceUtils.getString(baseActivity.getContext(),StringRes2.only_check_x_mine);
            }else {
                gender = "Female".equals(user.getGender()) ? ResourceUtils.getString(baseActivity.getContext(),StringRes2.only_check_x_her) :
                        ResourceUtils.getString(baseActivity.getContext(),StringRes2.only_check_x_his);
            }
            ret.add(new AKeyMenuOperation(StringResUtils.getStrByResId(StringRes2.only_check_x_msg,gender), () -> watchUserFromGroup(user,baseActivity, group)));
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
                String forbidden = isBannedSpeak ? ResourceUtils.getString(baseActivity.getContext(),StringRes2.cancel_ban) : ResourceUtils.getString(baseActivity.getContext(),StringRes2.ban_speak);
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
                String remove_specialfocus = ResourceUtils.getString(baseActivity.getActivity(), StringRes2.cancel_attention_list);
                ret.add(new AKeyMenuOperation(remove_specialfocus, () -> removeFromSpecialAttentionList(group, user)));
            } else {
                String add_specialfocus = ResourceUtils.getString(baseActivity.getActivity(), StringRes2.add_attention_list);
                ret.add(new AKeyMenuOperation(add_specialfocus, () -> addToSpecialAttentionList(group, user)));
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
                    String appName = ResourceUtils.getString(AppContextHolder.getResource(), StringRes2.app_name);
                    tips = ResourceUtils.getString(AppContextHolder.getResource(),resId,appName);
                }else if(code == 6 || code == 89){
                    int key_phone = StringRes2.mobile_no;
                    // Login category 2 uses the asimid label in place of the mobile number label.
                    if(AppConfigManager.getInstance().getLoginCategory()==2){
                        key_phone = StringRes2.asimid;
                    }
                    String phone = ResourceUtils.getString(AppContextHolder.getResource(),key_phone);
                    tips = ResourceUtils.getString(AppContextHolder.getResource(),resId,phone);
                }
                else if(code == 20408){
                    String phone = ResourceUtils.getString(AppContextHolder.getResource(),StringRes2.asimid);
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
            requestRet = observable.map(aBoolean -> requestPermissionResult(aBoolean));
            return requestRet;
            //13以上需要申请读媒体权限
        } else if(sdk ==Build.VERSION_CODES.TIRAMISU){
            observable = pm
                    //申请写权限,13以下系统不申请读权限获取不到数据
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO);
            requestRet = observable.map(aBoolean -> requestPermissionResult(aBoolean));
            return requestRet;
        }else {
            //申请读权限，需要判断申请的返回，如果用户仅允许部分，则需要再次申请权限，以弹出所有媒体权限请求界面
            observable = pm
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,/*读权限,拍照需要*/
                            //申请写权限,13以下系统不申请读权限获取不到数据
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestRet = observable.map(aBoolean -> requestPermissionResult(aBoolean));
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
}
