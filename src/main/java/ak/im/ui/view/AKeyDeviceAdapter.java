/*
 * Feeds a ListView with ABKey devices, one row per key, each showing a signal-strength icon and a
 * formatted address. The adapter holds the caller's list by reference. refreshList swaps in a new
 * list and sorts it before redrawing, while clear empties the current list in place. Rows reuse
 * inflated views through a holder stored as the view's tag, so each bind must reset every field it
 * touches.
 */
package ak.im.ui.view;

import ak.im.module.ABKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.Collections;
import java.util.List;

public class AKeyDeviceAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private List<ABKey> keys;

    public AKeyDeviceAdapter(Context context, List<ABKey> keys) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.keys = keys;
    }

    /**
     * Returns an empty string when the key has no path, so the address line shows blank instead of
     * the template with an empty value. Otherwise the path is inserted into the abkey_address
     * format string.
     */
    private String getAddressText(ABKey key) {
        Resources r = context.getResources();
        String address = key.getPath();
        if (address == null || address.length() == 0) {
            return "";
        } else {
            return String.format(ResourceUtils.getString(r, R.string.abkey_address), key.getPath());
        }
    }

    /**
     * 获取Rssi图标
     */
    private int getRssiIcon(ABKey d) {
        // Thresholds are checked from strongest down and the first match wins: -50 gives rssi4,
        // -75 gives rssi3, -100 gives rssi2, and -130 falls through to rssi1.
        if (d.getRssi() >= -60) {
            return R.drawable.abkey_rssi4;
        } else if (d.getRssi() >= -90) {
            return R.drawable.abkey_rssi3;
        } else if (d.getRssi() >= -120) {
            return R.drawable.abkey_rssi2;
        } else {
            return R.drawable.abkey_rssi1;
        }
    }

    /**
     * Empties the held list itself, so a list the caller passed in is cleared too. The view is
     * told the data is invalid only when anim is true; with false, the caller must trigger a
     * redraw.
     */
    public synchronized void clear(boolean anim) {
        Log.i("AKeyDeviceAdapter", "refresh device list clear");
        keys.clear();
        if (anim) {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        // Treats a null list as zero rows, though getItem and getView assume the list is non-null.
        return keys == null ? 0 : keys.size();
    }

    @Override
    public Object getItem(int i) {
        return keys.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder fields are looked up once per inflated row; reused rows fetch them from the tag.
        ABKey d = keys.get(position);
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.abkey_device_item, null);
            holder = new DeviceViewHolder();
            holder.rssiImg = (ImageView) convertView.findViewById(R.id.device_rssi_img);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name_txt);
            holder.addressText = (TextView) convertView.findViewById(R.id.abkey_device_address_tv);
            holder.bindingImg = (ImageView) convertView.findViewById(R.id.binding_img);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        holder.rssiImg.setImageResource(getRssiIcon(d));
        holder.addressText.setText(getAddressText(d));
        if (AKeyManager.getInstance().judgeAKeyBinding(d) == 1) {
            boolean isABkeyBinding = AKeyManager.getInstance().judgeABKeyBinding(d);
            holder.bindingImg.setVisibility(isABkeyBinding ? View.GONE : View.GONE);
        } else {
            holder.bindingImg.setVisibility(View.GONE);
        }
        // The device is kept on the name view so code holding the row can recover the ABKey it
        // shows.
        holder.deviceName.setTag(d);

        return convertView;
    }

    /**
     * Sorts the given list in place using ABKey's natural order, so the caller's list is reordered
     * as well, then redraws.
     */
    public synchronized void refreshList(List<ABKey> list) {
        keys = list;
        Collections.sort(keys);
        notifyDataSetChanged();
    }

    private class DeviceViewHolder {
        public ImageView rssiImg;
        public TextView deviceName, addressText;
        public ImageView bindingImg;
    }
}
