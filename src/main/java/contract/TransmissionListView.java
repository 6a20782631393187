package contract;

import ak.im.module.TransmissionBean;

import android.view.View;

import java.util.List;

import presenter.UploadPresenter;

/**
 * A list of attachment transfers (uploads and downloads) as the screens that fill it use it
 * (FileTransmissionAdapter).
 */
public interface TransmissionListView {
    void addOneItem(TransmissionBean b);

    void removeOneItem(TransmissionBean b);

    /** Redraws the item after its progress or status changed. */
    void updateProgress(TransmissionBean b);

    List<TransmissionBean> getList();

    /** How many transfers the list holds. */
    int getRealCount();

    /** Whether a transfer of the file at this path is in the list. */
    boolean isAttachInList(String filePath);

    void setDownloadClick(View.OnClickListener listener);

    void addRemoveClickListener(View.OnClickListener listener);

    void addAddFileClickListener(View.OnClickListener listener);

    void addFileClickListener(View.OnClickListener listener);

    /** The presenter uploading the list's files; null when the list only downloads. */
    UploadPresenter returnUploadPresenter();
}
