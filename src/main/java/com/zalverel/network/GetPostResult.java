package com.zalverel.network;

import com.zalverel.object.Post;

/** The answer to a request for one post; the post is null when the site has none. */
public class GetPostResult {
    private final Post post;

    public GetPostResult(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
