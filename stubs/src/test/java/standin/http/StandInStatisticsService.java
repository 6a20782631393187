// Stand-in for the statistics host (test scope): the app's daily and upgrade reports, for the
// stand-in HTTP server.
package standin.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the statistics host (AKCAppConfiguration.stats(), AppConfigManager.getCountServerURL):
 * POST app/statistics with the report as form fields (type 2 daily, 1 after an upgrade), answered
 * with network.BaseResponse JSON; this host's success code is return_code 200. It keeps every
 * report it took. While it is busy ({@link #busyFor}: a host under load) it takes nothing and
 * answers return_code 503.
 */
public final class StandInStatisticsService implements StandInHttpServer.Service {

    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger busyRequests = new AtomicInteger();
    private final AtomicInteger refused = new AtomicInteger();

    public StandInStatisticsService on(StandInHttpServer server) {
        server.route("app/statistics", this);
        return this;
    }

    /** The next count reports are refused with 503. */
    public void busyFor(int count) {
        busyRequests.set(count);
    }

    /** The reports taken, in order. */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** How many reports were refused while busy. */
    public int refused() {
        return refused.get();
    }

    @Override
    public MockResponse serve(RecordedRequest request) throws Exception {
        Map<String, String> report = StandInHttpServer.formFields(request);
        if (busyRequests.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            refused.incrementAndGet();
            return StandInHttpServer.json("{\"return_code\":503,\"description\":\"busy, try later\"}");
        }
        reports.add(report);
        return StandInHttpServer.json("{\"return_code\":200,\"description\":\"ok\"}");
    }
}
