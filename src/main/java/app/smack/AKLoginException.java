/*
 * Carries a login failure out of the SASL exchange as a checked Smack exception. It holds a
 * numeric error code, a description, optional ban details (remark, lock start and end times) and
 * the code the server first sent. getStr turns an exception's ban details into a localized
 * multi-line message.
 */
package app.smack;

import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils;
import android.text.TextUtils;

import app.AppContextHolder;
import carrot.chat.com.R;

import org.jivesoftware.smack.SmackException;

public class AKLoginException extends SmackException{
    public AKLoginException(int errorCode, String des){
        super(des);
        this.errorCode = errorCode;
        this.des = des;
    }


    public int getOrigErrorCode() {
        return origErrorCode;
    }

    public void setOrigErrorCode(int origErrorCode) {
        this.origErrorCode = origErrorCode;
    }

    /**
     * Used for ban errors; a lock time of 0 counts as absent, so getStr leaves that line out.
     */
    public AKLoginException(int errorCode, String des,long lockstarttime,long lockendtime,String remark){
        super(des);
        this.errorCode = errorCode;
        this.des = des;
        this.remark = remark;
        this.lockendtime = lockendtime;
        this.lockstarttime = lockstarttime;
    }

    public AKLoginException(int errorCode, String des,String remark){
        super(des);
        this.errorCode = errorCode;
        this.des = des;
        this.remark = remark;
    }


    public int errorCode;
    public String des;
    public String remark;
    public long lockstarttime;
    public long lockendtime;
    public int times = -1;
    public String codeInput = "";
    public int origErrorCode = 0;

    /**
     * Adds one line per present field, each a label plus a full-width colon, then trims the
     * trailing newline. For example, a remark and an end time alone give two lines, and no fields
     * give an empty string.
     */
    public static String getStr(AKLoginException e){
        String remark = e.remark;
        long lockendtime = e.lockendtime;
        long lockstarttime = e.lockstarttime;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(remark)) sb.append(ResourceUtils.getString(AppContextHolder.getResource(), R.string.ban_reason)+"：").append(remark).append("\n");
        if(lockstarttime != 0 ) sb.append(ResourceUtils.getString(AppContextHolder.getResource(), R.string.ban_time)+"：").append(TimeUtils.longToString(lockstarttime)).append("\n");
        if(lockendtime != 0 ) sb.append(ResourceUtils.getString(AppContextHolder.getResource(), R.string.unban_time)+"：").append(TimeUtils.longToString(lockendtime)).append("\n");
        if(sb.length() > 0){
            return  sb.substring(0,sb.length()-1);
        }else{
            return  "";
        }
    }
}
