package calladapter;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The call adapter of the app's Retrofit clients: API methods return RxJava 2 types
 * (Observable, Flowable, ...), subscribed synchronously on the caller's scheduler.
 */
public final class RxCallAdapterFactory {

    private RxCallAdapterFactory() {
    }

    public static CallAdapter.Factory create() {
        return RxJava2CallAdapterFactory.create();
    }
}
