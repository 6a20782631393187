package ak.im.sdk.manager;

import app.AppContextHolder;
import app.event.EmptyMarkerU;
import ak.im.loginDB.AppLoginDBHelper;
import ak.im.module.AccountInfo;
import ak.im.module.EnterpriseConfig;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.LoginConfig;
import ak.im.module.ReadOnlyInfo;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.utils.DensityUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import brand.BrandConfig;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;
import com.tencent.mmkv.MMKV;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 应用配置数据管理器<br>
 * INFO: 所有配置数据的读取应该从这里，配置的编辑也应该通过这里<br>
 * #此类主要用于管理当前应用的一些配置数据。例如：当前登录配置、服务器配置等<br>
 */
public class AppConfigManager {
    private static AppLoginDBHelper loginDataBase;
    //记住密码的设置时间
    private transient long pwdSetDate;
    private Akeychat.Workspace workspace;
    private boolean configFlag;
    private LoginConfig loginConfig;
    private EnterpriseConfig enterpriseConfig;
    String primaryConfigValue;
    String secondaryConfigValue;
    private String extraConfigValue;
    private volatile ConcurrentHashMap<String, String> configCache;
    private ArrayList<AccountInfo> accountInfos = new ArrayList<>();
    private HashMap<String, List<GroupSpeakBean>> groupSpeakListMap = new HashMap<>();
    private int configIndex = -1;
    //记住密码的有效天数，小于0为未设置
    private transient int pwdSaveCount = -1;
    private ReadOnlyInfo readOnlyInfo = null;
    private HashMap<String, String> extraStringMap = new HashMap<>();
    private boolean markFlag = false;
    private boolean enableFlag = true;
    public boolean needRefresh = false;
    private String[] pairValues = {"", ""};
    public boolean needReload = false;
    private boolean allowFlag = true;
    String serverVersion = "";
    private Context context;
    @Deprecated
    private SharedPreferences simpleDataPref;
    @Deprecated
    private SharedPreferences enterprisePref;
    private float fontSize;

    private AppConfigManager() {
        long currentTimeMillis = System.currentTimeMillis();
        context = AppContextHolder.get();
        String processName = getCurrentProcessName(context);
        // Setup runs only in the process with this name. Elsewhere all fields keep their defaults.
        if (!TextUtils.isEmpty(processName) && processName.equals("carrot.chat.com")) {
            Log.w("AppConfigManager", "AppConfigManager is initialized");
            loginDataBase = AppLoginDBHelper.getDataBase(context);
            //首次运行时从旧的SharedPreferences迁移数据
            if (!MMKV.defaultMMKV().getBoolean("F25CE706DE7E01F1", false)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("asim_im_settings_pref", 0);
                getMMKV().importDataFromSp(sharedPreferences);
                getMMKV().putBoolean("F25CE706DE7E01F1", true);
            } else if (loginDataBase.getAll().size() < 1) {
                simpleDataPref = context.getSharedPreferences("simple_data", 0);
                getMMKV().importDataFromSp(simpleDataPref);
            }
            // The enterprise preferences are imported whenever the enterprise map is empty, not
            // just once.
            if (loginDataBase.getAllEnterpriseMap().size() < 1) {
                enterprisePref = context.getSharedPreferences("enterprise_pref", 0);
                getMMKV().importDataFromSpEnterprise(enterprisePref);
            }
            fontSize = getLoginDbHelper().getFloat("font_size", 1.0F);
            getOssCenterHost();
            long newEncryptedVer = getMMKV().getLong("69615c092a5d5d84ac037aa65696f051", 1L);
            Log.d("AppConfigManager", "newEncryptedVer is " + newEncryptedVer);
            init(newEncryptedVer);
            Log.i("AppConfigManager", "check time diff:" + (System.currentTimeMillis() - currentTimeMillis));
            loginDataBase.logAllData();
            Log.i("imgpng", "MAX_WIDTH_FOR_DISPLAY_IN_GROUP is " + DensityUtils.dip2px(160.0F));
            onInitFinished();
        }
    }

