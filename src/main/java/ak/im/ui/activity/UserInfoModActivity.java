/*
 * Reuses a generic form layout for the editing modes chosen by the integer "mod_type". The key
 * string names the extra that both seeds the first input and carries the edited text back, so the
 * caller reads the result under the same name it passed in. Only mode 2 shows the gender group and
 * the second input and returns gender and remark. Nothing is stored here; the result intent is the
 * only output.
 */
package ak.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import carrot.chat.com.R;

/**
 * Edits fields of a user's info and hands them back (RESULT_OK) to the screen that asked, which
 * stores them. "mod_type" says what is edited:
 * 2: my nickname, gender and signature ("nickname", "gender" with "" for unset, "remark");
 * 8: the remark name of another user ("nicknameremark");
 * any other (the request code of startForResult: email, WeChat, BDS, Thuraya, WhatsApp ids): one
 * text under "extra_default_content".
 */
public class UserInfoModActivity extends SwipeBackActivity {
    private static final String EXTRA_DEFAULT_CONTENT = "extra_default_content";

    public static void startForResult(Activity activity, int requestCode, String defaultContent) {
        Intent intent = new Intent(activity, UserInfoModActivity.class);
        // The request code also becomes mod_type, which picks the mode in onCreate.
        intent.putExtra("mod_type", requestCode);
        // A null default becomes "", so the input starts empty.
        intent.putExtra(EXTRA_DEFAULT_CONTENT, defaultContent == null ? "" : defaultContent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_form);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_edit_info);
        title.setOnClickListener(v -> finish());
        Intent in = getIntent();
        int modType = in.getIntExtra("mod_type", 0);
        EditText first = findViewById(R.id.kscreens_first_input);
        EditText second = findViewById(R.id.kscreens_second_input);
        RadioGroup gender = findViewById(R.id.kscreens_gender);
        first.setVisibility(View.VISIBLE);
        // Mode 2 uses "nickname", mode 8 uses "nicknameremark", and any other value, such as 5,
        // uses extra_default_content.
        String key = modType == 2 ? "nickname" : modType == 8 ? "nicknameremark" : EXTRA_DEFAULT_CONTENT;
        first.setHint(modType == 2 ? R.string.kscreens_nickname_hint : R.string.kscreens_content_hint);
        first.setText(in.getStringExtra(key));
        if (modType == 2) {
            gender.setVisibility(View.VISIBLE);
            String sex = in.getStringExtra("gender");
            // The gender extra is compared with the enum names; an empty or unknown value leaves
            // no button checked.
            if (Akeychat.Sex.Male.toString().equals(sex)) {
                gender.check(R.id.kscreens_male);
            } else if (Akeychat.Sex.Female.toString().equals(sex)) {
                gender.check(R.id.kscreens_female);
            }
            second.setVisibility(View.VISIBLE);
            second.setHint(R.string.kscreens_remark_hint);
            second.setText(in.getStringExtra("remark"));
        }
        TextView save = findViewById(R.id.kscreens_button);
        save.setText(R.string.kscreens_save);
        save.setOnClickListener(v -> {
            Intent data = new Intent();
            // Only the first input is trimmed before it is returned.
            data.putExtra(key, first.getText().toString().trim());
            if (modType == 2) {
                int checked = gender.getCheckedRadioButtonId();
                // With no button checked, "" is returned, which means unset.
                data.putExtra("gender", checked == R.id.kscreens_male ? Akeychat.Sex.Male.toString()
                        : checked == R.id.kscreens_female ? Akeychat.Sex.Female.toString() : "");
                data.putExtra("remark", second.getText().toString());
            }
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
