package ak.im.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import ak.im.sdk.manager.AppConfigManager;
import app.AppContextHolder;

/**
 * String helpers shared across the app: strings by resource id, JIDs and user names, unique
 * message ids, and the bundled country table.
 */
public class StringResUtils {

    /** Separates a user name from the id of the server it lives on, e.g. "bob#2". */
    private static final String SPLICER = "#";
    /** Separates the name from the rest of a search keyword, e.g. "bob:...". */
    private static final String NAME_SPLICER = ":";
    /** The service part of a group (MUC room) JID, before the server's XMPP domain. */
    private static final String MUC_SERVICE = "conference.";

    private static final AtomicLong ctrlSequence = new AtomicLong();

    /**
     * The country dial codes bundled with the app, keyed by language ("en", "zh-hans",
     * "zh-hant"): each entry is [name, dial code, region]. AppConfigManager reads it as its
     * countryBean until a downloaded table replaces it.
     */
    public static final String COUNTRY_INFO_JSON = "{" +
            "\"en\":[" +
            "[\"China\", \"86\", \"CN\"]," +
            "[\"Hong Kong, China\", \"852\", \"HK\"]," +
            "[\"Macao, China\", \"853\", \"MO\"]," +
            "[\"Taiwan, China\", \"886\", \"TW\"]," +
            "[\"United States\", \"1\", \"US\"]," +
            "[\"Canada\", \"1\", \"CA\"]," +
            "[\"United Kingdom\", \"44\", \"GB\"]," +
            "[\"France\", \"33\", \"FR\"]," +
            "[\"Germany\", \"49\", \"DE\"]," +
            "[\"Italy\", \"39\", \"IT\"]," +
            "[\"Spain\", \"34\", \"ES\"]," +
            "[\"Portugal\", \"351\", \"PT\"]," +
            "[\"Netherlands\", \"31\", \"NL\"]," +
            "[\"Belgium\", \"32\", \"BE\"]," +
            "[\"Switzerland\", \"41\", \"CH\"]," +
            "[\"Austria\", \"43\", \"AT\"]," +
            "[\"Sweden\", \"46\", \"SE\"]," +
            "[\"Norway\", \"47\", \"NO\"]," +
            "[\"Denmark\", \"45\", \"DK\"]," +
            "[\"Finland\", \"358\", \"FI\"]," +
            "[\"Poland\", \"48\", \"PL\"]," +
            "[\"Russia\", \"7\", \"RU\"]," +
            "[\"Turkey\", \"90\", \"TR\"]," +
            "[\"Japan\", \"81\", \"JP\"]," +
            "[\"South Korea\", \"82\", \"KR\"]," +
            "[\"Singapore\", \"65\", \"SG\"]," +
            "[\"Malaysia\", \"60\", \"MY\"]," +
            "[\"Thailand\", \"66\", \"TH\"]," +
            "[\"Vietnam\", \"84\", \"VN\"]," +
            "[\"Philippines\", \"63\", \"PH\"]," +
            "[\"Indonesia\", \"62\", \"ID\"]," +
            "[\"Cambodia\", \"855\", \"KH\"]," +
            "[\"Laos\", \"856\", \"LA\"]," +
            "[\"Myanmar\", \"95\", \"MM\"]," +
            "[\"India\", \"91\", \"IN\"]," +
            "[\"Pakistan\", \"92\", \"PK\"]," +
            "[\"United Arab Emirates\", \"971\", \"AE\"]," +
            "[\"Saudi Arabia\", \"966\", \"SA\"]," +
            "[\"Israel\", \"972\", \"IL\"]," +
            "[\"Egypt\", \"20\", \"EG\"]," +
            "[\"South Africa\", \"27\", \"ZA\"]," +
            "[\"Nigeria\", \"234\", \"NG\"]," +
            "[\"Kenya\", \"254\", \"KE\"]," +
            "[\"Australia\", \"61\", \"AU\"]," +
            "[\"New Zealand\", \"64\", \"NZ\"]," +
            "[\"Brazil\", \"55\", \"BR\"]," +
            "[\"Mexico\", \"52\", \"MX\"]," +
            "[\"Argentina\", \"54\", \"AR\"]," +
            "[\"Chile\", \"56\", \"CL\"]" +
            "]," +
            "\"zh-hans\":[" +
            "[\"中国\", \"86\", \"CN\"]," +
            "[\"中国香港\", \"852\", \"HK\"]," +
            "[\"中国澳门\", \"853\", \"MO\"]," +
            "[\"中国台湾\", \"886\", \"TW\"]," +
            "[\"美国\", \"1\", \"US\"]," +
            "[\"加拿大\", \"1\", \"CA\"]," +
            "[\"英国\", \"44\", \"GB\"]," +
            "[\"法国\", \"33\", \"FR\"]," +
            "[\"德国\", \"49\", \"DE\"]," +
            "[\"意大利\", \"39\", \"IT\"]," +
            "[\"西班牙\", \"34\", \"ES\"]," +
            "[\"葡萄牙\", \"351\", \"PT\"]," +
            "[\"荷兰\", \"31\", \"NL\"]," +
            "[\"比利时\", \"32\", \"BE\"]," +
            "[\"瑞士\", \"41\", \"CH\"]," +
            "[\"奥地利\", \"43\", \"AT\"]," +
            "[\"瑞典\", \"46\", \"SE\"]," +
            "[\"挪威\", \"47\", \"NO\"]," +
            "[\"丹麦\", \"45\", \"DK\"]," +
            "[\"芬兰\", \"358\", \"FI\"]," +
            "[\"波兰\", \"48\", \"PL\"]," +
            "[\"俄罗斯\", \"7\", \"RU\"]," +
            "[\"土耳其\", \"90\", \"TR\"]," +
            "[\"日本\", \"81\", \"JP\"]," +
            "[\"韩国\", \"82\", \"KR\"]," +
            "[\"新加坡\", \"65\", \"SG\"]," +
            "[\"马来西亚\", \"60\", \"MY\"]," +
            "[\"泰国\", \"66\", \"TH\"]," +
            "[\"越南\", \"84\", \"VN\"]," +
            "[\"菲律宾\", \"63\", \"PH\"]," +
            "[\"印度尼西亚\", \"62\", \"ID\"]," +
            "[\"柬埔寨\", \"855\", \"KH\"]," +
            "[\"老挝\", \"856\", \"LA\"]," +
            "[\"缅甸\", \"95\", \"MM\"]," +
            "[\"印度\", \"91\", \"IN\"]," +
            "[\"巴基斯坦\", \"92\", \"PK\"]," +
            "[\"阿联酋\", \"971\", \"AE\"]," +
            "[\"沙特阿拉伯\", \"966\", \"SA\"]," +
            "[\"以色列\", \"972\", \"IL\"]," +
            "[\"埃及\", \"20\", \"EG\"]," +
            "[\"南非\", \"27\", \"ZA\"]," +
            "[\"尼日利亚\", \"234\", \"NG\"]," +
            "[\"肯尼亚\", \"254\", \"KE\"]," +
            "[\"澳大利亚\", \"61\", \"AU\"]," +
            "[\"新西兰\", \"64\", \"NZ\"]," +
            "[\"巴西\", \"55\", \"BR\"]," +
            "[\"墨西哥\", \"52\", \"MX\"]," +
            "[\"阿根廷\", \"54\", \"AR\"]," +
            "[\"智利\", \"56\", \"CL\"]" +
            "]," +
            "\"zh-hant\":[" +
            "[\"中國\", \"86\", \"CN\"]," +
            "[\"中國香港\", \"852\", \"HK\"]," +
            "[\"中國澳門\", \"853\", \"MO\"]," +
            "[\"中國台灣\", \"886\", \"TW\"]," +
            "[\"美國\", \"1\", \"US\"]," +
            "[\"加拿大\", \"1\", \"CA\"]," +
            "[\"英國\", \"44\", \"GB\"]," +
            "[\"法國\", \"33\", \"FR\"]," +
            "[\"德國\", \"49\", \"DE\"]," +
            "[\"義大利\", \"39\", \"IT\"]," +
            "[\"西班牙\", \"34\", \"ES\"]," +
            "[\"葡萄牙\", \"351\", \"PT\"]," +
            "[\"荷蘭\", \"31\", \"NL\"]," +
            "[\"比利時\", \"32\", \"BE\"]," +
            "[\"瑞士\", \"41\", \"CH\"]," +
            "[\"奧地利\", \"43\", \"AT\"]," +
            "[\"瑞典\", \"46\", \"SE\"]," +
            "[\"挪威\", \"47\", \"NO\"]," +
            "[\"丹麥\", \"45\", \"DK\"]," +
            "[\"芬蘭\", \"358\", \"FI\"]," +
            "[\"波蘭\", \"48\", \"PL\"]," +
            "[\"俄羅斯\", \"7\", \"RU\"]," +
            "[\"土耳其\", \"90\", \"TR\"]," +
            "[\"日本\", \"81\", \"JP\"]," +
            "[\"韓國\", \"82\", \"KR\"]," +
            "[\"新加坡\", \"65\", \"SG\"]," +
            "[\"馬來西亞\", \"60\", \"MY\"]," +
            "[\"泰國\", \"66\", \"TH\"]," +
            "[\"越南\", \"84\", \"VN\"]," +
            "[\"菲律賓\", \"63\", \"PH\"]," +
            "[\"印度尼西亞\", \"62\", \"ID\"]," +
            "[\"柬埔寨\", \"855\", \"KH\"]," +
            "[\"寮國\", \"856\", \"LA\"]," +
            "[\"緬甸\", \"95\", \"MM\"]," +
            "[\"印度\", \"91\", \"IN\"]," +
            "[\"巴基斯坦\", \"92\", \"PK\"]," +
            "[\"阿聯酋\", \"971\", \"AE\"]," +
            "[\"沙烏地阿拉伯\", \"966\", \"SA\"]," +
            "[\"以色列\", \"972\", \"IL\"]," +
            "[\"埃及\", \"20\", \"EG\"]," +
            "[\"南非\", \"27\", \"ZA\"]," +
            "[\"奈及利亞\", \"234\", \"NG\"]," +
            "[\"肯亞\", \"254\", \"KE\"]," +
            "[\"澳洲\", \"61\", \"AU\"]," +
            "[\"紐西蘭\", \"64\", \"NZ\"]," +
            "[\"巴西\", \"55\", \"BR\"]," +
            "[\"墨西哥\", \"52\", \"MX\"]," +
            "[\"阿根廷\", \"54\", \"AR\"]," +
            "[\"智利\", \"56\", \"CL\"]" +
            "]" +
            "}";

