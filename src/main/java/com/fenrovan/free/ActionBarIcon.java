/*
 * An image view that carries a title and a destination directory alongside its picture, and sizes
 * itself to wrap its content with an equal margin on every side when placed in a LinearLayout.
 */
package com.fenrovan.free;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ActionBarIcon extends ImageView {

    /**
     * Margin for all four sides, passed straight to setMargins and so taken as pixels.
     */
    private static final int MARGIN = 15;

    private final String title;
    private final String destinationDirectory;

    public ActionBarIcon(Context context, String title, String destinationDirectory) {
        super(context);
        this.title = title;
        this.destinationDirectory = destinationDirectory;
        LinearLayout.LayoutParams vp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        setLayoutParams(vp);
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public String getTitle() {
        return title;
    }

}
