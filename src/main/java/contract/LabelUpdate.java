package contract;

import com.alibaba.fastjson.JSONArray;

/**
 * The label presenter as its view uses it: it stores the user's labels on the server.
 */
public interface LabelUpdate {
    void updateLabel(JSONArray labels);
}
