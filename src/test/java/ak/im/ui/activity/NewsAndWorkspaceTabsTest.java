package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import app.fragments.ArticleListFragment;
import app.fragments.WorkspaceFragment;
import carrot.chat.com.R;
import standin.xmpp.StandInArticleService;
import standin.xmpp.StandInLicenceService;
import standin.xmpp.StandInWorkspaceService;
import standin.xmpp.StandInXmppServer;

/**
 * The news and workspace tabs, after alice's stored login has signed in against the stand-in XMPP
 * server, whose licence service (like any stand-in for a licence server) grants no licence: the
 * home screen leaves both tabs out. Each tab's fragment, opened on the home screen as its tab pager
 * opens a tab (made hidden, then shown), loads its list through the app's own query: the news tab
 * asks the top articles (TopArticleQueryIQ), the workspace tab the workspace's applications
 * (AppConfigManager.queryExternalApp).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndWorkspaceTabsTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private final StandInArticleService articles = new StandInArticleService();
    private final StandInWorkspaceService workspace = new StandInWorkspaceService();
    private MainActivity main;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInLicenceService.NAMESPACE, new StandInLicenceService());
        server.setIqHandler(StandInArticleService.NAMESPACE, articles);
        server.setIqHandler(StandInWorkspaceService.NAMESPACE, workspace);
        Intent intent = StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void withoutALicenceTheTabsStayOutAndEachTabLoadsItsListWhenOpened() throws Exception {
        assertFalse(AppConfigManager.getInstance().isSupportNews());
        assertFalse(AppConfigManager.getInstance().isWorkspaceOpen());
        assertEquals(View.GONE, main.findViewById(R.id.tab_news_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_app_layout).getVisibility());
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertFalse(tab instanceof ArticleListFragment || tab instanceof WorkspaceFragment);
        }

        // The news tab: the first page of top articles is asked; the answer lists none.
        ArticleListFragment news = new ArticleListFragment();
        openAsTab(news);
        TextView hint = news.requireView().findViewById(R.id.empty_hint_tv);
        assertNotNull("no articles were asked", await(() -> articles.queries().isEmpty() ? null : true));
        Map.Entry<String, Akeychat.TopArticleQueryRequest> query = articles.queries().get(0);
        assertEquals("alice@" + DOMAIN, query.getKey());
        assertEquals(0, query.getValue().getIndex());
        assertEquals(20, query.getValue().getLen());
        assertNotNull("the empty news hint was not shown",
                await(() -> hint.getText().length() > 0 ? true : null));
        assertEquals(main.getString(R.string.nothing_news), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // The workspace tab: the server's categories and applications are listed.
        workspace.addWebApp(7, "Office", "intranet", "Intranet", "https://127.0.0.1:9/intranet");
        WorkspaceFragment apps = new WorkspaceFragment();
        openAsTab(apps);
        RecyclerView list = apps.requireView().findViewById(R.id.mRVApprovalNotification);
        assertNotNull("the applications were not listed", await(() -> list.getAdapter()));
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> row = texts(row(list.getAdapter(), list));
        assertTrue(row.contains("Office"));
        assertTrue(row.contains("Intranet"));
        assertEquals("alice@" + DOMAIN, workspace.requests().get(0).getKey());
        assertEquals(Akeychat.AppPlt.Android, workspace.requests().get(0).getValue().getAppPlt());
    }

    /** Adds the fragment to the home screen hidden, then shows it, as the home screen's tab pager does. */
    @SuppressWarnings("deprecation")
    private void openAsTab(Fragment tab) {
        tab.setUserVisibleHint(false);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row as the list draws it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView.Adapter adapter, RecyclerView list) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
