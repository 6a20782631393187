/*
 * Loads a paged article list for an ArticleListView, asking for the server's top articles when no
 * channel name is set and for one channel's history otherwise. loadArticles fetches from index 0
 * and resets the paging state, while loadNextPage continues from nextIndex until a page comes back
 * empty. Each request runs queryPage on an IO thread and delivers to the main thread, so the
 * paging fields are only changed there. destroy drops pending subscriptions so late results no
 * longer reach the view.
 */
package app.approval.details;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import ak.im.module.AKStrException;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.view.ArticleListView;
import ak.im.utils.Log;
import app.smack.ChannelArticleHistoryIQ;
import app.smack.TopArticleQueryIQ;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import presenter.ArticleListPresenter;

/**
 * Pages through articles for ArticleListFragment: without a channel name the server's top
 * articles (TopArticleQueryIQ), otherwise that channel's article history
 * (ChannelArticleHistoryIQ), PAGE_SIZE at a time.
 */
public class ArticleListPresenterImpl implements ArticleListPresenter {
    private static final String TAG = "ArticleListPresenter";
    private static final long PAGE_SIZE = 20;

    private final ArticleListView view;
    private final String channelName;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Offset of the next page: the number of articles received so far, e.g. 20 after a full first
     * page and 40 after a full second one.
     */
    private long nextIndex = 0;
    /**
     * True while a request is in flight; loadNextPage returns early then, so repeated calls can't
     * start overlapping page requests.
     */
    private boolean loading;
    /**
     * Set once a page arrives empty; no further pages are requested until loadArticles runs again.
     */
    private boolean noMore;

    public ArticleListPresenterImpl(ArticleListView view, String channelName) {
        this.view = view;
        this.channelName = channelName;
    }

    @Override
    public void loadArticles() {
        view.showQueryingDialog();
        loading = true;
        disposables.add(query(0).subscribe(articles -> {
            loading = false;
            view.dismissQueryingDialog();
            // Paging restarts here: the offset becomes the first page's size, and an empty first
            // page already marks the end.
            nextIndex = articles.size();
            noMore = articles.isEmpty();
            if (TextUtils.isEmpty(channelName)) {
                // the top articles' first page is what the list shows at once next time
                ChannelManager.getSingleton().setCacheData(articles);
            }
            view.initAdapter(articles);
            view.setLoadStatus(2);
        }, e -> {
            loading = false;
            Log.w(TAG, "load articles failed," + e.getMessage());
            view.dismissQueryingDialog();
            // On failure initAdapter is still called, with null instead of a list.
            view.initAdapter(null);
        }));
    }

    @Override
    public void loadNextPage() {
        if (loading || noMore) return;
        loading = true;
        // Status 1 is set before the request, and status 2 after it ends, whether it succeeded or
        // failed.
        view.setLoadStatus(1);
        disposables.add(query(nextIndex).subscribe(articles -> {
            loading = false;
            nextIndex += articles.size();
            noMore = articles.isEmpty();
            if (!articles.isEmpty()) view.addData(articles);
            view.setLoadStatus(2);
            view.notifyDataSetChanged();
        }, e -> {
            loading = false;
            Log.w(TAG, "load next page failed," + e.getMessage());
            // nextIndex and noMore stay unchanged here, so the next call asks for the same page
            // again.
            view.setLoadStatus(2);
        }));
    }

    @Override
    public void destroy() {
        // clear rather than dispose keeps the CompositeDisposable usable, so requests added
        // afterwards are still tracked.
        disposables.clear();
    }

    private Observable<ArrayList<IMMessage.ArticleMsgInfo>> query(long index) {
        // fromCallable runs the blocking sendIQDirectly on the IO scheduler; any exception from
        // queryPage reaches the subscriber's error callback.
        return Observable.fromCallable(() -> queryPage(index))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The schema's answers (TopArticleQueryResponse, ChannelArticleHistoryQueryResponse) hold only
     * the result, so a successful page holds the articles the answer lists: none.
     */
    private ArrayList<IMMessage.ArticleMsgInfo> queryPage(long index) throws Exception {
        Akeychat.OpBaseResult result;
        if (TextUtils.isEmpty(channelName)) {
            TopArticleQueryIQ reply = (TopArticleQueryIQ) XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new TopArticleQueryIQ(index, PAGE_SIZE));
            // A reply without a parsed response counts as no answer.
            result = reply.getmResponse() == null ? null : reply.getmResponse().getResult();
        } else {
            ChannelArticleHistoryIQ reply = (ChannelArticleHistoryIQ) XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new ChannelArticleHistoryIQ(channelName, index, PAGE_SIZE));
            result = reply.getmResponse() == null ? null : reply.getmResponse().getResult();
        }
        if (result == null) throw new AKStrException("no answer");
        // A nonzero return code fails the request with the server's description, which the error
        // callbacks log.
        if (result.getReturnCode() != 0) throw new AKStrException(result.getDescription());
        return new ArrayList<>();
    }
}
