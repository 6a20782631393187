/*
 * Shows a list of browser file downloads, either the ones still in progress or the finished ones,
 * depending on `type`. `onCreateView` builds the layout in code: a vertical `LinearLayout` holding
 * a `RecyclerView` and an empty-state `TextView`. It then picks a load source from
 * `DownloadFileManager` by `type`, reads it on the io scheduler and fills the adapter on the main
 * thread. The fragment registers itself with the manager as an `IDownloadView`, so the manager can
 * push new items, progress and state changes into it until `onDestroy` unregisters it. Each list
 * change also switches the list and the empty view, so the list shows when it has items and the
 * empty text shows otherwise.
 */
package ak.im.ui.activity;

import ak.im.module.WebFileDownloadModel;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.ui.view.FileDownloadAdapter;
import ak.im.ui.view.RecyclerViewItemDecoration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.DensityUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import app.event.DownloadRecordEvent;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import h0.IDownloadView;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements IDownloadView {
    FileDownloadAdapter adapter;
    private int type;//0 downloading,1 downloaded
    private Activity activity;
    private RecyclerView recyclerView = null;
    private TextView emptyView;

    /**
     * 获取基础的 Activity
     */
    private IBaseActivity getIBaseActivity() {
        // Depends on `activity`, which is only assigned in `onCreateView`, and on the host being a
        // `HostActivity`; any other host throws a `ClassCastException` here.
        return ((HostActivity) activity).getIBaseActivity();
    }

    /**
     * The reset runs on the io scheduler and its result comes back on the main thread. The default
     * clear event is only broadcast after the store reports the update, so listeners to
     * `DownloadRecordEvent` see the cleared state.
     */
    private void updateUnreadStatus() {
        //把下载消息的未读数设置为0。
        DownloadFileManager.getInstance().clearUnreadStatusInWebDownloadRecord().
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onNext(Integer o) {
                        Log.i("DownloadFragment", "update items count:" + o);
                        EventBusHelper.sendEvent(DownloadRecordEvent.getDefaultClearEvent());
                    }
                });
    }

    /**
     * The record is removed from the adapter only after the store deletion emits, whatever the
     * Boolean value is. This keeps the visible list in step with storage.
     */
    private void deleteRecord(final WebFileDownloadModel model) {
        DownloadFileManager.getInstance().deleteADownloadRecord(model).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean b) {
                        //返回是否已经删除了一个item。
                        adapter.removeOneItem(model);
                        int itemCount = adapter.getItemCount();
                        // Removing the last row leaves an empty list, so the empty text replaces
                        // it.
                        if (itemCount == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The row's tag is expected to carry its model. Only a model whose `downloadStatus` is 1 opens
     * its local file; a click on any other status does nothing.
     */
    private void onItemClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof WebFileDownloadModel) {
            WebFileDownloadModel model = (WebFileDownloadModel) tag;
            if (model.downloadStatus == 1)
                AkeyChatUtils.openFile(activity, model.localPath);
        }
    }

    private void onDeleteConfirmed(Object tag, View v) {
        getIBaseActivity().dismissAlertDialog();
        deleteRecord((WebFileDownloadModel) tag);
    }

    /**
     * 长按的话如果是下载成功的话，可以删除。否则长按不允许进行任何操作
     */
    private boolean onItemLongClick(final Context c, View v) {
        Object tag = v.getTag();
        if (tag instanceof WebFileDownloadModel)
            getIBaseActivity().
                    showAlertDialog(ResourceUtils.getString(c, R.string.delete_selected_file), v1 -> onDeleteConfirmed(tag, v1));
        return true;
    }

    /**
     * A non-empty result replaces the adapter contents. An empty result leaves the adapter
     * untouched and only shows the empty text.
     */
    private void loadList(Observable<List<WebFileDownloadModel>> webFileDownloadObservable) {
        webFileDownloadObservable.
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ResultObserver<List<WebFileDownloadModel>>() {
                    @Override
                    public void onNext(List<WebFileDownloadModel> webFileDownloadModels) {
                        if (webFileDownloadModels.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.refreshList(webFileDownloadModels);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * The manager calls this for a newly added download. A null adapter means the view has not
     * been built yet, so the item is dropped.
     */
    @Override
    public void addDownloadBean(WebFileDownloadModel model) {
        if (adapter == null)
            return;
        adapter.addOneItem(model);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 清空浏览器下载记录
     */
    public void clearDownloadRecord() {
        // Only the finished tab reacts; the in-progress tab keeps its rows.
        if (type == 1) {
            if (null != adapter) {
                adapter.refreshList(null);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        LinearLayout fragment_layout = new LinearLayout(activity);
        fragment_layout.setOrientation(LinearLayout.VERTICAL);
        fragment_layout.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View v = recyclerView;
        v.setLayoutParams(lp);
        fragment_layout.addView(v);

        Observable<List<WebFileDownloadModel>> modelObservable;
        emptyView = new TextView(activity);
        // Type 0 loads in-progress downloads. Any other value loads finished ones and also clears
        // their unread count when the tab is opened.
        if (type == 0) {
            modelObservable = DownloadFileManager.getInstance().loadDownloading();
            emptyView.setText(ResourceUtils.getString(getContext(), R.string.nothing_downloading_content));
        } else {
            modelObservable = DownloadFileManager.getInstance().loadDownload();
            emptyView.setText(ResourceUtils.getString(getContext(), R.string.nothing_downloaded_content));
            updateUnreadStatus();
        }
        // The bounds must be set by hand, because `setCompoundDrawables` does not draw a drawable
        // that has no bounds.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_empty_download_content, null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyView.setCompoundDrawables(null, drawable, null, null);
        LinearLayout.LayoutParams emptyLayoutParameter = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        emptyLayoutParameter.gravity = Gravity.CENTER;
        emptyLayoutParameter.topMargin = getResources().getDimensionPixelSize(R.dimen.empty_download_drawable_top_margin);
        emptyView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.empty_download_drawable_txt_padding));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setLayoutParams(emptyLayoutParameter);

        fragment_layout.addView(emptyView);
        // `onNext` is posted to the main looper, so it runs after `onCreateView` returns, and by
        // then `adapter` has been assigned below.
        loadList(modelObservable);

        // This is safe before the adapter exists, because every callback from the manager first
        // checks `adapter` for null.
        DownloadFileManager.getInstance().registerDownloadView(this);
        Activity c = activity;
        adapter = new FileDownloadAdapter(c, new ArrayList<>());
        adapter.setClick(this::onItemClick);
        if (type == 1) {
            // Long-press deletion is offered only in the finished tab.
            adapter.setLongClick(v1 -> onItemLongClick(c, v1));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(c));
        RecyclerViewItemDecoration.Builder builder = RecyclerViewItemDecoration.Builder.defaultBuilder(c);
        // Sets the divider's left inset to 63dp, converted to pixels.
        builder.setMarginLeft(DensityUtils.dip2px(63.0f));
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(c, builder.build());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        return fragment_layout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, the manager stops pushing updates here. Unread counts are cleared
        // once more for records that finished while the fragment was alive.
        DownloadFileManager.getInstance().unregisterDownloadView(this);
        updateUnreadStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refreshDownloadProgress(String record_id, int downloadStatus, long dataLength, long downloadPos) {
        if (adapter == null)
            return;
        // The adapter looks up the row by `record_id` and applies the given status and byte
        // positions, for example 512 of 2048 bytes read.
        adapter.updateProgress(record_id, downloadStatus, dataLength, downloadPos);

    }

    @Override
    public void refreshDownloadState(WebFileDownloadModel model) {
        // Only the change to status 1, the same status that allows a file to open, is handled
        // here. Progress for other states arrives through `refreshDownloadProgress`.
        if (model.downloadStatus != 1)
            return;
        if (adapter == null)
            return;
        // A finished download leaves the in-progress tab, and the empty text appears when it was
        // the last row.
        if (type == 0) {
            adapter.removeOneItem(model);
            int itemCount = adapter.getItemCount();
            if (itemCount == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // In the finished tab, the new item goes to the top, so the list is never empty after
            // this and is always shown.
            adapter.addOneItemInFront(model);
            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Must be called before `onCreateView`, since `type` picks the data source, the empty text and
     * whether long-press deletion exists.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
