/*
 * A preview that shows a bundled sample image and answers the move and delete actions with toasts
 * only, so the screen can be tried without reading or changing any photo file.
 */
package com.fenrovan.free;

import android.graphics.drawable.Drawable;

public class DemoPhotoPreviewActivity extends PhotoPreviewActivity {

    @Override
    protected void setBackground() {
        Drawable drawable = getResources().getDrawable(R.drawable.sample);
        getImage().setBackgroundDrawable(drawable);
    }

    @Override
    protected void iconOnClick(ActionBarIcon actionBarIcon) {
        showToast(R.string.preview_button_toast, actionBarIcon.getDestinationDirectory());
    }

    @Override
    protected void deleteButtonClick() {
        showToast(R.string.preview_delete_button_toast);
    }
}
