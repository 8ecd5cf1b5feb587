/*
 * Mirrors the JSON of a feed response as nested public fields: data holds one Data per post, and
 * FacebookStatusItem(APIResponse.Data) reads each Data into a flat item. That constructor counts
 * the entries in likes and comments and joins the names found in to.
 */
package com.evvilin.core.Facebook.model;

import java.util.ArrayList;

public class APIResponse {
	public class Data {
		public class To {
			public class ToData {
				public String name;
				public String id;
			} 

			public ArrayList<ToData> data;
		 }
		public class From {
			public String category;
			public String name;
			public String id;
		} 

		public class Application {
			public String name;
			public String id;
		} 

		public class Comments {
			public class CommentData { 
			    public String id;
			} 

			public ArrayList<CommentData> data;
		 }

		public class Likes {
			public class LikeData { 
				public String id;
				public String name;
			} 

			public ArrayList<LikeData> data;
		 }

		public class Place {
			public String id;
			public String name;
		} 

		public String id;
		public From from;
		public To to;
		public String message;
		public String picture;
		public String link;
		public String name;
		public String icon;
		public String type;
		public Application application;
		/**
		 * FacebookStatusItem tries created_time against three date patterns; updated_time is not
		 * read there.
		 */
		public String created_time;
		public String updated_time;
		public String caption;
		public String description;
		public String source;
		public String object_id;
		public Likes likes;
		public Place place;
		public String status_type;
		public Comments comments;
		public String story;
	}

	public ArrayList<Data> data;
}
