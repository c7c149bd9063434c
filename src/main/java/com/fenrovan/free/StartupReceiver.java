/*
 * On any broadcast delivered here, starts the photo-watching service only when the start-on-boot
 * preference is set.
 */
package com.fenrovan.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrovan.free.preferences.PreferencesHelper;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferencesHelper helper = new PreferencesHelper(context);
        if (helper.isStartOnBoot()) {
            context.startService(new Intent(context, ContentObserverService.class));
        }
    }
}
