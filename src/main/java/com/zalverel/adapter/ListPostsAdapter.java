/*
 * Binds each row of a post list from a list item held by reference, reading the display settings
 * on every bind, so a change shows on the next scroll. Images load through the Glide request
 * manager it is given. startImagePreloading and cancelImagePreloading resume and pause that
 * manager, together with a flag that bind checks.
 */
package com.zalverel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.inkfreenews.android.R;
import com.zalverel.object.PostListItem;
import com.zalverel.object.WordpressDate;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;

import java.util.List;

/** The rows of a post list: image, title, date, excerpt and comment count, as the settings say. */
public class ListPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The list is kept as given, so the caller's changes show once the adapter is notified.
     */
    private final List<PostListItem> posts;
    private final RequestManager glide;
    private boolean preloadImages = true;

    static class PostHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView date;
        final TextView excerpt;
        final TextView comments;

        PostHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.post_image);
            title = (TextView) view.findViewById(R.id.post_title);
            date = (TextView) view.findViewById(R.id.post_date);
            excerpt = (TextView) view.findViewById(R.id.post_excerpt);
            comments = (TextView) view.findViewById(R.id.post_comments);
        }
    }

    public ListPostsAdapter(Context context, List<PostListItem> posts, RequestManager glide) {
        this.context = context;
        this.posts = posts;
        this.glide = glide;
    }

    public void startImagePreloading() {
        preloadImages = true;
        glide.resumeRequests();
    }

    public void cancelImagePreloading() {
        preloadImages = false;
        glide.pauseRequests();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is a PostHolder and the cast in bind holds.
        return 0;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PostHolder holder = (PostHolder) viewHolder;
        PostListItem post = posts.get(position);
        SharedPreferences settings = SettingsUtils.getSettingsPreference(context);
        holder.title.setText(post.title);
        // Defaults when a setting is unset: dates, excerpts and images hidden, comment count
        // shown. A null date or excerpt, a zero comment count or an empty image address hides its
        // field whatever the setting says.
        boolean showDate = CommonFunctions.getBooleanPreference(settings, "enable_dates", false) && post.date != null;
        holder.date.setVisibility(showDate ? View.VISIBLE : View.GONE);
        if (showDate) {
            holder.date.setText(WordpressDate.getInstance().parse(post.date));
        }
        boolean showExcerpt = settings.getBoolean("show_excerpts", false) && post.excerpt != null;
        holder.excerpt.setVisibility(showExcerpt ? View.VISIBLE : View.GONE);
        // The text is cleared when hidden, so a reused row does not keep an old excerpt.
        holder.excerpt.setText(showExcerpt ? post.excerpt : "");
        boolean showComments = settings.getBoolean("show_comments_count", true) && post.comments_count > 0;
        holder.comments.setVisibility(showComments ? View.VISIBLE : View.GONE);
        // The count text is set even when hidden; a count of 3 gives "3 " followed by the
        // title_comments string.
        holder.comments.setText(post.comments_count + " " + context.getString(R.string.title_comments));
        boolean showImage = settings.getBoolean("enable_featured_images", false) && post.image_url != null && !post.image_url.isEmpty();
        holder.image.setVisibility(showImage ? View.VISIBLE : View.GONE);
        // While preloading is off, the image view is visible but no new load starts.
        if (showImage && preloadImages) {
            // An address starting with / is relative to the site, so "/img/a.jpg" becomes the root
            // address followed by "/img/a.jpg".
            String url = post.image_url.startsWith("/") ? SettingsUtils.getRootUrl() + post.image_url : post.image_url;
            glide.load(url).into(holder.image);
        }
    }
}
