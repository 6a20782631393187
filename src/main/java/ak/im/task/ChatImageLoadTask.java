package ak.im.task;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.event.ChatMessageEvent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Brings the picture of an image message into the chat image cache (FileUtil.getGlobalCachePath()
 * / uniqueId, "_ref" added for the quoted picture of a reply), where GlideImageManager.getCachedPath
 * finds it: the local copy when the message has one, else the download of its file key. Pictures
 * that are not long ones are scaled down to the view size (wh) first. When the cache file is
 * written the chat is told with ChatMessageEvent, so it binds the message again.
 */
public class ChatImageLoadTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "ChatImageLoadTask";
    private static final int DOWNLOAD_TIMEOUT = 30000;

    private final boolean isLongPic;
    private ChatMessage currentMsg;
    private boolean isRefMsg;
    private int[] wh;

    public ChatImageLoadTask(boolean isLongPic) {
        this.isLongPic = isLongPic;
    }

    public void setCurrentMsg(ChatMessage currentMsg) {
        this.currentMsg = currentMsg;
    }

    public void setIsRefMsg(boolean isRefMsg) {
        this.isRefMsg = isRefMsg;
    }

    public void setWH(int[] wh) {
        this.wh = wh;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (currentMsg == null || currentMsg.getAttachment() == null) {
            Log.w(TAG, "no message or attachment to load");
            return null;
        }
        Attachment attachment = isRefMsg ? AkeyChatUtils.loadRefAttachment(currentMsg.getAttachment()) : currentMsg.getAttachment();
        if (attachment == null) {
            return null;
        }
        File target = new File(FileUtil.getGlobalCachePath(), currentMsg.getUniqueId() + (isRefMsg ? "_ref" : ""));
        byte[] data = readLocal(attachment);
        if (data == null) {
            data = download(attachment);
        }
        if (data == null || data.length == 0) {
            Log.w(TAG, "no picture for " + currentMsg.getUniqueId());
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            Bitmap scaled = isLongPic ? null : scale(data);
            if (scaled != null) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(data);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "write cache failed:" + e.getMessage());
            target.delete();
            return null;
        }
    }

    private byte[] readLocal(Attachment attachment) {
        String[] paths = {attachment.getSrcUri(), attachment.getThumbUri()};
        for (String path : paths) {
            if (FileUtil.checkPathValid(path)) {
                try {
                    return java.nio.file.Files.readAllBytes(new File(path).toPath());
                } catch (Exception e) {
                    Log.w(TAG, "read " + path + " failed:" + e.getMessage());
                }
            }
        }
        return null;
    }

    private byte[] download(Attachment attachment) {
        String key = !TextUtils.isEmpty(attachment.getThumbKey()) ? attachment.getThumbKey() : attachment.getKey();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String url = FileUtil.getDownloadUrlByKey(key);
        Log.i(TAG, "download picture of " + currentMsg.getUniqueId() + " from " + url);
        return HttpURLTools.getBytesFromHttpsUrl(url, DOWNLOAD_TIMEOUT, AppConfigManager.getInstance().getAccessToken(), null);
    }

    /**
     * The picture decoded at the largest power-of-two reduction that still covers the view size;
     * null when no view size is known or the data is not a picture.
     */
    private Bitmap scale(byte[] data) {
        if (wh == null || wh.length < 2 || wh[0] <= 0 || wh[1] <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= wh[0] && bounds.outHeight / (sample * 2) >= wh[1]) {
            sample *= 2;
        }
        if (sample == 1) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            Log.i(TAG, "picture cached at " + path);
            EventBusHelper.sendEvent(new ChatMessageEvent(currentMsg));
        }
    }
}
