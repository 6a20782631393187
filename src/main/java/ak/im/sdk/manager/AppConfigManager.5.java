package ak.im.sdk.manager;

import state.AppStateHolder;
import ak.im.module.EnterpriseConfig;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.PrivacyConfig;
import ak.im.module.QueryModel;
import ak.im.module.ResetPwdData;
import ak.im.module.Server;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import app.ActionRes;
import app.StringRes2;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * 配置管理
 */
public class AppConfigManager {

    /**
     * 从本地 simple_data 表中读取指定 key 的配置值
     *
     * @param keys 需要读取的配置的key列表
     * @return 配置列表
     */
    public ArrayList<String> getSimpleData(ArrayList<String> keys) {
        final String SIMPLE_DATA_TABLE_NAME = "simple_data";
        final String SIMPLE_DATA_NAME_FIELD_KEY = "key";
        StringBuilder sql = new StringBuilder();
        int theSize = keys.size();
        sql.append("SELECT * FROM ").append(SIMPLE_DATA_TABLE_NAME).append(" WHERE ");
        for (int i = 0; i < theSize; i++) {
            // 转义单引号，避免拼接出错误的 SQL
            sql.append(SIMPLE_DATA_NAME_FIELD_KEY)
                    .append("=")
                    .append("'")
                    .append(String.valueOf(keys.get(i)).replace("'", "''"))
                    .append("'");
            // The " or " goes only between terms, so keys [a, b] give "key='a' or key='b'".
            if (i < theSize - 1) {
                sql.append(" or ");
            }
        }
        Log.i("AppConfigManager", "load configure data-sql:" + sql.toString());
        // A null query result is passed through as null rather than turned into an empty list.
        List<QueryModel> results = getDbHelper().queryForList((cursor, row) -> readQueryModel(cursor, row), sql.toString(), null);
        if (results == null) {
            return null;
        }
        int actualReturnSize = results.size();
        // Stays null when no row is returned or every row is null, so callers get null, not an
        // empty list. Values come in the database's row order, not the order of keys, and each
        // value is cast to String.
        ArrayList<String> values = null;
        if (actualReturnSize > 0) {
            for (QueryModel cm : results) {
                if (cm != null) {
                    if (values == null) {
                        values = new ArrayList<>(actualReturnSize);
                    }
                    values.add((String) cm.getValue());
                }
            }
        }
        return values;
    }

    /**
     * 获取读取单人聊天消息存放时间
     * @return 消息存放时间
     */
    public int getSingleChatMessageStoreDay() {
        return singleChatMessageStoreDay;
    }

    public synchronized long getSipCount() {
        return privacyConfig.getSipCount();
    }

    public List<SupportTranslateLanInfo> getSupportTranslateLanList() {
        return supportTranslateLanList;
    }

    public String getTempPic() {
        return TempPic;
    }

    public String[] getTempServerInfo() {
        // Returns the field itself, so changes to the returned array change the stored server
        // info.
        return TempServerInfo;
    }

    public String getTemp_token() {
        return temp_token;
    }

    public synchronized boolean getTouchId() {
        return privacyConfig.isTouchId();
    }

    public synchronized long getUnstableCount() {
        return privacyConfig.getUnstableCount();
    }

    public String getUriForWeb() {
        return uriForWeb;
    }

    /**
     * 获取用户DLP等级
     */
    public synchronized @NotNull String getUserDLPLevel(){
        // Returns "" when there is no privacy config, so the @NotNull result holds.
        if (privacyConfig == null) return "";
        return privacyConfig.getUserDLPLevel();
    }

    /**
     * 获得用户是否默认打开了回执
     */
    public  void getUserHadOpenReadStatus(){
        try {
            // The key is scoped to enterprise and user, e.g. enterprise 7 and user u1 give
            // "had_open_read_7_u1". It is stored in ActionRes so other code reads and writes the
            // same entry.
            ActionRes.hadOpenReadKey = "had_open_read_" + EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID + "_" + getUsername();
            hadOpenRead = getMMKV().getBoolean(ActionRes.hadOpenReadKey,false);
            Log.i("AppConfigManager","init hadOpenRead is " + hadOpenRead);
        }catch (Exception e){
            // Any failure while building the key or reading MMKV leaves read receipts off.
            hadOpenRead = false;
        }
    }

    /**
     * 获取用户输入的服务器信息
     */
    public void getUserInput() {
        Server.loads(getLoginDbHelper().getString("simple_data_server_info_key", null));
    }

