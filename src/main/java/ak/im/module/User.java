/*
 * Models a user record as plain mutable state set and read through matching accessors, with a few
 * methods that derive display text from those fields. getDisplayName, getDisplayNickName and
 * getGroupAndNickName build on one another, so changing the fallback in one changes what the
 * others return. clone gives a copy whose lists can change on their own, while strings, the Bitmap
 * and list elements stay shared with the original.
 */
package ak.im.module;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the app keeps it: the account itself, a friend or a stranger found on a server. The
 * name is the account name (with "#serverId" for users of another server), the JID its XMPP
 * address. Display names prefer the remark (set by me), then the nickname, then the name.
 */
public class User implements Cloneable {

    /**
     * This is the last fallback of every display-name method, so a user built with the no-argument
     * constructor and no nickname or remark displays as null.
     */
    private String name;
    private String JID;
    private String nickName;
    /**
     * getDisplayName checks remarkNickName, not remark; remark is only stored and returned.
     */
    private String remarkNickName;
    private String remark;
    private String akeyId;
    private String phone;
    private String securityPhone;
    /** The person's name in the phone's address book. */
    private String contactName;
    private String region;
    private String gender;
    private String emailAddress;
    private String bdsId;
    private String thurayaId;
    private String weChatNick;
    private String whatsAppId;
    private String bindingID;
    private String headImgThumb;
    private String headImgOrignal;
    /**
     * The decoded avatar is held in memory, and clone shares this same Bitmap object rather than
     * copying its pixels.
     */
    private Bitmap headImg;
    private String sortLetters;
    private String user_role_id;
    private long versionCode;
    /**
     * These flags start false on a new User, and their setters store them as given, except
     * showPhoneNumber, which is parsed from text.
     */
    private boolean passcodeSwitch;
    private boolean pushStatus;
    private boolean showPhoneNumber;
    private boolean screenShotPunish;
    private boolean feedBackMaster;
    private String accountStatus;
    private String mGroup;
    private String mDepartment;
    private String dutyDepart;
    /**
     * This starts as an empty list, but setNewGroup can store null, so readers and clone must
     * allow for a null list.
     */
    private ArrayList<OrgDepBean> newGroup = new ArrayList<>();
    private JSONArray labelArray;
    /**
     * Both friend lists start empty, and their getters hand out the live lists, so adding a name
     * through getfFriendList changes this user directly.
     */
    private ArrayList<String> fFriendList = new ArrayList<>();
    private ArrayList<String> fRFriendList = new ArrayList<>();
    private String contacFriend;
    private String phoneName;
    private String phoneNumber;

    public User() {
    }

    public User(String name) {
        this.name = name;
    }

    /**
     * A copy whose lists are copies too, so that editing the clone leaves this user unchanged.
     */
    @Override
    public User clone() {
        try {
            // super.clone copies every field by reference, and the lines after it replace only the
            // containers, so strings, the Bitmap and the OrgDepBean elements stay shared with this
            // user.
            User u = (User) super.clone();
            u.newGroup = newGroup == null ? null : new ArrayList<>(newGroup);
            u.fFriendList = fFriendList == null ? null : new ArrayList<>(fFriendList);
            u.fRFriendList = fRFriendList == null ? null : new ArrayList<>(fRFriendList);
            // The fastjson array is rebuilt around a new ArrayList of the same elements, so adding
            // or removing labels in the clone leaves this array alone, though each element object
            // is still shared.
            u.labelArray = labelArray == null ? null : new JSONArray(new ArrayList<>(labelArray));
            return u;
        } catch (CloneNotSupportedException e) {
            // User implements Cloneable, so Object.clone cannot throw here, and the AssertionError
            // only surfaces if that declaration is removed.
            throw new AssertionError(e);
        }
    }

    /**
     * Remark, else nickname, else name.
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and empty text alike, so an empty remark falls through;
        // for example, remark "", nickname "Ann" and name "u1" give "Ann".
        if (!TextUtils.isEmpty(remarkNickName)) {
            return remarkNickName;
        }
        return getDisplayNickName();
    }

    /**
     * Returns exactly what getDisplayName returns, with no organisation or group text added or
     * removed.
     */
    public String getDisplayNameWithoutOrgAndGroup() {
        return getDisplayName();
    }

    /**
     * Nickname, else name.
     */
    public String getDisplayNickName() {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        // This may be null when name was never set.
        return name;
    }

