// Stand-in for the app's XMPP server (test scope): its answers about a user's trusted devices and
// desktop sessions (app.smack.DeviceAuthListIQ "deviceauthlist", CancelAuthDeviceIQ
// "cancelauthdevice", DesktopStatusListIq "device_status_list", DesktopSessionQueryIQ
// "onlinedesktopsessions", DeleteDesktopSessionIq "deletedesktopsession"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;

import com.asim.protobuf.Akeychat;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps, per user (bare JID), the ids of the devices the user has authorised, and the login time of
 * each desktop session signed in through signInDesktop. A cancelauthdevice set withdraws the
 * request's device (return code 0), or answers NO_SUCH_DEVICE when the user has no such device; a
 * device_status_list get lists the user's desktop sessions that are still online, oldest first, and
 * an onlinedesktopsessions get lists them with the device name and app version they signed in with
 * and their address (loopback: they sign in inside the process); a deletedesktopsession set removes
 * the user's session of the request's id (its resource) from both lists and ends it at the server
 * (return code 0).
 * Replies carry the IQ's base64 response in a result child, as the IQ itself writes a reply.
 * Registered by a test for each of NAMESPACES.
 */
public final class StandInDeviceService implements StandInXmppServer.IqHandler {
    public static final String NS_DEVICE_AUTH_LIST = "http://akey.im/protocol/xmpp/iq/deviceauthlist";
    public static final String NS_CANCEL_AUTH_DEVICE = "http://akey.im/protocol/xmpp/iq/cancelauthdevice";
    public static final String NS_DEVICE_STATUS_LIST = "http://chatserver.example/protocol/xmpp/iq/device_status_list";
    public static final String NS_ONLINE_DESKTOP_SESSIONS = "http://akey.im/protocol/xmpp/iq/onlinedesktopsessions";
    public static final String NS_DELETE_DESKTOP_SESSION = "http://chatserver.example/protocol/xmpp/iq/deletedesktopsession";
    public static final String[] NAMESPACES = {NS_DEVICE_AUTH_LIST, NS_CANCEL_AUTH_DEVICE, NS_DEVICE_STATUS_LIST,
            NS_ONLINE_DESKTOP_SESSIONS, NS_DELETE_DESKTOP_SESSION};
    /** The return code of a cancel naming a device the user has not authorised. */
    public static final int NO_SUCH_DEVICE = 404;

    private final StandInXmppServer server;
    private final Map<String, Set<String>> trusted = new HashMap<>();
    /** Login time (ms) of each desktop session, by full JID, in the order they signed in. */
    private final Map<String, Long> desktopLogins = new LinkedHashMap<>();
    /** The device name and app version of each desktop session, by full JID. */
    private final Map<String, String[]> desktopDevices = new HashMap<>();

    public StandInDeviceService(StandInXmppServer server) {
        this.server = server;
    }

    /** The user (bare JID) authorises the device. */
    public synchronized void authorise(String bareJid, String deviceId) {
        trusted.computeIfAbsent(bareJid, k -> new TreeSet<>()).add(deviceId);
    }

    /** The ids of the user's authorised devices. */
    public synchronized Set<String> getTrustedDevices(String bareJid) {
        return new TreeSet<>(trusted.getOrDefault(bareJid, new TreeSet<>()));
    }

    /** Signs the user in from a desktop client at the resource, now. */
    public synchronized StandInXmppServer.LocalClient signInDesktop(String username, String resource) {
        StandInXmppServer.LocalClient client = server.signInLocal(username, resource);
        desktopLogins.put(client.getJid(), System.currentTimeMillis());
        return client;
    }

    /** Signs the user in from a desktop client at the resource, now, naming its device and app version. */
    public synchronized StandInXmppServer.LocalClient signInDesktop(String username, String resource,
                                                                    String deviceName, String appVersion) {
        StandInXmppServer.LocalClient client = signInDesktop(username, resource);
        desktopDevices.put(client.getJid(), new String[]{deviceName, appVersion});
        return client;
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        String ns = child.getNamespace();
        if (NS_DEVICE_AUTH_LIST.equals(ns) && "get".equals(iq.attr("type"))) {
            // DeviceAuthListResponse has no field for the devices: only the result goes back.
            return reply(child, Akeychat.DeviceAuthListResponse.newBuilder().setResult(ok()).build().toByteArray());
        }
        if (NS_CANCEL_AUTH_DEVICE.equals(ns) && "set".equals(iq.attr("type"))) {
            Akeychat.CancelAuthDeviceRequest request;
            try {
                request = Akeychat.CancelAuthDeviceRequest.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            if (!request.hasDeviceId()) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            Set<String> devices = trusted.get(user);
            Akeychat.OpBaseResult result = devices != null && devices.remove(request.getDeviceId()) ? ok()
                    : Akeychat.OpBaseResult.newBuilder().setReturnCode(NO_SUCH_DEVICE)
                            .setDescription("no such device").build();
            return reply(child, Akeychat.CancelAuthDeviceResponse.newBuilder().setResult(result).build().toByteArray());
        }
        if (NS_DEVICE_STATUS_LIST.equals(ns) && "get".equals(iq.attr("type"))) {
            Akeychat.DesktopStatusListResponse.Builder response = Akeychat.DesktopStatusListResponse.newBuilder()
                    .setResult(ok());
            List<String> online = server.getOnlineJids();
            for (Map.Entry<String, Long> login : desktopLogins.entrySet()) {
                String jid = login.getKey();
                if (online.contains(jid) && jid.startsWith(user + "/")) {
                    response.addDesktopStatusInfo(Akeychat.DesktopStatusInfo.newBuilder()
                            .setResource(jid.substring(user.length() + 1)).setLoginTime(login.getValue()));
                }
            }
            return reply(child, response.build().toByteArray());
        }
        if (NS_ONLINE_DESKTOP_SESSIONS.equals(ns) && "get".equals(iq.attr("type"))) {
            Akeychat.DesktopSessionGetResponse.Builder response = Akeychat.DesktopSessionGetResponse.newBuilder()
                    .setResult(ok());
            List<String> online = server.getOnlineJids();
            for (Map.Entry<String, Long> login : desktopLogins.entrySet()) {
                String jid = login.getKey();
                if (online.contains(jid) && jid.startsWith(user + "/")) {
                    String[] device = desktopDevices.getOrDefault(jid, new String[]{"", ""});
                    response.addDesktopsessions(Akeychat.DesktopSession.newBuilder()
                            .setSessionid(jid.substring(user.length() + 1)).setDevicename(device[0])
                            .setAppversion(device[1]).setIp("127.0.0.1").setLastlogintime(login.getValue()));
                }
            }
            return reply(child, response.build().toByteArray());
        }
        if (NS_DELETE_DESKTOP_SESSION.equals(ns) && "set".equals(iq.attr("type"))) {
            Akeychat.SessionID request;
            try {
                request = Akeychat.SessionID.parseFrom(decode(child.child("req")));
            } catch (Exception e) {
                throw new StandInXmppServer.IqError("modify", "bad-request");
            }
            desktopLogins.remove(user + "/" + request.getSessionid());
            desktopDevices.remove(user + "/" + request.getSessionid());
            try {
                server.endSession(user + "/" + request.getSessionid());
            } catch (IOException e) {
                // the session's client went away already
            }
            return reply(child, ok().toByteArray());
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }
}
