package ak.im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapter's pages go into a real ViewPager (the AAR's class), and paging keeps them attached. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

    @Test
    public void viewPagerShowsTheGivenViewsAsPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> pages = Arrays.asList(new TextView(activity), new TextView(activity), new TextView(activity));
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);

        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.setCurrentItem(2, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertSame(pager, pages.get(2).getParent());
        assertSame(pager, pages.get(1).getParent());
        // one page either side of the current one stays attached, so the first one left
        assertEquals(null, pages.get(0).getParent());
    }
}
