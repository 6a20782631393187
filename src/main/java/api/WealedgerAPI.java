package api;

import fortune.FortuneResponse;
import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The wealth ledger service (the wallet server of red packets): the user's income, expense,
 * balance, points and coupons.
 */
public interface WealedgerAPI {

    @GET("app/fortune")
    Observable<FortuneResponse> obtainFortuneData();
}
