/*
 * Opens a status item's link with a browsable view intent and closes the hosting activity; a
 * status with an empty link ignores the click.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvilin.core.Facebook.model.FacebookStatusItem;

class StatusLinkClickListener implements View.OnClickListener {
    private final FacebookStatusItem item;
    final FacebookFragmentPagerSupport.StatusListFragment fragment;

    StatusLinkClickListener (FacebookFragmentPagerSupport.StatusListFragment fragment, FacebookStatusItem item)
    {
    	this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Intent to view in browser
        if (!item.getLink().equals("")) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // The link string is parsed exactly as stored; no scheme is added.
            i.setData(Uri.parse(item.getLink()));
            fragment.startActivity(i);
            // The host activity is closed only when a link was opened.
            fragment.getActivity().finish();
        }
    }
}
