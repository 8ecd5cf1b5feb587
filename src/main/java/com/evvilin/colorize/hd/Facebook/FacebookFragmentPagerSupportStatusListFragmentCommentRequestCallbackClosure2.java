package com.evvilin.colorize.hd.Facebook;

import android.view.View;

class FacebookFragmentPagerSupportStatusListFragmentCommentRequestCallbackClosure2 implements Runnable {
    final FacebookFragmentPagerSupport.StatusListFragment.CommentRequestCallback callback;

    FacebookFragmentPagerSupportStatusListFragmentCommentRequestCallbackClosure2(FacebookFragmentPagerSupport.StatusListFragment.CommentRequestCallback _callback)
    {
    	callback = _callback;
    }

    @Override
    public void run() {
    	callback.fragment.mLoadCommentProgressBar.setVisibility(View.GONE);
    	callback.fragment.mLoadComment.setVisibility(View.VISIBLE);
    }
}
