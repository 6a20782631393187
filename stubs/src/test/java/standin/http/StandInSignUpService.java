// Stand-in for the app server's sign-up and password-reset calls over HTTP (test scope), for the
// stand-in HTTP server.
package standin.http;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import standin.xmpp.StandInXmppServer;

/**
 * Stands in for the app server's account calls over HTTP (network.AKAPI and ResetPasswordActivity):
 * sign-up (POST app/signup_req, app/signup_verify, app/signup_submit) and password reset
 * (GET app/reset_pwd_req for a request id, POST app/reset_pwd_req with reqid and phonenumber to
 * send the SMS code, POST app/reset_pwd_verify, POST app/reset_pwd_submit). Form fields in, JSON
 * {return_code, description, reqid[, username]} out. It keeps the accounts (user name, phone,
 * nickname, password), the open requests and the SMS codes it "sent", which a test reads with
 * {@link #smsCodeSentTo}. Refusals: a phone already signed up (return_code 1), a wrong SMS code
 * (2), an unknown or unverified request (3), a phone with no account on reset (4).
 * <p>
 * Given the XMPP stand-in ({@link #signInAt}), its users are these accounts: an account made or
 * added here is a user there, and a reset changes the password it checks at sign-in (the MD5 of the
 * password, as the app signs in with it).
 */
public final class StandInSignUpService implements StandInHttpServer.Service {

    /** An open sign-up or reset request. */
    private static final class PendingRequest {
        String phone;
        String smsCode;
        String userName;
        boolean verified;
    }

    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, PendingRequest> requests = new ConcurrentHashMap<>();
    private final Map<String, String> smsSent = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Random random = new Random();
    private StandInXmppServer xmpp;

    public StandInSignUpService on(StandInHttpServer server) {
        for (String path : new String[]{"app/signup_req", "app/signup_verify", "app/signup_submit",
                "app/reset_pwd_req", "app/reset_pwd_verify", "app/reset_pwd_submit"}) {
            server.route(path, this);
        }
        return this;
    }

    /** Makes the accounts the users of xmpp, who sign in with their passwords. */
    public StandInSignUpService signInAt(StandInXmppServer xmpp) {
        this.xmpp = xmpp;
        for (Map<String, String> account : accounts.values()) {
            setPassword(account, account.get("password"));
        }
        return this;
    }

    /** An account the server already has. */
    public void addAccount(String userName, String phone, String password) {
        Map<String, String> account = new ConcurrentHashMap<>();
        account.put("username", userName);
        account.put("phone", phone);
        accounts.put(userName, account);
        setPassword(account, password);
    }

    /** The account of userName (username, phone, nickname, password, ...), or null. */
    public Map<String, String> account(String userName) {
        return accounts.get(userName);
    }

    /** The last SMS code sent to phone, or null. */
    public String smsCodeSentTo(String phone) {
        return smsSent.get(phone);
    }

    @Override
    public MockResponse serve(RecordedRequest request) throws Exception {
        String path = StandInHttpServer.path(request);
        Map<String, String> form = StandInHttpServer.formFields(request);
        switch (path) {
            case "app/signup_req":
                return signUpRequest(form);
            case "app/signup_verify":
            case "app/reset_pwd_verify":
                return verify(form);
            case "app/signup_submit":
                return signUpSubmit(form);
            case "app/reset_pwd_req":
                return "GET".equals(request.getMethod()) ? resetRequestId() : resetSendCode(form);
            case "app/reset_pwd_submit":
                return resetSubmit(form);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse signUpRequest(Map<String, String> form) {
        String phone = form.get("phonenumber");
        if (phone == null || accountByPhone(phone) != null) {
            return answer(1, "phone already signed up", null);
        }
        PendingRequest pending = new PendingRequest();
        pending.phone = phone;
        pending.userName = "u" + (100000 + nextId.getAndIncrement());
        String reqId = newRequest(pending);
        sendCode(pending);
        JsonObject answer = answerObject(0, "sms code sent", reqId);
        answer.addProperty("username", pending.userName);
        return StandInHttpServer.json(answer);
    }

    private MockResponse verify(Map<String, String> form) {
        PendingRequest pending = requests.get(String.valueOf(form.get("reqid")));
        if (pending == null) {
            return answer(3, "unknown request", null);
        }
        if (pending.smsCode == null || !pending.smsCode.equals(form.get("smscode"))) {
            return answer(2, "wrong sms code", form.get("reqid"));
        }
        pending.verified = true;
        return answer(0, "ok", form.get("reqid"));
    }

    private MockResponse signUpSubmit(Map<String, String> form) {
        String reqId = form.get("reqid");
        PendingRequest pending = requests.get(String.valueOf(reqId));
        if (pending == null || !pending.verified) {
            return answer(3, "request not verified", reqId);
        }
        Map<String, String> account = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getValue() != null) {
                account.put(field.getKey(), field.getValue());
            }
        }
        account.put("username", pending.userName);
        account.put("phone", pending.phone);
        accounts.put(pending.userName, account);
        setPassword(account, account.get("password"));
        requests.remove(reqId);
        return answer(0, "signed up", reqId);
    }

    private MockResponse resetRequestId() {
        return answer(0, "ok", newRequest(new PendingRequest()));
    }

    private MockResponse resetSendCode(Map<String, String> form) {
        PendingRequest pending = requests.get(String.valueOf(form.get("reqid")));
        if (pending == null) {
            return answer(3, "unknown request", null);
        }
        String phone = form.get("phonenumber");
        if (phone == null || accountByPhone(phone) == null) {
            return answer(4, "no account with this phone", form.get("reqid"));
        }
        pending.phone = phone;
        sendCode(pending);
        return answer(0, "sms code sent", form.get("reqid"));
    }

    private MockResponse resetSubmit(Map<String, String> form) {
        String reqId = form.get("reqid");
        PendingRequest pending = requests.get(String.valueOf(reqId));
        if (pending == null || pending.phone == null) {
            return answer(3, "unknown request", reqId);
        }
        if (form.containsKey("smscode") && pending.smsCode != null && pending.smsCode.equals(form.get("smscode"))) {
            pending.verified = true;
        }
        if (!pending.verified) {
            return answer(2, "wrong sms code", reqId);
        }
        setPassword(accountByPhone(pending.phone), form.get("password"));
        requests.remove(reqId);
        return answer(0, "password reset", reqId);
    }

    /** Sets the account's password, here and, given the XMPP stand-in, for its sign-in. */
    private void setPassword(Map<String, String> account, String password) {
        if (password == null) {
            return;
        }
        account.put("password", password);
        if (xmpp != null) {
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
                    md5.append(String.format("%02x", b));
                }
                xmpp.addUser(account.get("username"), md5.toString());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Map<String, String> accountByPhone(String phone) {
        for (Map<String, String> account : accounts.values()) {
            if (phone.equals(account.get("phone"))) {
                return account;
            }
        }
        return null;
    }

    private String newRequest(PendingRequest pending) {
        String reqId = "req-" + nextId.getAndIncrement();
        requests.put(reqId, pending);
        return reqId;
    }

    private void sendCode(PendingRequest pending) {
        pending.smsCode = String.valueOf(100000 + random.nextInt(900000));
        smsSent.put(pending.phone, pending.smsCode);
    }

    private static JsonObject answerObject(int code, String description, String reqId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", code);
        answer.addProperty("description", description);
        if (reqId != null) {
            answer.addProperty("reqid", reqId);
        }
        return answer;
    }

    private static MockResponse answer(int code, String description, String reqId) {
        return StandInHttpServer.json(answerObject(code, description, reqId));
    }
}
