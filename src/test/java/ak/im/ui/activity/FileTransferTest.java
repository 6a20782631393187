package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ak.im.FeedBackActivity;
import ak.im.module.AKCDiscoverNode;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.FileUtil;
import app.net.ProgressCallback;
import carrot.chat.com.R;
import retrofit2.Call;
import retrofit2.Response;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * A file goes up to the server's seaweedfs store in chunks (FileUtil.getFreeSeaWeedUploadResource,
 * then uploadFileToSeaweedSF with progress) and comes back byte-equal through FileDownloader, which
 * the feedback screen's test-node command starts on the file's download address.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInFileStore store;
    private ActivityController<FeedBackActivity> screen;

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer();
        store = new StandInFileStore().on(http);
        http.start();
        http.trustInJvm();
        StandInHttpSettings.pointAt(http);
        server = new StandInXmppServer(DOMAIN);
        // The token service is given the same store the test reads at the manifest check, so the
        // fid in the token names the file that upload fills.
        server.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, new StandInUploadTokenService(store));
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // The 1024 here is the same figure the chunk-count assertion divides by.
        StandInAppServer.hold(http, DOMAIN, 1024, null);
    }

    @After
    public void tearDown() throws Exception {
        // Stays null when the test fails before the feedback screen is built, so only a screen
        // that exists is destroyed.
        if (screen != null) {
            screen.destroy();
        }
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void fileUploadedInChunksComesBackThroughTheDownloader() throws Exception {
        // Builds 40 node entries of 60 or 61 bytes each, about 2471 bytes in all, so the upload
        // needs more than one 1024-byte chunk.
        StringBuilder nodes = new StringBuilder("[");
        for (int i = 0; i < 40; i++) {
            nodes.append(i == 0 ? "" : ",").append("{\"id\":\"node-").append(i)
                    .append("\",\"host\":\"127.0.0.1\",\"port\":").append(5222 + i).append(",\"type\":\"xmpp\"}");
        }
        byte[] content = nodes.append("]").toString().getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nodes.json");
        Files.write(file.toPath(), content);
        // Collects every loaded count the callback reports; the last one must equal the file
        // length.
        List<Long> progress = new ArrayList<>();

        Akeychat.GetSeaweedfsUploadTokenResponse token =
                FileUtil.getFreeSeaWeedUploadResource(Akeychat.RecordType.LogRecord, file.length()).blockingFirst();
        // blockingLast waits until the upload stream completes, so the store is complete before
        // the checks below read it.
        FileUtil.uploadFileToSeaweedSF(token, file, new ProgressCallback<String>() {
            @Override
            public void onLoading(long total, long loaded) {
                progress.add(loaded);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }

            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
            }
        }, AppConfigManager.getInstance().getAccessToken()).blockingLast();

        StandInFileStore.StoredFile stored = store.file(token.getFid());
        assertNotNull("the manifest did not arrive", stored);
        assertEquals("nodes.json", stored.name);
        // Ceiling division: with about 2471 bytes, (2471 + 1023) / 1024 gives 3 chunks.
        assertEquals((content.length + 1023) / 1024, stored.chunkFids.size());
        assertArrayEquals(content, stored.bytes);
        assertEquals(Long.valueOf(content.length), progress.get(progress.size() - 1));

        screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity feedback = screen.get();
        ((EditText) feedback.findViewById(R.id.contentInput))
                .setText("nodes#debug#" + AppConfigManager.getInstance().getDownloadUrl() + token.getFid());
        feedback.findViewById(R.id.btn).performClick();
        // Waits until the app reports test-id mode before reading the downloaded node file.
        waitFor(() -> AppConfigManager.getInstance().isTestId());

        assertArrayEquals(content, Files.readAllBytes(new File(FileUtil.getTestNodeFilePath()).toPath()));
        // The last entry, node-39, must have port 5222 + 39 = 5261, which shows the whole list was
        // parsed and not just its start.
        assertEquals(5222 + 39, AKCDiscoverNode.load("node-39").getPort());
    }
}
