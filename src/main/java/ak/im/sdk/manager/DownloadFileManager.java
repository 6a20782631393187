/*
 * Runs web-page downloads and keeps their rows in sync with the open download screens.
 * downloadWebFile inserts a row with status 0, then FileDownloader's progress callback and result
 * observer drive it, and endDownload writes the final bytes, status and unread flag. Screens must
 * be registered through registerDownloadView to get the start, progress and end events. The
 * loaders and the unread and delete calls only read or change rows, each wrapped in
 * Observable.fromCallable so it runs when subscribed.
 */
package ak.im.sdk.manager;

import ak.db.ChatDbHelper;
import ak.im.handler.DownloadCallback;
import ak.im.module.WebFileDownloadModel;
import ak.im.ui.activity.DownloadFragment;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import app.AppContextHolder;
import app.net.FileDownloader;
import observer.ResultObserver;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The records of files downloaded from web pages (table "web_download_record": key, name,
 * local_path, current_bytes, total_bytes, progress, download_status (0 = downloading, 1 = finished,
 * 2 = failed), unread), the downloads the web screen starts, and the download screens now open,
 * which are told of each download's start, progress and end.
 */
public class DownloadFileManager {
    private static final String TAG = "DownloadFileManager";
    static final String TABLE = "web_download_record";

    /**
     * A copy-on-write list lets download callbacks iterate it while screens register or unregister
     * on another thread, without a ConcurrentModificationException.
     */
    private final List<DownloadFragment> downloadViews = new CopyOnWriteArrayList<>();

    private DownloadFileManager() {
    }

    public static DownloadFileManager getInstance() {
        return InstanceHolder.instance;
    }

    private static ChatDbHelper db() {
        return ChatDbHelper.getDataBaseHelper();
    }

    /**
     * Maps one row; the row index is not used, and the unread column is not read into the model.
     */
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

    /**
     * The where text is pasted into the SQL, so callers keep values in args; rows come newest
     * first, and a null result becomes an empty list because fromCallable cannot emit null.
     */
    private static List<WebFileDownloadModel> query(String where, String[] args) {
        List<WebFileDownloadModel> list = db().queryForList(DownloadFileManager::fromCursor,
                "select * from " + TABLE + " where " + where + " order by _id desc", args);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Downloads not finished yet.
     */
    public Observable<List<WebFileDownloadModel>> loadDownloading() {
        // "Not 1" covers both downloading (0) and failed (2), so a failed download stays in this
        // list.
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
            // The unread count is taken before the reset below, since afterwards it would always
            // be 0; a null count becomes 0.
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
            // Existence is checked first because the delete call's own result is not used; the
            // file on disk is left in place.
            boolean existed = db().isExistsByField(TABLE, "key", model.key);
            db().deleteByField(TABLE, "key", Collections.singletonList(model.key));
            Log.i(TAG, "delete download record " + model.key + ":" + existed);
            return existed;
        });
    }

    /**
     * Downloads a file a web page offers into the download folder through FileDownloader,
     * recorded in web_download_record from its start (a finished one is unread until the downloaded
     * list is seen).
     */
    public void downloadWebFile(String url, String fileName) {
        WebFileDownloadModel model = new WebFileDownloadModel();
        // A random key tells apart two downloads of the same file name; every later update and
        // view refresh matches rows by it.
        model.key = UUID.randomUUID().toString();
        model.name = fileName;
        model.localPath = FileUtil.getDownloadPath(AppContextHolder.get()) + fileName;
        ContentValues cv = new ContentValues();
        cv.put("key", model.key);
        cv.put("name", model.name);
        cv.put("local_path", model.localPath);
        cv.put("current_bytes", 0);
        cv.put("total_bytes", 0);
        cv.put("progress", 0);
        cv.put("download_status", 0);
        // A new row starts read; only a successful end sets unread to 1.
        cv.put("unread", 0);
        db().insert(TABLE, cv);
        for (DownloadFragment view : downloadViews) {
            // Only views of type 0 get the new row at once; any other view learns of this download
            // through refreshDownloadState when it ends.
            if (view.getType() == 0) {
                view.addDownloadBean(model);
            }
        }
        // Holds the last progress callback's values, [0] bytes so far and [1] total, so the result
        // observer can record them.
        long[] received = new long[2];
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public boolean onRecvProgress(long progress, long max, String url) {
                received[0] = progress;
                received[1] = max;
                // The product is computed in long before the cast, so large files do not overflow:
                // 512 of 2048 bytes gives 51200 / 2048 = 25; an unknown size (max 0 or less) gives
                // 0.
                int percent = max > 0 ? (int) (progress * 100 / max) : 0;
                // The views are refreshed on the main thread, because the progress callback may
                // arrive on another thread.
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    for (DownloadFragment view : downloadViews) {
                        view.refreshDownloadProgress(model.key, percent, progress, max);
                    }
                });
                return false;
            }

            @Override
            public void receiveFileName(String name) {
            }

            @Override
            public void onRecvResult(boolean success, String msg, String url) {
            }
        };
        File file = new File(model.localPath);
        new FileDownloader(url, callback, fileName).startDownloadFile(file, new ResultObserver<Object>() {
            @Override
            public void onNext(Object o) {
                WebFileDownloadModel done = new WebFileDownloadModel();
                done.key = model.key;
                done.name = model.name;
                done.localPath = model.localPath;
                done.currentBytes = file.length();
                // When no size was ever reported (received[1] still 0), the total falls back to
                // the file's length, matching currentBytes.
                done.totalBytes = received[1] > 0 ? received[1] : file.length();
                done.progress = 100;
                done.downloadStatus = 1;
                // Unread 1 marks the finished file until clearUnreadStatusInWebDownloadRecord
                // runs.
                endDownload(done, 1);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.w(TAG, "download of " + url + " failed: " + e.getMessage());
                WebFileDownloadModel failed = new WebFileDownloadModel();
                failed.key = model.key;
                failed.name = model.name;
                failed.localPath = model.localPath;
                // A failed download keeps the last bytes it reported, and it gets status 2 with
                // unread 0.
                failed.currentBytes = received[0];
                failed.totalBytes = received[1];
                failed.downloadStatus = 2;
                endDownload(failed, 0);
            }
        });
    }

    /**
     * The row and every registered view get the same end state, whatever the type of the view.
     */
    private void endDownload(WebFileDownloadModel model, int unread) {
        ContentValues cv = new ContentValues();
        cv.put("current_bytes", model.currentBytes);
        cv.put("total_bytes", model.totalBytes);
        cv.put("progress", model.progress);
        cv.put("download_status", model.downloadStatus);
        cv.put("unread", unread);
        db().update(TABLE, cv, "key=?", new String[]{model.key});
        for (DownloadFragment view : downloadViews) {
            view.refreshDownloadState(model);
        }
    }

    public void registerDownloadView(DownloadFragment view) {
        // The contains check keeps a screen from being registered twice, which would deliver each
        // event to it twice.
        if (view != null && !downloadViews.contains(view)) {
            downloadViews.add(view);
        }
    }

    public void unregisterDownloadView(DownloadFragment view) {
        downloadViews.remove(view);
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    static class InstanceHolder {
        static final DownloadFileManager instance = new DownloadFileManager();
    }
}
