/*
 * Adds a page of fetched comments to the status fragment's comment list. For each comment it
 * inflates a row, fills in author, relative time, unescaped text, like count, font and profile
 * picture, and appends the row. It then stores the id of the last comment added as the paging
 * cursor, hides the load-more area when no further page should be fetched, and restores the
 * comment and load-more buttons.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.Facebook.model.GraphComment;
import com.evvilin.core.util.UIUtils;
import com.evvilin.core.util.Utils;

import java.util.List;

class ShowCommentsRunnable implements Runnable {
    final FacebookFragmentPagerSupport.StatusListFragment.CommentRequestCallback callback;
    private final List<GraphComment> commentList;

    ShowCommentsRunnable(FacebookFragmentPagerSupport.StatusListFragment.CommentRequestCallback callback, List<GraphComment> comments)
    {
    	this.callback = callback;
    	commentList = comments;
    }
    
    @Override
    public void run() {
        // Nothing is changed when the fragment is no longer visible, for example after the user
        // left the screen while the request ran.
        if (callback.fragment.isVisible()) {
            LayoutInflater inFlate = (LayoutInflater) callback.fragment.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Starts from the stored id, so an empty comment list leaves the cursor unchanged.
            String lastestId = callback.fragment.mRequestParams.getLastestId();

            for (GraphComment comment: commentList) {
                View vi = inFlate.inflate(R.layout.facebook_comment_row_view, null);
                ImageView comment_user_profile_imageview = (ImageView) vi.findViewById(R.id.comment_user_profile_imageview);
                TextView comment_name = (TextView) vi.findViewById(R.id.comment_name);
                TextView comment_time = (TextView) vi.findViewById(R.id.comment_time);
                TextView comment_text = (TextView) vi.findViewById(R.id.comment_text);
                TextView comment_like = (TextView) vi.findViewById(R.id.comment_like);

                comment_name.setText(comment.getFrom().getName());
                comment_time.setText(TimeUtils.getRelativeTimeSpanString(callback.fragment.mContext, comment.getCreatedTime().getTime()));
                comment_text.setText(Utils.unescapeHtml(comment.getMessage()));

                UIUtils.setLikeText(callback.fragment.mContext, comment_like, comment.getLikeCount());

                Typeface myTypeface = Typeface.createFromAsset(callback.fragment.mContext.getAssets(), "Roboto-Light.ttf");
                comment_name.setTypeface(myTypeface);
                comment_time.setTypeface(myTypeface);
                comment_text.setTypeface(myTypeface);
                comment_like.setTypeface(myTypeface);

                String pictureUrl = FacebookStatusItem.GetProfilePictureUrl(comment.getFrom().getId());
                callback.fragment.mImageFetcher.loadProfileImage(pictureUrl, comment_user_profile_imageview, FacebookFragmentPagerSupport.mIsRoundCorner);

                // The like view is tagged with the comment id and the row with the like view, so
                // code holding the row can reach both.
                comment_like.setTag(comment.getId());
                vi.setTag(comment_like);

                // After comments with ids a, b, c the cursor ends as c, the last one shown.
                lastestId = comment.getId();
                callback.fragment.mCommentListLayout.addView(vi);
            }

            callback.fragment.mRequestParams.setLastId(lastestId);

            // The load-more area is hidden when there is no next page or when sizeTooSmall reports
            // true.
            if (!callback.fragment.mRequestParams.hasNextPage()
                    || callback.fragment.mRequestParams.sizeTooSmall()) {
                callback.fragment.mLoadCommentLayout.setVisibility(View.GONE);
            }

            // Both spinners are hidden and their buttons shown, whichever action started the
            // request.
            callback.fragment.mAddCommentProgressBar.setVisibility(View.GONE);
            callback.fragment.mCommentButton.setVisibility(View.VISIBLE);

            callback.fragment.mLoadCommentProgressBar.setVisibility(View.GONE);
            callback.fragment.mLoadComment.setVisibility(View.VISIBLE);
        }
    }
}
