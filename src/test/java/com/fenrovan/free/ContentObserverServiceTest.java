/*
 * Checks when ContentObserverService opens PhotoPreviewActivity. Each test starts the service,
 * announces a photo row in a media image table with notifyChange, then reads the next activity
 * start, if there is one. A photo taken 1 s or 3 s ago opens the preview, while one taken 6 s or
 * 60 s ago opens nothing. The external table's recent photo takes priority over the internal one.
 * Some tests register TwoTableMediaProvider under MediaStore.AUTHORITY, so the resolver reaches it
 * instead of the default media provider.
 */
package com.fenrovan.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentObserverServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = application.getContentResolver();

    /** Adds a photo row as the media scanner does and returns the path MediaStore gave it. */
    private String addPhoto(Uri table, String name, long takenMillisAgo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() - takenMillisAgo);
        Uri row = resolver.insert(table, values);
        // The change is announced on the table URI, which is where an observer watching that table
        // hears it.
        resolver.notifyChange(table, null);
        // The DATA path is read back, so the assertion compares against whatever path the provider
        // assigned instead of a fixed string.
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private String openedPhoto() {
        // This takes the oldest start still queued since the last call; null means nothing was
        // started, which the "opens nothing" tests depend on.
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(PhotoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The service starts the activity from outside an activity, and for that
        // FLAG_ACTIVITY_NEW_TASK is required.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent.getStringExtra(PhotoPreviewActivity.FILE_NAME_BUNDLE_KEY);
    }

    @Test
    public void photoJustTakenOpensThePreview() {
        Robolectric.setupService(ContentObserverService.class);
        String path = addPhoto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", 1000);
        assertEquals(path, openedPhoto());
    }

    @Test
    public void olderPhotoOpensNothing() {
        Robolectric.setupService(ContentObserverService.class);
        // At 6000 ms old the photo falls outside the window, while the 1000 ms photo in the test
        // above falls inside it.
        addPhoto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", 6000);
        assertNull(openedPhoto());
    }

    /**
     * Keeps the external and internal image tables apart, which Robolectric's media provider does
     * not: it answers each with that table's newest photo, as the service's LIMIT 1 query asks,
     * and null for a table it has no photo for, as a provider does for an unmounted volume.
     */
    public static class TwoTableMediaProvider extends ContentProvider {
        /**
         * The key is the first path segment of the image URI, which is the volume name. The value
         * is one row: DATE_TAKEN in millis, then the path. MatrixCursor.addRow rejects a row whose
         * length differs from the column count, so this works only while the service asks for
         * exactly these two columns in this order.
         */
        private final Map<String, Object[]> newestPhotoByTable = new HashMap<String, Object[]>();

        void setNewestPhoto(Uri table, long takenMillisAgo, String path) {
            newestPhotoByTable.put(table.getPathSegments().get(0),
                    new Object[]{System.currentTimeMillis() - takenMillisAgo, path});
            // Each call notifies through the resolver, so every setNewestPhoto call makes the
            // service query again.
            getContext().getContentResolver().notifyChange(table, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A table with no entry answers null rather than an empty cursor, so the service's
            // null handling gets exercised.
            if (!newestPhotoByTable.containsKey(uri.getPathSegments().get(0))) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(newestPhotoByTable.get(uri.getPathSegments().get(0)));
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void externalTableIsReadFirstAndInternalOnlyWhenItHasNoRecentPhoto() {
        TwoTableMediaProvider media = Robolectric.setupContentProvider(TwoTableMediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupService(ContentObserverService.class);
        // This first notification finds an old external photo and no internal row, so nothing
        // opens. If something did open here, it would be the start read on the next assertion.
        media.setNewestPhoto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 60000, "/external/old.jpg");
        media.setNewestPhoto(MediaStore.Images.Media.INTERNAL_CONTENT_URI, 1000, "/internal/new.jpg");
        // The external photo is 60 s old, so the service falls back to the internal table, whose
        // photo is 1 s old.
        assertEquals("/internal/new.jpg", openedPhoto());

        // A recent external photo wins even over a newer internal one.
        media.setNewestPhoto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3000, "/external/recent.jpg");
        assertEquals("/external/recent.jpg", openedPhoto());
    }

    @Test
    public void unavailableExternalVolumeIsSkipped() {
        TwoTableMediaProvider media = Robolectric.setupContentProvider(TwoTableMediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupService(ContentObserverService.class);
        // The external key is never set, so its query returns null, and the service has to move on
        // to the internal table instead of failing.
        media.setNewestPhoto(MediaStore.Images.Media.INTERNAL_CONTENT_URI, 1000, "/internal/new.jpg");
        assertEquals("/internal/new.jpg", openedPhoto());
    }

    @Test
    public void destroyedServiceStopsWatching() {
        // create() runs only onCreate, which is enough to register the observer; destroy() runs
        // onDestroy.
        ServiceController<ContentObserverService> service = Robolectric.buildService(ContentObserverService.class).create();
        service.destroy();
        // A photo taken 0 ms ago is well inside the window, so no start can only mean the observer
        // is no longer registered.
        addPhoto(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "late.jpg", 0);
        assertNull(openedPhoto());
    }
}
