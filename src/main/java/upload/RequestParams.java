package upload;

import java.util.Map;

/**
 * The extra form fields of a putFile upload (Qiniu's "x:" user variables), sent as given.
 */
public class RequestParams {
    public Map<String, String> params;
}
