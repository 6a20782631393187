/*
 * Lists organizations either for single selection (mode 0, with a checkbox on each row) or for
 * display (mode 1, with a member count). The adapter keeps its own copy of the list, plus a
 * checkedStates array of the same length and a selectedPosition. setSelected keeps at most one box
 * checked and records the chosen row, and getSelectedOrg returns the organization at that row. Row
 * and checkbox clicks go to listeners set from outside. These listeners read the row's
 * organization from the view tags, and for the checkbox also its position.
 */
package ak.im.ui.view;

import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class OrganizationSelectAdapter extends RecyclerView.Adapter<OrganizationSelectAdapter.OrganizationViewHolder>
{
  private ArrayList<OrganizationBean> organizations = new ArrayList<>();
  private LayoutInflater inflater;
  private Context context;
  private View.OnClickListener itemClickListener;
  private View.OnClickListener checkBoxListener;
  private int mode;//0表示选择，1表示展示
  private boolean checkedStates[];
  private String tag = "OrganizationSelectAdapter";
  /**
   * -1 means nothing is chosen yet; setData resets it to this.
   */
  private int selectedPosition = -1;

  public OrganizationSelectAdapter(ArrayList<OrganizationBean> organs, Context c, int mode)
  {
    // Copied into the adapter's own list, so later changes to organs are not seen here;
    // checkedStates is sized from the same list.
    organizations.addAll(organs);
    context = c;
    inflater = LayoutInflater.from(context);
    this.mode = mode;
    checkedStates = new boolean[organs.size()];
  }

  @Override public int getItemCount()
  {
    if (organizations == null) return 0;
    return organizations.size();
  }

  @Override public OrganizationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
  {
    OrganizationViewHolder holder = new OrganizationViewHolder(inflater.inflate(R.layout.select_org_item, null));
    return holder;
  }

  /**
   * For a position outside the array, returns false with a warning instead of throwing.
   */
  public boolean isSelected(int p)
  {
    if (checkedStates == null)
    {
      Log.w(tag, "ic_user_selected array is null");
      return false;
    }
    if (p >= checkedStates.length || p < 0)
    {
      Log.w(tag, "out the length of ic_user_selected array:" + p);
      return false;
    }
    return checkedStates[p];
  }

  public void setCheckBoxListener(View.OnClickListener checkBoxListener)
  {
    this.checkBoxListener = checkBoxListener;
  }

  /**
   * Resets the selection and resizes checkedStates for the new list, but does not redraw; a later
   * notify or setSelected call shows it.
   */
  public void setData(ArrayList<OrganizationBean> organizations){
    this.organizations.clear();
    checkedStates = new boolean[organizations.size()];
    selectedPosition = -1;
      this.organizations.addAll(organizations);
  }
  public void setSelected(int p, boolean selected)
  {
    if (checkedStates == null)
    {
      Log.w(tag, "ic_user_selected array is null");
      return;
    }
    if (p >= checkedStates.length || p < 0)
    {
      Log.w(tag, "out the length of ic_user_selected array:" + p);
      return;
    }
    // Clears every other box, so only p can be checked. selectedPosition moves only when selected
    // is true: after setSelected(2, true) then setSelected(2, false), no box is checked, yet
    // selectedPosition stays 2 and getSelectedOrg still returns item 2.
    int length = checkedStates.length;
    for (int i = 0;i<length;i++)
    {
      if (i == p){
        checkedStates[i] = selected;
        if(selected)
          selectedPosition = i;
      }
      else
        checkedStates[i] = false;
    }
    this.notifyDataSetChanged();
  }

  public OrganizationBean getSelectedOrg()
  {
    if((selectedPosition == -1) || organizations == null || organizations.size() <= selectedPosition)
    {
      Log.w(tag,"illegal p:"+selectedPosition);
      return null;
    }
    return organizations.get(selectedPosition);
  }

  public void setmItemClickListener(View.OnClickListener mItemClickListener)
  {
    this.itemClickListener = mItemClickListener;
  }

  @Override
  public void onBindViewHolder(final OrganizationViewHolder holder, int position)
  {
    OrganizationBean org = organizations.get(position);
    holder.itemView.setOnClickListener(itemClickListener);
    holder.itemView.setTag(org);
    holder.nameView.setText(org.mDepartment);
    holder.checkBox.setTag(org);
    // The position is stored under a keyed tag, so the checkbox listener can read both the
    // organization and its row, for example to call setSelected.
    holder.checkBox.setTag(R.id.checkbox_img, position);

    if (mode == 0)
    {
      holder.countView.setText("");
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setOnClickListener(checkBoxListener);
      if (checkedStates[position])
      {
        holder.checkBox.setImageResource(R.drawable.content_checkbox_focused);
      }
      else
      {
        holder.checkBox.setImageResource(R.drawable.content_checkbox_default);
      }
      // In selection mode the count view is left empty and is visible only for departments that
      // have child organizations.
      if (EnterpriseManager.getInstance().getChildOrgCount(org.getmId()) == 0)
        holder.countView.setVisibility(View.INVISIBLE);
      else holder.countView.setVisibility(View.VISIBLE);
    }
    else
    {
      // Display mode fills the x_member format with the organization's count and hides the
      // checkbox.
      holder.countView.setText(String.format(ResourceUtils.getString(context, R.string.x_member), org.mCount));

      holder.checkBox.setVisibility(View.GONE);
    }
  }

  public static class OrganizationViewHolder extends RecyclerView.ViewHolder
  {
    TextView nameView;
    TextView countView;
    ImageView checkBox;
    View itemView;

    public OrganizationViewHolder(View itemView)
    {
      super(itemView);
      this.itemView = itemView;
      this.nameView = (TextView) itemView.findViewById(R.id.name);
      this.countView = (TextView) itemView.findViewById(R.id.count);
      this.checkBox = (ImageView) itemView.findViewById(R.id.checkbox_img);
    }
  }
}
