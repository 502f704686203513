/*
 * Static helpers that style a Toolbar from values in the settings preferences: a logo loaded with
 * Glide, the title text and its color, and the background color, plus a gray-tinted up arrow when
 * the settings call for dark text. Each method reads the settings again on every call, so no state
 * is kept between calls.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.inkfreenews.android.R;

public class ToolbarUtils {
	
	/**
	 * Loads the configured logo into the view with id actionbar_logo. That view is looked up from
	 * the toolbar's root view, not the toolbar, so the logo may sit anywhere in the same window.
	 * An empty setting leaves the logo as it is.
	 */
	public static void setupActionBar(Context context, Toolbar actionBar, RequestManager glide)
    {
        SharedPreferences fSettings = SettingsUtils.getSettingsPreference(context);

        String iconFileName = fSettings.getString("navigation_bar_logo", "");
        if (iconFileName.length() > 0)
        {
            // A value starting with a slash is taken as relative to the root URL, so "/logo.png"
            // becomes the root URL followed by "/logo.png". Any other value is passed to Glide
            // unchanged.
            if(iconFileName.startsWith("/"))
            {
                iconFileName = SettingsUtils.getRootUrl() + iconFileName;
            }
            ImageView img = (ImageView) actionBar.getRootView().findViewById(R.id.actionbar_logo);
            if(img != null)
            {
	            glide.load(iconFileName).fitCenter().into(img);
            }
        }
    }
	
	/**
	 * Does nothing when the toolbar has no toolbarTitle view. The text color is read from the
	 * settings on each call, so a changed setting shows on the next title update.
	 */
	public static void setTitle(Context context, Toolbar actionBar, String title)
    {
        TextView titleText = (TextView)actionBar.findViewById(R.id.toolbarTitle);
        if (titleText != null)
        {
	        titleText.setText(title);
            titleText.setTextColor(SettingsUtils.getBackgroundTextColor(context));
        }
    }

    public static void setTitle(Context context, Toolbar actionBar, @StringRes int title)
    {
	    setTitle(context, actionBar, context.getString(title));
    }


	public static void setBackgroundColor(AppCompatActivity activity, Toolbar actionBar)
    {
	    
        // A result of 0 means no background is configured, and the toolbar keeps its own color. A
        // value that parses to fully transparent black is also 0, so it is skipped the same way.
        int color = getBackgroundColor(activity);
        if (color != 0)
        {
            actionBar.setBackgroundColor(color);
        }

        // The up arrow is taken from the drawer toggle delegate's theme, so the tint is applied
        // only when that delegate exists.
        if (SettingsUtils.isActionBarTextDark() && activity != null && activity.getDrawerToggleDelegate() != null)
        {
	        Drawable upArrow = activity.getDrawerToggleDelegate().getThemeUpIndicator();
	        DrawableCompat.setTint(upArrow, Color.GRAY);
	        actionBar.setNavigationIcon(upArrow);
        }
    }
	
	
	/**
	 * Returns 0 when the setting is empty. Otherwise the string is parsed by safeParseColor, with
	 * Color.BLACK passed as its fallback.
	 */
	public static int getBackgroundColor(Context context)
    {
        SharedPreferences fSettings = SettingsUtils.getSettingsPreference(context);

        String settingsBackground = fSettings.getString("navigation_bar_background", "");       
        int retval = 0;                   
        if (settingsBackground.length() != 0)
        {
            retval = Utils.safeParseColor(settingsBackground, Color.BLACK);
        }
        return retval;
    }
}
