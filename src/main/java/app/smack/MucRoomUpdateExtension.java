/*
 * Models the x extension in the muc#roomupdate namespace, which carries room data as a JSON
 * object. Callers attach a MucRoomInfo built from a JSON string. toXML then wraps that object's
 * text form, XML-escaped, in a roominfo element inside x.
 */
package app.smack;

import ak.im.utils.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONException;
import org.json.JSONObject;

public class MucRoomUpdateExtension implements PacketExtension{
   public static String namespace =  "http://jabber.org/protocol/muc#roomupdate";
   public static String elementName = "x";
   /**
    * When this is null, toXML writes an empty x element.
    */
   private MucRoomInfo roomInfo;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public MucRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(MucRoomInfo roomInfo){
        this.roomInfo = roomInfo;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if(getRoomInfo() != null){
            sb.append("<roominfo>");
            // Escaping lets JSON containing quotes or angle brackets sit inside the element; for
            // example, {"a":"<b>"} becomes {&quot;a&quot;:&quot;&lt;b&gt;&quot;}.
            sb.append(escapeXml(getRoomInfo().toString()));
            sb.append("</roominfo>");
        }
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    /**
     * Replaces the five XML special characters with their entity references; text must not be
     * null.
     */
    private static String escapeXml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public static class MucRoomInfo{
        /**
         * Stays null if the string given to the constructor is not valid JSON.
         */
        private JSONObject roomData;

        public MucRoomInfo(String data)   {
            try {
                // Invalid JSON is only printed, which leaves roomData null.
                this.roomData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject getRoomData() {
            return roomData;
        }

        public void setRoomData(String roomData) {
            try {
                // On failure the previous roomData is kept and a warning is logged.
                this.roomData = new JSONObject(roomData);
            } catch (Exception e) {
                Log.w("MUCRoomInfo","set room info error");
            }
        }

        @Override
          public String toString(){
            // A placeholder text, so that toXML still works for a room whose data never parsed.
            if(roomData == null ){
                return "Data is null";
            }
          return roomData.toString();
          }
    }

}
