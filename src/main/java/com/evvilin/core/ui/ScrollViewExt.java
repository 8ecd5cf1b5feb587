/*
 * A scroll view that, after each scroll change, tells one listener whether it is at its top.
 */
package com.evvilin.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

	private ScrollViewListener mScrollViewListener;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			// Only the vertical offset counts: 0 gives ON_TOP and any other value gives MOVE, and
			// the listener is called on every change, so ON_TOP repeats for each event at the top.
			mScrollViewListener.onScrollChanged(t == 0 ? ScrollViewPosition.ON_TOP : ScrollViewPosition.MOVE);
		}
	}
}
