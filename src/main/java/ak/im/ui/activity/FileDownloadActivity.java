/*
 * Adds both download lists to one container the first time, then shows one and hides the other. A
 * tap on the title switches between the downloading list (0) and the downloaded list (1).
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import carrot.chat.com.R;

/**
 * The files downloaded from web pages (table web_download_record) in two DownloadFragments: the
 * ones still downloading ("DEFAULT_FRAGMENT" 0) and the finished ones (1); the title switches
 * between the two. Both lists stay registered with DownloadFileManager while the screen is open.
 */
public class FileDownloadActivity extends SwipeBackActivity {
    static final String TAG_DOWNLOADING = "downloading";
    static final String TAG_DOWNLOADED = "downloaded";
    private int shown;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_download_layout);
        titleView = findViewById(R.id.download_title);
        // 1 - shown flips 0 to 1 and 1 to 0.
        titleView.setOnClickListener(v -> show(1 - shown));
        FragmentManager fragments = getSupportFragmentManager();
        // After a recreation the fragment manager restores both tagged fragments, so they are
        // added only when they are missing. commitNow lets show find them by tag straight away.
        if (fragments.findFragmentByTag(TAG_DOWNLOADING) == null) {
            DownloadFragment downloading = new DownloadFragment();
            downloading.setType(0);
            DownloadFragment downloaded = new DownloadFragment();
            downloaded.setType(1);
            fragments.beginTransaction()
                    .add(R.id.download_fragment_container, downloading, TAG_DOWNLOADING)
                    .add(R.id.download_fragment_container, downloaded, TAG_DOWNLOADED)
                    .commitNow();
        }
        // Any extra value other than 1, including a missing one, opens the downloading list.
        show(getIntent().getIntExtra("DEFAULT_FRAGMENT", 0) == 1 ? 1 : 0);
    }

    private void show(int which) {
        // The shown list is kept only in this field, so a recreated screen starts again from the
        // intent extra.
        shown = which;
        titleView.setText(which == 1 ? R.string.media_downloaded : R.string.media_downloading);
        FragmentManager fragments = getSupportFragmentManager();
        fragments.beginTransaction()
                .show(fragments.findFragmentByTag(which == 1 ? TAG_DOWNLOADED : TAG_DOWNLOADING))
                .hide(fragments.findFragmentByTag(which == 1 ? TAG_DOWNLOADING : TAG_DOWNLOADED))
                .commitNow();
    }
}
