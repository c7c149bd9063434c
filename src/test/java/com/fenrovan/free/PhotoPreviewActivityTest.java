/*
 * Checks PhotoPreviewActivity and DemoPhotoPreviewActivity. A resource PNG is copied into the
 * cache folder, the preview opens on that path, and the tests follow how the photo is sampled and
 * turned, how touching and sliding over the icon bar picks a folder icon, and how moving or
 * deleting the file is reported by a toast before the activity finishes. Settings are written
 * before an activity opens, because it reads them during setup. The main looper is idled after
 * opening and after each dialog answer, so work the activity posts has run before anything is
 * asserted.
 */
package com.fenrovan.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovan.free.preferences.PreferencesActionBarIcon;
import com.fenrovan.free.preferences.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Copies a bundled PNG to a file, as the camera leaves a photo on disk. */
    private File photo(int drawable, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getResources().openRawResource(drawable);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    /**
     * The path goes in under FILE_NAME_BUNDLE_KEY, the same extra the service sends.
     */
    private ActivityController<PhotoPreviewActivity> open(File file) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class)
                .putExtra(PhotoPreviewActivity.FILE_NAME_BUNDLE_KEY, file.getPath());
        ActivityController<PhotoPreviewActivity> controller =
                Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup();
        // Without this idle, posted work such as filling the icon bar may not have run yet when
        // the test inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // The down time is 0 and the event time is given. Event times are what the double-tap test
        // varies, so they must rise from one event to the next.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private static void touchCentre(View bar, View icon, int action) {
        int[] location = new int[2];
        icon.getLocationOnScreen(location);
        // The centre is the icon's screen location plus half its size. The event goes to the bar
        // rather than the icon, so the bar's own handling decides which icon is under the finger.
        touch(bar, action, location[0] + icon.getWidth() / 2f, location[1] + icon.getHeight() / 2f, 0);
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // This idle lets the dialog's click handler and anything it posts finish before the test
        // checks the file and the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showDeleteButton() {
        // commit() writes synchronously, so an activity opened right after sees the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PreferencesHelper.SHOW_DELETE_BUTTON_KEY, true).commit();
    }

    private Bitmap shownBitmap(PhotoPreviewActivity activity) {
        // For a photo file, the image view shows a BitmapDrawable background; the demo instead
        // shows a resource drawable.
        return ((BitmapDrawable) activity.getImage().getBackground()).getBitmap();
    }

    @Test
    public void showsTurnedPhotoAndMovesItIntoTheChosenIconsFolder() throws Exception {
        File folder = new File(context.getCacheDir(), "Vacation");
        // The first icon names a drawable that does not exist, and the assertion below shows it
        // falls back to flat_camera.
        new PreferencesHelper(context).setActionBarIcons(Arrays.asList(
                new PreferencesActionBarIcon("Unknown", "/nowhere", "no_such_drawable"),
                new PreferencesActionBarIcon("Vacation", folder.getPath(), "vacation_flip_flops")));
        File file = photo(R.drawable.sample, "landscape.png");
        PhotoPreviewActivity activity = open(file).get();

        // 320x240 sampled by 4 is 80x60, turned to stand upright on the portrait screen.
        assertEquals(60, shownBitmap(activity).getWidth());
        assertEquals(80, shownBitmap(activity).getHeight());
        ViewGroup icons = activity.findViewById(R.id.icons_container);
        // Both stored icons get a view, the one with an unknown drawable included.
        assertEquals(2, icons.getChildCount());
        assertEquals(R.drawable.flat_camera,
                shadowOf(((ActionBarIcon) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.vacation_flip_flops,
                shadowOf(((ActionBarIcon) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // A touch selects the first icon, sliding on selects the second, which shows its title.
        View bar = activity.findViewById(R.id.icons_bar);
        touchCentre(bar, icons.getChildAt(0), MotionEvent.ACTION_DOWN);
        touchCentre(bar, icons.getChildAt(1), MotionEvent.ACTION_MOVE);
        View titleWrapper = activity.findViewById(R.id.icon_name_container);
        assertEquals(View.VISIBLE, titleWrapper.getVisibility());
        assertEquals("Vacation", ((TextView) activity.findViewById(R.id.icon_name)).getText().toString());
        // A non-null animation shows that the icon under the finger is being animated as the
        // selected one.
        assertNotNull(icons.getChildAt(1).getAnimation());

        // Clicking the shown title confirms the move to the selected icon's folder.
        titleWrapper.performClick();
        assertFalse(file.exists());
        // Vacation was never created by the test, so this shows the move creates the destination
        // folder. The file keeps its name.
        assertTrue(new File(folder, "landscape.png").exists());
        assertEquals(context.getString(R.string.file_moved_successfully, folder.getPath()),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedMoveIsReportedAndCloses() throws Exception {
        // A regular file is put where a folder would need to be, so plain-file/sub can never be
        // made and the move has to fail.
        File notAFolder = photo(R.drawable.flat_camera, "plain-file");
        new PreferencesHelper(context).setActionBarIcons(Arrays.asList(new PreferencesActionBarIcon(
                "Blocked", new File(notAFolder, "sub").getPath(), "flat_camera")));
        File file = photo(R.drawable.sample, "stays.png");
        PhotoPreviewActivity activity = open(file).get();
        ViewGroup icons = activity.findViewById(R.id.icons_container);
        touchCentre(activity.findViewById(R.id.icons_bar), icons.getChildAt(0), MotionEvent.ACTION_DOWN);
        activity.findViewById(R.id.icon_name_container).performClick();

        // The photo stays where it was when the move fails.
        assertTrue(file.exists());
        assertEquals(context.getString(R.string.file_move_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerOnThePhotoHidesTheBarsAndDoubleTapCloses() throws Exception {
        PhotoPreviewActivity activity = open(photo(R.drawable.sample, "p.png")).get();
        View container = activity.findViewById(R.id.container);
        View bar = activity.findViewById(R.id.icons_bar);
        touch(container, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // A finger down on the photo hides the icon bar at once.
        assertEquals(View.GONE, bar.getVisibility());
        touch(container, MotionEvent.ACTION_UP, 100, 100, 50);
        // Lifting the finger brings the bar back but leaves the folder title hidden, and one tap
        // alone does not close the preview.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.icon_name_container).getVisibility());
        assertFalse(activity.isFinishing());

        // A second down 150 ms after the first counts as a double tap and closes the preview; the
        // rising event times are what make it one.
        touch(container, MotionEvent.ACTION_DOWN, 100, 100, 150);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentShowsTheNewPhoto() throws Exception {
        ActivityController<PhotoPreviewActivity> controller = open(photo(R.drawable.sample, "first.png"));
        // newIntent delivers a second photo to the same activity instance instead of starting a
        // new one.
        controller.newIntent(new Intent(context, PhotoPreviewActivity.class).putExtra(
                PhotoPreviewActivity.FILE_NAME_BUNDLE_KEY, photo(R.drawable.flat_camera, "second.png").getPath()));
        // 48x48 sampled by 4.
        assertEquals(12, shownBitmap(controller.get()).getWidth());
    }

    @Test
    public void unreadablePhotoIsReportedAndCloses() {
        // By default Robolectric decodes any data, or none at all, into a bitmap. Turning this off
        // makes decoding fail for a file that was never written.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        PhotoPreviewActivity activity = open(new File(context.getCacheDir(), "missing.jpg")).get();
        assertEquals(context.getString(R.string.error_reading_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteButtonFollowsTheSettingAndDeletesAfterConfirmation() throws Exception {
        File file = photo(R.drawable.sample, "delete-me.png");
        // The first preview opens with default settings, where the delete button is hidden.
        assertEquals(View.GONE, open(file).get().findViewById(R.id.delete).getVisibility());

        showDeleteButton();
        // A second preview is opened on the same file, so it reads the setting that was just
        // turned on.
        PhotoPreviewActivity activity = open(file).get();
        View delete = activity.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Cancelling leaves both the file and the preview in place.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(context.getString(R.string.photo_deleted_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletionThatFailsIsReported() throws Exception {
        showDeleteButton();
        File file = photo(R.drawable.sample, "gone.png");
        PhotoPreviewActivity activity = open(file).get();
        // The file is removed under the open preview, so the confirmed deletion has nothing to
        // delete and reports an error.
        file.delete();
        activity.findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.photo_deletion_error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoPreviewFromTheMainScreenShowsTheSampleAndTouchesNoFile() {
        showDeleteButton();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.status).getParent();
        // Index 2 is the main screen's demo preview button, the same one MainActivityTest clicks.
        buttons.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The demo is started with the intent the main screen actually sent, not one built by the
        // test.
        DemoPhotoPreviewActivity demo = Robolectric.buildActivity(DemoPhotoPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The demo shows the sample drawable resource, not a decoded file.
        assertEquals(R.drawable.sample, shadowOf(demo.getImage().getBackground()).getCreatedFromResId());
        ViewGroup icons = demo.findViewById(R.id.icons_container);
        touchCentre(demo.findViewById(R.id.icons_bar), icons.getChildAt(0), MotionEvent.ACTION_DOWN);
        demo.findViewById(R.id.icon_name_container).performClick();
        // Choosing an icon in the demo only names the default icon's folder in a toast and stays
        // open.
        assertEquals(context.getString(R.string.preview_button_toast,
                        PreferencesHelper.DEFAULT_ICONS[0].getDestinationDirectory()),
                ShadowToast.getTextOfLatestToast());
        demo.findViewById(R.id.delete).performClick();
        assertEquals(context.getString(R.string.preview_delete_button_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(demo.isFinishing());
        // The default folder was not created, which shows the demo moved nothing.
        assertFalse(new File(PreferencesHelper.DEFAULT_ICONS[0].getDestinationDirectory()).exists());
    }
}