    public void setAndSaveServerInfo(Server server, boolean isNeedEvent) {
        if (server == null) {
            Log.d("AppConfigManager", "server is null ,end");
            return;
        }
        // In the boxtalk flavor, the scan flag is kept when the enterprise stays the same.
        if (BrandConfig.isFlavor("boxtalk") && getServer() != null && getServer().getEnterpriseId().equals(server.getEnterpriseId())) {
            server.setScan(getServer().isScan());
        }
        // An empty user input keeps the previous one, but only for the same enterprise.
        if (TextUtils.isEmpty(server.getUserInput()) && getServer() != null) {
            if (server.getEnterpriseId().equals(getServer().getEnterpriseId())) {
                server.setUserInput(getServer().getUserInput());
                Log.d("AppConfigManager", "userInput is " + server.getUserInput());
            }
        }
        // The old server is read before saving, so the comparison is against the settings in use
        // until now.
        Server orginalServer = loginConfig.getServer();
        boolean needSendEvent = false;
        //这里比较配置列表，发现参数改变之后，立即广播配置改变事件
        if (isNeedEvent && orginalServer != null) {
            if (!orginalServer.getSipDomain().equals(server.getSipDomain()) || !orginalServer.getSipHost().equals(server.getSipHost())
                    || !orginalServer.getSipTurnServerHost().equals(server.getSipTurnServerHost())
                    || !orginalServer.getStunHost().equals(server.getStunHost()) || !(orginalServer.getStunPort() == server.getStunPort())
                    || !(orginalServer.getSipTurnServerPort() == server.getSipTurnServerPort())
                    || !(orginalServer.isUseStun() == server.isUseStun()) || !(orginalServer.getTlsPort() == server.getTlsPort())
                    || !(orginalServer.getSipPort() == server.getSipPort()) || !orginalServer.getMcuDomain().equals(server.getMcuDomain())
                    || !orginalServer.getMcuIP().equals(server.getMcuIP()) || !orginalServer.getMcuPort().equals(server.getMcuPort())
                    || !(orginalServer.getMcuTLSPort() == server.getMcuTLSPort())
                    || !(orginalServer.getMcuTurnServerHost().equals(server.getMcuTurnServerHost()))
                    || !(orginalServer.getMcuTurnServerPort() == server.getMcuTurnServerPort())) {
                needSendEvent = true;
                Log.e("AppConfigManager", "pjsip  parameters may changed ,send PjsipParametersChanged");
            }
        }

        saveServerIntoRAM(server);
        saveServerConfig();
        // The event is sent only after the new server has been saved, and only if a call-related
        // field changed.
        if (isNeedEvent && needSendEvent) {
            EmptyMarkerU m = new EmptyMarkerU();
            EventBusHelper.sendEvent(m);
        }

    }

    public synchronized void saveLoginConfig(boolean saveCountry) {
        saveServerConfig();
        saveUsername(loginConfig.getUsername());
        boolean clearPassword = false;
        // A negative count keeps the password. Zero always clears it. A positive count clears it
        // only once the no-argument isPwdInvalid() reports it expired.
        int saveDays = pwdSaveCount;
        if (saveDays == 0) {
            clearPassword = true;
        } else if (saveDays > 0) {
            clearPassword = isPwdInvalid();
        }
        if (clearPassword) {
            putMD5Password(null);
            saveEncryptedPassword(null);
        } else {
            putMD5Password(loginConfig.getPassword());
            saveEncryptedPassword(loginConfig.getEncryptedPassword());
        }
        if (saveCountry) {
            saveCountryCode(loginConfig.getCountryCode());
            saveCountryName(loginConfig.getCountryName());
            saveCountryRegion(loginConfig.getCountryRegion());
        }

        getMMKV().putString("data_root_path", loginConfig.getRootPath());

        getMMKV().putString("asim_app_uuid", loginConfig.getUuid());
        saveLoginKey(loginConfig.getLoginKey());

        getMMKV().putInt("4eef1db24e30556f9efc3673b4535ba8", loginConfig.getLoginCategory());
        getMMKV().putLong("b9810d5fec350b9ff10671205aaa63b6", 1L);
        // 保存登录过的账户信息
        getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
        getMMKV().putBoolean("is_login_by_token", loginConfig.isToken());
        // All values above are written with one commit at the end.
        getMMKV().commit();
    }

