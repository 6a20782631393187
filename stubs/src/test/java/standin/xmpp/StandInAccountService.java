// Stand-in for the app's XMPP server (test scope): its account service, which answers the app's
// account IQs (app.smack.PasswordCheckIQ "passwordcheck", PhoneNumberChangeIQ
// "phonenumberchangerequest", PhoneNumberChangeIQ2 "phonenumberchange", CancelUserSmsCodeIQ
// "cancelusersmscoderequest", CancelUserSubIq "cancelusersubrequest", CancelUserApplyInfoIq
// "canceluserapplyinfo", CancelApplyCancelIQ "canceluserapplycancel", CurrentTrustDeviceTypeIq
// "currenttrustdevicetype", OfflineTrustDeviceIq "offlinetrustdevice", SetSecurityPasscodeIQ
// "setsecuritypasscode", UserPropertiesIQ "userpropertiesset", SearchSwitchIq
// "user#setsearchswitch", PushStatusIq "userprop#pushstatus", UserPublicSetIQ "userprop#publicset"
// for the screenshot punishment of a friend, SetAccountIdIQ "setakeyid"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decodeRequest;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, per user (bare JID), the account registered through addAccount: its password and phone
 * number, the SMS codes the server has sent (by request id, with the number each went to), whether
 * an account cancellation is applied for (and its reason), the device resource that is the main
 * trusted device and the trusted devices online, the security passcode, the user properties, the
 * search switches, the push status per contact and the screenshot punishment per friend (public
 * info updates 35 and 36, a FriendScreenshotPunish in the extra), the account id (set once: a
 * setakeyid set carries it as its element's text; an id already set or another user's id is refused
 * with a text of why) and the role the server gives the user (setRole). The last code sent to each number is kept as the
 * phone would show it (smsCodeSentTo).
 * <p>
 * Protobuf requests come as base64 in req and are answered with the IQ's base64 response in a
 * result child; the JSON requests (user properties, search switch, push status) are answered with
 * the text "success". Refusals are return codes in the response's OpBaseResult. Registered by a test
 * for each of NAMESPACES.
 */
public final class StandInAccountService implements StandInXmppServer.IqHandler {
    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    public static final String NS_PASSWORD_CHECK = NS + "passwordcheck";
    public static final String NS_PHONE_CHANGE_REQUEST = NS + "phonenumberchangerequest";
    public static final String NS_PHONE_CHANGE = NS + "phonenumberchange";
    public static final String NS_CANCEL_USER_SMS_CODE = NS + "cancelusersmscoderequest";
    public static final String NS_CANCEL_USER_SUB = NS + "cancelusersubrequest";
    public static final String NS_CANCEL_USER_APPLY_INFO = NS + "canceluserapplyinfo";
    public static final String NS_CANCEL_USER_APPLY_CANCEL = NS + "canceluserapplycancel";
    public static final String NS_CURRENT_TRUST_DEVICE_TYPE = NS + "currenttrustdevicetype";
    public static final String NS_OFFLINE_TRUST_DEVICE = NS + "offlinetrustdevice";
    public static final String NS_SET_SECURITY_PASSCODE = NS + "setsecuritypasscode";
    public static final String NS_USER_PROPERTIES = NS + "userpropertiesset";
    public static final String NS_SEARCH_SWITCH = NS + "user#setsearchswitch";
    public static final String NS_PUSH_STATUS = NS + "userprop#pushstatus";
    public static final String NS_USER_PUBLIC_SET = NS + "userprop#publicset";
    public static final String NS_SET_AKEY_ID = NS + "setakeyid";
    public static final String[] NAMESPACES = {NS_PASSWORD_CHECK, NS_PHONE_CHANGE_REQUEST, NS_PHONE_CHANGE,
            NS_CANCEL_USER_SMS_CODE, NS_CANCEL_USER_SUB, NS_CANCEL_USER_APPLY_INFO, NS_CANCEL_USER_APPLY_CANCEL,
            NS_CURRENT_TRUST_DEVICE_TYPE, NS_OFFLINE_TRUST_DEVICE, NS_SET_SECURITY_PASSCODE, NS_USER_PROPERTIES,
            NS_SEARCH_SWITCH, NS_PUSH_STATUS, NS_USER_PUBLIC_SET, NS_SET_AKEY_ID};

    /** The return code of a password check with another password than the account's. */
    public static final int WRONG_PASSWORD = 9;
    /** The return code of an SMS code that is not the one sent for the request (or an unknown request). */
    public static final int WRONG_SMS_CODE = 100113;
    /** The return code of a phone change to the account's own number or to another account's. */
    public static final int PHONE_NOT_AVAILABLE = 100114;
    /** The return code of a query or withdrawal while no cancellation is applied for. */
    public static final int NO_CANCEL_APPLICATION = 100115;
    /** The return code of taking offline a trusted device that is not online. */
    public static final int NO_SUCH_DEVICE = 404;

