/*
 * Shows cached Facebook statuses in a swipeable pager, one page per status id, opening on the id
 * passed in the launching intent. onCreate reads the ids from the content provider (every row of
 * the group when the fragment-pager preference is on, otherwise only the requested row), finds the
 * requested id's position and hands both to StatusAdapter. Each StatusListFragment loads its own
 * row by id, fills its views, and fetches comments from the Graph API page by page, with
 * FacebookRequestParams keeping the paging state. Liking and commenting post to the Graph API and,
 * on success, raise the local count, write it back to the provider row and refresh the text. The
 * static fields mIsRoundCorner and mLoaded are the state the activity shares with its nested
 * adapter and fragments.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.evvilin.colorize.hd.Preferences;
import com.evvilin.colorize.hd.R;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Facebook.FacebookRequest;
import com.evvilin.core.Facebook.FacebookRequestParams;
import com.evvilin.core.Facebook.StoryType;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.Facebook.model.GraphComment;
import com.evvilin.core.Image.ImageFetcher;
import com.evvilin.core.text.Html;
import com.evvilin.core.ui.ScrollViewExt;
import com.evvilin.core.ui.widget.UndoBarController;
import com.evvilin.core.util.AnimationUtils;
import com.evvilin.core.util.APIUtils;
import com.evvilin.core.util.UIUtils;
import com.evvilin.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FacebookFragmentPagerSupport extends FragmentActivity {
    public final static String TAG = FacebookFragmentPagerSupport.class.getSimpleName();

    StatusAdapter mAdapter;
    ViewPager mPager;
    Context mContext;
    /**
     * Static so the static nested fragment can read it when loading profile images; it is
     * refreshed from preferences on every onCreate.
     */
    static boolean mIsRoundCorner;
    /**
     * Static, so it belongs to the class rather than one activity instance; StatusAdapter.getItem
     * reads it to choose which id a page shows, and this class only ever sets it to true.
     */
    private static boolean mLoaded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, because views inflated earlier would not
        // pick it up.
        if (APIUtils.hasICS()) {
            setTheme(R.style.WindowNoTitle);
        }
        setContentView(R.layout.detail_pager_view);
        mContext = getApplicationContext();
        mIsRoundCorner = Preferences.getIsRoundCorner(mContext);

        // Stays empty when the intent has no extras, which sends the activity to finish() below.
        String statusid = "";
        WidgetType widgettype = WidgetType.FACEBOOK;

        int position = 0;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            statusid = bundle.getString("EDID");
            // The extra holds an enum ordinal; a missing key makes getInt return 0 and so selects
            // the first WidgetType constant.
            widgettype = WidgetType.values()[bundle.getInt("EXTRA_WIDGET_TYPE")];
        }

        // finish() only schedules the close, so the rest of onCreate still runs for this call.
        if("".equals(statusid)){
            finish();
        }

        // The stored data type, defaulting to "S", becomes the first argument of the group URI,
        // with "F" replaced by "S" first.
        String userId = Preferences.getDataType(mContext, widgettype, "S");
        if(userId.equals("F")){
            userId = "S";
        }
        Uri CONTENT_URI = DataContract.Facebook.buildGroupUri(userId,300, 300, 50);

        CursorLoader loader;
        // With the pager enabled the query returns every status newest first so the user can swipe
        // between them; otherwise it matches only the requested _id and the pager has a single
        // page.
        if(Preferences.getEnableFragmentPager(mContext)){
            loader = new CursorLoader(mContext, CONTENT_URI,  DataContract.FacebookQuery.PROJECTION_FRAGMENT, null, null, "created_time desc");
        }else{
            loader = new CursorLoader(mContext, CONTENT_URI,  DataContract.FacebookQuery.PROJECTION_FRAGMENT, "_id=?", new String[]{statusid}, "created_time desc");
        }
        // Calling loadInBackground directly runs the query synchronously on this thread instead of
        // through a LoaderManager.
        Cursor cursor = loader.loadInBackground();
        List<String> statusList = new ArrayList<String>();
        if (cursor == null) {
            finish();
        } else {
            // Column 0 holds the status id. The position of the last row matching statusid is
            // kept, or 0 if none match; for ids [a, b, c] and statusid b the pager opens at
            // position 1.
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(0).equals(statusid)){
                        position = cursor.getPosition();
                    }
                    statusList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // An empty list gives a pager with zero pages.
        mAdapter = new StatusAdapter(getSupportFragmentManager(), statusList, position);
        mPager = (ViewPager)findViewById(R.id.detail_pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(position);
        // Set only after the adapter and current item are in place; getItem behaves differently
        // before and after.
        mLoaded = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    /**
     * FragmentPagerAdapter keeps each fragment it creates in the FragmentManager, tagged by
     * position, and calls getItem only when no fragment exists yet for that position.
     */
    private class StatusAdapter extends FragmentPagerAdapter {
        /**
         * Pager position of the status the activity was opened for.
         */
        private int mStatusIndex =0;
        List<String> mStatusList;
        public StatusAdapter(FragmentManager fm, List<String> statusList, int statusIndex) {
            super(fm);
            mStatusList = statusList;
            mStatusIndex = statusIndex;
        }

        @Override
        public int getCount() {
            return mStatusList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Until the pager is set up, every page shows the selected status
            if(!mLoaded){
                return StatusListFragment.newInstance(mStatusList.get(mStatusIndex));
            }else{
                // After loading, page i shows the i-th id in query order; with list [a, b, c],
                // position 2 gets a fragment for c.
                return StatusListFragment.newInstance(mStatusList.get(position));
            }
        }
    }

    /**
     * Static nested class, as the framework must be able to re-create it without an enclosing
     * activity; each instance shows one status identified by its argument.
     */
    public static class StatusListFragment extends Fragment {
        final int OPEN_PHOTO_VIEWER = 1;
        String mStatusId = "";
        ImageFetcher mImageFetcher;
        Context mContext;
        LinearLayout mCommentListLayout;
        LinearLayout mLinkLayout;
        RelativeLayout mLoadCommentLayout;
        TextView mUserName;
        TextView mMessage;
        TextView mLink;
        TextView mLinkDescription;
        TextView mDate;
        TextView mLike;
        TextView mComment;
        TextView mLoadComment;
        ImageView mLikeButton;
        ImageView mUserProfileImageView;
        ImageView mLinkImageView;
        ImageView mCommentButton;
        ProgressBar mLoadCommentProgressBar;
        ProgressBar mLikeProgressBar;
        ProgressBar mAddCommentProgressBar;
        EditText post_edit;
        ScrollViewExt mStatusContentScrollview;
        ImageView mTopDivider;
        Bundle mPageParametersBundle;
        private UndoBarController mUndoBarController;
        /**
         * Holds the comment paging state: setResponse records each response's next-page URL and
         * item count, which hasNextPage and the page-parameter bundles then use.
         */
        FacebookRequestParams mRequestParams;
        /**
         * Like and comment counts start from the status row and are raised by one after each
         * successful post, then written back to the provider.
         */
        int mLikeCount;
        int mCommentCount;

        /**
         * The id travels in the arguments bundle, which survives the fragment being re-created;
         * onCreate reads it back.
         */
        public static StatusListFragment newInstance(String statusid) {
            StatusListFragment f = new StatusListFragment();
            // Supply the status id as an argument.
            Bundle args = new Bundle();
            args.putString("statusid", statusid);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to "0" when no arguments were set.
            mStatusId = getArguments() != null ? getArguments().getString("statusid") : "0";
            mContext = getActivity().getApplicationContext();
            // The fetcher's early-exit flag is switched in onPause and onResume.
            mImageFetcher = Utils.getImageFetcher(mContext);
            mRequestParams = new FacebookRequestParams();
        }

        @Override
        public void onViewCreated (View view,Bundle savedInstanceState){
            super.onViewCreated(view, savedInstanceState);
            mUserProfileImageView = (ImageView)view.findViewById(R.id.status_user_profile_imageview);
            mUserName = (TextView)view.findViewById(R.id.status_user_name);
            mMessage = (TextView)view.findViewById(R.id.status_message);
            mLinkImageView = (ImageView)view.findViewById(R.id.status_link_imageview);
            mLink = (TextView)view.findViewById(R.id.status_link);
            post_edit = (EditText) view.findViewById(R.id.status_post_edittext);
            mLinkDescription = (TextView)view.findViewById(R.id.status_link_descripton);
            mDate = (TextView)view.findViewById(R.id.status_date);
            mComment = (TextView)view.findViewById(R.id.status_comment);
            mLike = (TextView)view.findViewById(R.id.status_like);
            mLoadComment = (TextView)view.findViewById(R.id.status_load_comment);
            mCommentListLayout = (LinearLayout)view.findViewById(R.id.status_comment_list_layout);
            mLinkLayout = (LinearLayout) view.findViewById(R.id.status_link_layout);
            mLoadCommentProgressBar = (ProgressBar)view.findViewById(R.id.status_load_comment_progressbar);
            mLikeProgressBar = (ProgressBar)view.findViewById(R.id.status_like_progressbar);
            mAddCommentProgressBar = (ProgressBar)view.findViewById(R.id.status_comment_progressbar);
            mLoadCommentLayout = (RelativeLayout)view.findViewById(R.id.status_load_comment_layout);
            mCommentButton = (ImageView)view.findViewById(R.id.status_comment_button);
            mLikeButton = (ImageView)view.findViewById(R.id.status_like_button);
            mStatusContentScrollview = (ScrollViewExt)view.findViewById(R.id.status_content_scrollview);
            mTopDivider = (ImageView)view.findViewById(R.id.top_divider);

            // The font is loaded from the app's assets each time the view is created.
            Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
            mUserName.setTypeface(myTypeface);
            mMessage.setTypeface(myTypeface);
            mLink.setTypeface(myTypeface);
            mLinkDescription.setTypeface(myTypeface);
            mDate.setTypeface(myTypeface);
            mComment.setTypeface(myTypeface);
            mLike.setTypeface(myTypeface);
            mLoadComment.setTypeface(myTypeface);
            post_edit.setTypeface(myTypeface);

            mUndoBarController = new UndoBarController(view.findViewById(R.id.undobar),
                    new UndoBarController.UndoListener() {
                        @Override
                        public void onUndo(Parcelable token) {
                        }
                    });

            // The listener gets this fragment, so it can reach the fragment's views such as
            // mTopDivider while the content scrolls.
            mStatusContentScrollview.setScrollViewListener(new TopDividerScrollListener(this));

            // The screen density picks which picture URL getPicture returns, and it is also given
            // to the picture click listener.
            float densityMultiplier = mContext.getResources().getDisplayMetrics().density;
            // Loads the full row for this one status synchronously; a null cursor leaves every
            // view at its layout default, but comments are still requested below.
            CursorLoader loader = new CursorLoader(mContext, DataContract.Facebook.CONTENT_URI, DataContract.FacebookQuery.PROJECTION, "_id=?", new String[]{mStatusId}, null);
            Cursor cursor = loader.loadInBackground();
            if(cursor != null){
                if(cursor.moveToFirst()){
                    FacebookStatusItem statusItem = new FacebookStatusItem(cursor);
                    // The cursor is closed on both branches of moveToFirst, right after the item
                    // is built from it.
                    cursor.close();
                    if(statusItem.getStoryType() == StoryType.SHARED_STORY){
                        mLinkLayout.setBackgroundResource(R.drawable.facebook_shared);
                    }
                    // Seeds the counters that the like and comment callbacks increment.
                    mLikeCount = statusItem.likes;
                    mCommentCount = statusItem.comment;

                    UIUtils.setLikeText(mContext, mLike, mLikeCount);
                    UIUtils.setCommentText(mContext, mComment, mCommentCount);
                    // If mMessage is found, the block below replaces this text with the styled
                    // title.
                    mUserName.setText(statusItem.message);
                    if(mMessage != null){
                        mMessage.setVisibility(statusItem.getMessageVisibility());
                        mLink.setVisibility(statusItem.getLinkNameVisibility());
                        mLinkImageView.setVisibility(statusItem.getPictureVisibility());
                        mLinkDescription.setVisibility(statusItem.getDescriptionVisibility());
                        // The date line is the update time and the app text joined with no
                        // separator.
                        mDate.setText(statusItem.getUpdateTime(mContext) + statusItem.getApp(mContext));
                        mLink.setText(statusItem.getLinkName());
                        mUserName.setText(statusItem.getTitle(getResources().getColor(R.color.title_text_color),getResources().getColor(R.color.text_color)));
                        // getHtml turns plain addresses and hashtags into anchors,
                        // LinkMovementMethod makes those anchors clickable, and stripUnderlines
                        // then removes their underlines.
                        mMessage.setText(Html.fromHtml(getHtml(statusItem.getMessage())));
                        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        Html.stripUnderlines(mMessage);
                        mLinkDescription.setText(Html.fromHtml(getHtml(statusItem.getDescription())));
                        mLinkDescription.setMovementMethod(LinkMovementMethod.getInstance());
                        Html.stripUnderlines(mLinkDescription);
                        mImageFetcher.loadProfileImage(statusItem.GetProfilePictureUrl(), mUserProfileImageView,mIsRoundCorner);
                        mUserProfileImageView.setOnClickListener(new ProfileClickListener(this, statusItem));
                        mLink.setOnClickListener(new StatusLinkClickListener(this, statusItem));

                        // The picture is fetched only when the item says it is visible, so hidden
                        // link images cost no download.
                        if(statusItem.getPictureVisibility() == View.VISIBLE){
                            mImageFetcher.loadImage(statusItem.getPicture(densityMultiplier), mLinkImageView);
                            mLinkImageView.setOnClickListener(new StatusPictureClickListener(this, statusItem, densityMultiplier));
                        }

                    }
                }else{
                    cursor.close();
                }
            }

            // The spinner and the load-more text start hidden; loadComments shows the layout and
            // the spinner again, but only when a network connection is active.
            mLoadCommentProgressBar.setVisibility(View.GONE);
            mLoadComment.setVisibility(View.GONE);
            loadComments(mRequestParams.getFirstPageParametersBundle());

            // Listeners are attached only after the views hold the status data.
            mLikeButton.setOnClickListener(onLikeListener);
            view.findViewById(R.id.status_comment_button).setOnClickListener(onAddCommentListener);
            mLoadCommentLayout.setOnClickListener(onLoadingCommentListener);


        }
        // Wraps the text in a table and turns web addresses and hashtags into links
        private String getHtml(String src) {
            // src must be non-null. It is split on single spaces, so a double space yields an
            // empty token and each token gets one trailing space. The prefix test ignores case but
            // the token keeps its case; for "hi #fun" the result is "hi " followed by an anchor
            // whose target is the hashtag path with "#fun" appended, the '#' included.
            String result = "<TABLE BORDER='0' CELLSPACING='0' CELLPADDING='0' WIDTH='100%'><TR><TD>";
            for(String s: src.split(" ")){
                if(s.toLowerCase().startsWith("http://") || s.toLowerCase().startsWith("https://") || s.toLowerCase().startsWith("www.")){
                    result += "<a href='" + s + "'>" + s + "</a> ";
                }else if(s.toLowerCase().startsWith("#")){
                    result += "<a href='https://www.facebook.com/hashtag/" + s + "'>" + s + "</a> ";
                }else{
                    result += s + " ";
                }
            }
            result += "</TD></TR></TABLE>";
            return result;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // attachToRoot is false because the pager adds the returned view to its container
            // itself.
            View v = inflater.inflate(R.layout.facebook_status_view, container, false);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onDestroyView(){
            super.onDestroyView();

        }

        @Override
        public void onResume() {
            super.onResume();
            // Clears the fetcher's early-exit flag on resume; onPause sets it again.
            mImageFetcher.setExitTasksEarly(false);
        }

        @Override
        public void onPause() {
            super.onPause();
            mImageFetcher.setExitTasksEarly(true);
        }

        public class CommentRequestCallback implements FacebookRequest.GraphCommentListCallback {
            /**
             * Receives one page of comments and hands the view updates to the UI thread.
             */
            final StatusListFragment fragment = StatusListFragment.this;
            public CommentRequestCallback(Context context) {}
            @Override
            public void onCompleted(final List<GraphComment> comments, Response response, final String nextPageUrl) {
                try{
                    // Results that arrive while the fragment is not visible are dropped, and any
                    // exception here is swallowed, so the screen stays as it was.
                    if(isVisible()){
                        // Paging state is updated before the comments are posted for display, so
                        // hasNextPage reflects this response by the time the user taps load-more.
                        mRequestParams.setResponse(nextPageUrl, comments.size());
                        getActivity().runOnUiThread(new ShowCommentsRunnable(this, comments));
                    }
                }catch(Exception e){
                }
            }

            @Override
            public void onError(Response response) {
                try{
                    if(isVisible()){
                        // On failure a RestoreLoadCommentRunnable is posted to the UI thread
                        // instead of the comment list.
                        getActivity().runOnUiThread(new RestoreLoadCommentRunnable(this));
                    }
                }catch(Exception e){
                }
            }
        }

        /**
         * With no active network nothing happens and no callback arrives. Otherwise the load
         * layout and spinner are shown, the load-more text is hidden, and an asynchronous request
         * for the given page is sent for this status id.
         */
        final void loadComments(Bundle parameters) {
            if(Utils.isActiveNetworkConnected(mContext)){
                mLoadCommentLayout.setVisibility(View.VISIBLE);
                mLoadCommentProgressBar.setVisibility(View.VISIBLE);
                mLoadComment.setVisibility(View.GONE);
                Request request = FacebookRequest.newCommentRequest(Utility.getFacebookSession(mContext), FacebookRequest.getCommentGraphPath(mStatusId), parameters, new CommentRequestCallback(mContext));
                Request.executeBatchAsync(request);
            }
        }

        View.OnClickListener onLikeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the request runs, the like button is replaced by the spinner so it cannot
                // be tapped again; with no active network the tap does nothing.
                if (Utils.isActiveNetworkConnected(mContext)){
                    mLikeProgressBar.setVisibility(View.VISIBLE);
                    mLikeButton.setVisibility(View.GONE);

                    Request request = FacebookRequest.newPostRequest(Utility.getFacebookSession(mContext), FacebookRequest.getLikePostGraphPath(mStatusId), new Bundle(), new FacebookRequest.PostCallback() {
                        @Override
                        public void onCompleted(Response response) {
                            mLike.startAnimation(AnimationUtils.getScaleUp());
                            mLikeButton.setImageResource(R.drawable.ic_action_like_normal);
                            mLikeButton.startAnimation(AnimationUtils.getScaleUpGone());
                            // The count is raised by one and persisted before the text is
                            // refreshed, so the provider row and the screen agree.
                            mLikeCount += 1;
                            updateLikeToDb();
                            UIUtils.setLikeText(mContext, mLike, mLikeCount);
                            mLikeProgressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Response response) {
                            UIUtils.showError(mContext, null, response);
                            mLikeProgressBar.setVisibility(View.GONE);
                            // On error the button returns and the count is left unchanged.
                            mLikeButton.setVisibility(View.VISIBLE);
                        }
                    });
                    Request.executeBatchAsync(request);
                }
            }
        };

        /**
         * Writes the current like count into the "likes" column of this status's row; it is called
         * only after a successful like request.
         */
        final void updateLikeToDb() {
            ContentValues v = new ContentValues();
            v.put("likes", mLikeCount);
            mContext.getContentResolver().update(DataContract.Facebook.CONTENT_URI,v, "_id=?", new String[]{String.valueOf(mStatusId)} );
        }

        View.OnClickListener onLoadingCommentListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing once the last page has been loaded.
                if (mRequestParams.hasNextPage()) {
                    loadComments(mRequestParams.getNextPageParametersBundle());
                }
            }
        };

        View.OnClickListener onAddCommentListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isActiveNetworkConnected(mContext)){
                    // The field is cleared before the empty-text check, so an empty or
                    // whitespace-free blank send still resets it; an empty message shakes the
                    // field instead of posting.
                    String message = String.valueOf(post_edit.getText());
                    post_edit.setText("");
                    if(!message.equals("")){
                        mAddCommentProgressBar.setVisibility(View.VISIBLE);
                        mCommentButton.setVisibility(View.GONE);
                        Bundle parameters = new Bundle();
                        parameters.putString("message", message);
                        Request request = FacebookRequest.newPostRequest(Utility.getFacebookSession(mContext), FacebookRequest.getCommentGraphPath(mStatusId), parameters, new FacebookRequest.PostCallback() {
                            @Override
                            public void onCompleted(Response response) {
                                // The new total goes into the "comments" column of this status's
                                // row, then onto the screen.
                                mCommentCount += 1;
                                ContentValues v = new ContentValues();
                                v.put("comments", mCommentCount);
                                mContext.getContentResolver().update(DataContract.Facebook.CONTENT_URI,v,"_id=?",new String[]{String.valueOf(mStatusId)} );
                                UIUtils.setCommentText(mContext, mComment, mCommentCount);
                                // Only when no further page remains, that is when the list has
                                // already reached its end, comments are requested again with the
                                // next-page parameters; while more pages remain, nothing is
                                // reloaded.
                                if(!mRequestParams.hasNextPage()){
                                    loadComments(mRequestParams.getNextPageParametersBundle());
                                }
                                mAddCommentProgressBar.setVisibility(View.GONE);
                                mCommentButton.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onError(Response response) {
                                // On error the message already cleared from the field is not
                                // restored; only the spinner and button are reset.
                                UIUtils.showError(mContext, null, response);
                                mAddCommentProgressBar.setVisibility(View.GONE);
                                mCommentButton.setVisibility(View.VISIBLE);
                            }
                        });
                        Request.executeBatchAsync(request);
                    }else{
                        post_edit.startAnimation(AnimationUtils.getShake(mContext));
                    }
                }
            }
        };
    }
}
