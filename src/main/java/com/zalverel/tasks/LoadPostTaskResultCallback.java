/*
 * Callback that receives a loaded post together with its timeline id.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public interface LoadPostTaskResultCallback {
    void onPostReceived(Post post, int timelineId);
}