    private static final String PURPOSE_PHONE_CHANGE = "phone-change";
    private static final String PURPOSE_CANCEL_USER = "cancel-user";

    private final Map<String, Account> accounts = new HashMap<>();
    /** The last SMS code sent to each phone number. */
    private final Map<String, String> smsInbox = new HashMap<>();

    private static final class Account {
        final String password;
        String phone;
        final Map<String, SmsCode> smsCodes = new HashMap<>();
        String cancelReason;
        String mainDeviceResource;
        final Set<String> onlineDevices = new TreeSet<>();
        Akeychat.SetSecurityPasscode securityPasscode;
        final Map<String, String> properties = new HashMap<>();
        final Map<String, String> searchSwitches = new HashMap<>();
        final Map<String, String> pushStatus = new HashMap<>();
        /** The screenshot punishment set per public info update type and friend ("35:bob"). */
        final Map<String, Boolean> screenshotPunish = new HashMap<>();
        long versionCode;
        String accountId;
        String roleId;

        Account(String password, String phone) {
            this.password = password;
            this.phone = phone;
        }
    }

    private static final class SmsCode {
        final String purpose;
        final String phone;
        final String code;

        SmsCode(String purpose, String phone, String code) {
            this.purpose = purpose;
            this.phone = phone;
            this.code = code;
        }
    }

    /** The server knows the user (bare JID) with this password (as the app sends it) and phone number. */
    public synchronized void addAccount(String bareJid, String password, String phone) {
        accounts.put(bareJid, new Account(password, phone));
    }

    public synchronized String getPhone(String bareJid) {
        return account(bareJid).phone;
    }

    /**
     * Sets the user's account id once: "success", or why not ("id already set", "id taken").
     */
    public synchronized String setAccountId(String bareJid, String accountId) {
        Account account = account(bareJid);
        if (account.accountId != null) {
            return "id already set";
        }
        for (Account other : accounts.values()) {
            if (accountId.equals(other.accountId)) {
                return "id taken";
            }
        }
        account.accountId = accountId;
        account.versionCode++;
        return "success";
    }

    /** The user's account id, or null (also for a user without an account). */
    public synchronized String getAccountId(String bareJid) {
        Account account = accounts.get(bareJid);
        return account == null ? null : account.accountId;
    }

    /** The user (bare JID) whose account id this is, or null. */
    public synchronized String userOfAccountId(String accountId) {
        for (Map.Entry<String, Account> account : accounts.entrySet()) {
            if (accountId.equals(account.getValue().accountId)) {
                return account.getKey();
            }
        }
        return null;
    }

    /** The server gives the user the role (by id). */
    public synchronized void setRole(String bareJid, String roleId) {
        account(bareJid).roleId = roleId;
        account(bareJid).versionCode++;
    }

    public synchronized String getRole(String bareJid) {
        return account(bareJid).roleId;
    }

    /** The version of the user's account data, grown by each change of it. */
    public synchronized long getVersion(String bareJid) {
        return account(bareJid).versionCode;
    }

    /** The last SMS code the server sent to the phone number, or null. */
    public synchronized String smsCodeSentTo(String phone) {
        return smsInbox.get(phone);
    }

    /** The reason of the user's cancellation application, or null while none is applied for. */
    public synchronized String getCancelReason(String bareJid) {
        return account(bareJid).cancelReason;
    }

    /** The session resource of the user's main trusted device. */
    public synchronized void setMainDevice(String bareJid, String resource) {
        account(bareJid).mainDeviceResource = resource;
    }

    /** The user's trusted device signs in. */
    public synchronized void deviceOnline(String bareJid, String deviceId) {
        account(bareJid).onlineDevices.add(deviceId);
    }

    public synchronized Set<String> getOnlineDevices(String bareJid) {
        return new TreeSet<>(account(bareJid).onlineDevices);
    }

    /** The security passcode the user set last, or null. */
    public synchronized Akeychat.SetSecurityPasscode getSecurityPasscode(String bareJid) {
        return account(bareJid).securityPasscode;
    }

    /** The user property, as the JSON request gave it, or null. */
    public synchronized String getProperty(String bareJid, String key) {
        return account(bareJid).properties.get(key);
    }

    /** The search switch ("phonesearch" or "akeyidsearch"): "on", "off", or null while never set. */
    public synchronized String getSearchSwitch(String bareJid, String key) {
        return account(bareJid).searchSwitches.get(key);
    }

    /** The push status the user set for the contact (its JID), or null. */
    public synchronized String getPushStatus(String bareJid, String contactJid) {
        return account(bareJid).pushStatus.get(contactJid);
    }

