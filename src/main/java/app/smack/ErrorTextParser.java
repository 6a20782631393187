package app.smack;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ErrorTextParser
{

    public static String textTagSingle = "<text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>";
    public static String textTagDouble = "<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">";

    // Extracts the stanza error text and replaces its description with a localized one when available
    public static String parseErrorText(String msg) throws Exception{
        int start = msg.indexOf(textTagSingle);
        if(start == -1){
            start = msg.indexOf(textTagDouble);
        }

        if(start == -1)
            return null;

        // Both tag strings have the same length, so this offset skips whichever one matched.
        String errorText = msg.substring(start+textTagSingle.length());
        // The text runs up to the next '<'; only &quot; is unescaped. With no '<' after the tag,
        // substring throws outside the try and the caller gets the exception.
        String message = errorText.substring(0,errorText.indexOf("<")).replaceAll("&quot;","\"");
        Log.i("ErrorTextParser","message:"+message);
        try
        {
            JSONObject jsonObject = JSON.parseObject(message);
            // The description is replaced only when both keys are present and a local text exists
            // for the code.
            if(jsonObject.containsKey("return_code") && jsonObject.containsKey("description")){
                Integer error_code = jsonObject.getInteger("return_code");
                String params = jsonObject.getString("params");
                String errorDes = AkeyChatUtils.getLocalErrorByReturnCode(error_code,params);
                if(!TextUtils.isEmpty(errorDes)){
                    jsonObject.put("description",errorDes);
                    Log.i("ErrorTextParser","jsonObject:"+jsonObject.toJSONString());
                    return jsonObject.toJSONString();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If parsing fails or no local text is found, the unescaped raw text is returned.
        return message;
    }
}
