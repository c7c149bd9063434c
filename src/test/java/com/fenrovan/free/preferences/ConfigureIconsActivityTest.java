/*
 * Checks ConfigureIconsActivity, which edits the folder icons that PreferencesHelper stores,
 * starting from the three default icons. The editor is opened through the main screen's button.
 * Clicking a row shows an action list where item 0 edits and item 1 deletes, and the edit dialog's
 * fields are then changed and either saved or cancelled. The icon and folder choosers run as real
 * activities, and their results go back to the editor through receiveResult. The shared fields are
 * filled by openFromMainScreen, then chooseAction, and the other helpers rely on that order.
 */
package com.fenrovan.free.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovan.free.MainActivity;
import com.fenrovan.free.R;
import com.mobeta.android.dslv.DragSortListView;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigureIconsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<ConfigureIconsActivity> controller;
    private ConfigureIconsActivity activity;
    private AlertDialog dialog;

    /** Opens the icon editor from the main screen's button, as a user does. */
    private void openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.status).getParent()).getChildAt(4).performClick();
        controller = Robolectric.buildActivity(ConfigureIconsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<PreferencesActionBarIcon> stored() {
        return new PreferencesHelper(context).getActionBarIcons();
    }

    private void chooseAction(int position, int action) {
        ListView list = activity.getListView();
        // Passing the row view, position and id as a user's tap would brings up the action list
        // dialog.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
        // After an action is picked, the latest dialog is the one that action opened, such as the
        // edit dialog, so later field and button lookups use it.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    private TextView row(int position) {
        return (TextView) activity.getListView().getChildAt(position).findViewById(R.id.text);
    }

    private EditText field(int id) {
        return (EditText) dialog.findViewById(id);
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Runs the activity that the editor started and hands its result back to the editor. */
    private <T extends Activity> void returnFrom(Class<T> chooserClass, ChooserAction<T> action) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // This checks that the editor started the expected chooser before the chooser is run.
        assertEquals(chooserClass.getName(), started.getComponent().getClassName());
        T chooser = Robolectric.buildActivity(chooserClass, started).setup().get();
        idle();
        action.run(chooser);
        // Only a finished chooser has set its final result code and intent.
        assertTrue(chooser.isFinishing());
        // The same intent that was started is passed back, so the editor gets the request it made
        // with the chooser's result.
        shadowOf(activity).receiveResult(started, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    private interface ChooserAction<T> {
        void run(T chooser);
    }

    @Test
    public void listsTheStoredIconsAndADragStoresTheNewOrder() {
        openFromMainScreen();
        TextView first = row(0);
        assertEquals("Gifts ideas", first.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, which shows the row's icon.
        assertEquals(R.drawable.gifts_box1, shadowOf(first.getCompoundDrawables()[0]).getCreatedFromResId());

        ((DragSortListView) activity.getListView()).moveItem(0, 2);
        assertEquals("Documents", stored().get(0).getTitle());
        assertEquals("Vacation", stored().get(1).getTitle());
        assertEquals("Gifts ideas", stored().get(2).getTitle());
        idle();
        assertEquals("Documents", row(0).getText().toString());
    }

    @Test
    public void editTakesTheChosenIconAndFolderAndSaves() {
        File receipts = new File(context.getCacheDir(), "Receipts");
        // The folder has to exist so the folder chooser can list it as a sub-folder of the cache
        // folder.
        receipts.mkdirs();
        openFromMainScreen();
        chooseAction(1, 0);
        assertEquals("Documents", field(R.id.title).getText().toString());
        assertEquals(PreferencesHelper.DEFAULT_ICONS[1].getDestinationDirectory(),
                field(R.id.target_directory).getText().toString());
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        // The icon view's tag holds the drawable's resource name, which is what gets saved.
        assertEquals("copenhagen_survey", icon.getTag());

        icon.performClick();
        // The first icon in the chooser's grid is flat_camera, as the assertions below show.
        returnFrom(IconChooserActivity.class, new ChooserAction<IconChooserActivity>() {
            public void run(IconChooserActivity chooser) {
                ((ViewGroup) chooser.findViewById(R.id.icons)).getChildAt(0).performClick();
            }
        });
        assertEquals("flat_camera", icon.getTag());
        assertEquals(R.drawable.flat_camera, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The folder chooser opens at the field's folder, enters Receipts and chooses it.
        field(R.id.target_directory).setText(context.getCacheDir().getPath());
        dialog.findViewById(R.id.browse_btn).performClick();
        returnFrom(DirectoryChooserActivity.class, new ChooserAction<DirectoryChooserActivity>() {
            public void run(DirectoryChooserActivity chooser) {
                // The stand-in shows the path, Up, Choose and the list of sub-folders.
                ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
                // Child 3 of the root is the sub-folder list and child 2 is the Choose button.
                ListView folders = (ListView) root.getChildAt(3);
                @SuppressWarnings("unchecked")
                int receiptsRow = ((ArrayAdapter<String>) folders.getAdapter()).getPosition("Receipts");
                // Clicking a folder enters it, which makes Choose return Receipts instead of the
                // cache folder.
                folders.performItemClick(null, receiptsRow, receiptsRow);
                root.getChildAt(2).performClick();
            }
        });
        assertEquals(receipts.getPath(), field(R.id.target_directory).getText().toString());

        // Back in the folder chooser leaves the field as it was.
        dialog.findViewById(R.id.browse_btn).performClick();
        returnFrom(DirectoryChooserActivity.class, new ChooserAction<DirectoryChooserActivity>() {
            public void run(DirectoryChooserActivity chooser) {
                // Back finishes the chooser without a chosen folder, so the editor keeps the field
                // as it was.
                chooser.onBackPressed();
            }
        });
        assertEquals(receipts.getPath(), field(R.id.target_directory).getText().toString());

        field(R.id.title).setText("Receipts");
        answer(AlertDialog.BUTTON_POSITIVE);
        // The edited icon is saved back at the position it was edited from.
        PreferencesActionBarIcon saved = stored().get(1);
        assertEquals("Receipts", saved.getTitle());
        assertEquals(receipts.getPath(), saved.getDestinationDirectory());
        assertEquals("flat_camera", saved.getResourceName());
        idle();
        assertEquals("Receipts", row(1).getText().toString());
    }

    @Test
    public void choosersAnsweringAfterTheEditorIsRecreatedChangeNothing() {
        openFromMainScreen();
        chooseAction(0, 0);
        dialog.findViewById(R.id.browse_btn).performClick();
        Intent folderChooser = shadowOf(activity).getNextStartedActivity();
        ((ImageView) dialog.findViewById(R.id.icon)).performClick();
        Intent iconChooser = shadowOf(activity).getNextStartedActivity();
        // recreate() destroys the editor and builds a new one. Results for choosers started by the
        // old instance then reach an editor with no open dialog, and they must not touch the
        // stored icons.
        activity = controller.recreate().get();
        shadowOf(activity).receiveResult(folderChooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra("selected_dir", "/sdcard/Receipts"));
        shadowOf(activity).receiveResult(iconChooser, IconChooserActivity.RESULT_CODE_ICON_SELECTED,
                new Intent().putExtra(IconChooserActivity.RESULT_ICON, "flat_camera"));
        // The first icon still holds its default folder and drawable, so neither late result was
        // applied.
        assertEquals(PreferencesHelper.DEFAULT_ICONS[0].getDestinationDirectory(),
                stored().get(0).getDestinationDirectory());
        assertEquals(PreferencesHelper.DEFAULT_ICONS[0].getResourceName(), stored().get(0).getResourceName());
    }

    @Test
    public void saveFillsAnEmptyTitleAndFolderAndTrimsTheFolderAndCancelKeepsAll() {
        openFromMainScreen();
        chooseAction(0, 0);
        field(R.id.title).setText("");
        field(R.id.target_directory).setText("");
        answer(AlertDialog.BUTTON_POSITIVE);
        // An empty title is saved as the default_icon_title string.
        assertEquals(context.getString(R.string.default_icon_title), stored().get(0).getTitle());
        assertEquals(PreferencesHelper.getExternalPicturesDir().getAbsolutePath(),
                stored().get(0).getDestinationDirectory());

        chooseAction(0, 0);
        field(R.id.target_directory).setText("  /sdcard/Receipts  ");
        answer(AlertDialog.BUTTON_POSITIVE);
        // The spaces around the folder are trimmed before it is saved.
        assertEquals("/sdcard/Receipts", stored().get(0).getDestinationDirectory());

        chooseAction(0, 0);
        field(R.id.title).setText("Changed");
        field(R.id.target_directory).setText("/changed");
        // Cancel discards both edited fields, and the stored values are still those from the
        // previous save.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(context.getString(R.string.default_icon_title), stored().get(0).getTitle());
        assertEquals("/sdcard/Receipts", stored().get(0).getDestinationDirectory());
    }

    @Test
    public void deleteAndAddAreOnlyInProAndHomeCloses() {
        openFromMainScreen();
        String onlyInPro = context.getString(R.string.feature_available_only_in_pro);
        // Row 2 with action 1 asks to delete an icon, which only shows a toast.
        chooseAction(2, 1);
        assertEquals(onlyInPro, ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion can only pass if the add button shows the toast
        // again.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.add_icon_button);
        assertEquals(onlyInPro, ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().size());
        // Both the stored list and the list view still hold three icons, so neither delete nor add
        // changed anything.
        assertEquals(3, activity.getListView().getCount());

        // Selecting the home item closes the editor.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
