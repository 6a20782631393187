/*
 * Feeds an expandable list with titled sections, each holding Group rows. groupTitles and
 * childItems are parallel lists: the section at index i is titled groupTitles.get(i) and lists
 * childItems.get(i), so both need the same length and order. Header and row views are reused
 * through holders stored as each view's tag. Each row shows a group's avatar and nickname, plus
 * its member count when the app config flag allows it.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class ContactGroupAdapter extends BaseExpandableListAdapter
{
	private ArrayList<String> groupTitles;
	private	ArrayList<ArrayList<Group>>	childItems;
	private	Context context;
	private	LayoutInflater inflater;

	/**
	 * The lists are kept by reference and read on every adapter call, so they are not copied here.
	 */
	public ContactGroupAdapter(Context context, ArrayList<String> groupTitles,
			ArrayList<ArrayList<Group>> childItems)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groupTitles = groupTitles;
		this.childItems = childItems;
	}
	
	@Override
	public Group getChild(int groupPosition, int childPosition)
	{
		// Throws if either index falls outside its list, so childItems must have an entry for
		// every title position.
		return childItems.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, so with hasStableIds returning true an id only names the same group
	 * while rows are not inserted, removed or reordered.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
	{
		ChildViewHolder childViewHolder = null;
		Group child=getChild(groupPosition,childPosition);
		// A null convertView means no row is available for reuse, so one is inflated and its views
		// are looked up once into the holder; otherwise the holder saved in the tag is read back.
		if (convertView == null)
		{
			childViewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.new_contact_fragment_item, null);
			childViewHolder.countView = convertView.findViewById(R.id.size);
			childViewHolder.avatarView = convertView.findViewById(R.id.head_img);
			childViewHolder.iconView = convertView.findViewById(R.id.icon);
			childViewHolder.nameView =  convertView.findViewById(R.id.name);
			childViewHolder.catalogView = convertView.findViewById(R.id.catalog);
			childViewHolder.rootView =convertView.findViewById(R.id.root);

			convertView.setTag(childViewHolder);
		}
		else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Visibility is reset on every call because a reused row may still show the state left by
		// the group it held before.
		childViewHolder.catalogView.setVisibility(View.GONE);
		childViewHolder.iconView.setVisibility(View.GONE);
		childViewHolder.countView.setVisibility(View.GONE);

		// The icon and the count are shown or hidden together by the isPublicDisplayMucroomCount
		// flag; the count is the size of the group's member map, so a map with three entries shows
		// "3".
		childViewHolder.iconView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount()?View.VISIBLE:View.GONE);
		childViewHolder.countView.setVisibility(AppConfigManager.getInstance().isPublicDisplayMucroomCount()?View.VISIBLE:View.GONE);
		childViewHolder.countView.setText(String.valueOf(child.getMemberMap().size()));
		GlideImageManager.getInstance().displayGroupAvatar(child,childViewHolder.avatarView);
		childViewHolder.nameView.setText(child.getNickName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return childItems.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition)
	{
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Headers also use their position as id.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		String title = getGroup(groupPosition);
		GroupViewHolder groupViewHolder=null;
		if (convertView == null)
		{
			groupViewHolder=new GroupViewHolder();
			convertView=inflater.inflate(R.layout.new_group_head_layout,null);
			groupViewHolder.titleView = convertView.findViewById(R.id.Join_size);
			
			groupViewHolder.arrowView= convertView.findViewById(R.id.join_img);
			convertView.setTag(groupViewHolder);		
		}
		else
		{
			groupViewHolder=(GroupViewHolder)convertView.getTag();

		}
		groupViewHolder.titleView.setText(title);
		// The arrow points down while the section is expanded and right while it is collapsed.
		groupViewHolder.arrowView.setImageResource(isExpanded ? R.drawable.down_sv_black
                : R.drawable.right_sv_black);
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Holds the header's title and arrow views so reused headers skip the view lookups.
	 */
	class GroupViewHolder
	{
		TextView titleView;
		ImageView arrowView;
	}
	
	/**
	 * Holds a row's views, looked up once when the row is inflated.
	 */
	class ChildViewHolder
	{
		public TextView nameView;
		public ImageView avatarView;
		public ImageView iconView;
		public TextView countView;
		public View rootView;
		public TextView catalogView;


	}


}
