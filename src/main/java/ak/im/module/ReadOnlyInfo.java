package ak.im.module;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's read-only document settings (from the global configuration): whether the
 * function is on, whether it is forced, and for which content (desktop, documents, audio/video,
 * images, archives) it applies. Stored as JSON by {@link #getData(ReadOnlyInfo)} and read back by
 * {@link #loads(String)}; keys func_open, force_use, desktop_open, doc_open, audio_vedio_open,
 * image_open, zip_open.
 */
public class ReadOnlyInfo {

    private boolean func_open;
    /**
     * 0 when not forced; otherwise the force-use type the server sent.
     */
    private int force_use;
    private boolean desktop_open;
    private boolean doc_open;
    private boolean audio_vedio_open;
    private boolean image_open;
    private boolean zip_open;

    public ReadOnlyInfo(boolean funcOpen, int forceUse, boolean desktopOpen, boolean docOpen, boolean audioVedioOpen,
                        boolean imageOpen, boolean zipOpen) {
        this.func_open = funcOpen;
        this.force_use = forceUse;
        this.desktop_open = desktopOpen;
        this.doc_open = docOpen;
        this.audio_vedio_open = audioVedioOpen;
        this.image_open = imageOpen;
        this.zip_open = zipOpen;
    }

    public ReadOnlyInfo(boolean funcOpen, boolean forceUse, boolean desktopOpen, boolean docOpen, boolean audioVedioOpen,
                        boolean imageOpen, boolean zipOpen) {
        this(funcOpen, forceUse ? 1 : 0, desktopOpen, docOpen, audioVedioOpen, imageOpen, zipOpen);
    }

    /**
     * The settings as JSON text; null gives null.
     */
    public static String getData(ReadOnlyInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("func_open", info.func_open);
            o.put("force_use", info.force_use);
            o.put("desktop_open", info.desktop_open);
            o.put("doc_open", info.doc_open);
            o.put("audio_vedio_open", info.audio_vedio_open);
            o.put("image_open", info.image_open);
            o.put("zip_open", info.zip_open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Reads settings stored by getData; empty or unreadable text gives null.
     */
    public static ReadOnlyInfo loads(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new ReadOnlyInfo(o.optBoolean("func_open"), o.optInt("force_use"), o.optBoolean("desktop_open"),
                    o.optBoolean("doc_open"), o.optBoolean("audio_vedio_open"), o.optBoolean("image_open"),
                    o.optBoolean("zip_open"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isFunc_open() {
        return func_open;
    }

    public boolean isForceUse() {
        return force_use != 0;
    }

    public boolean isDesktop_open() {
        return desktop_open;
    }

    public boolean isDoc_open() {
        return doc_open;
    }

    public boolean isAudio_vedio_open() {
        return audio_vedio_open;
    }

    public boolean isImage_open() {
        return image_open;
    }

    public boolean isZip_open() {
        return zip_open;
    }
}
