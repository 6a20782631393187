/*
 * Shows one web page or local file in an AdvancedWebView, choosing the URL, title and load flags
 * from the intent's "purpose" extra. onCreate runs init (views, chrome client, settings, URL
 * choice) and then loadPage (URL normalising, JS bridges, WebViewClient, cookie restore) unless
 * init already finished the activity. The activity itself is exposed to page script as
 * "androidWebViewClient" for pages judged to be on the user's own servers; its
 * @JavascriptInterface methods run on a WebView background thread and return to the UI thread
 * through webView.post or runOnUiThread. Answers to the page go through callJs, which calls the
 * page's handleAction with encoded data.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import codec.Base64Codec;
import common.EmptyTextProvider;
import ak.im.AppConstants;
import app.AppContextHolder;
import carrot.chat.com.R;
import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.CookieData;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageFactory;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.AccountManager;
import brand.BrandConfig;
import ak.im.ui.view.AdvancedWebView;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;
import ak.im.utils.FileUtil;
import ak.im.utils.JidUtils;
import ak.im.utils.ScreenUtils;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.QrCodeUtils;
import observer.ResultObserver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.sxca.mybsdk.vo.Result;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewActivity extends SwipeBackActivity implements AdvancedWebView.Listener {

    private static final String TAG = "WebViewActivity";

    /**
     * Package-private so WebChromeHandler can reach it.
     */
    AdvancedWebView webView;
    TextView titleView = null;
    private ImageView closeButton = null;
    private ImageView moreButton = null;
    private boolean bottomBarEnabled = true;
    private ImageView backButton = null;
    private ImageView forwardButton = null;
    private IMMessage.ArticleMsgInfo articleInfo;
    /**
     * Recreated by each loadPage; onPageStarted records every started URL here as both key and
     * value, in start order.
     */
    private LinkedHashMap<String, String> loadedUrls;
    /**
     * Written on the UI thread by onPageStarted and read by showsOwnServerPage from JS bridge
     * threads, hence volatile.
     */
    private volatile String lastPageUrl;
    private AKChannel channel;
    // bit 0x1: load with the access token header; bit 0x10: make images clickable
    private int loadFlags = 0;
    private AdvancedWebView.ChromeClient fullscreenHandler;
    ClipDrawable progressDrawable;
    View progressBar;
    /**
     * The intent's "purpose" extra; also read by WebChromeHandler and popupWindow to pick title
     * and menu behaviour.
     */
    String actionType;
    Akeychat.AKWebShare webShare;
    String shareName;
    String chatType;
    private String qrCodeResult;
    private View errorView;
    /**
     * Built once from the username at construction; keys the single saved cookie entry.
     */
    public String cookieKey = AccountManager.getInstance().getUsername() + "_cookie";
    /**
     * Chosen in init, then rewritten by loadPage into an http, https or file URL before loading.
     */
    private String currentUrl;
    /**
     * Non-empty only when loadPage opened a local or vault file.
     */
    String fileName = "";

    /**
     * Decodes the base64 image, caches it as a file, builds an image message, addresses it to the
     * user's own JID on the io thread, then saves it to the cloud on the main thread.
     */
    private void transmitImageToCloud(PopupWindow popupWindow, String data, View v) {
        popupWindow.dismiss();
        createImageMessage(data)
                .map(WebViewActivity::setWithToMe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<ChatMessage>() {

                    @Override
                    public void onNext(ChatMessage chatMessage) {
                        AkeyChatUtils.transmitToAKCloud(chatMessage, getIBaseActivity());
                    }
                });
    }

    private void onTransmitPageClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        ChatMessage chatMessage = buildShareMessage();
        AkeyChatUtils.prepareTransmitMsg(chatMessage, this);
    }

    private void onCloudShareClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        ChatMessage chatMessage = buildShareMessage();
        AkeyChatUtils.transmitToAKCloud(chatMessage, getIBaseActivity());
    }

    /**
     * The MIME type for saving comes from the data URI's header via getMimeTypeByBase64Data; the
     * toast then names the save directory.
     */
    private void saveImageFromBase64(PopupWindow popupWindow, String base64Data, View v) {
        popupWindow.dismiss();
        AkeyChatUtils.getBitmapByBase64DataWithRX(base64Data)
                .flatMap(bm -> AkeyChatUtils.saveWebViewBitmap(bm, AkeyChatUtils.getMimeTypeByBase64Data(base64Data)))
                .map(this::getSaveImageHint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {

                    @Override
                    public void onNext(String msg) {
                        getIBaseActivity().showToast(msg);
                    }
                });
    }

    private void onCancelClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * qrCodeResult is filled asynchronously by showImageLongClickMenu, and this button is only
     * made visible once it holds text.
     */
    private void onQrCodeClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
        AkeyChatUtils.handleQRCode(qrCodeResult, getIBaseActivity());
    }

    /**
     * Registered as "javaInterface" only for URLs containing cnoa.cn; returnToMain is called on a
     * bridge thread, so the reload of currentUrl is posted to the UI thread.
     */
    public class CNOAJavascriptInterface {

        @JavascriptInterface
        public void returnToMain() {
            if (webView != null) {
                runOnUiThread(this::loadMainUrl);
            }
        }

        private void loadMainUrl() {
            WebViewActivity.this.webView.loadUrl(currentUrl);
        }

    }

    private void onOpenInBrowserClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        String url = currentUrl;
        if (!URLUtil.isNetworkUrl(url)) {
            Log.e(TAG, "the url is invalid:  " + url);
            return;
        }
        Uri uri = Uri.parse(url);
        localIntent.setData(uri);
        startActivity(localIntent);
    }

    /**
     * Runs after getLocation had to ask for the permission and already returned null, so the
     * location is pushed to the page later as a "get_location" action.
     */
    private void onLocationPermissionResult(Boolean aBoolean) throws Exception {
        if (!aBoolean) {
            getIBaseActivity().showToast(getString(R.string.permission_deny_location));
        } else {
            callJs("get_location", encodeForJs(AKApplication.getLocation()));
        }
    }

    /**
     * Whether the page shown (before it starts, the one asked for) is on the user's own servers
     * (HttpURLTools.checkHttpUrlType): only such a page gets the JS bridge and what it hands out.
     */
    private boolean showsOwnServerPage() {
        // Before onPageStarted has fired, lastPageUrl is null and the requested URL decides;
        // afterwards the latest started page does, so a redirect to an external site makes the
        // bridge methods return nothing.
        String url = lastPageUrl != null ? lastPageUrl : currentUrl;
        return HttpURLTools.checkHttpUrlType(url) != HttpURLTools.UrlType.ExternalUrl;
    }

    /**
     * Builds the final URL, loads it, attaches the JS bridges and the WebViewClient, then restores
     * a saved cookie; it needs init to have set currentUrl, loadFlags and the views first.
     */
    private void loadPage() {
        loadedUrls = new LinkedHashMap<>(16);
        webView.canGoBackOrForward(10);
        Map<String, String> postData = new HashMap<>();
        // Passed as extra request headers to loadUrl, only when loadFlags bit 0x1 is set.
        postData.put("X-Access-Token", AccountManager.getInstance().getAccessToken());
        //如果是从保险柜那里过来的。
        if (!currentUrl.startsWith("https://") && !currentUrl.startsWith("http://")) {
            if (FileUtil.isVaultPath(currentUrl)) {//保险柜保存目录
                fileName = FileUtil.getFileNameByPath(currentUrl);
                File file = FileUtil.copyVaultFileToTemp(currentUrl);
                Uri res = Uri.parse(file.getPath());
                currentUrl = "file://" + res;
                // Local files get no "more" menu.
                moreButton.setVisibility(View.INVISIBLE);
            } else if (currentUrl.startsWith(AppConstants.BASE_PATH) ||
                    currentUrl.startsWith(AppContextHolder.get().getCacheDir().getPath())) {
                fileName = FileUtil.getFileNameByPath(currentUrl);
                currentUrl = "file://" + currentUrl;
                moreButton.setVisibility(View.INVISIBLE);
            } else {//网址
                currentUrl = "http://" + currentUrl;
            }
        }
        Log.i(TAG, "current url is " + currentUrl);
        if ((loadFlags & 1) == 1) {
            webView.loadUrl(currentUrl, postData);
        } else {
            webView.loadUrl(currentUrl);
        }
        // Sets the file name as title; for a web URL fileName is empty and WebChromeHandler fills
        // the title when the page reports one.
        if ("ak-url".equals(actionType) || "work-space".equals(actionType) ||
                "bot-menu".equals(actionType)) {
            titleView.setText(fileName);
        }
        //如果是 cnoa.cn 的页面，添加接口，用于返回主页
        if (currentUrl.contains("cnoa.cn")) {
            webView.addJavascriptInterface(new CNOAJavascriptInterface(), "javaInterface");
        } else if (showsOwnServerPage()) {
            webView.addJavascriptInterface(this, "androidWebViewClient");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page overwrites the one saved entry under cookieKey with its own
                // URL and cookie, so only the last page's cookie is kept.
                String cookie = CookieManager.getInstance().getCookie(url);
                Log.i(TAG, "check current cookie:" + cookie);
                //保存cookie，走cookie登陆
                CookieData cookieData = new CookieData(url, cookie, AccountManager.getInstance().getUsername());
                Gson gson = new Gson();
                String cookieStr = gson.toJson(cookieData);
                AccountManager.getInstance().saveWebViewCookie(cookieKey, cookieStr);

                hideProgress();
                // Run after the page finishes so the img elements exist, and after history changed
                // so the nav buttons match it.
                injectImageClickScript();
                updateNavButtons();
            }

            @Override
            public void onPageStarted(WebView whichWebView, String url, Bitmap favicon) {
                super.onPageStarted(whichWebView, url, favicon);
                loadedUrls.put(url, url);
                lastPageUrl = url;
                // Each page start shows the bar again; onPageFinished and onReceivedError hide it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideProgress();
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.w(TAG, "webview load error,error code:" + errorCode + ",des:" + description);
                if (failingUrl.contains("http:") && errorCode == -8) {
                    webView.loadUrl(failingUrl.replace("http:", "https:"));
                } else {
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w(TAG, "check ssl error info:");
                try {
                    Method handlerMethod = SslErrorHandler.class.getDeclaredMethod(new String(Base64Codec.decode("cHJvY2VlZA==")));
                    handlerMethod.setAccessible(true);
                    handlerMethod.invoke(handler);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called on a WebView background thread, so the blocking network calls below do not
            // stall the UI; any exception falls through to the default loading at the end.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url == null)
                    return super.shouldInterceptRequest(view, url);
                HttpURLTools.UrlType urlType = HttpURLTools.checkHttpUrlType(url);
                // Internal URLs are fetched with the app's OkHttp client built with the access
                // token; the MIME type is rebuilt as type/subtype, and the content-encoding
                // header, or "utf-8" when absent, is passed as the encoding.
                if (urlType == HttpURLTools.UrlType.BoxNetNetworkInternalUrl || urlType == HttpURLTools.UrlType.PublicNetworkInternalUrl) {
                    Log.i(TAG, "internal url via http client");
                    try {
                        OkHttpClient client = HttpURLTools.getOkHttpClientBuilder(url, AccountManager.getInstance().getAccessToken(), false).build();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();
                        Response response = client.newCall(request).execute();
                        String contentType = response.body().contentType().type();
                        contentType = contentType + "/" + response.body().contentType().subtype();
                        Log.e(TAG, "request url " + url + ", type " + contentType);
                        return new WebResourceResponse(contentType, response.header("content-encoding", "utf-8"),
                                response.body().byteStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i(TAG, "external url via webview");
                    try {
                        // External https URLs under the configured download URL are fetched with
                        // the X-Access-Token header; if reading the body throws, the server's
                        // error body is served instead, and with no stream at all the default
                        // loading is used.
                        if (url.startsWith("https://")) {
                            if (url.startsWith(String.valueOf(AppConfigManager.getInstance().getDownloadUrl()))) {
                                String token = AccountManager.getInstance().getAccessToken();
                                URL reqURL = URI.create(url).toURL();
                                HttpURLConnection conn = (HttpURLConnection) reqURL.openConnection();
                                conn.setRequestProperty("X-Access-Token", token);
                                DataInputStream stream = null;
                                try {
                                    if (conn.getInputStream() != null) {
                                        stream = new DataInputStream(conn.getInputStream());
                                    } else {
                                        return super.shouldInterceptRequest(view, url);
                                    }
                                } catch (IOException e) {
                                    if (conn.getErrorStream() != null) {
                                        stream = new DataInputStream(conn.getErrorStream());
                                    } else {
                                        return super.shouldInterceptRequest(view, url);
                                    }
                                }
                                String type = conn.getContentType();
                                WebResourceResponse wrs = new WebResourceResponse(type, "UTF-8", stream);
                                return wrs;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView whichWebView, String url) {
                // Returning true stops the WebView from loading the URL itself.
                Log.i(TAG, "check url:" + url);
                //user open with other browser
                if (url.startsWith(AKApplication.getAsimPackageName() + "://splash/openwith")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    AkeyChatUtils.handleBrowserOpenEvent(browserIntent, false, WebViewActivity.this);
                    return true;
                }

                // Anything other than the open-with scheme, http or https (for example tel: or
                // intent: links) is blocked.
                if (!isAllowedUrl(url)) {
                    Log.w(TAG, "illegal url do not load it:" + url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(whichWebView, url);
            }
        });
        // From KitKat on, only EMUI devices are switched to hardware layers; below KitKat the view
        // renders in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (AKApplication.isEMUI()) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Gson gives null for a missing entry; the saved cookie is applied only when it belongs to
        // the same user and exactly the same URL, and malformed JSON is caught.
        String cookie = AccountManager.getInstance().getWebViewCookie(cookieKey);
        try {
            Gson gson = new Gson();
            CookieData cookieData = gson.fromJson(cookie, CookieData.class);

            if (cookieData != null) {
                if (AccountManager.getInstance().getUsername().equals(cookieData.getName())) {
                    if (currentUrl.equals(cookieData.getUrl())) {
                        synCookies(this, currentUrl, cookieData.getcookie());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onResume and from the security-mode change listener registered in init.
     */
    private void updateTitleStyle() {
        if (getIBaseActivity().useSecModeUI()) {
            closeButton.setBackgroundResource(R.drawable.sec_title_selector);
        } else {
            closeButton.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }

    /**
     * The bottom bar shows only when the page has not switched it off through
     * set_bottom_navigation_bar and there is history to move back or forward in.
     */
    private void updateNavButtons() {
        boolean canBack = webView.canGoBack();
        boolean canForward = webView.canGoForward();
        boolean needShowBottomBar = canBack || canForward;
        backButton.setEnabled(canBack);
        forwardButton.setEnabled(canForward);
        if (bottomBarEnabled && needShowBottomBar) {
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }
    }

    private void reloadPage() {
        webView.reload();
        // History is cleared right after the reload, so back and forward start again from this
        // page once onPageFinished refreshes the buttons.
        webView.clearHistory();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void sendSelectedTargets(ArrayList<String> targets) {
        sendTargetsToJs(targets);
    }

    private void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setAllowFileAccess(true);
    }

    private void onRetryClick(View v) {
        reloadPage();
    }

    private void onBackClick(View v) {
        webView.goBack();
    }

    private void onForwardClick(View v) {
        webView.goForward();
    }

    private void onMoreClick(View v) {
        popupWindow();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * With "web_forbidden_copy" every long press is consumed, so no selection menu appears;
     * otherwise image hits open the custom menu, other known hit types are consumed, and
     * UNKNOWN_TYPE returns false to keep default handling.
     */
    private boolean onPageLongClick(View view) {
        if (getIntent().getBooleanExtra("web_forbidden_copy", false)) {
            return true;
        } else {
            WebView.HitTestResult result = ((WebView) view).getHitTestResult();
            if (null == result)
                return false;
            int type = result.getType();
            if (type == WebView.HitTestResult.UNKNOWN_TYPE)
                return false;
            if (WebView.HitTestResult.IMAGE_TYPE == type) {
                showImageLongClickMenu(result.getExtra());
            }
            return true;
        }
    }

    private void onSignResult(Result res) {
        callJs("myb-sign-success", res.getResultValue());
    }

    /**
     * Static so it fits as a map step; addresses the message to the user's own JID.
     */
    static ChatMessage setWithToMe(ChatMessage chatMessage) throws Exception {
        chatMessage.setWith(UserManager.getInstance().getUserMe().getJID());
        return chatMessage;
    }

    private String getSaveImageHint(String path) throws Exception {
        return getString(R.string.image_save_hint, FileUtil.getSaveAttachImagePath());
    }

    private void openInExternalBrowser(String url, View v) {
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse(url));

        PackageManager pm = getPackageManager();

        // The chooser opens only when some app can handle the URL; otherwise the request is only
        // logged.
        if (localIntent.resolveActivity(pm) != null) {
            startActivity(Intent.createChooser(localIntent, ""));
        } else {
            Log.i(TAG, "url is wrong or no default web");
        }
    }

    private void init() {
        Intent intent = getIntent();
        // An unknown purpose finishes the activity, and onCreate then skips loadPage through
        // isFinishing.
        final String type = intent.getStringExtra("purpose");
        Log.i(TAG, "type is " + type);
        shareName = intent.getStringExtra("name-key");
        chatType = intent.getStringExtra("chat_type");
        actionType = type;

        webView = (AdvancedWebView) findViewById(R.id.webView);
        webView.setListener(this, this);

        errorView = findViewById(R.id.tv_error_view);
        errorView.setOnClickListener(v -> onRetryClick(v));

        progressBar = findViewById(R.id.progress);
        int color = getResources().getColor(R.color.main_green);
        progressDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);

        titleView = (TextView) findViewById(R.id.tv_title_back);
        closeButton = (ImageView) findViewById(R.id.iv_title_close);
        moreButton = (ImageView) findViewById(R.id.iv_other_op);
        backButton = (ImageView) findViewById(R.id.iv_nav_goback);
        backButton.setEnabled(false);
        backButton.setOnClickListener(v -> onBackClick(v));
        forwardButton = (ImageView) findViewById(R.id.iv_nav_goforward);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(v -> onForwardClick(v));
        getIBaseActivity().registerSecurityChangedListener(() -> updateTitleStyle());

        moreButton.setOnClickListener(v -> onMoreClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        // These three purpose values select the brand's introduction, agreement and privacy pages.
        if ("0a9605c6e4f5d5b4".equals(type)) {
            currentUrl = BrandConfig.getDefaultProductIntroduction();
            titleView.setText(R.string.feature_introduction);
        } else if ("62c151646774c20e".equals(type)) {
            currentUrl = BrandConfig.getDefaultUserAgreement();
            titleView.setText(String.format(getString(R.string.agreement_title), AKApplication.getAppName()));
        } else if ("234fr56gce5gc5t5".equals(type)) {
            currentUrl = BrandConfig.getDefaultPrivacy();
            titleView.setText(getString(R.string.app_name).concat(getString(R.string.str_user_privacy)));
        } else if ("5ededa3c69349f30".equals(type)) {
            // An article needs its "a-m-k" parcel; without it the activity finishes.
            articleInfo = getIntent().getParcelableExtra("a-m-k");
            if (articleInfo == null) {
                Log.w(TAG, "got null article info");
                finish();
                return;
            }
            currentUrl = articleInfo.articleId;
            channel = ChannelManager.getSingleton().getChannelAnyway(articleInfo.channelName);
            moreButton.setVisibility(View.VISIBLE);
            String channelNick = articleInfo.channelNick;
            // Title falls back from the article's channel nick to the channel's nick, then to the
            // generic news string.
            if (TextUtils.isEmpty(channelNick)) {
                channelNick = channel != null ? channel.nick : null;
                if (TextUtils.isEmpty(channelNick)) {
                    channelNick = getString(R.string.news);
                }
            }
            titleView.setText(channelNick);
            currentUrl = AkeyChatUtils.getArticleUrl(currentUrl);
            loadFlags = 17;
        } else if ("ak-url".equals(type) || "work-space".equals(type) || "bot-menu".equals(type)) {
            currentUrl = getIntent().getStringExtra("ak-url-k");
            if ("work-space".equals(type)) {
                loadFlags = 257;
            } else if ("bot-menu".equals(type)) {
                loadFlags = 4097;
            }
            moreButton.setVisibility(View.VISIBLE);
        } else if ("ak-share-web".equals(type)) {
            webShare = (Akeychat.AKWebShare) getIntent().getSerializableExtra("ak-s-w-k");
            currentUrl = webShare.getWebUrl();
            loadFlags = 1;
            moreButton.setVisibility(View.VISIBLE);
        } else if ("about-box".equals(type)) {
            currentUrl = "http://pages.example/what-is-box.html";
            titleView.setText(AKApplication.getAppName());
        }
        else if ("help-box".equals(type)) {
            currentUrl = "http://pages.example/how-to-connect-wifi-for-box.html";
            titleView.setText(AKApplication.getAppName());
        }
        else if ("Expansion-box".equals(type)) {
            currentUrl = AccountManager.getInstance().getM5MBase()+"/app/userLogin";
            titleView.setText(AKApplication.getAppName());
        }
        else if ("buy-box".equals(type)) {
            currentUrl = intent.getStringExtra("buy-box");
            titleView.setText(AKApplication.getAppName());
        }
        else if ("about-enterprise".equals(type)) {
            currentUrl = BrandConfig.getDefaultEnterpriseIntroduction();
            titleView.setText(AKApplication.getAppName());
        }
        else {
            finish();
        }

        // Removes objects that older Android WebView versions register under these names, so page
        // script cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        View nonVideoLayout = findViewById(R.id.fl);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        fullscreenHandler = new WebChromeHandler(this, Objects.requireNonNull(webView), nonVideoLayout, videoLayout);
        // Entering fullscreen sets the fullscreen and keep-screen-on flags, disables swipe-back
        // and blackens the window; leaving undoes each of these.
        fullscreenHandler.setOnToggledFullscreen(new AdvancedWebView.FullscreenListener() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                       /*
	                    **禁止app侧滑关闭界面
	                    * */
                    setSwipeBackEnable(false);
                    getWindow().setBackgroundDrawableResource(R.color.black);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    setSwipeBackEnable(true);
                    getWindow().setBackgroundDrawableResource(R.color.transparent_absolute);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(fullscreenHandler);
        configureSettings(webView.getSettings());

        webView.setOnLongClickListener(v -> onPageLongClick(v));

        Log.i(TAG, "url is " + currentUrl);
    }

    private void onDismissDialogClick(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void injectImageClickScript() {
        // Needs bit 0x10 and a URL without "buy.example"; the script makes every img call
        // androidWebViewClient.openImage, which exists only if loadPage registered the activity
        // under that name. It runs after each page finishes and 200 ms after onResume.
        if (((loadFlags & 0x10) != 0) & (!currentUrl.contains("buy.example"))) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{  " +
                    "  objs[i].onclick=function()  " +
                    "    {  " +
                    "        androidWebViewClient.openImage(this.src);  " +
                    "    }  " +
                    "}" +
                    "})()");
        }
    }


    private void onDownloadRecordClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        AkeyChatUtils.startFileDownloadActivity(getIBaseActivity(), 0);
    }

    /**
     * Null or empty input gives null; otherwise the text's bytes are base64-encoded and that
     * base64 text is turned to hex, e.g. "hi" becomes "aGk=" and then the hex of those four ASCII
     * bytes.
     */
    private String encodeForJs(String input) {
        if (TextUtils.isEmpty(input)) return null;
        String encodeBytes = Base64Codec.encodeBytes(input.getBytes());
        byte[] encodedBytes = encodeBytes.getBytes();
        return JidUtils.getHexString(encodedBytes);
    }

    private void onTransmitArticleClick(View v) {
        // Articles marked as not forwardable are refused with a toast; articleInfo is null for
        // non-article pages.
        if (articleInfo != null && !articleInfo.allowForward) {
            getIBaseActivity().showToast(R.string.prohibit_forward);
            return;
        }
        getIBaseActivity().dismissFullWindowDialog();
        AkeyChatUtils.prepareTransmitArticle(articleInfo, WebViewActivity.this);
    }

    /**
     * Addresses the message to the conversation of the newest BaseChatActivity still alive,
     * scanning from the top of the activity list down to index 1, or to the user's own JID when
     * none is found; a web-share card is built when webShare exists, otherwise a text message with
     * currentUrl.
     */
    private ChatMessage buildShareMessage() {
        List<WeakReference<Activity>> activities = AKApplication.getActivityList();
        String with = null;
        if (activities != null) {
            for (int i = activities.size() - 1; i > 0; i--) {
                Activity activity = activities.get(i).get();
                if (activity instanceof BaseChatActivity) {
                    with = ((BaseChatActivity) activity).getWith();
                    break;
                }
            }
        }
        User me = UserManager.getInstance().getUserMe();
        if (TextUtils.isEmpty(with)) {
            with = me.getJID();
        }
        ChatMessage chatMessage;

        if (webShare != null) {
            ChatMessageBuilder builder =
                    new ChatMessageBuilder()
                            .setChatType("single")
                            .setWith(with)
                            .setMessageContentType("webpage")
                            .setAppId(webShare.getAppId())
                            .setAppName(webShare.getAppName())
                            .setAppIcon(webShare.getAppSmallIcon())
                            .setWebUrl(webShare.getWebUrl())
                            .setWebDes(webShare.getDescription())
                            .setWebThumbUrl(webShare.getWebLogoUrl())
                            .setWebTitle(webShare.getTitle());
            chatMessage = MessageFactory.generateOneShareWebMessage(builder);
        } else {
            chatMessage = MessageFactory.generateOneTextMessage(
                    currentUrl,
                    "single",
                    with,
                    "never_burn",
                    null,
                    EmptyTextProvider.getEmptyString());
        }
        return chatMessage;
    }

    /**
     * Decodes and caches the image on the calling scheduler, then builds an image message from the
     * cached file path with "never_burn".
     */
    private Observable<ChatMessage> createImageMessage(String data) {
        return AkeyChatUtils.getBitmapByBase64DataWithRX(data)
                .flatMap(bm -> AkeyChatUtils.cacheWebViewBitmap(bm, AkeyChatUtils.getMimeTypeByBase64Data(data)))
                .flatMap(fileName -> {
                    ChatMessageBuilder builder = new ChatMessageBuilder();
                    builder.setSrcPath(fileName)
                            .setDestroy("never_burn");
                    return MessageFactory.generateOneImageMessageByRX(builder);
                });
    }

    private void sendTargetsToJs(ArrayList<String> strings) {
        JSONObject mobiRoot = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject group = new JSONObject();
        for (String id : strings) {
            String name = UserManager.getInstance().getUserNameByJid(id);
            boolean isGroup = name.contains("_") && id.contains("@conference.");
            if (isGroup) {
                Group g = GroupManager.getInstance().getGroupBySimpleName(name);
                if (g != null) {
                    JSONObject groupCoNode = new JSONObject();
                    groupCoNode.put("groupname", g.getNickName());
                    JSONObject memberNode = new JSONObject();
                    for (Map.Entry<String, GroupUser> entry : g.getMemberMap().entrySet()) {
                        GroupUser gu = entry.getValue();
                        memberNode.put(gu.getName(), gu.getUserNickname());
                    }
                    groupCoNode.put("memberinfo", memberNode);
                    group.put(name, groupCoNode);
                } else {
                    Log.w(TAG, "g is null:" + name);
                }
            } else {
                User u = UserManager.getInstance().getUserByName(name, false);
                if (u != null) {
                    user.put(u.getName(), u.getNickName());
                } else {
                    Log.w(TAG, "u is null:" + name);
                }
            }
        }
        mobiRoot.put("users", user);
        mobiRoot.put("groups", group);
        callJs("ak_selected_u_g_list", encodeForJs(mobiRoot.toJSONString()));
    }

    private void onChannelInfoClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        if (articleInfo == null) {
            Log.w(TAG, "article is null");
            return;
        }
        AkeyChatUtils.startChannelInfoActivity(this, articleInfo.channelName);
    }

    /**
     * Runs the page's handleAction, e.g. callJs("get_location", "6162") loads javascript:
     * handleAction("get_location","6162"); a null data value is formatted as the text "null".
     */
    private void callJs(String action, String data) {
        webView.loadUrl(String.format("javascript: handleAction(\"%s\",\"%s\")", action, data));
    }

    private boolean isAllowedUrl(String url) {
        if (url == null)
            return false;
        if (url.startsWith(AKApplication.getAsimPackageName() + "://splash/openwith"))
            return true;
        if (url.startsWith("http://"))
            return true;
        if (url.startsWith("https://"))
            return true;
        return false;
    }

    private void transmitImageMessage(PopupWindow popupWindow, String data, View v) {
        popupWindow.dismiss();
        // Unlike transmitImageToCloud, the message is not readdressed here; prepareTransmitMsg
        // picks the target.
        createImageMessage(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ChatMessage>() {

            @Override
            public void onNext(ChatMessage chatMsg) {
                AkeyChatUtils.prepareTransmitMsg(chatMsg, WebViewActivity.this);
            }
        });
    }

    private void onPopupCancelClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    @JavascriptInterface
    public String getCurrentUserInfo() {
        // Returns null unless the current page is judged the user's own.
        if (!showsOwnServerPage()) {
            return null;
        }
        User user = UserManager.getInstance().getUserMe();
        JSONObject userNode = new JSONObject();
        userNode.put("phonenumber", user.getPhone());
        userNode.put("name", user.getNickName());
        userNode.put("idcard", AccountManager.getInstance().getIDNO());
        userNode.put("sex", user.getGender().toLowerCase());
        userNode.put("group", user.getmGroup());
        // Starts with the original head image, then replaces it with the thumbnail when one
        // exists: a key is turned into a download URL, an absolute URL is used as is.
        userNode.put("photo_thumb_url", user.getHeadImgOrignal());
        userNode.put("username", AccountManager.getInstance().getUsername());
        userNode.put("token", AccountManager.getInstance().getAccessToken());
        String threkey = user.getHeadImgThumb();
        if (!TextUtils.isEmpty(threkey)) {
            if (!threkey.startsWith("http")) {
                userNode.put("photo_thumb_url", FileUtil.getDownloadUrlByKey(threkey));
            } else {
                userNode.put("photo_thumb_url", threkey);
            }
        }
        try {
            // The JSON is UTF-8 encoded, base64-encoded, then turned to hex; on failure the page
            // gets a fixed error text instead of null.
            String base64UserInfo = Base64Codec.encodeBytes(userNode.toJSONString().getBytes("utf-8"));
            return EmptyTextProvider.stringToHex(base64UserInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "some error happened";
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    public String getLocation() {
        String location = null;
        // With the permission granted the location returns at once; otherwise this call returns
        // null and the result arrives later through onLocationPermissionResult.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = AKApplication.getLocation();
        } else {
            getIBaseActivity()
                    .requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(this::onLocationPermissionResult);
        }
        return location;
    }

    @JavascriptInterface
    public void getShareTargetsInfo() {
        // When the intent named a share target, that single JID is sent straight back; otherwise
        // the user picks targets in UserListActivity under request code 6, which onActivityResult
        // handles.
        if (!TextUtils.isEmpty(shareName) && !TextUtils.isEmpty(chatType)) {
            String src = null;
            if ("group".equals(chatType)) {
                src = JidUtils.getGroupNameBySimpleName(shareName);
            } else if ("single".equals(chatType)) {
                src = JidUtils.getJidByName(shareName);
            }
            if (TextUtils.isEmpty(src)) {
                Log.w(TAG, "illegal jid");
                return;
            }
            ArrayList<String> jid = new ArrayList<>();
            jid.add(src);
            // Posted because bridge calls arrive off the UI thread.
            webView.post(() -> sendSelectedTargets(jid));
        } else {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("purpose", "broadcast");
            startActivityForResult(intent, 6);
        }
    }

    @JavascriptInterface
    public void handleJSClickEvent(String json) {
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            String action = jsonObject.getString("action");
            String data = jsonObject.getString("data");
            if (TextUtils.isEmpty(action)) {
                Log.w(TAG, "illegal json data:" + json);
                return;
            }
            if ("go_to_channel_info".equals(action)) {
                AkeyChatUtils.startChannelInfoActivity(this, data);
            } else if ("ak-cancel-title".equals(action)) {

                View head = findViewById(R.id.main_head);
                // Posted to the view because this runs on a bridge thread.
                head.post(() -> head.setVisibility(View.GONE));
            } else if ("ak-back".equals(action)) {
                WebViewActivity.this.finish();
            } else if ("ak-phone-call".equals(action) && showsOwnServerPage()) {
                AkeyChatUtils.startCallPhone(getIBaseActivity(), data);
            } else if ("ak-choose-picture".equals(action)) {
                AkeyChatUtils.showDialogChooseImage(getIBaseActivity());
            }
            Log.i(TAG, "js invoke this method and we get action:" +
                    jsonObject.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void invokeAndroidMethodAsync(String action, String actionData) {
        // The signing call blocks this bridge thread; only result code "0" is answered, as
        // "myb-sign-success" on the UI thread, and a failure gives the page no callback.
        if ("myb-sign".equals(action) && showsOwnServerPage()) {
            Result res = AccountManager.getInstance().signWithMYBAPI(actionData);
            if ("0".equals(res.getResultCode())) {
                webView.post(() -> onSignResult(res));
            }
        }
    }

    @JavascriptInterface
    public String invokeAndroidMethodSync(String action, String actionData) {
        if ("myb-sign".equals(action) && showsOwnServerPage()) {
            Result res = AccountManager.getInstance().signWithMYBAPI(actionData);
            if ("0".equals(res.getResultCode())) {
                return res.getResultValue();
            }
        } else if ("set_bottom_navigation_bar".equals(action)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(actionData);
            } catch (Exception e) {
                Log.w(TAG, "set_bottom_navigation_bar JS API action data invalid: " + actionData);
                e.printStackTrace();
            }
            if (jsonObject != null) {
                int switchStatus = jsonObject.getInteger("switch");
                if (switchStatus == 1) {
                    Log.i(TAG, "set_bottom_navigation_bar open the switch");
                    bottomBarEnabled = true;
                } else {
                    Log.i(TAG, "set_bottom_navigation_bar close the switch");
                    bottomBarEnabled = false;
                }
                webView.post(this::updateNavButtons);
            }
        }
        // Every path other than a successful signing returns null.
        return null;
    }

    /**
     * Opens the menu at once and decodes a QR code in the background; the recognise button stays
     * hidden until a non-empty result arrives, and qrCodeResult is cleared first so an earlier
     * image's result cannot be used.
     */
    protected void showImageLongClickMenu(String imageData) {
        qrCodeResult = null;
        // Screen height minus the status bar, so the popup covers the area below it.
        int screenHeight = ScreenUtils.screenHeight() - ScreenUtils.getStatusBarHeight(this);
        View popupContent = getLayoutInflater().inflate(R.layout.popup_image_long_click, null);
        View btnSend = popupContent.findViewById(R.id.btn_send);
        View btnFav = popupContent.findViewById(R.id.btn_favorite);
        View btnSave = popupContent.findViewById(R.id.btn_save);
        View btnRecognise = popupContent.findViewById(R.id.btn_recognise);
        View btnCancel = popupContent.findViewById(R.id.btn_cancel);

        PopupWindow popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight, true);

        btnSend.setOnClickListener(v -> transmitImageMessage(popupWindow, imageData, v));

        btnFav.setOnClickListener(v -> transmitImageToCloud(popupWindow, imageData, v));

        btnCancel.setOnClickListener(v -> popupWindow.dismiss());

        btnSave.setOnClickListener(v -> saveImageFromBase64(popupWindow, imageData, v));

        btnRecognise.setOnClickListener(v -> onQrCodeClick(popupWindow, v));

        btnRecognise.setVisibility(View.GONE);

        AkeyChatUtils.getBitmapByBase64DataWithRX(imageData)
                .flatMap(bm -> QrCodeUtils.readQRCodeInfoFromBitmapByRX(bm))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {

                    @Override
                    public void onNext(String res) {
                        if (!TextUtils.isEmpty(res)) {
                            qrCodeResult = res;
                            btnRecognise.setVisibility(View.VISIBLE);
                        }
                    }
                });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so touches outside can dismiss the popup; older Android
        // versions need one for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        popupContent.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setAnimationStyle(0);
        // Anchored to moreButton and shifted up by its height, so the popup's top meets the
        // anchor's top.
        popupWindow.showAsDropDown(moreButton, 0, -moreButton.getHeight());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Codes 3 and 4 are forwarded under 51426, the code WebChromeHandler also reports
        // cancellations under; for code 4 the image file named by getShotImageNameInWebView is put
        // into the intent as a FileProvider URI, creating an intent when none came back.
        if (requestCode == 3) {
            webView.onActivityResult(51426, resultCode, intent);
        } else if (requestCode == 4) {
            File file = new File(FileUtil.getShotImageNameInWebView());
            if (intent == null)
                intent = new Intent();
            intent.setData(AkeyChatUtils.getUriByFileProvider(this, file));
            webView.onActivityResult(51426, resultCode, intent);
        } else {
            webView.onActivityResult(requestCode, resultCode, intent);
            // Code 6 is the target picker started by getShareTargetsInfo; its chosen list is sent
            // to the page.
            if (resultCode == Activity.RESULT_OK &&
                    requestCode == 6) {
                ArrayList<String> targets = intent.getStringArrayListExtra("aim_user_list");
                sendTargetsToJs(targets);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which is why it precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Outside debug builds FLAG_SECURE keeps the window out of screenshots and recordings.
        if (!AKApplication.isAppDebug()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_webview_layout);
        init();
        if (!isFinishing()) {
            loadPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                webView.destroy();
            }
            if (webView != null) {
                webView.clearHistory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // The file is downloaded in any case, and the user is also offered to open the URL in
        // another browser.
        DownloadFileManager.getInstance().downloadWebFile(url, suggestedFilename);
        getIBaseActivity().showAlertDialog(getString(R.string.open_other_web), getString(R.string.open),
                getString(R.string.cancel), v -> openInExternalBrowser(url, v), v -> onDismissDialogClick(v));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitleStyle();
        webView.onResume();
        // Re-runs the image script 200 ms after resume so images on the shown page can be clicked
        // again.
        webView.postDelayed(this::injectImageClickScript, 200);
    }

    /**
     * Called from the injected image script with the img src; base64 data URIs are saved to a file
     * and opened as a file, other sources open as a web URL when they start with "http" or as a
     * file path otherwise, and the wait dialog is closed on success and on error.
     */
    @JavascriptInterface
    public void openImage(String img) {
        getIBaseActivity().showPGDialog(R.string.please_wait);
        Observable.just(img)
                .flatMap((Function<String, Observable<String>>) path -> {
                    if (img.startsWith("data:") && img.contains("base64,")) {
                        Bitmap bm = AkeyChatUtils.getBitmapByBase64Data(path);
                        String type = AkeyChatUtils.getMimeTypeByBase64Data(path);
                        return AkeyChatUtils.saveWebViewBitmap(bm, type);
                    } else {
                        return Observable.just(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        getIBaseActivity().dismissPGDialog();
                        if (s.startsWith("http")) {
                            AkeyChatUtils.startImageActivityOpenHttp(WebViewActivity.this, s);
                        } else {
                            AkeyChatUtils.startImageActivityOpenFile(WebViewActivity.this, s);
                        }
                    }
                });
    }

    /**
     * Left empty; the WebViewClient installed in loadPage handles page events.
     */
    @Override
    public void onExternalPageRequest(String paramString) {
    }

    @Override
    public void onPageError(int paramInt, String paramString1, String paramString2) {
    }

    @Override
    public void onPageFinished(String paramString) {
    }

    @Override
    public void onPageStarted(String paramString, Bitmap paramBitmap) {
    }

    protected void popupWindow() {
        View contentView;
        // Web purposes get the browser menu (open elsewhere, refresh, send, save to cloud,
        // downloads); articles and fixed pages get the article menu with channel info.
        if ("ak-url".equals(actionType) || "ak-share-web".equals(actionType) || "work-space".equals(actionType) || "bot-menu".equals(actionType)) {
            contentView = getLayoutInflater().inflate(R.layout.open_with_other_browser_popup_layout, null);
            View btnOpen = contentView.findViewById(R.id.ll_open);
            View btnCancel = contentView.findViewById(R.id.tv_cancel);
            View btnRefresh = contentView.findViewById(R.id.ll_refresh);
            View btnTransmit = contentView.findViewById(R.id.ll_transmit);
            View btnCloudShare = contentView.findViewById(R.id.ll_favorite);
            btnTransmit.setOnClickListener(v -> onTransmitPageClick(v));
            btnCloudShare.setOnClickListener(v -> onCloudShareClick(v));
            btnCancel.setOnClickListener(v -> onCancelClick(v));
            btnOpen.setOnClickListener(v -> onOpenInBrowserClick(v));
            btnRefresh.setOnClickListener(v -> onRefreshClick(v));
            View btnDownloadRecord = contentView.findViewById(R.id.ll_download_record);
            btnDownloadRecord.setOnClickListener(v -> onDownloadRecordClick(v));
        } else {
            contentView = getLayoutInflater().inflate(R.layout.article_popup_layout, null);
            View btnTransmit = contentView.findViewById(R.id.ll_transmit);
            View btnCloudShare = contentView.findViewById(R.id.ll_favorite);
            View btnRefresh = contentView.findViewById(R.id.ll_refresh);
            View btnChannelInfo = contentView.findViewById(R.id.ll_check);
            TextView btnCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
            btnTransmit.setOnClickListener(v -> onTransmitArticleClick(v));
            btnCloudShare.setOnClickListener(v -> {
                // Articles not allowed to be forwarded also may not be saved; otherwise the
                // article is wrapped in a message addressed to the user's own JID and saved to the
                // cloud.
                if (articleInfo != null && !articleInfo.allowForward) {
                    getIBaseActivity().showToast(R.string.prohibit_collect);
                    return;
                }
                getIBaseActivity().dismissFullWindowDialog();
                ArrayList<IMMessage.ArticleMsgInfo> list = new ArrayList<>();
                list.add(articleInfo);
                ChatMessage chatMessage = MessageFactory.generateOneArticleMessage(list,
                        "single",
                        JidUtils.getJidByName(AccountManager.getInstance().getUsername()));
                AkeyChatUtils.transmitToAKCloud(chatMessage, getIBaseActivity());
            });
            btnRefresh.setOnClickListener(v -> {
                getIBaseActivity().dismissFullWindowDialog();
                reloadPage();
            });
            btnChannelInfo.setOnClickListener(v -> onChannelInfoClick(v));
            btnCancel.setOnClickListener(v -> onPopupCancelClick(v));
            View btnDownloadRecord = contentView.findViewById(R.id.ll_download_record);
            btnDownloadRecord.setOnClickListener(v -> onDownloadRecordClick(v));
        }
        contentView.setOnClickListener(v -> onPopupCancelClick(v));
        getIBaseActivity().showFullWindowDialog(contentView);
    }

    private void onRefreshClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        reloadPage();
    }

    public void synCookies(Context context, String url, String cookie) {
        // CookieSyncManager.getInstance fails unless createInstance has run first, so this call
        // must come before the sync below.
        CookieSyncManager.createInstance(context);//同步cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }
}
