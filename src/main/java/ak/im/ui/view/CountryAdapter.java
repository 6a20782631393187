/*
 * Backs a country picker list in which each row shows a country's name and number. A row also
 * shows a check icon when its name equals the selected name, and a first-letter header when it is
 * the first row of its letter. Rows are recycled through a CountryViewHolder stored in the view's
 * tag. Only the earliest index holding each letter gets a header, so groups display as intended
 * when the list is ordered by that letter.
 */
package ak.im.ui.view;

import ak.im.module.CountryModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {
    private static List<CountryModel> countries = null;

    private Context context = null;
    private String selectedCountryName = "";

    public CountryAdapter(Context context, List<CountryModel> modelList, String selectedCountryName) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (modelList == null) countries = new ArrayList<CountryModel>();
        else {
            countries = modelList;
        }
        this.selectedCountryName = selectedCountryName;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryModel model = countries.get(position);
        View view = null;
        CountryViewHolder holder = null;
        if (convertView == null) {
            holder = new CountryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.coogame_country_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.country_name);
            holder.numberView = (TextView) view.findViewById(R.id.country_number);
            holder.catalogView = (TextView) view.findViewById(R.id.country_catalog);
            holder.chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            view.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
            view = convertView;
        }
        // The icon is reset before the check because a recycled row may still show it from another
        // country.
        holder.chooseIcon.setVisibility(View.GONE);
        if (model.countryName.equals(selectedCountryName)) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        }
        // A header appears when this row is the first with its letter. For example, with Albania,
        // Algeria and Brazil, rows 0 and 2 get headers A and B while row 1 gets none.
        if (position == getPositionForSection(getFirstLetter(position))) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(model.getCountryNameFirstLetter());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        holder.nameView.setText(model.getCountryName());
        holder.numberView.setText(model.getCountryNumber());
        return view;
    }

    private int getFirstLetter(int position) {
        return countries.get(position).getCountryNameFirstLetter().charAt(0);
    }

    /**
     * Linear scan for the first country whose first letter's char code equals section; returns -1
     * when none matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < countries.size(); i++) {
            String firstLetter = countries.get(i).getCountryNameFirstLetter();
            char firstChar = firstLetter.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public static class CountryViewHolder {
        public TextView catalogView;
        public TextView nameView;
        public TextView numberView;
        public ImageView chooseIcon;
    }

}
