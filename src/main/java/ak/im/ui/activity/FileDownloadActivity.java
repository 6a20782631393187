package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.module.WebFileDownloadModel;
import ak.im.utils.AkeyChatUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The files downloaded from web pages (table web_download_record): the ones still downloading
 * ("DEFAULT_FRAGMENT" 0) or the finished ones (1); the title switches between the two, and a
 * finished file opens on a tap.
 */
public class FileDownloadActivity extends SwipeBackActivity {
    private int shown;
    private TextView titleView;
    private TextView emptyView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_layout);
        titleView = findViewById(R.id.media_title);
        emptyView = findViewById(R.id.media_empty);
        listView = findViewById(R.id.media_list);
        titleView.setOnClickListener(v -> show(1 - shown));
        show(getIntent().getIntExtra("DEFAULT_FRAGMENT", 0) == 1 ? 1 : 0);
    }

    private void show(int which) {
        shown = which;
        titleView.setText(which == 1 ? R.string.media_downloaded : R.string.media_downloading);
        List<WebFileDownloadModel> records = loadRecords(which == 1);
        List<String> rows = new ArrayList<>();
        for (WebFileDownloadModel m : records) {
            rows.add(getString(R.string.media_progress, m.name, m.progress));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            WebFileDownloadModel m = records.get(position);
            if (m.downloadStatus == 1) {
                AkeyChatUtils.openFile(this, m.localPath, m.name);
            }
        });
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static List<WebFileDownloadModel> loadRecords(boolean finished) {
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        if (db == null) {
            return new ArrayList<>();
        }
        List<WebFileDownloadModel> list = db.queryForList((c, i) -> {
            WebFileDownloadModel m = new WebFileDownloadModel();
            m.key = c.getString(c.getColumnIndex("key"));
            m.name = c.getString(c.getColumnIndex("name"));
            m.localPath = c.getString(c.getColumnIndex("local_path"));
            m.progress = c.getInt(c.getColumnIndex("progress"));
            m.downloadStatus = c.getInt(c.getColumnIndex("download_status"));
            return m;
        }, "select * from web_download_record where download_status" + (finished ? "=?" : "<>?") + " order by _id desc",
                new String[]{"1"});
        return list == null ? new ArrayList<>() : list;
    }
}
