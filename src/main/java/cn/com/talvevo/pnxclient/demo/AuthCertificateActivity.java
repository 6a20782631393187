/*
 * Demo screen that lists stored certificates in a spinner. For the selected certificate, a typed
 * password and an application id, it asks AuthenticationSupport for an authentication credential
 * and shows either the credential or the support's error text. A second button forwards that
 * credential to RequestAppServer. certSupport, msg and handler are inherited, since this class
 * does not declare them.
 */
package cn.com.talvevo.pnxclient.demo;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import carrot.chat.com.R;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份认证
 *
 */
public class AuthCertificateActivity extends BaseActivity {

	private EditText etAppId;
	private EditText etCertPWD;
	private Spinner certListSpinner;
	private TextView resultMsg;
	private MyAdapter adapter = null;
	private List<SelectCertItem> certItemList = null;
	private String authCredential = null;
	private AuthenticationSupport authenticationSupport =  null;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes an empty bind code, which also replaces the bind stored in the shared singleton.
		// The support reference is kept here, so a later key-store reset in the context does not
		// replace it.
		authenticationSupport = PNXClientContext.getInstance(this, "").createAuthenticationSupport();
	}
	
	private void fetchCertList() {
		// The adapter is given this same list object, which WaitFucn fills. A failed lookup is
		// printed and leaves list null.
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
		    	// A blank SelectCertItem keeps the spinner non-empty when no certificate is found
		    	// or reading fails.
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
		setContentView(R.array.lunar_first_of_month);

		certListSpinner = (Spinner) findViewById(R.drawable.abc_btn_switch_to_on_mtrl_00012);

		Button authCredentialButton = (Button) findViewById(R.drawable.abc_cab_background_top_material);
		etCertPWD = (EditText) findViewById(R.drawable.abc_btn_check_to_on_mtrl_015);
		etAppId = (EditText) findViewById(R.drawable.abc_cab_background_internal_bg);
		resultMsg = (TextView) findViewById(R.drawable.abc_btn_radio_to_on_mtrl_015);
		resultMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

		authCredentialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msg = "";
				// Cleared before each attempt so that the forward button never sends a credential
				// from an earlier run.
				authCredential = null;
				final DlgWait wait = new DlgWait();
				wait.ShowWait(AuthCertificateActivity.this, "请等待。。。", "正在生成认证服务请求报文...", new InterFaceWait() {  
				    public void WaitFucn() {  
						SelectCertItem certItem = (SelectCertItem) certListSpinner.getSelectedItem();
						CertEntry certEntry = certItem.getCertEntry();
						String pwd = etCertPWD.getText().toString().trim();
						String appId = etAppId.getText().toString().trim();
						try {
							authCredential = authenticationSupport.createAuthCredential(certEntry.getAilas(),
									pwd, appId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If createAuthCredential threw or returned null, the support's own error
						// description is shown instead.
						if (authCredential != null) {
							msg = authCredential;
						} else {
							msg = authenticationSupport.getErrorDesc();
						}
				    }
				});
				handler.sendEmptyMessage(2);
		    }
			
		});

		((Button) findViewById(R.drawable.abc_cab_background_top_mtrl_alpha)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Does nothing until a credential has been created.
				if(authCredential == null){
					return ;
				}
				Intent intent = new Intent(AuthCertificateActivity.this, RequestAppServer.class);
				// The credential travels inside a Bundle stored under Intent.EXTRA_INTENT with key
				// "authCredential", so the receiving activity must unpack it from there.
				Bundle bundle = new Bundle();
				bundle.putString("authCredential", authCredential);
				intent.putExtra(Intent.EXTRA_INTENT, bundle);
				startActivity(intent);
			}

		});
	}
}
