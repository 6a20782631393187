/*
 * A chooser dialog listing apps that can open a file. The caller sets the adapter, file type and
 * Uri, then calls show; the first show builds a DialogHolder, which creates, shows and lays out an
 * AlertDialog, and later calls re-show that same dialog. In the list, a first tap selects an app
 * and a second tap on the selected app opens the file once. The Always and Only once buttons open
 * with the current selection, Always passing true to handleSelectAppForOpenFile. Opening casts the
 * context to Activity.
 */
package ak.im.ui.view;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.Log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import carrot.chat.com.R;

public class OpenFileDialog {

    private AlertDialog alertDialog;
    private Context context;
    private String fileType;

    public AppChooserAdapter getmAdapter() {
        return adapter;
    }

    public void setmAdapter(AppChooserAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Must be set before the first show, which binds it to the list; a later replacement is not
     * shown by the existing list.
     */
    private AppChooserAdapter adapter;
    DialogHolder dialogHolder;

    /**
     * True once the dialog has been built; show then only re-displays it.
     */
    private boolean shown = false;

    String TAG = "OpenFileDialog";

    public void setType(String type) {
        this.fileType = type;
    }

    public void setUri(Uri uri) {
        this.fileUri = uri;
    }

    /**
     * Read at click time, so setUri and setType still take effect after the dialog is built.
     */
    private Uri fileUri;

    public OpenFileDialog(Context context) {
        this.context = context;
    }

    public void show() {
        if (shown) {
            alertDialog.show();
            return;
        }
        dialogHolder = new DialogHolder();
        shown = true;
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    private class DialogHolder {

        private Window window;

        private DialogHolder() {
            alertDialog = new AlertDialog.Builder(context).create();
            if (context instanceof Activity) {
                AutoSizeUtils2.cancelAutoSize((Activity) context);
            }
            // Shown before the window is changed below; the content view is set on the window
            // after showing.
            alertDialog.show();
            // Clearing these flags lets the dialog's window take input focus and the soft
            // keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            window = alertDialog.getWindow();
            // Transparent background, so only the inflated layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            View contentView = LayoutInflater.from(context).inflate(R.layout.open_file_layout, null);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            ListView lv = contentView.findViewById(R.id.lv);
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener((parent, view, position, id) -> onAppItemClick(parent, view, position, id));
            Log.i(TAG, "check count:" + adapter.getCount());
            // The height fits at most 5 rows: rows times item height, plus rows + 1 pixels, plus
            // the bottom bar; 3 apps at 48px give 148 plus the bottom height.
            int count_max = Math.min(adapter.getCount(), 5);
            View r_layout = contentView.findViewById(R.id.r_layout);

            ViewGroup.LayoutParams params = r_layout.getLayoutParams();
            int height_item = (int) (context.getResources().getDimension(R.dimen.open_file_item_height) * count_max) + count_max + 1;
            int height_bottom = (int) context.getResources().getDimension(R.dimen.open_file_bottom_layout_height);
            int totalHeight = height_item + height_bottom;

            params.height = totalHeight;

            r_layout.setLayoutParams(params);


            contentView.findViewById(R.id.tv_always).setOnClickListener(view -> onAlwaysClick(view));
            contentView.findViewById(R.id.tv_only_once).setOnClickListener(view -> onOnceClick(view));
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> onCancelClick(view));

            window.setContentView(contentView);
            // Tapping outside or pressing back closes the dialog; the built dialog is kept for
            // later show calls.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
        }

        private void onAppItemClick(AdapterView parent, View view, int position, long id) {
            ResolveInfo info = adapter.getItem(position);
            ResolveInfo selectedApp = adapter.getSelectedApp();
            // Apps match by both package and activity class name; tapping a different app only
            // moves the selection.
            if (selectedApp == null || !(info.activityInfo.packageName.equals(selectedApp.activityInfo.packageName) &&
                    info.activityInfo.name.equals(selectedApp.activityInfo.name))) {
                adapter.setSelectedApp(info);
            } else {
                // false here, as for Only once.
                AkeyChatUtils.handleSelectAppForOpenFile(info, fileType, false);
                AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, info);
                alertDialog.dismiss();
            }
            // Redraws the rows so they reflect the adapter's new selection.
            adapter.notifyDataSetChanged();
        }
        /**
         * Does nothing until an app is selected.
         */
        private void onAlwaysClick(View view) {
            ResolveInfo info = adapter.getSelectedApp();
            if (info == null)
                return;
            AkeyChatUtils.handleSelectAppForOpenFile(info, fileType, true);
            AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, info);
            alertDialog.dismiss();
        }
        private void onOnceClick(View view) {
            ResolveInfo info = adapter.getSelectedApp();
            if (info == null)
                return;
            AkeyChatUtils.handleSelectAppForOpenFile(info, fileType, false);
            AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, info);
            alertDialog.dismiss();
        }
        private void onCancelClick(View view) {
            alertDialog.dismiss();
        }

    }
}
