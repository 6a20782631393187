package listener;

import android.text.Editable;
import android.text.TextWatcher;

import ak.im.ui.view.ClearEditText;

/**
 * Shows a ClearEditText's clear icon while it holds text and hides it when it is empty.
 */
public class ClearTextWatcher implements TextWatcher {
    private final ClearEditText editText;

    public ClearTextWatcher(ClearEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setClearDrawableVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
