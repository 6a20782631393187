package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the image / nickname check service: code (501 and 502 mark content that is not
 * allowed), message, and the matched words, if any.
 */
public class CheckImgResult {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("match")
        private String[] match;

        public String[] getMatch() {
            return match;
        }

        public void setMatch(String[] match) {
            this.match = match;
        }
    }
}
