package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.StringResUtils;
import crypto.Md5Utils;
import standin.http.StandInHttpServer;
import standin.http.StandInQiniuStore;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * A file message sent into a group: alice (the app, signed in through its stored login against a
 * server whose cloud store is qiniu) makes a group with bob, who enters the room from a second
 * session on the stand-in XMPP server; a file message handed to the group chat screen (as a
 * forward is) goes through SendGroupFileMsgHandler: a chat upload token (StandInUploadTokenService),
 * the upload to the stand-in qiniu store over HTTP, then the room message with the attachment; a
 * file already in the store (a forward, with its storage) goes to the room without an upload.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFileMessageTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    /**
     * One HTTP server for the class, started by the first test: the upload client
     * (FileUploadClient's one OkHttpClient) keeps the trust it was made with.
     */
    private static StandInHttpServer http;
    private static StandInQiniuStore qiniu;
    private final StandInUploadTokenService tokens = new StandInUploadTokenService();
    private StandInXmppServer.LocalClient bob;
    private String roomJid;

    @AfterClass
    public static void closeHttp() throws Exception {
        http.close();
    }

    @Before
    public void makeGroupWithBob() throws Exception {
        if (http == null) {
            http = new StandInHttpServer().trustInJvm();
            qiniu = new StandInQiniuStore().on(http);
            http.start();
        }
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        StandInSignIn.setIqHandler(server, tokens, StandInUploadTokenService.NAMESPACES);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        bob = server.signInLocal("bob", "desk");
        bob.send("<presence/>");
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password,
                ",\"cloudfs\":\"qiniu\",\"qiniu_file_bucket_name\":\"standin-files\",\"qiniu_upload_url_prefix\":\"" + StandInQiniuStore.uploadUrl(http) + "\""));

        roomJid = StandInSignIn.makeGroupWith(muc, bob, "bob", DOMAIN);
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void fileIsUploadedAndReachesBobWithItsProperties() throws Exception {
        byte[] content = "minutes of the meeting\n".getBytes("UTF-8");
        ChatMessage sent = sendFileToGroup("minutes.txt", content);

        Message received = nextFileMessage();
        assertNotNull("bob received no file message", received);
        assertEquals(roomJid + "/alice", received.getFrom().toString());
        assertEquals(sent.getUniqueId(), JivePropertiesManager.getProperty(received, "message.prop.id"));
        assertEquals("group", JivePropertiesManager.getProperty(received, "message.prop.chattype"));
        assertEquals("plain", JivePropertiesManager.getProperty(received, "message.prop.security"));
        Attachment attachment = Attachment.loads(received.getBody());
        assertNotNull(attachment);
        assertEquals("minutes.txt", attachment.getFilename());
        assertEquals(Integer.toString(content.length), attachment.getSize());
        // the key is where the store keeps the file, uploaded with the chat token granted for the group
        assertArrayEquals(content, qiniu.getFile(attachment.getKey()));
        StandInUploadTokenService.Grant grant = tokens.getGrants("alice@" + DOMAIN).get(0);
        assertEquals(grant.credential, qiniu.getToken(attachment.getKey()));
        assertEquals(roomJid.split("@")[0], grant.receiver);
        assertEquals("GroupChat", grant.chatType);
        JSONObject storage = new JSONObject((String) JivePropertiesManager.getProperty(received, "message.prop.storage"));
        assertEquals(attachment.getKey(), storage.getJSONArray("keys").getString(0));

        ChatMessage stored = await(() -> {
            ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(sent.getUniqueId());
            return m != null && "success".equals(m.getStatus()) ? m : null;
        });
        assertNotNull("alice's message was not marked sent", stored);
        assertEquals(attachment.getKey(), stored.getAttachment().getKey());
    }

    @Test
    public void aForwardedFileGoesOutWithoutAnUpload() throws Exception {
        ChatMessage forward = fileMessage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf"));
        forward.getAttachment().setKey("stored-report-key");
        forward.getAttachment().setSize("2048");
        forward.setMsgStorage("{\"keys\":[\"stored-report-key\"],\"files\":[\"report.pdf\"],\"size\":2048,"
                + "\"orig_msg_id\":\"orig-report\"}");
        ChatMessage sent = openGroupChatWith(forward);

        Message received = nextFileMessage();
        assertNotNull("bob received no file message", received);
        assertEquals(sent.getUniqueId(), JivePropertiesManager.getProperty(received, "message.prop.id"));
        Attachment attachment = Attachment.loads(received.getBody());
        assertEquals("stored-report-key", attachment.getKey());
        assertEquals("report.pdf", attachment.getFilename());
        assertEquals("2048", attachment.getSize());
        JSONObject storage = new JSONObject((String) JivePropertiesManager.getProperty(received, "message.prop.storage"));
        assertEquals("orig-report", storage.getString("orig_msg_id"));
        assertEquals(0, tokens.getGrants("alice@" + DOMAIN).size());
    }

    @Test
    public void withoutAnUploadTokenTheMessageFails() throws Exception {
        server.setIqHandler(StandInUploadTokenService.NS_QINIU_CHAT, (from, iq) -> {
            throw new StandInXmppServer.IqError("cancel", "not-allowed");
        });
        ChatMessage sent = sendFileToGroup("refused.txt", "no token for this".getBytes("UTF-8"));

        ChatMessage stored = await(() -> {
            ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(sent.getUniqueId());
            return m != null && "error".equals(m.getStatus()) ? m : null;
        });
        assertNotNull("the message was not marked failed", stored);
        assertNull("the room got the message", nextFileMessage());
    }

    /** A file message for the group with the file, written with content, handed to its chat screen. */
    private ChatMessage sendFileToGroup(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content);
        return openGroupChatWith(fileMessage(file));
    }

    static ChatMessage fileMessage(File file) {
        ChatMessage message = new ChatMessage();
        message.setUniqueId(StringResUtils.genMessageUniqueId());
        message.setType("file");
        message.setSecurity("plain");
        message.setDestroy("never_burn");
        Attachment attachment = new Attachment();
        attachment.setSrcUri(file.getAbsolutePath());
        attachment.setFilename(file.getName());
        attachment.setSize(Long.toString(file.length()));
        message.setAttachment(attachment);
        return message;
    }

    /** Opens the group chat with the message to forward, as a forward is handed over; the copy it sent. */
    private ChatMessage openGroupChatWith(ChatMessage message) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class);
        intent.putExtra("message.prop.chattype", "group");
        intent.putExtra("aim_group", roomJid);
        intent.putExtra("message.im.key", message);
        Robolectric.buildActivity(GroupChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessage sent = await(() -> {
            for (ChatMessage m : BaseChatActivity.queryChatMessages(roomJid)) {
                if ("file".equals(m.getType())) {
                    return m;
                }
            }
            return null;
        });
        assertNotNull("the file message was not stored", sent);
        return sent;
    }

    /** The next file message bob gets from the room, or null within 10 s. */
    private Message nextFileMessage() throws Exception {
        String xml;
        while ((xml = bob.next(10_000)) != null) {
            Stanza stanza = PacketParserUtils.parseStanza(xml);
            if (stanza instanceof Message && "file".equals(JivePropertiesManager.getProperty(stanza, "message.prop.ctrl.msgtype"))) {
                return (Message) stanza;
            }
        }
        return null;
    }
}
