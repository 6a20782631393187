/*
 * Drives WebViewActivity under Robolectric the way the workspace opens it: each test builds a
 * plain host Activity, lets AkeyChatUtils start the screen, and builds the captured Intent into
 * the real activity. The test then reaches the screen's WebViewClient, download listener and JS
 * bridge through Robolectric's ShadowWebView and calls them directly. It checks their effects on
 * the tokens the HTTP server recorded, on DownloadFileManager's records and on the download
 * screen's adapters. setUp must run in full before any test, because the screen reads alice's
 * access token and the app's HTTP settings from the signed-in state it leaves.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import ak.im.module.WebFileDownloadModel;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import carrot.chat.com.R;
import standin.http.StandInHttpServer;
import standin.http.StandInWebPages;
import standin.xmpp.StandInXmppServer;

/**
 * The web screen (WebViewActivity) as the workspace opens an app's page: the page comes from the
 * stand-in HTTP server through the screen's own WebViewClient with alice's access token, and the
 * JS bridge the screen adds acts on the page's calls; a file the page offers is downloaded through the
 * screen's download listener into the download folder, recorded in web_download_record and listed
 * by the download screen's DownloadFragments, a missing one recorded as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    private static final String DOMAIN = "im.standin.test";
    /**
     * Kept relative: tests build URLs by appending it to http.baseUrl(), and the same string is
     * the key that pages.tokensFor looks up.
     */
    private static final String PAGE = "web/app/index.html";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInWebPages pages;

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer();
        // Pages are registered under the "web/" prefix, so PAGE and every file path the tests
        // serve start with it.
        pages = new StandInWebPages().on(http, "web/");
        pages.putPage(PAGE, "<html><body><h1>Duty roster</h1></body></html>");
        http.start();
        http.trustInJvm();
        StandInHttpSettings.pointAt(http);
        server = new StandInXmppServer(DOMAIN);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        StandInAppServer.hold(http, DOMAIN, 1024, null);
    }

    /**
     * Undoes setUp in reverse order: alice is signed out while the servers and settings are still
     * in place, then the HTTP settings are restored and the server closed.
     */
    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void workspacePageLoadsWithTheTokenAndTheBridgeAnswersIt() throws Exception {
        String url = http.baseUrl() + PAGE;
        // Read before the screen opens so that the header and the served request can both be
        // compared with the same token.
        String token = AppConfigManager.getInstance().getAccessToken();
        WebViewActivity web = openAsWorkspace(url);
        ShadowWebView view = shadowOf(web.webView);

        // The screen loads the URL with an extra X-Access-Token header, which the shadow records
        // with the last load.
        assertEquals(url, view.getLastLoadedUrl());
        assertEquals(token, view.getLastAdditionalHttpHeaders().get("X-Access-Token"));
        // Robolectric's WebView fetches nothing, so the screen's own client is asked for the page
        // directly; it fetches the page from the server itself and returns the body as a
        // WebResourceResponse.
        WebResourceResponse page = view.getWebViewClient().shouldInterceptRequest(web.webView, get(url));
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html><body><h1>Duty roster</h1></body></html>", new String(read(page.getData()), StandardCharsets.UTF_8));
        // Exactly one request reached the server for the page, namely the intercept call above,
        // and it carried alice's token.
        assertEquals(Collections.singletonList(token), pages.tokensFor(PAGE));

        // The object registered under this name is the activity itself, so bridge calls act on the
        // open screen.
        WebViewActivity bridge = (WebViewActivity) view.getJavascriptInterface("androidWebViewClient");
        assertSame(web, bridge);
        bridge.handleJSClickEvent("{\"action\":\"ak-cancel-title\"}");
        // The title bar's change only shows after the main looper runs its queued work, whereas
        // ak-back below is checked without idling, so it must finish the screen at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.findViewById(R.id.main_head).getVisibility());
        bridge.handleJSClickEvent("{\"action\":\"ak-back\"}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void fileThePageOffersIsDownloadedRecordedAndListed() throws Exception {
        // 6000 bytes of a varying pattern (i = 0 gives 7, i = 1 gives 38, i = 9 gives 286, which
        // truncates to 30), so a reordered or truncated copy fails the byte comparison.
        byte[] content = new byte[6000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31 + 7);
        }
        pages.putFile("web/files/roster.pdf", "roster.pdf", "application/pdf", content);
        WebViewActivity web = openAsWorkspace(http.baseUrl() + PAGE);
        // The download screen is opened before the download starts, so its two fragments' adapters
        // see the row appear and then move.
        FileDownloadActivity downloads = openDownloads(web);
        DownloadFragment downloading = (DownloadFragment) downloads.getSupportFragmentManager()
                .findFragmentByTag(FileDownloadActivity.TAG_DOWNLOADING);
        DownloadFragment downloaded = (DownloadFragment) downloads.getSupportFragmentManager()
                .findFragmentByTag(FileDownloadActivity.TAG_DOWNLOADED);

        // With contentDisposition null and contentLength set to the real size, the listener starts
        // the download in the background.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(http.baseUrl() + "web/files/roster.pdf",
                "Mozilla/5.0", null, "application/pdf", content.length);

        // The row is already in the downloading list straight after onDownloadStart; its fields
        // are checked only after completion, when the same object is updated.
        WebFileDownloadModel row = downloading.adapter.getmList().get(0);
        assertEquals("roster.pdf", row.name);
        // Polls until the downloaded list has its first row, because the transfer finishes on
        // another thread.
        WebFileDownloadModel listed = StandInSignIn.await(() ->
                downloaded.adapter.getItemCount() > 0 ? downloaded.adapter.getmList().get(0) : null);
        assertNotNull("the download was not listed as downloaded", listed);
        assertEquals(row.key, listed.key);
        assertEquals(0, downloading.adapter.getItemCount());
        // The row taken from the downloading list ends at progress 100 with its current and total
        // bytes both 6000, so the adapter kept updating the same object.
        assertEquals(100, row.progress);
        assertEquals(content.length, row.currentBytes);
        assertEquals(content.length, row.totalBytes);

        // The path is the download folder with the name appended directly, and it must match the
        // record's localPath.
        File file = new File(FileUtil.getDownloadPath(RuntimeEnvironment.getApplication()) + "roster.pdf");
        assertEquals(file.getPath(), listed.localPath);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        List<WebFileDownloadModel> records = DownloadFileManager.getInstance().loadDownload().blockingFirst();
        assertEquals(1, records.size());
        assertEquals(row.key, records.get(0).key);
        // Status 1 is what a completed download is recorded with here, against status 2 for the
        // failed download in the next test.
        assertEquals(1, records.get(0).downloadStatus);
        assertEquals(content.length, records.get(0).totalBytes);
        // The file request, like the page request, carried alice's token exactly once.
        assertEquals(Collections.singletonList(AppConfigManager.getInstance().getAccessToken()),
                pages.tokensFor("web/files/roster.pdf"));
    }

    @Test
    public void fileMissingOnTheServerIsRecordedAsFailed() throws Exception {
        WebViewActivity web = openAsWorkspace(http.baseUrl() + PAGE);

        // Nothing is served at gone.zip, and a length of 0 is passed, so the transfer can only
        // fail.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(http.baseUrl() + "web/files/gone.zip",
                "Mozilla/5.0", null, "application/zip", 0);

        // Polls the in-progress records until one has status 2; null means it is not there yet,
        // and await keeps trying.
        WebFileDownloadModel failed = StandInSignIn.await(() -> {
            for (WebFileDownloadModel m : DownloadFileManager.getInstance().loadDownloading().blockingFirst()) {
                if (m.downloadStatus == 2) {
                    return m;
                }
            }
            return null;
        });
        assertNotNull("the failed download was not recorded", failed);
        assertEquals("gone.zip", failed.name);
        // No partial file is left at the record's path, and nothing reaches the completed list.
        assertFalse(new File(failed.localPath).exists());
        assertTrue(DownloadFileManager.getInstance().loadDownload().blockingFirst().isEmpty());
    }

    @Test
    public void onlyPagesOnTheUsersServersGetTheBridge() throws Exception {
        // A link opened from a chat, on another host: the page gets no bridge.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Chat links go through startWebActivity rather than the workspace starter, so this screen
        // opens with no bridge for a foreign host.
        AkeyChatUtils.startWebActivity("https://pages.elsewhere.example/offer.html", host);
        WebViewActivity link = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("https://pages.elsewhere.example/offer.html", shadowOf(link.webView).getLastLoadedUrl());
        assertNull(shadowOf(link.webView).getJavascriptInterface("androidWebViewClient"));

        // The workspace page hands the user's info to its bridge; once it has gone on to another
        // host, the bridge hands out nothing.
        UserManager.getInstance().getUserMe().setGender("female");
        WebViewActivity web = openAsWorkspace(http.baseUrl() + PAGE);
        WebViewActivity bridge = (WebViewActivity) shadowOf(web.webView).getJavascriptInterface("androidWebViewClient");
        assertNotNull(bridge.getCurrentUserInfo());
        // Calling the client's onPageStarted with a foreign URL stands for the page navigating
        // away; from then on the bridge withholds the user's info.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "https://pages.elsewhere.example/next.html", null);
        assertNull(bridge.getCurrentUserInfo());
    }

    @Test
    public void theBridgeShowsTheBottomBarOnTheScreensThread() throws Exception {
        WebViewActivity web = openAsWorkspace(http.baseUrl() + PAGE);
        WebViewActivity bridge = (WebViewActivity) shadowOf(web.webView).getJavascriptInterface("androidWebViewClient");
        // The lambda cannot assign a local variable, so any throwable from the script thread is
        // passed back through this one-element array.
        Throwable[] thrown = new Throwable[1];
        // The page's script calls the bridge on the web view's own thread, not the screen's.
        Thread script = new Thread(() -> {
            try {
                // Runs on a thread other than the main looper; if the bridge touched views here,
                // the exception would be caught and reported below.
                bridge.invokeAndroidMethodSync("set_bottom_navigation_bar", "{\"switch\":1}");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        script.start();
        script.join();
        // Runs whatever the bridge posted to the main thread before checking; the assertion
        // message is the throwable's text, or "null".
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(String.valueOf(thrown[0]), thrown[0]);
    }

    @Test
    public void aScreenStartedForNoKnownPageCloses() {
        // A purpose the screen does not handle makes it finish during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("purpose", "unknown");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(web.isFinishing());
    }

    /** The web screen as WorkspaceFragment opens an app's page (AkeyChatUtils.startWebActivityForWorkSpace). */
    private static WebViewActivity openAsWorkspace(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host only records the started Intent; building it into WebViewActivity creates the
        // screen with exactly what the workspace would send.
        AkeyChatUtils.startWebActivityForWorkSpace(url, host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The download records as the web screen's menu opens them, their lists loaded. */
    private static FileDownloadActivity openDownloads(WebViewActivity web) throws Exception {
        AkeyChatUtils.startFileDownloadActivity(web.getIBaseActivity(), 1);
        Intent intent = shadowOf(web).getNextStartedActivity();
        FileDownloadActivity downloads = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        // Four rounds of a 100 ms sleep followed by a main-looper idle give the fragments'
        // background list loads time to deliver, about 400 ms in all.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return downloads;
    }

    private static WebResourceRequest get(String url) {
        // A minimal main-frame GET request with no headers, enough for shouldInterceptRequest to
        // fetch a URL.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, copying only the n bytes actually filled on each pass.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
