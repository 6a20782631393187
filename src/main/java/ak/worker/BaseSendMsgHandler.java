/*
 * Uploads a chat message's attachment, plus a thumbnail for video, image and image-file messages,
 * then hands the message to subclasses to send. uploadAllAttachments resolves the session id and
 * builds an UploadInfo for the source file. Unless the message security is "plain", that file is
 * first encrypted to a temporary ".encr" copy. It then builds a thumbnail UploadInfo and
 * dispatches on the file-store name: "seaweedfs", "aliyun" and "aws" run token-then-upload
 * Observables consumed by subscribeUpload, while "qiniu" runs putFileDirect callbacks. Both paths
 * write keys, sizes and dimensions back into the Attachment, track uploadedBytes and
 * completedBytes for progress, and call sendChatMessage once the required pieces are in; failures
 * set status "error" and report through resultCallback.
 */
package ak.worker;

import app.event.ToastEventFactory;
import ak.event.SentErrorEvent;
import ak.event.UploadProgressEvent;
import callback.UploadCallback;
import upload.FileUploadClient;
import upload.RequestParams;
import app.net.ProgressCallback;
import app.AppContextHolder;
import carrot.chat.com.R;
import ak.im.listener.FileProgressListener;
import ak.im.handler.SentChatMessageCallback;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.TokenException;
import ak.im.module.UploadFileResult;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SettingsManager;
import ak.im.sdk.manager.UnstableMessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.BitmapUtils;
import ak.im.utils.BlurUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.EventBus;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.SessionUtils;
import common.EmptyTextProvider;
import crypto.Md5Utils;
import observer.ResultObserver;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses supply getKeyInfo and may override prepareUpload and sendChatMessage; per-send state
 * lives in instance fields and the message is final, so one instance serves one message.
 */
public abstract class BaseSendMsgHandler {
    private static final String TAG = "BaseSendMsgHandler";

    /**
     * Set only for "file" messages and handed to the encrypter, so their encryption progress is
     * posted as ENCRYPT_PROGRESS events; null for every other type.
     */
    private final FileProgressListener progressListener;

    protected final ChatMessage message;
    protected final SentChatMessageCallback resultCallback;
    /**
     * The values 1 to 5 match the upload type codes given by getAttachmentType and
     * buildThumbUploadInfo for image, anti-shot original, image thumbnail, video and video
     * thumbnail.
     */
    final int imageType = 1;
    final int originalType = 2;
    final int thumbType = 3;
    final int videoType = 4;
    final int videoThumbType = 5;

    Akeychat.GetSeaweedfsUploadTokenResponse seaweedfsToken = null;
    protected String sessionId = null;
    AKeyManager.KeyInfo keyInfo;
    Attachment attachment;

    /**
     * Byte size of the main attachment, taken from the attachment's size string when it parses to
     * a positive value, else from the source file length; subscribeUpload records it for audio,
     * file, video and anti-shot originals.
     */
    private long fileSize;
    /**
     * Sum of the main files' uploaded sizes, written as "size" in the storage JSON by
     * updateMsgStorage; thumbnail uploads never add to it.
     */
    private long uploadedBytes = 0;
    /**
     * Original plus thumbnail size, fixed in uploadAllAttachments before any upload starts; it is
     * the denominator for progress.
     */
    private long totalBytes = 0;
    /**
     * Bytes finished before the current upload, so a thumbnail's progress continues from where the
     * original ended.
     */
    private long completedBytes = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private final boolean waitForConnection;
    /**
     * Set by a successful upload result; the thumbnail paths check it before sending the chat
     * message or starting the thumbnail upload.
     */
    private boolean uploadedOriginal;
    /**
     * Volatile because upload callbacks set it while putFileDirect may be polling it on another
     * thread; it turns true after either onSuccess or onFailure of a putFileDirect upload.
     */
    private volatile boolean uploadFinished = false;
    Message xmppMessage;
    int pendingCount;
    String uploadName = null;

    /**
     * Maps the name an upload reports to the key stored in the attachment: the Aliyun and AWS
     * paths store each key under itself, the SeaweedFS path stores the fid under the local file
     * name. Created by the first upload that needs it.
     */
    HashMap<String, String> uploadedKeys;

    /**
     * Name of the main source file, set in uploadAllAttachments before buildThumbUploadInfo, which
     * names a generated image-file thumbnail after it; also listed in the storage JSON.
     */
    String fileName;
    /**
     * Stays null when no thumbnail name is set, which lets an audio upload send the chat message
     * right away in subscribeUpload.
     */
    String thumbFileName;
    /**
     * Builds a handler with no message or callback, so attachment and progressListener stay null
     * as well.
     */
    BaseSendMsgHandler(boolean waitForConnection) {
        this(waitForConnection, null, null);
    }

    /**
     * Turns a byte count into a whole percentage and posts it as an encryption-progress event;
     * e.g. 30 of 120 bytes gives 25, and a total of zero gives 0 instead of dividing by zero.
     */
    private void postProgress(long loaded, long total, int type) {
        EventBus.sendEvent(new UploadProgressEvent(
                UploadProgressEvent.ENCRYPT_PROGRESS,
                total > 0 ? (int) (loaded * 100 / total) : 0, message));
    }

    /**
     * Captures the attachment up front; uploadAllAttachments re-reads it from the message only if
     * it is still null.
     */
    BaseSendMsgHandler(boolean waitForConnection, ChatMessage msg, SentChatMessageCallback sentResultCallback) {
        this.message = msg;
        if (message != null) {
            this.attachment = message.getAttachment();
        }
        this.resultCallback = sentResultCallback;
        this.waitForConnection = waitForConnection;
        // Only "file" messages report encryption progress; all other types pass a null listener to
        // the encrypter.
        if (message != null && "file".equals(message.getType())) {
            progressListener = (loaded, total, type) -> {
                postProgress(loaded, total, type);
            };
        } else {
            progressListener = null;
        }
    }

    /**
     * Supplies key material for encrypting non-plain attachments; prepareUploadPath throws
     * IllegalStateException when this returns null.
     */
    protected abstract AKeyManager.KeyInfo getKeyInfo();

    /**
     * Describes one file to upload: file is what is actually sent, possibly an encrypted or
     * temporary copy, srcPath the path it came from, uploadType the code chosen by
     * getAttachmentType or buildThumbUploadInfo, and width and height are filled only for
     * thumbnails.
     */
    public static class UploadInfo {
        File file;
        long size;
        long originalSize;
        int uploadType;
        Akeychat.ChatType chatType;
        String srcPath;
        int width;
        int height;
        Uri uri;
        String name;
        boolean isThumb;
        boolean encrypted;
    }

