/*
 * Keeps one shared device record holding the messaging registration id and sends it to the remote
 * push services. register and update each run on a background AsyncTask. Each fetches a
 * registration id from Google Cloud Messaging and stores it through the synchronized setter.
 * register then registers the device token with its tag set, at most once per 24 hours, while
 * update resends the tags on every call. Both paths end by mirroring the tags to OneSignal,
 * reading the "tags" string set from the ZalverelPreferences store with a different default on
 * each path.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String REGISTRATION_URL = "https://push.pushvendor.example/api/devices/register";
    private static final String BASE_URL = "https://push.pushvendor.example/api";
    /**
     * 24 hours in milliseconds: 1000 * 3600 * 24 = 86,400,000, which fits in an int before
     * widening to long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24;
    public static Device deviceInstance = new Device();
    /**
     * Written from background tasks and read by the network calls, so access goes through the
     * synchronized getter and setter.
     */
    private String regid = null;

    private Device() {
    }

    public static Device getInstance() {
        return deviceInstance;
    }

    public synchronized String getRegid() {
        return regid;
    }

    public synchronized void setRegid(String regid) {
        this.regid = regid;
    }

    /**
     * Skipped entirely in demo mode. Any exception, from registration or from the network call, is
     * logged and swallowed, so callers get no signal of failure.
     */
    public void register() {
        if (!SettingsUtils.isInDemoMode()) {
            final Device device = this;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    try {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BaseApplication.getContext());
                        device.setRegid(gcm.register(CommonFunctions.getSenderId()));
                        device.registerToPushbots();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        Log.e("gmc", "error getting regid");
                    }
                    return null;
                }


            }.execute(null, null, null);
        }
    }

    /**
     * Unlike register, this runs even in demo mode and does nothing when Google Play services are
     * unavailable. Only IOException from the registration call is caught and logged here.
     */
    public void update() {
        final Device device = this;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BaseApplication.getContext());
                    if (isGooglePlayServicesAvailable(BaseApplication.getContext())) {
                        String senderId = CommonFunctions.getSenderId();
                        String regid = gcm.register(senderId);
                        device.setRegid(regid);
                        device.updateTags();
                    }
                } catch (IOException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Log.e("gmc", "error getting regid");
                }
                return null;
            }


        }.execute(null, null, null);
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status counts as unavailable.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void registerToPushbots() {
        SharedPreferences settings = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // The default of -1 means no registration has succeeded yet. The first check then compares
        // now against -1 + 86,400,000 ms, which any current clock passes.
        long lastRegistrationTimestamp = settings.getLong("last_push_registration", -1);

        // After a successful registration at time T, calls before T + 24 h send nothing. For
        // example, with T = 1,000 ms, calls are skipped until 86,401,000 ms.
        if (System.currentTimeMillis() >= lastRegistrationTimestamp + REGISTRATION_EXPIRY_TIME_MS) {

            String token = getRegid();
            String pushbots_api_key = BaseApplication.getContext().getString(R.string.pushbots_app_id);
            // When no tags are stored, the default is the category ids returned by the filter
            // helper with a null argument.
            Set<String> defaultTags = CommonFunctions.categoryIdsInFilter(BaseApplication.getContext(), null);

            Set<String> tagSet = settings.getStringSet("tags", defaultTags);

            // Stays 0 if the request throws, so the timestamp below is not saved and the next call
            // tries again.
            int response_code = 0;

            try {
                OkHttpClient client = new OkHttpClient();
                JSONObject jsonObj = new JSONObject();
                JSONArray tags = new JSONArray(tagSet);

                jsonObj.put("token", token);
                jsonObj.put("platform", "1");
                jsonObj.put("tag", tags);
                RequestBody body = RequestBody.create(JSON, jsonObj.toString());
                Request request = new Request.Builder()
                        .url("https://api.pushbots.com/deviceToken")
                        .header("Accept", "application/json")
                        .header("Content-type", "application/json")
                        .header("X-PUSHBOTS-APPID", pushbots_api_key)
                        .put(body)
                        .build();


                Response response = client.newCall(request).execute();
                response_code = response.code();

                Log.d("gcm", "response: " + response_code + " - " + response.body().toString());
                // The response is closed before the OneSignal sync. A failure in that sync lands
                // in the same catch, but after response_code was set, so it does not stop the
                // timestamp from being saved.
                response.close();
                sendTagsToOneSignal(tags);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            // Only 200 or 201 count as success. Any other status keeps the old timestamp, so the
            // next call retries.
            if (response_code == 201 || response_code == 200) {
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putLong("last_push_registration", System.currentTimeMillis());
                prefEditor.apply();
            }
        }
    }

    /**
     * Sends the same token and platform body as registration, without tags, to the delete
     * endpoint. The response code is only logged, and failures are reported and swallowed.
     */
    private void unregisterFromPushbots() {
        String token = getRegid();
        String pushbots_api_key = BaseApplication.getContext().getString(R.string.pushbots_app_id);

        try {

            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("platform", "1");
            RequestBody body = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder()
                    .url("https://api.pushbots.com/deviceToken/del")
                    .header("Accept", "application/json")
                    .header("Content-type", "application/json")
                    .header("X-PUSHBOTS-APPID", pushbots_api_key)
                    .put(body)
                    .build();


            Response response = client.newCall(request).execute();
            int response_code = response.code();

            Log.d("gcm", "response: " + response_code + " - " + response.body().toString());
            response.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Unlike registerToPushbots, the fallback tag set here is just {"all"}. No timestamp is read
     * or written, so every call sends a request.
     */
    private void updateTags() {
        SharedPreferences settings = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        String token = getRegid();
        String pushbots_api_key = BaseApplication.getContext().getString(R.string.pushbots_app_id);
        Set<String> defaultTags = new HashSet<String>();
        defaultTags.add("all");
        Set<String> tagSet = settings.getStringSet("tags", defaultTags);

        try {
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObj = new JSONObject();
            JSONArray tags = new JSONArray(tagSet);
            jsonObj.put("token", token);
            jsonObj.put("platform", "1");
            jsonObj.put("tag", tags);
            RequestBody body = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder()
                    .url("https://api.pushbots.com/tags")
                    .header("Accept", "application/json")
                    .header("Content-type", "application/json")
                    .header("X-PUSHBOTS-APPID", pushbots_api_key)
                    .put(body)
                    .build();

            Response response = client.newCall(request).execute();
            int response_code = response.code();

            Log.d("gcm", "response: " + response_code + " - " + response.body().toString());
            response.close();
            sendTagsToOneSignal(tags);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each stored tag is first put with an empty value. The branches below then overwrite entries,
     * so only keys given their own id or "all" end up non-empty.
     */
    private void sendTagsToOneSignal(JSONArray tags) throws JSONException {
        MySharedPreferences settings = new MySharedPreferences(BaseApplication.getContext());
        Map<String, String> updatedTags = new HashMap<>();
        for (int i = 0; i < tags.length(); i++) {
            updatedTags.put((String) tags.get(i), "");
        }
        String allTag = "all";
        // With the all-categories preference on, "all" maps to "all" and every menu category id is
        // put with an empty value, overwriting any earlier value for that id.
        if (settings.getPreferencesAll()) {
            updatedTags.put(allTag, allTag);
            CategoryPage cat_pages_menu = CommonFunctions.getAllForLeftMenuFromDB(BaseApplication.getContext());
            if (cat_pages_menu != null && cat_pages_menu.getList_categories() != null) {
                for (Category category : cat_pages_menu.list_categories) {
                    updatedTags.put("" + category.getId(), "");
                }
            }
        } else {
            // Otherwise "all" gets an empty value. When any tags were stored, each menu category
            // maps to its own id if some stored tag resolves to it, and to empty if not. For
            // example, tags [5] with categories 5 and 7 yield {"all":"", "5":"5", "7":""}.
            updatedTags.put(allTag, "");

            if (tags.length() > 0) {
                CategoryPage cat_pages_menu = CommonFunctions.getAllForLeftMenuFromDB(BaseApplication.getContext());
                if (cat_pages_menu != null && cat_pages_menu.getList_categories() != null) {
                    for (Category category : cat_pages_menu.list_categories) {
                        boolean categoryInTag = false;
                        for (int i = 0; i < tags.length(); i++) {
                            Category tagCategory = cat_pages_menu.filterById("" + tags.get(i));
                            if (category.getId() == tagCategory.getId()) {
                                categoryInTag = true;
                            }
                        }

                        if (categoryInTag)
                            updatedTags.put("" + category.getId(), "" + category.getId());
                        else
                            updatedTags.put("" + category.getId(), "");

                    }
                }
            }
        }
        // The whole map is sent as one JSON object of string pairs.
        OneSignal.sendTags(new JSONObject(updatedTags));
    }
}
