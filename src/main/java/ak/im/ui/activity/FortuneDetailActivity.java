/*
 * Requests the fortune figures from the wealth ledger API on the io scheduler. A non-zero return
 * code or missing data is turned into an error, so server failures and network failures both end
 * in showCachedFortune. The live figures and the cached ones both pass through showFortune, which
 * rewrites the five rows.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import ak.im.module.AKStrException;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import api.ApiHolder;
import carrot.chat.com.R;
import fortune.FortuneData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's fortune in detail: income, expense, balance, points and coupons, as the wealth
 * ledger reports them now, or as last cached (FortuneFragment keeps the cache) when it cannot be
 * reached.
 */
public class FortuneDetailActivity extends SwipeBackActivity {
    private static final String TAG = "FortuneDetailActivity";
    /** The key under which FortuneFragment caches the last figures. */
    private static final String CACHE_KEY = "78CC74F866BFC94E";

    /**
     * The adapter is built on this list, which is rewritten in place before each
     * notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list_activity);
        ((TextView) findViewById(R.id.main_list_title)).setText(R.string.main_fortune_detail);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.main_list)).setAdapter(adapter);
        loadFortune();
    }

    private void loadFortune() {
        ApiHolder.getWealedgerAPI().obtainFortuneData()
                .map(response -> {
                    // Throwing inside map routes the server's description into the error path, the
                    // same as a network failure.
                    if (response.getReturnCode() != 0 || response.getData() == null) {
                        throw new AKStrException(response.getDescription());
                    }
                    return response.getData();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(this::showFortune, this::showCachedFortune);
    }

    /**
     * When nothing usable is cached, the list stays as it was, which is empty on first load.
     */
    private void showCachedFortune(Throwable e) {
        Log.w(TAG, "load fortune failed," + e.getMessage());
        ArrayList<String> keys = new ArrayList<>();
        keys.add(CACHE_KEY);
        List<String> cached = AppConfigManager.getInstance().getSimpleData(keys);
        FortuneData data = null;
        // Guards against a null result list, an empty list and a null first entry before parsing.
        if (cached != null && !cached.isEmpty() && cached.get(0) != null) {
            data = new Gson().fromJson(cached.get(0), FortuneData.class);
        }
        if (data != null) showFortune(data);
    }

    private void showFortune(FortuneData f) {
        // Uses the device locale's number format; in a US locale, for example, 1234.5 shows as
        // "1,234.5".
        NumberFormat nf = NumberFormat.getNumberInstance();
        rows.clear();
        rows.add(getString(R.string.main_fortune_income, nf.format(f.getIncome())));
        rows.add(getString(R.string.main_fortune_expend, nf.format(f.getExpend())));
        rows.add(getString(R.string.main_fortune_balance, nf.format(f.getBalance())));
        rows.add(getString(R.string.main_fortune_points, nf.format(f.getIntegral())));
        rows.add(getString(R.string.main_fortune_coupon, nf.format(f.getCoupon())));
        adapter.notifyDataSetChanged();
    }
}
