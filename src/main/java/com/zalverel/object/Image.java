package com.zalverel.object;

import org.json.JSONObject;

/**
 * One image of a post, in the sizes the site offers ("full", "big_thumb", "medium_large",
 * "medium"); a size the site leaves out is null.
 */
public class Image {
    private final ImageStructure full;
    private final ImageStructure big_thumb;
    private final ImageStructure medium_large;
    private final ImageStructure medium;

    public class ImageStructure {
        public String url;
        public int width;
        public int height;

        ImageStructure(JSONObject o) {
            url = o.optString("url", "");
            width = o.optInt("width");
            height = o.optInt("height");
        }
    }

    public Image(JSONObject o) {
        full = size(o, "full");
        big_thumb = size(o, "big_thumb");
        medium_large = size(o, "medium_large");
        medium = size(o, "medium");
    }

    private ImageStructure size(JSONObject o, String name) {
        JSONObject s = o.optJSONObject(name);
        return s == null ? null : new ImageStructure(s);
    }

    public ImageStructure getBig_thumb() { return big_thumb; }
    public ImageStructure getMedium() { return medium; }
    public ImageStructure getMediumLarge() { return medium_large; }

    /** The biggest thumbnail size there is; its url is empty when the image has no thumbnail. */
    public ImageStructure getLargestThumb() {
        if (big_thumb != null) return big_thumb;
        if (medium_large != null) return medium_large;
        if (medium != null) return medium;
        return new ImageStructure(new JSONObject());
    }

    public String getLargestImageUrl() {
        ImageStructure s = full != null ? full : getLargestThumb();
        return s.url.isEmpty() ? null : s.url;
    }

    /** True when the url is one of this image's sizes. */
    public boolean matchesUrl(String url) {
        if (url == null) return false;
        for (ImageStructure s : new ImageStructure[]{full, big_thumb, medium_large, medium}) {
            if (s != null && !s.url.isEmpty() && (url.equals(s.url) || url.endsWith(s.url) || s.url.endsWith(url))) {
                return true;
            }
        }
        return false;
    }
}
