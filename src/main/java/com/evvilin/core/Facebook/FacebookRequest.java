/*
 * Builds Facebook Graph API requests without sending them. Each factory wraps the caller's typed
 * callback in an SDK Callback. When the request completes, that wrapper either converts the
 * response and calls onCompleted or calls onError. The conversion differs per factory: Gson parses
 * the raw JSON into APIResponse, getGraphObjectAs casts a single object, typedListFromResponse
 * casts the data array to a typed list, pageUrlFromResponse reads the paging block, and the photo
 * request unpacks an FQL multiquery result. A null caller callback makes completion a no-op. The
 * private interfaces describe JSON shapes for the SDK's GraphObject casts.
 */
package com.evvilin.core.Facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.google.gson.Gson;
import com.evvilin.core.Facebook.model.APIResponse;
import com.evvilin.core.Facebook.model.GraphComment;
import com.evvilin.core.Facebook.model.GraphGroup;
import com.evvilin.core.Facebook.model.GraphNotification;
import com.evvilin.core.Facebook.model.GraphPhoto;
import com.evvilin.core.Facebook.model.GraphStatus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factories and nested interfaces with no instance state, and every factory
 * returns a plain Request rather than this subclass.
 */
public class FacebookRequest extends Request {

	public static final String ME_GROUPS = "me/groups";
	public static final String ME_FEED = "me/feed";
	public static final String ME_NOTIFICATIONS = "me/notifications";
	public static final String ME_HOME = "me/home";	
	private static final String ResponseCode200 = "responseCode: 200";
	
	
	/**
	 * A Graph read whose JSON body is parsed by Gson rather than by the SDK, and the null HTTP
	 * method leaves the SDK's default in place. Any parse failure, including a null raw response,
	 * goes to onError.
	 */
	public static Request newRequest(
		Session session, 
		String graphPath,
		Bundle paramaters,
		final GraphStatusListCallback callback) {	

		Callback wrapper = new Callback() {

			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					if(response.getError() == null){
	
						try{
							Gson gson = new Gson();
							APIResponse feed = gson.fromJson(response.getRawResponse().toString(), APIResponse.class);
							callback.onCompleted(feed, response);
						}catch(Exception e){
							callback.onError(response);
						}						
					}else{
						callback.onError(response);
					}
				}
			}

		};
		Request request = new Request(
				session, 
				graphPath,
				paramaters,
				null,
				wrapper
				);

		return request;
	}
	
	/**
	 * Fetches one object by id with no parameters and casts the body to GraphStatus. Overload
	 * resolution picks this method over the other newRequest variants by the callback type.
	 */
	public static Request newRequest(
			Session session, 
			String id,
			final GraphStatusCallback callback) {

		Callback wrapper = new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					if(response.getError() == null){
						callback.onCompleted(response.getGraphObjectAs(GraphStatus.class), response);
					}else{
						callback.onError(response);
					}
				}
			}
		};

		Request request = new Request(
			session, 
			id, 
			null, 
			null, 
			wrapper);
		
		return request;
	}	
	
	/**
	 * Reads a comments list plus its next-page URL. The URL is empty when the body has no paging
	 * block, and otherwise is whatever the paging block's next value is.
	 */
	public static Request newCommentRequest(
			Session session, 
			String graphPath,
			Bundle paramaters,
			final GraphCommentListCallback callback) {

		Callback wrapper = new Callback() {

			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					if(response.getError() == null){
						callback.onCompleted(
							FacebookRequest.typedListFromResponse(response, GraphComment.class),
							response, 
							FacebookRequest.pageUrlFromResponse(response, Response.PagingDirection.NEXT));
					}else{
						callback.onError(response);
					}					
				}
			}

		};
		Request request = new Request(
			session, 
			graphPath,
			paramaters, 
			null,
			wrapper
			);

		return request;
	}
	
	/**
	 * Lists the session user's groups from ME_GROUPS. The list is null when the body has no data
	 * array.
	 */
	public static Request newGroupRequest(
			Session session,
			final GraphGroupListCallback callback) {

		Callback wrapper = new Callback() {

			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					if(response.getError() == null){
						callback.onCompleted(FacebookRequest.typedListFromResponse(response, GraphGroup.class), response);
					}else{
						callback.onError(response);
					}					
				}
			}
		};

		Request request = new Request(
				session, 
				ME_GROUPS, 
				null, 
				null, 
				wrapper);

		return request;
	}
	
	public static Request newNotificationRequest(
			Session session,
			final GraphNotificationListCallback callback) {

		Callback wrapper = new Callback() {

			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					if(response.getError() == null){
						callback.onCompleted(FacebookRequest.typedListFromResponse(response, GraphNotification.class), response);
					}else{
						callback.onError(response);
					}					
				}
			}
		};

		Request request = new Request(
				session, 
				ME_NOTIFICATIONS, 
				null, 
				null, 
				wrapper);

		return request;
	}
	/**
	 * Runs an FQL multiquery for photos in the album containing pictureID and returns the rows of
	 * its single result set as GraphPhoto objects.
	 */
	public static Request newPhotoRequest(Session session, String pictureID,
			final GraphPhotoListCallback callback) {
		Callback wrapper = new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					// Success needs both the status text in toString() and no error. A response
					// lacking the text goes to onError before getError is even looked at.
					if(response.toString().indexOf(ResponseCode200) != -1){
						if(response.getError() != null){
							callback.onError(response);
							return;
						}
						FqlResponse fqlResponse = response.getGraphObjectAs(FqlResponse.class);
						GraphObjectList<FqlResult> data = fqlResponse.getData();
						// One named query yields one result entry, so a missing data list or any
						// other count is treated as an error.
						if (data != null && data.size() == 1) {
							FqlResult fqlResult = data.get(0);
							List<GraphPhoto> photoList = fqlResult.getFqlResultSet().castToListOf(GraphPhoto.class);
							callback.onCompleted(photoList, response);
						}else{
							callback.onError(response);
						}
					}else{
						callback.onError(response);
					}
				}
			}
		};
		
		String query = Utility.getAlbumFQL(pictureID);

		// FQL multiquery with a single named query "photo"
		Bundle parameters = new Bundle();
		JSONObject multifqlObject = new JSONObject();
		try {
			multifqlObject.put("photo", query);
		} catch (JSONException ex) {
		}
		// The multiquery JSON, e.g. {"photo":"SELECT ..."}, is sent as the q parameter of a
		// default-method request to the fql path.
		parameters.putString("q", multifqlObject.toString());

		return new Request(session, "fql", parameters, null, wrapper);
	}
	
	/**
	 * Like newPostRequest but with the SDK's default method. The body is not parsed, and the raw
	 * Response is passed on.
	 */
	public static Request newRequest(
			Session session, 
			String graphPath,
			Bundle paramaters,
			final PostCallback callback) {

		Callback wrapper = new Callback() {
				@Override
				public void onCompleted(Response response) {
					if (callback != null) {
						if(response.getError() == null){
							callback.onCompleted(response);
						}else{
							callback.onError(response);
						}
					}
				}

			};
		Request request = new Request(session, graphPath, paramaters, null, wrapper);

		return request;
	}
	
	/**
	 * The POST variant, where success and failure depend only on getError and the Response itself
	 * is forwarded.
	 */
	public static Request newPostRequest(
			Session session, 
			String graphPath,
			Bundle paramaters,
			final PostCallback callback) {

		Callback wrapper = new Callback() {

			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					if(response.getError() == null){
						callback.onCompleted(response);
					}else{
						callback.onError(response);
					}					
				}
			}

		};
		
		Request request = new Request(
			session, 
			graphPath,
			paramaters,
			HttpMethod.POST, 
			wrapper);

		return request;
	}	
	
	/**
	 * Casts the whole body to PagedResults to reach its paging block. Returns "" when there is no
	 * paging block, and otherwise the next or previous value, which may itself be null.
	 */
	private static String pageUrlFromResponse(Response response, Response.PagingDirection direction) {
		PagedResults pagedResults = response.getGraphObject().cast(PagedResults.class);
		PagingInfo pagingInfo = pagedResults.getPaging();
		String url = "";
		if (pagingInfo != null) {
			if (direction == Response.PagingDirection.NEXT) {
				url = pagingInfo.getNext();
			} else {
				url = pagingInfo.getPrevious();
			}
	    }
		return url;
	}
	
	/**
	 * Casts the body's data array to a list of genericClass. Returns null rather than an empty
	 * list when the body or its data array is absent.
	 */
	private static <T extends GraphObject> List<T> typedListFromResponse(Response response, Class<T> genericClass) {
		List<T> result = null;
	
		GraphMultiResult multi = response.getGraphObjectAs(GraphMultiResult.class);
	
		if (multi != null) {
			GraphObjectList<GraphObject> data = multi.getData();
			if (data != null) {
				result = data.castToListOf(genericClass);
			}
		}
	
		return result;
	}

	/**
	 * For id "123" returns "123/likes".
	 */
	public static String getLikePostGraphPath(String id) {
		return new StringBuilder().append(id).append("/").append(
		"likes").toString();
	}

	/**
	 * For id "123" returns "123/comments".
	 */
	public static String getCommentGraphPath(String id) {
		return new StringBuilder().append(id).append("/").append(
		"comments").toString();
	}

	/**
	 * nextPageUrl comes from pageUrlFromResponse and may be empty. comments may be null when the
	 * body has no data array.
	 */
	public interface GraphCommentListCallback {
		void onCompleted(List<GraphComment> comments, Response res, String nextPageUrl);
		void onError(Response res);
	}

	public interface GraphStatusListCallback {
		void onCompleted(APIResponse list, Response response);
		void onError(Response res);
	}

	public interface GraphGroupListCallback {
		void onCompleted(List<GraphGroup> list, Response res);
		void onError(Response res);
	}
	
	public interface GraphNotificationListCallback {
		void onCompleted(List<GraphNotification> list, Response res);
		void onError(Response res);
	}	
	
	public interface GraphStatusCallback {
		void onCompleted(GraphStatus status, Response res);
		void onError(Response res);
	}

	public interface PostCallback {
		void onCompleted(Response response);
		void onError(Response response);
	}
	
	public interface GraphPhotoListCallback {
		void onCompleted(List<GraphPhoto> list, Response res);
		void onError(Response res);
	}

	/**
	 * Shapes for GraphObject casts: a paged list response with data and paging, and a paging block
	 * with next and previous links.
	 */
	private interface PagedResults extends GraphObject {
		GraphObjectList<GraphObject> getData();
		PagingInfo getPaging();
	}

	private interface PagingInfo extends GraphObject {
		String getNext();
		String getPrevious();
	}

	/**
	 * Shape of an FQL multiquery response, where data holds one FqlResult per named query, each
	 * carrying that query's rows.
	 */
	private interface FqlResponse extends GraphObject {
		GraphObjectList<FqlResult> getData();
	}

	private interface FqlResult extends GraphObject {
		GraphObjectList<GraphObject> getFqlResultSet();
	}

	
}
