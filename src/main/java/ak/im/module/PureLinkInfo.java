/*
 * Gson fills the five fields from the link-parse reply by the annotated keys; the page's summary
 * text arrives under "content", while "description" here is the reply's status text.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the link-parse API: return_code, description and the page's title, description and image.
 */
public class PureLinkInfo {

    /**
     * 0 when return_code is absent, since the field is a primitive.
     */
    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * Kept as the string the reply gives; nothing here loads or checks it.
     */
    @SerializedName("image")
    private String image;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
