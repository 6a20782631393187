/*
 * Shows saved accounts as a list, one phone number per row, with a delete icon that passes this
 * adapter and the row position to the launcher activity's showDialog. Rows are recycled through a
 * holder stored in the view tag, so every bind sets the text and the click listener again.
 */
package ak.im.ui.view;

import ak.im.module.AccountInfo;
import ak.im.ui.activity.AKeyLauncherActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    List<AccountInfo> accounts ;
    AKeyLauncherActivity activity;

    public AccountListAdapter(List<AccountInfo> accounts, AKeyLauncherActivity activity) {
        this.accounts = accounts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids do not stay with an account when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder accountViewHolder=null;
        if(convertView==null){
            convertView=LayoutInflater.from(activity).inflate(R.layout.popu_account_list,parent,false);
            accountViewHolder=new AccountViewHolder(convertView);
        }else{
            accountViewHolder=(AccountViewHolder)convertView.getTag();
        }
        accountViewHolder.phoneView.setText(accounts.get(position).getPhone());
        // The listener is replaced on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        accountViewHolder.deleteView.setOnClickListener((view)->{
            showAccountDialog(position,view);
        });

        // Setting the tag on both paths keeps the holder attached whether the view is new or
        // reused.
        convertView.setTag(accountViewHolder);
        return convertView;
    }

    private void showAccountDialog(int position,View view){
        activity.showDialog(this,position);
    }

    /**
     * Looks up the row's child views once, so later binds reuse them without calling findViewById
     * again.
     */
    final static class AccountViewHolder{

        TextView phoneView;
        ImageView deleteView;
        public AccountViewHolder(View v){
            phoneView=(TextView)v.findViewById(R.id.phone);
            deleteView=(ImageView)v.findViewById(R.id.delete);
        }
    }
}
