/*
 * Handles clicks on a status picture: a video with a source URL opens in an external viewer, and
 * anything else opens FacebookPhotoViewer in the app.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvilin.core.Facebook.model.FacebookStatusItem;

class StatusPictureClickListener implements View.OnClickListener {
    private final FacebookStatusItem item;
    final FacebookFragmentPagerSupport.StatusListFragment fragment;
    private final float densityMultiplier;

    StatusPictureClickListener (FacebookFragmentPagerSupport.StatusListFragment fragment, FacebookStatusItem item, float densityMultiplier)
    {
    	this.fragment = fragment;
        this.item = item;
        this.densityMultiplier = densityMultiplier;
    }

    /**
     * A "video" item with an empty source takes the photo viewer branch.
     */
    @Override
    public void onClick(View v) {
        // If it is a playable video, open it with an external viewer
        if (item.getType().equals("video") && !item.getSource().equals("")) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(item.getSource()));
            fragment.startActivity(i);
        } else {
            // try to show the picture with the built-in screen
            Intent launch = new Intent(fragment.mContext, FacebookPhotoViewer.class);
            // These are the extras FacebookPhotoViewer reads: "EPI" for the first picture it shows
            // and "EDID" for the id it requests the photo list with. The URL comes from getPicture
            // with the density multiplier given at construction.
            launch.putExtra("EPI", item.getPicture(densityMultiplier));
            launch.putExtra("EDID", item.getPictureID());
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Neither branch finishes the host activity, unlike the link and profile listeners.
            fragment.startActivityForResult(launch, fragment.OPEN_PHOTO_VIEWER);
        }
    }
}
