package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.AkeyChatUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a received folder: the folder under "folder_file_path" when given (a
 * sub-folder), else the unpacked folder under "attachment.file.path.key" ("folder_key" the
 * same). A sub-folder opens in a new screen with the same extras; a file opens as part of the
 * message under "message.im.key": a read-only folder ("only_read") only in the app's own
 * previews, otherwise in any app that opens it.
 */
public class FolderPreviewActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_layout);
        Intent intent = getIntent();
        String dirPath = intent.getStringExtra("folder_file_path");
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = intent.getStringExtra("attachment.file.path.key");
        }
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = intent.getStringExtra("folder_key");
        }
        File dir = new File(dirPath == null ? "" : dirPath);
        File[] children = dir.listFiles();
        List<File> files = children == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(children));
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.isDirectory() ? f.getName() + File.separator : f.getName());
        }
        ((TextView) findViewById(R.id.media_title)).setText(dir.getName());
        findViewById(R.id.media_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = findViewById(R.id.media_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> openEntry(files.get(position)));
    }

    private void openEntry(File f) {
        if (f.isDirectory()) {
            Intent next = new Intent(getIntent());
            next.putExtra("folder_file_path", f.getAbsolutePath());
            startActivity(next);
            return;
        }
        ChatMessage message = MessageManager.getInstance().getOneMessageByUniqueId(getIntent().getStringExtra("message.im.key"));
        if (getIntent().getBooleanExtra("only_read", false)) {
            // The in-app preview needs the message; without it a read-only file stays closed.
            if (message != null) {
                AkeyChatUtils.openFilePreview(this, f.getAbsolutePath(), message);
            }
        } else {
            AkeyChatUtils.openFile(this, f.getAbsolutePath(), message, null);
        }
    }
}
