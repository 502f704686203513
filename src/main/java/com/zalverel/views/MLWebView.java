/*
 * A WebView subclass that, once setup has run, routes loading through a ZalverelWebViewClient and
 * adds three things. It loads article and page HTML fetched through CommonFunctions and shows an
 * error view when that content is null. Its touch listener tells image taps from drags and long
 * presses and hands them to an ImageClickListener. Every loadDataWithBaseURL call is rewritten to
 * set the html element's dir attribute from the right-to-left preference. handleUrlLoad,
 * setChildView and image taps use the client directly, so they need setup first; the other setters
 * skip a missing client.
 */
package com.zalverel.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalverel.application.BaseApplication;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.utils.SettingsUtils;

import java.util.Locale;

public class MLWebView extends WebView 
{
	ImageClickListener imageListener = null;
	
	private View errorView = null;
	private Context context = null;
	private Post articlePost = null;
	private Page currPage = null;
	Activity activity;
	private String pageURL = null;
	public boolean canHandleOwnLinks;
	/**
	 * Either the client passed to setup or one built there. It stays null until setup runs.
	 */
	ZalverelWebViewClient mClient;
	@Override
	public boolean onCheckIsTextEditor() {
		    return true;
	}
		
	// we need to ensure that any scrolling causes the scrollchanged callback to be called
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press resends the current position as both the new and the old scroll values, so
		// scroll listeners get a callback before anything moves.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{	
        return super.dispatchTouchEvent(ev);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setup(Activity parent, ZalverelWebViewClient client)
	{
		activity = parent;
		
		// A null client is replaced by a default one bound to this activity and this view.
		if(client == null)
		{
			mClient = new ZalverelWebViewClient(parent, this);
		}
		else
		{
			mClient = client;			
		}
		this.setWebViewClient(mClient);
		
		
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setAllowFileAccess(true);

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(false);

		// With caching off, content is loaded again rather than taken from the cache.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// These two setters exist only from Jelly Bean, hence the version check.
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
		}
		String currentLanguage = Locale.getDefault().getLanguage();
		// The device language code is added to the user agent, so a "de" locale ends with "
		// Zalverel Language/de".
		getSettings().setUserAgentString(getSettings().getUserAgentString()  + " Zalverel "
				+ (currentLanguage != null ? ("Language/" + currentLanguage) : ""));

	}

	public void setAllowOpenBrowserActivity(boolean value){
		if(mClient != null){

			mClient.setAllowOpenBrowserActivity(value);
		}
	}

	public void setIgnoreFirstUrl(boolean value){
		if(mClient != null){

			mClient.setIgnoreFirstUrl(value);
		}
	}

	public MLWebView(Context context) {
		super(context);
	}

	public MLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public void onResume ()
    {
		super.onResume();
    }
	
	/**
	 * Time of the latest press in milliseconds. 0 means no press is pending, and the value is
	 * reset to 0 once a long press has been handled.
	 */
	private long lastDown = 0;
	public void setImageTouchListener(final ImageClickListener listen)
	{
		imageListener = listen;
		this.setOnTouchListener(new OnTouchListener() 
		{
			private float oldX = 0;
			private float oldY = 0;
			private float newX = 0;
			private float newY = 0;
			
			public static final int FINGER_RELEASED = 0;
			public static final int FINGER_TOUCHED = 1;
			public static final int FINGER_DRAGGING = 2;
			public static final int FINGER_UNDEFINED = 3;
			// Gesture state across events. A press moves RELEASED or UNDEFINED to TOUCHED, and a
			// move of more than 10 pixels from the press point turns TOUCHED into DRAGGING.
			private int fingerState = FINGER_RELEASED;
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) 
			{
				// Any touch clears the flag that MLWebViewWithLoading reads in requestChildFocus.
				// After that, later focus requests no longer scroll the container back to the top.
				focusFix = false;
				
				switch(motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// a new gesture starts here, also after one that ended undefined
						if (fingerState == FINGER_RELEASED || fingerState == FINGER_UNDEFINED) 
						{
					        fingerState = FINGER_TOUCHED;
					        oldX = motionEvent.getX();
					        oldY = motionEvent.getY();
				        }
						lastDown = System.currentTimeMillis();
						break;
	    			}
					case MotionEvent.ACTION_MOVE:
					{
						if(fingerState == FINGER_TOUCHED)
						{
							newX = motionEvent.getX();
							newY = motionEvent.getY();

							// Straight-line distance from the press point. For example, a move of
							// 6 by 8 pixels gives 10, which is not over the limit, so the state
							// stays TOUCHED.
							float moveDistance = (float) Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY));
							if (moveDistance > 10) 
							{
								fingerState = FINGER_DRAGGING;
							}
						}
						else
						{
							if(fingerState != FINGER_DRAGGING)
							{
								fingerState = FINGER_UNDEFINED;
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						if (fingerState != FINGER_DRAGGING) 
						{
							fingerState = FINGER_RELEASED;
							HitTestResult result = getHitTestResult();
							if (result != null) 
							{
								int type = result.getType();

								//Checking if element is image or image URL link and it does not contain text "zoomradar_weather_map".
								if((type == HitTestResult.IMAGE_TYPE || type == HitTestResult.IMAGE_ANCHOR_TYPE) && !result.getExtra().contains("zoomradar_weather_map"))
								{
									// A release at least 1000 ms after the press counts as a long
									// press. It saves the image instead of opening it and consumes
									// the event.
									if (lastDown != 0 && (System.currentTimeMillis())-lastDown >= 1000)
					                {
										lastDown = 0;
					                    imageListener.saveImage(result.getExtra());
					                    return true;
					                }
					                else if (SettingsUtils.isFollowImageLinks())
					                { }
					                else
					                {
										imageListener.launchImages(result.getExtra());
										mClient.setFromImagePager(true);
					                }
									// Returning true consumes the tap, so the WebView does not
									// follow the image link. When following image links is on, the
									// tap is passed on and no pager is launched.
									return !SettingsUtils.isFollowImageLinks();
								}
							}
						}
						else
						{
							if(fingerState == FINGER_DRAGGING)
							{
								fingerState = FINGER_RELEASED;
							}
							else
							{
								fingerState = FINGER_UNDEFINED;
							}
						}
						break;
					}
					// Cancel and any other action leave the gesture undefined, and the next press
					// starts a fresh one.
					default:
					{
						fingerState = FINGER_UNDEFINED;
						break;
					}
				}

				// Returning false lets the WebView handle the event as usual.
				return false;
			}
		});
	}
	
	public boolean handleUrlLoad(String url)
	{
		return mClient.handleUrlLoad(url);
	}
	
	public void loadHomepage(String url){
		// Passing true clears the disk files of the cache as well as memory before the load.
		clearCache(true);
		loadUrl(url);
	}
	
	public void setChildView(View child)
	{
		mClient.setChildView(child);
	}

	/**
	 * Set to true by MLWebViewWithLoading when it inflates this view. It is cleared by any touch,
	 * or after the container has been scrolled once.
	 */
	private boolean focusFix;
	
	/**
	 * Stores its inputs in fields that LoadArticleData reads when it runs. The task fetches the
	 * post off the main thread, then either loads it or shows the error view.
	 */
	public void reloadArticle(Context aContext, Post post, View error)
	{
		errorView = error;
		articlePost = post;
		context = aContext;
		(new LoadArticleData()).execute();
	}
	
	public boolean getFocusFix()
	{
		return focusFix;
	}
	
	public void setFocusFix(boolean enable)
	{
		focusFix = enable;
	}

	/**
	 * Runs on the looper thread that called reloadPage, so page content, unlike article content,
	 * is fetched on that thread.
	 */
	private Runnable mPageReload = new Runnable() {
		  public void run() 
		  {
				String data = CommonFunctions.getPageContent(context, currPage, pageURL);	
				if (data == null)
				{
					errorView.setVisibility(View.VISIBLE);
				}
				else
				{
					MLWebView.this.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
				}
		  }
		};
	public void reloadPage(Context pContext, Page page, String url, View error)
	{
		context = pContext;
		errorView = error;
		currPage = page;
		pageURL  = url;
		Handler mHandler = new Handler();
		// The fetch runs 25 ms later and reads the fields set just above.
		mHandler.postDelayed(mPageReload, 25);
	}
	
	public void setProgressLoadListener(ProgressLoadListener progressLoadListener) {
		if(mClient!=null)
		{
			mClient.setProgressLoadListener(progressLoadListener);
		}
	}
	
	private class LoadArticleData extends AsyncTask<Void, Void, Void>
	{
		String data = null;
		
		@Override
		protected Void doInBackground(Void... params)
		{
			data = CommonFunctions.getPostContent(context, articlePost);
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) 
		{
			// onPostExecute runs on the main thread, so the error view and the WebView can be
			// updated here.
			if (data == null)
			{
				errorView.setVisibility(View.VISIBLE);
			}
			else
			{
				MLWebView.this.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");				
			}
		}		
	}

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        String dataWithDir = data;
        String match = "<html";
        // Any existing dir attribute is removed first so only one is left; the pattern ends at the
        // value's closing quote.
        String dataWithoutDir = data.replaceFirst("dir=\"[^\"]*\"", "");
        // The index is just past "<html", so "<html>" and "<html lang=..." both take the attribute
        // with a space before it. Without "<html" the data is loaded as it is.
        int index = dataWithoutDir.indexOf(match) + match.length();
        // indexOf returns -1 when "<html" is absent, which gives an index of 4, below the match
        // length of 5. In that case the original data, with any dir attribute it had, is loaded as
        // it is.
        if (index >= match.length()) {
            SharedPreferences fSettings =
                    BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);

            boolean isRtl = CommonFunctions.getBooleanPreference(fSettings, "rtl_text_enable", false);
            // With the preference off, "<html lang=\"de\">" becomes "<html dir=\"ltr\"
            // lang=\"de\">".
            String direction = isRtl ? " dir=\"rtl\"" : " dir=\"ltr\"";
            dataWithDir = new StringBuilder(dataWithoutDir).insert(index , direction).toString();
        }
        super.loadDataWithBaseURL(baseUrl, dataWithDir, mimeType, encoding, historyUrl);
    }
}
