/*
 * Opens the status author's profile with a browsable view intent and then closes the hosting
 * activity; an item with an empty author id ignores the click.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Intent;
import android.view.View;

import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Facebook.model.FacebookStatusItem;

class ProfileClickListener implements View.OnClickListener {
    private final FacebookStatusItem item;
    final FacebookFragmentPagerSupport.StatusListFragment fragment;

    ProfileClickListener (FacebookFragmentPagerSupport.StatusListFragment fragment, FacebookStatusItem item)
    {
    	this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!item.getFromId().equals("")) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Utility.getProfileUri(item.getFromId()));
            fragment.startActivity(i);
            // The host screen is closed only after the profile intent has been started.
            fragment.getActivity().finish();
        }
    }
}
