/*
 * Backs a RecyclerView of web file downloads, one row per WebFileDownloadModel, each with a type
 * icon, name, size text and download button. The list given to the constructor is kept and changed
 * in place by the add, remove and refresh methods, each followed by the matching notify call.
 * Progress reports find a model by key, copy the numbers into it and post a ProgressPayload. The
 * partial bind then updates only the size text and the button instead of rebinding the whole row.
 */
package ak.im.ui.view;

import ak.im.module.WebFileDownloadModel;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.view.AKDownloadButton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.Iterator;
import java.util.List;

public class FileDownloadAdapter extends RecyclerView.Adapter<FileDownloadAdapter.FileViewHolder> {
    private Context context;

    private LayoutInflater inflater;

    /**
     * Held by reference, so the caller's list and the adapter's contents are one object.
     */
    private List<WebFileDownloadModel> models;

    private String logTag = "FileTransmissionAdapter";

    private View.OnClickListener clickListener;

    private View.OnLongClickListener longClickListener;


    public FileDownloadAdapter(Context context, List<WebFileDownloadModel> models) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Matches by key rather than by object and returns the position of the first match; every key
     * compared must be non-null.
     */
    private int indexOfModel(@NonNull WebFileDownloadModel model) {
        if (models == null) {
            return -1;
        }
        Iterator<WebFileDownloadModel> iterator = models.iterator();
        while (iterator.hasNext()) {
            WebFileDownloadModel item = iterator.next();
            if (item.key.equals(model.key)) {
                return models.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * add an item in the tail
     */
    public void addOneItem(@NonNull WebFileDownloadModel item) {
        models.add(item);
        notifyItemRangeInserted(models.size() - 1, 1);
    }

    /**
     * add an item at front
     *
     * @param model the model to add
     */
    public void addOneItemInFront(@NonNull WebFileDownloadModel model) {
        models.add(0, model);
        notifyItemRangeInserted(0, 1);
    }


    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    public List<WebFileDownloadModel> getmList() {
        return models;
    }

    /**
     * Refills the same list object instead of swapping the reference, so getmList still returns
     * the caller's list; a null newList leaves it empty.
     */
    public void refreshList(List<WebFileDownloadModel> newList) {
        models.clear();
        if (newList != null) {
            models.addAll(newList);
        }
        notifyDataSetChanged();
    }

    /**
     * remove one item
     *
     * @param model the one to remove
     */
    public void removeOneItem(@NonNull WebFileDownloadModel model) {
        // Because the lookup goes by key, a different object with the same key removes the listed
        // one; a key not found changes nothing.
        int index = indexOfModel(model);
        if (index != -1) {
            models.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setClick(View.OnClickListener cl) {
        this.clickListener = cl;
    }


    public void setLongClick(View.OnLongClickListener lc) {
        this.longClickListener = lc;
    }

    /**
     * Only the first model whose key equals name is updated; if none matches, nothing happens.
     */
    public void updateProgress(@NonNull String name, int progress, long currentBytes, long totalBytes) {
        if (models == null) {
            return;
        }
        for (WebFileDownloadModel model : models) {
            if (model.key.equals(name)) {
                model.progress = progress;
                model.currentBytes = currentBytes;
                model.totalBytes = totalBytes;
                updateProgress(model);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        WebFileDownloadModel item = models.get(position);
        holder.nameView.setText(item.name);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        // The row carries its model as a tag, so the shared click listeners can tell which item
        // was tapped.
        holder.itemView.setTag(item);
        // A finished row shows the total size in both slots of the size format and switches the
        // button to the open label.
        if (item.progress >= 100 || item.downloadStatus == 1) {
            String formattedSize = AkeyChatUtils.getFormatFileSize(item.totalBytes);
            holder.sizeView.setText(ResourceUtils.getString(context, R.string.file_size_format, formattedSize, formattedSize));
            holder.downloadButton.setState(0);
            holder.downloadButton.setCurrentText(ResourceUtils.getString(context, R.string.open));
        } else {
            String formattedCurrentSize = AkeyChatUtils.getFormatFileSize(item.currentBytes);
            String formattedTotalSize = AkeyChatUtils.getFormatFileSize(item.totalBytes);
            holder.sizeView.setText(ResourceUtils.getString(context, R.string.file_size_format, formattedCurrentSize, formattedTotalSize));
            holder.downloadButton.setProgressText("", item.progress);
            holder.downloadButton.setState(1);
        }
        // The icon comes from the file type derived from the file name.
        holder.iconView.setImageResource(FileUtil.getImageResId(FileUtil.getFileType(item.name, false)));
    }

    /**
     * The first time progress reaches 100 while status is 0, this marks the model finished and
     * sets payload.state to 1, so the partial bind shows the open state.
     */
    public void updateProgress(@NonNull WebFileDownloadModel newItem) {
        final ProgressPayload payload = new ProgressPayload();
        if (newItem.downloadStatus == 0 && newItem.progress >= 100) {
            newItem.downloadStatus = 1;
            payload.state = 1;
        }
        payload.progress = newItem.progress;
        payload.currentBytes = newItem.currentBytes;
        payload.totalBytes = newItem.totalBytes;
        // contains and indexOf use equals, so the model must be found in the list that way;
        // otherwise only a warning is logged.
        if (models.contains(newItem)) {
            int index = models.indexOf(newItem);
            if (index >= 0) {
                // Passing a payload makes RecyclerView call the three-argument onBindViewHolder
                // with it instead of a full bind.
                notifyItemRangeChanged(index, 1, payload);
            }
        } else {
            Log.w(logTag, "item doesn't exit");
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.file_download_item, null);
        return new FileViewHolder(root);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.size() == 0) {
            // With no payloads, the base class falls back to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read; unlike the full bind, a finished row here shows the
            // current and total sizes.
            Object payloadObj = payloads.get(0);
            if (payloadObj instanceof ProgressPayload) {
                ProgressPayload payload = (ProgressPayload) payloadObj;
                String formattedCurrentBytes = AkeyChatUtils.getFormatFileSize(payload.currentBytes);
                String formattedTotalBytes = AkeyChatUtils.getFormatFileSize(payload.totalBytes);
                holder.sizeView.setText(ResourceUtils.getString(context, R.string.file_size_format, formattedCurrentBytes, formattedTotalBytes));
                if (payload.progress >= 100 || payload.state == 1) {
                    holder.downloadButton.setState(0);
                    holder.downloadButton.setCurrentText(ResourceUtils.getString(context, R.string.open));
                } else {
                    holder.downloadButton.setState(1);
                    holder.downloadButton.setProgressText("", payload.progress);
                }
            }
        }
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView, sizeView;
        /**
         * Refers to the same view as the inherited itemView.
         */
        View itemView;
        AKDownloadButton downloadButton;

        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_file_icon);
            nameView = itemView.findViewById(R.id.tv_file_name);
            downloadButton = itemView.findViewById(R.id.btn_download);
            sizeView = itemView.findViewById(R.id.tv_download_bytes);
            this.itemView = itemView;
        }
    }

    /**
     * Fields start at -1, meaning not set; state becomes 1 only on the update that finishes a
     * download.
     */
    class ProgressPayload {
        int state = -1;
        int progress = -1;
        long currentBytes = -1;
        long totalBytes = -1;
    }
}
