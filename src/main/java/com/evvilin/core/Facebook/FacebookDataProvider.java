/*
 * Content provider over a local SQLite database of Facebook statuses, groups and notifications,
 * with the table chosen by matching the URI against a static UriMatcher. Status reads are copied
 * row by row into a MatrixCursor so that long text can be shortened and a trailing "more" row can
 * be added for paging. Group and notification reads return the database cursor directly. Writes
 * notify observers of the URI, and read cursors are registered on it, so lists reload on change.
 * The static SaveStatus helpers write fetched statuses through the ContentResolver by
 * update-then-insert, then trim each group to its newest 400 rows.
 */
package com.evvilin.core.Facebook;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evvilin.colorize.hd.ACTION;
import com.evvilin.colorize.hd.WidgetType;
import com.evvilin.core.DataContract;
import com.evvilin.core.Facebook.model.FacebookStatusItem;
import com.evvilin.core.Settings;

import java.util.List;

public abstract class FacebookDataProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// The context is cached here because the content provider has none until onCreate runs.
		mContext = getContext();
		
		/**
         * Creates a database helper object. The database is not opened until used.
         */
		mOpenHelper = new DatabaseHelper(mContext);
		
		return (mOpenHelper == null) ? false : true;
	}
		
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		String tableNames = "";
		
		switch (URI_MATCHER.match(uri)) 
		{
		case URI_STATUS:
			tableNames = STATUS_TABLE;
			break;
		default: 
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		int tempCount = db.delete(tableNames, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return tempCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri insertedId = null;
		long ret;
		String tableNames = "", nullColumnHack;
		Uri _uri = null;
		
		ContentValues values;
		// The caller's values are copied into a new ContentValues, and a null argument becomes an
		// empty set.
		if (initialValues != null) values = new ContentValues(initialValues);
		else values = new ContentValues();
		
		switch (URI_MATCHER.match(uri)) 
		{
		case URI_STATUS:
			tableNames = STATUS_TABLE;
			nullColumnHack = "_id";
			_uri = DataContract.Facebook.CONTENT_URI;
			break;
		case URI_NOTIFICATION:
			tableNames = NOTIFICATION_TABLE;
			nullColumnHack = "_id";
			_uri = DataContract.Facebook.CONTENT_NOTIFICATION_URI;
			break;
		case URI_GROUP:
			tableNames = GROUP_TABLE;
			nullColumnHack = "_id";
			_uri = DataContract.Facebook.CONTENT_GROUP_URI;
			break;
		default: 
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		try 
		{
			// SQLiteDatabase.insert reports most failures by returning -1 rather than throwing.
			// That case, and a constraint exception, both become an SQLException for the caller.
			ret = db.insert(tableNames, nullColumnHack, values);
			
			if (ret > 0) 
			{
				// The returned URI carries the row id from SQLite and uses the DataContract base
				// URI, not the URI that was passed in.
				insertedId = ContentUris.withAppendedId(_uri, ret);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			else throw new SQLException("Failed to insert row into " + uri);			
		} 
		catch (SQLiteConstraintException e) 
		{
			throw new SQLException("Failed to insert row into " + uri);			
		}
		
		return insertedId;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int ret = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		try
		{
			String tableNames;
			
			switch (URI_MATCHER.match(uri)) 
			{
			case URI_STATUS:
				tableNames = STATUS_TABLE;
				break;
	
			case URI_NOTIFICATION:
				tableNames = NOTIFICATION_TABLE;
				break;
				
			case URI_GROUP:
				tableNames = GROUP_TABLE;
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
	
			// A row count of 0 from here is what makes SaveStatus insert a new status.
			ret = db.update(tableNames, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		catch (Exception e)
		{			
		}
		return ret;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cN;
		int feedCount = 0, maxLength = -1;
		
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();	
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        
        switch(URI_MATCHER.match(uri))
        {
            // This case has no break and falls through into URI_STATUS. The group and length limit
            // come from the URI, and they replace any selection the caller passed.
            case URI_STATUS_FILTER:
            {
            	// Restrict to one group and limit text lengths, then continue as a plain status query
            	String groupID = DataContract.Facebook.getGroupId(uri);
            	maxLength = DataContract.Facebook.getMaxLenght(uri);
            	
            	selectionArgs = new String[2];
            	selectionArgs[0] = groupID;
            	selectionArgs[1] = "app_created_story";
            	selection = "group_id=? and status_type<>? ";
            }
            case URI_STATUS:
            {
            	 String limit = DataContract.Facebook.getLimit(uri);
            	 
                 qBuilder.setTables(STATUS_TABLE);
                 
                 // Without a filter, statuses of type app_created_story are still excluded.
                 if (selection == null || selection.equals("")) 
                 {
                     selection = "status_type<>? ";       
                     selectionArgs = new String[1];
                     selectionArgs[0] = "app_created_story";
                 }   
                                                        
                 Cursor c = qBuilder.query(db, projection, selection, selectionArgs, "", "", sortOrder,limit);
                 MatrixCursor ret = new MatrixCursor(projection);
                 
                 if(c != null)
                 { 
                	 if(c.moveToFirst()) 
	                 {
                		 Object[] values = null;
                		 
	                	 do
		                 {
	                		 feedCount += 1;
	                		 
	                		 // Each projected column is copied through
	                		 // DataContract.mappingCursorValue, so projection must not be null and
	                		 // its order sets the column indexes used below.
	                		 values = new Object[projection.length]; 
	                		 for(int i = 0;i < projection.length;i++)
			                 {
	                			 DataContract.mappingCursorValue(c, values, i);
			                 }
				                 
	                		 // Truncation and the long timestamp apply only when more than one
	                		 // column is projected.
	                		 if(c.getColumnCount() > 1)
	                		 {
	                			 boolean messageOverLength = false, descriptionOverLength = false;
				                 
	                			 if(maxLength != -1)
	                			 {
	                				 // Column indexes of message, description and caption in the projection
	                				 String message = c.getString(7);
		                			 String description = c.getString(16);
							     	 String caption = c.getString(11);
							     	 
							     	 // Example with maxLength 50: a caption of 130 characters is
							     	 // cut to 100 plus " ...". With a description of 120 and a
							     	 // message of 60, both are over the limit. The description
							     	 // exceeds 100 and the message is also long, so it is cut to
							     	 // 50. The message is not over 100, so it is kept whole.
							     	 if(message.length() > maxLength) messageOverLength = true;
							     	 if(description.length() > maxLength) descriptionOverLength = true;
							     				                			  
							     	 if(caption.length() > maxLength * 2) values[11] = caption.substring(0, maxLength * 2) + " ...";
							     	 
							     	 if(descriptionOverLength && description.length() > (maxLength * 2))
							     	 {
							     		int _maxlength = messageOverLength ? maxLength : maxLength * 2;
							     		values[16] = description.substring(0, _maxlength) + " ...";
							     	 }
							     	 
							     	 if(messageOverLength && message.length() > (maxLength * 2))
							     	 {
							     		int _maxlength = descriptionOverLength ? maxLength : maxLength * 2;
							     		values[7] = message.substring(0,_maxlength) + " ...";
							     	 }
	                			 }
				                			 
				                 // Column 4 is replaced by its long value in place of the mapped
				                 // value.
				                 values[4] = c.getLong(4);
	                		 }
	                		 
			                 ret.addRow(values);
		                 }while(c.moveToNext());
		        		 
	                	 // A full page, meaning exactly limit rows with paging enabled, gets one
	                	 // extra row whose only set value is ACTION.MORE in column 0. limit is
	                	 // parsed only when paging is enabled.
	                	 if(DataContract.Facebook.getEnabledPagging(uri) && feedCount == Integer.valueOf(limit))
	                	 {
	                		 values = new Object[projection.length];
	                		 values[0] = ACTION.MORE;
	                		 ret.addRow(values);
	                	 }
	                 }
	                 c.close();
                 }
                                        
	             // Observers of the query URI are told when delete, insert or update notify that
	             // URI.
	             ret.setNotificationUri(getContext().getContentResolver(), uri);
	             cN = ret;
	             break;
            }
            case URI_NOTIFICATION:
            {
                qBuilder.setTables(NOTIFICATION_TABLE);
                cN = qBuilder.query(db, projection, selection, selectionArgs, "", "", sortOrder);
                cN.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            case URI_GROUP:
            {
                qBuilder.setTables(GROUP_TABLE);
                cN = qBuilder.query(db, projection, selection, selectionArgs, "", "", sortOrder);
                cN.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            default: throw new IllegalStateException("Unrecognized URI:" + uri);
        }

        return cN;
	}
	
	/**
	 * Defines the database name and version 
	 */
	private static final String DATABASE_NAME = "facebook.db";
    
    private static final int DATABASE_VERSION = 12;
	
    public static final String STATUS_TABLE = "status";
    public static final String GROUP_TABLE = "groups";
    public static final String NOTIFICATION_TABLE = "notifications";
    
    private static final int URI_STATUS = 0;
    private static final int URI_STATUS_FILTER = 1;
    private static final int URI_GROUP = 2;
    private static final int URI_NOTIFICATION = 3;
    
	private DatabaseHelper mOpenHelper;
	private static final UriMatcher URI_MATCHER = buildUriMatcher(); 
	private Context mContext = null;
    
	private static UriMatcher buildUriMatcher() 
	{
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		final String authority = "com.evvilin.colorize.hd.Facebook";

		matcher.addURI(authority, "facebook", URI_STATUS);
		matcher.addURI(authority, "facebook/*", URI_STATUS_FILTER);
		matcher.addURI(authority, "facebook/*/*", URI_STATUS_FILTER);
		matcher.addURI(authority, "group", URI_GROUP);
		matcher.addURI(authority, "notification", URI_NOTIFICATION);

		return matcher;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + STATUS_TABLE + " " +
					" (" + 
					"_id TEXT PRIMARY KEY" + ", " +
					"message TEXT" + ", " +
					"link TEXT" + ", " +
					"caption TEXT" + ", " +
					"icon TEXT" + ", " +
					"type TEXT" + ", " +
					"status_type TEXT" + ", " +
					"picture TEXT"  +", " +
					"created_time TEXT" + ", " +
					"updated_time TEXT" + ", " +
					"likes TEXT DEFAULT '0'" + ", " +
					"name TEXT" + ", " +
					"description TEXT" + ", " +
					"from_name TEXT" + ", " +
					"from_id TEXT" + ", " +
					"from_category TEXT" + ", " +
					"comments TEXT DEFAULT '0'" + ", " +
					"application TEXT" + ", " +
					"story TEXT" + ", " +
					"place TEXT" + ", " +
                    "object_id TEXT" + ", " +
					"group_id TEXT " + "'S'" + ", " +
					"source TEXT" + ", " +
					"tag TEXT"  +
					");");
     
			db.execSQL("CREATE TABLE IF NOT EXISTS " + GROUP_TABLE + " " +
					" (" + 
					"_id TEXT PRIMARY KEY" + ", " +
					"name TEXT" + ", " +
					"unread TEXT DEFAULT '0'" + ", " +
					"bookmark_order TEXT DEFAULT '0'" +
						");");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE + " " +
					"(" + 
					"_id TEXT PRIMARY KEY" + ", " +
					"title TEXT" + ", " +
					"link TEXT" + ", " +
					"updated_time TEXT" + ", " +
					"unread TEXT DEFAULT '1'" +
					");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the status table and a "profile" table are dropped. Because onCreate uses
			// CREATE TABLE IF NOT EXISTS, the groups and notifications tables keep their rows
			// across an upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + STATUS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + "profile");
			onCreate(db);
		}
	}
	
	/**
	 * Returns the wall-clock time of the last status handled, or 0 if the list is empty or an
	 * exception stops the work before the loop. count holds only newly inserted statuses and is
	 * stored as the widget's last-read position.
	 */
	public static long SaveStatus(Context context,String groupID, List<FacebookStatusItem> facebooks)
	{
		long position = 0;
		
		try
		{
			ContentResolver contentResolver = context.getContentResolver();
			int count =0;
			
			for (FacebookStatusItem fbItem : facebooks) 
			{
				if(SaveStatus(context,groupID, fbItem)) count++;
				position = System.currentTimeMillis();
			}
			             
            Settings.setLastReadPosition(context, WidgetType.FACEBOOK, count);
            // Keep only the newest 400 statuses of the group
            contentResolver.delete(DataContract.Facebook.CONTENT_URI, "group_id = ? and _id not in (select _id from " + STATUS_TABLE + " where group_id = ? order by created_time desc limit 400)", new String[] { groupID, groupID });
		}
		catch(Exception e)
		{}
		
		return position;
		
	}
	
	/**
	 * Returns true only when no row with this id existed and the insert succeeded. An update of an
	 * existing status, or any exception, returns false.
	 */
	public static boolean SaveStatus(Context context,String groupID, FacebookStatusItem fbItem)
	{
		boolean success = true;
		
		try
		{
			ContentResolver contentResolver = context.getContentResolver();
			ContentValues values = new ContentValues();
		
		    values.put("_id",fbItem.id);
		    values.put("group_id",groupID);
		    values.put("message",fbItem.message);
		    values.put("link",fbItem.link);
		    values.put("caption",fbItem.caption);
		    values.put("icon",fbItem.icon);
		    values.put("type",fbItem.type);
		    values.put("picture",fbItem.picture);
		    // created_time and the counts are parsed from strings; a non-numeric value throws, and
		    // the catch below turns that into false.
		    values.put("created_time",Long.valueOf(fbItem.createdTime));
		    values.put("name",fbItem.name);
		    values.put("description",fbItem.description);
		    values.put("from_name",fbItem.fromName);
		    values.put("from_id",fbItem.fromId);
		    values.put("application",fbItem.app);
		    values.put("object_id",fbItem.objectId);
		    values.put("comments",Integer.valueOf(fbItem.comment));
		    values.put("likes",Integer.valueOf(fbItem.likes));
		    values.put("place", fbItem.place);
		    values.put("status_type",fbItem.statusType);
		    values.put("story",fbItem.story);
		    values.put("source", fbItem.source);
		    values.put("tag", fbItem.tag);
		    
		    if(contentResolver.update(DataContract.Facebook.CONTENT_URI, values, "_id=?", new String[] { fbItem.id }) == 0)
		    {
		    	contentResolver.insert(DataContract.Facebook.CONTENT_URI, values);
		    }
		    else success = false;
		}
		catch(Exception e)
		{
			success = false;
		}
	    		    
	    return success;		
	}
}
