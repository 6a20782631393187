/*
 * Pages a banner in which item i from items is drawn into view i, filling two text lines and a
 * background image from the item's strings and resource id. Each page's key object is its view
 * itself. The view is added on instantiate and removed on destroy.
 */
package ak.im.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import carrot.chat.com.R;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    List<View> views;
    List<EventBus2> items;

    public BannerPagerAdapter(List<View> views, List<EventBus2> integers) {
        this.views = views;
        items = integers;
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count follows items, so views must hold at least as many entries.
        return items.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        EventBus2 eventBus = items.get(position);
        View view = views.get(position);
        TextView oneTextView = (TextView) view.findViewById(R.id.one);
        TextView twoTextView = (TextView) view.findViewById(R.id.two);
        ImageView backgroundView = (ImageView) view.findViewById(R.id.background);
        oneTextView.setText(eventBus.getTopString());
        twoTextView.setText(eventBus.getBottomString());
        backgroundView.setImageResource(eventBus.getSourceId());
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity match works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