    /** The screenshot punishment (public info update 35, or 36 for read-only messages) set for the friend (user name), or null. */
    public synchronized Boolean getScreenshotPunish(String bareJid, int updateType, String friend) {
        return account(bareJid).screenshotPunish.get(updateType + ":" + friend);
    }

    private Account account(String bareJid) {
        Account account = accounts.get(bareJid);
        if (account == null) {
            throw new IllegalArgumentException("no account " + bareJid);
        }
        return account;
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        String resource = fromJid.substring(fromJid.indexOf('/') + 1);
        Account account = accounts.get(user);
        if (account == null) {
            throw new StandInXmppServer.IqError("cancel", "item-not-found");
        }
        String ns = child.getNamespace();
        String type = iq.attr("type");
        try {
            if (NS_PASSWORD_CHECK.equals(ns) && "get".equals(type)) {
                Akeychat.PasswordCheckRequest request = Akeychat.PasswordCheckRequest.parseFrom(decodeRequest(child));
                Akeychat.OpBaseResult result = account.password.equals(request.getPassword()) ? ok(null)
                        : result(WRONG_PASSWORD, "wrong password");
                return reply(child, Akeychat.PasswordCheckResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_PHONE_CHANGE_REQUEST.equals(ns) && "get".equals(type)) {
                Akeychat.PhoneNumberChangeReqRequest request = Akeychat.PhoneNumberChangeReqRequest.parseFrom(decodeRequest(child));
                Akeychat.OpBaseResult result;
                if (!request.hasPhonenumber() || request.getPhonenumber().isEmpty() || isPhoneTaken(request.getPhonenumber())) {
                    result = result(PHONE_NOT_AVAILABLE, "the number is already an account's");
                } else {
                    result = ok(sendSmsCode(account, PURPOSE_PHONE_CHANGE, request.getPhonenumber()));
                }
                return reply(child, Akeychat.PhoneNumberChangeReqResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_PHONE_CHANGE.equals(ns) && "set".equals(type)) {
                Akeychat.PhoneNumberChangeSubRequest request = Akeychat.PhoneNumberChangeSubRequest.parseFrom(decodeRequest(child));
                SmsCode sent = takeSmsCode(account, PURPOSE_PHONE_CHANGE, request.getReqid(), request.getSmscode());
                Akeychat.OpBaseResult result;
                if (sent == null || !sent.phone.equals(request.getNn())) {
                    result = result(WRONG_SMS_CODE, "wrong sms code");
                } else {
                    account.phone = sent.phone;
                    result = ok(null);
                }
                return reply(child, Akeychat.PhoneNumberChangeSubResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_CANCEL_USER_SMS_CODE.equals(ns) && "get".equals(type)) {
                Akeychat.OpBaseResult result = ok(sendSmsCode(account, PURPOSE_CANCEL_USER, account.phone));
                return reply(child, Akeychat.CancelUserSmscodeResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_CANCEL_USER_SUB.equals(ns) && "get".equals(type)) {
                Akeychat.CancelUserSubRequest request = Akeychat.CancelUserSubRequest.parseFrom(decodeRequest(child));
                Akeychat.OpBaseResult result;
                if (takeSmsCode(account, PURPOSE_CANCEL_USER, request.getReqid(), request.getSmscode()) == null) {
                    result = result(WRONG_SMS_CODE, "wrong sms code");
                } else {
                    account.cancelReason = request.getReason();
                    result = ok(null);
                }
                return reply(child, Akeychat.CancelUserSubResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_CANCEL_USER_APPLY_INFO.equals(ns) && "get".equals(type)) {
                Akeychat.OpBaseResult result = account.cancelReason == null
                        ? result(NO_CANCEL_APPLICATION, "no cancellation applied for") : ok(account.cancelReason);
                return reply(child, Akeychat.CancelUserApplyInfoResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_CANCEL_USER_APPLY_CANCEL.equals(ns) && "get".equals(type)) {
                Akeychat.OpBaseResult result = account.cancelReason == null
                        ? result(NO_CANCEL_APPLICATION, "no cancellation applied for") : ok(null);
                account.cancelReason = null;
                return reply(child, Akeychat.CancelUserApplyCancelResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_CURRENT_TRUST_DEVICE_TYPE.equals(ns) && "get".equals(type)) {
                Akeychat.AuthDeviceType deviceType = resource.equals(account.mainDeviceResource)
                        ? Akeychat.AuthDeviceType.MainTrustDevice : Akeychat.AuthDeviceType.NormalTrustDevice;
                return reply(child, Akeychat.CurrentTrustDeviceTypeResponse.newBuilder().setResult(ok(null))
                        .setAuthDeviceType(deviceType).build().toByteArray());
            }
            if (NS_OFFLINE_TRUST_DEVICE.equals(ns) && "set".equals(type)) {
                Akeychat.OfflienTrustDeviceRequest request = Akeychat.OfflienTrustDeviceRequest.parseFrom(decodeRequest(child));
                Akeychat.OpBaseResult result = account.onlineDevices.remove(request.getDeviceId()) ? ok(null)
                        : result(NO_SUCH_DEVICE, "no such device online");
                return reply(child, Akeychat.OfflienTrustDeviceResponse.newBuilder().setResult(result).build().toByteArray());
            }
            if (NS_SET_SECURITY_PASSCODE.equals(ns) && "set".equals(type)) {
                Akeychat.SetSecurityPasscode request = Akeychat.SetSecurityPasscode.parseFrom(decodeRequest(child));
                if (!user.startsWith(request.getUsername() + "@")) {
                    throw new StandInXmppServer.IqError("auth", "forbidden");
                }
                account.securityPasscode = request;
                return reply(child, Akeychat.UserPublicSetResponse.newBuilder().setResult(ok(null))
                        .setVersioncode(++account.versionCode).build().toByteArray());
            }
            if (NS_USER_PROPERTIES.equals(ns) && "set".equals(type)) {
                JSONObject request = new JSONObject(requestText(child));
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    account.properties.put(key, String.valueOf(request.get(key)));
                }
                return success(child, "app-result");
            }
            if (NS_SEARCH_SWITCH.equals(ns) && "set".equals(type)) {
                JSONObject request = new JSONObject(requestText(child));
                for (String key : new String[]{"phonesearch", "akeyidsearch"}) {
                    String value = request.optString(key);
                    if (!value.isEmpty()) {
                        account.searchSwitches.put(key, value);
                    }
                }
                return success(child, "result");
            }
            if (NS_SET_AKEY_ID.equals(ns) && "set".equals(type)) {
                return new XmlElement(child.getLocalName()).attr("xmlns", ns)
                        .text(setAccountId(user, child.getText().trim()));
            }
            if (NS_PUSH_STATUS.equals(ns) && "set".equals(type)) {
                JSONObject request = new JSONObject(requestText(child));
                account.pushStatus.put(request.getString("jid"), request.getString("pushstatus"));
                return success(child, "result");
            }
            if (NS_USER_PUBLIC_SET.equals(ns) && "set".equals(type)) {
                Akeychat.UserPublicSetRequest request = Akeychat.UserPublicSetRequest.parseFrom(decodeRequest(child));
                byte[] extra = java.util.Base64.getMimeDecoder().decode(request.getExtra());
                if (request.getUpdateType() == 35) {
                    Akeychat.FriendScreenshotPunish punish = Akeychat.FriendScreenshotPunish.parseFrom(extra);
                    account.screenshotPunish.put("35:" + punish.getUsername(), punish.getValue());
                } else if (request.getUpdateType() == 36) {
                    Akeychat.FriendReadonlyScreenshotPunish punish = Akeychat.FriendReadonlyScreenshotPunish.parseFrom(extra);
                    account.screenshotPunish.put("36:" + punish.getUsername(), punish.getValue());
                }
                return reply(child, Akeychat.UserPublicSetResponse.newBuilder().setResult(ok(null))
                        .setVersioncode(++account.versionCode).build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException | JSONException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }

    private boolean isPhoneTaken(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return true;
            }
        }
        return false;
    }

    /** Sends a new six-digit code to the phone and returns the request id it stands under. */
    private String sendSmsCode(Account account, String purpose, String phone) {
        String reqId = UUID.randomUUID().toString();
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
        account.smsCodes.put(reqId, new SmsCode(purpose, phone, code));
        smsInbox.put(phone, code);
        return reqId;
    }

    /** The code sent under reqId for the purpose, used up, when smsCode is that code; else null. */
    private static SmsCode takeSmsCode(Account account, String purpose, String reqId, String smsCode) {
        SmsCode sent = account.smsCodes.get(reqId);
        if (sent == null || !sent.purpose.equals(purpose) || !sent.code.equals(smsCode)) {
            return null;
        }
        account.smsCodes.remove(reqId);
        return sent;
    }

    private static Akeychat.OpBaseResult ok(String params) {
        Akeychat.OpBaseResult.Builder result = Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok");
        if (params != null) {
            result.setParams(params);
        }
        return result.build();
    }

    private static String requestText(XmlElement request) {
        XmlElement req = request.child("req");
        if (req == null) {
            throw new IllegalArgumentException("no req");
        }
        return req.getText().trim();
    }

    /** The reply of the JSON requests, which their IQs read as the text "success". */
    private static XmlElement success(XmlElement request, String element) {
        return new XmlElement(request.getLocalName()).attr("xmlns", request.getNamespace())
                .add(new XmlElement(element).text("success"));
    }
}
