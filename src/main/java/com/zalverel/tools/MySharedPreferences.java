/*
 * Wraps the private "UserPreferences" store with typed getters and setters for the push choices,
 * the user's name and email, the subscriber login and the purchased products. Every setter writes
 * through apply(), which saves in the background. Each getter supplies the default used when
 * nothing was saved.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.zalverel.object.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The user's own choices and profiles, kept apart from the site settings. */
public class MySharedPreferences {
    private final SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    public boolean getPreferencesPush() {
        // Push stays on until the user turns it off.
        return preferences.getBoolean("push", true);
    }

    public void setPreferencesPush(boolean push) {
        preferences.edit().putBoolean("push", push).apply();
    }

    /** Push for every category, rather than the chosen ones. */
    public boolean getPreferencesAll() {
        return preferences.getBoolean("push_all", true);
    }

    public void setPreferencesAll(boolean all) {
        preferences.edit().putBoolean("push_all", all).apply();
    }

    public User getUserPreferences() {
        // Returns empty strings, not null, when no profile was saved.
        return new User(preferences.getString("user_name", ""), preferences.getString("user_email", ""));
    }

    public void setPreferencesProfile(User user) {
        preferences.edit().putString("user_name", user.getName()).putString("user_email", user.getEmail()).apply();
    }

    /** The subscriber login; null clears it. */
    public void setSubscriptionProfile(String user, String pass) {
        preferences.edit().putString("subscription_user", user).putString("subscription_pass", pass).apply();
    }

    public String getSubscriptionUser() {
        // Null means no subscriber login is stored.
        return preferences.getString("subscription_user", null);
    }

    public String getSubscriptionPass() {
        return preferences.getString("subscription_pass", null);
    }

    /** Keeps the products of the store's purchases. */
    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<Purchase> purchases) {
        // A set drops repeats, so two purchases of one product keep a single entry. Each call
        // replaces the whole stored set, and an empty list stores an empty set.
        Set<String> skus = new HashSet<>();
        for (Purchase purchase : purchases) {
            // The stored values are product ids from getSku, even though the key says order ids.
            skus.add(purchase.getSku());
        }
        preferences.edit().putStringSet("subscription_order_ids", skus).apply();
    }

    public Set<String> getPreferencesSubscriptionOrderIds() {
        return preferences.getStringSet("subscription_order_ids", new HashSet<String>());
    }
}
