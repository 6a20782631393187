package presenter;

/**
 * Uploads the files a transmission list (contract.TransmissionListView) shows; a list that only
 * shows and downloads attachments has none.
 */
public interface UploadPresenter {
}
