/*
 * Shows a subscription screen whose logo, texts, colours and button labels all come from string
 * settings in a preferences store, with each colour going through Utils.safeParseColor and falling
 * back to black. A BillingManager created in onCreate is reconnected on every resume to query
 * purchases. Its onPurchasesUpdated callback stores order ids, refreshes the button text and
 * closes the screen with a toast once the configured purchase id is owned. Tapping the button
 * starts a subscription purchase flow for that id, while the restore button builds a second
 * BillingManager whose listener repeats the same check but reports failure when nothing matches.
 * updateSubscribeButton writes to mButtonTitle and mButtonDescription, so it must only run after
 * setupScreenAppearance has assigned them.
 */
package com.zalverel.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class SubscriptionActivity extends BaseFragmentActivity implements BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener
{
    /**
     * Created once in onCreate and released in onDestroy; the lifecycle methods forward resume and
     * pause to it.
     */
    private BillingManager mBillingManager;

    /**
     * Title and description views inside the subscribe button, found in setupScreenAppearance and
     * rewritten by updateSubscribeButton.
     */
    private TextView mButtonTitle;

    private TextView mButtonDescription;

    // the border radius
    private final int BORDER_RADIUS_IN_DP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // The toolbar id is taken from the com.onesignal.R class rather than the app's own R
        // class.
        Toolbar toolbar = (Toolbar)findViewById(com.onesignal.R.id.toolbar);
        setSupportActionBar(toolbar);

        // Use custom title and ignore provided toolbar's title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle("");

        // The activity is passed as all three arguments, so billing results arrive in this class's
        // onPurchasesUpdated and onServiceConnected.
        mBillingManager = new BillingManager(this, this, this);
        // This ends by calling updateSubscribeButton, which needs the button views that this same
        // method looks up first.
        setupScreenAppearance();
    }


    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            // Releases the billing connection before the activity is torn down.
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mBillingManager != null) {

            // Query purchases again once the billing service is connected on resume.
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    // Purchases are queried only after the connection succeeds; results come back
                    // through onPurchasesUpdated.
                    mBillingManager.queryPurchases();
                }
            }, null);

            mBillingManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBillingManager != null) {
            mBillingManager.onPause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts like the back key and reports the item as handled; every other item goes to
        // the superclass.
        boolean result = false;

        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

        MySharedPreferences sharedPreferences = new MySharedPreferences(this);
        // The order ids are stored first because updateSubscribeButton chooses its text from the
        // stored ids.
        sharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

        // Starts from the already known subscription state, so an earlier subscription still
        // counts when this update has no match; any purchase whose SKU equals the configured
        // purchase id also sets it true.
        boolean subscribed = CommonFunctions.isSubscribed();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
                subscribed = true;
            }
        }

        updateSubscribeButton();

        if (subscribed) {
            Toast.makeText(getApplicationContext(), R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onServiceConnected() {
        // Every connection triggers a purchase query, answered through onPurchasesUpdated.
        mBillingManager.queryPurchases();
    }

    private void setupScreenAppearance() {

        // Every value is read as a string with an empty default; colour strings are parsed later
        // with black as the fallback.
        SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getContext());

        String logoUrl                      = pref.getString("app_subscription_logo", "");
        String bgColor                      = pref.getString("app_subscription_background_color", "");
        String titleText                    = pref.getString("app_subscription_title", "");
        String descriptionText              = pref.getString("app_subscription_description", "");
        String ctaColor                     = pref.getString("app_subscription_call_to_action_color", "");
        String btnTextColor                 = pref.getString("app_subscription_btn_text_color", "");
        String btnBgColor                   = pref.getString("app_subscription_btn_background_color", "");
        String smallDescriptionText         = pref.getString("app_subscription_small_description", "");
        String smallDescriptionColor        = pref.getString("app_subscription_small_description_color", "");
        String closeBtnColor                = pref.getString("app_subscription_close_btn_color", "");


        final View content = findViewById(android.R.id.content);

        content.setBackgroundColor(Utils.safeParseColor(bgColor, Color.BLACK));

        final TextView title = findViewById(R.id.title);
        final TextView description = findViewById(R.id.description);

        title.setText(titleText);
        description.setText(descriptionText);

        // The title and the description share the call-to-action colour.
        title.setTextColor(Utils.safeParseColor(ctaColor, Color.BLACK));
        description.setTextColor(Utils.safeParseColor(ctaColor, Color.BLACK));


        final ImageView logo = findViewById(R.id.logo);

        // Glide loads the logo from its URL into the image view without blocking this method.
        Glide.with(getBaseContext())
                .load(logoUrl)
                .into(logo);

        // The logo's height depends on on-screen positions, so sizing waits for the first global
        // layout pass.
        ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first so the resize runs only once, even though the
                // new layout params cause another layout pass; the older
                // removeGlobalOnLayoutListener is used below Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Logo should not be bigger then this size.
                int[] topOfContent = new int[2];
                findViewById(R.id.some_view).getLocationOnScreen(topOfContent);
                // For example, if some_view's top is at 200 px on screen and the title's top is at
                // 900 px, the logo gets full width and a height of 900 - 200 = 700 px.
                int loY = topOfContent[1];

                // The logo fills the space down to the top of the title.
                title.getLocationOnScreen(topOfContent);
                int hiY = topOfContent[1];

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, hiY-loY);

                logo.setLayoutParams(lp);
            }
        });

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_close_white_24dp);
        // mutate gives this drawable its own state so the tint does not change other users of the
        // same icon; MULTIPLY scales each pixel of the icon by the configured colour.
        drawable.mutate().setColorFilter(Utils.safeParseColor(closeBtnColor, Color.BLACK), PorterDuff.Mode.MULTIPLY);

        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        LinearLayout buttonContainer = findViewById(R.id.button);

        mButtonTitle = (TextView)buttonContainer.findViewById(R.id.button_title);
        mButtonDescription = (TextView)buttonContainer.findViewById(R.id.button_description);

        // Sets the labels now; later purchase updates call this again to switch between the trial
        // and subscribe texts.
        updateSubscribeButton();

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // The 10 dp radius is converted to pixels for the current screen density.
        bg.setCornerRadius(Utils.dpToPx(getBaseContext(),  BORDER_RADIUS_IN_DP));
        bg.setColor(Utils.safeParseColor(btnBgColor, Color.BLACK));

        buttonContainer.setBackground(bg);

        mButtonTitle.setTextColor(Utils.safeParseColor(btnTextColor, Color.BLACK));
        mButtonDescription.setTextColor(Utils.safeParseColor(btnTextColor, Color.BLACK));

        buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a subscription-type purchase for the purchase id held in the settings.
                mBillingManager.initiatePurchaseFlow(SettingsUtils.getPurchaseId(), BillingClient.SkuType.SUBS);
            }
        });


        TextView smallDescription = this.findViewById(R.id.small_description);

        smallDescription.setTextColor( Utils.safeParseColor(smallDescriptionColor, Color.BLACK));
        smallDescription.setText( smallDescriptionText);


        Button restore = this.findViewById(R.id.restore);
        // The restore button takes the screen's background colour with a white 1 dp border, so it
        // shows as an outlined button.
        restore.setBackground(customDrawable(Utils.safeParseColor(bgColor, Color.BLACK), Color.WHITE));


        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate BillingManager with null as the third argument; its results are
                // handled only by this anonymous listener, not by the activity's own callbacks.
                new BillingManager(SubscriptionActivity.this, new BillingManager.BillingUpdatesListener() {

                    @Override
                    public void onBillingClientSetupFinished() {

                    }

                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {

                        MySharedPreferences sharedPreferences = new MySharedPreferences(SubscriptionActivity.this);
                        sharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

                        // Same check as the activity's onPurchasesUpdated, but here an unmatched
                        // result shows a restore-failed toast instead of staying silent.
                        boolean subscribed = CommonFunctions.isSubscribed();
                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals( SettingsUtils.getPurchaseId() )) {
                                subscribed = true;
                            }
                        }

                        updateSubscribeButton();

                        if (subscribed) {
                            Toast.makeText(getApplicationContext(), R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.subscription_restore_failed_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, null);
            }
        } );
    }

    /**
     * Chooses between the trial texts and the subscribe texts for the button, based on the
     * settings and the stored order ids.
     */
    private void updateSubscribeButton() {

        SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        MySharedPreferences sharedPreferences = new MySharedPreferences(this);

        String trialBtnTitleText            = pref.getString("app_subscription_trial_btn_title", "");
        String trialBtnDescriptionText      = pref.getString("app_subscription_trial_btn_description", "");
        String subscribeBtnTitleText        = pref.getString("app_subscription_btn_title", "");
        String subscribeBtnDescriptionText  = pref.getString("app_subscription_btn_description", "");

        // The trial texts are shown only when the trial title is non-empty and the stored ids lack
        // the purchase id. For example, with a trial title set and nothing stored, the trial texts
        // appear; once the id is stored, or if the trial title is empty, the subscribe texts
        // appear.
        boolean showSubscribe = !(!trialBtnTitleText.isEmpty() &&
                !sharedPreferences.getPreferencesSubscriptionOrderIds().contains(SettingsUtils.getPurchaseId() ));

        String btnTitleText = showSubscribe ?  subscribeBtnTitleText : trialBtnTitleText;
        String descriptionText = showSubscribe ? subscribeBtnDescriptionText : trialBtnDescriptionText;

        mButtonTitle.setText(btnTitleText);
        mButtonDescription.setText(descriptionText);
    }

    /**
     * Builds a rounded rectangle with the shared 10 dp corner radius, filled with backgroundColor
     * and outlined in borderColor.
     */
    private GradientDrawable customDrawable(int backgroundColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(Utils.dpToPx(getBaseContext(), BORDER_RADIUS_IN_DP));
        shape.setColor(backgroundColor);
        // The border is 1 dp wide, converted to pixels.
        shape.setStroke(Utils.dpToPx(getBaseContext(), 1), borderColor);
        return shape;
    }
}
