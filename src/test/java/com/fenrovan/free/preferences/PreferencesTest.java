/*
 * Checks PreferencesActivity and PreferencesHelper against the app's default shared preferences:
 * ticking a checkbox row stores the flag the helper then reads, and the action-bar icon list is
 * kept as JSON text under the key "icons" and read back by getActionBarIcons. Robolectric gives
 * each test a fresh application, so preferences written in one test do not reach the next.
 */
package com.fenrovan.free.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the helper's next read sees this raw text; it bypasses
     * setActionBarIcons so malformed input can be fed in.
     */
    private void storeIconsText(String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("icons", json).commit();
    }

    /**
     * Flattens each icon to title|folder|resource so lists are compared by content and order,
     * without relying on how PreferencesActionBarIcon defines equals.
     */
    private static List<String> describe(List<PreferencesActionBarIcon> icons) {
        List<String> described = new ArrayList<String>();
        for (PreferencesActionBarIcon icon : icons) {
            described.add(icon.getTitle() + "|" + icon.getDestinationDirectory() + "|" + icon.getResourceName());
        }
        return described;
    }

    @Test
    public void ticksAreStoredForTheBootReceiverAndThePreviewAndHomeCloses() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesHelper helper = new PreferencesHelper(context);
        ListView list = activity.getListView();
        // Row 0 is the start-on-boot checkbox and row 1 the delete-button one; both begin unticked
        // when the preferences are empty.
        assertFalse(((CheckBoxPreference) list.getItemAtPosition(0)).isChecked());
        assertFalse(helper.isStartOnBoot());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(helper.isStartOnBoot());
        assertFalse(helper.isShowDeleteButton());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(helper.isShowDeleteButton());

        // android.R.id.home is the action bar's Up item, and selecting it must finish the
        // activity.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstUseStoresTheDefaultIconsAndAnEmptyListStaysEmpty() {
        PreferencesHelper helper = new PreferencesHelper(context);
        assertEquals(describe(Arrays.asList(PreferencesHelper.DEFAULT_ICONS)), describe(helper.getActionBarIcons()));
        // A second helper on the same preferences gives the same defaults; an empty list stored
        // explicitly afterwards reads as empty instead of falling back to them.
        assertEquals(describe(Arrays.asList(PreferencesHelper.DEFAULT_ICONS)),
                describe(new PreferencesHelper(context).getActionBarIcons()));

        helper.setActionBarIcons(new ArrayList<PreferencesActionBarIcon>());
        assertTrue(helper.getActionBarIcons().isEmpty());
    }

    @Test
    public void iconsAreReadBackInOrderWithTitleFolderAndDrawable() {
        PreferencesHelper helper = new PreferencesHelper(context);
        // B comes before A, so the read must keep stored order rather than sort by title, and the
        // embedded quotes must survive JSON escaping.
        List<PreferencesActionBarIcon> icons = Arrays.asList(
                new PreferencesActionBarIcon("B \"quoted\"", "/sdcard/b", "gifts_box1"),
                new PreferencesActionBarIcon("A", "/sdcard/a", "flat_camera"));
        helper.setActionBarIcons(icons);
        assertEquals(describe(icons), describe(helper.getActionBarIcons()));
    }

    @Test
    public void storedTextThatIsNotAnArrayOrLacksAKeyReadsAsNoIcons() {
        PreferencesHelper helper = new PreferencesHelper(context);
        storeIconsText("{\"title\":\"A\"}");
        assertTrue(helper.getActionBarIcons().isEmpty());
        // The second entry lacks resourceName, and the whole list reads as empty, not just that
        // entry.
        storeIconsText("[{\"title\":\"A\",\"destinationDirectory\":\"/a\",\"resourceName\":\"flat_camera\"},"
                + "{\"title\":\"B\",\"destinationDirectory\":\"/b\"}]");
        assertTrue(helper.getActionBarIcons().isEmpty());
    }
}
