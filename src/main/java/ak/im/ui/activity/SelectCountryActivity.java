package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ak.im.module.CountryModel;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.CountryAdapter;
import carrot.chat.com.R;

/**
 * Picks a country dial code from the country list of the current language (entries of name, dial
 * code, region). tempName/tempCode carry the current choice. The pick goes back as countryName and
 * countryNumber.
 */
public class SelectCountryActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_list_layout);
        TextView title = findViewById(R.id.people_title);
        title.setText(R.string.people_select_country);
        title.setOnClickListener(v -> finish());
        final List<CountryModel> models = new ArrayList<>();
        List<List<String>> countries = AppConfigManager.getInstance().getCountryBean() == null ? null
                : AppConfigManager.getInstance().getCurrentLanguageCountryList();
        if (countries != null) {
            for (List<String> c : countries) {
                if (c.size() < 2 || TextUtils.isEmpty(c.get(0))) {
                    continue;
                }
                models.add(new CountryModel(c.get(0), c.get(0).substring(0, 1).toUpperCase(), c.get(1)));
            }
        }
        // The adapter shows a letter header on the first row of each letter, so rows go by letter.
        Collections.sort(models, (a, b) -> a.getCountryName().compareTo(b.getCountryName()));
        String current = getIntent().getStringExtra("tempName");
        ListView list = findViewById(R.id.people_list);
        list.setAdapter(new CountryAdapter(this, models, current == null ? "" : current));
        list.setOnItemClickListener((parent, view, position, id) -> {
            CountryModel model = models.get(position);
            Intent result = new Intent();
            result.putExtra("countryName", model.getCountryName());
            result.putExtra("countryNumber", model.getCountryNumber());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
