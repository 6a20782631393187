/*
 * Feeds a list view with box talk members, one row per member, showing the avatar, the nickname
 * and a label on the one member whose username matches the configured box master name. The adapter
 * reads the list it was given directly, so changes to that list appear only once the caller asks
 * the view to refresh. getView inflates a row once, keeps its three child views in a holder stored
 * as the view tag, and reuses that holder when the list hands back a recycled row.
 */
package ak.im.ui.view;

import ak.im.module.BoxTalkMember;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class BoxMemberAdapter extends BaseAdapter {

    private List<BoxTalkMember> members;
    private Context context;

    public BoxMemberAdapter( List<BoxTalkMember> members, Context context ) {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem( int position ) {
        return members.get(position);
    }

    @Override
    public long getItemId( int position ) {
        // The row position doubles as the id, so an id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        MemberViewHolder mHolder;
        BoxTalkMember member = members.get(position);

        if ( convertView == null ) {
            convertView = LayoutInflater.from( context ).inflate(R.layout.boxtalk_member_list_layout, null);
            mHolder = new MemberViewHolder( convertView );
            convertView.setTag( mHolder );
        }else {
            mHolder = (MemberViewHolder) convertView.getTag();
        }
        if ( AppConfigManager.getInstance().getBoxMasterName().equals(member.getUsername()) ) {
            mHolder.masterText.setText(ResourceUtils.getString(context, R.string.boxtalk_manage_9));
        }else {
            // Recycled rows may still carry the label from an earlier master row, so the label is
            // cleared explicitly.
            mHolder.masterText.setText("");
        }
        mHolder.nameText.setText( member.getNickname() );
        GlideImageManager.getInstance().displayImage( member.getPhoto_thumb_url(), R.drawable.ic_default_male,
                mHolder.headImage );
        return convertView;
    }

    final class MemberViewHolder {

        ImageView headImage;

        TextView nameText;

        TextView masterText;

        public MemberViewHolder( View view ) {
            headImage = (ImageView) view.findViewById( R.id.head);
            nameText = (TextView) view.findViewById( R.id.name );
            masterText = (TextView) view.findViewById( R.id.master);
        }
    }


}
