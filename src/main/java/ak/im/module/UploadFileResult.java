package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a file upload (seaweedfs chunk/manifest upload, or an aliyun/aws upload resource):
 * the stored name and size, the seaweedfs fid, and the presigned upload URL.
 */
public class UploadFileResult {

    @SerializedName("name")
    private String mName;
    @SerializedName("size")
    private long mSize = -1;
    @SerializedName("fid")
    private String fid;
    @SerializedName("upload_url")
    private String uploadUrl;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public long getmSize() {
        return mSize;
    }

    public void setmSize(long mSize) {
        this.mSize = mSize;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
