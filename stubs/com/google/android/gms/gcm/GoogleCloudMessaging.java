/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, not served). There is no push server
 * here: register gives this install a token of its own, and messages are the intents the push
 * receiver is handed.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** A registration token for this install and sender, kept across calls. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences store = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String key = "token_" + senderIds[0];
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString(key, token).apply();
        }
        return token;
    }

    /** The intent's "message_type" extra; a plain message has none. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
