/*
 * Lists server names in a dialog and marks the one equal to currentServer with a check image,
 * setting selectedFound when that row is drawn. Each row shows the current enterprise's logo, with
 * a built-in drawable as the fallback. Each row is also tagged with its server name for click
 * handling.
 */
package ak.im.ui.view;

import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter
{
  private String currentServer;
  private String tag = "ApplyInfoAdapter";
  /**
   * Set to true when the current server's row is drawn and never reset here, so once set it stays
   * true for this adapter's lifetime.
   */
  public boolean selectedFound = false;
  private ArrayList<String> servers;
  private LayoutInflater inflater;
  private Context context;

  public ServerListAdapter(Context context, ArrayList<String> servers,String currentServer)
  {
    this.context=context;
    this.servers = servers;
    inflater = LayoutInflater.from(context);
    this.currentServer = currentServer;
  }

  @Override public int getCount()
  {
    return servers.size();
  }

  @Override public Object getItem(int position)
  {
    return servers.get(position);
  }

  @Override public long getItemId(int position)
  {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new row is inflated on every call; convertView is not reused.
    View view = inflater.inflate(R.layout.change_server_dialog_item, parent, false);
    ServerViewHolder holder = new ServerViewHolder(view);
    String server = servers.get(position);
    holder.nameView.setText(server);
      // Every row shows the same logo, taken from the current enterprise info, with beep_server as
      // the placeholder.
      GlideImageManager.getInstance().displayImage(EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseLogoUrl,R.drawable.beep_server,holder.logoView);
    // currentServer must be non-null, since equals is called on it.
    if (currentServer.equals(server)){
      holder.chooseView.setVisibility(View.VISIBLE);
      selectedFound = true;
    }else{
      holder.chooseView.setVisibility(View.GONE);
    }

    view.setTag(server);
    return view;
  }

  public static class ServerViewHolder
  {
    ImageView logoView;
    TextView nameView;
    ImageView chooseView;
    public ServerViewHolder(View view)
    {
      this.logoView = (ImageView) view.findViewById(R.id.server_img);
      this.chooseView = (ImageView) view.findViewById(R.id.choose);
      this.nameView = (TextView) view.findViewById(R.id.server_name);
    }
  }
}
