/*
 * Follows push messages from arrival to the screen they open. For GCM, push() hands a message to
 * the Receiver, runs the GcmIntentService it starts, and returns the notification posted under
 * NOTIFICATION_ID. splash() then follows the notification's content intent into
 * SplashScreenActivity with a subscription already stored, and open() goes on into
 * HomepageActivity to see what it starts. For OneSignal, opened() builds an open result carrying
 * extra data, which the tests hand straight to the handler while home is running.
 */
package com.zalverel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.push.Device;
import com.zalverel.push.GcmIntentService;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.push.Receiver;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages from GCM and OneSignal open the post or the address they carry. */
public class PushTest extends AppTestBase {

    /** Hands a GCM message to the receiver, runs the service it starts, and gives the notification. */
    private Notification push(String key, String value) {
        // The message text is always set, and the key and value under test are added beside it.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("message", "Breaking news");
        message.putExtra(key, value);
        new Receiver().onReceive(context, message);
        // The receiver is expected to start GcmIntentService rather than post the notification
        // itself, so the started service intent is taken and run by hand.
        Intent service = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under NOTIFICATION_ID, which the push-off test relies
        // on.
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /** Opens the notification: the splash screen, which starts home with the push extras. */
    private Intent splash(Notification notification) {
        Intent splash = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // A subscription is stored before the splash starts, so it goes on to home instead of
        // stopping at the login dialog.
        new MySharedPreferences(context).setSubscriptionProfile(USER, PASSWORD);
        return nextStarted(Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get());
    }

    /** Opens the notification up to home, and gives what home opened. */
    private Intent open(Notification notification) {
        return nextStarted(Robolectric.buildActivity(HomepageActivity.class, splash(notification)).setup().get());
    }

    @Test
    public void theStartRegistersTheDevice() {
        // Clearing the registration id first means the wait below proves that starting home
        // registers the device again.
        Device.getInstance().setRegid(null);
        startHome();
        waitFor(() -> Device.getInstance().getRegid() != null);
    }

    @Test
    public void aGcmPostMessageOpensThePost() throws Exception {
        // The post id travels as a string extra in the push and arrives at ArticleActivity as the
        // int 115.
        Intent article = open(push("post_id", "115"));
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(115, article.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));

        // home shows at once while the pushed post loads, even from a site that doesn't answer
        Intent home = splash(push("post_id", "116"));
        // A socket bound to a free port but never accepting gives a site address that takes
        // connections and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            SettingsUtils.getSettingsPreference(context).edit().putString("root_url", "http://localhost:" + silent.getLocalPort()).commit();
            long start = System.currentTimeMillis();
            // Home must finish setup within five seconds even though loading post 116 from that
            // address hangs. A setup that waited for the post would block here.
            Robolectric.buildActivity(HomepageActivity.class, home).setup();
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }

    @Test
    public void aGcmUrlMessageOpensTheAddress() {
        Intent web = open(push("url", "http://localhost/special"));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/special", web.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void withPushOffNothingIsShown() {
        // With push turned off, the message is dropped: no notification is posted and the latest
        // wake lock is not left held.
        new MySharedPreferences(context).setPreferencesPush(false);
        assertEquals(null, push("post_id", "115"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aOneSignalOpenOpensThePostOrTheAddress() throws Exception {
        HomepageActivity home = startHome();
        // The handler is called directly, as on a tap, first with data for a post and then with
        // data for an address.
        OneSignalNotificationOpenedHandler handler = new OneSignalNotificationOpenedHandler();
        handler.notificationOpened(opened(new JSONObject().put("post_id", 115)));
        Intent article = nextStarted(home);
        assertEquals(115, article.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        // The handler's post id is reset between the two opens, so the second open is handled on
        // its url.
        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        handler.notificationOpened(opened(new JSONObject().put("url", "http://localhost/special")));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertTrue(web.getComponent().getClassName().equals(WebActivity.class.getName()));
        assertEquals("http://localhost/special", web.getStringExtra(WebActivity.EXTRA_URL));
        homeController.destroy();
    }

    /**
     * Builds the smallest open result the handler reads: a displayed notification whose payload
     * carries the data, plus an Opened action.
     */
    private static OSNotificationOpenResult opened(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.displayType = OSNotification.DisplayType.Notification;
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        return result;
    }
}