    /**
     * The group (organisation) in brackets before the display name, when the user has one.
     */
    public String getGroupAndNickName() {
        // For example, mGroup "Sales" with display name "Bob" gives "[Sales]Bob" with no space,
        // while an mGroup of null or "" gives just "Bob".
        if (TextUtils.isEmpty(mGroup)) {
            return getDisplayName();
        }
        return "[" + mGroup + "]" + getDisplayName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkNickName() {
        return remarkNickName;
    }

    public void setRemarkNickName(String remarkNickName) {
        this.remarkNickName = remarkNickName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getBdsId() {
        return bdsId;
    }

    public void setBdsId(String bdsId) {
        this.bdsId = bdsId;
    }

    public String getThurayaId() {
        return thurayaId;
    }

    public void setThurayaId(String thurayaId) {
        this.thurayaId = thurayaId;
    }

    public String getWeChatNick() {
        return weChatNick;
    }

    public void setWeChatNick(String weChatNick) {
        this.weChatNick = weChatNick;
    }

    public String getWhatsAppId() {
        return whatsAppId;
    }

    public void setWhatsAppId(String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }

    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    public String getHeadImgThumb() {
        return headImgThumb;
    }

    public void setHeadImgThumb(String headImgThumb) {
        this.headImgThumb = headImgThumb;
    }

    public String getHeadImgOrignal() {
        return headImgOrignal;
    }

    public void setHeadImgOrignal(String headImgOrignal) {
        this.headImgOrignal = headImgOrignal;
    }

    public Bitmap getHeadImg() {
        return headImg;
    }

    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getUser_role_id() {
        return user_role_id;
    }

    public void setUser_role_id(String user_role_id) {
        this.user_role_id = user_role_id;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public boolean getPasscodeSwitch() {
        return passcodeSwitch;
    }

    public void setPasscodeSwitch(boolean passcodeSwitch) {
        this.passcodeSwitch = passcodeSwitch;
    }

    public boolean getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public boolean isShowPhoneNumber() {
        return showPhoneNumber;
    }

    /**
     * The switch arrives as text ("true"/"false").
     */
    public void setShowPhoneNumber(String showPhoneNumber) {
        // Boolean.parseBoolean ignores case and yields false for anything else, so "TRUE" sets
        // true while null, "1" or "yes" set false.
        this.showPhoneNumber = Boolean.parseBoolean(showPhoneNumber);
    }

    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }

    public boolean isFeedBackMaster() {
        return feedBackMaster;
    }

    public void setFeedBackMaster(boolean feedBackMaster) {
        this.feedBackMaster = feedBackMaster;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getmGroup() {
        return mGroup;
    }

    public void setmGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    public String getmDepartment() {
        return mDepartment;
    }

    public void setmDepartment(String mDepartment) {
        this.mDepartment = mDepartment;
    }

    public String getDutyDepart() {
        return dutyDepart;
    }

    public void setDutyDepart(String dutyDepart) {
        this.dutyDepart = dutyDepart;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show through this
     * user.
     */
    public ArrayList<OrgDepBean> getNewGroup() {
        return newGroup;
    }

    /**
     * Stores the given list without copying, so the caller and this user share it afterwards; null
     * is accepted.
     */
    public void setNewGroup(ArrayList<OrgDepBean> newGroup) {
        this.newGroup = newGroup;
    }

    public JSONArray getLabelArray() {
        return labelArray;
    }

    /**
     * labelArray has no initial value and stays null until this is called.
     */
    public void setLabelArray(JSONArray labelArray) {
        this.labelArray = labelArray;
    }

    /**
     * Names of friends in my private friend list "f" (the screenshot-punishment switch of a chat
     * is off for them).
     */
    public ArrayList<String> getfFriendList() {
        return fFriendList;
    }

    public void setfFriendList(ArrayList<String> fFriendList) {
        this.fFriendList = fFriendList;
    }

    /**
     * Names of friends in my private friend list "fR" (checked by the chat settings' remote
     * friend switch).
     */
    public ArrayList<String> getfRFriendList() {
        return fRFriendList;
    }

    public void setfRFriendList(ArrayList<String> fRFriendList) {
        this.fRFriendList = fRFriendList;
    }

    public String getContacFriend() {
        return contacFriend;
    }

    public void setContacFriend(String contacFriend) {
        this.contacFriend = contacFriend;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        // Only identifying fields and versionCode are printed; phone numbers, email and the avatar
        // are left out of the text.
        return "User{name=" + name + ", JID=" + JID + ", nickName=" + nickName + ", akeyId=" + akeyId
                + ", user_role_id=" + user_role_id + ", versionCode=" + versionCode + "}";
    }
}
