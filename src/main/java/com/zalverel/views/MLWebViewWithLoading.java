/*
 * A RelativeLayout that inflates a layout holding an MLWebView and a progress bar, forwards most
 * WebView calls to that inner view, and drives the bar from load progress. It also keeps content
 * at the top while pages load. The inner view's focus fix flag, set at inflation and cleared by
 * any touch, decides whether a focus request scrolls an ancestor back to the origin. The progress
 * listener resets the web view's grandparent scroll on every update.
 */
package com.zalverel.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.inkfreenews.android.R;
import com.zalverel.fragment.ArticleFragment;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.tools.ZalverelWebViewClient;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MLWebViewWithLoading extends RelativeLayout 
{
	private Context      mContext;
	private MLWebView mWebView;
	private ArticleFragment mParent;
	private MaterialProgressBar progressBar;
	
	/**
	 * Copied to the web view at inflation and read back from it on each focus request.
	 */
	private boolean focusFix = true;

	public MLWebViewWithLoading(Context context) 
	{
		super(context);
		mContext = context;
		initViews();
	}

	public MLWebViewWithLoading(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		initViews();
	}

	public MLWebViewWithLoading(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
		initViews();
	}
	
	/**
	 * Inflates with this layout as root and attaches the children, so findViewById finds the
	 * component's own views. The casts rely on the layout ids having those types.
	 */
	private void initViews()
	{
		LayoutInflater layoutInflater  = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ml_webview_with_loading,this,true);
		progressBar = (MaterialProgressBar)findViewById(R.id.progress_for_component);
		mWebView = (MLWebView)findViewById(R.id.webview_for_component);
		mWebView.setFocusFix(focusFix);
		progressBar.setFocusable(false);
	}

	/**
	 * While no parent fragment is set, the request is passed up. If the focus fix flag is still
	 * on, this view's grandparent is also scrolled to the top. Once setParent has given a non-null
	 * fragment, the request is not passed up at all.
	 */
	@Override
	public void requestChildFocus(View child, View focused)
	{
		if(!(mParent instanceof ArticleFragment)) 
		{
			super.requestChildFocus(child, focused);
			focusFix = mWebView.getFocusFix();
			if((mParent != null) && (focusFix))
			{
				mParent.focusFix();
			}
			if((getParent() != null) && (focusFix))
			{
				if(getParent().getParent() != null)
				{
					// The flag is cleared here and in the web view, so this scroll happens at most
					// once per time the flag is set.
					focusFix = false;
					mWebView.setFocusFix(false);
					((View)getParent().getParent()).scrollTo(0, 0);
				}
			}
		}
	}
	@Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) 
    {
		super.onLayout(changed, l, t, r, b);
    }

	public void setParent(ArticleFragment parent)
	{
		mParent = parent;
	}

	/**
	 * Enabling replaces any earlier listener with one that updates the bar, resets the grandparent
	 * scroll and clears the web view's child focus. Disabling hides the bar and drops the
	 * listener. Before setup, the web view has no client, so the listener is silently dropped.
	 */
	public void enableProgress(boolean enable)
	{
		if(enable)
		{
			mWebView.setProgressLoadListener(new ProgressLoadListener() 
			{
				
				@Override
				public void onProgressChanged(int newProgress) 
				{
					handleProgress(newProgress);
					if(mWebView.getParent().getParent() != null)
					{
						// Only a LinearLayout or RelativeLayout grandparent is scrolled back to 0.
						// Any other type keeps its scroll, but the child focus is still cleared.
						if(mWebView.getParent().getParent() instanceof LinearLayout)
						{
							((LinearLayout)mWebView.getParent().getParent()).setScrollY(0);			
						}
						else if(mWebView.getParent().getParent() instanceof RelativeLayout)
						{
							((RelativeLayout)mWebView.getParent().getParent()).setScrollY(0);		
						}	
						mWebView.getParent().clearChildFocus(mWebView);
					}
				}
			});
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			mWebView.setProgressLoadListener(null);
		}
	}
	
	private void handleProgress(int progress)
	{
		// 100 means done: the layout scrolls to the top, and the bar is hidden and reset to 0. Any
		// other value shows the bar and removes focus from both the bar and this layout.
		if(progress == 100)
		{
			scrollTo(0,0);
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			focusFix = false;
			if(mParent != null)
			{
				if(focusFix)
				{
					mParent.focusFix();
				}
			}
		}
		else
		{
			progressBar.setVisibility(View.VISIBLE);
			progressBar.clearFocus();
			clearFocus();
			progressBar.setProgress(progress);
		}
	}
	

	/**
	 * Drives the bar directly, without a listener, following the same rules as handleProgress.
	 */
	public void setProgress(int progress) 
	{
		handleProgress(progress);
	}
	
	public MLWebView getWebView()
	{
		return mWebView;
	}

	/**
	 * Must run before setChildView, and before any image tap is handled, since both use the web
	 * view's client.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setup(Activity parent, ZalverelWebViewClient client)
	{
		mWebView.setup(parent, client);
	}
	
	public void setWebChromeClient(WebChromeClient client)
	{
		mWebView.setWebChromeClient(client);
	}
	
	public boolean canGoBack()
	{
		return mWebView.canGoBack();
	}
	
	public void goBack()
	{
		mWebView.goBack();
	}
	
	public void setAllowOpenBrowserActivity(boolean value){
		mWebView.setAllowOpenBrowserActivity(value);
	}

	public void setIgnoreFirstUrl(boolean value){
		mWebView.setIgnoreFirstUrl(value);
	}
	
	public void loadHomepage(String url)
	{
		mWebView.loadHomepage(url);
	}
	
	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}
	
	public WebSettings getSettings()
	{
		return mWebView.getSettings();
	}
	
	/**
	 * Unlike loadDataWithBaseURL, this skips the dir attribute rewrite, because MLWebView
	 * overrides only that method.
	 */
	public void loadData(String data, String mimeType, String encoding)
	{
		mWebView.loadData(data, mimeType, encoding);
	}
	
	public void setImageTouchListener(ImageClickListener listen)
	{
		mWebView.setImageTouchListener(listen);
	}
	
	public void reloadArticle(Context aContext, Post post, View error)
	{
		mWebView.reloadArticle(aContext, post, error);
	}
	
	public void addJavascriptInterface(Object object, String name) 
	{
		mWebView.addJavascriptInterface(object, name);
	}
	
	public void reloadPage(Context pContext, Page page, String url, View error)
	{
		mWebView.reloadPage(pContext, page, url, error);
	}
	
	public void setProgressLoadListener(ProgressLoadListener progressLoadListener)
	{
		mWebView.setProgressLoadListener(progressLoadListener);
	}

	/**
	 * Goes through MLWebView's override, so the dir attribute is set here as well.
	 */
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
		mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	public void setChildView(View child)
	{
		mWebView.setChildView(child);
	}
}
