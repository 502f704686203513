/*
 * Turns a tapped image in an article WebView into an image gallery. Page JavaScript calls
 * fillImageArray with the page's link targets, its image sources and the tapped url. The handler
 * merges these with the article's featured images into one url list without duplicates, using
 * hasUrlAdded to spot duplicates. If the tapped image links to a page, the follow-links setting
 * decides whether that page loads or the gallery opens. A non-empty list starts ImagePagerActivity
 * with the list and the tapped image's index.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.crashlytics.android.Crashlytics;
import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.object.Image;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.MLWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ArticleJavascriptInterface {
    private Activity mContext;
    /**
     * Featured images of the article, read only when the enable_featured_images preference is on;
     * they take the first gallery positions.
     */
    private List<Image> mImagesList;
    private MLWebView mWebView;

    public ArticleJavascriptInterface(Activity context, List<Image> imagesList, MLWebView webView) {
        this.mContext = context;
        this.mImagesList = imagesList;
        this.mWebView = webView;
    }

    /**
     * Returns index of the matching item, -1 if url wasn't added
     */
    private int hasUrlAdded(ArrayList<String> list, String url) {
        if (list == null) return -1;
        try {
            URL userUrl = new URL(url);
            url = url.replace(userUrl.getHost(), "");
            if (userUrl.getQuery() != null) {
                url = url.replace("?"+userUrl.getQuery(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < list.size(); i++) {
            String listUrl = list.get(i);
            try {
                URL parsedListUrl = new URL(listUrl);
                listUrl = listUrl.replace(parsedListUrl.getHost(), "");
                if (parsedListUrl.getQuery() != null) {
                    listUrl = listUrl.replace("?"+parsedListUrl.getQuery(), "");
                }
                // A substring test rather than equality, and the first matching index wins; an
                // unparsable list entry is logged and skipped.
                if (listUrl.contains(url)) return i;
            } catch(MalformedURLException exception) {
                Crashlytics.logException(exception);
                exception.printStackTrace();
            }

        }
        return -1;
    }

    /**
     * JavaScript calls this off the UI thread, so the work is posted to the activity's UI thread
     * because it touches the web view and starts an activity.
     */
    @JavascriptInterface
    public void fillImageArray(final String val, final String strMatches, final String urlF) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> imageList = new ArrayList<String>();
                    int imageIdx = -1;
                    String url = urlF;
                    // Grows only when an image is added, so it is the list index of the featured
                    // image just added.
                    int idxOffset = 0;

                    SharedPreferences settings = mContext.getSharedPreferences(
                            "ZalverelPreferences", Activity.MODE_PRIVATE);
                    boolean showImages = CommonFunctions.getBooleanPreference(
                            settings, "enable_featured_images", false);
                    if (showImages) {
                        for (int i = 0; i < mImagesList.size(); i++) {
                            Image image = mImagesList.get(i);
                            String lUrl = image.getLargestImageUrl();
                            if (lUrl != null && lUrl.length() > 0) {
                                int idx = hasUrlAdded(imageList, lUrl);
                                if (idx == -1) {
                                    imageList.add(lUrl);
                                    if (image.matchesUrl(url)) {
                                        imageIdx = idxOffset;
                                    }
                                    idxOffset++;
                                }
                            }
                        }
                    }

                    int itemIdx = -1;
                    String cVal = val.replace(",http", ",xxxhttp");
                    String cStrMatches = strMatches.replace(",http", ",xxxhttp");
                    String[] items = cVal.split(",xxx");
                    String[] matches = cStrMatches.split(",xxx");

                    // Finds the first non-tracking entry whose match equals the tapped url, to see
                    // whether the tapped image sits inside a link.
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].contains("/stats.") || items[i].contains("/adserve")) {
                            continue;
                        }
                        if (matches[i].equals(url)) {
                            itemIdx = i;
                            break;
                        }
                    }

                    // A link to something other than the image itself, an attachment page or an
                    // image file is offered to the web view. If the web view doesn't handle it and
                    // follow-links is on, the link loads, and with follow-links on the gallery
                    // stays closed.
                    if (!(imageIdx == -1 && itemIdx == -1)) {
                        if (itemIdx >= 0) {
                            String aTagHref = items[itemIdx];
                            if (!aTagHref.equals(url) && !aTagHref.contains("attachment_id") && !CommonFunctions.hasImageSuffix(aTagHref)) {
                                if (mWebView != null && !mWebView.handleUrlLoad(aTagHref) && SettingsUtils.isFollowImageLinks())
                                    mWebView.loadUrl(aTagHref);
                                if (SettingsUtils.isFollowImageLinks()) return;
                            }
                        }
                    } else {
                        if (SettingsUtils.isFollowImageLinks()) return;
                    }

                    // With no position yet, the size part between the last dash and the last dot
                    // is removed everywhere in the url when it contains an x, so photo-300x200.jpg
                    // becomes photo.jpg and can match full-size entries.
                    if (imageIdx < 0 && url != null && url.length() > 0) {
                        int dashIndex = url.lastIndexOf("-");
                        int dotIndex = url.lastIndexOf(".");
                        if (dashIndex >= 0 && dotIndex > dashIndex) {
                            String toReplace = url.substring(dashIndex, dotIndex);
                            if (toReplace.contains("x") || toReplace.contains("X")) {
                                url = url.replace(toReplace, "");
                            }
                        }
                    }

                    for (int i = 0; i < matches.length; i++) {
                        if (items.length <= i) {
                            continue;
                        }

                        if (items[i].contains("data:image/png;base64") || items[i].contains("/stats.") || items[i].contains("/adserve")) {
                            continue;
                        }

                        if (i < matches.length) {
                            String urlC = matches[i];
                            if (!urlC.isEmpty()) {
                                int startIndex = urlC.lastIndexOf("-");
                                int lastIndex = urlC.lastIndexOf(".");
                                if (startIndex > urlC.length() / 2 && lastIndex > startIndex) {
                                    String toReplace = urlC.substring(startIndex, lastIndex);
                                    if (toReplace.contains("x") || toReplace.contains("X")) {
                                        matches[i] = urlC.replace(toReplace, "");
                                    }
                                }
                            }

                            // An entry is added as itself when it equals its match or names an
                            // image file, else its match is added if that names an image file. A
                            // duplicate reuses the existing index, and only the first hit on the
                            // tapped url sets the position.
                            if (items[i].equals(matches[i]) || CommonFunctions.hasImageSuffix(items[i])) {
                                int idx = hasUrlAdded(imageList, items[i]);
                                if (idx == -1) {
                                    imageList.add(items[i]);
                                    idx = imageList.size() - 1;
                                }
                                if (imageIdx == -1 && (matches[i].equals(url) || items[i].equals(url))) {
                                    imageIdx = idx;
                                }
                            } else if (CommonFunctions.hasImageSuffix(matches[i])) {
                                int idx = hasUrlAdded(imageList, matches[i]);
                                if (idx == -1) {
                                    imageList.add(matches[i]);
                                    idx = imageList.size() - 1;
                                }
                                if (imageIdx == -1 && (matches[i].equals(url) || items[i].equals(url))) {
                                    imageIdx = idx;
                                }
                            }
                        }
                    }

                    // The position passed can still be -1 when nothing matched the tapped url.
                    if (imageList.size() != 0) {
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGES, imageList);
                        // A position of 0 is rechecked too, so an exact scheme-insensitive match
                        // can replace a default first position; the last equal entry wins. With no
                        // tapped url the position found so far stays.
                        if (imageIdx <= 0 && url != null) {
                            for (int i = 0; i < imageList.size(); i++) {
                                if (url.replace("http://", "").replace("https://", "")
                                        .equalsIgnoreCase(imageList.get(i).replace("http://", "").replace("https://", ""))) {
                                    imageIdx = i;
                                }
                            }
                        }
                        intent.putExtra(ImagePagerActivity.EXTRA_POSITION, imageIdx);
                        mContext.startActivity(intent);
                    }
                } catch(ArrayIndexOutOfBoundsException exception) {
                    Log.d("ImageJsInterface", "IndexOutOfBounds");
                    exception.printStackTrace();
                }
            }
        });
    }

}
