/*
 * Demo screen for gateway login and application attribute lookup. The first button logs in to the
 * typed gateway address with the selected certificate's alias and password through AuthAskSupport,
 * inside a DlgWait task, and reports success or the exception's error text in msg. The second
 * button fetches a named attribute from an application address and port and shows it decoded as
 * UTF-8. Certificates are listed as in AuthCertificateActivity, with a blank placeholder when none
 * are found.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import carrot.chat.com.R;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 认证询问
 *
 */
public class AuthLoginActivity extends BaseActivity {

	private EditText gatewayIp;
	private EditText etAppAddress;
	private EditText etAppPort;
	private EditText etCertPWD;
	private EditText property_name;
	private Spinner certListSpinner;
	private TextView resultMsg;
	private MyAdapter adapter = null;
	private List<SelectCertItem> certItemList = null;
	private AuthAskSupport authAskSupport = null;
	/**
	 * Holds the latest login result; it is reset before each attempt so that an earlier success is
	 * not reported again.
	 */
	private boolean flag = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses an empty bind code on the shared context and keeps this support reference, so a
		// later key-store reset in the context does not replace it here.
		authAskSupport = PNXClientContext.getInstance(this, "").createAuthAskSupport();
	}
	
	private void fetchCertList() {
		certItemList = new ArrayList<SelectCertItem>();
		DlgWait wait = new DlgWait();
		wait.ShowWait(this, "请等待。。。", "正在读取证书...", new InterFaceWait() {  
		    public void WaitFucn() {  
		    	List<CertEntry> list = null;
				try {
					list = certSupport.getCertList();
				} catch (PNXClientException e) {
					e.printStackTrace();
				}
		    	if(list != null){
		    		for(int i=0; i<list.size(); i++){
		    			certItemList.add(new SelectCertItem(list.get(i)));
		    		}
		    	}
		    	// The placeholder keeps the spinner non-empty when no certificate is found or
		    	// reading fails.
		    	if(certItemList.size()==0){
		    		certItemList.add(new SelectCertItem());
		    	}
		    }  
		}); 
		adapter = new MyAdapter(this, certItemList);
		certListSpinner.setAdapter(adapter);
		
	}

	@Override
	public void handlerRenderView() {

		fetchCertList();
	}

	@Override
	public void handlerShowMsg() {
		resultMsg.setText(msg);
		msg = "";
	}

	@Override
	public void initView() {
		setContentView(R.array.country_code_list);

		certListSpinner = (Spinner) findViewById(R.drawable.abc_btn_check_to_on_mtrl_000);

		Button authLoginButton = (Button) findViewById(R.drawable.abc_btn_colored_material);
		gatewayIp = (EditText) findViewById(R.drawable.abc_btn_check_material_anim);
		etCertPWD = (EditText) findViewById(R.drawable.abc_btn_check_to_on_mtrl_015);
		resultMsg = (TextView) findViewById(R.drawable.abc_btn_radio_to_on_mtrl_015);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

		authLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msg = "";
				flag = false;
				
			    final DlgWait wait = new DlgWait();
				wait.ShowWait(AuthLoginActivity.this, "请等待。。。", "正在连接网关...", new InterFaceWait() {  
				    public void WaitFucn() {  
				    	SelectCertItem certItem = (SelectCertItem) certListSpinner.getSelectedItem();
						CertEntry certEntry = certItem.getCertEntry();
						String pwd = etCertPWD.getText().toString().trim();
						String gatewayAddress = gatewayIp.getText().toString().trim();
						
						try {
							// A false return without an exception leaves msg as an empty string,
							// so the result view is blanked rather than showing a message.
							flag = authAskSupport.authLogin(
									gatewayAddress, certEntry.getAilas(), pwd);
						} catch (PNXClientException e) {
							e.printStackTrace();
							msg = e.getErrorDesc();
						}
						
						if(flag){
							msg = "身份认证成功！";
						}
				    }  
				}); 
				handler.sendEmptyMessage(2);
		    }
			
		});
		
		
		// These fields serve the attribute lookup, not the login.
		etAppAddress = (EditText) findViewById(R.drawable.abc_btn_default_mtrl_shape);
		etAppPort = (EditText) findViewById(R.drawable.abc_btn_radio_material);
		property_name = (EditText) findViewById(R.drawable.abc_btn_radio_material_anim);
		
		((Button) findViewById(R.drawable.abc_btn_radio_to_on_mtrl_000)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				msg = "";
				String address = etAppAddress.getText().toString().trim();
				String attributeName = property_name.getText().toString().trim();
				String appPort = etAppPort.getText().toString().trim();
				// An empty port field leaves port at 0 and still calls fetchAppAttribute.
				// Non-numeric text ends the click with an error message instead.
				int port = 0;
				if(!CommonUtil.isEmpty(appPort)){
					try {
						port = Integer.parseInt(appPort);
					} catch (NumberFormatException e) {
						msg = "端口格式错误！";
						handler.sendEmptyMessage(2);
						return;
					}
				}
				byte[] attribute = null;
				try {
					// Runs directly in the click handler, with no DlgWait around it. A null result
					// is reported as attribute not found.
					attribute = authAskSupport.fetchAppAttribute(address, port, attributeName);
					if (attribute == null) {
						msg = "没有找到对应属性！";
					} else {
						// UTF-8 is always supported by Java, so the UnsupportedEncodingException
						// branch is not reached in practice.
						msg = new String(attribute, "UTF-8");
					}
				} catch (PNXClientException e) {
					e.printStackTrace();
					msg = e.getErrorDesc();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.d("Attribute MSG",msg);
				handler.sendEmptyMessage(2);
			}
			
		});
	}
}
