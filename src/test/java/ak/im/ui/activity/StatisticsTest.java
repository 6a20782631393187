/*
 * Before each test, alice signs in against a StandInXmppServer, while a StandInHttpServer serves
 * the statistics host that the app's settings name. The test makes that host refuse one report,
 * starts the daily report and waits until the app stores a report time. It then checks for exactly
 * one refusal and one accepted report, and checks that report's fields.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.DailyReportManager;
import ak.im.utils.TimeUtils2;
import standin.http.StandInHttpServer;
import standin.http.StandInStatisticsService;
import standin.xmpp.StandInXmppServer;

/**
 * The daily statistics report (DailyReportManager.postStatistics, the old path to the statistics
 * host that the app's settings name) after alice's stored login has signed in against the stand-in
 * XMPP server; the stand-in statistics host is busy for the first report, and the app sends it
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer xmpp;
    private StandInHttpServer http;
    private StandInStatisticsService statistics;

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        // The statistics service is registered before the HTTP server starts.
        statistics = new StandInStatisticsService().on(http);
        http.start();
        // Follows start(), because the settings take the server's port.
        StandInHttpSettings.pointAt(http);
        xmpp = new StandInXmppServer(DOMAIN);
        StandInSignIn.startAndSignIn(xmpp, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(xmpp);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void dailyReportRefusedByABusyHostIsSentAgain() throws Exception {
        // A last report time of 0 makes a report due now; the wait below relies on the app
        // replacing it once a report is accepted.
        AppConfigManager.getInstance().setLastDailyReportTime(0L);
        // Only the first request is refused.
        statistics.busyFor(1);

        DailyReportManager.Companion.getInstance().postStatistics();
        waitFor(() -> AppConfigManager.getInstance().getLastDailyReportTime() != 0L);

        // One refusal plus one stored report shows that the app sent the report again after the
        // refusal.
        assertEquals(1, statistics.refused());
        List<Map<String, String>> reports = statistics.reports();
        assertEquals(1, reports.size());
        assertEquals("2", reports.get(0).get("type"));
        assertEquals("luobo", reports.get(0).get("product_type"));
        // The stored login's username is "alice", so user_id must be a prefix of it.
        assertTrue(AppConfigManager.getInstance().getUsername().startsWith(reports.get(0).get("user_id")));
        assertTrue(TimeUtils2.isTheSameDay(TimeUtils2.getRightTime(), AppConfigManager.getInstance().getLastDailyReportTime()));
    }
}
