/*
 * Checks that a boot broadcast starts ContentObserverService only when the start-on-boot
 * preference is true. Without any setting, the preference counts as off.
 */
package com.fenrovan.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenrovan.free.preferences.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private Intent serviceStartedOnBoot() {
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so idling lets the receiver run before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the receiver started no service.
        return shadowOf(application).getNextStartedService();
    }

    @Test
    public void bootStartsTheWatcherWhenStartOnBootIsOn() {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean(PreferencesHelper.START_ON_BOOT_KEY, true).commit();
        assertEquals(ContentObserverService.class.getName(), serviceStartedOnBoot().getComponent().getClassName());
    }

    @Test
    public void bootDoesNothingWhenStartOnBootIsOff() {
        assertNull(serviceStartedOnBoot());
    }
}
