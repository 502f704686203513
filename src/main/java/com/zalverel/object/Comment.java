/*
 * A mutable holder for a comment to send. No constructor sets fields, so callers fill the post,
 * content and author through the setters before ZalverelAPI.addComment reads the post id, content,
 * author name and email, and the optional date.
 */
package com.zalverel.object;

import java.util.Date;

/** A new comment on a post. */
public class Comment {
    private Post post;
    private String content;
    private User author;
    /**
     * When null, addComment sends no "date" field.
     */
    private Date date_time;

    public Post getPost() { return post; }
    public String getContent() { return content; }
    public User getAuthor() { return author; }
    public Date getDate_time() { return date_time; }
    public void setPost(Post post) { this.post = post; }
    public void setContent(String content) { this.content = content; }
    public void setAuthor(User author) { this.author = author; }
    public void setDate_time(Date date_time) { this.date_time = date_time; }
}
