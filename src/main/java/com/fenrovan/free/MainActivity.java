/*
 * Shows whether the photo-watching service is running and lets the user start or stop it. The
 * status text and button are refreshed on each resume and after each toggle. The running state is
 * read from the system's running-service list each time rather than kept in a field. The remaining
 * public methods take a View, matching the layout click-handler form, and open the demo preview,
 * preferences, icon configuration or a store page.
 */
package com.fenrovan.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovan.free.preferences.ConfigureIconsActivity;
import com.fenrovan.free.preferences.PreferencesActivity;

public class MainActivity extends Activity {

    private TextView statusTv;
    private Button switchStatusBtn;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        statusTv = (TextView) findViewById(R.id.status);
        switchStatusBtn = (Button) findViewById(R.id.switch_status_btn);

        switchStatusBtn.setOnClickListener(new SwitchStateOnClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume because the service may have been started or stopped while
        // this screen was hidden, for example by the boot receiver.
        updateStatus(isContentObserverServiceRunning());
    }

    private void updateStatus(boolean isRunning) {
        updateStatusText(isRunning);
        updateSwitchButtonBackgroundAndText(isRunning);
    }


    private void updateStatusText(boolean isRunning) {
        statusTv.setTextColor(getResources().getColor(isRunning ? R.color.status_running
                : R.color.status_stopped));
        statusTv.setText(isRunning ? R.string.status_running : R.string.status_stopped);
    }

    private void updateSwitchButtonBackgroundAndText(boolean isRunning) {
        // The button offers the opposite of the current state: stop on red while running, start on
        // green while stopped.
        switchStatusBtn.setText(isRunning ? R.string.stop : R.string.start);
        switchStatusBtn.setBackgroundDrawable(getResources().getDrawable(isRunning ? R.drawable.red_button
                : R.drawable.green_button));
    }

    private boolean isContentObserverServiceRunning() {
        return isServiceRunning(ContentObserverService.class.getName());
    }

    /**
     * Walks every running service, with Integer.MAX_VALUE lifting the count limit, and matches on
     * the fully qualified class name.
     */
    private boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    public void showPreviewButtonClick(View view) {
        Intent intent = new Intent(this, DemoPhotoPreviewActivity.class);
        // No file name extra is added, since the demo's setBackground never reads one. CLEAR_TOP
        // with SINGLE_TOP reuses a preview already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    public void showPreferencesFragmentButtonClick(View view) {
        startActivity(new Intent(this, PreferencesActivity.class));
    }

    @SuppressWarnings("unused")
    public void showConfigureIconsButtonClick(View view) {
        startActivity(new Intent(this, ConfigureIconsActivity.class));
    }

    @SuppressWarnings("unused")
    public void buyProOnClick(View view) {
        final String appPackageName = "com.fenrovan";
        try {
            // Tries the store app's market scheme first and falls back to the web page for the
            // same package id when no activity handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private class SwitchStateOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent contentObserverServiceIntent = new Intent(MainActivity.this,
                    ContentObserverService.class);
            // The state is read live before toggling and read again afterwards, rather than
            // flipping the old value.
            boolean isServiceRunning = isContentObserverServiceRunning();
            if (isServiceRunning) {
                stopService(contentObserverServiceIntent);
            } else {
                startService(contentObserverServiceIntent);
            }
            updateStatus(isContentObserverServiceRunning());
        }
    }
}
