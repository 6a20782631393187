/*
 * Checks three model classes against JSON built inline in each test, with no server or network,
 * and asserts field by field. A renamed JSON key in Server, ChatMessage's card reading or
 * Attachment therefore shows up here as a failed equality. Server and Attachment are also checked
 * after a write and a second read.
 */
package ak.im.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data the jobs hand around as JSON: the discovered server (loaded, stored and loaded again),
 * a contact card message, and a message attachment (from an upload reply, and copied for
 * forwarding).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleParsingTest {

    @Test
    public void discoveredServerLoadsAndSurvivesTheStoredRoundTrip() throws Exception {
        String discovered = "{\"enterprise_id\":\"e1\",\"enterprise_name\":\"Example\",\"xmpp_domain\":\"im.example\","
                + "\"appsrv_host\":\"app.example\",\"appsrv_port\":8443,\"cloudfs\":\"seaweedfs\","
                + "\"download_prefix_list\":[\"https://d1.example/\",\"https://d2.example/\"],\"support_feedback\":true}";

        Server server = Server.loads(discovered);

        assertTrue(server.isEffective());
        assertEquals("im.example", server.getXmppDomain());
        // Host and port are composed the way an https base URL would be; the port arrives as a
        // JSON number.
        assertEquals("https://app.example:8443/", "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/");
        assertEquals("seaweedfs", server.getCloudFS());
        assertEquals(2, server.getDownloadPrefixList().size());
        assertTrue(server.isSupport_feedback());

        // setAndSaveServerInfo keeps the user's input; saveServerConfig stores getSeverData().
        server.setUserInput("e1");
        // The second load reads the stored form, so the user input set just before must survive it
        // along with the discovered fields.
        Server stored = Server.loads(server.getSeverData());
        assertEquals("e1", stored.getEnterpriseId());
        assertEquals("e1", stored.getUserInput());
        assertEquals(8443, stored.getAppSrvPort());
        assertTrue(stored.isEffective());

        // Text that is not JSON loads as null, while JSON lacking the other fields still loads but
        // is not effective.
        assertNull(Server.loads("<html>bad gateway</html>"));
        assertFalse(Server.loads("{\"enterprise_id\":\"e2\"}").isEffective());
    }

    @Test
    public void cardMessageReadsTheCardItsContentCarries() throws Exception {
        // As SingleChatSettingActivity builds a card of a user of server s2.
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put("name", "u1");
        obj.put("nickname", "Alice");
        obj.put("akeyid", "alice01");
        obj.put("photo_thumb_url", "thumb-key");
        obj.put("card_type", "single");
        obj.put("serverId", "s2");
        ChatMessage msgReply = new ChatMessage();
        msgReply.setType("card");
        msgReply.setContent(obj.toJSONString());

        // The card is read from the same JSON string the content holds; each CardInfo field comes
        // from one key, for example photo_thumb_url to avatarUrl and akeyid to akeyId.
        msgReply.loadsCardInfo(obj.toString());

        IMMessage.CardInfo card = msgReply.getCardInfo();
        assertEquals("single", card.cardType);
        assertEquals("u1", card.name);
        assertEquals("Alice", card.nickname);
        assertEquals("alice01", card.akeyId);
        assertEquals("thumb-key", card.avatarUrl);
        assertEquals("s2", card.serverId);
    }

    @Test
    public void attachmentFromUploadReplyAndItsForwardCopy() throws Exception {
        // size arrives as a JSON string and getSize returns a string, hence the parse in the
        // assertion.
        org.json.JSONObject resp = new org.json.JSONObject(
                "{\"key\":\"f-123\",\"hash\":\"h-9\",\"size\":\"2048\",\"mimeType\":\"image/png\"}");

        Attachment a = Attachment.loads(resp);

        assertEquals("f-123", a.getKey());
        assertEquals(2048L, Long.parseLong(a.getSize()));
        assertEquals("image/png", a.getMimeType());

        // A quoted message and a local file; the forward copy is loads(dumps(false)).
        a.setSrcUri("/sdcard/a.png");
        a.setRefMsgHead(new byte[] {1, 2, 3});
        a.setRefSeq(42L);
        a.setWidth("640");
        // The copy keeps the key, the quoted head bytes and the sequence; width goes in as the
        // string "640" and reads back as the number 640; dumps(false) leaves out srcUri.
        Attachment copy = Attachment.loads(a.dumps(false));
        assertEquals("f-123", copy.getKey());
        assertArrayEquals(new byte[] {1, 2, 3}, copy.getRefMsgHead());
        assertEquals(42L, copy.getRefSeq());
        assertEquals(640, copy.getWidth());
        assertNull(copy.getSrcUri());
        // dumps(true) keeps the local path.
        assertEquals("/sdcard/a.png", Attachment.loads(a.dumps(true)).getSrcUri());
    }
}
