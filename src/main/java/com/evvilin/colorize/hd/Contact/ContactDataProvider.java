/*
 * Content provider that gives the contact widget a filtered, sorted copy of the device's contacts.
 * query builds a selection from preferences: contacts in visible groups, narrowed to starred ones
 * for group -2, to members of the chosen group for any other non-zero id, and optionally to those
 * with phone numbers. It then queries the contacts provider and copies at most 400 rows into a
 * MatrixCursor, replacing the lookup column with a full lookup URI string. insert, update, delete
 * and getType only return 0 or null.
 */
package com.evvilin.colorize.hd.Contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evvilin.colorize.hd.Preferences;

public class ContactDataProvider extends ContentProvider {
	private static final int URI_CONTACT = 0;
    private Context mContext=null;
    /**
     * The bare contact path and the path with a numeric id map to the same code, so query never
     * reads an id from the URI.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.evvilin.colorize.hd.Contact";

        matcher.addURI(authority, "contact",  URI_CONTACT);
        matcher.addURI(authority, "contact/#", URI_CONTACT);
        return matcher;
    }  
    
    @Override
    public boolean onCreate() {
    	// Kept for the preference reads and the contacts queries made in query.
    	mContext = this.getContext();
    	
        return true;
    }
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		

		switch (URI_MATCHER.match(uri)) {
		case URI_CONTACT:
			// The result takes the caller's projection as its columns, so the row arrays below are
			// sized and ordered by it.
			MatrixCursor ret = new MatrixCursor(projection);
			long GroupId;
			String contactSortOrder="";
			String fFilter = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
			GroupId= Preferences.getGroupID(mContext);
	        // Group id 0 adds no group filter, so all visible contacts are shown; -2 keeps only
	        // starred contacts.
	        if (GroupId == -2L){
	        	fFilter += " AND (STARRED = '1')";
	        }else if (GroupId != 0L){
    		    // Group membership is stored as Data rows of the group_membership MIME type whose
    		    // DATA1 holds the group id, so this query returns the contact ids in the chosen
    		    // group.
    		    final String where = ContactsContract.Data.DATA1 + "=" + GroupId + " AND " + ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/group_membership'";
    		    Cursor c  = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID,ContactsContract.Data.DISPLAY_NAME}, where,null , ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    		    
    			fFilter += " AND " + ContactsContract.Contacts._ID + " IN (";     
				c.moveToFirst();
				while  (!c.isAfterLast()) {
					fFilter += c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID)) + ",";
					c.moveToNext();
				}
				// The trailing -1 closes the list after the last comma. For members 5 and 9 this
				// gives IN (5,9,-1), and an empty group gives IN (-1), which matches no contact.
				fFilter += "-1)" ;
				c.close();
			}
			
			if (Preferences.getHasPhoneNumber(mContext)){
				fFilter += " AND (HAS_PHONE_NUMBER = '1')";
			}
			//Sort it regardless of the group.
			contactSortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				
			Cursor c = mContext.getContentResolver().query(
					 ContactsContract.Contacts.CONTENT_URI, projection,
					 fFilter, null,
					 contactSortOrder);  
			
			// The caller's projection must include lookup and _ID, since both are read by column
			// index when each row is built.
			int indexLookup = c.getColumnIndex("lookup");
			
			
			
			int itemCount = 0;
			if (c != null) {
	            if (c.moveToFirst()) {
	            	do {
	            		Object[] values = new Object[projection.length];
	                    for (int i = 0; i < projection.length; i++) {   
	                    	// Every column is copied as a string, whatever its type in the
	                    	// contacts provider.
	                    	values[i] = c.getString(i);
	                    }
	                    // The lookup column's value becomes CONTENT_LOOKUP_URI with the lookup key
	                    // and then the contact id appended as path segments.
	                    values[indexLookup] = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon().appendPath(
	                    		c.getString(c.getColumnIndex("lookup"))).appendPath(
	                    				c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))).build().toString();
	                    	
	            		ret.addRow(values);
	            		itemCount++;
	            	//only show the first 400 contacts
	            	} while (itemCount < 400 && c.moveToNext());
	            }   
				c.close();
			}

			return ret;
		default:
			// Any URI that matches neither registered pattern is rejected here.
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}




}
