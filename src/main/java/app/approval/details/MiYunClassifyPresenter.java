/*
 * Manages message classification directories for a chat screen: it loads the directory list from
 * the server into MessageManager's cache and moves messages into a chosen directory.
 * queryMiyunClassify rebuilds that cache on an IO thread through emitClassifyItems and
 * loadClassifyItems, then shows the tool view on the main thread. moveItemsToClassify sends
 * message sequence numbers to the server and, on success, raises the cached directory's count.
 * destory disposes the query subscription held in classifySubscriber.
 */
package app.approval.details;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import app.AppContextHolder;

import carrot.chat.com.R;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ui.MiYunClassifyView;

import java.util.ArrayList;
import java.util.List;

import contract.MiYunClassify;

import observer.ResultObserver;

public class  MiYunClassifyPresenter implements MiYunClassify {

    private MiYunClassifyView view;

    private IBaseActivity activity;

    public MiYunClassifyPresenter(MiYunClassifyView view, String topic, IBaseActivity activity){
        this.view = view;
        this.activity = activity;
    }

    /**
     * Holds only the latest query's observer, because each queryMiyunClassify call replaces it, so
     * destory disposes just the most recent one.
     */
    private ResultObserver<ArrayList<AsimMiYunClassifyItem>> classifySubscriber;

    private ArrayList<AsimMiYunClassifyItem> loadClassifyItems(){
        Log.i("MiYunManagerInChatActivityImpl", "start get classify from server");
        List<Akeychat.MiyunDirectory> directories = MessageManager.getInstance().queryClassifyFromServer();
        ArrayList<AsimMiYunClassifyItem> items = new ArrayList<>();
        // When the server returns null, two local entries are built instead: a default directory
        // with id 0 and a collection directory with id 1, both with parent 0 and count 0.
        if (directories == null) {
            AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
            item.setDirectoryId(0L).setParentId(0L).setCount(0L).setName(ResourceUtils.getString(AppContextHolder.getResource(), R.string.miyun_classify_default));
            items.add(item);
            AsimMiYunClassifyItem item2 = new AsimMiYunClassifyItem();
            item2.setDirectoryId(1L).setParentId(0L).setCount(0L).setName(ResourceUtils.getString(AppContextHolder.getResource(), R.string.miyun_classify_collection));
            items.add(item2);
        }else {
            for (Akeychat.MiyunDirectory directory : directories) {
                AsimMiYunClassifyItem item = new AsimMiYunClassifyItem();
                item.setName(directory.getName());
                item.setCount(directory.getCount());
                item.setDirectoryId(directory.getDirectoryId());
                item.setParentId(directory.getParentDirectoryId());
                items.add(item);
            }
        }
        return items;
    }

    private void emitClassifyItems(ObservableEmitter<ArrayList<AsimMiYunClassifyItem>> emitter) throws Exception{
        ArrayList<AsimMiYunClassifyItem> source = loadClassifyItems();
        // The cache is cleared before refilling so it holds exactly the loaded list, including the
        // two fallback entries when the server returned nothing.
        MessageManager.getInstance().clearClassifyItems();
        for (AsimMiYunClassifyItem item : source) {
            MessageManager.getInstance().addOneClassifyItem(item);
        }
        emitter.onNext(source);
        emitter.onComplete();
    }

    @Override
    public void destory() {
        if (classifySubscriber != null) {
            classifySubscriber.dispose();
        }
    }

    @Override
    public void moveItemToClassify(final long classifyID, ChatMessage msg){
        List<ChatMessage> msgList = new ArrayList<>();
        msgList.add(msg);
        moveItemsToClassify(classifyID, msgList);
    }

    @Override
    public void moveItemsToClassify(final long classifyID, List<ChatMessage> msgList){
        // A null or empty list returns before the loading indicator is shown, so there is no
        // loading state to undo.
        if (msgList == null || msgList.size() == 0)  {
            Log.w("MiYunManagerInChatActivityImpl", "empty list");
            return;
        }

        view.showLoading(true);
        // Only sequence numbers are sent to the server. The list size is later added to the cached
        // count, so moving 3 messages into a directory showing 10 makes it 13.
        List<Long> msgSeqList = new ArrayList<>(msgList.size());
        for (ChatMessage msg : msgList) {
            msgSeqList.add(msg.getmSeqNO());
        }
        MessageManager.getInstance().resetMsgsDirectory(classifyID, msgSeqList)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new ResultObserver<Boolean>() {
                     @Override
                     public void onNext(Boolean result) {
                         if (result) {
                             AsimMiYunClassifyItem classifyItem = MessageManager.getInstance().getClassifyItem(classifyID);
                             activity.showToast(R.string.miyun_classify_move_success);
                             // The count changes only if the directory is present in the cache
                             // that emitClassifyItems filled, and a missing entry is skipped
                             // silently.
                             if (classifyItem != null) {
                                 classifyItem.setCount(classifyItem.getCount() + msgSeqList.size());
                             }
                         } else {
                             activity.showToast(R.string.miyun_classify_move_fail);
                         }
                         // Loading is cleared and the tool view hidden whether the move succeeded
                         // or failed.
                         view.showLoading(false);
                         view.showToolView(false, null);
                     }
                 });
    }

    @Override
    public void queryMiyunClassify(ChatMessage msg){
        List<ChatMessage> tmpList = new ArrayList<>();
        tmpList.add(msg);
        queryMiyunClassify(tmpList);
    }

    @Override
    public void queryMiyunClassify(final List<ChatMessage> messages){
        // This observer ignores the emitted items and only reveals the tool view for the given
        // messages and clears loading. The view's data therefore comes from the cache rebuilt in
        // emitClassifyItems.
        classifySubscriber = new ResultObserver<ArrayList<AsimMiYunClassifyItem>>() {
            @Override
            public void onNext(ArrayList<AsimMiYunClassifyItem> asimMiYunClassifyItems) {
                view.showToolView(true, messages);
                view.showLoading(false);
            }
        };

        // subscribeOn runs the server query and cache rebuild on an IO thread even though it is
        // written after observeOn, and the result is delivered on the main thread.
        Observable.create(MiYunClassifyPresenter.this::emitClassifyItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(classifySubscriber);
    }

}
