/*
 * Shows Facebook photos in a full-screen pager. It first shows the single picture whose URL
 * arrives in "EPI". It then asks FacebookRequest for the photos tied to the id in "EDID" and, when
 * results arrive, replaces the adapter with one page per returned photo, starting at the first.
 * Each page is a PhotoListFragment that loads its image through an ImageFetcher and tells the
 * fetcher to exit tasks early while the page is paused.
 */
package com.evvilin.colorize.hd.Facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Response;
import com.evvilin.colorize.hd.R;
import com.evvilin.core.Facebook.FacebookRequest;
import com.evvilin.core.Facebook.Utility;
import com.evvilin.core.Facebook.model.GraphPhoto;
import com.evvilin.core.Image.ImageFetcher;
import com.evvilin.core.util.APIUtils;
import com.evvilin.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FacebookPhotoViewer extends FragmentActivity {
    public static final String TAG = FacebookPhotoViewer.class.getSimpleName();
    Context mContext;
    /**
     * Static, so the value is shared by every instance of the viewer; AlbumAdapter reads it to
     * decide whether pages follow their position.
     */
    private static boolean mLoaded = false;
    AlbumAdapter mAdapter;
    ViewPager mPager;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (APIUtils.hasICS()) {
            setTheme(R.style.WindowNoTitle);
        }
        setContentView(R.layout.detail_pager_view);
        mContext = getApplicationContext();
        final Bundle extras = getIntent().getExtras();

        final String pictureID = extras.getString("EDID");
        final String pictureUrl = extras.getString("EPI"); 
        
        List<Photo> photoList = new ArrayList<Photo>();
        photoList.add(new Photo(pictureUrl));
        
        mAdapter = new AlbumAdapter(getSupportFragmentManager(), photoList, 0);
        mPager = (ViewPager) findViewById(R.id.detail_pager);
        mPager.setAdapter(mAdapter);
        // Set before the request runs, so the single-picture pager already shows its page by
        // position.
        mLoaded = true;

        Request request = FacebookRequest.newPhotoRequest(Utility.getFacebookSession(mContext),
        								pictureID, 
        								new FacebookRequest.GraphPhotoListCallback() {

						            		@Override
        										public void onCompleted(List<GraphPhoto> graphPhotoList,
											            Response response) {
			            						try
				            					{
				            						// An empty result leaves the single-picture pager
				            						// from onCreate in place.
				            						if (graphPhotoList.size() == 0) return;

				            						int pictureIndex = 0;
				            						List<Photo> photoList = new ArrayList<Photo>();

				                                	// Each returned photo contributes its SrcBig URL,
				                                	// and list order becomes page order.
				                                	for (GraphPhoto photo: graphPhotoList) {
				                                		photoList.add(new Photo(photo.getSrcBig()));
				                                	}

				                                    // A new adapter is built and set on the pager, which
				                                    // then rebuilds its pages; pictureIndex is 0, so the
				                                    // first returned photo is shown.
				                                    mAdapter = new AlbumAdapter(getSupportFragmentManager(), photoList, pictureIndex);
				                                    
				                                    mPager = (ViewPager) findViewById(R.id.detail_pager);
				                                    mPager.setAdapter(mAdapter);
				                                    mPager.setCurrentItem(pictureIndex);

				                                    mLoaded = true;
				            					}
				            					catch (Exception e)
				            					{
				            						// something is wrong. do nothing
				            					}
			            					}
			
			            					@Override
			            					public void onError(Response response) {
			            					}
		          							});
        Request.executeBatchAsync(request);
    }
    
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * Builds each page on demand from the photo list, through the given FragmentManager.
     */
    private static class AlbumAdapter extends FragmentPagerAdapter {
        
    	private int mpictureIndex = 0;
    	List<Photo> mpictureLists;
    	
        public AlbumAdapter(FragmentManager fm, List<Photo> album, int pictureIndex) {
            super(fm);
            mpictureLists = album;
            mpictureIndex = pictureIndex;
        }

        @Override
        public int getCount() {
            return mpictureLists.size();
        }

        @Override
        public Fragment getItem(final int position) {
            // While mLoaded is false every position shows the picture at mpictureIndex; once it is
            // true, position 2 shows the third photo and so on. Both branches read the list passed
            // to the constructor.
            return (!mLoaded)
            		? PhotoListFragment.newInstance(mpictureLists.get(mpictureIndex).SrcBig)
                    : PhotoListFragment.newInstance(mpictureLists.get(position).SrcBig);
        }
    }
    
    private static class Photo {
    	public String SrcBig;
    	
    	public Photo (String srcBig)
    	{
    		SrcBig = srcBig;
    	}
    }

    // Instances of this class are fragments representing a single object in our collection.
    public static class PhotoListFragment extends Fragment {
    	private String mPictureUrl;
    	private ImageView mPictureImageView;
    	private Context mContext;
    	private ImageFetcher mImageFetcher;
    	
        /**
         * The URL is stored in the fragment arguments so it is there again if the system recreates
         * the fragment. Every "_s." and "_a." in it is first rewritten to "_n.", so "x_s.jpg" is
         * stored as "x_n.jpg".
         */
        public static PhotoListFragment newInstance(String pictureUrl) {
        	PhotoListFragment f = new PhotoListFragment();

            // Supply the picture url as an argument
            Bundle args = new Bundle();
            args.putString("pictureUrl", pictureUrl.replace("_s.", "_n.").replace("_a.", "_n."));
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the URL falls back to "0".
            mPictureUrl = getArguments() != null ? getArguments().getString("pictureUrl") : "0";
    		mContext = getActivity().getApplicationContext();
    		mImageFetcher = Utils.getImageFetcher(mContext);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mPictureImageView = (ImageView) view.findViewById(R.id.picture_image);
            // The image view exists only once the view is created, so the first load starts here
            // rather than in onCreate.
            mImageFetcher.loadImage(mPictureUrl, mPictureImageView);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View v = inflater.inflate(R.layout.facebook_photo_viewer, container, false);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onDestroyView() {
        	super.onDestroyView();
        }

		@Override
		public void onResume() {
			super.onResume();

			// Early exit, turned on in onPause, is switched off and the image is requested again,
			// so a load cut short while paused can finish.
			mImageFetcher.setExitTasksEarly(false);
			mImageFetcher.loadImage(mPictureUrl, mPictureImageView);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Tells the ImageFetcher to exit its tasks early while this page is paused.
			mImageFetcher.setExitTasksEarly(true);
			
		}
    }    
}
