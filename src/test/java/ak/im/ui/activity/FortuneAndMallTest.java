package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.NumberFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import ak.im.sdk.manager.AppConfigManager;
import app.fragments.FortuneFragment;
import app.fragments.ShoppingMallFragment;
import carrot.chat.com.R;
import standin.xmpp.StandInXmppServer;

/**
 * The fortune and points-mall tabs, which MainActivity never adds: each opens as a tab of a pager
 * would open it (made hidden, then shown), after alice's stored login has signed in against the
 * stand-in XMPP server. The fortune tab, its ledger service out of reach, shows the figures it
 * cached last time, and its points row opens the points details; the mall tab loads the server's
 * store page with the access token.
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneAndMallTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String STORE = "http://127.0.0.1:9/store/index.html";

    private StandInXmppServer server;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice",
                ",\"red_packet_base_url\":\"http://127.0.0.1:9/wealedger/\",\"interal_store_url\":\"" + STORE + "\"");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void fortuneTabShowsTheCachedFiguresWhenTheLedgerIsOutOfReach() throws Exception {
        AppConfigManager.getInstance().updateSimpleData("78CC74F866BFC94E",
                "{\"income\":1200.5,\"expend\":200.25,\"balance\":1000.25,\"integral\":30,\"coupon\":5}");
        FortuneFragment fortune = new FortuneFragment();
        FragmentActivity host = openAsTab(fortune);

        TextView total = fortune.requireView().findViewById(R.id.totalTV);
        String expected = NumberFormat.getCurrencyInstance().format(1000.25).substring(1);
        assertNotNull("the cached figures were not shown", await(() -> expected.equals(total.getText().toString()) ? true : null));

        fortune.requireView().findViewById(R.id.mLLPoints).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FortuneDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mallTabLoadsTheStorePageWithTheAccessToken() {
        ShoppingMallFragment mall = new ShoppingMallFragment();
        openAsTab(mall);

        WebView web = mall.requireView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(STORE, shadow.getLastLoadedUrl());
        assertEquals(AppConfigManager.getInstance().getAccessToken(), shadow.getLastAdditionalHttpHeaders().get("X-Access-Token"));
    }

    /** Adds the fragment hidden, then shows it, as the home screen's tab pager does. */
    @SuppressWarnings("deprecation")
    private static FragmentActivity openAsTab(Fragment tab) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}
