/*
 * Validates the ID number read from an IdCardView and shows a toast when it fails, returning 0
 * when valid, 1 when it is empty or shorter than 18 characters, and 2 when the format check fails.
 */
package app.approval.details;

import ak.im.utils.StringResUtils;

import android.text.TextUtils;

import ui.IdCardView;

import carrot.chat.com.R;

import contract.IdCardCheck;

public class IdCardChecker implements IdCardCheck {

    private IdCardView view;

    public IdCardChecker(IdCardView view){
        this.view = view;
    }

    @Override
    public short checkIDNO() {
        String id = view.getIDNO();
        if(TextUtils.isEmpty(id)){
            view.showToastView(StringResUtils.getStrByResId(R.string.illegal_id_no_len));
            return 1;
        }
        // Strings of 18 or more characters pass this check, so a 19-character value fails the
        // whole-string regex below and returns 2, not 1.
        if(id.length() < 18){
            view.showToastView(StringResUtils.getStrByResId(R.string.illegal_id_no_len));
            return 1;
        }
        if(!id.matches("\\d{17}[0-9xX]")){
            view.showToastView(StringResUtils.getStrByResId(R.string.illegal_id_no));
            return 2;
        }
        return 0;
    }
}
