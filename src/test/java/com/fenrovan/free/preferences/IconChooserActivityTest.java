package com.fenrovan.free.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovan.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IconChooserActivityTest {

    /** The page of the pager whose copyright line reads the given category's copyright. */
    private static View page(IconChooserActivity activity, ViewPager pager, String category) {
        // getIdentifier gives 0 for a name with no string resource, and getString then throws, so
        // a misspelt category fails here rather than in the loop below.
        String copyright = activity.getString(activity.getResources().getIdentifier(
                "copyright_" + category, "string", activity.getPackageName()));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (copyright.equals(((TextView) page.findViewById(R.id.copyright)).getText().toString())) {
                return page;
            }
        }
        // Only attached pages are searched, so a page outside the pager's offscreen range is
        // reported as missing too.
        throw new AssertionError("no page for " + category);
    }

    @Test
    public void eachCategoryIsATabOfItsIconsAndATapReturnsTheIcon() {
        IconChooserActivity activity = Robolectric.buildActivity(IconChooserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The indicator's first child is the row that holds one view per tab; index 1 is the
        // second category.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Everyday", ((TextView) tabs.getChildAt(1)).getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(activity, pager, "everyday");
        ViewGroup icons = (ViewGroup) page.findViewById(R.id.icons);
        assertEquals(3, icons.getChildCount());
        // The drawable shadow records which resource the drawable was built from, which pins the
        // second icon to copenhagen_survey.
        assertEquals(R.drawable.copenhagen_survey,
                shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.copyright).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.web_page_everyday), web.getDataString());

        icons.getChildAt(2).performClick();
        assertEquals(IconChooserActivity.RESULT_CODE_ICON_SELECTED, shadowOf(activity).getResultCode());
        assertEquals("vacation_flip_flops",
                shadowOf(activity).getResultIntent().getStringExtra(IconChooserActivity.RESULT_ICON));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "tr-rTR")
    public void categoriesAreFoundInATurkishLocale() {
        IconChooserActivity activity = Robolectric.buildActivity(IconChooserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ViewGroup icons = (ViewGroup) page(activity, pager, "flat___icons").findViewById(R.id.icons);
        assertEquals(1, icons.getChildCount());
    }
}
