package ak.im.sdk.manager;

import ak.db.ChatDbHelper;
import ak.im.module.WebFileDownloadModel;
import ak.im.ui.activity.DownloadFragment;
import ak.im.utils.Log;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * The records of files downloaded from web pages (table "web_download_record": key, name,
 * local_path, current_bytes, total_bytes, progress, download_status (1 = finished), unread), and
 * the download screens now open.
 */
public class DownloadFileManager {
    private static final String TAG = "DownloadFileManager";
    static final String TABLE = "web_download_record";

    private final List<DownloadFragment> downloadViews = new CopyOnWriteArrayList<>();

    private DownloadFileManager() {
    }

    public static DownloadFileManager getInstance() {
        return InstanceHolder.instance;
    }

    private static ChatDbHelper db() {
        return ChatDbHelper.getDataBaseHelper();
    }

    private static WebFileDownloadModel fromCursor(Cursor c, int i) {
        WebFileDownloadModel m = new WebFileDownloadModel();
        m.key = c.getString(c.getColumnIndex("key"));
        m.name = c.getString(c.getColumnIndex("name"));
        m.localPath = c.getString(c.getColumnIndex("local_path"));
        m.currentBytes = c.getLong(c.getColumnIndex("current_bytes"));
        m.totalBytes = c.getLong(c.getColumnIndex("total_bytes"));
        m.progress = c.getInt(c.getColumnIndex("progress"));
        m.downloadStatus = c.getInt(c.getColumnIndex("download_status"));
        return m;
    }

    private static List<WebFileDownloadModel> query(String where, String[] args) {
        List<WebFileDownloadModel> list = db().queryForList(DownloadFileManager::fromCursor,
                "select * from " + TABLE + " where " + where + " order by _id desc", args);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Downloads not finished yet.
     */
    public Observable<List<WebFileDownloadModel>> loadDownloading() {
        return Observable.fromCallable(() -> query("download_status<>?", new String[]{"1"}));
    }

    /**
     * Finished downloads.
     */
    public Observable<List<WebFileDownloadModel>> loadDownload() {
        return Observable.fromCallable(() -> query("download_status=?", new String[]{"1"}));
    }

    /**
     * Marks every record read; emits how many were unread.
     */
    public Observable<Integer> clearUnreadStatusInWebDownloadRecord() {
        return Observable.fromCallable(() -> {
            Integer unread = db().queryForObject((c, i) -> c.getInt(0),
                    "select count(*) from " + TABLE + " where unread=?", new String[]{"1"});
            ContentValues cv = new ContentValues();
            cv.put("unread", 0);
            db().update(TABLE, cv, "unread=?", new String[]{"1"});
            return unread == null ? 0 : unread;
        });
    }

    /**
     * Deletes the record (not the file); emits whether there was one.
     */
    public Observable<Boolean> deleteADownloadRecord(WebFileDownloadModel model) {
        return Observable.fromCallable(() -> {
            if (model == null || model.key == null) {
                return false;
            }
            boolean existed = db().isExistsByField(TABLE, "key", model.key);
            db().deleteByField(TABLE, "key", Collections.singletonList(model.key));
            Log.i(TAG, "delete download record " + model.key + ":" + existed);
            return existed;
        });
    }

    public void registerDownloadView(DownloadFragment view) {
        if (view != null && !downloadViews.contains(view)) {
            downloadViews.add(view);
        }
    }

    public void unregisterDownloadView(DownloadFragment view) {
        downloadViews.remove(view);
    }

    static class InstanceHolder {
        static final DownloadFileManager instance = new DownloadFileManager();
    }
}
