/*
 * Feeds a list of AKey entries into an Android list, one row per key, and reuses row views through
 * a holder kept in each view's tag. Each row's icon, label, text colour and serial line come from
 * private helpers that branch on the key's type string ("akey.bt", "akey.tf", "akey.sw", anything
 * else treated as USB) and on its working flag. The serial line also reads global state: whether
 * an ASC key is being bound, and the current user's binding ID. refreshList swaps the list
 * reference and asks the view to redraw.
 */
package ak.im.ui.view;

import ak.im.module.AKey;
import ak.im.modules.akey.ASCKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class AKeyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and replaced wholesale by refreshList; may be null, which getCount reports
     * as zero rows.
     */
    private List<AKey> keys;

    public AKeyAdapter(Context context,List<AKey> keys) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a key's id changes whenever refreshList reorders or
        // resizes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AKeyViewHolder viewHolder = null;
        AKey item = keys.get(position);

        // Child views are looked up only when a row is first inflated; a recycled convertView
        // already carries its holder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.akey_device_item, null);

            viewHolder = new AKeyViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_avatar_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.device_name_txt);
            viewHolder.snText = (TextView) convertView.findViewById(R.id.device_sn_txt);
            viewHolder.bindingIcon = (ImageView) convertView.findViewById(R.id.binding_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AKeyViewHolder) convertView.getTag();
        }

        viewHolder.icon.setImageResource(iconFor(item));
        viewHolder.nameText.setText(typeLabel(item));
        viewHolder.nameText.setTextColor(statusColor(item));
        viewHolder.snText.setText(serialText(item));
        viewHolder.snText.setSelected(true); //跑马灯

        // a software key is only marked when it is the working key
        boolean show = !"akey.sw".equals(item.getType()) || item == AKeyManager.getInstance().getWorkingAKey();
        // Only a binding result of exactly 1 keeps show true. show then picks the selected or
        // forbidden drawable from the working flag, and the icon's visibility is set to GONE in
        // both branches.
        show = show && AKeyManager.getInstance().judgeAKeyBinding(item) == 1;

        if(show){
            if(item.isWorking()) {
                viewHolder.bindingIcon.setImageResource(R.drawable.ic_user_selected);
            }else {
                viewHolder.bindingIcon.setImageResource(R.drawable.ic_user_forbidden);
            }
            viewHolder.bindingIcon.setVisibility(View.GONE);
        }else {
            viewHolder.bindingIcon.setVisibility(View.GONE);
        }

        // Stores the bound AKey on the name view, so code holding that view can recover the row's
        // key.
        viewHolder.nameText.setTag(item);

        return convertView;
    }

    private int iconFor(AKey item) {
        return iconForType(item.getType(), item.isWorking());
    }

    /**
     * bt and tf keys have separate working and idle drawables, sw has one drawable either way, and
     * any other type, including "akey.usb", gets the USB icon; a null type throws
     * NullPointerException at the first equals.
     */
    private int iconForType(String type, boolean isWorking){
        if(type.equals("akey.bt")) {
            if(isWorking) {
                return R.drawable.bkey_normal;
            }
            else {
                return R.drawable.bkey_normal1;
            }
        }
        else if(type.equals("akey.tf")) {
            if(isWorking) {
                return R.drawable.tkey_normal;
            }
            else {
                return R.drawable.tkey_normal1;
            }
        }
        else if(type.equals("akey.sw")) {
            return R.drawable.skey_normal;
        }
        return R.drawable.ukey_normal;
    }

    private String typeLabel(AKey item){
        if(item.getType().equals("akey.bt")){
            return ResourceUtils.getString(context,R.string.abkey);
        }else if(item.getType().equals("akey.tf")){
            return ResourceUtils.getString(context,R.string.atkey);
        } else if(item.getType().equals("akey.sw")){
            return ResourceUtils.getString(context, R.string.askey);
        } else { //default usb
            return ResourceUtils.getString(context,R.string.aukey);
        }
    }

    /**
     * Working keys draw their label in gray and idle keys in lightgray, so the active key stands
     * out.
     */
    private int statusColor(AKey item){
        Resources resources = context.getResources();
        int color;
        if(item.isWorking()){
            color = resources.getColor(R.color.gray);
        }else{
            color = resources.getColor(R.color.lightgray);
        }
        return color;
    }

    /**
     * Checks run in order. An ASC binding in progress, or a current user with an empty binding ID,
     * returns the unbind text for every type. After that, a null or empty serial is replaced by
     * the unbind text, so the sw blank check only catches whitespace such as "  ". The bt branch
     * formats getSerialNumber() directly rather than sn. Unrecognised types return the
     * unknown-type string.
     */
    private String serialText(AKey item) {
        Resources res = context.getResources();
        String sn = item.getSerialNumber();
        if (ASCKey.Companion.isBindingASCKey()) {
            return ResourceUtils.getString(context,R.string.asck_unbind);
        }
        else {
            if(TextUtils.isEmpty(UserManager.getInstance().getUserMe().getBindingID())){
                return ResourceUtils.getString(context,R.string.asck_unbind);
            }
        }
        if (sn == null || sn.length() == 0) {
            sn = ResourceUtils.getString(context,R.string.asck_unbind);
        }
        String tp = item.getType();
        if(tp.equals("akey.bt")){
            return String.format(ResourceUtils.getString(res,R.string.akey_sn),item.getSerialNumber());
        }else if(tp.equals("akey.tf")){
            return String.format(ResourceUtils.getString(res,R.string.akey_sn), sn);
        }else if(tp.equals("akey.sw")){
            if (sn == null || sn.trim().isEmpty()) {
                return ResourceUtils.getString(res, R.string.asim_little_type_unknown);
            }
            return String.format(ResourceUtils.getString(res,R.string.akey_sn), sn);
        }else if(tp.equals("akey.usb")){
            return String.format(ResourceUtils.getString(res,R.string.akey_sn), sn);
        }else{
            return ResourceUtils.getString(res, R.string.asim_little_type_unknown);
        }
    }

    /**
     * Caches the four child views of one row so rebinding skips the view lookups.
     */
    private class AKeyViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView snText;
        public ImageView bindingIcon;
    }

    /**
     * Passing null is allowed: getCount then returns 0, so getView is not called for any row.
     */
    public void refreshList(List<AKey> akeys){
        this.keys = akeys;
        notifyDataSetChanged();
    }
}
