/*
 * Full-screen preview of one photo whose path arrives as an intent extra. The photo is decoded at
 * reduced size, turned 90 degrees when its shape doesn't match the screen, and set as the image's
 * background. A scrollable bar of icons built from preferences lets the user slide a finger onto
 * an icon to select it, then tap the title strip to move the file into that icon's directory. An
 * optional delete button removes the file. Touching the photo hides the bars until release, a
 * double tap closes the screen, and subclasses override setBackground, iconOnClick and
 * deleteButtonClick.
 */
package com.fenrovan.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovan.free.preferences.PreferencesActionBarIcon;
import com.fenrovan.free.preferences.PreferencesHelper;

import java.io.File;

public class PhotoPreviewActivity extends Activity {

    /**
     * Extra key for the photo's path; it is reread from the current intent by every setBackground,
     * move and delete.
     */
    public static final String FILE_NAME_BUNDLE_KEY = "fileName";

    private ImageView image;
    private GestureDetector gestureDetector;
    private ViewGroup container;
    private ViewGroup iconsContainer;
    private HorizontalScrollView iconsScroll;
    private ViewGroup iconNameWrapper;
    private TextView iconName;
    private PreferencesHelper preferencesHelper;
    /**
     * Icon last entered by sliding over the bar; null until the first one, then kept so the title
     * strip acts on it.
     */
    private ActionBarIcon selectedIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesHelper = new PreferencesHelper(this);
        gestureDetector = prepareGestureDetector();
        // Must come before setContentView, since requestWindowFeature fails once content has been
        // set.
        setupWindow();
        setContentView(R.layout.photo_preview);

        container = (ViewGroup) findViewById(R.id.container);
        image = (ImageView) findViewById(R.id.image);
        iconNameWrapper = (ViewGroup) findViewById(R.id.icon_name_container);
        iconName = (TextView) findViewById(R.id.icon_name);
        iconsScroll = (HorizontalScrollView) findViewById(R.id.icons_bar);
        iconsContainer = (ViewGroup) findViewById(R.id.icons_container);

