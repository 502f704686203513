package com.zalverel.tools;

import com.zalverel.object.Post;

/** Told when a post was loaded anew; a null post means it is gone. */
public interface PostUpdateListener {
    void postUpdated(Post post, int postId);
}
