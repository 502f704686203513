/*
 * Stand-in for comScore's analytics SDK: the served 6.x lacks publisherSecret and needs native
 * code. View events of the configured publishers go to the Android log once started.
 */
package com.comscore;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {
    private static final Configuration configuration = new Configuration();
    private static boolean started;

    public static class Configuration {
        private final List<PublisherConfiguration> clients = new ArrayList<>();

        public void addClient(PublisherConfiguration client) {
            clients.add(client);
        }
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void notifyViewEvent(Map<String, String> labels) {
        if (started) {
            for (PublisherConfiguration client : configuration.clients) {
                Log.d("comScore", client.getPublisherId() + ": " + labels);
            }
        }
    }
}
