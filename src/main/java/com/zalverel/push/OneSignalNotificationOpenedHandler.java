/*
 * Receives OneSignal notification-open callbacks and pulls post_id and url from the payload's
 * additionalData. It keeps them in static fields for later reads through the getters, tracks the
 * open and notifies every registered listener. The fields start at -1 and null through the static
 * block and can be reset to those values with the two reset methods.
 */
package com.zalverel.push;

import com.zalverel.tools.EventsTracker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private static String TAG = OneSignalNotificationOpenedHandler.class.getSimpleName();
    private static int onesignal_post_id;
    private static String onesignal_post_url;
    private static List<OpenedFromPushListener> listeners = new ArrayList<>();
    static {
        postIdToDefaultValue();
        postUrlToDefaultValue();
    }

    public interface OpenedFromPushListener {
        void onOpenedFromPush();
    }

    public static void postIdToDefaultValue(){
        onesignal_post_id = -1;
    }

    public static void postUrlToDefaultValue(){
        onesignal_post_url = null;
    }

    public static int getOnesignal_post_id() {
        return onesignal_post_id;
    }

    public static String getOnesignal_post_url() {
        return onesignal_post_url;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.toJSONObject();
        JSONObject notification = data.optJSONObject("notification");
        JSONObject payload = notification.optJSONObject("payload");
        JSONObject jsonObject = payload.optJSONObject("additionalData");
        // optInt returns 0 when post_id is missing, so this test passes for payloads without a
        // post id. A stored id of 0 is then skipped for tracking.
        if (jsonObject != null && (jsonObject.optInt("post_id") > -1 || jsonObject.optString("url")!=null)) {
            if (jsonObject.optInt("post_id") > -1) {
                onesignal_post_id = jsonObject.optInt("post_id");
                if (onesignal_post_id != 0)
                    EventsTracker.getTracker().trackPushNotificationOpened(onesignal_post_id, null);
            }
            if (jsonObject.optString("url") != null) {
                onesignal_post_url = jsonObject.optString("url");
                if (!onesignal_post_url.isEmpty())
                    EventsTracker.getTracker().trackPushNotificationOpened(null, onesignal_post_url);
            }
            // Listeners run after both static fields are updated, so they can read the new values
            // through the getters.
            for (OpenedFromPushListener listener : listeners) {
                listener.onOpenedFromPush();
            }
        } else {
            // Reached when additionalData is absent; the open is still tracked, with no post or
            // url.
            EventsTracker.getTracker().trackPushNotificationOpened(null, null);
        }
    }

    public static void addListener(OpenedFromPushListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OpenedFromPushListener listener) {
        listeners.remove(listener);
    }
}
