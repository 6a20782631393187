/*
 * Checks that opening the home screen after sign-in downloads the startup page and logo, whose
 * URLs come in the sign-in info, into the app's cache under the MD5 of each URL, with no error
 * reaching RxJava's global error handler. setUp puts in a handler that collects errors into
 * rxErrors and starts the HTTP server. tearDown closes the activity, signs out, closes the server
 * and puts the former handler back.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ak.im.utils.FileUtil;
import crypto.Md5Utils;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import standin.http.StandInHttpServer;
import standin.http.StandInWebPages;
import standin.xmpp.StandInXmppServer;

/**
 * The home screen's push set-up (MainActivity.initPushAndLoadToken on an io thread, whose FCM part
 * fills its tips dialog there) runs to its end: the startup page and logo that the server's info
 * names on the stand-in HTTP server are downloaded into the app's cache, and no error reaches Rx.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenPushSetUpTest {
    /**
     * One domain, shared by the XMPP server and the sign-in.
     */
    private static final String DOMAIN = "im.standin.test";

    private final StandInXmppServer server = new StandInXmppServer(DOMAIN);
    private final StandInHttpServer http = new StandInHttpServer();
    /**
     * A thread-safe list, because errors may be added from background threads while the test
     * thread reads it.
     */
    private final List<Throwable> rxErrors = new CopyOnWriteArrayList<>();
    /**
     * Kept so tearDown can restore it; otherwise later tests in the same JVM would still send
     * their Rx errors into this list.
     */
    private Consumer<? super Throwable> formerHandler;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        formerHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        http.start();
        http.trustInJvm();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            // main is still null if the test failed before the activity was built, so only a built
            // controller is torn down.
            main.pause().stop().destroy();
        }
        StandInSignIn.signOut(server);
        http.close();
        // Restored last, so errors raised while tearing down are still caught by this test's
        // handler.
        RxJavaPlugins.setErrorHandler(formerHandler);
    }

    @Test
    public void homeScreenDownloadsTheStartupPageAndLogoWithoutAnError() throws Exception {
        byte[] page = {1, 2, 3};
        byte[] logo = {4, 5};
        // Both files are served under the "art/" prefix. Their lengths differ (3 and 2 bytes), so
        // the wait below can check each file separately.
        new StandInWebPages().on(http, "art/").putFile("art/start.png", "start.png", "image/png", page)
                .putFile("art/logo.png", "logo.png", "image/png", logo);
        String pageUrl = http.baseUrl() + "art/start.png";
        String logoUrl = http.baseUrl() + "art/logo.png";
        // The extra info names seaweedfs as the cloud store and gives the two served URLs as the
        // startup page and the enterprise logo.
        Intent home = StandInSignIn.startAndSignIn(server, DOMAIN, "alice", ",\"cloudfs\":\"seaweedfs\""
                + ",\"startup_page_url\":\"" + pageUrl + "\",\"enterprise_logo\":\"" + logoUrl + "\"");
        main = Robolectric.buildActivity(MainActivity.class, home).setup();

        String cache = FileUtil.getAKCachePath(RuntimeEnvironment.getApplication());
        // The cache path and the MD5 of the URL are joined with nothing between them. That joined
        // path is where the download is expected.
        File pageFile = new File(cache + Md5Utils.MD5Encode(pageUrl));
        File logoFile = new File(cache + Md5Utils.MD5Encode(logoUrl));
        // The download runs off the test thread, so the test polls. length() is 0 for a missing
        // file and short for a partly written one, so the wait ends only when both files are
        // complete.
        StandInSignIn.waitFor(() -> pageFile.length() == page.length && logoFile.length() == logo.length);
        assertArrayEquals(page, Files.readAllBytes(pageFile.toPath()));
        assertArrayEquals(logo, Files.readAllBytes(logoFile.toPath()));
        // Comparing the list's text with "[]" makes a failure print every error that was
        // collected.
        assertEquals("[]", rxErrors.toString());
    }
}
