/*
 * Handles each incoming push intent on the IntentService worker thread. When the push preference
 * is on and the intent is a non-empty data message with a "message" extra, it builds and posts one
 * notification that opens the splash screen with the post id or url as extras. A featured image,
 * if given, is downloaded synchronously with Glide and shown as a big picture or a large icon,
 * depending on the list_format preference. Both normal exits call Receiver.completeWakefulIntent
 * to release the receiver's wake lock.
 */
package com.zalverel.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.inkfreenews.android.R;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.MySharedPreferences;

import java.util.concurrent.ExecutionException;

public class GcmIntentService extends IntentService {
    /**
     * A fixed id of 0 means each new notification replaces the previous one rather than stacking.
     */
    public static final int NOTIFICATION_ID = 0;
    public static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MySharedPreferences settings = new MySharedPreferences(getApplicationContext());
        if (settings.getPreferencesPush()) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String action = intent.getAction();
            Log.e(TAG, "action is " + action);
            String messageType = gcm.getMessageType(intent);

            if (extras != null && !extras.isEmpty()) {
                Log.d(TAG, "messageType=" + messageType);
                Log.d(TAG, "extras=" + extras.toString());
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String message = intent.getStringExtra("message");
                    // An early return here releases the wake lock first.
                    if (message == null) {
                        Receiver.completeWakefulIntent(intent);
                        return;
                    }
                    String postID = extras.getString("post_id");
                    // The link comes from "url", falling back to "openURL" when "url" is missing
                    // or only whitespace. Both default to an empty string.
                    String openURL = extras.getString("url", "");
                    if (openURL.trim().isEmpty()) {
                        openURL = extras.getString("openURL", "");
                    }
                    String featuredImage = extras.getString("featured_image");

                    SharedPreferences siteSettings = getBaseContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
                    // An unset list_format counts as "extended"; this decides whether a featured
                    // image becomes a big picture.
                    boolean extendListFormat = siteSettings.getString("list_format", "extended").equals("extended");

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(message);
                    if (featuredImage == null) {
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(message);
                        mBuilder.setStyle(bigTextStyle);
                    } else {
                        Bitmap imageBitMap = null;
                        try {
                            // The blocking get() runs on the worker thread that onHandleIntent
                            // uses. On interruption or download failure the bitmap stays null.
                            FutureTarget<Bitmap> futureTarget = Glide.with(this).load(featuredImage)
                                    .asBitmap()
                                    .into(-1, -1);
                            imageBitMap = futureTarget.get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        // Big-picture style needs API 16 and the extended list format. Otherwise
                        // the downloaded image becomes the large icon.
                        if (extendListFormat && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.setBigContentTitle(getString(R.string.app_name));
                            bigPictureStyle.bigPicture(imageBitMap);
                            bigPictureStyle.setSummaryText(message);
                            mBuilder.setStyle(bigPictureStyle);
                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        } else {
                            mBuilder.setLargeIcon(imageBitMap);
                        }
                        // A null bitmap falls back to big-text style, replacing any big-picture
                        // style set above, so the full message text is still shown.
                        if (imageBitMap == null) {
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(message);
                            mBuilder.setStyle(bigTextStyle);
                        }
                    }
                    Intent detailsIntent = new Intent(this, SplashScreenActivity.class);
                    // The flags start the splash screen in a new task and clear any existing task
                    // of the app.
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (postID != null) {
                        // post_id must be a decimal integer string, since parseInt throws on
                        // anything else.
                        detailsIntent.putExtra(HomepageActivity.EXTRA_POST_ID, Integer.parseInt(postID));
                        detailsIntent.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
                    }

                    if (openURL != null && openURL.trim().length()>0) {
                        detailsIntent.putExtra(HomepageActivity.EXTRA_URL, openURL.toString());
                        detailsIntent.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
                    }

                    // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent,
                    // so the notification carries the latest extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 1, detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    mBuilder.setAutoCancel(true);
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    try {
                        // Errors while posting the notification are reported and otherwise
                        // ignored.
                        nm.notify(NOTIFICATION_ID, mBuilder.build());
                    } catch (RuntimeException e) {
                        Crashlytics.logException(e);
                    }
                } 
            }
        }
        // the receiver's wake lock is released whether push is on or not
        Receiver.completeWakefulIntent(intent);
    }
    
    private int getNotificationIcon() {
        // From Lollipop on, the dedicated notification icon is used; earlier versions get the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.ic_launcher;
    }
}
