/*
 * Builds the push settings screen: one checkbox for push, one for all categories, and one per
 * stored menu category, tagged with the category id as text. Any change to any box saves both
 * flags and rewrites the tags set from the ticked boxes. It also updates which boxes can be used
 * and asks the device to update. Category boxes can be used only when push is on and all is off;
 * the all box only when push is on.
 */
package com.zalverel.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.inkfreenews.android.R;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.push.Device;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Push on or off, and the categories pushed: all of them, or those ticked, kept as the "tags"
 * set. The device's push registration follows each change.
 */
public class SettingsActivity extends BaseFragmentActivity {
    private MySharedPreferences preferences;
    /**
     * Holds the category boxes; their tags carry the ids that save collects.
     */
    private final Set<CheckBox> categoryBoxes = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = setContentViewWithToolbar(R.layout.activity_settings);
        ToolbarUtils.setTitle(this, toolbar, R.string.action_settings);

        preferences = new MySharedPreferences(this);
        final CheckBox push = (CheckBox) findViewById(R.id.push_enabled);
        final CheckBox all = (CheckBox) findViewById(R.id.push_all);
        LinearLayout list = (LinearLayout) findViewById(R.id.settings_list);
        Set<String> tags = SettingsUtils.getSettingsPreference(this).getStringSet("tags", new HashSet<String>());
        CategoryPage menu = CommonFunctions.getAllForLeftMenuFromDB(this);
        if (menu != null) {
            for (Category category : menu.getList_categories()) {
                // A category with id 0 gets no box, so it can never be in the tags set.
                if (category.getId() == 0) {
                    continue;
                }
                CheckBox box = new CheckBox(this);
                box.setText(category.getName());
                box.setTag(String.valueOf(category.getId()));
                // A box starts ticked when its id, as text, is in the saved set; category 12 is
                // ticked when the set holds "12".
                box.setChecked(tags.contains(String.valueOf(category.getId())));
                list.addView(box);
                categoryBoxes.add(box);
            }
        }
        push.setChecked(preferences.getPreferencesPush());
        all.setChecked(preferences.getPreferencesAll());
        CompoundButton.OnCheckedChangeListener changed = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                save(push.isChecked(), all.isChecked());
            }
        };
        // Listeners are attached only after the saved states are set, so setting up the screen
        // triggers no save and no device update.
        push.setOnCheckedChangeListener(changed);
        all.setOnCheckedChangeListener(changed);
        for (CheckBox box : categoryBoxes) {
            box.setOnCheckedChangeListener(changed);
        }
        showCategories(push.isChecked(), all.isChecked());
        all.setEnabled(push.isChecked());
    }

    private void save(boolean push, boolean all) {
        preferences.setPreferencesPush(push);
        preferences.setPreferencesAll(all);
        // The set is rebuilt from the boxes on each change and kept even while all is on, so the
        // ticks are still saved when all is turned off again.
        Set<String> tags = new HashSet<>();
        for (CheckBox box : categoryBoxes) {
            if (box.isChecked()) {
                tags.add((String) box.getTag());
            }
        }
        SharedPreferences.Editor editor = SettingsUtils.getSettingsPreference(this).edit();
        editor.putStringSet("tags", tags).apply();
        findViewById(R.id.push_all).setEnabled(push);
        showCategories(push, all);
        Device.getInstance().update();
    }

    private void showCategories(boolean push, boolean all) {
        for (CheckBox box : categoryBoxes) {
            box.setEnabled(push && !all);
        }
    }
}
