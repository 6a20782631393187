package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import carrot.chat.com.R;

/**
 * The CA-certificate request form (CertManageActivity, as MineFragment opens it): what the fields
 * let through while typing, and the hint the PIN's Done shows for a missing field or an ID number
 * that is not valid; a complete form shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class CertManageTest {

    @Test
    public void formIsCheckedWhenThePinIsDone() {
        CertManageActivity form = Robolectric.buildActivity(CertManageActivity.class).setup().get();
        EditText name = form.findViewById(R.id.et_name);
        EditText phone = form.findViewById(R.id.et_phone);
        EditText idNo = form.findViewById(R.id.et_id_no);
        EditText pin = form.findViewById(R.id.et_pin);
        TextView hint = form.findViewById(R.id.tv_error_hint);

        phone.setText("13800000001x");
        assertEquals("13800000001", phone.getText().toString());
        pin.setText("a1b2c3");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(form.getString(R.string.name_code_empty_hint), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());

        name.setText("张三");
        idNo.setText("110105194912310021");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(form.getString(R.string.id_code_error_hint), hint.getText().toString());

        idNo.setText("11010519491231002X");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, hint.getVisibility());
    }
}
