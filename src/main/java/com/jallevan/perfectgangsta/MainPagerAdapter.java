package com.jallevan.perfectgangsta;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready views for a ViewPager: a page's view is added to the pager when it is
 * instantiated and removed when it is destroyed.
 */
public class MainPagerAdapter extends PagerAdapter {

	private final List<View> pages;

	/**
	 * The context is not kept. The list is held as passed, not copied.
	 */
	public MainPagerAdapter(Context context, List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove a page before the pager
		// instantiates it again.
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is the right test.
		return view == object;
	}
}
