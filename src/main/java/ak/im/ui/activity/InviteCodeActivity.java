/*
 * Builds the current user's invite code and lets the user share it. The code is a QRCodeShareInfo
 * holding their JID, an expiry of -1 and auto add friend set on, encoded as URL-safe Base64
 * without line breaks. It is shown under the display name and shared as plain text through the
 * system chooser. With no current user the screen closes before anything is built.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;

/**
 * Shows the user's invite code: a QRCodeShareInfo naming the user as share user, with no expiry
 * (-1) and auto add friend, as URL-safe base64 text, which can be shared.
 */
public class InviteCodeActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_invite_code);
        title.setOnClickListener(v -> finish());
        final User me = UserManager.getInstance().getUserMe();
        if (me == null) {
            finish();
            return;
        }
        Akeychat.QRCodeShareInfo info = Akeychat.QRCodeShareInfo.newBuilder()
                .setShareuser(me.getJID())
                .setExpiredtime(-1)
                .setAutoAddFriend(true)
                .build();
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP leaves out line breaks, so
        // the code is one unbroken token.
        final String code = Base64.encodeToString(info.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        ((TextView) findViewById(R.id.people_name)).setText(me.getDisplayName());
        ((TextView) findViewById(R.id.people_detail)).setText(code);
        Button share = findViewById(R.id.people_primary);
        share.setVisibility(View.VISIBLE);
        share.setText(R.string.people_share);
        // The share text is exactly the encoded code shown on screen, captured once when the
        // screen is created.
        share.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, code);
            startActivity(Intent.createChooser(send, getString(R.string.people_share)));
        });
    }
}
