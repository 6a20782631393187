// Stand-in for the pjsip (pjsua2) VoIP layer's CallActivity (org.pjsip.pjsua2.app), native code no registry serves.
package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.os.Bundle;

/** The call screen. VoIP is not available: it closes at once with RESULT_CANCELED. */
public class CallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
