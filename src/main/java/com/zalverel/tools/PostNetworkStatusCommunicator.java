/*
 * A static registry that lets screens sign up to be told when a post arrives. Adding and removing
 * are synchronized, and the contains check keeps a listener from being registered twice.
 */
package com.zalverel.tools;

import com.zalverel.object.Post;

import java.util.ArrayList;
import java.util.List;

/** Hands a freshly loaded post to the screens that show it. */
public class PostNetworkStatusCommunicator {
    private static final List<PostUpdateListener> listeners = new ArrayList<>();

    public static synchronized void addListener(PostUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(PostUpdateListener listener) {
        listeners.remove(listener);
    }

    public static void updatePost(Post post, int postId) {
        List<PostUpdateListener> current;
        synchronized (PostNetworkStatusCommunicator.class) {
            // The calls run on a copy, outside the lock, so a listener may remove itself during
            // postUpdated.
            current = new ArrayList<>(listeners);
        }
        for (PostUpdateListener listener : current) {
            listener.postUpdated(post, postId);
        }
    }
}
