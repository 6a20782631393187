/*
 * Lists resolved activities as rows with an icon, a label and a check mark, and remembers one
 * chosen entry. getView inflates a row or reuses one through the holder in the view tag, then
 * fills the label and icon. It shows the check mark only on the row whose package and activity
 * name match the stored selection. Callers set that selection with setSelectedApp and read it with
 * getSelectedApp. Each icon is loaded once per activity name and kept for the adapter's lifetime.
 */
package ak.im.ui.view;

import ak.im.utils.Log;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import carrot.chat.com.R;

import java.util.HashMap;
import java.util.List;

public class AppChooserAdapter extends BaseAdapter {
    String logTag = "OpenFileAdapter";
    private List<ResolveInfo> apps;
    private LayoutInflater inflater;
    private Context context;
    ResolveInfo selectedApp;

    public AppChooserAdapter(Context cx, List<ResolveInfo> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(cx);
        this.context = cx;
    }

    /**
     * Keyed by activity class name, so entries with the same activity name share one cached icon.
     * Entries are never removed.
     */
    HashMap<String,Drawable> iconCache = new HashMap<>();
    @Override
    public int getCount() {
        return apps.size();
    }

    public ResolveInfo getSelectedApp() {
        return selectedApp;
    }

    /**
     * Holds a row's child views so a recycled row can skip the findViewById lookups. getView
     * stores it as the row's tag.
     */
    public static class AppItemViewHolder {
        ImageView icon;
        TextView label;
        ImageView checkMark;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ResolveInfo resInfo = getItem(position);
        AppItemViewHolder viewHolder;
        View view;
        // A null convertView means no recycled row is available, so a new row is inflated and
        // given a holder. Otherwise the holder is read back from the tag set here earlier.
        if (convertView == null) {
            view = inflater.inflate(R.layout.open_file_item, null, false);
            viewHolder = new AppItemViewHolder();

            viewHolder.icon = (ImageView) view.findViewById(R.id.ic_app_icon);
            viewHolder.label = (TextView) view.findViewById(R.id.tv_op_item);
            viewHolder.checkMark = (ImageView)view.findViewById(R.id.iv_check);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (AppItemViewHolder)view.getTag();
        }
        String label = resInfo.loadLabel(context.getPackageManager()).toString().trim();
        Log.i(logTag, "check label:" + resInfo.activityInfo.packageName);
        viewHolder.label.setText(label);

        Drawable icon = iconCache.get(resInfo.activityInfo.name);
        if(icon == null){
            icon = resInfo.loadIcon(context.getPackageManager());
            iconCache.put(resInfo.activityInfo.name,icon);
        }
        viewHolder.icon.setImageDrawable(icon);
        // Matching on package and activity name, not object identity, lets a selection made from
        // another ResolveInfo instance still mark the right row.
        if(selectedApp != null && resInfo.activityInfo.packageName.equals(selectedApp.activityInfo.packageName)&&
                resInfo.activityInfo.name.equals(selectedApp.activityInfo.name)){
            // Replaces the stored selection with this list's own instance, so getSelectedApp
            // returns an element of apps once the row is drawn.
            setSelectedApp(resInfo);
            viewHolder.checkMark.setImageResource(R.drawable.ic_open_file_selected);
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the check mark's space, so labels stay aligned whether or not a row
            // is selected.
            viewHolder.checkMark.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setSelectedApp(ResolveInfo selectedApp) {
        this.selectedApp = selectedApp;
    }

    @Override
    public ResolveInfo getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


}
