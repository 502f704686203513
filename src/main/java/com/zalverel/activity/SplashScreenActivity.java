/*
 * Runs start-up as a chain. First a requested logout. Then, with subscriptions on, a login with
 * saved credentials or ones typed into a dialog. Then the site settings, then the menu and home
 * posts in the background, and last the home screen. Each step starts the next only from its
 * callback, so the order holds even though the work runs on a thread pool. A failed login shows a
 * message and asks again; cancelling closes the screen.
 */
package com.zalverel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.inkfreenews.android.R;
import com.zalverel.object.CategoryPage;
import com.zalverel.push.Device;
import com.zalverel.tasks.LoadingSettingData;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

/**
 * The launcher. With subscriptions on it first checks the subscriber login (the saved one, or one
 * it asks for), unless a demo build has no site address yet; then it loads the site settings and
 * the menu, registers the device for push when there is a menu, and opens the home screen with
 * any push extras it was started with.
 */
public class SplashScreenActivity extends BaseFragmentActivity {
    /** True when neither the site nor the database gave a menu. */
    public static boolean nothing_to_display = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start(getIntent());
    }

    private void start(Intent intent) {
        if (intent.getBooleanExtra("performLogout", false)) {
            // Removed from the same intent whose extras are later passed to the home screen, so
            // the logout request is not carried on.
            intent.removeExtra("performLogout");
            CommonFunctions.subscriptionLogout();
        }
        // The login is skipped when subscriptions are off, or in demo mode without a site address.
        if (!CommonFunctions.getSubscriptionsEnable() || SettingsUtils.isInDemoModeButHasNoUrl()) {
            loadSettings();
            return;
        }
        MySharedPreferences preferences = new MySharedPreferences(this);
        // A saved user goes straight to login with the saved password; a saved pair that fails
        // leads to the dialog after the failure message.
        if (preferences.getSubscriptionUser() != null) {
            login(preferences.getSubscriptionUser(), preferences.getSubscriptionPass());
        } else {
            askForLogin();
        }
    }

    private void askForLogin() {
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText user = new EditText(this);
        user.setHint(R.string.user_name);
        final EditText password = new EditText(this);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fields.addView(user);
        fields.addView(password);
        // The dialog cannot be cancelled, so the only ways out are a login attempt or the cancel
        // button, which finishes the screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_title)
                .setView(fields)
                .setCancelable(false)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login(user.getText().toString(), password.getText().toString());
                    }
                })
                .show();
    }

    private void login(final String user, final String password) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return CommonFunctions.subscriptionLogin(user, password);
            }

            @Override
            protected void onPostExecute(Boolean loggedIn) {
                // On failure a new dialog with empty fields appears, and this repeats until a
                // login succeeds or the user cancels.
                if (loggedIn) {
                    loadSettings();
                } else {
                    Toast.makeText(SplashScreenActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    askForLogin();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadSettings() {
        new LoadingSettingData(new LoadingSettingData.SettingsLoadingCallback() {
            @Override
            public void onLoaded() {
                // Analytics is switched on only after the settings have loaded.
                EventsTracker.getTracker().activateAnalytics();
                loadMenu();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadMenu() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CategoryPage menu = CommonFunctions.getAllForLeftMenu(SplashScreenActivity.this);
                nothing_to_display = menu == null;
                if (menu != null) {
                    // Push registration happens only when there is a menu; without one the flag
                    // stays true and the home posts are still requested with a null menu.
                    Device.getInstance().register();
                }
                // the home list shows stored posts, so they are fetched here
                CommonFunctions.getPostsForHomepage(SplashScreenActivity.this, menu, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Intent home = new Intent(SplashScreenActivity.this, HomepageActivity.class);
                // Push extras and any other extras the launcher was started with go on to the home
                // screen; the splash then finishes, so back does not return to it.
                if (getIntent().getExtras() != null) {
                    home.putExtras(getIntent().getExtras());
                }
                startActivity(home);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
