package fortune;

import com.google.gson.annotations.SerializedName;

import network.BaseResponse;

/**
 * The wealth ledger's answer to the fortune query: return_code (0 is success), description and
 * the figures.
 */
public class FortuneResponse extends BaseResponse {
    @SerializedName("data")
    private FortuneData data;

    public FortuneData getData() {
        return data;
    }
}
