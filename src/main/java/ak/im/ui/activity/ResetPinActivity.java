/*
 * Reuses a generic form layout and reveals its two inputs, then checks them on save. An empty
 * first entry or a mismatch each show a message in the hint text and keep the screen open.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import ak.im.module.AKTextInputFilter;
import carrot.chat.com.R;

/**
 * Sets a new PIN for the certificate: typed twice, up to 10 letters or digits (the PIN rule of
 * CertManageActivity). When both match, the PIN goes back as "pin" (RESULT_OK).
 */
public class ResetPinActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_form);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_reset_pin);
        title.setOnClickListener(v -> finish());
        EditText pin = pinInput(R.id.kscreens_first_input, R.string.kscreens_new_pin_hint);
        EditText repeat = pinInput(R.id.kscreens_second_input, R.string.kscreens_repeat_pin_hint);
        TextView hint = findViewById(R.id.kscreens_text);
        TextView save = findViewById(R.id.kscreens_button);
        save.setText(R.string.kscreens_save);
        save.setOnClickListener(v -> {
            // Both entries are trimmed before comparing; the second one needs no empty check
            // because it must equal the non-empty first.
            String first = pin.getText().toString().trim();
            if (first.isEmpty()) {
                hint.setText(R.string.pin_code_empty_hint);
                hint.setVisibility(View.VISIBLE);
            } else if (!first.equals(repeat.getText().toString().trim())) {
                hint.setText(R.string.kscreens_pin_mismatch);
                hint.setVisibility(View.VISIBLE);
            } else {
                // The trimmed PIN is handed back to the caller in the result and is not stored
                // here.
                setResult(RESULT_OK, new Intent().putExtra("pin", first));
                finish();
            }
        });
    }

    /**
     * Makes one input visible as a masked text field; the length filter caps it at 10 characters,
     * and AKTextInputFilter's filter limits which characters can be typed.
     */
    private EditText pinInput(int id, int hint) {
        EditText input = findViewById(id);
        input.setVisibility(View.VISIBLE);
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), AKTextInputFilter.numberAlphaBetFilter()});
        return input;
    }
}
