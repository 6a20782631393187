/*
 * Drives the phone-number one-key login page of the gateway auth SDK. startOneLogin checks that a
 * server is configured and allowed one-key login, then init sets the page's look and click
 * handling on the helper, and only then is a login token requested with the configured timeout.
 * Token results reach the launcher activity through a weakly held listener, while page clicks
 * close the page and post events through EventBusHelper. The checkbox click is also recorded on
 * AppConfigManager.
 */
package ak.im.utils;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.uitls.AKCAppConfiguration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import carrot.chat.com.R;
import event.IqResponseUtil;
import app.event.MessageTypeHolder;
import brand.BrandConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class OneKeyLoginUtils {
    public static String encodedText = "ACbVpcLBE5YmHvsYhJS2ovlx/khPXmaDefjXMbcwhXWpngpLi1lzkblwt4iubojkYmKb9Z5ffqye/2Ss8AuLji6HEn64614/HhZXrMf97lryr4vDa9+fMwZmoo80yESO2odkZyteybCEYdA6FveBUsJJLbEp8y3VKGvP3LnFj96hxUJZ55UTnvfDRzzuYNJvgp/xeUJwcFc3vn52eko1sn3AEuyRZStj3KK6HvUHyH2f4INuzJ7wM+bLeFfnXb8u/ewO+YJMLieMyX8IweZ1aD+ik7v0Jx91kXzPLE/Qr1E=";

    /**
     * Holds the activity only weakly so the pending listener does not keep it alive; once it has
     * been collected, success and failure results are dropped.
     */
    public static TokenResultListener getTokenResultListener(final WeakReference<AKeyLauncherActivity> activityRef) {
        return new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                final AKeyLauncherActivity activity = activityRef.get();
                if (activity != null) activity.onTokenSuccess(ret);
            }

            @Override
            public void onTokenFailed(String ret) {
                final AKeyLauncherActivity activity = activityRef.get();
                if (activity != null) activity.onTokenFailed(ret);
            }
        };
    }

    /**
     * startOneLogin calls this right before requesting the token, so the page config and click
     * listener are set on the helper first.
     */
    public static void init(final Activity activity, final PhoneNumberAuthHelper phoneNumberAuthHelper) {
        Drawable logoDrawable = null;
        try {
            // The enterprise logo is used only if its file exists and holds more than 10 bytes;
            // any failure while reading it is printed and leaves logoDrawable null.
            String serverLogoPath = FileUtil.getServerLogoPath(AppConfigManager.getInstance().getServer().getEnterpriseLogo());
            File file = new File(serverLogoPath);
            if (file.exists() && file.length() > 10) {
                InputStream stream = new FileInputStream(file);
                logoDrawable = Drawable.createFromStream(stream, null);
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 以下内容针对授权页面的控件属性进行配置
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setDialogBottom(false)
                //包名
                .setPackageName(activity.getPackageName())
                //导航栏背景颜色
                .setNavColor(Color.WHITE)
                //导航栏字体
                .setNavText(ResourceUtils.getString(activity,R.string.one_key_login_btn))
                //字体颜色
                .setNavTextColor(Color.parseColor("#333333"))
                //导航栏返回按钮
                .setNavReturnImgPath("btn_title_back_selector")
                //设置导航栏字体大小
                .setNavTextSizeDp(16)
                // 设置logo的Y偏移量
                .setLogoOffsetY(100)
                .setLogoWidth(100)
                .setLogoHeight(100)
                .setLogoImgPath("one_key_server")
                //token Slogan 提示信息
                .setSloganText(ResourceUtils.getString(activity,R.string.login_server_id) + AppConfigManager.getInstance().getServer().getEnterpriseId())
                //token Slogan 字体颜色
                .setSloganTextColor(Color.parseColor("#666666"))
                //token Slogan 字体大小
                .setSloganTextSizeDp(12)
                //token Slogan y偏移
                .setSloganOffsetY(208)
                //手机号码字体颜色
                .setNumberColor(Color.parseColor("#333333"))
                //手机号码字体大小
                .setNumberSizeDp(24)
                //"手机号码"栏的Y偏移
                .setNumFieldOffsetY(277)
                //按钮文字
                .setLogBtnText(ResourceUtils.getString(activity,R.string.one_key_login_title))
                //按钮文字颜色
                .setLogBtnTextColor(Color.WHITE)
                //按钮在的文字大小
                .setLogBtnTextSizeDp(15)
                //设置按钮宽度
                .setLogBtnWidth(327)
                //设置按钮高度
                .setLogBtnHeight(46)
                //按钮背景
                .setLogBtnBackgroundPath("boxtalk_edit_blue")
                //"登录"按钮的Y偏移
                .setLogBtnOffsetY(343)
                //其他登录方式按钮文字
                .setSwitchAccText(ResourceUtils.getString(activity,R.string.one_key_login_quite))
                //其他登录方式按钮文字颜色
                .setSwitchAccTextColor(activity.getResources().getColor(R.color.btn_login_beep))
                //其他登录方式按钮文字大小
                .setSwitchAccTextSizeDp(14)
                //其他登录方式按钮的Y偏移
                .setSwitchOffsetY(429)
                .setPrivacyBefore(ResourceUtils.getString(activity,R.string.str_user_privacy_policy))//协议部分开头文字
                // 设置checkbox图片路径
                .setCheckedImgPath("ic_selected_1").setUncheckedImgPath("ic_select_empty")
                .setAppPrivacyOne(ResourceUtils.getString(activity,R.string.privacy_privacy), BrandConfig.getDefaultPrivacy())
                .setAppPrivacyTwo(ResourceUtils.getString(activity,R.string.privacy_user_agreement), BrandConfig.getDefaultUserAgreement())
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyColor(Color.parseColor("#666666"), activity.getResources().getColor(R.color.btn_login_beep))
                .setPrivacyConectTexts(new String[]{",", ","})
                .setPrivacyOperatorIndex(2)
                //隐私条款默认是否选中
                .setPrivacyState(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity");

        // A server logo replaces the bundled "one_key_server" image set in the chain. In that
        // chain the Y offsets grow as 100, 208, 277, 343 and 429, stacking logo, slogan, number,
        // button and the switch link from top to bottom.
        if (null != logoDrawable) {
            builder.setLogoImgDrawable(logoDrawable);
        }
        phoneNumberAuthHelper.setAuthUIConfig(builder.create());
        // Click codes are matched as strings; only 700000 to 700004, 700010 and 700011 are
        // handled, and any other code does nothing.
        phoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                JSONObject jsonObj = null;
                try {
                    // An empty payload leaves jsonObj null and malformed JSON yields an empty
                    // object; codes 700002 to 700004 read fields from it.
                    jsonObj = TextUtils.isEmpty(jsonString) ? null : JSON.parseObject(jsonString);
                } catch (JSONException e) {
                    jsonObj = new JSONObject();
                }
                switch (code) {
                    // Per its log text this is the default back button: the page is closed and
                    // MessageTypeHolder(1) is posted.
                    case "700000":
                        Log.e("OneKeyLogin", "点击了授权页默认返回按钮");
                        phoneNumberAuthHelper.quitLoginPage();
                        EventBusHelper.sendEvent(new MessageTypeHolder(1));
                        break;

                    // Unlike 700000 this only posts MessageTypeHolder(1) and leaves the page open.
                    case "700001":
                        Log.e("OneKeyLogin", "点击了授权页默认切换其他登录方式");
                        EventBusHelper.sendEvent(new MessageTypeHolder(1));
                        break;
                    // Only records that the checkbox was clicked, by setting AppConfigManager's
                    // oneKeyCheckboxClicked flag.
                    case "700002":
                        boolean isChecked = jsonObj.getBoolean("isChecked");
                        Log.debug("OneKeyLogin","click");
                        AppConfigManager.getInstance().oneKeyCheckboxClicked = true;
                        break;
                    case "700003":
                        Log.e("OneKeyLogin", "checkbox状态变为"+jsonObj.getBoolean("isChecked"));
                        break;
                    // Hands the tapped agreement's url to AkeyChatUtils.startWebActivity; the two
                    // app agreements come from BrandConfig via setAppPrivacyOne and
                    // setAppPrivacyTwo.
                    case "700004":
                        Log.e("OneKeyLogin", "点击协议，name: " + jsonObj.getString("name") + ", url: " + jsonObj.getString("url"));
                        AkeyChatUtils.startWebActivity(
                                jsonObj.getString("url"),
                                activity);
                        break;
                    // Both codes close the page and post MessageTypeHolder(1) followed by an
                    // IqResponseUtil event.
                    case "700010":
                    case "700011":
                        phoneNumberAuthHelper.quitLoginPage();
                        EventBusHelper.sendEvent(new MessageTypeHolder(1));
                        EventBusHelper.sendEvent(new IqResponseUtil());
                        break;
                }
            }
        });

        // With page cancelling under app control, the handlers above call quitLoginPage themselves
        // for 700000, 700010 and 700011.
        phoneNumberAuthHelper.userControlAuthPageCancel();
        phoneNumberAuthHelper.setAuthPageUseDayLight(true);
        phoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        phoneNumberAuthHelper.expandAuthPageCheckedScope(true);
    }

    /**
     * Does nothing beyond a log line when no server is set or its enterprise id is not allowed
     * one-key login; any exception, including one from init, goes to AkeyChatUtils.logException
     * and is swallowed.
     */
    public static void startOneLogin(Activity activity, PhoneNumberAuthHelper oneLoginAuthHelper){
        try {
            Server server = AppConfigManager.getInstance().getServer();
            final AKCAppConfiguration instance = AKCAppConfiguration.instance;
            if (null != server && instance.canLoginByOneKey(server.getEnterpriseId())) {
                init(activity, oneLoginAuthHelper);
                // The token is requested with the timeout from oneKeyApiOutTime; its outcome
                // arrives on the helper's TokenResultListener, such as one built by
                // getTokenResultListener.
                oneLoginAuthHelper.getLoginToken(activity, instance.oneKeyApiOutTime());
            } else {
                Log.i("OneKeyLogin","canLoginByOneKey is false ,drop startOneLogin");
            }
        }catch (Exception e){
            AkeyChatUtils.logException(e);
        }
    }
}
