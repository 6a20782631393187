// Stand-in for the QR-code scanner activity (com.zxing.CaptureActivity), which the first commit lacks and no registry serves.
package com.zxing;

import android.app.Activity;
import android.os.Bundle;

/** The camera QR scanner. No camera scan is available: it closes at once with RESULT_CANCELED. */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