    public int getUserVisibleDay() {
        return userVisibleDay;
    }

    public synchronized String getUsername() {
        return mLoginCfg == null ? null : mLoginCfg.getUsername();
    }

    public long getUtcOffset() {
        return utcOffset;
    }

    /**
     * 获取版本号
     */
    public String getVersion() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Text from the first " + " on is replaced by "b", so "1.2.3 + 45" becomes "1.2.3b".
            if (versionName.contains(" + ")) {
                return versionName.substring(0, versionName.indexOf(" + ")) + "b";
            } else return versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "Unknown";
        }
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return 0;
        }
    }

    public long getWarningTipsTime() {
        // -1 means not yet loaded. MMKV defaults to 0, so the value is read once and then served
        // from the field. The key is prefixed with the server id, so each server keeps its own
        // time.
        if (warningTipsTime == -1) {
            warningTipsTime = getMMKV().getLong(getServerId() + "warningTipsTime", 0);
        }
        return warningTipsTime;
    }


    public String getWebViewCookie(String connector) {
        return getLoginDbHelper().getString(connector, "");
    }

    /**
     * 获取工作区名称
     * 优先使用配置的工作区域名称，如果没有配置的话那么使用默认名称
     *
     * @param context   安卓context
     * @return  返回实际工作区名称
     */
    public String getWorkspaceName(Context context) {
        // Without a context no string resource can be read, so a fixed English name is returned.
        if (context == null) return "Workspace";
        //如果没有获取到
        String name;
        if (mWorkspace == null) {
            name = ResourceUtils.getString(context, StringRes2.workspace);
        } else {
            //如果工作区的名称为空那么使用默认名称
            name = mWorkspace.getName();
            // An empty configured name falls back to the localized default, the same as having no
            // workspace.
            if (TextUtils.isEmpty(name)) {
                name = ResourceUtils.getString(context, StringRes2.workspace);
            }
        }
        return name;
    }

    public synchronized String getYLTBaseURL() {
        return getServer().getRedPacketBaseUrl();
    }

    public synchronized String getYLTInteralStoreUrl() {
        return getServer().getInteralStoreUrl();
    }

    public AppStateHolder getZtListener() {
        return appStateHolder;
    }

    public EnterpriseConfig getmEnterpriseCfg() {
        return mEnterpriseCfg;
    }

    public LoginConfig getmLoginCfg() {
        return mLoginCfg;
    }

    public int getmMaxMemberCount() {
        return maxMemberCount;
    }

    public String getmPasswordFromIntent() {
        return mPasswordFromIntent;
    }

    /**
     * 获取用户密码设置时间
     */
    public long getmPwdSetDate() {
        return pwdSetDate;
    }

    public ResetPwdData getmReqsetPwdData() {
        return mReqsetPwdData;
    }

    public String getmUserNameFromIntent() {
        return mUserNameFromIntent;
    }

    public Akeychat.Workspace getmWorkspace() {
        return mWorkspace;
    }

    /**
     * 判断是否设置过收到的消息翻译语言
     * @return true为设置过，false为未设置
     */
    public boolean hadSetRcvTranslate() {
        // Both null and "" count as not set. The field starts as "".
        return !TextUtils.isEmpty(rcvTranslateLan);
    }

    private boolean hadOpenRead;

    /**
     * Used until a server value replaces it.
     */
    private int maxMemberCount = 2000;
    public AppStateHolder appStateHolder;
    private EnterpriseConfig mEnterpriseCfg;
    private long utcOffset;
    private LoginConfig mLoginCfg;
    private String mPasswordFromIntent;
    private String mUserNameFromIntent;
    private List<GroupSpeakBean> groupSpeakBeans;
    private PrivacyConfig privacyConfig;
    /**
     * 用户密码设置时间
     */
    private transient long pwdSetDate;
    private ResetPwdData mReqsetPwdData;
    private String TempPic = "";
    private int singleChatMessageStoreDay = -1;
    private HashMap<String, String> settingsCache = new HashMap<>();
    private int userVisibleDay = -1;
    private String[] TempServerInfo = new String[]{"", ""};
    private String uriForWeb = "";
    private long warningTipsTime = -1;
    private boolean canMucAudio = true;
    private String temp_token = "";
    private String rcvTranslateLan = "";
    private List<SupportTranslateLanInfo> supportTranslateLanList = new ArrayList<>();
    private Akeychat.Workspace mWorkspace;
    String tempValue;
    private Context context;
}