    public void setReadOnlyInfo(ReadOnlyInfo readOnlyInfo) {
        this.readOnlyInfo = readOnlyInfo;
    }

    /**
     * A negative validity never clears the password and zero always clears it. A positive value
     * counts days from pwdSetDate.
     */
    public boolean isPwdInvalid(int pwdSaveValidat, long pwdSetDate) {
        if (pwdSaveValidat < 0) {
            return false; //不用清除密码
        }
        if (pwdSaveValidat == 0) {
            return true; //用完立即清除密码
        }
        // Expired once the set time plus the validity days has passed. The day count is multiplied
        // as an int up to the seconds step and only then widened by 1000L. 7 days gives 7*24*60*60
        // = 604800, then 604,800,000 ms.
        return pwdSetDate + pwdSaveValidat * 24 * 60 * 60 * 1000l < TimeUtils2.getRightTime();
    }

    /**
     * method to check if server version is old than test version. to achieve compatibility with old server.
     *
     * @param oldServer the oldest version
     * @return true if it's old.
     */
    public boolean isOldServer(int[] oldServer) {
        int i = 0;
        try {
            if (TextUtils.isEmpty(serverVersion) || !serverVersion.contains(".")) {
                return true;
            }
            // At least three dot-separated parts are needed. Parts are compared in order against
            // oldServer, and the first unequal part decides. "3.2.1" is old against {3,2,2} and
            // not old against {3,1,9}.
            String[] sv = serverVersion.split("\\.");
            if (sv.length < 3) {
                return true;
            }
            for (int vv : oldServer) {
                int v = Integer.parseInt(sv[i]);
                if ((v - vv) > 0) {
                    return false;
                } else if ((v - vv) < 0) {
                    return true;
                } else {
                    i++;
                }
            }
            // If every compared part is equal, the version counts as old, so {3,2,1} against
            // "3.2.1" returns true.
            return true;
        } catch (Exception e) {
            Log.e("AppConfigManager", "isOldServer error " + e.getMessage() + ". " + serverVersion);
            return true;
        }
    }

    public synchronized String getBaseURL() {
        Server server_info = getServer();
        if (server_info == null) return "";
        return "https://" + server_info.getAppSrvHost() + ":" + server_info.getAppSrvPort() + "/";
    }

    /**
     * 添加账号
     *
     * @param account_info 账号信息
     * @param isSaveSp     是否保存到Sp
     */
    public void addAccount(AccountInfo account_info, boolean isSaveSp) {
        if ("".equals(account_info.getUnitId().trim())) {
            Log.i("AppConfigManager", "new add account uid is null");
            return;
        }
        int index = -1;//查找相同的信息
        for (int i = 0; i < accountInfos.size(); i++) {
            AccountInfo t = accountInfos.get(i);
            // The same account is matched by unit id, or by the same enterprise together with the
            // same phone.
            if (account_info.getUnitId().equals(t.getUnitId()) || (t.getEnt().getEnterpriseId().equals(account_info.getEnt().getEnterpriseId())
                    && t.getPhone().equals(account_info.getPhone()))) {
                index = i;
                // When the tags differ, the new entry gets a save date if the existing entry
                // remembers passwords. Otherwise its date is reset to 0.
                if (account_info.getSavePwdTag() != t.getSavePwdTag()) {
                    if (t.getSavePwdTag() >= 0) {
                        if (account_info.getSavePwdData() == 0) {//当前时间没有保存，需要设置时间为当前时间
                            account_info.setSavePwdData(TimeUtils2.getCurDateLong());
                        }
                    } else { //如果是以前没有保存的情况
                        account_info.setSavePwdData(0);
                    }
                }
                account_info.setSavePwdTag(t.getSavePwdTag());//将有效期统一
                break;
            }
        }
        // The older duplicate is dropped so each account appears once.
        if (index >= 0) {//存在相同信息，要取对应保存密码的属性，避免密码都清理掉
            accountInfos.remove(index);//移除相同的
            getInstance().setPwdSaveValidDate(account_info.getSavePwdTag());
            getInstance().setPwdSetDate(account_info.getSavePwdData());
        } else {
            getInstance().setPwdSaveValidDate(-1);
            getInstance().setPwdSetDate(0);
            // A new account takes the current pwdSaveCount and pwdSetDate as its own.
            account_info.setSavePwdTag(pwdSaveCount);
            account_info.setSavePwdData(pwdSetDate);
        }

        if (account_info.getSavePwdTag() == 0) { // 如果不记住密码则密码清空
            account_info.setPwd("");
        }
        // The most recently added account is kept at the front of the list.
        accountInfos.add(0, account_info);
        if (isSaveSp) {
            getMMKV().putString("carrot.chat.com", JSON.toJSONString(accountInfos));
            getMMKV().commit();
        }

        // These two values are written even when isSaveSp is false.
        getLoginDbHelper().putInt("123sdffds", pwdSaveCount);
        getLoginDbHelper().putLong("1AD-23-S12", pwdSetDate);
    }

