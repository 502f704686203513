/*
 * Starts Android share choosers. One sends a post as plain text, and the other hands an image
 * address to apps that accept images. Both return without doing anything when given null.
 */
package com.zalverel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalverel.object.Post;

public class ShareUtils {
    public static String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";

    /** Sends the post's title and address to an app the user picks. */
    public static void sharePost(Activity activity, Post post) {
        if (post == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, post.title);
        // EXTRA_TEXT joins the title and the address with a newline, while EXTRA_URL carries the
        // address alone.
        intent.putExtra(Intent.EXTRA_TEXT, post.title + "\n" + post.url);
        intent.putExtra("EXTRA_URL", post.url);
        activity.startActivity(Intent.createChooser(intent, post.title));
    }

    public static void shareFeatureImage(Activity activity, String imageUrl) {
        if (imageUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
