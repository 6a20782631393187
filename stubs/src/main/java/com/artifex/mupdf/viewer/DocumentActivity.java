// Stand-in for MuPDF's document viewer activity (com.artifex.mupdf.viewer), native code no registry serves.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.os.Bundle;

/** The PDF/XPS/EPUB viewer. No renderer is available: it closes at once with RESULT_CANCELED. */
public class DocumentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
