/*
 * Lets the user pick a drawable by name from tabbed categories. The category names come from
 * R.array.icons_categories, and each tab is an IconChooserFragment for one name, which
 * TabPageIndicator labels from the pager. The fragment sets RESULT_CODE_ICON_SELECTED with the
 * chosen name under RESULT_ICON and finishes this activity, and ConfigureIconsActivity reads both.
 */
package com.fenrovan.free.preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fenrovan.free.R;
import com.viewpagerindicator.TabPageIndicator;

public class IconChooserActivity extends SherlockFragmentActivity {

    /**
     * Differs from RESULT_CANCELED (0), so leaving without a pick, by Home or Back, fails the
     * caller's check and is ignored.
     */
    public static final int RESULT_CODE_ICON_SELECTED = 1;

    public static final String RESULT_ICON = "icon";

    private String[] tabsNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.icon_chooser);

        // Must be loaded before the adapter is created, because its count and pages read this
        // array.
        tabsNames = getResources().getStringArray(R.array.icons_categories);

        FragmentPagerAdapter adapter = new IconsTabsAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setting a result.
                finish();
                break;
            default:
                processed = false;
        }
        return processed;
    }

    class IconsTabsAdapter extends FragmentPagerAdapter {

        public IconsTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The tab title and the fragment's argument are the same string, which the fragment
            // turns into resource names.
            return IconChooserFragment.newInstance(tabsNames[position % tabsNames.length]);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabsNames[position % tabsNames.length];
        }

        @Override
        public int getCount() {
            return tabsNames.length;
        }

    }

}
