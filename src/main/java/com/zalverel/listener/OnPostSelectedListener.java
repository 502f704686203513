package com.zalverel.listener;

/** A tap on a post of a list, by adapter position; true when it opened the post. */
public interface OnPostSelectedListener {
    boolean onPostSelected(int position);
}
