/*
 * Binds a grid of image and video entries and tracks which ones the user has picked. An entry is
 * either an absolute path or a name inside folder, as absolutePaths says. selectedPaths always
 * holds the full form: the entry itself, or folder + "/" + entry. convert draws each cell from
 * this state and routes image clicks to toggleSelection, which adds or removes the path, redraws
 * the checkbox and dimming, and posts an ImagesChangedEvent on the default EventBus. refreshData
 * swaps folder, list and video details together, then redraws every cell.
 */
package ak.im.ui.view;

import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.utils.EventBusHelper;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import carrot.chat.com.R;
import app.event.ToastEventFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageGridAdapter extends BaseRecyclerAdapter<String> {

    private int maxSelect;
    private String folder;
    private boolean absolutePaths;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private android.view.View.OnClickListener clickListener = null;
    /**
     * Video details are keyed by the entry string. A missing map or a missing key means the entry
     * is drawn as a still image.
     */
    private HashMap<String, ImageGridViewActivity.VideoInfo> videoInfo;

    public ImageGridAdapter(Context cx, List<String> mDatas, int itemLayId, String folder, boolean absolutePaths,
                            int maxSelect) {
        super(cx, mDatas, itemLayId);
        this.folder = folder;
        this.absolutePaths = absolutePaths;
        this.maxSelect=maxSelect;

    }

    public ImageGridAdapter(Context cx, List<String> mDatas, int itemLayId, String folder, boolean absolutePaths,
                            int maxSelect,HashMap<String, ImageGridViewActivity.VideoInfo> videoInfo) {
        super(cx, mDatas, itemLayId);
        this.folder = folder;
        this.absolutePaths = absolutePaths;
        this.maxSelect=maxSelect;
        this.videoInfo = videoInfo;

    }

    public ArrayList<String> getSelectedImagePathList() {
        return selectedPaths;
    }

    /**
     * If videoInfo is null but a map is held, the held map is emptied rather than dropped. The
     * field stays non-null and no entry is treated as video afterwards.
     */
    public void refreshData(String folder, List<String> mDatas, boolean absolutePaths, HashMap<String, ImageGridViewActivity.VideoInfo> videoInfo){
        this.folder = folder;
        this.absolutePaths = absolutePaths;
        this.setmDatas(mDatas);
        if (videoInfo == null && this.videoInfo != null){
            this.videoInfo.clear();
        }else {
            this.videoInfo = videoInfo;
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, so later toggles change the caller's list as well.
     */
    public void setSelectedImage(ArrayList<String> picPaths) {
        selectedPaths = picPaths;
    }

    @Override
    public void convert(CommonViewHolder helper, final String item) {
        // Cells are recycled, so the duration text, placeholder image and default checkbox are
        // reset before anything for this entry is drawn.
        helper.setText(R.id.iv_video_duration,"");
        ImageGridViewActivity.VideoInfo videoInfoData = null;
        if (videoInfo != null) {
            videoInfoData = videoInfo.get(item);
            if (videoInfoData != null) {
                String duration = videoInfoData.getDuration();
                if(!TextUtils.isEmpty(duration)){
                    helper.setText(R.id.iv_video_duration, duration);
                }
            }
        }
        helper.setIamgeResource(R.id.id_item_image, R.drawable.pictures_no);
        helper.setIamgeResource(R.id.id_item_select, R.drawable.content_checkbox_default);
        if (absolutePaths) {
            if (videoInfoData != null) {
                Bitmap thumbBit = null;
                // ContentResolver.loadThumbnail exists from API 29. On older systems, or when it
                // fails, the stored thumbnail path is used, and the video file path if that is
                // empty.
                if(Build.VERSION.SDK_INT>=29){
                    try {
                        thumbBit = context.getContentResolver().loadThumbnail(videoInfoData.getUri(), new Size(480, 640), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(thumbBit != null){
                    helper.setImageBitmap(R.id.id_item_image, thumbBit);
                } else {
                    String thumbPath = videoInfoData.getThumbPath();
                    helper.setImageByUrl(R.id.id_item_image, TextUtils.isEmpty(thumbPath)?videoInfoData.getFilePath():thumbPath);
                }
            } else {
                helper.setImageByUrl(R.id.id_item_image, item);
            }
        } else {
            helper.setImageByUrl(R.id.id_item_image, folder + "/" + item);
        }
        ImageView iv = helper.getView(R.id.id_item_image);
        ImageView je = helper.getView(R.id.id_item_select);
        ImageView type = helper.getView(R.id.iv_img_type);
        // Only all-lowercase or all-uppercase extensions match, so a name ending in ".Gif" shows
        // no badge.
        if(item.endsWith(".gif") || item.endsWith(".GIF")){
            type.setVisibility(View.VISIBLE);
        } else {
            type.setVisibility(View.GONE);
        }
        // Clears dimming left over from a recycled cell. It is reapplied below only when this
        // entry is selected.
        iv.setColorFilter(null);
        //Set up click listener
        clickListener = v ->toggleSelection(iv, item, je, v);
        iv.setOnClickListener(clickListener);

        // The lookup uses the same full form that toggleSelection stores, so relative entries are
        // checked as folder + "/" + item.
        if (absolutePaths) {
            if (selectedPaths.contains(item)) {
                je.setImageResource(R.drawable.content_checkbox_focused);
                iv.setColorFilter(Color.parseColor("#77000000"));
            }
        } else {
            if (selectedPaths.contains(folder + "/" + item)) {
                je.setImageResource(R.drawable.content_checkbox_focused);
                iv.setColorFilter(Color.parseColor("#77000000"));
            }
        }

    }

    private void toggleSelection(final ImageView src, final String item, final ImageView je, android.view.View view) {
        // The checks below refuse a new pick only once size exceeds maxSelect, so up to maxSelect
        // + 1 paths can be held, and the message shows that same number. With maxSelect 8, a tenth
        // pick is refused and the toast reports 9.
        String message=ResourceUtils.getString(src.getContext(),R.string.maxCount_image,maxSelect+1);
        if (absolutePaths) {
            if (selectedPaths.contains(item)) {
                selectedPaths.remove(item);
                je.setImageResource(R.drawable.content_checkbox_default);
                src.setColorFilter(null);
            } else {
                // A refused pick returns before ImagesChangedEvent is posted, so the event is sent
                // only when the selection actually changes.
                if(selectedPaths.size()>maxSelect){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(message));
                    return;
                }
                selectedPaths.add(item);
                je.setImageResource(R.drawable.content_checkbox_focused);
                src.setColorFilter(Color.parseColor("#77000000"));
            }
            EventBus.getDefault().post(new ImagesChangedEvent());

        } else {
            if (selectedPaths.contains(folder + "/" + item)) {
                selectedPaths.remove(folder + "/" + item);
                je.setImageResource(R.drawable.content_checkbox_default);
                src.setColorFilter(null);
            } else {
                if(selectedPaths.size()>maxSelect){
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(message));
                    return;
                }
                selectedPaths.add(folder + "/" + item);
                je.setImageResource(R.drawable.content_checkbox_focused);
                src.setColorFilter(Color.parseColor("#77000000"));
            }
            EventBus.getDefault().post(new ImagesChangedEvent());

        }
    }
    /**
     * Carries no data and only signals that selectedPaths has changed.
     */
    public class ImagesChangedEvent{
    }
}