        setupIconsBar();
        if (preferencesHelper.isShowDeleteButton()) {
            setupDeleteButton();
        }
        container.setOnTouchListener(createOnTouchListener());
        //load photo from intent
        onNewIntent(getIntent());
    }

    private void setupDeleteButton() {
        ImageView deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonClick();
            }
        });
    }

    /**
     * On yes, deletes the file, reports the result and closes the preview either way; cancel only
     * closes the dialog.
     */
    protected void deleteButtonClick() {
        new AlertDialog.Builder(this)
                .setTitle("Confirm photo deletion.")
                .setMessage("Are you sure you want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (deleteFileByName(getFileName())) {
                            showToast(R.string.photo_deleted_toast);
                        } else {
                            showToast(R.string.photo_deletion_error_toast);
                        }
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        //dialog dismissed
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Does nothing until an icon has been selected by sliding over the bar.
     */
    public void iconTitleWrapperOnClick(View view) {
        if (selectedIcon != null) {
            iconOnClick(selectedIcon);
        }
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);     //set no title
        //set fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setupIconsBar() {
        for (PreferencesActionBarIcon actionBarIcon : preferencesHelper.getActionBarIcons()) {
            // Resolves the icon drawable by name among this app's drawables; getIdentifier returns
            // 0 for an unknown name, which falls back to the camera icon.
            int resId = getResources().getIdentifier(actionBarIcon.getResourceName(),
                    "drawable", "com.fenrovan.free");
            if (resId == 0) resId = R.drawable.flat_camera;
            ActionBarIcon icon = prepareActionBarIcon(resId, actionBarIcon.getTitle(),
                    actionBarIcon.getDestinationDirectory());
            iconsContainer.addView(icon);
        }

        // Selection happens on finger down or move, not on click. Raw screen coordinates are
        // tested against each icon's on-screen bounds, and the first hit that isn't already
        // selected is animated and stored. Returning false leaves the event to the scroll view, so
        // scrolling still works.
        iconsScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                        || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ViewGroup vg = (ViewGroup) v.findViewById(R.id.icons_container);
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        if (isPointInsideView(event.getRawX(), event.getRawY(), child)
                                && child != selectedIcon) {
                            onIconEnter((ActionBarIcon) child);
                            PhotoPreviewActivity.this.selectedIcon =
                                    (ActionBarIcon) child;
                            return false;
                        }
                    }
                    return false;
                }
                return false;
            }

            private boolean isPointInsideView(float x, float y, View view) {
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                int viewX = location[0];
                int viewY = location[1];

                // The comparisons are strict, so a point on an edge is outside; an icon at x 100
                // and 50 wide accepts raw x only strictly between 100 and 150.
                return (x > viewX && x < (viewX + view.getWidth()))
                        && (y > viewY && y < (viewY + view.getHeight()));
            }
        });
    }

    private void onIconEnter(ActionBarIcon icon) {
        icon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        iconNameWrapper.setVisibility(View.VISIBLE);
        iconName.setText(icon.getTitle());
        iconName.setCompoundDrawables(icon.getDrawable(), null, null, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Decodes again so the 90-degree turn is judged against the new screen orientation.
        setBackground();
    }

    private ActionBarIcon prepareActionBarIcon(int drawableResId, String title,
                                               String destinationDirectory) {
        ActionBarIcon actionBarIcon = new ActionBarIcon(this,
                title, destinationDirectory);
        actionBarIcon.setImageResource(drawableResId);
        return actionBarIcon;
    }


    /**
     * Only double taps are handled, and they close the preview; events are fed in by the
     * container's touch listener.
     */
    private GestureDetector prepareGestureDetector() {
        return new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                finish();
                return true;
            }
        });
    }

    @Override
    @SuppressWarnings({"ConstantConditions"})
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getFileName calls read the new extras, so a single-top relaunch
        // shows its new photo here.
        setIntent(intent);
        setBackground();
    }

    private String getFileName() {
        return getStringFromIntent(FILE_NAME_BUNDLE_KEY);
    }

    private String getStringFromIntent(String key) {
        return getIntent().getExtras().getString(key);
    }

    private View.OnTouchListener createOnTouchListener() {
        return new View.OnTouchListener() {

            // Set on finger down, so that finger up brings back the title strip only if it was
            // showing; the icon bar is always restored.
            private boolean wasVisible;

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    wasVisible = iconNameWrapper.getVisibility() == View.VISIBLE;
                    // A 250 ms fade; setting visibility right after the animation starts keeps the
                    // views hidden or shown once it ends.
                    Animation a = new AlphaAnimation(1.00f, 0.00f);
                    a.setDuration(250);
                    iconNameWrapper.startAnimation(a);
                    iconNameWrapper.setVisibility(View.GONE);
                    iconsScroll.startAnimation(a);
                    iconsScroll.setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Animation a = new AlphaAnimation(0.00f, 1.00f);
                    a.setDuration(250);
                    iconsScroll.startAnimation(a);
                    iconsScroll.setVisibility(View.VISIBLE);
                    if (wasVisible) {
                        iconNameWrapper.startAnimation(a);
                        iconNameWrapper.setVisibility(View.VISIBLE);
                    }
                }
                // Every event goes to the gesture detector and is consumed, so the container gets
                // the full down-to-up sequence that double-tap detection needs.
                gestureDetector.onTouchEvent(event);
                return true;
            }

        };
    }

    protected void setBackground() {
        // A null result, from a missing or undecodable file, shows an error toast and closes the
        // preview.
        Bitmap bitmap = readBitmapFromFile(getFileName());
        if (bitmap == null) {
            showToast(R.string.error_reading_file);
            finish();
        } else {
            if (isImageOrientationOtherThanScreensOne(bitmap)) {
                // For example, a photo decoded to 1000x750 on a portrait screen is wider than
                // tall, so it turns 90 degrees clockwise to 750x1000; a square image counts as
                // portrait.
                bitmap = rotateBitmap( 90, bitmap);
            }
            image.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    private boolean isImageOrientationOtherThanScreensOne(Bitmap bitmap) {
        int imageOrientation = (bitmap.getHeight() < bitmap.getWidth()) ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        int screenOrientation = getResources().getConfiguration().orientation;
        return (screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                && imageOrientation == Configuration.ORIENTATION_PORTRAIT)
                || (screenOrientation == Configuration.ORIENTATION_PORTRAIT
                && imageOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public Bitmap rotateBitmap(int angle,Bitmap bitmapSrc) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmapSrc,0,0,bitmapSrc.getWidth(),bitmapSrc.getHeight(),matrix,true);

    }

    protected void iconOnClick(ActionBarIcon actionBarIcon) {
        // Closes the preview whether or not the move succeeded.
        if (moveFileToDirectory(getFileName(),
                new File(actionBarIcon.getDestinationDirectory()))) {
            showToast(R.string.file_moved_successfully, actionBarIcon.getDestinationDirectory());
        } else {
            showToast(R.string.file_move_error);
        }
        finish();
    }

    private Bitmap readBitmapFromFile(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so 4000x3000 becomes 1000x750, one
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(fileName, options);
    }

    private boolean moveFileToDirectory(String sourceFilePath, File destinationDirectory) {
        File src = new File(sourceFilePath);
        // The mkdirs result is ignored; a failure surfaces as renameTo returning false, as does a
        // move that renameTo can't do, such as across storage volumes.
        destinationDirectory.mkdirs();
        return src.renameTo(new File(destinationDirectory, src.getName()));
    }

    protected void showToast(int messageResId, Object... objs) {
        // getString fills the resource's format arguments, such as the destination directory after
        // a move.
        Toast.makeText(PhotoPreviewActivity.this, getString(messageResId, objs),
                Toast.LENGTH_SHORT).show();
    }

    private boolean deleteFileByName(String fileName) {
        File file = new File(fileName);
        return file.delete();
    }

    protected ImageView getImage() {
        return image;
    }

}