    /**
     * Looks the message up by unique id and returns true in two cases. If the stored copy has
     * status "on_destroy", it also marks it remote-destroyed in storage and on this message and
     * reports the message through resultCallback with no error event. If the stored copy has a
     * null unique id, it returns true silently. With nothing stored for the id it returns false.
     */
    private boolean isMessageDestroyed(String uniqueId) {
        boolean isDestroy = false;
        IMMessage msg = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
        if (msg != null
                && uniqueId.equals(msg.getUniqueId())
                && "on_destroy".equals(msg.getStatus())) {
            isDestroy = true;
            Log.d(TAG, "we remote destroy this message,unique id is:" + msg.getUniqueId());
            MessageManager.getInstance().updateReadStatusByUniqueId(uniqueId, "remote_destory_status");
            message.setReadStatus("remote_destory_status");
            message.setStatus("on_destroy");
            resultCallback.onSentResult(message, null);
        } else if (msg != null && msg.getUniqueId() == null) {
            isDestroy = true;
        }
        return isDestroy;
    }

    //由子类实现：附件上传完成后发送聊天消息
    protected void sendChatMessage() {
    }

    /**
     * Uploads one file through FileUploadClient after prepareUpload has checked the token for the
     * session and size; a TokenException marks the message failed and forwards its result in a
     * SentErrorEvent. When waitForUpload is true it polls every 200 ms until the earlier upload's
     * callback sets uploadFinished, so the thumbnail starts only after the original finishes. The
     * first call passes false and never waits.
     */
    private void putFileDirect(UploadInfo u, boolean waitForUpload) {
        try {
            prepareUpload(sessionId, u.size);
        } catch (TokenException e) {
            message.setStatus("error");
            SentErrorEvent sentErrorEvent = new SentErrorEvent(e.mResult);
            MessageManager.remindSendEventFinish(message, e);
            resultCallback.onSentResult(message, sentErrorEvent);
            return;
        }
        RequestParams params = new RequestParams();
        params.params = new HashMap<>();
        // The connection is captured once; onProcess treats it being lost or unauthenticated as a
        // failure of this upload.
        final XMPPConnection xmppConnection = XMPPConnectionManager.Companion.getInstance().getConnection();
        Log.i(TAG, "lwx upload file = " + u.uri.toString() + ",len:" + u.size);
        if (waitForUpload && !uploadFinished) {
            while (!uploadFinished) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileUploadClient.putFile(AppContextHolder.get(), uploadName, u.name, u.uri, params,
                new UploadCallback() {
                    @Override
                    public void onProcess(long current, long total) {
                        Log.i(TAG, "check current:" + current + ",total:" + total + ",all total:"
                                + totalBytes
                                + ",all cur:" + completedBytes
                                + "**" + message.getUniqueId());
                        if (xmppConnection != null && xmppConnection.isConnected()
                                && xmppConnection.isAuthenticated()) {
                            // Thumbnail progress is offset by completedBytes and capped at
                            // totalBytes; e.g. a finished 900-byte original and 40 of 100
                            // thumbnail bytes report 940 of 1000. The original's progress is
                            // reported as is.
                            long ct = u.isThumb ? current + completedBytes : current;
                            resultCallback.onProgress(Math.min(ct, totalBytes), totalBytes,
                                    message);
                        } else {
                            // Calls this callback's own onFailure with no exception, which marks
                            // the message failed unless its stored status already ends the send.
                            onFailure(null);
                        }
                    }


                    @Override
                    public void onSuccess(JSONObject resp) {
                        // Set first so a thumbnail waiting in putFileDirect can proceed whatever
                        // the outcome below.
                        uploadFinished = true;
                        IMMessage imMessage;
                        // Unstable chats keep their messages in UnstableMessageManager and other
                        // chats in MessageManager; the stored copy decides whether this result
                        // still applies.
                        if ("unstable".equals(message.getChatType())) {
                            imMessage = UnstableMessageManager.getIntance().getUnstableMessageByUniqueID(message.getUniqueId());
                        } else {
                            imMessage = MessageManager.getInstance().getOneMessageByUniqueId(message
                                    .getUniqueId());
                        }
                        // Only a message still "inprogress", "download" or "success" takes the
                        // result; any other status, or no stored copy, ends in markSendFailed.
                        if (imMessage != null &&
                                ("inprogress".equals(imMessage.getStatus())
                                        || "download".equals(imMessage.getStatus())
                                        || "success".equals(imMessage.getStatus()))) {
                            Log.i(TAG, "check current thread:" + Thread.currentThread().getName()
                                    + ",is ui-thread:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                            if (isMessageDestroyed(message.getUniqueId())) {
                                return;
                            }
                            Log.i("lwxtest", "resp is " + resp.toString());
                            Attachment a = Attachment.loads(resp);
                            if (a == null) {
                                Log.w(TAG, "attach is null");
                                markSendFailed();
                                return;
                            }
                            // A thumbnail adds its size to completedBytes, while the original
                            // resets completedBytes to its own size and adds to uploadedBytes;
                            // e.g. a 900-byte original then a 100-byte thumbnail leave
                            // completedBytes at 1000 and uploadedBytes at 900.
                            long len = Long.parseLong(a.getSize());
                            if (u.isThumb) {
                                completedBytes += len;
                            } else {
                                uploadedBytes += len;
                                completedBytes = len;
                            }
                            if (!u.isThumb) {
                                // For anti-shot attachments the original's key and size go into
                                // the origin fields, and the thumbnail's key becomes both key and
                                // thumbKey further down; otherwise the original's key is the
                                // attachment key.
                                if (message.getAttachment().getAntiShot() == 1) {
                                    message.getAttachment().setOriginKey(a.getKey());
                                    if (u.encrypted) {
                                        message.getAttachment().setOriginSize(String.valueOf(u.originalSize));
                                    } else {
                                        message.getAttachment().setOriginSize(a.getSize());
                                    }
                                } else {
                                    message.getAttachment().setKey(a.getKey());
                                }
                                message.getAttachment().setHash(a.getHash());
                                message.getAttachment().setMimeType(a.getMimeType());
                                if (imageWidth > 0) {
                                    message.getAttachment().setWidth(Integer.toString(imageWidth));
                                }
                                if (imageHeight > 0) {
                                    message.getAttachment().setHeight(Integer.toString(imageHeight));
                                }
                                // For encrypted uploads the recorded size is the UploadInfo's
                                // originalSize rather than the size the server reports.
                                if (u.encrypted) {
                                    message.getAttachment().setSize(String.valueOf(u.originalSize));
                                } else {
                                    message.getAttachment().setSize(a.getSize());
                                }
                            } else {
                                if (message.getAttachment().getAntiShot() == 1) {
                                    message.getAttachment().setKey(a.getKey());
                                    message.getAttachment().setThumbKey(a.getKey());
                                    if (u.encrypted) {
                                        message.getAttachment().setThumbSize(String.valueOf(u.originalSize));
                                    } else {
                                        message.getAttachment().setThumbSize(a.getSize());
                                    }
                                } else {
                                    message.getAttachment().setThumbHash(a.getHash());
                                    message.getAttachment().setThumbKey(a.getKey());
                                    if (u.encrypted) {
                                        message.getAttachment().setThumbSize(String.valueOf(u.originalSize));
                                    } else {
                                        message.getAttachment().setThumbSize(a.getSize());
                                    }
                                }
                                // Only a thumbnail's success reports the message through
                                // resultCallback here; the original's success does not.
                                resultCallback.onSentResult(message, null);
                            }
                            String m = message.getType();
                            // Sending waits for the last required piece. Video, image and
                            // image-file messages send after their thumbnail, and audio and
                            // non-image files after the original. A thumbnail success sends only
                            // if the original has already succeeded.
                            if ("video".equals(m) && u.isThumb
                                    || "image".equals(m) && u.isThumb
                                    || "audio".equals(m)
                                    || ("file".equals(m) && !message.isImageFile())
                                    || ("file".equals(m)
                                    && message.isImageFile() && u.isThumb)) {
                                if (u.isThumb) {
                                    if (uploadedOriginal) {
                                        sendChatMessage();
                                    } else {
                                        Log.w(TAG,"g-original upload failed,do nou send chat msg");
                                    }
                                } else {
                                    sendChatMessage();
                                }
                            }
                            // Set after the send check, so an original's own success never takes
                            // the thumbnail branch above.
                            if (!u.isThumb) {
                                uploadedOriginal = true;
                            }

                            // Removes the temporary encrypted copy, recognised by its ".encr"
                            // suffix; plain files are left in place.
                            String path = u.uri.toString();
                            if (!TextUtils.isEmpty(path) && path.endsWith(".encr")) {
                                Log.i(TAG, "delet uploadInfo is " + path);
                                FileUtil.deleteFile(path);
                            }
                            return;
                        }
                        Log.d(TAG, "message is null or message status is not progress in success:"
                                + (imMessage == null ? "null" : imMessage.getStatus()));
                        markSendFailed();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        uploadFinished = true;
                        // A destroyed message has already been reported by isMessageDestroyed, so
                        // no failure is reported for it here.
                        if (!isMessageDestroyed(message.getUniqueId())) {
                            Log.d("BaseSendMsgHandler", "we send file message failure,unique " +
                                    "id is:" +
                                    message.getUniqueId() + ",isthumb" + u.isThumb);
                            IMMessage msg = MessageManager.getInstance().getOneMessageByUniqueId
                                    (message.getUniqueId());
                            //message可能在上传前就已经失败了
                            if (msg != null && !"error".equals(msg.getStatus())
                                    && !"send_message".equals(msg.getStatus())
                                    && !"success".equals(msg.getStatus())) {
                                message.setStatus("error");
                                resultCallback.onSentResult(message, null);
                            }
                        }
                        // e is null when onProcess reports a lost connection.
                        if(e != null){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Hook run before each putFileDirect upload; subclasses throw TokenException to abort it, and
     * the base does nothing.
     */
    protected void prepareUpload(String sessionId, long size) throws TokenException {
    }

    /**
     * Prepares a file for upload and describes it. The upload name is from, an underscore and the
     * MD5 of the current nanoTime joined with the file name, so repeated calls for the same file
     * get different names. prepareUploadPath may swap the path for an encrypted or temporary copy;
     * size and originalSize are both read from that returned file, while srcPath keeps the path
     * passed in.
     */
    private UploadInfo buildUploadInfo(String from, FileProgressListener listener, String path, Akeychat.ChatType chatType, boolean isThumb) {
        UploadInfo ui = new UploadInfo();
        File file = new File(path);
        String fname = file.getName();
        String uploadName = from + "_" + Md5Utils.MD5Encode(System.nanoTime() + "_" + fname);
        String srcPath = prepareUploadPath(path, listener, ui, uploadName);
        file = new File(srcPath);
        ui.originalSize = file.length();
        ui.file = file;
        ui.size = file.length();
        ui.chatType = chatType;
        ui.srcPath = path;
        ui.isThumb = isThumb;
        // Any security value other than "plain" counts as encrypted, the same test
        // prepareUploadPath uses to decide whether to encrypt.
        ui.encrypted = !message.getSecurity().equals("plain");
        ui.uri = Uri.parse(srcPath);
        ui.name = uploadName;
        Log.i(TAG, "getAllUploadInfo path is " + srcPath);
        return ui;
    }


    /**
     * Returns the path whose bytes are uploaded: an encrypted ".encr" copy in the global cache
     * when the message is not "plain", a temporary copy for an existing vault file, or else the
     * given path unchanged. Paths that fail checkPathValid are parsed as URIs and resolved through
     * their encoded path, and vault paths are kept as given. A missing key or failed encryption
     * throws IllegalStateException, so the caller gets no UploadInfo.
     */
    private String prepareUploadPath(String path, FileProgressListener listener, Object ref,
                                     String uploadName) {
        File srcf;
        if (FileUtil.checkPathValid(path)) {
            srcf = new File(path);
        } else {
            Uri uri = Uri.parse(path);
            srcf = new File(uri.getEncodedPath());
        }
        String srcPath = srcf.getAbsolutePath();
        if (FileUtil.isVaultPath(path)) {
            srcPath = path;
        }
        boolean isEncrypt = false;
        if (message != null) {
            isEncrypt = !message.getSecurity().equals("plain");
            if (message.getAttachment() != null) {
                String size = message.getAttachment().getSize();
                if (!TextUtils.isEmpty(size)) {
                    try {
                        fileSize = Long.parseLong(size);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // fileSize persists across calls, so the thumbnail's call keeps what the original set;
        // e.g. an empty attachment size and a 5000-byte source give 5000, and a later 300-byte
        // thumbnail leaves it at 5000.
        if (fileSize <= 0) {
            fileSize = srcf.length();
        }
        if (isEncrypt) {
            AKeyManager.KeyInfo info = getKeyInfo();
            if (info == null) {
                throw new IllegalStateException("null info do not upload");
            }
            Log.i(TAG, "encryption the file " + srcPath + " start on " +
                    DateUtils.getCurDateStr() + ",file is exist:" + FileUtil.isFileExist(srcPath));
            // The encrypted copy is named after the source file with ".encr" appended, the suffix
            // the upload callbacks look for when deleting it.
            String encPath = FileUtil.getGlobalCachePath() + srcf.getName() + ".encr";

            boolean isSuccess;
            // The new scheme derives 32 bytes from the master key with HKDF and splits them; the
            // old scheme uses the AES and HMAC keys held in the KeyInfo directly.
            if (SettingsManager.getInstance().isUseNewEncryptFile()) {
                byte[] newKey = AKCEncryptWrapper.getInstance().NativeHKDF(info.masterKey, 32L);
                Log.d("lxw", "new key1 is " + newKey);
                byte[] AECEncKey = new byte[16];
                byte[] HmacKey = new byte[16];
                //前16字节为AES密钥，其余为HMAC密钥
                for (int i = 0; i < newKey.length; i++) {
                    // Indices 0 to 15 fill the AES key and 16 to 31 fill the HMAC key at i - 16,
                    // so byte 20 lands at HMAC index 4.
                    if (i < 16) {
                        AECEncKey[i] = newKey[i];
                    } else {
                        HmacKey[i - 16] = newKey[i];
                    }
                }

                isSuccess = AKeyManager.getInstance().newEncryptFile(srcPath, encPath,
                        AECEncKey,
                        HmacKey,
                        listener);
            } else {
                isSuccess = AKeyManager.getInstance().newEncryptFile(srcPath, encPath,
                        info.aesKey,
                        info.hmacKey,
                        listener);
            }
            // Sets an upload name ending in ".encr" when ref is an UploadInfo; other ref types are
            // left alone.
            if (!TextUtils.isEmpty(uploadName)) {
                String encName = uploadName + ".encr";
                if (ref instanceof UploadInfo) {
                    ((UploadInfo) ref).name = encName;
                }
            }
            Log.i(TAG, "encryption the file " + srcPath + " end on " +
                    DateUtils.getCurDateStr() + ",newEncryptFile is success:" + isSuccess);
            // Both a false result and a missing output file count as a failed encryption.
            if (!isSuccess || !FileUtil.isFileExist(encPath)) {
                Log.i(TAG, "encryption the file failed ,path is " + encPath);
                throw new IllegalStateException("encrypt file failed");
            }
            return encPath;
        }
        // Vault files are copied to a temporary file before upload; if the copy fails, the vault
        // path itself is returned.
        if (FileUtil.isVaultPath(path) && FileUtil.isFileExist(path)) {
            File dstf = FileUtil.copyVaultFileToTemp(path);
            if (dstf != null && dstf.exists()) {
                return dstf.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Maps the message type to the upload type code used in subscribeUpload: image gives 1, or 2
     * with anti-shot on; video 4; audio 8; file 6. Any other type gives -1, which
     * uploadAllAttachments reports as a failed send.
     */
    private int getAttachmentType() {
        switch (message.getType()) {
            case "image":
                return message.getAttachment().getAntiShot() == 1 ?
                        2 :
                        1;
            case "video":
                return 4;
            case "audio":
                return 8;
            case "file":
                return 6;
            default:
                break;
        }
        return -1;
    }

    /**
     * Anti-shot messages upload the origin file; all others upload the source file.
     */
    private String getUploadSourceUri() {
        if (message.getAttachment().getAntiShot() == 1) {
            return message.getAttachment().getOriginUri();
        }
        return message.getAttachment().getSrcUri();
    }


    /**
     * Subscribes to one upload and applies its result by info.uploadType. A null Observable is
     * only logged, so neither success nor failure is reported for it.
     */
    private void subscribeUpload(Observable<UploadFileResult> src, UploadInfo info) {
        if (src == null) {
            Log.w(TAG, "observable is null");
            return;
        }
        src.subscribe(new ResultObserver<UploadFileResult>() {
            @Override
            public void onNext(UploadFileResult result) {
                Log.i(TAG, "upload file success");
                // Set for every emitted result, thumbnail included, before the result is checked.
                uploadedOriginal = true;
                String key = result.getmName();
                long size = result.getmSize();
                // Only a result with both an empty name and a negative size is dropped here.
                if (TextUtils.isEmpty(key) && size < 0) {
                    Log.w(TAG, "upload file failed1:" + result);
                    return;
                }
                boolean isAliyun = "aliyun".equals(SettingsManager
                        .getInstance().getServer().getCloudFS());
                boolean isAws = "aws".equals(SettingsManager
                        .getInstance().getServer().getCloudFS());
                // For SeaweedFS the returned name is looked up in uploadedKeys, where
                // uploadToSeaweedfs stored the fid under the local file name.
                if (!isAliyun && !isAws) {
                    key = uploadedKeys.get(key);
                }
                try {
                    // Codes 1, 2 and 4 (image, anti-shot image, video) store the key and leave
                    // sending to the thumbnail. Code 8 sends at once unless a thumbnail name is
                    // set, and 6 sends unless the file is an image. Thumbnail codes 3, 5 and 7
                    // fill the thumbnail fields and send. Only main files add to uploadedBytes.
                    switch (info.uploadType) {
                        case 1:
                            uploadedBytes += size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(info.size));
                            // Thumbnail progress in progressCallback resumes from this value.
                            completedBytes = info.size;
                            break;
                        case 8:
                            uploadedBytes += size;
                            attachment.setKey(key);
                            // Audio, file and video record fileSize, the source size, rather than
                            // the uploaded size.
                            attachment.setSize(Long.toString(fileSize));
                            if (TextUtils.isEmpty(thumbFileName)) {
                                sendChatMessage();
                            }
                            break;
                        case 6:
                            uploadedBytes += size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(fileSize));
                            if(!message.isImageFile()){
                                sendChatMessage();
                            }
                            break;
                        case 2:
                            uploadedBytes += size;
                            attachment.setOriginSize(Long.toString(fileSize));
                            attachment.setOriginKey(key);
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(info.size));
                            break;
                        case 3:
                        case 5:
                        case 7:
                            attachment.setThumbKey(key);
                            attachment.setWidth(Integer.toString(info.width));
                            attachment.setHeight(Integer.toString(info.height));
                            attachment.setThumbSize(Long.toString(info.size));
                            sendChatMessage();
                            break;
                        case 4:
                            uploadedBytes += size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(fileSize));
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while applying the result fails the send and notifies the
                    // event finish.
                    e.printStackTrace();
                    Log.i(TAG, "handleUploadResult error is " + e.getMessage());
                    message.setStatus("error");
                    MessageManager.remindSendEventFinish(message, null);
                    resultCallback.onSentResult(message, null);
                }

                // Deletes the temporary encrypted copy after the result has been applied, whether
                // or not that succeeded.
                String path = info.file.getAbsolutePath();
                if (!TextUtils.isEmpty(path) && path.endsWith(".encr")) {
                    Log.i(TAG, "delet uploadInfo is " + path);
                    FileUtil.deleteFile(path);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (t != null) {
                    AkeyChatUtils.logException(t);
                }
                // A TokenException carries a server result that is forwarded to the callback as a
                // SentErrorEvent; any other error reports the failure with no event.
                boolean hasTokenException = t instanceof TokenException;
                TokenException tokenException = hasTokenException ? (TokenException) t : null;
                message.setStatus("error");
                MessageManager.remindSendEventFinish(message, tokenException);
                if (hasTokenException) {
                    tokenException = (TokenException) t;
                    SentErrorEvent sentErrorEvent = new SentErrorEvent(tokenException.mResult);
                    Log.w(TAG, "upload file failed:" + tokenException.mResult.toString());
                    resultCallback.onSentResult(message, sentErrorEvent);
                    return;
                }
                resultCallback.onSentResult(message, null);
                Log.w(TAG, "upload file failed");
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "upload file finish");
            }
        });
    }

    /**
     * Decides whether the message is sent in read-only mode. The global read-only setting forces
     * true. Otherwise every check must pass: the peer is neither an assistant account nor the
     * user, and the attachment is not an emoticon. The session's read status for the peer must be
     * true, the message must be a video, an image or a reviewable file, the file name must qualify
     * for read-only, and the peer must not be a bot or channel.
     */
    protected boolean shouldSendWithOnlyRead(Attachment attachment, ChatMessage msg) {
//        是否在只读会话模式
        boolean isForceReadSession = SettingsManager.getInstance().isOnlyReadSession();
        if (isForceReadSession) {
            Log.i(TAG,"force read send");
            return true;
        }
//        1.非与Akey小秘或自己的会话
        boolean judgeIsAssistantOrUser = !AkeyChatUtils.isAKeyAssistant(msg.getWith())
                && !ContactManager.getInstance().isUserMebyJID(msg.getWith());
//        2.不是表情
        boolean judgeNotEmoticon = !attachment.isEmoticon();
        boolean judgeIsSendWithReadState = SessionManager.getInstance().getReadStatusByWith(msg.getWith());
        // Videos and images always count as reviewable; other attachments are judged by file name,
        // with akcType "directory" passed as a flag.
        boolean judgeToServerInfo = "video".equals(msg.getType())
                || "image".equals(msg.getType())
                || FileUtil.judgeCanReviewByFileName(attachment.getFilename(),
                "directory".equals(attachment.getAkcType()));
        String filename = attachment.getFilename();
        boolean judgeIsOnlyReadByFileName = SettingsManager.getInstance().judgeOnlyReadByFileName(
                filename,
                "directory".equals(attachment.getAkcType()),
                msg);
//        6.不是bot和channel
        boolean judgeNotBotOrChannel = !ContactManager.getInstance().isBotOrChannel(msg.getWith());
        Log.i(TAG, "judgeIsSendWithOnlyReadStatus " +
                judgeIsAssistantOrUser + "*" +
                judgeNotEmoticon + "*" +
                judgeIsSendWithReadState + "*" +
                judgeToServerInfo + "*" +
                judgeIsOnlyReadByFileName + "*" +
                judgeNotBotOrChannel);
        return judgeIsAssistantOrUser && judgeNotEmoticon && judgeIsSendWithReadState
                && judgeToServerInfo && judgeIsOnlyReadByFileName && judgeNotBotOrChannel;
    }

    /**
     * Marks the message failed and reports it with no error event.
     */
    void markSendFailed() {
        message.setStatus("error");
        resultCallback.onSentResult(message, null);
    }

    /**
     * Requests an Aliyun upload resource for a random key derived from the file name, then uploads
     * through uploadToAliyun; the attachment type sent is -1 when the message has no attachment.
     */
    Observable<UploadFileResult> getAliyunUploadObservable(String uid, UploadInfo u,
                                                               ProgressCallback<String> callback) {
        String srcName = u.file.getName();
        String key = FileUtil.getRandomFileNameForAliyun(srcName);
        return FileUtil.getAliyunFsUploadResource(key,3600000L,
                "PUT", Akeychat.RecordType.Chat, uid, u.chatType, u.file.length(),
                message.getAttachment() != null ? message.getAttachment().getAttType() : -1).flatMap(result -> uploadToAliyun(key, u, callback, result));
    }

    /**
     * Follows the Aliyun flow, but takes the resource from getS3UploadResource and uploads through
     * uploadToAws.
     */
    Observable<UploadFileResult> getAwsUploadObservable(String uid, UploadInfo u,
                                               ProgressCallback<String> callback) {
        String srcName = u.file.getName();
        String key = FileUtil.getRandomFileNameForAliyun(srcName);
        return FileUtil.getS3UploadResource(key,3600000L,
                "PUT", Akeychat.RecordType.Chat, uid, u.chatType, u.file.length(),
                message.getAttachment() != null ? message.getAttachment().getAttType() : -1).flatMap(result -> uploadToAws(key, u, callback, result));
    }

    /**
     * When built to wait, polls the connection once a second and gives up after 10 completed
     * sleeps, about ten seconds; an interrupted sleep does not count towards the limit. It returns
     * either way, connected or not.
     */
    void waitForXmppConnection() {
        if (waitForConnection) {
            int count = 0;
            while (!XMPPConnectionManager.Companion.getInstance().getConnection().isConnected()) {
                Log.d(TAG, "xmpp disConnected ");
                try {
                    Thread.sleep(1000);
                    count++;
                    if (count == 10) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the upload route by file-store name; any value other than "aliyun" or "aws" uses
     * SeaweedFS. The Aliyun and AWS routes are given the peer's user name from the message's JID.
     */
    Observable<UploadFileResult> getUploadObservable(UploadInfo uploadInfo, String fs) {
        if ("aliyun".equals(fs)) {
            String with = ContactManager.getInstance().getUserNameByJid(message.getWith());
            return getAliyunUploadObservable(with, uploadInfo, progressCallback);
        }
        if ("aws".equals(fs)) {
            String with = ContactManager.getInstance().getUserNameByJid(message.getWith());
            return getAwsUploadObservable(with, uploadInfo, progressCallback);
        }
        return getSeaweedUploadObservable(uploadInfo, progressCallback);
    }

    /**
     * Requests a SeaweedFS upload token for the session id and file size, then uploads with it, so
     * sessionId must be set by uploadAllAttachments first. If the attachment type cannot be read,
     * -1 is sent.
     */
    Observable<UploadFileResult> getSeaweedUploadObservable(UploadInfo u,
                                                                ProgressCallback<String> callback) {
        int type = -1;
        try{
            type = message.getAttachment().getAttType();
        }catch (Exception e){
            //取不到附件类型时使用默认值
        }
        return FileUtil.getUploadResource(sessionId, u.size, u.chatType,type)
                .flatMap((Function<
                        Akeychat.GetSeaweedfsUploadTokenResponse,
                        ObservableSource<UploadFileResult>>) result -> uploadToSeaweedfs(u, callback, result));
    }


    /**
     * Records the key under itself and uploads the file to the URL from the token response. A null
     * response returns null, which RxJava's flatMap turns into an error delivered to
     * subscribeUpload's onError.
     */
    private ObservableSource<UploadFileResult> uploadToAliyun(String key,
                                                                 UploadInfo u,
                                                                 ProgressCallback<String> callback,
                                                                 Akeychat.GetAliyunfsUploadTokenResponse result) throws Exception {
        Log.i(TAG, "we get result:" + result);
        if (result == null) {
            return null;
        }
        if (uploadedKeys == null) {
            uploadedKeys = new HashMap<>();
        }
        uploadedKeys.put(key, key);
        return FileUtil.uploadFileToAliyunfs(result.getUploadUrl(), key, u.file, callback);
    }

    /**
     * Uses the same upload helper as the Aliyun path, with the upload URL from the AWS response.
     */
    private ObservableSource<UploadFileResult> uploadToAws(String key,
                                                          UploadInfo u,
                                                          ProgressCallback<String> callback,
                                                          Akeychat.GetAWSUploadUrlResponse result) throws Exception {
        Log.i(TAG, "we get result:" + result);
        if (result == null) {
            return null;
        }
        if (uploadedKeys == null) {
            uploadedKeys = new HashMap<>();
        }
        uploadedKeys.put(key, key);
        return FileUtil.uploadFileToAliyunfs(result.getUploadUrl(), key, u.file, callback);
    }


    /**
     * Stores the token's fid under the local file name so subscribeUpload can translate the
     * returned name, then uploads with the token and the account's access token.
     */
    private ObservableSource<UploadFileResult> uploadToSeaweedfs(UploadInfo u,
                                                                    ProgressCallback<String> callback,
                                                                    Akeychat.GetSeaweedfsUploadTokenResponse result) throws Exception {
        Log.i(TAG, "we get result:" + result);
        if (result == null) {
            return null;
        }
        if (uploadedKeys == null) {
            uploadedKeys = new HashMap<>();
        }
        uploadedKeys.put(u.file.getName(), result.getFid());
        return FileUtil.uploadFileToSeaweedSF(result,
                u.file, callback, SettingsManager.getInstance().getAccessToken());
    }

    /**
     * Shared by all Observable uploads of this handler; mLastProgress suppresses repeated
     * percentages and is reset on success or failure, so the next upload starts from zero.
     */
    private final ProgressCallback<String> progressCallback = new ProgressCallback<String>() {
        int mLastProgress = 0;

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            mLastProgress = 0;
        }

        @Override
        public void onLoading(long total, long progress) {
            // Progress is measured against the larger of totalBytes and this upload's total,
            // offset by completedBytes; e.g. totalBytes 1000, completedBytes 900 and 50 thumbnail
            // bytes sent give 95.
            int percent = (int) ((progress + completedBytes) * 100 / Math.max(
                    totalBytes, total));
            if (mLastProgress == percent)
                return;
            mLastProgress = percent;
            EventBus.sendEvent(new UploadProgressEvent(
                    UploadProgressEvent.UPLOAD_PROGRESS,
                    percent, message));
        }

        @Override
        public void onSuccess(Call<String> call, Response<String> response) {
            mLastProgress = 0;
        }
    };

    /**
     * Resolves the session id, prepares the main file and its thumbnail, uploads them through the
     * chosen store and logs the outcome with size and time. It can block while putFileDirect
     * polls. Any fs other than "seaweedfs", "aliyun", "aws" or "qiniu" uploads nothing, though the
     * checkpoint is still logged.
     */
    void uploadAllAttachments(String from, Akeychat.ChatType chatType, String fs) {
        Log.i(TAG, "handleAllAttachUpload type is " + fs);

        if (attachment == null) {
            attachment = message.getAttachment();
        }
        // Without a stored session, the id is derived from the peer's user name, the part of the
        // JID before "@", together with the current user's name.
        AKSessionBean akSessionBean = SessionManager.getInstance().getAKSession(message.getWith());
        if (akSessionBean != null) {
            sessionId = akSessionBean.getSessionId();
        } else {
            String myName = SettingsManager.getInstance().getUsername();
            String name = message.getWith().split("@")[0];
            sessionId = SessionUtils.getSessionIdByName(name, myName);
        }
        String originPath = getUploadSourceUri();
        // The main file is prepared, and possibly encrypted, before the message type is checked.
        UploadInfo uploadInfo = buildUploadInfo(from, progressListener, originPath, chatType, false);
        int type = getAttachmentType();
        if (type == -1) {
            Log.i(TAG, "other message type");
            message.setStatus("error");
            resultCallback.onSentResult(message, null);
            return;
        }
        uploadInfo.uploadType = type;
        // fileName must be set before buildThumbUploadInfo, which names a generated image-file
        // thumbnail after it.
        fileName = FileUtil.getFileNameByPath(originPath);
        UploadInfo infoForThumb = buildThumbUploadInfo(message.getType(), from, chatType);
        Log.i(TAG, "infoForThumb is " + infoForThumb);
        final long start = SystemClock.uptimeMillis();
        // e.g. a 900-byte original and a 100-byte thumbnail make totalBytes 1000; without a
        // thumbnail it is the original's size alone.
        totalBytes = uploadInfo.size + (infoForThumb == null ? 0 : infoForThumb.size);
        if ("seaweedfs".equals(fs) || "aliyun".equals(fs)|| "aws".equals(fs)) {
            subscribeUpload(getUploadObservable(uploadInfo, fs), uploadInfo);
            // The thumbnail goes only if uploadedOriginal is already true when subscribe returns,
            // meaning the original's result arrived during that call; otherwise the message is
            // marked failed.
            completedBytes = uploadInfo.size;
            if (!uploadedOriginal) {
                Log.w(TAG, "upload original failed");
                message.setStatus("error");
                resultCallback.onSentResult(message, null);
            } else {
                if (infoForThumb != null) {
                    subscribeUpload(getUploadObservable(
                            infoForThumb, fs), infoForThumb);
                }
            }
        } else if ("qiniu".equals(fs)) {
            // The original is sent without waiting; the thumbnail call waits until the original's
            // callback sets uploadFinished.
            putFileDirect(uploadInfo, false);
            if (infoForThumb != null) {
                putFileDirect(infoForThumb, true);
            }
        }

        final long cast = SystemClock.uptimeMillis() - start;
        // Success for the log means the status is not "error" after the dispatch above.
        final boolean success = !"error".equals(message.getStatus());
        // Store tag for the log: aliyun gives 1, aws 3, qiniu 0 and anything else 2.
        final String tag = "aliyun".equals(fs) ? "1":"aws".equals(fs) ?"3" : "qiniu".equals(fs) ? "0" : "2";
        // "res" is "1" on failure and "0" on success; "s" is totalBytes and "tt" the milliseconds
        // elapsed by uptimeMillis.
        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
            {
                put("t", tag);
                put("e", "0");
                put("s", "" + totalBytes);
                put("tt", "" + cast);
                put("res", !success ? "1" : "0");
            }
        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.getValue());
    }


    /**
     * Produces the thumbnail UploadInfo for video, image-file and image messages, creating the
     * thumbnail when needed and setting imageWidth and imageHeight, which putFileDirect's
     * onSuccess copies into the attachment. It returns null when there is no attachment, no usable
     * source bitmap or no file at the final thumbnail path, and when saving an image-file
     * thumbnail fails. Other message types reach the existence check with the attachment's
     * thumbUri and attachment type -1.
     */
    UploadInfo buildThumbUploadInfo(String type, String from, Akeychat.ChatType chatType) {
        UploadInfo infoForThumb = null;
        Attachment mAttachment = message.getAttachment();
        if (mAttachment == null) {
            Log.i(TAG, "getAllUploadInfoForThumb attachment is null");
            return infoForThumb;
        }
        int attachmentType = -1;
        String thumbUri = mAttachment.getThumbUri();
        if ("video".equals(type)) {
            // Video thumbnails are uploaded from the path without its ".decr" suffix; e.g.
            // "a.jpg.decr" becomes "a.jpg".
            if (thumbUri.endsWith(".decr")) {
                thumbUri = thumbUri.substring(0, thumbUri.length() - ".decr".length());
            }
            thumbFileName = FileUtil.getFileNameByPath(thumbUri);
            attachmentType = 5;
            imageWidth = message.getAttachment().getWidth();
            imageHeight = message.getAttachment().getHeight();
            // Stored dimensions are used unless either is zero or negative, in which case they are
            // read from the thumbnail bitmap.
            if (imageWidth <= 0 || imageHeight <= 0) {
                Bitmap bitmap = FileUtil.readBitmapFromLocalFile(thumbUri);
                if (bitmap != null) {
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    bitmap.recycle();
                }
            }
        }
        else if("file".equals(type) && message.isImageFile()){
            thumbFileName = FileUtil.getFileNameByPath(thumbUri);
            attachmentType = 7;
            //文件
            if(!FileUtil.checkPathValid(thumbUri)){
                // When no valid thumbnail exists, one is scaled from the source image into the
                // global cache as fileName plus ".thumb", and imageWidth and imageHeight take the
                // scaled size.
                String srcU = message.getAttachment().getSrcUri();
                thumbUri = FileUtil.getGlobalCachePath() + fileName + ".thumb";
                Bitmap image = FileUtil.readBitmapFromLocalFile(srcU);
                // An unreadable source turns the message into a plain file: imageFile is cleared
                // and thumbUri emptied, so no thumbnail is uploaded and later checks treat it as a
                // non-image file.
                if (image == null) {
                    message.setImageFile(false);
                    message.getAttachment().setThumbUri(EmptyTextProvider.getEmptyString());
                    Log.i(TAG, "readBitmapFromLocalFile failed");
                    return infoForThumb;
                }
                int[] heightAndWidth = AkeyChatUtils.calculateScaledSize(image.getWidth(),
                        image.getHeight());
                Bitmap imgThumb = BitmapUtils.zoomBitmap(
                        image, heightAndWidth[0], heightAndWidth[1]);
                thumbFileName = FileUtil.getFileNameByPath(thumbUri);
                imageWidth = imgThumb.getWidth();
                imageHeight = imgThumb.getHeight();
                try {
                    BitmapUtils.saveImage(imgThumb, thumbUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast is raised only when checkSdcardCapability is true; it reports a
                    // missing source if the source file no longer exists, otherwise full storage.
                    if (FileUtil.checkSdcardCapability()) {
                        boolean isFileExist = new File(message.getAttachment().getSrcUri()).exists();
                        EventBus.sendEvent(ToastEventFactory.newToastEvent(!isFileExist ? R.string.media_file_does_not
                                : R.string.sdcard_full_your_msg_can_not_display));
                    }
                    Log.i(TAG, "saveImage failed");
                    return infoForThumb;
                }
                message.getAttachment().setThumbUri(thumbUri);
            }else{
                imageWidth = message.getAttachment().getWidth();
                imageHeight = message.getAttachment().getHeight();
            }
        }
        else if ("image".equals(type)) {
            attachmentType = 3;
            Bitmap imgThumb = null;
            // Anti-shot images get a thumbnail scaled from the origin file, blurred with doBlur
            // and saved beside the origin as ".thumb"; imageWidth and imageHeight keep the
            // origin's full size.
            if (message.getAttachment().getAntiShot() == 1) {
                thumbUri = message.getAttachment().getOriginUri() + ".thumb";
                Bitmap image = FileUtil.readBitmapFromLocalFile(message.getAttachment().getOriginUri());
                if (image == null) {
                    Log.w(TAG, "original bitmap is null");
                    return infoForThumb;
                }
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                int[] heightAndWidth = AkeyChatUtils.calculateScaledSize(image.getWidth(), image
                        .getHeight());
                imgThumb = BitmapUtils.zoomBitmap(image, heightAndWidth[0],
                        heightAndWidth[1]);
                imgThumb = BlurUtils.doBlur(imgThumb, 40, false);
            } else {
                thumbUri = message.getAttachment().getSrcUri() + ".thumb";
                // An existing ".thumb" beside the source is reused; it is decoded only when the
                // stored dimensions are missing, and then imgThumb is set, so it is saved again
                // below.
                if (FileUtil.checkPathValid(thumbUri)) {
                    imageWidth = message.getAttachment().getWidth();
                    imageHeight = message.getAttachment().getHeight();

                    if (imageWidth <= 0 || imageHeight <= 0) {
                        imgThumb = FileUtil.readBitmapFromLocalFile(thumbUri);
                        if (imgThumb != null) {
                            imageWidth = imgThumb.getWidth();
                            imageHeight = imgThumb.getHeight();
                        }
                    }
                } else {
                    Bitmap image = FileUtil.readBitmapFromLocalFile(message.getAttachment().getSrcUri());
                    if (image == null) {
                        Log.w(TAG, "thumb nail is null");
                        return infoForThumb;
                    }
                    int[] heightAndWidth = AkeyChatUtils.calculateScaledSize(image.getWidth(), image
                            .getHeight());
                    imgThumb = BitmapUtils.zoomBitmap(image, heightAndWidth[0],
                            heightAndWidth[1]);
                    imageWidth = imgThumb.getWidth();
                    imageHeight = imgThumb.getHeight();
                }
            }
            thumbFileName = FileUtil.getFileNameByPath(thumbUri);
            // Only a freshly built or decoded bitmap is saved; a save failure here does not
            // return, so the existence check below decides.
            if (imgThumb != null) {
                try {
                    BitmapUtils.saveImage(imgThumb, thumbUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (FileUtil.checkSdcardCapability()) {
                        boolean isFileExist = new File(message.getAttachment().getSrcUri()).exists();
                        EventBus.sendEvent(ToastEventFactory.newToastEvent(!isFileExist ? R.string.media_file_does_not
                                : R.string.sdcard_full_your_msg_can_not_display));
                    }
                }
            }
            Log.i(TAG, "thumbUri is " + thumbUri);
            message.getAttachment().setThumbUri(thumbUri);
        }
        // If the thumbnail file is absent, the message goes without one and totalBytes counts only
        // the main file.
        if (!FileUtil.isFileExist(thumbUri)) {
            Log.i(TAG, "thumbUri is not exist");
            return infoForThumb;
        }
        infoForThumb = buildUploadInfo(from, progressListener, thumbUri, chatType, true);
        infoForThumb.uploadType = attachmentType;
        infoForThumb.width = imageWidth;
        infoForThumb.height = imageHeight;
        Log.i(TAG, "getAllUploadInfoForThumb finish");
        return infoForThumb;
    }

    /**
     * Tags image messages whose source file is a GIF with akcType "image/gif"; other types are
     * left unchanged.
     */
    void markGifAttachment() {
        if (attachment == null) {
            Log.w(TAG, "attachment is null");
            return;
        }
        if ("image".equals(message.getType())
                && BitmapUtils.isGifImage(attachment.getSrcUri())) {
            attachment.setAkcType("image/gif");
        }
    }


    /**
     * Attaches a storage description to the outgoing packet as "message.prop.storage" and keeps it
     * on the message. With isUpdateStorage the existing JSON is reused. Otherwise a new JSON lists
     * the uploaded keys and file names, uploadedBytes as size, the chat details and the server's
     * file-encryption version.
     */
    void updateMsgStorage(Message packet, String type, boolean isUpdateStorage) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        if (isUpdateStorage) {
            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(message
                    .getMsgStorage());
            String orgMsgId = object.getString("orig_msg_id");
            // An existing orig_msg_id is kept, and only an empty one is replaced by this message's
            // unique id.
            object.put("orig_msg_id",
                    TextUtils.isEmpty(orgMsgId) ? message.getUniqueId() : orgMsgId);
            String newStorage = object.toJSONString();
            message.setMsgStorage(newStorage);
            MessageManager.addProperty(
                    packet,
                    "message.prop.storage",
                    newStorage);
        } else {
            JSONArray keysAr = new JSONArray();
            JSONArray fileAr = new JSONArray();
            // File messages list the main key and name, plus the thumbnail key and name only when
            // a thumbKey is set.
            if ("file".equals(type)) {
                keysAr.add(attachment.getKey());
                fileAr.add(fileName);
                if ("file".equals(type) && !TextUtils.isEmpty(attachment.getThumbKey())) {
                    keysAr.add(attachment.getThumbKey());
                    fileAr.add(thumbFileName);
                }
                // For "encryption" security, a ".encr" file next to the source is deleted.
                if ("encryption".equals(message.getSecurity())) {
                    FileUtil.deleteFile(attachment.getSrcUri() + ".encr");
                }
            } else if ("audio".equals(type)) {
                keysAr.add(attachment.getKey());
                fileAr.add(fileName);
                if ("encryption".equals(message.getSecurity())) {
                    FileUtil.deleteFile(attachment.getSrcUri() + ".encr");
                }
            } else if ("image".equals(type) || "video".equals(type)) {
                keysAr.add(attachment.getKey());
                keysAr.add(attachment.getThumbKey());
                fileAr.add(fileName);
                fileAr.add(thumbFileName);
            }
            json.put("keys", keysAr);
            json.put("files", fileAr);
            json.put("size", uploadedBytes);
            json.put("chattype", message.getChatType());
            json.put("with", message.getWith());
            json.put("src", ContactManager.getInstance().getUserMe().getJID());
            json.put("orig_msg_id", message.getUniqueId());
            json.put("pre_msg_id", "");
            int version = SettingsManager.getInstance().getServer().getFile_encrypt_ver();
            json.put("file_encrypt_ver", version);
            String storageStr = json.toJSONString();
            message.setMsgStorage(storageStr);
            MessageManager.addProperty(
                    packet,
                    "message.prop.storage",
                    storageStr);
        }
    }

}
