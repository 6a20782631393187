/*
 * Shows a single text field whose meaning is chosen by the "purpose" extra: "input_enterprise_ip"
 * edits the enterprise address, and "input_remark" edits a remark for a friend request. init
 * prefills the field according to the purpose and sets up the confirm button. Confirm either
 * stores the IP in the "enterprise_config" preferences and posts an EnterpriseChosenEvent, or
 * returns the remark with RESULT_OK. Back and the title button return RESULT_CANCELED. The soft
 * keyboard listener limits the field to 5 lines while the keyboard is open and 10 while it is
 * closed.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.ResourceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.event.EnterpriseChosenEvent;

import carrot.chat.com.R;

import listener.SoftKeyboardListener;

/*
 * 用来输入各种需要内容的功能
 *
 * 比如我们自己修改IP地址的界面
 * 比如邀请用户输入备注的界面
 * 如果有其他的，依此类推
 */
public class InputContentActivity extends SwipeBackActivity {
    /**
     * Read from the "purpose" extra. Any value other than the two known ones leaves the field
     * blank and makes confirm do nothing.
     */
    private String purpose;

    private TextView titleBackView = null;
    private Button confirmButton = null;
    private EditText inputView = null;

    /**
     * Stores the enterprise address under "enterpriser_info_key" when the purpose is the IP
     * setting.
     */
    private SharedPreferences prefs;

    protected void init()
    {
        Intent intent = getIntent();
        if(intent!=null)
        {
            purpose = intent.getStringExtra("purpose");
        }
        prefs = getSharedPreferences("enterprise_config", Context.MODE_PRIVATE);

        titleBackView = (TextView)findViewById(R.id.tv_title_back);
        inputView = (EditText)findViewById(R.id.input_txt);
        confirmButton = (Button)findViewById(R.id.input_cfm_btn);

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancelling returns RESULT_CANCELED with an empty intent and hides the keyboard
                // before finishing.
                setResult(Activity.RESULT_CANCELED,intent);
                getIBaseActivity().closeInput();
                InputContentActivity.this.finish();
            }
        });
        //以下是目标为企业ip设置的初始化工作
        if ("input_enterprise_ip".equals(purpose))
        {
            titleBackView.setText(ResourceUtils.getString(context,R.string.set_enterprise_ip));
            inputView.setHint(ResourceUtils.getString(context,R.string.input_enterprise_ip_hint));
            String localIp = EnterpriseManager.getLocalEnterpriseIPAddress();
            // Prefilling only happens when an address is already stored locally. The cursor is
            // then placed after its last character.
            if(!TextUtils.isEmpty(localIp))
            {
                inputView.setText(localIp);
                inputView.setSelection(localIp.length());
            }
        }
        //加好友时设置备注
        else if ("input_remark".equals(purpose)){
            titleBackView.setText(ResourceUtils.getString(context,R.string.apply_info_query));
            // The caller can pass an initial remark under the same key that the result uses. It is
            // shown with the cursor at its end.
            String initContent = getIntent().getStringExtra("input_content_key");
            //检查是否设置有初始值
            if(!TextUtils.isEmpty(initContent))
            {
                inputView.setText(initContent);
                inputView.setSelection(initContent.length());
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("input_enterprise_ip".equals(purpose)){
                    String input = inputView.getText().toString();
                    //commit to preference
                    prefs.edit().putString("enterpriser_info_key",input).commit();
                    //post the event next activity need
                    EventBusHelper.sendEvent(new EnterpriseChosenEvent(input));
                    InputContentActivity.this.finish();
                }
                //好友备注情况
                else if("input_remark".equals(purpose)){
                    String inputText = inputView.getText().toString();
                    // Empty text passes through and is returned as an empty remark. Text longer
                    // than 100 characters is rejected: for example, 120 characters shows the
                    // overflow toast with 120 and keeps the screen open.
                    if(!TextUtils.isEmpty(inputText)){
                        int length = inputText.length();
                        if(length>100){
                            getIBaseActivity().showToast(String.format(ResourceUtils.getString(context,R.string.apply_info_remark_overflow_hint), length));
                            return ;
                        }
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("input_content_key", inputText);
                    // The remark comes back under "input_content_key" with RESULT_OK.
                    setResult(Activity.RESULT_OK, resultIntent);
                    getIBaseActivity().closeInput();
                    InputContentActivity.this.finish();
                }
            }
        });

        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardClose() {
                // When the keyboard closes, the field may grow back to 10 lines.
                inputView.setMaxLines(10);
            }
            @Override
            public void softKeyboardOpen() {
                inputView.setMaxLines(5);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pressing back also reports RESULT_CANCELED to the caller.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_content_layout);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, whichever way it is left.
        getIBaseActivity().closeInput();
    }
}
