/*
 * Hides the status fragment's top divider while its scroll view sits at the top and shows it at
 * any other position, on every reported scroll change.
 */
package com.evvilin.colorize.hd.Facebook;

import android.view.View;

import com.evvilin.core.ui.ScrollViewListener;
import com.evvilin.core.ui.ScrollViewPosition;

class TopDividerScrollListener implements ScrollViewListener {
	final FacebookFragmentPagerSupport.StatusListFragment fragment;
	
	TopDividerScrollListener(FacebookFragmentPagerSupport.StatusListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollChanged(ScrollViewPosition position) {
		if (position == ScrollViewPosition.ON_TOP) {
			fragment.mTopDivider.setVisibility(View.GONE);
		} else {
			fragment.mTopDivider.setVisibility(View.VISIBLE);
		}
	}
}
