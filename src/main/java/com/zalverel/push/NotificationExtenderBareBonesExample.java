package com.zalverel.push;

import com.zalverel.tools.MySharedPreferences;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

/**
 * Suppresses OneSignal notifications when the user has disabled push.
 */
public class NotificationExtenderBareBonesExample extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // This reads the same push preference that GcmIntentService checks, so both channels obey
        // one switch.
        MySharedPreferences settings = new MySharedPreferences(getApplicationContext());
        // Return true to stop the notification from displaying.
        return !settings.getPreferencesPush();
    }
}
