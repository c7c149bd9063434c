/*
 * Checks MainActivity's screen. The status text, its colour, and the switch button's label and
 * background follow whether ActivityManager lists ContentObserverService as running. The switch
 * starts or stops that service. The other buttons are reached by child index in the status view's
 * parent, so these tests depend on the layout order: index 2 opens the demo preview, 3 the
 * settings, 4 the icon editor and 5 the store page.
 */
package com.fenrovan.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovan.free.preferences.ConfigureIconsActivity;
import com.fenrovan.free.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // setup() drives the activity through create, start and resume, so its views are built and
        // bound before the test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void reportWatcherRunning(Context context) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, ContentObserverService.class);
        // setServices replaces the shadow's running-service list. It is called before start(), so
        // the activity sees the watcher as running when it first shows its status.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    private static void assertShows(MainActivity activity, int status, int color, int switchText, int switchBackground) {
        TextView statusView = (TextView) activity.findViewById(R.id.status);
        Button switchButton = (Button) activity.findViewById(R.id.switch_status_btn);
        assertEquals(activity.getString(status), statusView.getText().toString());
        assertEquals(activity.getColor(color), statusView.getCurrentTextColor());
        assertEquals(activity.getString(switchText), switchButton.getText().toString());
        // getCreatedFromResId shows which drawable resource the background was inflated from,
        // which is the only way to tell the green and red buttons apart here.
        assertEquals(switchBackground, shadowOf(switchButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void startsShowingTheWatcherStoppedAndTheSwitchStartsIt() {
        MainActivity activity = start();
        assertShows(activity, R.string.status_stopped, R.color.status_stopped, R.string.start, R.drawable.green_button);

        // While stopped, the click should start the service, and Robolectric records that start
        // for getNextStartedService.
        activity.findViewById(R.id.switch_status_btn).performClick();
        assertEquals(ContentObserverService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void runningWatcherIsShownAndTheSwitchStopsIt() {
        reportWatcherRunning(RuntimeEnvironment.getApplication());
        MainActivity activity = start();
        assertShows(activity, R.string.status_running, R.color.status_running, R.string.stop, R.drawable.red_button);

        activity.findViewById(R.id.switch_status_btn).performClick();
        // While running, the same button should stop the service instead, and the stop is read
        // from the stopped-service queue.
        assertEquals(ContentObserverService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenPreviewSettingsAndIconEditor() {
        MainActivity activity = start();
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.status).getParent();
        Class<?>[] opened = {DemoPhotoPreviewActivity.class, PreferencesActivity.class, ConfigureIconsActivity.class};
        for (int i = 0; i < opened.length; i++) {
            // Indices 2, 3 and 4 are matched in order with the classes in opened, so moving a
            // button in the layout breaks this mapping.
            buttons.getChildAt(2 + i).performClick();
            assertEquals(opened[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void buyProOpensTheStorePageAndTheWebPageWhenNoStoreApp() {
        MainActivity activity = start();
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.status).getParent();
        buttons.getChildAt(5).performClick();
        // Robolectric lets any start succeed at this point, so the first click records the market:
        // URI without the fallback.
        assertEquals(Uri.parse("market://details?id=com.fenrovan"), shadowOf(activity).getNextStartedActivity().getData());

        // Only a browser is installed: market: has no handler and throws ActivityNotFoundException.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.fenrovan"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, a start whose intent has no registered resolver throws, so only
        // the web intent added above can be launched.
        shadowOf(activity.getApplication()).checkActivities(true);
        buttons.getChildAt(5).performClick();
        // The second click's recorded start carries the web URL, which shows the activity caught
        // the failure and retried.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
