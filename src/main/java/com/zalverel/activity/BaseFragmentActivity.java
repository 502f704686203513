package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.views.ZalverelChromeClient;

/**
 * Base of every screen: reports pauses and resumes to BaseApplication, keeps the demo-mode shake
 * listener on the screen in front, and takes file chooser results for its web views. Up closes
 * the screen.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ZalverelChromeClient.ValueCallbackSettable {
    private ValueCallback<Uri[]> valueCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the screen being created comes to the front, before it resumes
        ShakeSensorListener.getShakeListener().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShakeSensorListener.getShakeListener().setCurrentActivity(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // after the screen and its fragments have seen wasInBackground
        BaseApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeSensorListener.getShakeListener().setCurrentActivity(null);
        BaseApplication.activityPaused();
    }

    /** Shows the layout with its toolbar as the action bar, untitled and with an up arrow. */
    protected Toolbar setContentViewWithToolbar(int layoutResID) {
        setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setValueCallback(ValueCallback<Uri[]> callback) {
        valueCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZalverelChromeClient.FILE_CHOOSER_REQUEST && valueCallback != null) {
            valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            valueCallback = null;
        }
    }
}
