/*
 * Shows one category's posts, or search results, in a staggered-grid RecyclerView, with native ads
 * mixed in by a wrapper adapter that is rebuilt from settings. onCreate reads the category and
 * first-load flag and builds the inner adapter, plus a billing manager when subscriptions are on.
 * onCreateView wires the views and starts the first load, either directly for the all-posts slug
 * or through a LoadMoreListItems task. A local "downloading-posts" broadcast for this category's
 * slug shows or hides the background spinner and reloads when a download ends. Purchase updates
 * decide whether ads are allowed, and canOpen blocks opening articles during a pull refresh.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.inkfreenews.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.listener.ListPostRecyclerScrollListener;
import com.zalverel.listener.OnPostSelectedListener;
import com.zalverel.listener.SearchPostRecyclerScrollListener;
import com.zalverel.object.Category;
import com.zalverel.object.PostListItem;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.ListPostLoaderTask;
import com.zalverel.tasks.LoadMoreListItems;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.UiLocker;
import com.zalverel.tools.ads.native_ads_list.ListPostAdapterWrapper;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.CustomStaggeredGridLayoutManager;
import com.zalverel.views.ListPostItemTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ListPostFragment extends Fragment implements UiLocker, BillingManager.BillingUpdatesListener {

	/**
	 * Bundle key under which onCreate reads the Category argument.
	 */
	public static String SERIALIZATION = "CATEGORY";

	/**
	 * Bundle key under which onCreate reads the Boolean first-load flag.
	 */
	public static String FIRST_LOAD = "FIRST_LOAD";

	/**
	 * Backing list shared with mAdapter, the loader task and the search scroll listener;
	 * loadPosts(List, String) refills it in place, so those holders keep seeing the same list.
	 */
	private List<PostListItem> list_posts = new ArrayList<PostListItem>();
	private ListPostsAdapter mAdapter;
	private TextView txt_nothing;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout swipe_to_refresh;
	private LinearLayout layout_loading;
	/**
	 * Search scroll listener kept between calls to loadPosts(List, String), so it can be removed
	 * before it or a new one is added again.
	 */
	SearchPostRecyclerScrollListener scrollListener;

	private ProgressBar loading_more;

	private Category clicked_cat;
	/**
	 * Last term given to loadPosts(List, String); a different term makes it build a new search
	 * scroll listener.
	 */
	private String searchTerm;
	private StaggeredGridLayoutManager mLayoutManager;
	private BroadcastReceiver loadingPostsReceiver;
	private ListPostItemTouchListener mRecyclerTouchListener;

	/**
	 * Layout-manager state saved when a post is tapped; onResume restores it so the list comes
	 * back at the same scroll position.
	 */
	private Parcelable recyclerViewState;

	private MaterialProgressBar loading_in_background;
	private String nativeAdId;
	private String nativeType;
	private Integer adsRepeat;
	private ListPostAdapterWrapper listPostAdapterWrapper;
	private int admobNativeAdsLimit = 100;
	private final int DIVIDER_SIZE_IN_DP = 1;
	/**
	 * Passed to the next LoadMoreListItems task and then cleared, so only the first task started
	 * after creation receives the argument's value.
	 */
	private Boolean firstPost = false;
	private LoadMoreListItems loadMoreItemsThread;
	private String text_nothing;
	/**
	 * Cleared by lockUI during a pull refresh; onPostSelected opens nothing while it is false.
	 */
	private boolean canOpen = true;
	/**
	 * When set through setExecutor, the initial category load in onCreateView runs on it instead
	 * of the shared thread pool.
	 */
	private Executor executor;
	private BillingManager mBillingManager;
	/**
	 * These last-applied ad settings start as null, so the first refreshAdsAdapter call always
	 * finds them changed and builds a wrapper.
	 */
	private String platform = null;
	private Integer nativeHeight;
	private Boolean isLandscape = null;
	private boolean allowAds;

	/**
	 * Forwards the swipe gesture to onRefresh; disablePull detaches it.
	 */
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			ListPostFragment.this.onRefresh();
		}
	};

	/**
	 * Locks taps, cancels any running load task so two don't run together, shows the background
	 * spinner and starts a fresh task on the thread pool. onResume also calls this after the app
	 * returns from the background.
	 */
	private void onRefresh() {
		lockUI();
		if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
			Log.d("Load_posts:", "canceled on swipe");
			loadMoreItemsThread.cancel(true);
		}
		loading_in_background.setVisibility(View.VISIBLE);
		loadMoreItemsThread = new LoadMoreListItems(clicked_cat, getActivity(), null, swipe_to_refresh, firstPost, this);
		loadMoreItemsThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		firstPost = false;
	}

	public ListPostFragment() {
	};

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			clicked_cat = (Category) args.getSerializable(SERIALIZATION);
			firstPost = (Boolean) args.getSerializable(FIRST_LOAD);
		}

		// Falls back to an empty Category so later code can call its methods without a null check
		// on the object itself.
		if (clicked_cat == null) {
			clicked_cat = new Category();
		}

		// The extras are checked for null before equals, so a broadcast without a slug is ignored.
		// A start event shows the spinner only when nothing is listed yet and a download is
		// flagged; any other event for this slug hides it and reloads.
		loadingPostsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// If it is our category and status of the download changed
				if (ListPostFragment.this.clicked_cat == null
						|| intent.getStringExtra("category-slug") == null)
					return;
				if (intent.getStringExtra("category-slug").equals(ListPostFragment.this.clicked_cat.getSlug())) {
					boolean start = intent.getBooleanExtra("start", false);
					Log.d("Downloading_posts", "Match on category " + ListPostFragment.this.clicked_cat.getId());
					Log.d("Downloading_posts", Boolean.toString(start));
					if (start) {
						if (ListPostFragment.this.list_posts.isEmpty() && CommonFunctions.downloading && ListPostFragment.this.loading_in_background != null) {
							ListPostFragment.this.loading_in_background.setVisibility(View.VISIBLE);
						}
					} else {
						if (ListPostFragment.this.loading_in_background != null) {
							ListPostFragment.this.loading_in_background.setVisibility(View.GONE);
						}
						ListPostFragment.this.loadPosts();
					}
				}
			}

		};

		// Built once per fragment instance and kept across view recreation; each ad wrapper wraps
		// this same adapter.
		mAdapter = new ListPostsAdapter(getContext(), list_posts, Glide.with(this));

		// Without a billing manager, onCreateView and onResume call refreshAdsAdapter directly
		// instead of waiting for the billing connection.
		if (SettingsUtils.isSubscriptionEnabled()) {
			mBillingManager = new BillingManager(getActivity(), this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshDualPaneMode(newConfig);
	}

	/**
	 * Two columns in landscape or when the is_dual resource is true, else one; for example a
	 * portrait screen with is_dual false gets one span.
	 */
	private void refreshDualPaneMode(Configuration newConfig) {
		boolean isDual = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| getResources().getBoolean(R.bool.is_dual);
		if (mLayoutManager != null) {
			mLayoutManager.setSpanCount(isDual ? 2 : 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		boolean isDual = getResources().getBoolean(R.bool.is_dual);
		boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
		SharedPreferences sharedPrefereces = getActivity().getSharedPreferences(
				"ZalverelPreferences",
				Context.MODE_PRIVATE);
		String listSwitch = sharedPrefereces.getString("list_format", "extended");
		boolean extended = listSwitch.equals("extended");

		// Example: is_dual false and is_landscape true give two columns only when list_format is
		// "extended", one for any other value. refreshDualPaneMode runs later in this method and
		// sets two spans whenever the orientation is landscape.
		isDual = isDual || (isLandscape && extended);

		View rootView = inflater.inflate(R.layout.fragment_grid_posts,
				container, false);

		txt_nothing = (TextView) rootView.findViewById(R.id.txt_no_result);
		loading_more = (ProgressBar) rootView.findViewById(R.id.loading_more);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.gridViewArticles);
		DividerItemDecoration decor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		decor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.post_items_divider));
		mRecyclerView.addItemDecoration(decor);
		layout_loading = (LinearLayout) rootView.findViewById(R.id.layout_loading);
		swipe_to_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		loading_in_background = (MaterialProgressBar) rootView.findViewById(R.id.loading_in_background);

		setNothingLabel();


		swipe_to_refresh.setOnRefreshListener(refreshListener);

		mLayoutManager = new CustomStaggeredGridLayoutManager(isDual ? 2 : 1,
				StaggeredGridLayoutManager.VERTICAL);

		mRecyclerView.setLayoutManager(mLayoutManager);

		mRecyclerView.setItemViewCacheSize(5);

		// Made only once per fragment, then added to every new RecyclerView further down, so its
		// listener outlives a single view.
		if (mRecyclerTouchListener == null) {
			mRecyclerTouchListener = new ListPostItemTouchListener(getActivity());
			mRecyclerTouchListener.setListener(new OnPostSelectedListener() {

				@Override
				public boolean onPostSelected(int position) {
					recyclerViewState = mRecyclerView.getLayoutManager()
							.onSaveInstanceState();
					// Opens nothing when the position is past the end, is an ad slot, or a refresh
					// has locked the UI; returning false reports the tap as not handled.
					if (listPostAdapterWrapper.getItemCount() > position
							&& !listPostAdapterWrapper.isAdPosition(position)
							&& canOpen) {

						// Maps the wrapper position, which counts ad slots, to the index in
						// list_posts.
						int postFullId = listPostAdapterWrapper
								.getOriginalContentPosition(position);
						Intent intent = new Intent(getActivity(),
								ArticleActivity.class);
						intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID,
								list_posts.get(postFullId).id);
						if (clicked_cat != null) {
							intent.putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG,
									clicked_cat.getSlug());
						}
						startActivity(intent);
						return true;
					}
					return false;
				}
			});
		}



		Log.i("frag", "frag create view");

		refreshDualPaneMode(getResources().getConfiguration());
		// With billing enabled, the wrapper is built only when the connection callback runs, so
		// until then the RecyclerView may have no adapter.
		if (mBillingManager == null) {
			refreshAdsAdapter(true);
		} else {
			mBillingManager.startServiceConnection(null, new Runnable() {
				@Override
				public void run() {
					refreshAdsAdapter(true);
				}
			});
		}
		mRecyclerView.addOnItemTouchListener(mRecyclerTouchListener);


		if (firstPost && loading_in_background != null) {
				loading_in_background.setVisibility(View.VISIBLE);
		}

		// Cancels a task left over from an earlier view before another load starts.
		if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
			Log.d("Load_posts:", "canceled on load");
			loadMoreItemsThread.cancel(true);
		}
		// The all-posts slug loads at once through loadPosts; any other category starts a
		// LoadMoreListItems task.
		if (clicked_cat != null && clicked_cat.getSlug() != null && clicked_cat.getSlug().equals(Config.ALL_POSTS)) {

			loadPosts();
			loading_in_background.setVisibility(View.GONE);

		} else {
			loadMoreItemsThread = new LoadMoreListItems(clicked_cat, getActivity(), null, swipe_to_refresh, firstPost, this);
			Log.d("AN536", "Adding category " + clicked_cat.getName() + " to " + (executor != null ? "Serial Executor" : "Parallel executor"));
			loadMoreItemsThread.executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR);
		}
		firstPost = false;

		return rootView;
	}

	/**
	 * Reads the ad settings and compares each with the last-applied value; only when one differs
	 * is the old wrapper released and a new one built, otherwise the current wrapper's adapter is
	 * simply reattached. Example: the interval going from 5 to 8 sets adsRepeatSetOrChanged and
	 * rebuilds. getResources needs the fragment attached.
	 */
	public void refreshAdsAdapter(boolean shouldShowNativeAd) {
		SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
		String newNativeAdId = pref.getString(
				"android_native_ad_unit_id", "");
		String newNativeType = pref.getString(
				"android_native_ad_type", "");
		// The ad interval defaults to 5 and the ad height to 0 when the preferences hold no value.
		int newAdRepeat = pref.getInt(
				"android_native_ad_interval", 5);
		int newNativeHeight = pref.getInt(
				"android_native_ad_height", 0);
		boolean newIsLandscape = getResources().getBoolean(
				R.bool.is_landscape);
		String newPlatform = pref.getString(
				"advertising_platform", "");
		boolean isLandscapeSetOrChanged = isLandscape == null
				|| !isLandscape.equals(newIsLandscape);
		boolean platformSetOrChanged = platform == null
				|| !platform.equals(newPlatform);
		boolean nativeAdIdSetOrChanged = nativeAdId == null
				|| !nativeAdId.equals(newNativeAdId);
		boolean nativeTypeSetOrChanged = nativeType == null
				|| !nativeType.equals(newNativeType);
		boolean adsRepeatSetOrChanged = adsRepeat == null
				|| !adsRepeat.equals(newAdRepeat);
		boolean nativeHeightSetOrChanged = nativeHeight == null
				|| !nativeHeight.equals(newNativeHeight);
		// A change in whether ads are allowed forces a rebuild even when every stored setting is
		// unchanged.
		boolean allowAdsChanged = this.allowAds != shouldShowNativeAd;

		platform = newPlatform;
		isLandscape = newIsLandscape;
		nativeAdId = newNativeAdId;
		nativeType = newNativeType;
		adsRepeat = newAdRepeat;
		nativeHeight = newNativeHeight;
		allowAds = shouldShowNativeAd;
		if (isLandscapeSetOrChanged || platformSetOrChanged
				|| nativeAdIdSetOrChanged || nativeTypeSetOrChanged
				|| adsRepeatSetOrChanged || nativeHeightSetOrChanged || allowAdsChanged) {

			boolean isDual = getResources().getBoolean(
					R.bool.is_dual);
			// the wrapper being replaced gives up its loaded native ads
			if (listPostAdapterWrapper != null) {
				listPostAdapterWrapper.release();
			}
			// The horizontal padding sum is handed to the factory together with the dual flag and
			// the ad limit.
			listPostAdapterWrapper = ListPostAdapterWrapper
					.factory(platform, getActivity(), mAdapter, nativeAdId,
							nativeType, adsRepeat, nativeHeight, isDual, admobNativeAdsLimit,
							mRecyclerView.getPaddingLeft()
									+ mRecyclerView.getPaddingRight(), shouldShowNativeAd);
		}
		if (mRecyclerView != null) {
			mRecyclerView.setAdapter(listPostAdapterWrapper
					.getmAdapter());
		}
	}

	/**
	 * Detaches the refresh listener, disables the gesture and stops any spinner already showing;
	 * it needs the view to exist.
	 */
	public void disablePull() {
		swipe_to_refresh.setOnRefreshListener(null);
		swipe_to_refresh.setEnabled(false);
		swipe_to_refresh.setRefreshing(false);
	}

	/**
	 * Applies the text only when both it and the view exist, so text set before onCreateView is
	 * applied when onCreateView calls this; the label starts hidden and loadPosts shows it.
	 */
	private void setNothingLabel() {
		if (text_nothing != null && txt_nothing != null) {
			txt_nothing.setText(text_nothing);
			txt_nothing.setVisibility(View.GONE);
		}
	}

	public void onResume() {
		super.onResume();
		if (mBillingManager != null) {
			// After billing connects, purchases are queried first, then the ad wrapper is
			// refreshed.
			mBillingManager.startServiceConnection(new Runnable() {
				@Override
				public void run() {
					mBillingManager.queryPurchases();
				}
			}, new Runnable() {
				@Override
				public void run() {
					refreshAdsAdapter(true);
				}
			});
		} else {
			refreshAdsAdapter(true);
		}
		// Restores the scroll position saved when a post was opened.
		if (recyclerViewState != null) {
			mRecyclerView.getLayoutManager().onRestoreInstanceState(
					recyclerViewState);
		}

		// Resumes image preloading, which onPause cancels.
		if (mAdapter != null)
			mAdapter.startImagePreloading();

		if (BaseApplication.wasInBackground) {
			onRefresh();
		}
		// The adapter is reattached whenever it exists. This covers the case where refreshAdsAdapter
		// ran before the view existed; until billing has connected there may be none yet.
		if (mRecyclerView != null && listPostAdapterWrapper != null) {
			mRecyclerView.setAdapter(listPostAdapterWrapper
					.getmAdapter());
		}
	}
	
	/**
	 * The download receiver is registered only while the fragment is started; onStop unregisters
	 * it.
	 */
	public void onStart() {
		super.onStart();

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(loadingPostsReceiver, new IntentFilter("downloading-posts"));
	}
	
	public void onStop() {
		super.onStop();


		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadingPostsReceiver);
	}

	public void onPause() {
		super.onPause();

		if (mAdapter != null) {
			mAdapter.cancelImagePreloading();
		}

	}

	/**
	 * Releases the wrapper's ads, cancels any running load task, unregisters the receiver and
	 * shuts the billing manager before the base teardown.
	 */
	@Override
	public void onDestroy() {
		if (listPostAdapterWrapper != null) {
			listPostAdapterWrapper.release();
		}
		if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
			mRecyclerView.getAdapter().notifyDataSetChanged();
		}
		if (swipe_to_refresh != null) {
			swipe_to_refresh.removeAllViews();
		}
		if (loading_in_background != null) {
			loading_in_background.setVisibility(View.GONE);
		}

		if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
			loadMoreItemsThread.cancel(true);
		}
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadingPostsReceiver);
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
		super.onDestroy();
	}

	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Cancels any running load task when the views go away.
	 */
	public void onDestroyView() {
		if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
			Log.d("Load_posts:", "canceled on load");
			loadMoreItemsThread.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * Stores the empty-result text and applies it at once if the label view exists.
	 */
	public void setNothingText(String txt) {
		this.text_nothing = txt;
		setNothingLabel();
	}

	/**
	 * Builds a fresh paging scroll listener for the category, hands it to the loader task, and
	 * runs that task on the serial executor with the category slug, so these loads run one after
	 * another.
	 */
	public void loadPosts() {

		ListPostRecyclerScrollListener scrollListener = new ListPostRecyclerScrollListener(getContext(), mLayoutManager, clicked_cat, loading_more, this);
		ListPostLoaderTask listPostLoaderTask = new ListPostLoaderTask(getContext(), list_posts, mAdapter, mRecyclerView, txt_nothing, layout_loading, scrollListener);
		listPostLoaderTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, clicked_cat.getSlug());


	}

	public void loadPosts(List<PostListItem> list_savedposts, String searchTerm) {
		Log.i("frag", "frag load");

		// Delivered results supersede a running task, so it is cancelled and taps are unlocked
		// again.
		if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
			Log.d("Load_posts:", "canceled on load");
			loadMoreItemsThread.cancel(true);
			unlockUI();
		}


		// A non-empty list replaces list_posts; a null or empty one hides the RecyclerView and
		// shows the empty label, leaving list_posts unchanged.
		if (list_savedposts != null) {
			if (list_savedposts.size() > 0) {
				list_posts.clear();
				list_posts.addAll(list_savedposts);
				mRecyclerView.setVisibility(View.VISIBLE);
				txt_nothing.setVisibility(View.GONE);
			} else {
				mRecyclerView.setVisibility(View.GONE);
				txt_nothing.setVisibility(View.VISIBLE);
			}
		} else {
			mRecyclerView.setVisibility(View.GONE);
			txt_nothing.setVisibility(View.VISIBLE);
		}

		// The wrapper is notified because its adapter, not mAdapter, is the one attached to the
		// RecyclerView.
		listPostAdapterWrapper.notifyDataSetChanged();

		if (searchTerm != null) {
			// The search scroll listener is reused while the term stays the same, and a new one is
			// made when the term changes. The previous one is taken off first, so only one listens.
			mRecyclerView.removeOnScrollListener(scrollListener);
			if (scrollListener == null
					|| !searchTerm.equals(this.searchTerm)) {
				scrollListener = new SearchPostRecyclerScrollListener(getContext(), mLayoutManager, searchTerm,
						loading_more, list_posts.size(), list_posts, mAdapter);
			}
			mRecyclerView.addOnScrollListener(scrollListener);

		}
		// Stored after the comparison above, so the next call compares against this term; a null
		// term also clears it.
		this.searchTerm = searchTerm;
		loading_more.setVisibility(View.GONE);
		layout_loading.setVisibility(View.GONE);

		loading_in_background.setVisibility(View.GONE);
	}

	/**
	 * Hides the list and the empty label and shows the background spinner.
	 */
	public void displayLoading() {
		mRecyclerView.setVisibility(View.GONE);
		loading_in_background.setVisibility(View.VISIBLE);
		txt_nothing.setVisibility(View.GONE);
	}

	/**
	 * Takes effect only if set before onCreateView starts the initial load.
	 */
	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	/**
	 * lockUI and unlockUI only toggle canOpen.
	 */
	@Override
	public void lockUI() {
		canOpen = false;
	}

	@Override
	public void unlockUI() {
		canOpen = true;
	}

	@Override
	public void onBillingClientSetupFinished() {
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		if (isAdded()) {
			MySharedPreferences sharedPreferences = new MySharedPreferences(getContext());
			sharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
			boolean isSubscribed = CommonFunctions.isSubscribed();
			for (Purchase purchase : purchases) {
				if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
					isSubscribed = true;
				}
			}

			boolean shouldShowNativeAd = CommonFunctions.isShowNativeAdsInList();
			// Ads are hidden only for a subscriber when the list setting is off; for example
			// subscribed with the setting off gives false, and not subscribed gives true.
			boolean shouldAdsBeActuallyShown = !isSubscribed || shouldShowNativeAd;
			refreshAdsAdapter(shouldAdsBeActuallyShown);
		}
	}
}
