package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.sdk.manager.MessageManager;
import ak.im.ui.view.FolderPreviewAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.io.File;
import java.util.List;

/**
 * Lists the files of a received folder: the folder under "folder_file_path" when given (a
 * sub-folder), else the unpacked folder under "attachment.file.path.key" ("folder_key" the
 * same), as FolderPreviewAdapter's rows (icon, name, size, time, who sent the folder message
 * "message.im.key"; AkeyChatUtils.listFolderItem: folders first, hidden entries left out). A
 * sub-folder opens in a new screen with the same extras; a file opens as part of that message: a
 * read-only folder ("only_read") only in the app's own previews, otherwise in any app that opens
 * it.
 */
public class FolderPreviewActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_recycler_activity);
        Intent intent = getIntent();
        ChatMessage message = MessageManager.getInstance().getOneMessageByUniqueId(intent.getStringExtra("message.im.key"));
        if (message == null) {
            Log.w("FolderPreviewActivity", "folder message is gone, finish activity.");
            finish();
            return;
        }
        String dirPath = intent.getStringExtra("folder_file_path");
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = intent.getStringExtra("attachment.file.path.key");
        }
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = intent.getStringExtra("folder_key");
        }
        File dir = new File(dirPath == null ? "" : dirPath);
        List<FolderPreviewItem> items = AkeyChatUtils.listFolderItem(dirPath, message);
        ((TextView) findViewById(R.id.main_recycler_title)).setText(dir.getName());
        findViewById(R.id.main_recycler_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.main_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        FolderPreviewAdapter adapter = new FolderPreviewAdapter(this, items, message);
        // The row's FolderPreviewItem is its item view's tag.
        adapter.setMClickListener(v -> openEntry(
                new File(((FolderPreviewItem) list.findContainingItemView(v).getTag()).getPath())));
        list.setAdapter(adapter);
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
