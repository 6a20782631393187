/*
 * Uploads each non-null file uri to the cloud store that the server config names, and reports
 * every file to one UploadListener under the id "numorder_" + (index + 1). exec starts one upload
 * per uri, and each upload picks a route by Server.getCloudFS(). The routes run on an Rx io thread
 * or a new thread, so results can arrive on background threads in any order and must be matched by
 * id. An unknown or missing store type fails at once on the caller's thread. Only the qiniu route
 * reports progress.
 */
package handler;

import ak.im.module.Attachment;
import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.content.Context;
import android.net.Uri;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.HashMap;

import callback.UploadCallback;
import crypto.Md5Utils;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;
import upload.FileUploadClient;
import upload.RequestParams;

import org.json.JSONObject;

/**
 * Uploads each file of the uri array (file uris) to the server's cloud store, the way the group
 * avatar is uploaded (seaweedfs, qiniu, aliyun or aws by Server.getCloudFS()), and reports each one
 * to the listener under the id "numorder_" + (index + 1) with the stored name: the fid for
 * seaweedfs, the key otherwise.
 */
public class UploadTask {
    private static final String TAG = "UploadTask";
    private final Context context;
    private final Uri[] uris;
    private final UploadListener listener;

    public UploadTask(Context context, Uri[] uris, UploadListener listener) {
        this.context = context;
        this.uris = uris;
        this.listener = listener;
    }

    public void exec() {
        // Null entries are skipped but still use up their index, so uris {a, null, b} report a as
        // "numorder_1" and b as "numorder_3".
        for (int i = 0; i < uris.length; i++) {
            if (uris[i] != null) {
                upload("numorder_" + (i + 1), uris[i]);
            }
        }
    }

    private void upload(String id, Uri uri) {
        Server server = AppConfigManager.getInstance().getServer();
        // A missing server gives a null type, which matches no route and ends in onFailure below.
        String cloudFS = server == null ? null : server.getCloudFS();
        // Only the uri's path is used, so the uris are expected to be file uris.
        File file = new File(uri.getPath());
        Log.i(TAG, "upload " + id + " " + file + " to " + cloudFS);
        if ("seaweedfs".equals(cloudFS)) {
            // A one-element array lets the lambda record the fid of the reserved resource. The
            // observer reads it through StoredName only in onNext, after flatMap has set it.
            final String[] fid = new String[1];
            FileUtil.getFreeSeaWeedUploadResource(Akeychat.RecordType.LogRecord, file.length(), true)
                    .flatMap(response -> {
                        fid[0] = response.getFid();
                        return FileUtil.uploadFileToSeaweedSF(response, file, null, AppConfigManager.getInstance().getAccessToken());
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(observer(id, () -> fid[0]));
        } else if ("qiniu".equals(cloudFS)) {
            // The qiniu client is called on a fresh thread named after TAG, and its callbacks go
            // straight to the listener.
            new Thread(() -> uploadToQiniu(id, uri), TAG).start();
        } else if ("aliyun".equals(cloudFS) || "aws".equals(cloudFS)) {
            // The aliyun and aws routes store the file under its own name and report that name.
            // Both go through checked, which uploads to the URL from the resource reply.
            String key = file.getName();
            String username = AppConfigManager.getInstance().getUsername();
            Observable<UploadFileResult> upload = "aliyun".equals(cloudFS)
                    ? FileUtil.getAliyunFsUploadResource(key, 3600000, "PUT", Akeychat.RecordType.LogRecord, username,
                    Akeychat.ChatType.SingleChat, file.length(), true)
                    .flatMap(response -> checked(response.getResult(), response.getUploadUrl(), key, file))
                    : FileUtil.getS3UploadResource(key, 3600000, "PUT", Akeychat.RecordType.LogRecord, username,
                    Akeychat.ChatType.SingleChat, file.length(), true)
                    .flatMap(response -> checked(response.getResult(), response.getUploadUrl(), key, file));
            upload.subscribeOn(Schedulers.io()).subscribe(observer(id, () -> key));
        } else {
            // Reported synchronously, before exec returns, unlike the other routes.
            listener.onFailure(new Exception("unknown cloudfs type:" + cloudFS));
        }
    }

    /** A nonzero return code fails the upload with the server's description. */
    private static ObservableSource<UploadFileResult> checked(Akeychat.OpBaseResult result, String uploadUrl, String key,
                                                            File file) throws Exception {
        if (result.getReturnCode() != 0) {
            return Observable.error(new Exception(result.getDescription()));
        }
        return FileUtil.uploadFileToAliyunfs(uploadUrl, key, file, null);
    }

    private interface StoredName {
        String get();
    }

    /**
     * Adapts an Rx upload to the listener. Each result reports the id with the name supplied
     * lazily by StoredName, and a Throwable that is not an Exception is wrapped so that onFailure
     * gets an Exception.
     */
    private ResultObserver<UploadFileResult> observer(String id, StoredName name) {
        return new ResultObserver<UploadFileResult>() {
            @Override
            public void onNext(UploadFileResult result) {
                listener.onSuccess(id, name.get());
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
            }
        };
    }

    private void uploadToQiniu(String id, Uri uri) {
        String token = TokenManager.getSingleton().getUploadTokenByFree(true);
        // The path and System.nanoTime() are mixed through MD5, so two uploads of the same file
        // get different keys. The listener gets the key from the server's reply, not this one.
        String key = "photo_" + Md5Utils.MD5Encode(uri.getPath() + "_" + System.nanoTime());
        RequestParams params = new RequestParams();
        params.params = new HashMap<String, String>();
        FileUploadClient.putFile(context, token, key, uri, params, new UploadCallback() {
            @Override
            public void onProcess(long current, long total) {
                listener.onProcess(current, total);
            }

            @Override
            public void onSuccess(JSONObject res) {
                // A reply that Attachment.loads cannot read counts as a failure, and the raw reply
                // goes into the message.
                Attachment attachment = Attachment.loads(res);
                if (attachment != null) {
                    listener.onSuccess(id, attachment.getKey());
                } else {
                    listener.onFailure(new Exception("no attachment in " + res));
                }
            }

            @Override
            public void onFailure(Exception error) {
                listener.onFailure(error);
            }
        });
    }
}