    /** The string with this id from the application's resources, formatted with args if any. */
    public static String getStrByResId(int resId, Object... args) {
        return ResourceUtils.getString(AppContextHolder.getResource(), resId, args);
    }

    public static String getEmptyStr() {
        return "";
    }

    public static boolean empty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** Null, or text that is empty or only blanks. */
    public static boolean isEmptyString(Object o) {
        return o == null || o.toString().trim().length() == 0;
    }

    /** Whether the name carries a server id after '#' (a user of another server). */
    public static boolean isContainsSplicer(String name) {
        return name != null && name.contains(SPLICER);
    }

    /** Whether the search keyword has a name part before ':'. */
    public static boolean isContainsSplicerName(String keyword) {
        return keyword != null && keyword.indexOf(NAME_SPLICER) > 0;
    }

    /**
     * The JID of a user name: a JID is returned as given, "name#serverId" goes to that server's
     * domain, any other name to the current server's XMPP domain.
     */
    public static String getJidByName(String name) {
        if (TextUtils.isEmpty(name) || name.contains("@")) {
            return name;
        }
        if (isContainsSplicer(name)) {
            return AppConfigManager.getInstance().getJidByNameForOtherServer(name);
        }
        return name + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /** The local part of a JID (before '@'); the text itself when it has none. */
    public static String getUserNameByJid(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /** The JID of a group (MUC room) from its simple name: name@conference.&lt;xmpp domain&gt;. */
    public static String getGroupNameBySimpleName(String simpleName) {
        if (TextUtils.isEmpty(simpleName) || simpleName.contains("@")) {
            return simpleName;
        }
        return simpleName + "@" + MUC_SERVICE + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /** A new unique id for a chat message. */
    public static String genMessageUniqueId() {
        return UUID.randomUUID().toString();
    }

    /** A new unique id for a control message: "ctrl-", the time and a sequence number. */
    public static String genCtrlMessageUniqueId() {
        return "ctrl-" + System.currentTimeMillis() + "-" + ctrlSequence.incrementAndGet();
    }

    /** The items joined with the separator. */
    public static String generateListString(List<String> list, String separator) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(separator, list);
    }

    /**
     * Whether the keyword looks like a phone number: digits only (an optional leading '+'),
     * 5 to 20 of them.
     */
    public static boolean bonchatJudgePhone(String keyword) {
        return keyword != null && keyword.trim().matches("\\+?\\d{5,20}");
    }

    /**
     * Whether the group list on the server is only `step` versions ahead of the local one, that
     * is only the change just made happened and a full list sync is not needed.
     */
    public static boolean dontNeedSyncAllGroup(long localListVersion, long remoteListVersion, int step) {
        return remoteListVersion - step == localListVersion;
    }

    /**
     * The key of a cloud file to fetch from another download prefix: the key taken from its URL
     * without the URL's query (a signed URL's token belongs to the original host). An empty key
     * (the URL is not a cloud file) gives "".
     */
    public static String parseForDownloadKey(String key, String url) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int query = key.indexOf('?');
        return query < 0 ? key : key.substring(0, query);
    }

    /** The bytes as upper-case hex; "" for null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
