/*
 * Reads and writes a flat JSON object whose keys match the fields one to one, except that the
 * field verson uses the key "version". Reading goes through loads(JSONObject), which accepts
 * missing keys and JSON nulls and falls back to null, 0, false or -1. dumps writes strings only
 * when they are set, but always writes the numeric and boolean fields. The local-only keys are
 * read whenever they are present, yet written only when dumps is called with withLocal set.
 */
package ak.im.module;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file part of a message (image, audio, video, file, folder) and the reference (quoted
 * message) it may carry. {@link #dumps(boolean)} writes it as the JSON text that goes into the
 * message body; {@link #loads(String)} / {@link #loads(JSONObject)} read that text back, and also
 * read an upload reply (key, hash, size, mimeType).
 * <p>
 * Keys: key, hash, filename, size, mimeType, akcType, thumbKey, thumbHash, thumbSize, originKey,
 * originSize, width, height, audioLength, antiShot, noshotEffect, readOnly, fileKeyBase64,
 * version, folderName, originTextLen, originTextRow, emoticon, refUid, refSeq, refSrc, refBody,
 * refMsgHead (Base64), refMsgType, attType; local only (dumps(true)): srcUri, thumbUri, fileStatus,
 * originUri.
 */
public class Attachment {

    private String key;
    private String hash;
    private String filename;
    /**
     * Sizes, dimensions and audio length are kept as text, in the form they arrive in the JSON.
     */
    private String size;
    private String mimeType;
    private String akcType;
    private String thumbKey;
    private String thumbHash;
    private String thumbSize;
    private String originKey;
    private String originSize;
    /**
     * Width and height are stored as text; the int getters parse them on each call.
     */
    private String width;
    private String height;
    private String audioLength;
    private int antiShot;
    private String noshotEffect;
    private boolean readOnly;
    private String fileKeyBase64;
    /**
     * The field is spelled verson, but the JSON key is "version" both in loads and in dumps.
     */
    private int verson;
    private String folderName;
    private int originTextLen;
    private int originTextRow;
    private boolean emoticon;
    private String refUid;
    /**
     * -1 means the attachment quotes no message; loads falls back to -1 when refSeq is missing, so
     * an absent key keeps this meaning.
     */
    private long refSeq = -1;
    private String refSrc;
    private String refBody;
    /**
     * Raw bytes in memory; in the JSON they travel as one Base64 line with no line breaks.
     */
    private byte[] refMsgHead;
    private String refMsgType;
    private String srcUri;
    private String thumbUri;
    private String fileStatus;
    private String originUri;
    private int attType;

    /**
     * Reads an attachment from its JSON text; empty or unreadable text gives null.
     */
    public static Attachment loads(String json) {
        // Null and empty text give null without attempting to parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text that is not a valid JSON object is logged and gives null, so callers must
            // handle a null result.
            return loads(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads an attachment from a JSON object; null gives null.
     */
    public static Attachment loads(JSONObject o) {
        if (o == null) {
            return null;
        }
        Attachment a = new Attachment();
        a.key = optString(o, "key");
        a.hash = optString(o, "hash");
        a.filename = optString(o, "filename");
        a.size = optString(o, "size");
        a.mimeType = optString(o, "mimeType");
        a.akcType = optString(o, "akcType");
        a.thumbKey = optString(o, "thumbKey");
        a.thumbHash = optString(o, "thumbHash");
        a.thumbSize = optString(o, "thumbSize");
        a.originKey = optString(o, "originKey");
        a.originSize = optString(o, "originSize");
        a.width = optString(o, "width");
        a.height = optString(o, "height");
        a.audioLength = optString(o, "audioLength");
        // optInt and optBoolean fall back to 0 and false when a key is missing or not convertible.
        a.antiShot = o.optInt("antiShot");
        a.noshotEffect = optString(o, "noshotEffect");
        a.readOnly = o.optBoolean("readOnly");
        a.fileKeyBase64 = optString(o, "fileKeyBase64");
        a.verson = o.optInt("version");
        a.folderName = optString(o, "folderName");
        a.originTextLen = o.optInt("originTextLen");
        a.originTextRow = o.optInt("originTextRow");
        a.emoticon = o.optBoolean("emoticon");
        a.refUid = optString(o, "refUid");
        a.refSeq = o.optLong("refSeq", -1);
        a.refSrc = optString(o, "refSrc");
        a.refBody = optString(o, "refBody");
        String head = optString(o, "refMsgHead");
        // A missing or empty refMsgHead leaves the array null; otherwise the Base64 text is
        // decoded back to bytes.
        a.refMsgHead = TextUtils.isEmpty(head) ? null : Base64.decode(head, Base64.NO_WRAP);
        a.refMsgType = optString(o, "refMsgType");
        // The local keys are read whenever present, even though dumps writes them only with
        // withLocal set.
        a.srcUri = optString(o, "srcUri");
        a.thumbUri = optString(o, "thumbUri");
        a.fileStatus = optString(o, "fileStatus");
        a.originUri = optString(o, "originUri");
        a.attType = o.optInt("attType");
        return a;
    }

    /**
     * isNull is true for a missing key and for a JSON null, so both give null rather than the text
     * "null". Non-string values become text; for example "width": 640 reads as "640".
     */
    private static String optString(JSONObject o, String name) {
        return o.isNull(name) ? null : o.optString(name, null);
    }

    /**
     * The attachment as JSON text. With withLocal the local file paths and download state are
     * written too (for the local store); without it only what the receiver needs.
     */
    public String dumps(boolean withLocal) {
        // putOpt skips null values, so an unset string key is simply absent. Plain put always
        // writes its value, so antiShot, readOnly, version, originTextLen, originTextRow,
        // emoticon, refSeq and attType appear even when they are 0, false or -1.
        JSONObject o = new JSONObject();
        try {
            o.putOpt("key", key);
            o.putOpt("hash", hash);
            o.putOpt("filename", filename);
            o.putOpt("size", size);
            o.putOpt("mimeType", mimeType);
            o.putOpt("akcType", akcType);
            o.putOpt("thumbKey", thumbKey);
            o.putOpt("thumbHash", thumbHash);
            o.putOpt("thumbSize", thumbSize);
            o.putOpt("originKey", originKey);
            o.putOpt("originSize", originSize);
            o.putOpt("width", width);
            o.putOpt("height", height);
            o.putOpt("audioLength", audioLength);
            o.put("antiShot", antiShot);
            o.putOpt("noshotEffect", noshotEffect);
            o.put("readOnly", readOnly);
            o.putOpt("fileKeyBase64", fileKeyBase64);
            o.put("version", verson);
            o.putOpt("folderName", folderName);
            o.put("originTextLen", originTextLen);
            o.put("originTextRow", originTextRow);
            o.put("emoticon", emoticon);
            o.putOpt("refUid", refUid);
            o.put("refSeq", refSeq);
            o.putOpt("refSrc", refSrc);
            o.putOpt("refBody", refBody);
            // The key is left out when there are no head bytes, which matches loads treating an
            // absent key as null.
            if (refMsgHead != null) {
                o.put("refMsgHead", Base64.encodeToString(refMsgHead, Base64.NO_WRAP));
            }
            o.putOpt("refMsgType", refMsgType);
            o.put("attType", attType);
            // These keys hold local paths and download state that only this device uses, so they
            // are written only for the local store.
            if (withLocal) {
                o.putOpt("srcUri", srcUri);
                o.putOpt("thumbUri", thumbUri);
                o.putOpt("fileStatus", fileStatus);
                o.putOpt("originUri", originUri);
            }
        } catch (JSONException e) {
            // On a JSONException the keys added before the failure are still returned as text.
            e.printStackTrace();
        }
        return o.toString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The size as shown to the user (the size text as stored).
     */
    public String getFileSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAkcType() {
        return akcType;
    }

    public void setAkcType(String akcType) {
        this.akcType = akcType;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public String getThumbHash() {
        return thumbHash;
    }

    public void setThumbHash(String thumbHash) {
        this.thumbHash = thumbHash;
    }

    public String getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(String thumbSize) {
        this.thumbSize = thumbSize;
    }

    public String getOriginKey() {
        return originKey;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    public String getOriginSize() {
        return originSize;
    }

    public void setOriginSize(String originSize) {
        this.originSize = originSize;
    }

    /**
     * The width in pixels; 0 when unknown.
     */
    public int getWidth() {
        // Parsed on each call by toInt, so text that is not a number also reads as 0.
        return toInt(width);
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * The height in pixels; 0 when unknown.
     */
    public int getHeight() {
        return toInt(height);
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Surrounding spaces are trimmed before parsing; for example " 640 " gives 640, "12.5" gives 0
     * and null gives 0.
     */
    private static int toInt(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public int getAntiShot() {
        return antiShot;
    }

    public void setAntiShot(int antiShot) {
        this.antiShot = antiShot;
    }

    public String getNoshotEffect() {
        return noshotEffect;
    }

    public void setNoshotEffect(String noshotEffect) {
        this.noshotEffect = noshotEffect;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getFileKeyBase64() {
        return fileKeyBase64;
    }

    public void setFileKeyBase64(String fileKeyBase64) {
        this.fileKeyBase64 = fileKeyBase64;
    }

    /**
     * The getter keeps the field's spelling; the value is the one stored under "version".
     */
    public int getVerson() {
        return verson;
    }

    public void setVerson(int verson) {
        this.verson = verson;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getOriginTextLen() {
        return originTextLen;
    }

    public void setOriginTextLen(int originTextLen) {
        this.originTextLen = originTextLen;
    }

    public int getOriginTextRow() {
        return originTextRow;
    }

    public void setOriginTextRow(int originTextRow) {
        this.originTextRow = originTextRow;
    }

    public boolean isEmoticon() {
        return emoticon;
    }

    public void setEmoticon(boolean emoticon) {
        this.emoticon = emoticon;
    }

    public String getRefUid() {
        return refUid;
    }

    public void setRefUid(String refUid) {
        this.refUid = refUid;
    }

    /**
     * -1 when the attachment quotes no message.
     */
    public long getRefSeq() {
        return refSeq;
    }

    public void setRefSeq(long refSeq) {
        this.refSeq = refSeq;
    }

    public String getRefSrc() {
        return refSrc;
    }

    public void setRefSrc(String refSrc) {
        this.refSrc = refSrc;
    }

    public String getRefBody() {
        return refBody;
    }

    public void setRefBody(String refBody) {
        this.refBody = refBody;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to it also shows in later
     * dumps output.
     */
    public byte[] getRefMsgHead() {
        return refMsgHead;
    }

    /**
     * Stores the given array as is; null drops refMsgHead from the next dumps output.
     */
    public void setRefMsgHead(byte[] refMsgHead) {
        this.refMsgHead = refMsgHead;
    }

    public String getRefMsgType() {
        return refMsgType;
    }

    public void setRefMsgType(String refMsgType) {
        this.refMsgType = refMsgType;
    }

    public String getSrcUri() {
        return srcUri;
    }

    public void setSrcUri(String srcUri) {
        this.srcUri = srcUri;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * Local path of the original image (anti-shot images show a blurred copy).
     */
    public String getOriginUri() {
        return originUri;
    }

    public void setOriginUri(String originUri) {
        this.originUri = originUri;
    }

    /**
     * The attachment's Akeychat.AttType number, sent when asking for an upload resource.
     */
    public int getAttType() {
        return attType;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }
}
