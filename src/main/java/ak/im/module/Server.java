/*
 * Turns the discovery reply for one server into a Server and back into text. loads fills every
 * field from the JSON object, using a fallback when a key is missing, and sets effective from the
 * XMPP domain and app server host. getSeverData writes all the same keys back, so text it produces
 * loads into a server with the same values, effective aside. effective itself is never written, so
 * it is recomputed on each load, and setEffective only changes the instance in memory. The two
 * static fields belong to no instance and hold the last discovery address.
 */
package ak.im.module;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server (enterprise) configuration that discovery returns ("get_server_https") as a JSON
 * object. {@link #loads(String)} reads it; {@link #getSeverData()} gives the JSON back, with the
 * local user input and scan flag, so that the stored text loads into the same server again.
 * <p>
 * Keys: enterprise_id, enterprise_name, enterprise_logo, enterprise_des, provider_name,
 * product_type, xmpp_domain, appsrv_host, appsrv_port, svr_urltype, cloudfs,
 * qiniu_upload_url_prefix, qiniu_download_url_prefix, qiniu_file_bucket_name,
 * aliyunfs_download_url_prefix, aws_download_url_prefix, download_prefix_list (array),
 * sip_domain, sip_host, sip_port, sip_turn_server_host, sip_turn_server_port, stun_host,
 * stun_port, use_stun, tls_port, mcu_domain, mcu_ip, mcu_port, mcu_tls_port,
 * mcu_turn_server_host, mcu_turn_server_port, support_push_msg, support_register_user,
 * support_sms_msg, support_image_check, support_feedback, file_encrypt_ver, startup_page_url,
 * red_packet_base_url, interal_store_url, m61suo_base_url; stored locally: user_input, scan.
 */
public class Server {

    /**
     * Discovery host and port of the last discovery call (shared by all servers).
     */
    private static String tmpDiscoverUrl = "";
    /**
     * Starts as "" and, like tmpDiscoverUrl, is neither read by loads nor written by getSeverData.
     */
    private static String tmpDiscoverPort = "";

    /**
     * These initial values only matter for a Server made with new; loads sets each field again
     * from the JSON with its own fallbacks.
     */
    private String enterpriseId = "";
    private String enterpriseName = "";
    private String enterpriseLogo = "";
    private String enterpriseDes = "";
    private String providerName = "";
    private String productType = "";
    private String xmppDomain = "";
    private String appSrvHost = "";
    /**
     * This is 0 for a Server built with new, while loads gives 443 when appsrv_port is absent.
     */
    private int appSrvPort;
    /**
     * Kept as a scheme prefix with "://" included, both here and as the fallback in loads.
     */
    private String svrUrltype = "https://";
    private String cloudFS = "";
    private String qiniuUploadUrlPrefix = "";
    private String qiniuDownloadUrlPrefix = "";
    private String qiniuFileBucketName = "";
    private String aliyunfsDownloadUrlPrefix = "";
    private String awsDownloadUrlPrefix = "";
    /**
     * Never null: it is initialized here and only appended to by loads. getDownloadPrefixList
     * returns this same list, so a caller's edits change the server and what getSeverData writes.
     */
    private List<String> downloadPrefixList = new ArrayList<>();
    private String sipDomain = "";
    private String sipHost = "";
    private int sipPort;
    private String sipTurnServerHost = "";
    private int sipTurnServerPort;
    private String stunHost = "";
    private int stunPort;
    private boolean useStun;
    private int tlsPort;
    private String mcuDomain = "";
    private String mcuIP = "";
    /**
     * mcuPort is text, unlike the other ports, so loads reads it with optString and getSeverData
     * writes it back as a string; a numeric mcu_port such as 5060 comes in as "5060".
     */
    private String mcuPort = "";
    private int mcuTLSPort;
    private String mcuTurnServerHost = "";
    private int mcuTurnServerPort;
    private boolean supportPushMsg;
    private boolean supportRegisterUser;
    private boolean supportSmsMsg;
    private boolean support_image_check;
    private boolean support_feedback;
    private int file_encrypt_ver;
    private String startupPageUrl = "";
    private String redPacketBaseUrl = "";
    private String interalStoreUrl = "";
    private String m61SuoBaseUrl = "";
    private String userInput = "";
    private boolean scan;
    /**
     * Derived, not read: a stored text with "effective":true still loads as false if either the
     * domain or the host is empty.
     */
    private boolean effective;

    /**
     * Reads a server from its JSON text; null, empty or unreadable text gives null. The server is
     * effective when it names both its XMPP domain and its app server host.
     */
    public static Server loads(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Throws JSONException when the text is not a JSON object, such as a JSON array or
            // plain words, and the catch turns that into null.
            JSONObject o = new JSONObject(json);
            Server s = new Server();
            // optString with a fallback returns "" for a missing key, and a non-string value comes
            // in as its text, so 8080 becomes "8080".
            s.enterpriseId = o.optString("enterprise_id", "");
            s.enterpriseName = o.optString("enterprise_name", "");
            s.enterpriseLogo = o.optString("enterprise_logo", "");
            s.enterpriseDes = o.optString("enterprise_des", "");
            s.providerName = o.optString("provider_name", "");
            s.productType = o.optString("product_type", "");
            s.xmppDomain = o.optString("xmpp_domain", "");
            s.appSrvHost = o.optString("appsrv_host", "");
            // Only this port has a fallback of 443. The other ports below use optInt without one,
            // which gives 0 for a missing or non-numeric value; a numeric string such as "8443" is
            // still read as 8443.
            s.appSrvPort = o.optInt("appsrv_port", 443);
            s.svrUrltype = o.optString("svr_urltype", "https://");
            s.cloudFS = o.optString("cloudfs", "");
            s.qiniuUploadUrlPrefix = o.optString("qiniu_upload_url_prefix", "");
            s.qiniuDownloadUrlPrefix = o.optString("qiniu_download_url_prefix", "");
            s.qiniuFileBucketName = o.optString("qiniu_file_bucket_name", "");
            s.aliyunfsDownloadUrlPrefix = o.optString("aliyunfs_download_url_prefix", "");
            s.awsDownloadUrlPrefix = o.optString("aws_download_url_prefix", "");
            // optJSONArray gives null when the key is missing or holds something other than an
            // array, and the list then stays empty.
            JSONArray prefixes = o.optJSONArray("download_prefix_list");
            if (prefixes != null) {
                for (int i = 0; i < prefixes.length(); i++) {
                    // Any JSONException here drops the whole server through the catch, not just
                    // this entry.
                    s.downloadPrefixList.add(prefixes.getString(i));
                }
            }
            s.sipDomain = o.optString("sip_domain", "");
            s.sipHost = o.optString("sip_host", "");
            s.sipPort = o.optInt("sip_port");
            s.sipTurnServerHost = o.optString("sip_turn_server_host", "");
            s.sipTurnServerPort = o.optInt("sip_turn_server_port");
            s.stunHost = o.optString("stun_host", "");
            s.stunPort = o.optInt("stun_port");
            // optBoolean without a fallback gives false when the key is missing or cannot be read
            // as a boolean; the same holds for every flag below.
            s.useStun = o.optBoolean("use_stun");
            s.tlsPort = o.optInt("tls_port");
            s.mcuDomain = o.optString("mcu_domain", "");
            s.mcuIP = o.optString("mcu_ip", "");
            s.mcuPort = o.optString("mcu_port", "");
            s.mcuTLSPort = o.optInt("mcu_tls_port");
            s.mcuTurnServerHost = o.optString("mcu_turn_server_host", "");
            s.mcuTurnServerPort = o.optInt("mcu_turn_server_port");
            s.supportPushMsg = o.optBoolean("support_push_msg");
            s.supportRegisterUser = o.optBoolean("support_register_user");
            s.supportSmsMsg = o.optBoolean("support_sms_msg");
            s.support_image_check = o.optBoolean("support_image_check");
            s.support_feedback = o.optBoolean("support_feedback");
            s.file_encrypt_ver = o.optInt("file_encrypt_ver");
            s.startupPageUrl = o.optString("startup_page_url", "");
            s.redPacketBaseUrl = o.optString("red_packet_base_url", "");
            s.interalStoreUrl = o.optString("interal_store_url", "");
            s.m61SuoBaseUrl = o.optString("m61suo_base_url", "");
            // These two keys are in the text only when getSeverData wrote it earlier; a discovery
            // reply without them leaves "" and false.
            s.userInput = o.optString("user_input", "");
            s.scan = o.optBoolean("scan");
            // Example: xmpp_domain "a" with appsrv_host missing gives false, and both non-empty
            // gives true; the ports and other keys play no part.
            s.effective = !TextUtils.isEmpty(s.xmppDomain) && !TextUtils.isEmpty(s.appSrvHost);
            return s;
        } catch (JSONException e) {
            // The stack trace is the only record of the failure; callers see just null, the same
            // as for empty text.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The server as JSON text, in the form {@link #loads(String)} reads.
     */
    public String getSeverData() {
        // A new object is built per call and the field values are copied in, so later changes to
        // this Server do not alter the returned text.
        JSONObject o = new JSONObject();
        try {
            o.put("enterprise_id", enterpriseId);
            o.put("enterprise_name", enterpriseName);
            o.put("enterprise_logo", enterpriseLogo);
            o.put("enterprise_des", enterpriseDes);
            o.put("provider_name", providerName);
            o.put("product_type", productType);
            o.put("xmpp_domain", xmppDomain);
            o.put("appsrv_host", appSrvHost);
            o.put("appsrv_port", appSrvPort);
            o.put("svr_urltype", svrUrltype);
            o.put("cloudfs", cloudFS);
            o.put("qiniu_upload_url_prefix", qiniuUploadUrlPrefix);
            o.put("qiniu_download_url_prefix", qiniuDownloadUrlPrefix);
            o.put("qiniu_file_bucket_name", qiniuFileBucketName);
            o.put("aliyunfs_download_url_prefix", aliyunfsDownloadUrlPrefix);
            o.put("aws_download_url_prefix", awsDownloadUrlPrefix);
            // JSONArray's collection constructor copies the entries, so an empty prefix list is
            // written as [] rather than left out, and loads reads it back as empty.
            o.put("download_prefix_list", new JSONArray(downloadPrefixList));
            o.put("sip_domain", sipDomain);
            o.put("sip_host", sipHost);
            o.put("sip_port", sipPort);
            o.put("sip_turn_server_host", sipTurnServerHost);
            o.put("sip_turn_server_port", sipTurnServerPort);
            o.put("stun_host", stunHost);
            o.put("stun_port", stunPort);
            o.put("use_stun", useStun);
            o.put("tls_port", tlsPort);
            o.put("mcu_domain", mcuDomain);
            o.put("mcu_ip", mcuIP);
            o.put("mcu_port", mcuPort);
            o.put("mcu_tls_port", mcuTLSPort);
            o.put("mcu_turn_server_host", mcuTurnServerHost);
            o.put("mcu_turn_server_port", mcuTurnServerPort);
            o.put("support_push_msg", supportPushMsg);
            o.put("support_register_user", supportRegisterUser);
            o.put("support_sms_msg", supportSmsMsg);
            o.put("support_image_check", support_image_check);
            o.put("support_feedback", support_feedback);
            o.put("file_encrypt_ver", file_encrypt_ver);
            o.put("startup_page_url", startupPageUrl);
            o.put("red_packet_base_url", redPacketBaseUrl);
            o.put("interal_store_url", interalStoreUrl);
            o.put("m61suo_base_url", m61SuoBaseUrl);
            // These two are local additions written after the discovery keys, and loads reads them
            // back under the same names.
            o.put("user_input", userInput);
            o.put("scan", scan);
        } catch (JSONException e) {
            // If a put failed, the keys put before it would still be returned; the error only
            // reaches the log.
            e.printStackTrace();
        }
        // The result is never null; even after a failure the object built so far is returned as
        // text.
        return o.toString();
    }

    public static String getTmpDiscoverUrl() {
        return tmpDiscoverUrl;
    }

    /**
     * Replaces the value for every Server at once; null is stored as given, unlike the "" start
     * value.
     */
    public static void setTmpDiscoverUrl(String url) {
        tmpDiscoverUrl = url;
    }

    public static String getTmpDiscoverPort() {
        return tmpDiscoverPort;
    }

    /**
     * The port is kept as text, not as an int, and is not checked.
     */
    public static void setTmpDiscoverPort(String port) {
        tmpDiscoverPort = port;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getEnterpriseLogo() {
        return enterpriseLogo;
    }

    public String getEnterpriseDes() {
        return enterpriseDes;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProductType() {
        return productType;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public String getAppSrvHost() {
        return appSrvHost;
    }

    public int getAppSrvPort() {
        return appSrvPort;
    }

    public String getSvrUrltype() {
        return svrUrltype;
    }

    public String getCloudFS() {
        return cloudFS;
    }

    public String getQiniuUploadUrlPrefix() {
        return qiniuUploadUrlPrefix;
    }

    public String getQiniuDownloadUrlPrefix() {
        return qiniuDownloadUrlPrefix;
    }

    public String getQiniuFileBucketName() {
        return qiniuFileBucketName;
    }

    public String getAliyunfsDownloadUrlPrefix() {
        return aliyunfsDownloadUrlPrefix;
    }

    public String getAwsDownloadUrlPrefix() {
        return awsDownloadUrlPrefix;
    }

    public List<String> getDownloadPrefixList() {
        return downloadPrefixList;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getSipHost() {
        return sipHost;
    }

    public int getSipPort() {
        return sipPort;
    }

    public String getSipTurnServerHost() {
        return sipTurnServerHost;
    }

    public int getSipTurnServerPort() {
        return sipTurnServerPort;
    }

    public String getStunHost() {
        return stunHost;
    }

    public int getStunPort() {
        return stunPort;
    }

    public boolean isUseStun() {
        return useStun;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public String getMcuDomain() {
        return mcuDomain;
    }

    public String getMcuIP() {
        return mcuIP;
    }

    public String getMcuPort() {
        return mcuPort;
    }

    public int getMcuTLSPort() {
        return mcuTLSPort;
    }

    public String getMcuTurnServerHost() {
        return mcuTurnServerHost;
    }

    public int getMcuTurnServerPort() {
        return mcuTurnServerPort;
    }

    public boolean isSupportPushMsg() {
        return supportPushMsg;
    }

    public boolean isSupportRegisterUser() {
        return supportRegisterUser;
    }

    public boolean isSupportSmsMsg() {
        return supportSmsMsg;
    }

    public boolean isSupport_image_check() {
        return support_image_check;
    }

    public boolean isSupport_feedback() {
        return support_feedback;
    }

    /**
     * The change lives only in this instance until getSeverData writes it out under
     * support_feedback.
     */
    public void setSupport_feedback(boolean support_feedback) {
        this.support_feedback = support_feedback;
    }

    public int getFile_encrypt_ver() {
        return file_encrypt_ver;
    }

    public String getStartupPageUrl() {
        return startupPageUrl;
    }

    public String getRedPacketBaseUrl() {
        return redPacketBaseUrl;
    }

    public String getInteralStoreUrl() {
        return interalStoreUrl;
    }

    public String getM61SuoBaseUrl() {
        return m61SuoBaseUrl;
    }

    public String getUserInput() {
        return userInput;
    }

    /**
     * user_input and scan are set here after loading and reach storage only through getSeverData.
     */
    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public boolean isScan() {
        return scan;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    public boolean isEffective() {
        return effective;
    }

    /**
     * A value set here lasts only for this instance: setEffective(true) on a server with an empty
     * host reverts to false once its getSeverData text is loaded again.
     */
    public void setEffective(boolean effective) {
        this.effective = effective;
    }
}
