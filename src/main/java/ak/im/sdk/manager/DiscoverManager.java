package ak.im.sdk.manager;

import ak.im.module.AKCDiscoverGlobal;
import io.reactivex.Observable;

/**
 * Server discovery for the login and reset-password screens: the configuration JSON of the
 * server of a domain or enterprise id, found through AKCDiscoverManager.
 */
public class DiscoverManager {

    private static final DiscoverManager instance = new DiscoverManager();

    private DiscoverManager() {
    }

    public static DiscoverManager getInstance() {
        return instance;
    }

    /**
     * Emits the server configuration (Server JSON, as Server.getSeverData gives it) of domain, or
     * an error with the discovery's description.
     */
    public Observable<String> discoverServer(String domain) {
        return Observable.create(emitter -> AKCDiscoverManager.Companion.getInstance().getServer(domain == null ? "" : domain, 1,
                response -> {
                    AKCDiscoverGlobal.DiscoverError error = response.getError();
                    if (error.getCode() == -1 && response.getServer() != null) {
                        emitter.onNext(response.getServer().getSeverData());
                        emitter.onComplete();
                    } else {
                        emitter.tryOnError(new Exception(error.getDescription() == null ? "discover error " + error.getCode() : error.getDescription()));
                    }
                    return kotlin.Unit.INSTANCE;
                }, false, true));
    }
}
