package com.fenrovan.free;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.Calendar;

/**
 * Sticky service that watches the MediaStore image tables and opens the preview for a photo taken
 * moments ago.
 */
public class ContentObserverService extends Service {

    //if photo time taken is longer before now than this value
    // it's considered to be an old one (captured before this)
    // and no activity is shown.
    private static final long TIME_TAKEN_FROM_NOW_THRESHOLD = 6000;

    /**
     * One observer serves both URIs, so the single unregister in onDestroy detaches it from both.
     */
    private ContentObserver contentObserver = new NewPhotoAddedContentObserver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true for descendants means changes to individual image rows also trigger
        // onChange.
        registerContentObserverForUri(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        registerContentObserverForUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private void registerContentObserverForUri(Uri uri) {
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the observer again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Observer for new photos added in "any" order (added, taken, modified).
     * Takes data from hardcoded MediaStore.Images.Media.INTERNAL_CONTENT_URI and
     * MediaStore.Images.Media.EXTERNAL_CONTENT_URI to find newly added photo.
     * <p/>
     * Makes an assumption that only one photo can be taken at any time.
     */
    private class NewPhotoAddedContentObserver extends ContentObserver {
        public NewPhotoAddedContentObserver() {
            // A null handler means onChange runs on a binder thread, so the MediaStore query stays
            // off the UI thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // One capture can fire several changes. Each one that finds a photo within the
            // threshold starts the preview again, and SINGLE_TOP routes the repeats into
            // onNewIntent.
            String photoTakenFileName = tryToGetLastPhotoTakenFileName(TIME_TAKEN_FROM_NOW_THRESHOLD);
            if (photoTakenFileName != null) {
                startPhotoPreviewActivity(photoTakenFileName);
            }
        }

        /**
         * Returns path and filename of latest photo taken.
         *
         * @return path and filename of latest photo taken or null if no recent photo was found.
         */
        private String tryToGetLastPhotoTakenFileName(long timeThreshold) {
            //try EXTERNAL
            String photoTakenFileName = getPhotoTakenFileName(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, timeThreshold);
            // The internal table is checked only when the external one has no recent photo.
            if (photoTakenFileName == null) {
                //try INTERNAL
                photoTakenFileName = getPhotoTakenFileName(MediaStore.Images.Media.INTERNAL_CONTENT_URI, timeThreshold);
            }
            return photoTakenFileName;
        }

        private String getPhotoTakenFileName(Uri uri, long timeThreshold) {
            Cursor cursor = query(uri);
            // The query returns null when the provider or volume is unavailable.
            if (cursor == null) {
                return null;
            }
            try {
                // An empty table leaves moveToFirst false, and the method then returns null.
                if (cursor.moveToFirst()) {
                    //time photo was taken
                    long time = cursor.getLong(0);
                    // Column 0 is DATE_TAKEN. A photo taken 4000 ms ago passes (4000 < 6000); one
                    // taken exactly 6000 ms ago is treated as old.
                    if (isTimeInPeriodFromNow(time, timeThreshold)) {
                        return cursor.getString(1);
                    }
                }
            } finally {
                cursor.close();
            }
            return null;
        }

        /**
         * Checks if given time is inside given period in milis counted from now.
         * In other words, if time occurred not earlier than given time.
         *
         * @return true if timeMilis belongs to period from now, false in other case
         */
        private boolean isTimeInPeriodFromNow(long timeMilis, long periodFromNow) {
            long diffMilis = Calendar.getInstance().getTimeInMillis() - timeMilis;
            // A DATE_TAKEN in the future gives a negative difference and counts as recent.
            return diffMilis < periodFromNow;
        }

        private Cursor query(Uri uri) {
            // The column order must match the indexes read in getPhotoTakenFileName: 0 is the
            // time, 1 is the file path.
            String[] projection = {
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATA};
            // LIMIT 1 is appended to the sort clause so only the newest row by DATE_TAKEN comes
            // back.
            String orderBy = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC LIMIT 1";

            return getContentResolver().query(uri, projection, null, null, orderBy);
        }

        private void startPhotoPreviewActivity(String fileName) {
            Intent intent = new Intent(ContentObserverService.this, PhotoPreviewActivity.class);
            // NEW_TASK is required because the activity is started from a service rather than an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PhotoPreviewActivity.FILE_NAME_BUNDLE_KEY, fileName);
            startActivity(intent);
        }

    }

}
