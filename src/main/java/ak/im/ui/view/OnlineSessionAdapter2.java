/*
 * Shows up to two logged-in sessions as rows giving the device name and the last login time.
 * getView fills a row from the session at that position and reuses the holder stored in the view
 * tag. It also attaches the session to the row under a keyed tag.
 */
package ak.im.ui.view;

import ak.im.module.OnlineSession;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class OnlineSessionAdapter2 extends BaseAdapter {
    /**
     * Its hashCode is the key under which getView attaches each row's session.
     */
    public static String viewTagKey = "view_tag_key";
    private Context context;
    private List<OnlineSession> sessions;
    private LayoutInflater inflater;

    public OnlineSessionAdapter2(Context cx, List<OnlineSession> sessions) {
        this.context = cx;
        this.sessions = sessions;
        inflater = LayoutInflater.from(cx);
    }

    @Override
    public int getCount() {
        // Caps the row count at two, so sessions past index 1 are never drawn.
        return sessions == null ? 0 : Math.min(2, sessions.size());
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder = null;
        View view = null;
        OnlineSession session = sessions.get(position);
        if (convertView == null) {
            holder = new DeviceViewHolder();
            view = inflater.inflate(R.layout.online_device_item, null);
            holder.deviceText = (TextView) view.findViewById(R.id.tv_device);
            holder.timeText = (TextView) view.findViewById(R.id.tv_last_time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DeviceViewHolder) convertView.getTag();
        }

        if (session != null) {
            // A resource containing one of the desktop markers gets a platform label. Any other
            // resource shows its text up to its last dot, so "a.b.c" reads as "a.b". The logged-in
            // suffix is added in every case.
            if (session.getResource().contains("desktop.osx")) {
                holder.deviceText.setText(ResourceUtils.getString(context, R.string.resource_OSX) + ResourceUtils.getString(context, R.string.logged_in));
            } else if (session.getResource().contains("desktop.lnx")) {
                holder.deviceText.setText(ResourceUtils.getString(context, R.string.resource_Linux) + ResourceUtils.getString(context, R.string.logged_in));
            } else if (session.getResource().contains("desktop.win")) {
                holder.deviceText.setText(ResourceUtils.getString(context, R.string.resource_windows) + ResourceUtils.getString(context, R.string.logged_in));
            } else {
                holder.deviceText.setText(session.getResource().substring(0, session.getResource().lastIndexOf("."))
                        + ResourceUtils.getString(context, R.string.logged_in));
            }
            // The last login time is held as the decimal string of a long and is parsed here
            // before formatting.
            holder.timeText.setText(TimeUtils2.getMDHM(Long.parseLong(session.getLastlogintime())));
        }
        // Set even when session is null, so a recycled row never keeps an earlier session under
        // this key.
        view.setTag(viewTagKey.hashCode(), session);
        return view;
    }


    public class DeviceViewHolder {
        TextView deviceText;
        TextView timeText;
    }
}
