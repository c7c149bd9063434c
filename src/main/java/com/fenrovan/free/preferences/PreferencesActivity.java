/*
 * Builds the settings screen in code with two checkboxes, and closes it when Home is pressed.
 */
package com.fenrovan.free.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fenrovan.free.R;

public class PreferencesActivity extends SherlockPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setPreferenceScreen(preparePreferenceScreen());
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns false for items other than Home, reporting them as unprocessed.
        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                processed = false;
        }
        return processed;
    }

    private PreferenceScreen preparePreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        // Each checkbox stores its state in the preference manager's shared preferences under its
        // key. Code that reads these settings must therefore use the same strings, "start-on-boot"
        // and "show-delete-button". The default false applies until the user changes the value.
        root.addPreference(prepareCheckBoxPreference("start-on-boot", R.string.start_on_boot, false));
        root.addPreference(prepareCheckBoxPreference("show-delete-button", R.string.show_delete_button, false));
        return root;
    }

    /**
     * The default is passed through setDefaultValue as given; a CheckBoxPreference expects a
     * Boolean there.
     */
    private CheckBoxPreference prepareCheckBoxPreference(String key, int title, Object defaultValue) {
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
        checkBoxPreference.setKey(key);
        checkBoxPreference.setTitle(title);
        checkBoxPreference.setDefaultValue(defaultValue);
        return checkBoxPreference;
    }

}
