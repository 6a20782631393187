/*
 * Backs a long-press menu list in which each MsgLongClickMenuItem becomes one text row showing its
 * content. The item is also stored as the row's tag, so a click handler can read it back from the
 * view. addMenu appends to the same list object the constructor received and then notifies the
 * list. Once setTextSize is called, its size applies to every row built after that.
 */
package ak.im.ui.view;

import carrot.chat.com.R;

import ak.im.module.MsgLongClickMenuItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class MsgLongClickMenuAdapter extends BaseAdapter {
    private ArrayList<MsgLongClickMenuItem> menuItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no override: rows keep the text size from the layout.
     */
    private int textSize=-1;

    public MsgLongClickMenuAdapter(Context context, ArrayList<MsgLongClickMenuItem> menuItems) {
        this.menuItems=menuItems;
        inflater=LayoutInflater.from(context);
        this.context=context;
    }

    public void addMenu(ArrayList<MsgLongClickMenuItem> addMenuItemList){
        menuItems.addAll(addMenuItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public MsgLongClickMenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MsgLongClickMenuItem item=getItem(position);
        // A fresh view is inflated on every call and convertView is ignored, so the margin changes
        // below can never carry over into a reused row.
        View view=inflater.inflate(R.layout.text_item,null,false);
        TextView textShow= view.findViewById(R.id.tv_op_item);
        // The first row gets an 8dp top margin and the last row an 8dp bottom margin; a one-item
        // menu gets both. The cast requires tv_op_item to sit inside a LinearLayout in text_item.
        if (position==0){
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) textShow.getLayoutParams();
            params.setMargins(params.leftMargin, ak.im.utils.DensityUtils.dip2px(8.0F), params.rightMargin, params.bottomMargin);
        }
        if (position==menuItems.size()-1){
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) textShow.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, ak.im.utils.DensityUtils.dip2px(8.0F));
        }
        textShow.setText(item.getContent());
        if(textSize!=-1){
            // TextView.setTextSize(float) reads the value as scaled pixels (sp).
            textShow.setTextSize(textSize);
        }
        view.setTag(item);
        return view;
    }

    public void setTextSize(int textSize){
        this.textSize=textSize;
    }
}
