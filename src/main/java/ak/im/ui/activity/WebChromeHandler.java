/*
 * Drives WebViewActivity's AdvancedWebView chrome events: it turns page-load progress into the
 * progress bar's width, copies the page title into the title view for some purposes, and sends
 * image file-chooser requests to the app's own image dialog. It reads the activity's
 * package-private fields (webView, progressBar, titleView, actionType, fileName) at callback time,
 * so they must already be set when callbacks begin. A cancelled image dialog is reported under
 * request code 51426, the same code WebViewActivity.onActivityResult uses when passing picked
 * images on to the webView.
 */
package ak.im.ui.activity;

import ak.im.ui.view.AdvancedWebView;
import ak.im.utils.AkeyChatUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class WebChromeHandler extends AdvancedWebView.ChromeClient {
    final WebViewActivity activity;

    WebChromeHandler(WebViewActivity activity,
                     AdvancedWebView webView,
                     View nonVideoLayout,
                     ViewGroup videoLayout) {
        // ChromeClient is an inner class of AdvancedWebView, so this qualified super call makes
        // the given webView its enclosing instance; a null webView fails here.
        webView.super(nonVideoLayout, videoLayout);
        this.activity = activity;
    }

    private void onFileChooserCancelled(DialogInterface d) {
        activity.webView.onActivityResult(51426, Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Scales progress 0–100 to the screen width, e.g. 50 on a 1080 px screen gives 540 px.
        int width = (int) (newProgress / 100.0f * activity.mScreenWidth);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.progressBar.getLayoutParams();
        lp.width = width;
        activity.progressBar.setLayoutParams(lp);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A non-empty fileName means loadPage opened a local file, and its name stays as the title
        // instead of the document's own title.
        if (("ak-url".equals(activity.actionType) || "ak-share-web".equals(activity.actionType)
                || "work-space".equals(activity.actionType) || "bot-menu".equals(activity.actionType))
                && TextUtils.isEmpty(activity.fileName)) {
            activity.titleView.setText(title);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning false leaves console messages to the default handling.
        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (Build.VERSION.SDK_INT >= 21 && fileChooserParams != null) {
            if (fileChooserParams.getAcceptTypes()[0].startsWith("image")) {
                // The callback is handed to the webView before the dialog opens, so the later
                // result (or the cancel below) can reach it; returning true tells WebView the app
                // will answer it.
                activity.webView.selfDefineImageChoose(null, filePathCallback);
                AkeyChatUtils.showDialogChooseImage(activity.getIBaseActivity(), this::onFileChooserCancelled);
                return true;
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
