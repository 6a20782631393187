/*
 * Keeps one internal WebViewClient, ListeningClient, installed for good. It reports page start,
 * finish, main-frame errors and non-web links to the Listener, then hands each call to the
 * caller's client if one was set, or else to the base behaviour. loadUrl merges the stored headers
 * into every request. A page's file chooser runs through one pending callback pair:
 * onShowFileChooser or selfDefineImageChoose stores it, the host activity launches a picker, and
 * onActivityResult answers the pair and clears it. ChromeClient is an inner class and shares the
 * activity reference and these callback fields with the view.
 */
package ak.im.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that:
 * <ul>
 * <li>sends the headers given to {@link #addHttpHeader(String, String)} with every loadUrl;</li>
 * <li>reports page start/finish/error, downloads and links to other apps to a {@link Listener};</li>
 * <li>lets pages pick files: a {@link ChromeClient} opens the system picker through the activity
 * given to {@link #setListener(Activity, Listener)} (or the caller opens its own picker after
 * {@link #selfDefineImageChoose(ValueCallback, ValueCallback)}), and the pick comes back through
 * {@link #onActivityResult(int, int, Intent)} with {@link #REQUEST_CODE_FILE_PICKER};</li>
 * <li>plays video full screen through a {@link ChromeClient}.</li>
 * </ul>
 * A WebViewClient set by the caller still receives every call; this view only listens in.
 */
public class AdvancedWebView extends WebView {
    /**
     * Picker results must come back to onActivityResult with this code, since any other code is
     * ignored there. A host that starts its own picker has to use it too.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    /** Page events, in the WebViewClient's terms. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        /** A link with a scheme other than http(s), file, data, javascript or about. */
        void onExternalPageRequest(String url);
    }

    /** Told when a video enters or leaves full screen. */
    public interface FullscreenListener {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Default headers, one value per name: adding a name again replaces its value. When the map is
     * empty, loadUrl(String) sends no header map at all.
     */
    private final Map<String, String> httpHeaders = new HashMap<>();
    /**
     * Held weakly so the view does not keep its activity alive. Once the activity is gone,
     * onShowFileChooser declines the request.
     */
    private WeakReference<Activity> activity;
    private Listener listener;
    /**
     * The caller's client from setWebViewClient. When it is null, ListeningClient falls back to
     * the base WebViewClient behaviour.
     */
    private WebViewClient customWebViewClient;
    /**
     * Pending chooser answer in single-Uri form. At most one pair is pending, because each new
     * request first answers the old pair with null.
     */
    private ValueCallback<Uri> fileUploadCallbackFirst;
    /**
     * Pending chooser answer in Uri-array form, which is the form
     * WebChromeClient.onShowFileChooser hands over.
     */
    private ValueCallback<Uri[]> fileUploadCallbackSecond;

    public AdvancedWebView(Context context) {
        super(context);
        init(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here. A Context that is an Activity becomes the default host for file
     * pickers, so setListener is only needed to change it.
     */
    private void init(Context context) {
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        // super is called on purpose: the overridden setWebViewClient only stores the caller's
        // client, so ListeningClient stays the client WebView really calls.
        super.setWebViewClient(new ListeningClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                // The file name is guessed from the URL, Content-Disposition and MIME type. With
                // no Listener set, the download request is dropped.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                listener.onDownloadRequested(url, fileName, mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        // A null activity clears the host, after which file choosers from pages are declined.
        this.activity = activity == null ? null : new WeakReference<>(activity);
        this.listener = listener;
    }

    /** Sent with every later loadUrl call. */
    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is stored, not installed; ListeningClient forwards every call to it.
        customWebViewClient = client;
    }

    @Override
    public void loadUrl(String url) {
        // With no stored headers the plain load is used; otherwise the stored map is sent along.
        if (httpHeaders.isEmpty()) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, httpHeaders);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // The stored map is copied so it is not changed. The call's own headers go in last and win
        // on a clash: stored X=1 with given X=2 sends X=2. A null map sends only the stored
        // headers.
        Map<String, String> headers = new HashMap<>(httpHeaders);
        if (additionalHttpHeaders != null) {
            headers.putAll(additionalHttpHeaders);
        }
        super.loadUrl(url, headers);
    }

    /**
     * Keeps the page's file-chooser callbacks; the caller opens its own picker and hands the
     * result to {@link #onActivityResult(int, int, Intent)} with {@link #REQUEST_CODE_FILE_PICKER}.
     */
    public void selfDefineImageChoose(ValueCallback<Uri> single, ValueCallback<Uri[]> multiple) {
        // Any earlier pending callbacks are answered with null first, so a page is never left
        // waiting on a chooser that was replaced.
        cancelPendingFileChooser();
        fileUploadCallbackFirst = single;
        fileUploadCallbackSecond = multiple;
    }

    /**
     * A null value tells the page nothing was picked. Each field is cleared so every callback is
     * answered only once.
     */
    private void cancelPendingFileChooser() {
        if (fileUploadCallbackFirst != null) {
            fileUploadCallbackFirst.onReceiveValue(null);
            fileUploadCallbackFirst = null;
        }
        if (fileUploadCallbackSecond != null) {
            fileUploadCallbackSecond.onReceiveValue(null);
            fileUploadCallbackSecond = null;
        }
    }

    /** Hands a file pick ({@link #REQUEST_CODE_FILE_PICKER}) back to the page; other codes are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER) {
            return;
        }
        // Stays null when the pick was cancelled, the intent is missing, or the intent has neither
        // ClipData items nor a data URI. Both callbacks then get null.
        Uri[] picked = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Several picks arrive as ClipData, while a single pick may come only through getData.
            // For example, three chosen files give a three-element array, and the single-Uri
            // callback takes just the first.
            ClipData clip = intent.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                picked = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked[i] = clip.getItemAt(i).getUri();
                }
            } else if (intent.getData() != null) {
                picked = new Uri[]{intent.getData()};
            }
        }
        // Both forms are answered and then cleared, so a result that arrives with nothing pending
        // does nothing.
        if (fileUploadCallbackFirst != null) {
            fileUploadCallbackFirst.onReceiveValue(picked == null ? null : picked[0]);
            fileUploadCallbackFirst = null;
        }
        if (fileUploadCallbackSecond != null) {
            fileUploadCallbackSecond.onReceiveValue(picked);
            fileUploadCallbackSecond = null;
        }
    }

    private static boolean isInternalScheme(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("data:") || lower.startsWith("javascript:") || lower.startsWith("about:")
                || lower.startsWith("blob:");
    }

    /** Passes every call on to the caller's WebViewClient and tells the Listener. */
    private class ListeningClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The Listener hears the event before the caller's client does.
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
            if (customWebViewClient != null) {
                customWebViewClient.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
            if (customWebViewClient != null) {
                customWebViewClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures count as a page error. A failed image or script inside the
            // page reaches only the clients.
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }
            if (customWebViewClient != null) {
                customWebViewClient.onReceivedError(view, request, error);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // No Listener event here: handling the certificate error is left entirely to the
            // caller's client or the base class.
            if (customWebViewClient != null) {
                customWebViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Whatever the caller's client returns is used, null included. The base class is asked
            // only when no caller's client is set.
            if (customWebViewClient != null) {
                return customWebViewClient.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // The Listener is told about a non-web link, but the return value, and so whether
            // WebView loads the link, still comes from the caller's client or the base class.
            if (!isInternalScheme(url)) {
                if (listener != null) {
                    listener.onExternalPageRequest(url);
                }
            }
            if (customWebViewClient != null) {
                return customWebViewClient.shouldOverrideUrlLoading(view, request);
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * The chrome client for this view: it shows a page's full-screen video in videoLayout in place
     * of nonVideoLayout (telling the FullscreenListener), and answers a page's file chooser with
     * the system picker.
     */
    public class ChromeClient extends WebChromeClient {
        /**
         * Either layout may be null; the matching show or hide step is then skipped.
         */
        private final View nonVideoLayout;
        private final ViewGroup videoLayout;
        private FullscreenListener fullscreenListener;
        /**
         * The full-screen view now shown. Non-null means full screen is active.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        public ChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
            this.nonVideoLayout = nonVideoLayout;
            this.videoLayout = videoLayout;
        }

        public void setOnToggledFullscreen(FullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view is allowed at a time, so a second request is refused by
            // telling its callback at once that it is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            if (nonVideoLayout != null) {
                nonVideoLayout.setVisibility(View.INVISIBLE);
            }
            if (videoLayout != null) {
                // The video fills videoLayout, which takes the place of the hidden page layout on
                // screen.
                videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.setVisibility(View.VISIBLE);
            }
            if (fullscreenListener != null) {
                fullscreenListener.toggledFullscreen(true);
            }
        }

        @Override
        public void onHideCustomView() {
            // With no full-screen view shown there is nothing to undo, so a repeated hide changes
            // nothing.
            if (customView == null) {
                return;
            }
            if (videoLayout != null) {
                videoLayout.removeView(customView);
                videoLayout.setVisibility(View.INVISIBLE);
            }
            if (nonVideoLayout != null) {
                nonVideoLayout.setVisibility(View.VISIBLE);
            }
            // The WebView is told the view is gone before the fields are cleared and the
            // FullscreenListener hears false.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            customView = null;
            customViewCallback = null;
            if (fullscreenListener != null) {
                fullscreenListener.toggledFullscreen(false);
            }
        }

        @SuppressLint("QueryPermissionsNeeded")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning false declines the request and leaves filePathCallback unused, which is
            // the WebChromeClient rule. This happens when there is no live host activity or no
            // params to build the picker intent from.
            Activity host = activity == null ? null : activity.get();
            if (host == null || fileChooserParams == null) {
                return false;
            }
            // Stores the callback in the array slot after answering any earlier request with null.
            selfDefineImageChoose(null, filePathCallback);
            try {
                // The host must pass its result to onActivityResult for the answer to reach the
                // page.
                host.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null),
                        REQUEST_CODE_FILE_PICKER);
            } catch (ActivityNotFoundException e) {
                // With no picker app available, the stored callback is dropped unanswered, because
                // returning false means the WebView does not wait on it.
                fileUploadCallbackSecond = null;
                return false;
            }
            return true;
        }
    }
}
