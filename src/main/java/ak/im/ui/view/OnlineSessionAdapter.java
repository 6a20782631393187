/*
 * Lists the account's logged-in sessions, one row per OnlineSession, each with a device icon, app
 * version, platform label, IP and last login time. The session list is held by reference, and rows
 * reuse their views through a holder tag. Each row also carries its session under a second tag
 * keyed by viewTagKey's hash code, so other code can read the session back from the view.
 */
package ak.im.ui.view;

import ak.im.module.OnlineSession;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class OnlineSessionAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;

    private List<OnlineSession> sessions;
    /**
     * Its hash code is the tag key for the row's session; readers must call hashCode on this same
     * string to find it.
     */
    public static String viewTagKey="view_tag_key";
    public OnlineSessionAdapter(Context context, List<OnlineSession> sessions) {
        this.context=context;
        this.sessions=sessions;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return sessions==null?0:sessions.size();
    }

    @Override
    public Object getItem(int i) {
        return sessions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineSession onlineSession=sessions.get(position);
        SessionViewHolder holder;
        if (convertView == null) {
            holder = new SessionViewHolder();
            convertView = inflater.inflate(R.layout.online_sessions_item, null);
            holder.icon=(ImageView)convertView.findViewById(R.id.session_icon_img);
            // The layout's own drawable is saved once per inflated row so recycled rows can
            // restore it after showing the desktop icon.
            holder.defaultIcon=holder.icon.getDrawable();
            holder.appVersion=(TextView)convertView.findViewById(R.id.session_appversion);
            holder.platform=(TextView)convertView.findViewById(R.id.session_platform);
            holder.ip=(TextView)convertView.findViewById(R.id.session_ip);
            holder.lastTime=(TextView)convertView.findViewById(R.id.session_last_time);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }
        // A null entry leaves the row's previous contents in place but still stores null as its
        // session tag.
        if(onlineSession != null) {
            if("Desktop".equals(onlineSession.getDevicename())){
                holder.icon.setImageResource(R.drawable.session_icon_destop);
            }else{
                holder.icon.setImageDrawable(holder.defaultIcon);
            }
            holder.appVersion.setText("V" + onlineSession.getAppversion());
            // Known desktop resource markers map to localized platform names. Any other resource
            // shows everything before its last dot, so a.b.c becomes a.b.
            if(onlineSession.getResource().contains("desktop.osx")){
                holder.platform.setText(ResourceUtils.getString(context, R.string.resource_OSX));
            }else if(onlineSession.getResource().contains("desktop.lnx")){
                holder.platform.setText(ResourceUtils.getString(context, R.string.resource_Linux));
            }else if(onlineSession.getResource().contains("desktop.win")){
                holder.platform.setText(ResourceUtils.getString(context, R.string.resource_windows));
            }else{
                holder.platform.setText(onlineSession.getResource().substring(0,onlineSession.getResource().lastIndexOf(".")));
            }
            holder.ip.setText("IP:" + onlineSession.getIp());
            // The last login time arrives as a string and is parsed to a long before it goes to
            // the time formatter.
            holder.lastTime.setText(TimeUtils2.getMDHM(Long.parseLong(onlineSession.getLastlogintime())));
        }
        convertView.setTag(viewTagKey.hashCode(),onlineSession);
        return convertView;
    }
    public class SessionViewHolder{
        TextView lastTime,ip,platform,appVersion;
        ImageView icon;
        Drawable defaultIcon;
    }
}
