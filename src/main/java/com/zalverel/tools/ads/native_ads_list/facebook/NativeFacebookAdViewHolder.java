/*
 * Holds the views of one inflated Facebook native ad layout together with its NativeAd. The
 * constructor looks up the child views, picks the AdChoices container by ad size and colours
 * everything from the view attributes. initAdView must be called once the ad data is available; it
 * fills the views and registers them for clicks. The wrapper and the failure flag are plain state,
 * set only from within the package and read through getters.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class NativeFacebookAdViewHolder {

    private ViewGroup adViewWrapper;
    @Nullable
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    @Nullable
    private TextView nativeAdDescription;
    private Button nativeAdCallToAction;
    private LinearLayout adChoicesContainer;
    private NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_120;
    private boolean isFailedToLoad = false;

    private ViewGroup adViewContainer;
    private final NativeAd mAd;
    private ViewGroup nativeAdContainer;
    private ImageView nativeAdIcon;


    private TextView nativeAdTitle;

    public NativeFacebookAdViewHolder(NativeAd mAdView, NativeAdView.Type nativeAdViewType, ViewGroup adViewContainer) {
        this(mAdView, nativeAdViewType, adViewContainer, null);
    }

    /**
     * A null attributes object falls back to a default NativeAdViewAttributes, so the colour calls
     * below always have a source. Only the description view is null-checked here. The container,
     * icon, title, social context, button and AdChoices views are used unchecked and must exist in
     * every layout passed in.
     */
    public NativeFacebookAdViewHolder(NativeAd mAdView, NativeAdView.Type nativeAdViewType, ViewGroup adViewContainer, NativeAdViewAttributes viewAttributes) {
        this.adViewContainer = adViewContainer;
        mAd = mAdView;
        this.nativeAdViewType = nativeAdViewType;

        if (viewAttributes == null) {
            viewAttributes = new NativeAdViewAttributes();
        }

        nativeAdContainer = (ViewGroup) adViewContainer.findViewById(R.id.fb_native_ad_container);
        nativeAdIcon = (ImageView) adViewContainer.findViewById(R.id.ad_icon);
        nativeAdTitle = (TextView) adViewContainer.findViewById(R.id.ad_title);
        //nativeAdMedia can be null if ad type is small
        nativeAdMedia = (MediaView) adViewContainer.findViewById(R.id.ad_media);
        nativeAdSocialContext = (TextView) adViewContainer.findViewById(R.id.ad_context);
        //nativeAdDescription can be null if ad type is small
        nativeAdDescription = (TextView) adViewContainer.findViewById(R.id.ad_description);
        nativeAdCallToAction = (Button) adViewContainer.findViewById(R.id.ad_button);

        //Add the AdChoices icon
        switch (nativeAdViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                adChoicesContainer = (LinearLayout) adViewContainer.findViewById(R.id.large_ad_choices_container);
                break;
            default:
                adChoicesContainer = (LinearLayout) adViewContainer.findViewById(R.id.small_ad_choices_container);
                break;
        }

        nativeAdContainer.setBackgroundColor(viewAttributes.getBackgroundColor());
        nativeAdSocialContext.setTextColor(viewAttributes.getDescriptionTextColor());
        Drawable nativeAdCATbackground = ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.facebook_ad_button_round_bg);
        // SRC_IN keeps the shape of the rounded background and replaces its colour with the button
        // colour from the attributes.
        nativeAdCATbackground.setColorFilter(viewAttributes.getButtonColor(), PorterDuff.Mode.SRC_IN);
        nativeAdCallToAction.setBackground(nativeAdCATbackground);
        nativeAdCallToAction.setTextColor(viewAttributes.getButtonTextColor());
        nativeAdTitle.setTextColor(viewAttributes.getTitleTextColor());
        if (nativeAdDescription != null) {
            nativeAdDescription.setTextColor(viewAttributes.getDescriptionTextColor());
        }

        // The AdChoices container is made visible regardless of type, because initAdView always
        // fills it for the listed types.
        adChoicesContainer.setVisibility(View.VISIBLE);
    }

    public NativeAd getAd() {
        return mAd;
    }

    /**
     * Fills the views from the loaded ad. The switch falls through from larger to smaller types:
     * 400 and 300 set media, description and the shared fields; 120 sets description and the
     * shared fields; and 100 sets only the shared fields. Any other type skips the switch and only
     * registers clicks. Media and description are used unchecked here, so those views must exist
     * in the layouts of the types that reach them.
     */
    public void initAdView(){
        // Setting the Text
        switch (nativeAdViewType){
            case HEIGHT_400:
            case HEIGHT_300:
                //load and display the content image
                nativeAdMedia.setNativeAd(mAd);

            case HEIGHT_120:
                nativeAdDescription.setText(mAd.getAdBody());
                //fall through to show the rest of the ui elements
            case HEIGHT_100:
                nativeAdTitle.setText(mAd.getAdTitle());
                nativeAdSocialContext.setText(mAd.getAdSocialContext());
                nativeAdCallToAction.setText(mAd.getAdCallToAction());
                // ad icon
                NativeAd.Image adIcon = mAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                //setup ad choices icon
                AdChoicesView adChoicesView = new AdChoicesView(BaseApplication.getContext(), mAd, true);
                // Clearing first keeps repeated calls from stacking several AdChoices icons in the
                // same container.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);
                break;
        }

        // Only the title and the call-to-action button are passed as clickable views for the whole
        // ad container.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        mAd.registerViewForInteraction(nativeAdContainer, clickableViews);

        this.adViewContainer.setVisibility(View.VISIBLE);
    }

    public ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}
