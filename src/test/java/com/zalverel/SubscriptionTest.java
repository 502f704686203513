/*
 * Robolectric tests of the homepage drawer's subscription entry and of SubscriptionActivity.
 * Before each test, siteSettings is called with app_subscription_enabled set to true, and after
 * each test TestStore.clear() runs, because a purchase recorded by one test must not carry into
 * the next. The first test records no purchase: the drawer entry reads "Subscribe" and opens
 * SubscriptionActivity, buying leaves that screen open, and restoring ends in the restore-failed
 * toast. The second test records "inkfree_monthly" first: the entry becomes "Manage subscription"
 * with an ACTION_VIEW intent, and the top ad is GONE.
 */
package com.zalverel;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.inkfreenews.android.R;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Subscriptions through the billing stand-in, which answers unpaid unless a test records a purchase. */
public class SubscriptionTest extends AppTestBase {
    @Before
    public void enableSubscriptions() throws Exception {
        siteSettings("app_subscription_enabled", true);
    }

    @After
    public void forgetPurchases() {
        // The purchase list held in BillingClient is static and lives across tests, so clearing
        // after each test keeps every test's starting state free of purchases.
        TestStore.clear();
    }

    private MenuItem subscriptionEntry(HomepageActivity home) {
        // The entry may not be in the menu right after startHome, so the code waits until findItem
        // stops returning null; the navigation view is then looked up again rather than taken from
        // the lambda.
        waitFor(() -> ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().findItem(R.id.subscribe_navigation_menu_item) != null);
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        return menu.findItem(R.id.subscribe_navigation_menu_item);
    }

    @Test
    public void unpaidUsersAreOfferedTheSubscriptionWhichEndsWithoutAPurchase() {
        HomepageActivity home = startHome();
        MenuItem entry = subscriptionEntry(home);
        assertEquals("Subscribe", entry.getTitle().toString());
        Intent intent = entry.getIntent();
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());

        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        // The billing client answers connection and SKU queries through tasks posted to the main
        // looper, so the screen's texts are checked only after this wait.
        waitFor(() -> true);
        assertEquals("Read without limits", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Try it free", ((TextView) screen.findViewById(R.id.button_title)).getText().toString());
        screen.findViewById(R.id.button).performClick();
        // launchBillingFlow returns at once and delivers USER_CANCELED later through a posted
        // task, so the check that the screen did not finish comes after this wait.
        waitFor(() -> true);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.restore).performClick();
        // The store holds no purchase in this test, so restoring finds nothing; the toast may
        // appear later than the click, hence waiting until one exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.subscription_restore_failed_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubscriberGetsTheManageEntry() {
        // The purchase has to be in place before startHome, so that the homepage sees a subscriber
        // when it builds the drawer entry and decides on the top ad.
        TestStore.recordPurchase("inkfree_monthly");
        HomepageActivity home = startHome();
        MenuItem entry = subscriptionEntry(home);
        assertEquals("Manage subscription", entry.getTitle().toString());
        assertEquals(Intent.ACTION_VIEW, entry.getIntent().getAction());
        assertEquals(android.view.View.GONE, home.findViewById(R.id.top_ad).getVisibility());
    }
}
