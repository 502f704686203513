/*
 * A single shared instance listens to the accelerometer while demo mode is on and a screen is in
 * front, and shows a dialog that stores a new site address. Activities report themselves through
 * setCurrentActivity, which drops the sensor registration and adds it again as needed. A strong
 * shake calls showDialog. On OK, the dialog saves the address under "root_url", clears stored
 * posts and restarts the app at the splash screen.
 */
package com.zalverel.listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.inkfreenews.android.R;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;

/**
 * Demo mode: a dialog where the user gives the address of the site to show. Shaking the device
 * opens it again.
 */
public class ShakeSensorListener implements SensorEventListener {
    /**
     * Shake threshold in multiples of Earth's gravity. A device at rest measures about 1.
     */
    private static final float SHAKE_G = 2.7f;
    private static final ShakeSensorListener shakeListener = new ShakeSensorListener();
    private Activity currentActivity;
    /**
     * Time in milliseconds of the last accepted shake. It starts at 0, so the first shake always
     * passes the one-second gap.
     */
    private long lastShake;

    public static ShakeSensorListener getShakeListener() {
        return shakeListener;
    }

    /** The screen in front, which shows the dialog; null when the app is in the background. */
    public void setCurrentActivity(Activity activity) {
        // On a null activity, the old screen supplies the SensorManager so that the listener can
        // still be unregistered.
        Activity holder = activity != null ? activity : currentActivity;
        if (holder != null) {
            SensorManager sensors = (SensorManager) holder.getSystemService(Context.SENSOR_SERVICE);
            // Unregistering first keeps repeated calls from stacking registrations. The listener
            // is registered again only for a real screen, an existing accelerometer and demo mode.
            sensors.unregisterListener(this);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (activity != null && accelerometer != null && SettingsUtils.isInDemoMode()) {
                sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        currentActivity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by GRAVITY_EARTH gives g units. Example: (20, 15, 10) m/s² gives about (2.04,
        // 1.53, 1.02), a magnitude of sqrt(7.54) ≈ 2.75. That is above 2.7, so it counts as a
        // shake.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // The time check lets at most one dialog open per second during a long shake.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_G && now - lastShake > 1000) {
            lastShake = now;
            showDialog(null);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Asks for the site's address in the given screen, or the one in front. */
    public void showDialog(Activity activity) {
        final Activity host = activity != null ? activity : currentActivity;
        // With no screen in front, nothing is shown.
        if (host == null) {
            return;
        }
        final EditText input = new EditText(host);
        input.setHint(R.string.demo_url);
        // Prefilled with the stored address, or empty when none is stored.
        input.setText(SettingsUtils.getSettingsPreference(host).getString("root_url", ""));
        new AlertDialog.Builder(host)
                .setTitle(R.string.demo_url)
                .setView(input)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        // Blank input leaves the settings as they were, and the dialog still
                        // closes.
                        if (url.isEmpty()) {
                            return;
                        }
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        // commit writes synchronously, so the splash screen started below reads
                        // the new address.
                        SettingsUtils.getSettingsPreference(host).edit().putString("root_url", url).commit();
                        // Posts stored from the previous site are removed before the restart.
                        CommonFunctions.clearPostsFromDb(host);
                        Intent intent = new Intent(host, SplashScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.startActivity(intent);
                    }
                })
                .show();
    }
}