    /**
     * 检查群组中的发言次数，超过限制时返回最大发言次数，否则返回-1
     */
    public int CheckGroupSpeakBeans(GroupSpeakBean speakBean) {
        int maxSpeak = 0;
        Group speakGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(speakBean.getGroupName()));
        if (speakGroup == null) {
            return -1;
        }
        //0.根据群组发言频率确定发言次数，为0时根据角色的发言限制确定
        if (speakGroup.getSpeakFrenquency() == 0) {
            Role role = RoleManager.getInstance().getUserMeRole();
            if (role == null || !role.isAllow_role_send_message_limit()) {
                //如果是未设置，清理缓存中该群组所有记录
                groupSpeakListMap.remove(speakBean.getGroupName());
                return -1;
            } else {
                try {
                    maxSpeak = Integer.valueOf(role.getRole_send_message_limit());
                } catch (Exception e) {
                    Log.e("AppConfigManager", "parse role send message limit failed," + e.getMessage());
                    return -1;
                }
            }
        } else {
            //1.如果是群主或者管理员
            if (speakGroup.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                return -1;
            }
        }
        // A role limit that parses to 0, or a group frequency, falls back to 10 for frequency 1
        // and to 5 otherwise.
        if (maxSpeak == 0) {
            if (speakGroup.getSpeakFrenquency() == 1) {
                maxSpeak = 10;
            } else {
                maxSpeak = 5;
            }
        }

        if (groupSpeakListMap.containsKey(speakBean.getGroupName())) {
            List<GroupSpeakBean> beans = groupSpeakListMap.get(speakBean.getGroupName());
            GroupSpeakBean firstBean = beans.get(0);
            // Only messages whose time equals the first cached entry's time are counted against
            // the limit.
            if (firstBean.getTime().equals(speakBean.getTime())) {
                if (beans.size() >= maxSpeak) {
                    return maxSpeak;//超过发言限制
                }
            }
        }
        return -1;
    }

    private static Stanza passStanza(Stanza stanza) throws Exception {
        return stanza;
    }

    private String encodeServerData(String dataStr) {
        return dataStr;
    }

    /**
     * 是否需要去去掉客服小蜜蜂
     */
    public static boolean isNeedHideCustomServiceUI() {
        return true;
    }

    public boolean isSupportPlainMode() {
        return false;
    }

    public void judgeCurrentServerMode() {

    }

    /**
     * 是否隐藏投诉
     */
    public boolean needHideComplain() {
        return false;
    }

    public void setOssCenterHost(String host) {

    }

    /**
     * The unchecked cast lets a checked exception be thrown without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigDef {
    }

    /**
     * The instance is built on first access to this holder, and the JVM runs class initialization
     * once across threads.
     */
    private static class SingletonHolder {
        static AppConfigManager instance = new AppConfigManager();
    }
}
