/*
 * Puts the load-more comments control back by hiding its progress bar and showing the button, the
 * same two steps ShowCommentsRunnable ends with.
 */
package com.evvilin.colorize.hd.Facebook;

import android.view.View;

class RestoreLoadCommentRunnable implements Runnable {
    final FacebookFragmentPagerSupport.StatusListFragment.CommentRequestCallback callback;

    RestoreLoadCommentRunnable(FacebookFragmentPagerSupport.StatusListFragment.CommentRequestCallback callback)
    {
    	this.callback = callback;
    }

    @Override
    public void run() {
    	callback.fragment.mLoadCommentProgressBar.setVisibility(View.GONE);
    	callback.fragment.mLoadComment.setVisibility(View.VISIBLE);
    }
}
