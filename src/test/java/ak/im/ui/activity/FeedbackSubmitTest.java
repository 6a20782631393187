/*
 * Writes a random 3000-byte log, submits typed text from the feedback screen, and waits for the
 * screen to finish. It then checks that the client-log desk got exactly one feedback with the
 * text, user, enterprise id and a log address under the logs host. It also checks that the store
 * holds an archive at that address in more than one chunk, and that the archive's entry for the
 * log matches the written bytes. One HTTP server carries both the file store and the desk, and the
 * app's settings point at it. Upload tokens come over XMPP from a service bound to that same
 * store.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ak.im.FeedBackActivity;
import ak.im.utils.FileUtil;
import carrot.chat.com.R;
import standin.http.StandInClientLogs;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * Feedback from the feedback screen: the app's logs go up to the seaweedfs store as an archive in
 * chunks (FileUtil.uploadLogFile), then FeedbackSubmitter sends the typed text with the archive's
 * address to the OSS center's client-log desk.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInFileStore store;
    private StandInClientLogs clientLogs;
    /**
     * Kept so tearDown can destroy the activity; it stays null if the test fails before building
     * it.
     */
    private ActivityController<FeedBackActivity> screen;

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        store = new StandInFileStore().on(http);
        clientLogs = new StandInClientLogs().on(http);
        http.start();
        // Points the app's HTTP settings at this server; tearDown restores them.
        StandInHttpSettings.pointAt(http);
        server = new StandInXmppServer(DOMAIN);
        // The token service is bound to the same store the test reads, so the uploaded chunks land
        // where the assertions look.
        server.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, new StandInUploadTokenService(store));
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        StandInAppServer.hold(http, DOMAIN, 512, null);
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a test that failed before building the screen.
        if (screen != null) {
            screen.destroy();
        }
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void feedbackReachesTheDeskWithTheUploadedLogs() throws Exception {
        byte[] log = new byte[3000];
        // A fixed seed makes the bytes the same on every run, and random data shrinks little when
        // zipped.
        new Random(7).nextBytes(log);
        // The file goes into the app's global log directory, which the upload archives.
        Files.write(new File(FileUtil.getGlobalLogPath(), "standin-feedback.log").toPath(), log);

        screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity feedback = screen.get();
        ((EditText) feedback.findViewById(R.id.contentInput)).setText("Photos do not open");
        feedback.findViewById(R.id.btn).performClick();
        // Finishing is taken as the end of the submission, so the desk's records are read only
        // after it.
        waitFor(feedback::isFinishing);

        List<StandInClientLogs.Feedback> received = clientLogs.getFeedback();
        assertEquals(1, received.size());
        StandInClientLogs.Feedback sent = received.get(0);
        assertEquals("Photos do not open", sent.description);
        assertEquals("alice", sent.username);
        assertEquals("standin", sent.enterpriseId);
        assertTrue(sent.logUrl, sent.logUrl.startsWith("http://logs.example/"));
        // The part of the address after the logs host is the store's key for the archive.
        StandInFileStore.StoredFile archive = store.file(sent.logUrl.substring("http://logs.example/".length()));
        assertNotNull("no archive under " + sent.logUrl, archive);
        // More than one chunk fid shows the archive was uploaded in pieces.
        assertTrue(archive.chunkFids.size() > 1);
        assertArrayEquals(log, entry(archive.bytes, "standin-feedback.log"));
    }

    /** The bytes of the zip's entry whose name ends with name; fails the test when there is none. */
    static byte[] entry(byte[] zip, String name) throws Exception {
        // Entries are read in order and the first whose name ends with name wins, so any directory
        // prefix inside the archive does not matter.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().endsWith(name)) {
                    // ZipInputStream reads only to the end of the current entry, so this returns
                    // just that entry's bytes.
                    return in.readAllBytes();
                }
            }
        }
        // Reached when no entry matches, including for an archive with no entries.
        throw new AssertionError(name + " is not in the archive");
    }
}
