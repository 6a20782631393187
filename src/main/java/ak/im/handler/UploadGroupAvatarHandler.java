/*
 * Uploads a group avatar image to the cloud file store named by the server configuration
 * ("seaweedfs", "qiniu", "aliyun" or "aws"), then writes the uploaded file's key or id to the
 * group's avatarUrl on the server. The constructor resolves the group and stores the path, and
 * execute picks one upload branch. Each upload path chains a token or URL request into the upload.
 * Success or failure is reported as a GroupStatusEvent carrying the group's simple name and
 * "success" or "failed". The uploadToken and fileId fields pass state from a setup step to a later
 * callback, so their order matters.
 */
package ak.im.handler;

import ak.im.module.Attachment;
import ak.im.module.Group;
import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.EventBusHelper;
import ak.im.utils.SessionUtils;

import android.content.Context;
import android.net.Uri;

import app.AppContextHolder;

import com.asim.protobuf.Akeychat;

import crypto.Md5Utils;

import app.event.ToastEventFactory;
import app.event.GroupStatusEvent;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.HttpException;

import callback.UploadCallback;
import upload.FileUploadClient;
import upload.RequestParams;
import observer.ResultObserver;

public class UploadGroupAvatarHandler implements DbWork {
    /**
     * Stays null except in the qiniu branch, where fetchUploadToken fills it just before
     * uploadToQiniu reads it.
     */
    private String uploadToken = null;
    private final Context context;
    private Group group;
    private String filePath;
    /**
     * Set inside the seaweedfs flatMap by uploadToSeaweedFs and read later by that branch's onNext
     * as the new avatarUrl.
     */
    private String fileId;
    public UploadGroupAvatarHandler( String groupName, String imagePath) {

        // The group name is first reduced to a simple name, and that simple name is used for the
        // lookup; this Group is used for the whole upload and in every event.
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        this.filePath = imagePath;
        // The application context is only used by the qiniu upload client.
        context = AppContextHolder.get();
    }

    private void uploadToQiniu(final Uri imageUri) {
        // Hashing the path together with System.nanoTime() gives each upload its own key, even
        // when the same file is uploaded twice.
        String fileKey = "photo_" + Md5Utils.MD5Encode(imageUri.getPath() + "_" + System.nanoTime());
        RequestParams requestParams = new RequestParams();
        requestParams.params = new HashMap<String, String>();
        Log.i("UploadGroupAvatarHandler", "upload group avatarUrl file = " + imageUri.toString());
        FileUploadClient.putFile(context, uploadToken, fileKey, imageUri, requestParams, new UploadCallback() {
            @Override
            public void onProcess(long current, long total) {
            }

            @Override
            public void onSuccess(JSONObject res) {
                // Only a parsed attachment's key becomes the avatarUrl; if parsing returns null,
                // only a warning is logged and no GroupStatusEvent is sent.
                Attachment attachment = Attachment.loads(res);
                if (attachment != null) {
                    updateAvatarUrl(attachment.getKey());
                } else {
                    Log.w("UploadGroupAvatarHandler", "attach is null");
                }
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
                // On a qiniu upload failure, a "failed" event is posted and the server is not
                // contacted.
                GroupStatusEvent event = new
                        GroupStatusEvent();
                event.groupSimpleName = group.getSimpleName();
                event.result = "failed";
                EventBusHelper.sendEvent(event);
            }
        });
    }

