/*
 * Starts the region picker with a current region and checks that the list shows one row per entry
 * of the provinces array, with that region's row checked. It then taps another row and checks that
 * the picked name comes back as the result and the picker finishes.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import carrot.chat.com.R;

/**
 * The profile's region picker (LocationProvinceActivity, its rows drawn by LocationListAdapter),
 * started as the profile starts it with the current region: the picked province goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

    @Test
    public void pickedProvinceGoesBack() {
        LocationProvinceActivity picker = Robolectric.buildActivity(LocationProvinceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationProvinceActivity.class)
                        .putExtra("location", "Tianjin")).setup().get();
        // Runs the main looper's pending tasks so the list has its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.kscreens_list);
        String[] provinces = picker.getResources().getStringArray(R.array.kscreens_provinces);
        assertEquals(provinces.length, list.getCount());
        assertEquals("Beijing", ((TextView) list.getChildAt(0).findViewById(R.id.location_tv)).getText().toString());
        assertEquals("Hebei", ((TextView) list.getChildAt(2).findViewById(R.id.location_tv)).getText().toString());
        // Row 0 is Beijing and row 2 is Hebei, so the passed region, Tianjin, is expected as
        // checked row 1.
        assertEquals(1, list.getCheckedItemPosition());

        // The arguments are the row's view, its position and its id, here both 2: the Hebei row.
        list.performItemClick(list.getChildAt(2), 2, 2);

        ShadowActivity shadow = shadowOf(picker);
        // The shadow keeps what setResult recorded, so the code and the intent can still be read
        // after the picker finishes.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Hebei", shadow.getResultIntent().getStringExtra("location"));
        assertEquals(true, picker.isFinishing());
    }
}
