/*
 * Shows a list of file attachments with their upload or download state, each row a
 * TransmissionBean carrying name, local path, status code and progress. initData turns attachment
 * records and an optional parallel array of local paths into beans, choosing a local path and a
 * starting status of not downloaded or download complete, and then sets dataLoaded. Callers then
 * add, remove and update beans through the TransmissionListView methods, which edit the same list
 * and send the matching RecyclerView notification. onBindViewHolder maps each status code to a
 * label, a progress bar and the visibility of the row's operation icon, and puts the bean in the
 * tags of the clickable views.
 */
package ak.im.ui.view;

import ak.im.module.TransmissionBean;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.daimajia.numberprogressbar.NumberProgressBar;

import crypto.Md5Utils;

import contract.TransmissionListView;

import presenter.UploadPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTransmissionAdapter extends RecyclerView.Adapter<FileTransmissionAdapter.TransmissionViewHolder> implements TransmissionListView {

    private List<TransmissionBean> transmissions;
    private View.OnClickListener downloadClickListener, removeClickListener;
    private Context context;
    private LayoutInflater inflater;
    private String TAG = "FileTransmissionAdapter";

    /**
     * Becomes true after initData and stays true; once set, every row hides its operation icon.
     */
    private boolean dataLoaded = false;

    public FileTransmissionAdapter(Context context) {
        this.context = context;
        transmissions = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Linear search by exact URL; returns the first match or null, and the url argument must be
     * non-null.
     */
    private TransmissionBean findByUrl(String url) {
        for (TransmissionBean item : transmissions) {
            if (url.equals(item.url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches by id rather than object identity, so a different bean with the same id still finds
     * the listed entry; every listed bean needs a non-null id. Returns -1 when nothing matches.
     */
    private int indexOfBean(@NonNull TransmissionBean bean) {
        TransmissionBean equest = null;
        if (null == transmissions) {
            return -1;
        }
        for (TransmissionBean temp : transmissions) {
            if (temp.id.equals(bean.id)) {
                equest = temp;
                break;
            }
        }

        if (equest != null) {
            return transmissions.indexOf(equest);
        }
        return -1;
    }

    /**
     * Codes 1 to 4 are the upload states waiting, uploading, complete and failed, 5 to 8 are the
     * download states not downloaded, downloading, complete and failed, and 9 is waiting to
     * download; any other code gives an empty label.
     */
    private String getStatusText(int status) {
        if (1 == status) {
            return ResourceUtils.getString(context, R.string.waiting_upload);
        } else if (2 == status) {
            return ResourceUtils.getString(context, R.string.uploading);
        } else if (3 == status) {
            return ResourceUtils.getString(context, R.string.upload_complete);
        } else if (4 == status) {
            return ResourceUtils.getString(context, R.string.upload_failed);
        } else if (5 == status) {
            return ResourceUtils.getString(context, R.string.undownload);
        } else if (6 == status) {
            return ResourceUtils.getString(context, R.string.downloading);
        } else if (7 == status) {
            return ResourceUtils.getString(context, R.string.download_complete);
        } else if (8 == status) {
            return ResourceUtils.getString(context, R.string.download_failed);
        } else if (9 == status) {
            return ResourceUtils.getString(context, R.string.waiting_download);
        }
        return "";

    }


    @Override
    public void addOneItem(@NonNull TransmissionBean b) {
        transmissions.add(b);
        // The new bean is last, so its index is size minus one; with three beans before, it lands
        // at 3.
        this.notifyItemRangeInserted(transmissions.size() - 1, 1);
    }

    @Override
    public void addRemoveClickListener(@NonNull View.OnClickListener listener) {
        removeClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return transmissions == null ? 0 : transmissions.size();
    }

    @Override
    public List<TransmissionBean> getList() {
        // Returns the adapter's own list rather than a copy, so changes made through it reach the
        // view only after a notify call.
        return transmissions;
    }

    @Override
    public int getRealCount() {
        return transmissions == null ? 0 : transmissions.size();
    }

    public void initData(List<Akeychat.AttachmentInfo> attachmentInfos, JSONArray localPaths) {
        if (null == attachmentInfos) {
            return;
        }
        int index = 0;

        for (Akeychat.AttachmentInfo info : attachmentInfos) {
            TransmissionBean item = findByUrl(info.getAttachmentUrl());
            if (null == item) {
                item = new TransmissionBean();
                String fileName = info.getAttachmentName();
                // Names longer than 50 characters are cut to at most 50 characters before the last
                // dot, keeping the extension: a 60-character stem plus ".pdf" becomes its first 50
                // characters plus ".pdf". A name with no dot, or whose only dot is first, is kept
                // whole.
                if (fileName.length() > 50) {
                    int extPos = fileName.lastIndexOf(".");
                    if (extPos > 0) {
                        String extName = fileName.substring(extPos);
                        fileName = fileName.substring(0, Math.min(extPos, 50));
                        fileName += extName;
                    }
                }
                Log.i(TAG, "check filename:" + fileName);
                item.name = fileName;
                item.urlMd5 = Md5Utils.MD5Encode(info.getAttachmentUrl());
                String localPath = null;
                // localPaths is read by the same index as attachmentInfos, so when given it must
                // have an entry for each attachment.
                if (localPaths != null) {
                    localPath = localPaths.getString(index);
                }
                // An empty or rejected saved path falls back to the global cache folder, in a
                // subfolder named by the MD5 of the URL, with the file name under it.
                if (TextUtils.isEmpty(localPath) || !FileUtil.checkPathValid(localPath)) {
                    item.localPath = FileUtil.getGlobalCachePath() + item.urlMd5 + File.separator + item.name;
                } else {
                    item.localPath = localPath;
                }
                // Whichever path was chosen, a valid one marks the bean download complete (7) and
                // any other not downloaded (5).
                if (!FileUtil.checkPathValid(item.localPath)) {
                    item.status = 5;
                } else {
                    item.status = 7;
                }

                // Both id and url take the attachment URL, so indexOfBean and findByUrl match
                // these beans by the same key.
                item.id = item.url = info.getAttachmentUrl();
            }
            // index advances for every attachment, including ones found by findByUrl, so it stays
            // in step with localPaths.
            index++;
            transmissions.add(item);
        }
        dataLoaded = true;
        // A full refresh follows because any number of rows may have been appended.
        notifyDataSetChanged();
    }

    @Override
    public boolean isAttachInList(@NonNull String filePath) {
        // Exact string comparison with each bean's local path; a null or empty path never matches.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean isContain = false;
        if (null == transmissions) {
            return false;
        }
        for (TransmissionBean item : transmissions) {
            if (item.localPath.equals(filePath)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    @Override
    public void removeOneItem(@NonNull TransmissionBean b) {
        // Only the first bean with a matching id is removed, and notifyItemRemoved lets the later
        // rows shift up.
        int index = indexOfBean(b);
        if (-1 != index) {
            transmissions.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public void setDownloadClick(View.OnClickListener listener) {
        downloadClickListener = listener;
    }

    @Override
    public void updateProgress(@NonNull TransmissionBean b) {
        // Reaching 100 percent promotes uploading (2) to upload complete (3) and downloading (6)
        // to download complete (7); the passed bean is changed even when it is not in the list.
        if (2 == b.status && b.progress >= 100) {
            b.status = 3;
        } else if (6 == b.status && b.progress >= 100) {
            b.status = 7;
        }
        // The lookup uses List.contains and indexOf, which rely on the bean's equals.
        if (transmissions.contains(b)) {
            int index = transmissions.indexOf(b);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        } else {
            Log.w(TAG, "item doesn't exit");
        }

    }

    @Override
    public void onBindViewHolder(TransmissionViewHolder holder, int position) {
        TransmissionBean item = transmissions.get(position);
        holder.nameText.setText(item.name);
        // Listeners are attached on every bind, so a later change reaches each row when it is next
        // bound, and the tags set below carry the bean to them.
        holder.operationIcon.setOnClickListener(removeClickListener);
        holder.itemView.setOnClickListener(downloadClickListener);
        int status = item.status;
        // Finished, failed, waiting-to-download and not-downloaded states hide the progress bar.
        // The icon is always hidden for 5, 7 and 8; for 3, 4 and 9 it shows only before initData
        // has run.
        if (3 == status || 4 == status || 8 == status ||
                7 == status || 9 == status || 5 == status) {
            if (status == 8 || status == 7 || status == 5) {
                holder.operationIcon.setVisibility(View.GONE);
            } else {
                if (dataLoaded) {
                    holder.operationIcon.setVisibility(View.GONE);
                } else {
                    holder.operationIcon.setVisibility(View.VISIBLE);
                }
            }
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Active states (1, 2, 6) and any unlisted code show the progress bar with the bean's
            // progress, and the icon only before initData.
            if (dataLoaded) {
                holder.operationIcon.setVisibility(View.GONE);
            } else {
                holder.operationIcon.setVisibility(View.VISIBLE);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(item.progress);
        }
        holder.operationIcon.setTag(item);
        holder.itemView.setTag(item);
        holder.fileTypeIcon.setImageResource(FileUtil.getImageResId(FileUtil.getFileType(item.name, false)));
        holder.statusText.setText(getStatusText(item.status));
    }

    @Override
    public TransmissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up the child views once, so rebinding a recycled row costs no searches.
        View convertView = inflater.inflate(R.layout.file_transmission_item, null);
        return new TransmissionViewHolder(convertView);
    }

    @Override
    @Nullable
    public UploadPresenter returnUploadPresenter() {
        // This adapter has no upload presenter and always returns null.
        return null;
    }

    @Override
    public void addAddFileClickListener(@NotNull View.OnClickListener listener) {

    }

    @Override
    public void addFileClickListener(@NotNull View.OnClickListener listener) {

    }

    /**
     * Caches the row's views; its itemView field holds the same view as the base class field.
     */
    public static class TransmissionViewHolder extends RecyclerView.ViewHolder {
        ImageView operationIcon, fileTypeIcon;
        TextView nameText, statusText;
        NumberProgressBar progressBar;
        View itemView;

        public TransmissionViewHolder(View itemView) {
            super(itemView);
            operationIcon = (ImageView) itemView.findViewById(R.id.iv_op);
            fileTypeIcon = (ImageView) itemView.findViewById(R.id.iv_file_type);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.number_progress_bar);
            this.itemView = itemView;
        }
    }
}
