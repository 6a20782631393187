package ak.im.sdk.manager;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Emoticon;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.AppContextHolder;
import carrot.chat.com.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads avatars, logos, emoticons and chat images into ImageViews with Glide. A file key from the
 * server is turned into a download URL first; bitmaps already held for a thumbnail URL (the
 * user's own avatar just uploaded) are shown without loading.
 */
public class GlideImageManager {
    private static final String TAG = "GlideImageManager";

    public static final GlideImageManager instance = new GlideImageManager();

    /**
     * Thumbnail URL -> bitmap already in memory.
     */
    private final ConcurrentHashMap<String, Bitmap> bitmapMap = new ConcurrentHashMap<>();

    private GlideImageManager() {
    }

    public static GlideImageManager getInstance() {
        return instance;
    }

    private RequestManager glide(ImageView view) {
        return Glide.with(view.getContext() != null ? view.getContext() : AppContextHolder.get());
    }

    /**
     * A full URL stays as it is; a file key gets the download prefix of the current server.
     */
    public String getRealUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("/")) {
            return url;
        }
        String prefix = AppConfigManager.getInstance().getDownloadUrl();
        return prefix == null ? url : prefix + url;
    }

    public void addIntoMap(String thumbUrl, Bitmap bitmap) {
        if (TextUtils.isEmpty(thumbUrl) || bitmap == null) {
            return;
        }
        bitmapMap.put(thumbUrl, bitmap);
    }

    /**
     * Drops the bitmaps held here and Glide's memory cache (called before the cache folders are
     * cleared).
     */
    public void clearBitmap() {
        bitmapMap.clear();
        Glide.get(AppContextHolder.get()).clearMemory();
    }

    /**
     * Loads the image synchronously; must not run on the main thread. Null when it cannot be loaded.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            return Glide.with(AppContextHolder.get()).asBitmap().load(getRealUrl(url)).submit().get();
        } catch (Exception e) {
            Log.w(TAG, "load bitmap failed:" + url + "," + e.getMessage());
            return null;
        }
    }

    public void displayImage(String url, int placeholder, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
            return;
        }
        glide(view).load(getRealUrl(url)).placeholder(placeholder).error(placeholder).into(view);
    }

    public void displayResourceImage(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        glide(view).load(resId).into(view);
    }

    public void loadImageFromResource(ImageView view, int resId) {
        displayResourceImage(view, resId);
    }

    private int defaultUserAvatar(User user) {
        return user != null && "Female".equals(user.getGender()) ? R.drawable.ic_default_female : R.drawable.ic_default_male;
    }

    public void displayUserAvatar(User user, ImageView view) {
        if (view == null) {
            return;
        }
        int def = defaultUserAvatar(user);
        String thumb = user == null ? null : user.getHeadImgThumb();
        if (TextUtils.isEmpty(thumb)) {
            glide(view).clear(view);
            view.setImageResource(def);
            return;
        }
        Bitmap held = bitmapMap.get(thumb);
        if (held != null && !held.isRecycled()) {
            glide(view).clear(view);
            view.setImageBitmap(held);
            return;
        }
        glide(view).load(getRealUrl(thumb)).placeholder(def).error(def).into(view);
    }

    /**
     * The user is looked up by name (local contacts and strangers first).
     */
    public void displayUserAvatar(String name, ImageView view) {
        if (view == null) {
            return;
        }
        User user = TextUtils.isEmpty(name) ? null : UserManager.getInstance().getUserInfoByName(name, true, false);
        displayUserAvatar(user, view);
    }

    public void displayAccountAvatar(String headUrl, ImageView view) {
        displayImage(headUrl, R.drawable.ic_default_male, view);
    }

    public void displayGroupAvatar(Group group, ImageView view) {
        if (view == null) {
            return;
        }
        String url = group == null ? null : group.getAvatarUrl();
        if (TextUtils.isEmpty(url) && group != null && group.getHeadImg() != null) {
            glide(view).clear(view);
            view.setImageBitmap(group.getHeadImg());
            return;
        }
        displayImage(url, R.drawable.ic_default_group, view);
    }

    public void displayBot(String avatarKey, ImageView view, int defaultRes) {
        displayImage(avatarKey, defaultRes, view);
    }

    public void displayChannel(String avatarKey, ImageView view) {
        displayImage(avatarKey, R.drawable.ic_default_channel, view);
    }

    /**
     * Avatar of a card: a "group" card gets the group default, any other the default of the user
     * named on the card.
     */
    public void displayAvatar(String cardType, String avatarUrl, ImageView view, String name) {
        int def;
        if ("group".equals(cardType)) {
            def = R.drawable.ic_default_group;
        } else {
            User user = TextUtils.isEmpty(name) ? null : UserManager.getInstance().getUserInfoByName(name, true, false);
            def = defaultUserAvatar(user);
        }
        displayImage(avatarUrl, def, view);
    }

    /**
     * Loads the role's badge image; the callers decide (isOpenIdentification) whether it shows.
     */
    public void displayUserIdentification(Role role, ImageView view) {
        if (view == null) {
            return;
        }
        String url = role == null ? null : role.getHead_shot_url();
        if (TextUtils.isEmpty(url)) {
            glide(view).clear(view);
            view.setImageDrawable(null);
            return;
        }
        glide(view).load(getRealUrl(url)).into(view);
    }

    /**
     * playGif false shows the first frame only (lists of emoticons).
     */
    public void displayEmoticon(Emoticon emoticon, ImageView view, boolean playGif, int placeholder) {
        if (view == null) {
            return;
        }
        if (emoticon == null || TextUtils.isEmpty(emoticon.getKey())) {
            glide(view).clear(view);
            view.setImageResource(placeholder);
            return;
        }
        String url = getRealUrl(emoticon.getKey());
        if (playGif) {
            glide(view).asGif().load(url).placeholder(placeholder).error(placeholder).into(view);
        } else {
            glide(view).asBitmap().load(url).placeholder(placeholder).error(placeholder).into(view);
        }
    }

    /**
     * Local file where the (decrypted) image of a message is cached; the quoted image of a reply
     * has its own file. Empty when nothing is cached yet.
     */
    public String getCachedPath(String uniqueId, boolean isRefMsg) {
        if (TextUtils.isEmpty(uniqueId)) {
            return "";
        }
        File f = new File(FileUtil.getGlobalCachePath(), uniqueId + (isRefMsg ? "_ref" : ""));
        return f.exists() ? f.getAbsolutePath() : "";
    }

    /**
     * Sizes the view to wh (width, height) when given, else to the attachment's size.
     */
    public void refreshImageViewWH(ImageView view, ChatMessage cm, int[] wh) {
        if (view == null) {
            return;
        }
        int w = 0;
        int h = 0;
        if (wh != null && wh.length >= 2) {
            w = wh[0];
            h = wh[1];
        } else if (cm != null && cm.getAttachment() != null) {
            Attachment a = cm.getAttachment();
            w = a.getWidth();
            h = a.getHeight();
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(w, h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Shows the cached local image of a message; the file is already decrypted, so it is not kept
     * again in Glide's disk cache.
     */
    public void displayChatMessageImage(String filePath, int placeholder, ImageView view, ChatMessage cm, int[] wh, boolean isRefMsg) {
        if (view == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        if (wh != null && wh.length >= 2 && wh[0] > 0 && wh[1] > 0) {
            glide(view).load(new File(filePath)).placeholder(placeholder).error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).override(wh[0], wh[1]).into(view);
        } else {
            glide(view).load(new File(filePath)).placeholder(placeholder).error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
        }
    }

    /**
     * Icon of an attachment row: the image/video thumbnail when there is one, the music icon for
     * audio, the folder icon for a folder and the document icon otherwise.
     */
    public void refreshFileIcon(ChatMessage m, ImageView view, boolean isRefMsg) {
        if (view == null || m == null) {
            return;
        }
        Attachment a = m.getAttachment();
        String type = m.getType();
        if (("image".equals(type) || "video".equals(type)) && a != null) {
            String cached = getCachedPath(m.getUniqueId(), isRefMsg);
            if (!TextUtils.isEmpty(cached)) {
                displayChatMessageImage(cached, R.drawable.icon_file_docu, view, m, null, isRefMsg);
                return;
            }
            String thumb = !TextUtils.isEmpty(a.getThumbUri()) ? a.getThumbUri() : a.getSrcUri();
            if (!TextUtils.isEmpty(thumb) && new File(thumb).exists()) {
                displayChatMessageImage(thumb, R.drawable.icon_file_docu, view, m, null, isRefMsg);
                return;
            }
        }
        glide(view).clear(view);
        if ("audio".equals(type)) {
            view.setImageResource(R.drawable.icon_file_music);
        } else if (m.isDirectory()) {
            view.setImageResource(R.drawable.icon_file_folder);
        } else {
            view.setImageResource(R.drawable.icon_file_docu);
        }
    }
}
