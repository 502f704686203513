/*
 * Maps an ordered list of post ids to one ArticleFragment per pager position, and caches fragments
 * by position so the activity can reach the live one. getItemPosition always returns
 * POSITION_NONE, so after removePost the pager rebuilds every page against the shortened list.
 */
package com.zalverel.activity;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalverel.fragment.ArticleFragment;
import com.zalverel.object.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * List order is page order; index i holds the post id for page i.
	 */
	private List<Integer> mPostsIds = new ArrayList<Integer>();
	/**
	 * Position-to-fragment cache filled by getItem and instantiateItem and cleared in destroyItem.
	 */
	private Map<Integer, ArticleFragment> mPageReferenceMap = new HashMap<>();


	public ArticlePagerAdapter(int postId, BaseFragmentActivity activity) {
		super(activity.getSupportFragmentManager());

		mPostsIds.add(postId);
	}


	public ArticlePagerAdapter(List<Integer> postsIds, BaseFragmentActivity activity) {
		super(activity.getSupportFragmentManager());

		if(postsIds != null) {
			mPostsIds.addAll(postsIds);
		}
	}

	void removePost(int postId) {
		int index = mPostsIds.indexOf(postId);
		// the post may not be part of this pager
		if (index < 0) {
			return;
		}
		mPostsIds.remove(index);
		// the later pages shift down, so fragments cached by position no longer match their posts
		mPageReferenceMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int result = 0;
		if(mPostsIds != null) {
			result = mPostsIds.size();
		}
		return result;
	}

	@Override
	public ArticleFragment getItem(int position) {
		// A cached fragment is reused; otherwise a new one is created for the post id and told to
		// load it.
		ArticleFragment articleFragment = mPageReferenceMap.get(position);

		Integer postId = mPostsIds.get(position);
		if (articleFragment == null) {
			articleFragment = ArticleFragment.newInstance(postId);
			articleFragment.loadPost(postId);
		}
		mPageReferenceMap.put(position, articleFragment);

		return articleFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged recreate all pages, so positions stay matched
		// with mPostsIds after a removal.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The entry is dropped so the cache holds only fragments the pager still keeps.
		mPageReferenceMap.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ArticleFragment f = (ArticleFragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, f);
		return f;
	}

	public Post getPost(int position) {
		// Out-of-range positions give null; an in-range position may create and cache a fragment
		// through getItem.
		return position < mPostsIds.size() ? getItem(position).getPost() : null;
	}

	public ArticleFragment getFragment(int position) {
		return mPageReferenceMap.get(position);
	}
}
