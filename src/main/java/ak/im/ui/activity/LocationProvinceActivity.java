/*
 * Lets the user pick a region from the kscreens_provinces string array. The row equal to the
 * "location" extra starts checked. Tapping any row returns its name as "location" with RESULT_OK
 * and closes the screen. The adapter and the lookup list come from the same array, so a row's
 * position maps straight to its name.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import ak.im.ui.view.LocationListAdapter;
import carrot.chat.com.R;

/**
 * Picks the region of my profile from the province list (LocationListAdapter's rows). The
 * current region comes in as "location" and is checked; the picked one goes back as "location"
 * (RESULT_OK).
 */
public class LocationProvinceActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscreens_activity_list);
        TextView title = findViewById(R.id.kscreens_title);
        title.setText(R.string.kscreens_region);
        title.setOnClickListener(v -> finish());
        String[] provinceArray = getResources().getStringArray(R.array.kscreens_provinces);
        List<String> provinces = Arrays.asList(provinceArray);
        ListView list = findViewById(R.id.kscreens_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new LocationListAdapter(this, provinceArray));
        // indexOf gives -1 when the extra is missing or not in the array, and then no row is
        // checked.
        int current = provinces.indexOf(getIntent().getStringExtra("location"));
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // The name is taken by row position from the same array the adapter shows.
            data.putExtra("location", provinces.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
