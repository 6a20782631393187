package ak.im.ui.activity;

import android.os.Bundle;

import app.fragments.ArticleListFragment;

import carrot.chat.com.R;

/**
 * The articles of one channel: hosts ArticleListFragment, which reads the channel id from this
 * screen's intent ("12CFF710F2357181").
 */
public class ArticleListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.media_fragment_container, new ArticleListFragment()).commit();
        }
    }
}
