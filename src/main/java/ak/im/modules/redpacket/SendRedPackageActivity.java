/*
 * Opens a web page for sending a red packet into a chat. start packs the target id and an optional
 * session string into the Intent, and onCreate reads them back to build the page URL from the
 * server's red packet base URL. The access token travels in a request header rather than in the
 * URL.
 */
package ak.im.modules.redpacket;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.SwipeBackActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import carrot.chat.com.R;

/**
 * Sends a red packet (points envelope) into a chat: the red packet service (the server's
 * red_packet_base_url, reached with the user's access token) shows its send page for the chat's
 * target and session.
 */
public class SendRedPackageActivity extends SwipeBackActivity {

    private static final String EXTRA_TARGET = "red_packet_target";
    private static final String EXTRA_SESSION = "red_packet_session";

    /**
     * host supplies both the Context for the Intent and the Activity that launches it;
     * sessionExtra may be null.
     */
    public static void start(IBaseActivity host, String targetId, String sessionExtra) {
        Intent intent = new Intent(host.getContext(), SendRedPackageActivity.class);
        intent.putExtra(EXTRA_TARGET, targetId);
        intent.putExtra(EXTRA_SESSION, sessionExtra);
        host.getActivity().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_b_red_packet);
        WebView webView = findViewById(R.id.rest_b_red_packet_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Uri.Builder url = Uri.parse(AppConfigManager.getInstance().getServer().getRedPacketBaseUrl()).buildUpon()
                .appendQueryParameter("target", getIntent().getStringExtra(EXTRA_TARGET));
        String session = getIntent().getStringExtra(EXTRA_SESSION);
        // For example, target "t1" with session "s1" yields base?target=t1&session=s1, and with no
        // session only target is appended.
        if (session != null) {
            url.appendQueryParameter("session", session);
        }
        webView.loadUrl(url.build().toString(),
                Collections.singletonMap("X-Access-Token", AppConfigManager.getInstance().getAccessToken()));
    }
}
