/*
 * Resolves enterprise discovery endpoints and holds the app's in-memory organization tree in a
 * lazily created singleton. Discovery methods turn a key into an https URL. Dotted keys are used
 * as given; dotless keys go through a preset host table and a brand-flavor rewrite based on
 * domainSuffix. The chosen host and port are left in Server's temporary discovery state.
 * parseEnterpriseInfo reads that state and stores the server in tmpServer, which chooseEnterprise
 * then persists, so parsing must come before choosing. Organization lists from
 * queryOrganizationFromServer are linked and leveled into organizationMap by
 * inflateOrganizationData, and the lookup methods read that map.
 */
package ak.im.sdk.manager;

import ak.im.module.BoxBean;
import ak.im.module.EnterpriseInfo;
import ak.im.module.OrganizationBean;
import ak.im.module.Server;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.OrganizationComparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import app.event.EnterpriseChosenEvent;

import app.ActionRes;
import app.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import brand.BrandConfig;

import app.net.OrganizationApi;

import observer.ResultObserver;

public class EnterpriseManager {
    private String TAG = EnterpriseManager.class.getSimpleName();

    /**
     * Id-to-organization index; it stays null until the first inflateOrganizationData call, which
     * is why every reader checks for null first.
     */
    private ConcurrentHashMap<String, OrganizationBean> organizationMap;
    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and class initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static EnterpriseManager instance = new EnterpriseManager();
    }

    public static EnterpriseManager getInstance() {
        return SingletonHolder.instance;
    }

    private Context context = AppContextHolder.get();
    /**
     * Loaded once when the singleton is built; getCurrentEnterpriseInfo reloads it from config
     * whenever it has become null.
     */
    private EnterpriseInfo currentEnterpriseInfo =
            AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo();
    private BoxBean currentBoxBean;
    /**
     * Set only by inflateOrganizationData; initOrganizations uses it to skip a second fetch.
     */
    private boolean organizationsInitialized;
    /**
     * Scratch buffer that getOrganizationListById fills across its recursive calls and clears
     * before returning, so calls must not overlap.
     */
    private ArrayList<String> orgPathNames = new ArrayList<>();
    /**
     * Server last passed to parseEnterpriseInfo; chooseEnterprise saves it as the server info.
     */
    public Server tmpServer;
    /**
     * Appended to dotless keys when they are not mapped to a fixed host; changeCurrentDomain flips
     * it between the two suffixes.
     */
    private String domainSuffix=".apps.primary.example";

    private EnterpriseManager() {}

    public Boolean judgeProductType(){
        return false;
    }
    public Boolean changeCurrentDomain(){
        if(TextUtils.isEmpty(".apps.primary.example")){
            return false;
        }
        // Toggles the suffix and returns true only when it moves to the secondary suffix, so two
        // calls in a row return true and then false.
        if(domainSuffix.equals(".apps.primary.example")){
            domainSuffix=".apps.secondary.example";
            return true;
        }else {
            domainSuffix=".apps.primary.example";
            return false;
        }
    }
    /**
     * A dotted key is treated as a host or address rather than a short name, matching the branch
     * the discovery methods take on the same test.
     */
    public boolean judgeDiscoverKeyToNewID(String key) {
        return key.contains(".");
    }

    // 预置的发现服务器地址，未匹配时使用 key + defaultSuffix
    private String resolveDiscoverHost(String key, String defaultSuffix) {
        // Matching ignores case, so "AKeyChat" and "akeychat" give the same host.
        if ("akeychat".equalsIgnoreCase(key)) {
            return "alpha.discovery.example";
        } else if ("yhy".equalsIgnoreCase(key)) {
            return "bravo.discovery.example";
        } else if ("novasky".equalsIgnoreCase(key)) {
            return "charlie.discovery.example";
        } else if ("bhcmi".equalsIgnoreCase(key)) {
            return "delta.discovery.example";
        } else if ("bhisip".equalsIgnoreCase(key)) {
            return "echo.discovery.example";
        } else if ("pomm97".equalsIgnoreCase(key)) {
            return "foxtrot.discovery.example";
        } else if ("liusuotekong".equalsIgnoreCase(key)) {
            return "golf.discovery.example";
        } else if ("qixinxieli".equalsIgnoreCase(key)) {
            return "hotel.discovery.example";
        } else if ("sxjlw".equalsIgnoreCase(key)) {
            return "india.discovery.example";
        } else if ("zhiyin".equalsIgnoreCase(key)) {
            return "juliet.apps.example";
        } else if ("knownfuture".equalsIgnoreCase(key)) {
            return "kilo.discovery.example";
        } else if ("server5".equalsIgnoreCase(key)) {
            return "server5.prod.example:30349";
        } else if ("server3".equalsIgnoreCase(key)) {
            return "server3.test.example";
        } else if ("shangjia".equalsIgnoreCase(key)) {
            return "lima.prod.example";
        } else {
            // Fallback for unlisted keys, e.g. "foo" with ".prod.example" gives
            // "foo.prod.example".
            return key + defaultSuffix;
        }
    }

    /**
     * Emits nothing for an empty key; otherwise it builds the discovery URL, updates Server's
     * temporary host and port as a side effect, and returns the remote server query.
     */
    public Observable<String> discoverServer(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "discover stop key is empty");
            return Observable.empty();
        }
        StringBuilder path = new StringBuilder();
        path.append("https://");
        // A key containing a dot is used verbatim as the discovery host, whether or not it is an
        // IPv4 address.
        if (key.contains(".")) {
            if (key.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
                Server.setTmpDiscoverUrl(key);
            } else {
                Server.setTmpDiscoverUrl(key);
            }
        } else {
            // The preset table only decides the final host in the other-flavor branch.
            // applyDiscoverUrl always overwrites it, while applyDiscoverUrlIfNotPreset keeps it
            // for listed keys such as "akeychat".
            Server.setTmpDiscoverUrl(resolveDiscoverHost(key, ".prod.example"));

            if (!BrandConfig.isFlavor("beepchat") && !BrandConfig.isFlavor("teleme")) {
                applyDiscoverUrl(key);
            } else {
                applyDiscoverUrlIfNotPreset(key);
            }
        }

        path.append(Server.getTmpDiscoverUrl());
        // A host that already carries a port, such as the server5 entry with ":30349", is used as
        // is; the stored temporary port is then left at its previous value.
        if (!Server.getTmpDiscoverUrl().contains(":")) {
            Server.setTmpDiscoverPort("30149");
            path.append(":");
            path.append(Server.getTmpDiscoverPort());
        }
        path.append("/app/");
        Log.d(TAG, "dbg current path is " + path);
        return AkeyChatUtils.discoverServerFromRemote(path.toString(), "get_server_https");
    }

    /**
     * Builds the same shape of URL as discoverServer but touches no shared Server state, and it
     * returns an empty string for an empty key.
     */
    public String getDiscoverServerUrl(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, " key is empty");
            return "";
        }
        StringBuilder path = new StringBuilder();
        path.append("https://");

        if (key.contains(".")) {
            key.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b");
        } else {
            resolveDiscoverHost(key, ".prod.example");
            // Dotless keys always get the current domainSuffix here, ignoring both the preset
            // table and the discover setting.
            key = key + domainSuffix;
        }
        path.append(key);
        if (!key.contains(":")) {
            path.append(":");
            path.append("30149");
        }
        path.append("/app/");
        Log.d(TAG, "getDiscoverServerUrl path is " + path.toString());
        return path.toString();
    }
    /**
     * Used by the two named flavors: keys in the list keep the host already set in Server's
     * temporary URL, and every other key is replaced with key plus domainSuffix.
     */
    private void applyDiscoverUrlIfNotPreset(String key) {
        String serverApi =domainSuffix;
        String[] urls = { "cy", "lixin", "libo", "qy", "yingfeng", "huage", "chao", "biwan8", "fx", "mechat",
                "888999", "m588", "WT88", "qianyi",
                "w588", "smh", "a655655", "jz", "OK8899", "quanmin", "lb99",
                "vip666", "bh", "hhyl888", "YY", "lc6869", "mx888", "shanghai518", "zq888", "sx", "xf", "DACHUI", "qq123", "jj88", "bs99", "bs99",
                "kkk888", "xm168", "516888", "a666", "C998", "CS1080", "dz", "LH", "m6688", "qx","wyy", "YLY", "fa888", "178", "678999", "71552",
                "okw666", "ss8888", "vip8888", "www666", "y60020", "akeychat", "71552os", "a556556", "a666os", "a688688", "bhos", "biwan8os", "c998os",
                "chaoos", "ck888os", "cs1080os", "csos", "cyos", "df666os", "fa888os", "h678os", "jzos", "kkk888os", "lb99os", "lc6869os", 
                "lhos", "liboos", "lixinos", "m588os", "mbos", "mechatos", "mixin5os", "mixin7os", "mx888os", "okw666os", "qyos", "smhos", 
                "ss8888os", "sxos", "w588os", "www666os", "wyyos", "xfos", "y60020os", "ylyout", "ylyxjp", "yyos", "yyos2", "zq888os", 
                "server5", "ck888", "ck888os", "df666", "df666os", "18768", "18768os", "mixyan88",
                "mb", "mbos", "50458", "50458os", "yc", "ycos", "678999os", "888999os", "DACHUIos", "dzos", "m6688os", "mixyan88os", "OK8899os", "quanminos", 
                "shanghai518os", "ss8888os", "w588os", "xm168os",
                "h678","cd888","fxos", "yingfengos", "nh1311", "nh1311os", "hyc","hycos","ds888","ds888os",};
        // Entries are lowercased and compared with the lowercased key, so membership ignores case;
        // repeated entries do no harm.
        List<String> orderImportList = new ArrayList<>();
        for (String item : urls) {
            orderImportList.add(item.toLowerCase());
        }
        // Example: "Foo" is not listed, so the host becomes "Foo.apps.primary.example"; "CY" is
        // listed as "cy" and keeps the earlier value.
        if(!orderImportList.contains(key.toLowerCase())){
            Server.setTmpDiscoverUrl(key + serverApi);
        }
    }

    /**
     * Always overwrites the temporary URL. Only these four keys map to fixed hosts; everything
     * else becomes key plus domainSuffix, or plus the "discover" setting (a suffix with its port)
     * when one is set.
     */
    private void applyDiscoverUrl(String key) {
        String serverApi = domainSuffix;
        // A non-empty discover setting replaces the suffix for every unmapped key.
        if (!TextUtils.isEmpty(AKCAppConfiguration.INSTANCE.discover())) {
            serverApi = AKCAppConfiguration.INSTANCE.discover();
        }
        String discoverUrl;
        if ("akeychat".equalsIgnoreCase(key)) {
            discoverUrl = "alpha.discovery.example";
        } else if ("shangjia".equalsIgnoreCase(key)) {
            discoverUrl = "lima.prod.example";
        } else if ("server5".equalsIgnoreCase(key)) {
            discoverUrl = "server5.prod.example:30349";
        } else if ("server3".equalsIgnoreCase(key)) {
            discoverUrl = "server3.test.example";
        } else {
            discoverUrl = key + serverApi;
        }

        Log.d(TAG, "carrot server is " + discoverUrl);
        Server.setTmpDiscoverUrl(discoverUrl);
    }

    public void setCurrentBoxBean(BoxBean boxBean) {
        this.currentBoxBean = boxBean;
    }

    public BoxBean getCurrentBoxBean() {
        return currentBoxBean;
    }


    /**
     * Resolves a box endpoint the same way as discoverServer but with its own preset table, port
     * 33150 and a bare "/" path, then hands the URL and message to the box discovery call.
     */
    public Observable<BoxBean> discoverBox(String key, final String message) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "discover stop key is empty");
            return Observable.empty();
        }
        StringBuilder path = new StringBuilder();
        path.append("https://");
        if (key.contains(".")) {
            if (key.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
                Server.setTmpDiscoverUrl(key);
            } else {
                Server.setTmpDiscoverUrl(key);
            }

        } else {

            if ("akeychat".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("alpha.discovery.example");
            } else if ("yhy".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("bravo.discovery.example");
            } else if ("novasky".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("charlie.discovery.example");
            } else if ("bhcmi".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("delta.discovery.example");
            } else if ("bhisip".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("echo.discovery.example");
            } else if ("pomm97".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("foxtrot.discovery.example");
            } else if ("liusuotekong".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("golf.discovery.example");
            } else if ("qixinxieli".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("hotel.discovery.example");
            } else if ("sxjlw".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("india.discovery.example");
            } else if ("zhiyin".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("juliet.apps.example");
            } else if ("knownfuture".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("kilo.discovery.example");
            } else if ("server5".equalsIgnoreCase(key)) {
                // Unlike resolveDiscoverHost, this entry has no port. In the applyDiscoverUrl
                // branch it is replaced by the ":30349" form; in the other branch "server5" is
                // listed, so it stays portless and gets 33150.
                Server.setTmpDiscoverUrl("server5.prod.example");
            } else if ("server3".equalsIgnoreCase(key)) {
                Server.setTmpDiscoverUrl("server3.test.example");
            } else {
                Server.setTmpDiscoverUrl(key + ".prod.example");
            }

            // The flavor test is the reverse of the one in discoverServer, but it selects the same
            // helper for each flavor.
            if (BrandConfig.isFlavor("beepchat") || BrandConfig.isFlavor("teleme")) {
                applyDiscoverUrlIfNotPreset(key);
            } else {
                applyDiscoverUrl(key);
            }

        }

        path.append(Server.getTmpDiscoverUrl());
        if (!Server.getTmpDiscoverUrl().contains(":")) {
            Server.setTmpDiscoverPort("33150");
            path.append(":");
            path.append(Server.getTmpDiscoverPort());
        }
        path.append("/");
        Log.d(TAG, "path is " + path.toString());
        return AkeyChatUtils.discoverBoxNew(path.toString(),message);
    }
    /**
     * Returns the timer tick unchanged, so it can sit inside a map step purely for its refresh
     * side effects.
     */
    private static Long refreshOrganizationViews(Long i) throws Exception {
        UserManager.getInstance().notifyOrganizationsDataSetUpdated();
        GroupManager.getInstance().refreshSortLettersAmongGroups();
        return i;
    }
    /**
     * Rebuilds the organization index from a full flat list: it links parents and children, fills
     * the map, then computes pinyin, levels and department names, and finally triggers the UI
     * refresh. A null list leaves the existing map untouched.
     */
    public void inflateOrganizationData(ArrayList<OrganizationBean> organizationBeans,
                                        boolean refreshSortNow) {
        if (organizationBeans == null) {
            Log.w(TAG, "org list is null");
            return;
        }
        // A reused map is cleared, so organizations missing from the new list disappear.
        if (organizationMap == null) {
            organizationMap = new ConcurrentHashMap<>(organizationBeans.size());
        } else {
            organizationMap.clear();
        }
        // Every pair (i, j) with j after i is checked once in both directions, so the parent and
        // child links do not depend on list order. For example, [child C of B, B] links C under B
        // when i is C and j is B.
        for (int i = 0; i < organizationBeans.size(); i++) {
            OrganizationBean organization = organizationBeans.get(i);
            for (int j = i + 1; j < organizationBeans.size(); j++) {
                OrganizationBean orgChild = organizationBeans.get(j);
                if (orgChild.mParentId.equals(organization.mId)) {
                    organization.addChildId(orgChild.mId);
                    orgChild.mParentId = organization.mId;
                } else if (orgChild.mId.equals(organization.mParentId)) {
                    orgChild.addChildId(organization.mId);
                    organization.mParentId = orgChild.mId;
                }
            }
            // A later entry with the same id replaces the earlier one in the map.
            organizationMap.put(organization.mId, organization);
        }
        // This is a separate pass because assignLevel looks parents up in the map, which is only
        // complete once the first loop ends.
        for (OrganizationBean organization : organizationBeans) {
            organization.refreshPinYin();
            assignLevel(organization);
        }
        OrgDepartmentManger.setDetailOrgNameInList(organizationBeans);
        // The flag is raised before the refresh, so initOrganizations called by listeners will not
        // refetch.
        organizationsInitialized = true;
        // When true, the listeners are notified on the calling thread; otherwise the same two
        // calls run on an io thread.
        if (refreshSortNow) {
            UserManager.getInstance().notifyOrganizationsDataSetUpdated();
            GroupManager.getInstance().refreshSortLettersAmongGroups();
        } else {
            // 在 io 线程上通知组织数据已更新
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io())
                    .map(aLong -> refreshOrganizationViews(aLong))
                    .subscribe();
        }
    }


    /**
     * Reads a raw string from the "enterprise_config" preferences; it returns null when the entry
     * is absent or the read throws.
     */
    public static String getLocalEnterpriseIPAddress() {
        try {
            SharedPreferences sharedPreferences = AppContextHolder.get()
                    .getSharedPreferences("enterprise_config", Context.MODE_PRIVATE);
            String enterpriseInfo =
                    sharedPreferences.getString("enterpriser_info_key", null);
            TextUtils.isEmpty(enterpriseInfo);
            return enterpriseInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public EnterpriseInfo getCurrentEnterpriseInfo() {
        if (null == currentEnterpriseInfo) {
            currentEnterpriseInfo =
                    AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo();
        }
        return currentEnterpriseInfo;
    }

    public void setmCurrentEnterpriseInfo(EnterpriseInfo mCurrentEnterpriseInfo) {
        this.currentEnterpriseInfo = mCurrentEnterpriseInfo;
    }

    /**
     * Sums the mCount of each direct child, looked up by id in the map; it returns 0 for a null
     * node or a node with no children.
     */
    public int getOrgNodeChildCountExceptForDirectChild(OrganizationBean organizationBean) {
        if (null == organizationBean) {
            return 0;
        }

        List<String> childrenIds = organizationBean.getChildIds();
        int nodeCount = 0;
        for (String id : childrenIds) {
            OrganizationBean child = getOrganizationById(id);
            nodeCount += child.mCount;
        }

        return nodeCount;

    }

    public void chooseEnterprise(EnterpriseInfo enterpriseInfo) {
        chooseEnterprise(enterpriseInfo, true);
    }

    /**
     * The chosen info and the server parsed with it (tmpServer) are persisted and applied before
     * appDataPath is reread and the server id saved. EnterpriseChosenEvent is posted last, so listeners see the new state.
     */
    public void chooseEnterprise(EnterpriseInfo enterpriseInfo, boolean onlyOne) {
        if (null == enterpriseInfo) {
            Log.w(TAG, "current info is null do not choose ,use old ");
            return;
        }
        currentEnterpriseInfo = enterpriseInfo;
        // The timestamp records when this enterprise was chosen and is set before the config layer
        // stores the info.
        currentEnterpriseInfo.chooseTimestamp = System.currentTimeMillis();
        Log.d("dbgx2", "discovery ip is " + enterpriseInfo.discoverServerIP);
        AppConfigManager.getInstance().chooseOneEnterprise(currentEnterpriseInfo, onlyOne);
        AppConfigManager.getInstance().setAndSaveServerInfo(tmpServer);
        AppConfigManager.getInstance().applyChosenEnterprise();
        String dataDir = FileUtil.getAppDataPath();
        ActionRes.PathHolder.appDataPath = dataDir;
        AppConfigManager.getInstance().saveNewServerId();
        EventBusHelper.sendEvent(new EnterpriseChosenEvent(enterpriseInfo));
    }

    /**
     * Returns null for a null server or if copying throws. The discovery host and port come from
     * Server's temporary state, so they reflect the last discovery call, not the server argument.
     */
    public  EnterpriseInfo parseEnterpriseInfo(Server serverInfo) {
        EnterpriseInfo info = null;
        try {
            if (null == serverInfo) {
                Log.w(TAG, "info obj is null");
                return info;
            }
            // Kept for chooseEnterprise, which saves it.
            tmpServer = serverInfo;
            info = new EnterpriseInfo(serverInfo.getEnterpriseId());
            info.enterpriseName = serverInfo.getEnterpriseName();
            info.discoverServerIP = Server.getTmpDiscoverUrl();
            info.discoverServerPort = Server.getTmpDiscoverPort();
            info.enterpriseLogoUrl = serverInfo.getEnterpriseLogo();
            info.enterpriseDescription = serverInfo.getEnterpriseDes();
            info.cloudVendor = serverInfo.getCloudFS();
            info.uploadUrl = serverInfo.getQiniuUploadUrlPrefix();
            info.downloadUrlPrefix = serverInfo.getQiniuDownloadUrlPrefix();
            info.fileBucketName = serverInfo.getQiniuFileBucketName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /*===========about organizations===============*/
    public void initOrganizations() {
        // Returns at once once data has been inflated; otherwise it fetches the list from the
        // server and inflates it without sorting immediately.
        if (organizationsInitialized) {
            Log.w(TAG, "had init do not need init it again");
            return;
        }

        Observable<ArrayList<OrganizationBean>> observable = queryOrganizationFromServer();
        // Kept as a guard; queryOrganizationFromServer as shown always builds an observable.
        if (observable == null) {
            Log.w(TAG, "observer is null");
            return;
        }
        observable.subscribe(new ResultObserver<ArrayList<OrganizationBean>>() {
            @Override public void onNext(ArrayList<OrganizationBean> data) {
                inflateOrganizationData(data, false);
            }
        });
    }

    /**
     * Direct children of parentId, sorted by OrganizationComparator; the result is never null
     * because getChildOrganizations returns an empty list.
     */
    public ArrayList<Object> getOrganizationList(String parentId) {
        ArrayList<Object> ds = getChildOrganizations(parentId);
        if (ds != null) {
            Collections.sort(ds, new OrganizationComparator());
        }
        return ds;
    }

    /**
     * Walks up from the given id through parent ids until it reaches root id "0", collecting
     * department names, and returns them root first.
     */
    public ArrayList<String> getOrganizationListById(String organizationId) {
        if (organizationMap != null && !organizationId.equals("0")) {
            OrganizationBean bean = organizationMap.get(organizationId);
            // One missing link anywhere in the chain discards the partial path and yields an empty
            // list.
            if (bean == null) {
                orgPathNames.clear();
                return new ArrayList<>();
            }
            orgPathNames.add(bean.mDepartment);
            return getOrganizationListById(bean.mParentId);
        }
        // Names are gathered leaf first. For example, Ops under Eng under HQ is collected as [Ops,
        // Eng, HQ] and returned as [HQ, Eng, Ops].
        Collections.reverse(orgPathNames);
        ArrayList<String> tt = new ArrayList<>();
        tt.addAll(orgPathNames);
        orgPathNames.clear();
        return tt;
    }

    /**
     * Lookup and filtering run when subscribed, on whatever scheduler the caller provides.
     */
    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromLocal(String parentId) {
        return Observable.just(parentId)
                .map(s -> getOrganizationList(s))
                .map(list -> filterOrganizationBeans(list));
    }

    /**
     * Linear scan of the whole map comparing parent ids; it returns an empty list when nothing has
     * been inflated.
     */
    private ArrayList<Object> getChildOrganizations(String parentId) {
        ArrayList<Object> cs = new ArrayList<>();
        if (organizationMap == null) return cs;
        for (String k : organizationMap.keySet()) {
            OrganizationBean temp = organizationMap.get(k);
            if (temp.mParentId.equals(parentId)) {
                cs.add(temp);
            }
        }
        return cs;
    }

    /**
     * Keeps only OrganizationBean elements; null or empty input gives a new empty list.
     */
    private static ArrayList filterOrganizationBeans(ArrayList<Object> originOrganizations) throws Exception {
        ArrayList<OrganizationBean> organizationBeans = new ArrayList<>(originOrganizations == null ? 0 : originOrganizations.size());
        if (originOrganizations == null || originOrganizations.size() == 0) {
            return new ArrayList<OrganizationBean>();
        }
        for (Object organization : originOrganizations) {
            if (organization instanceof OrganizationBean) {
                organizationBeans.add((OrganizationBean) organization);
            }
        }
        return organizationBeans;
    }

    /**
     * With a saved server config the request goes straight to its app host and port. Without one,
     * it first re-runs discovery against the current enterprise's stored discovery host and port,
     * then queries the organizations on the server that discovery returns.
     */
    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromServer() {
        StringBuilder url = new StringBuilder();
        url.append("https://");
        Observable<String> contentObservable = null;
        Server info = AppConfigManager.getInstance().getServer();
        if (info == null) {
            Log.w(TAG, "info is null,query it again");
            StringBuilder path = new StringBuilder();
                    path.append("https://");
                    // The port is appended only when the stored host has none, as in the discovery
                    // methods.
                    path.append(getCurrentEnterpriseInfo().discoverServerIP);
                    if (!getCurrentEnterpriseInfo().discoverServerIP.contains(":")) {
                        path.append(":");
                        path.append(getCurrentEnterpriseInfo().discoverServerPort);
                    }
                    path.append("/app/");
                    contentObservable = AkeyChatUtils.discoverServerFromRemote(path.toString(), "get_server_https");
        } else {
            url.append(info.getAppSrvHost());
            url.append(":");
            url.append(info.getAppSrvPort());
        }

        if (null != contentObservable) {
            return contentObservable.flatMap(new Function<String, Observable<ArrayList<OrganizationBean>>>() {
                @Override public Observable<ArrayList<OrganizationBean>> apply(String data) {
                    Log.i(TAG, "server json data:" + 1);
                    Server info = Server.loads(data);
                    // A discovery reply that does not parse, or that is not effective, completes
                    // with no organizations instead of an error.
                    if (info != null && info.isEffective()) {
                        url.append(info.getAppSrvHost());
                        url.append(":");
                        url.append(info.getAppSrvPort());
                        OkHttpClient okHttpClient =  HttpURLTools.getOkHttpClientBuilder(url.toString(),
                                AppConfigManager.getInstance().getAccessToken(),false).build();
                        Retrofit retrofit = new Retrofit.Builder().baseUrl(url.toString())
                                .client(okHttpClient)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                                .build();
                        OrganizationApi request = retrofit.create(OrganizationApi.class);
                        return request.getOrganizations();
                    }
                    Log.w(TAG, "server is null");
                    return Observable.empty();
                }
            });
        } else {
                url.append("/");
                OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(url.toString(),
                        AppConfigManager.getInstance().getAccessToken(),false).build();

                Retrofit retrofit = new Retrofit.Builder().baseUrl(url.toString())
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                        .build();
                OrganizationApi request = retrofit.create(OrganizationApi.class);

                return request.getOrganizations();
        }
    }

    /**
     * Sets and returns depth from the root: a node whose parent is "0" is depth 0, and it is not
     * written back to the node. A node whose parent is not in the map also returns 0 and is not
     * written.
     */
    private int assignLevel(OrganizationBean organization) {
        if ("0".equals(organization.mParentId)) {
            return 0;
        }
        OrganizationBean org = getOrganizationById(organization.mParentId);
        if (org == null) {
            return 0;
        }
        int level = org.getLevel();
        // A parent level above zero is taken as already computed. Otherwise the parent is resolved
        // recursively first, which always happens for direct children of roots. Example: root A, B
        // under A, C under B gives B = 1 and C = 2.
        if (level > 0) {
            level++;
        } else {
            level = assignLevel(org) + 1;
        }
        organization.setLevel(level);
        return level;
    }

    public OrganizationBean getOrganizationById(String id) {
        if (organizationMap == null) return null;
        return organizationMap.get(id);
    }

    public String getDiscoverServerIpById(String id) {
        StringBuilder namePath = new StringBuilder();
        namePath.append("https://");
        String key = id;
        if (key.contains(".")) {
            if (key.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")) {
                Server.setTmpDiscoverUrl(key);
            } else {
                Server.setTmpDiscoverUrl(key);
            }
        } else {
            Server.setTmpDiscoverUrl(resolveDiscoverHost(key, ".prod.example"));


            if (!BrandConfig.isFlavor("beepchat") && !BrandConfig.isFlavor("teleme")) {
                applyDiscoverUrl(key);
            } else {
                applyDiscoverUrlIfNotPreset(key);
            }

        }

        namePath.append(Server.getTmpDiscoverUrl());
        if (!Server.getTmpDiscoverUrl().contains(":")) {
            Server.setTmpDiscoverPort("30149");
            namePath.append(":");
            namePath.append(Server.getTmpDiscoverPort());
        }

        namePath.append("/app/");
        Log.d(TAG, "dbg current path is " + namePath.toString());

        return namePath.toString();
    }

    /**
     * Number of direct children only, found by scanning the map.
     */
    public long getChildOrgCount(String id) {
        ArrayList<Object> os = getChildOrganizations(id);
        return os == null ? 0 : os.size();
    }

    /**
     * Returns "Parent-Child" display names when the parent is in the map, only the node's own
     * display name when it is not, and an empty string when the map or the node is missing. For
     * example, Ops under Eng gives "Eng-Ops".
     */
    public String getOrgnaizationWithParentById(String organizationId) {
        if (organizationMap == null) {
            return "";
        }
        OrganizationBean current = organizationMap.get(organizationId);
        if (current == null) return "";
        OrganizationBean parent = organizationMap.get(current.mParentId);
        String result = "";
        if (parent != null) {
            result += parent.getDisplayName() + "-";
            result += current.getDisplayName();
        } else if (current != null) {
            result += current.getDisplayName();
        }
        return result;
    }

    /**
     * Zero before any inflate; afterwards, the number of distinct ids loaded.
     */
    public int getOrganizationSize() {
        if (organizationMap == null) {
            return 0;
        }
        return organizationMap.size();
    }

    public Server getTmpServer() {
        return tmpServer;
    }
}
