/*
 * Sets or queries the user's search-visibility switches for phone-number and id search. The
 * four-argument constructor picks a set IQ (set mode) or a get IQ (query mode). In set mode,
 * serialisation sends a JSON req in which exactly one of "phonesearch" or "akeyidsearch" carries
 * searchValue. In query mode, no child element is sent. The provider decides the mode from the
 * reply text, and parseResults then fills success or versionCode for a set reply, or the two-key
 * map and name list for a query reply.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SearchSwitchIq extends AkeyBaseIQ {

    public SearchSwitchIq(){
        super("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch");
    }

    private String resultText;
    private long versionCode;
    // success 返回true
    private boolean success;

    public static class SearchSwitchIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SearchSwitchIq searchSwitchIq = new SearchSwitchIq();

            boolean done = false;
            while (!done) {
               int eventType =  parser.next();
               if (eventType == XmlPullParser.TEXT) {
                   //如果遇见的是内容元素，则尝试解析内容数据
                   searchSwitchIq.queryMode = parser.getText().trim().startsWith("{");
                   searchSwitchIq.parseResults(parser);
               } else if (eventType == XmlPullParser.END_TAG) {
                   if (parser.getName().equals("user")) {//只有当碰到结束user的时候才结束循环
                       done = true;
                   }
               }
            }
            return searchSwitchIq;
        }
    }

    /**
     * Held per instance. The provider's reply instance takes its mode from the reply text:
     * a JSON reply is a query reply.
     */
    private boolean queryMode = false;

    private String searchValue;

    private boolean phoneSearch;

    /**
     * @param searchValue 需要设置的搜索栏是否可磁你搜索到的值
     * @param phoneSearch  是否为设置手机搜索，如果为true，则将相应的变量设置为值，其他的设置为空
     * @param queryMode  是否为查询模式true为查询模式，false为设置模式
     * */
    public SearchSwitchIq(String userMe,String searchValue,boolean phoneSearch,boolean queryMode) {
        super("user", "http://akey.im/protocol/xmpp/iq/user#setsearchswitch");
        // A query is a get and a change is a set; the payload differs as well.
        if (queryMode) {
            setType(Type.get);
        } else {
            setType(Type.set);
        }
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(userMe);
        this.searchValue = searchValue;
        this.phoneSearch = phoneSearch;
        this.queryMode = queryMode;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        xml.append(">");

        if (!queryMode) {
            JSONObject obj = new JSONObject();
            if (phoneSearch) {
                // For example, phoneSearch true with searchValue "1" sends
                // {"phonesearch":"1","akeyidsearch":""}. With phoneSearch false, the same value
                // goes under akeyidsearch, and phonesearch is sent empty.
                obj.put("phonesearch", searchValue);
                obj.put("akeyidsearch", "");
            } else {
                obj.put("phonesearch", "");
                obj.put("akeyidsearch", searchValue);
            }
            xml.optElement("req", obj.toString());
        } else {
            // Query mode appends nothing after the closing bracket, so the request carries no
            // payload.
            Log.i("GetAndSetSearchMeWithAsimIdExtension", "Query");
        }

        return xml;
    }

    private List<String> nameList;
    private JSONObject resultJson;

    private Map<String, String> resultMap;

    public Map<String, String> getResult_for_query_map() {
        return resultMap;
    }

    public String getResult_t() {
        return resultText;
    }

    public long getVersionCode(){
        return versionCode;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            if (!queryMode) {
                resultText = parser.getText();
                Log.d("GetAndSetSearchMeWithAsimIdExtension", "mResult:" + resultText);
                // "success" sets success to true. Any other text is read as a long: "42" gives
                // versionCode 42, while non-numeric text throws, is caught, and leaves both fields
                // at their defaults.
                if ("success".equals(resultText)) {
                    success = true;
                } else {
                    versionCode = Long.parseLong(resultText);
                }
            } else {
                // fastjson's getString returns null for a missing key, so the map may hold null
                // values. nameList always lists the two key names in the same order.
                resultJson = JSON.parseObject(parser.getText());
                resultMap = new HashMap<String, String>();
                nameList = new ArrayList<String>();
                String phoneSearch = resultJson.getString("phonesearch");
                String akeyidSearch = resultJson.getString("akeyidsearch");
                nameList.add("phonesearch");nameList.add("akeyidsearch");
                resultMap.put("phonesearch", phoneSearch);
                resultMap.put("akeyidsearch", akeyidSearch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getNamelist() {
        return nameList;
    }

    /**
     * Returns the text before the first "@": "u1@domain" gives "u1", and a string without "@"
     * comes back whole.
     */
    public String getUserNameByJid(String from) {
        String[] name = from.split("@");
        return name[0];
    }
}
