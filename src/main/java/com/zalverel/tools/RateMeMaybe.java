/*
 * Counts app launches in the private "RateMeMaybe" preferences and shows a rating dialog once both
 * the launch minimum and the day minimum are met. setPromptMinimums and the dialog text setters
 * must be called before run(); if the minimums are left at zero, the first run already prompts.
 * The keys since, launches, asked and done carry the state between runs, and the three buttons
 * rewrite them.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app once it was launched often enough over enough days. "Later"
 * starts the count again with the next minimums; rating or refusing ends the asking.
 */
public class RateMeMaybe {
    private static final long DAY_MS = 24L * 3600 * 1000;
    private final Activity activity;
    private final SharedPreferences preferences;
    /**
     * The first pair applies until the user picks the neutral button, and the next pair applies
     * after that.
     */
    private int launchesFirst, daysFirst, launchesNext, daysNext;
    private String message, title, positive, neutral, negative;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("RateMeMaybe", Activity.MODE_PRIVATE);
    }

    public void setPromptMinimums(int launchesFirst, int daysFirst, int launchesNext, int daysNext) {
        this.launchesFirst = launchesFirst;
        this.daysFirst = daysFirst;
        this.launchesNext = launchesNext;
        this.daysNext = daysNext;
    }

    public void setDialogMessage(String message) { this.message = message; }
    public void setDialogTitle(String title) { this.title = title; }
    public void setPositiveBtn(String positive) { this.positive = positive; }
    public void setNeutralBtn(String neutral) { this.neutral = neutral; }
    public void setNegativeBtn(String negative) { this.negative = negative; }

    /** Counts this launch and shows the dialog when both minimums are met. */
    public void run() {
        // Once the user has rated or refused, launches are no longer counted.
        if (preferences.getBoolean("done", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first run stores now as the start, so days count from the first launch or from the
        // last neutral choice.
        long since = preferences.getLong("since", now);
        int launches = preferences.getInt("launches", 0) + 1;
        preferences.edit().putLong("since", since).putInt("launches", launches).apply();
        boolean asked = preferences.getBoolean("asked", false);
        int minLaunches = asked ? launchesNext : launchesFirst;
        int minDays = asked ? daysNext : daysFirst;
        // With minimums of 3 launches and 2 days, the third launch prompts only if at least 2 ×
        // 86,400,000 ms have passed since the start. Because DAY_MS is a long, the product is
        // computed as a long.
        if (launches >= minLaunches && now - since >= minDays * DAY_MS) {
            showDialog();
        }
    }

    private void showDialog() {
        // Closing the dialog without a button changes nothing, so the next run prompts again.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flow is marked done before the store is opened.
                        preferences.edit().putBoolean("done", true).apply();
                        try {
                            // The market: scheme needs a store app; without one, the store's web
                            // page opens instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                })
                .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting launches to zero and restarting the clock makes the next
                        // minimums count from now.
                        preferences.edit().putBoolean("asked", true).putInt("launches", 0)
                                .putLong("since", System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("done", true).apply();
                    }
                })
                .show();
    }
}
