// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), which no registry serves as a jar.
package com.yalantis.ucrop;

import android.app.Activity;
import android.os.Bundle;

/** The crop screen. No cropping UI is available: it closes at once with RESULT_CANCELED. */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