    /**
     * Sends one field name and its value as parallel arrays. A result of exactly "success" updates
     * the local group and reports success. Any other result string is shown as a toast and
     * reported as "failed". The event is posted through EventBus.getDefault() in both cases.
     */
    private void updateAvatarUrl(String url) {
        String[] updates = new String[]{"avatarUrl"}, values = new String[]{url};
        String res = GroupManager.getInstance().updateGroupInfoToServer(group, updates, values);
        GroupStatusEvent event = new
                GroupStatusEvent();
        event.groupSimpleName = group.getSimpleName();
        if ("success".equals(res)) {
            // The local group is changed only after the server accepts the update, so local and
            // server values stay in step.
            group.setAvatarUrl(url);
            event.result = "success";
        } else {
            event.result = "failed";
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(res));
        }
        EventBus.getDefault().post(event);
    }


    private void fetchUploadToken() {
        // Must run before uploadToQiniu, which passes this field to the upload client.
        uploadToken = TokenManager.getSingleton().getUploadTokenByFree(true);
    }

    private ObservableSource<UploadFileResult> uploadToSeaweedFs(File file, Akeychat
            .GetSeaweedfsUploadTokenResponse uploadTokenResponse) throws Exception {
        Log.i("UploadGroupAvatarHandler", "start upload original in thread:" + Thread.currentThread().getName());
        // The fid is recorded before the upload observable is returned, so it is already set when
        // onNext calls updateAvatarUrl(fileId).
        fileId = uploadTokenResponse.getFid();
        return FileUtil.uploadFileToSeaweedSF(uploadTokenResponse, file, null, AppConfigManager.getInstance().getAccessToken());

    }
    private static ObservableSource<UploadFileResult> uploadToAliyunFs(String key, File file, Akeychat
            .GetAliyunfsUploadTokenResponse uploadTokenResponse) throws Exception {
        Log.i("UploadGroupAvatarHandler", "start upload original by aliyunfs in thread:" + Thread.currentThread
                ().getName());
        // A non-zero return code becomes an error Observable carrying the server's description,
        // which reaches the subscriber's onError and posts a "failed" event.
        if (uploadTokenResponse.getResult().getReturnCode() != 0) {
            Exception e = new Exception(uploadTokenResponse.getResult().getDescription());
            return Observable.error(e);
        }
        return FileUtil.uploadFileToAliyunfs(uploadTokenResponse.getUploadUrl(), key, file, null);

    }
    private static ObservableSource<UploadFileResult> uploadToS3(String key, File file, Akeychat.GetAWSUploadUrlResponse response) throws Exception {
        Log.i("UploadGroupAvatarHandler", "start upload original by s3 in thread:" + Thread.currentThread
                ().getName());
        // Uses the same check as the aliyun path: a non-zero return code becomes an error
        // Observable with the server's description.
        if (response.getResult().getReturnCode() != 0) {
            Exception e = new Exception(response.getResult().getDescription());
            return Observable.error(e);
        }
        // The S3 upload reuses the aliyun uploader, giving it the URL from the S3 response.
        return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(), key, file, null);

    }

    @Override
    public void execute() {
        Log.d("UploadGroupAvatarHandler", "Handler execute");
        // A null server, or a cloudFS value matching no branch, falls through to the final warning
        // and posts no event, so listeners get no result.
        Server server = AppConfigManager.getInstance().getServer();
        if(server!=null&& "seaweedfs".equals(server.getCloudFS())) {

            String username = AppConfigManager.getInstance().getUsername();
            SessionUtils.getSessionIdByName(group.getSimpleName(), username);
            File file = new File(filePath);
            // The token request is sized by file.length(); flatMap starts the upload only after
            // the token response arrives.
            FileUtil
                    .getFreeSeaWeedUploadResource(Akeychat.RecordType.LogRecord,
                            file.length(),true )

                    .flatMap(uploadTokenResponse -> uploadToSeaweedFs(file, uploadTokenResponse)).subscribe(new ResultObserver<UploadFileResult>() {

                @Override
                public void onComplete() {

                    Log.i("UploadGroupAvatarHandler", "group avatarUrl upload finish");
                }

                @Override
                public void onError(Throwable exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    // Any error in the token request or the upload posts "failed"; a null
                    // throwable is tolerated and only skips the stack trace.
                    GroupStatusEvent event = new
                            GroupStatusEvent();
                    event.groupSimpleName = group.getSimpleName();
                    event.result = "failed";
                    EventBusHelper.sendEvent(event);
                    Log.w("UploadGroupAvatarHandler", "group avatarUrl upload exception");
                }

                @Override
                public void onNext(UploadFileResult t) {

                    // In this branch the stored avatarUrl is the seaweedfs fid, not a file name.
                    updateAvatarUrl(fileId);


                }

            });
            return;
        }
        if (server!=null&& "qiniu".equals(server.getCloudFS())) {
            // The token must be fetched before the upload starts, because uploadToQiniu reads the
            // uploadToken field.
            fetchUploadToken();
            uploadToQiniu(Uri.parse(filePath));
            return;
        }
        if (server!=null&& "aliyun".equals(server.getCloudFS())) {

            String username = AppConfigManager.getInstance().getUsername();
            File file = new File(filePath);
            // The bare file name serves both as the upload key and as the avatarUrl value written
            // in onNext.
            String key = file.getName();
            long timeout = 3600000;//1小时超时 过期时间
            String method = "PUT";
            Akeychat.RecordType recordType = Akeychat.RecordType.LogRecord;
            String toId = username;
            Akeychat.ChatType chatType = Akeychat.ChatType.GroupChat;
            FileUtil
                    .getAliyunFsUploadResource(key, timeout, method, recordType, toId, chatType, file.length(),true)
                    .flatMap(uploadTokenResponse -> uploadToAliyunFs(key, file, uploadTokenResponse)).subscribe(new ResultObserver<UploadFileResult>() {

                @Override
                public void onComplete() {

                    Log.i("UploadGroupAvatarHandler", "group avatarUrl upload finish");
                }

                @Override
                public void onError(Throwable exception) {
                    if (exception != null) {

                        // HTTP errors log the response message and status code; other errors go to
                        // AkeyChatUtils.logException. Both then post "failed".
                        if(exception instanceof HttpException) {
                            HttpException httpException = (HttpException) exception;
                            Log.w("UploadGroupAvatarHandler", "HttpException message is "+httpException.response().message() +" and code is "+httpException.response().code());
                        }else{
                            AkeyChatUtils.logException(exception);
                        }
                    }
                    GroupStatusEvent event = new
                            GroupStatusEvent();
                    event.groupSimpleName = group.getSimpleName();
                    event.result = "failed";
                    EventBusHelper.sendEvent(event);
                    Log.w("UploadGroupAvatarHandler", "group avatarUrl upload exception");
                }

                @Override
                public void onNext(UploadFileResult t) {

                    // The avatarUrl becomes the file-name key used for the upload.
                    updateAvatarUrl(key);


                }

            });
            return;
        }
        if (server!=null&&"aws".equals(server.getCloudFS())) {

            String username = AppConfigManager.getInstance().getUsername();
            File file = new File(filePath);
            String key = file.getName();
            long timeout = 3600000;//1小时超时 过期时间
            String method = "PUT";
            Akeychat.RecordType recordType = Akeychat.RecordType.LogRecord;
            String toId = username;
            Akeychat.ChatType chatType = Akeychat.ChatType.GroupChat;
            // Follows the aliyun branch step for step, except that the upload URL comes from the
            // S3 resource request.
            FileUtil
                    .getS3UploadResource(key, timeout, method, recordType, toId, chatType, file.length(),true)
                    .flatMap(response -> uploadToS3(key, file, response)).subscribe(new ResultObserver<UploadFileResult>() {

                @Override
                public void onComplete() {

                    Log.i("UploadGroupAvatarHandler", "group avatarUrl upload finish");
                }

                @Override
                public void onError(Throwable exception) {
                    if (exception != null) {

                        if(exception instanceof HttpException) {
                            HttpException httpException = (HttpException) exception;
                            Log.w("UploadGroupAvatarHandler", "HttpException message is "+httpException.response().message() +" and code is "+httpException.response().code());
                        }else{
                            AkeyChatUtils.logException(exception);
                        }
                    }
                    GroupStatusEvent event = new
                            GroupStatusEvent();
                    event.groupSimpleName = group.getSimpleName();
                    event.result = "failed";
                    EventBusHelper.sendEvent(event);
                    Log.w("UploadGroupAvatarHandler", "group avatarUrl upload exception");
                }

                @Override
                public void onNext(UploadFileResult t) {

                    // As in the aliyun branch, the file-name key is stored as the avatarUrl.
                    updateAvatarUrl(key);


                }

            });
            return;
        }
        // The cloudFS value is logged as null when there is no server.
        Log.w("UploadGroupAvatarHandler", "unknown cloudfs type:" + (server != null ? server.getCloudFS() : null));
    }
}
