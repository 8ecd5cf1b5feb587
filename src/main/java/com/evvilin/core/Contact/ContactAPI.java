/*
 * Looks up a phone number in the contacts provider and, in getContact, refreshes a per-number
 * avatar bitmap in the shared ImageCache. getContactInfoForPhoneNumber queries PhoneLookup with
 * CALLER_ID_PROJECTION and copies the first match's name, label and id into a ContactItem.
 * loadAvatarData then fetches that contact's photo bytes. getContact turns those bytes, or a
 * default picture, into a bitmap, optionally rounds it, and stores it under the number.
 */
package com.evvilin.core.Contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.Image.ImageCache;
import com.evvilin.core.Image.ImageHelper;
import com.evvilin.core.util.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ContactAPI {
	private Context mContext;
    /**
     * The index constants below must stay in step with the column order here.
     */
    public static final String[] CALLER_ID_PROJECTION = new String[] {
        "_id",             //  0
        "display_name",    //  1
        "type",            //  2
        "label",           //  3
        "number",          //  4
        "photo_id",        //  5
        "lookup",          //  6
        "photo_uri",       //  7
    };
    
    public static final int PERSON_ID      = 0;
    public static final int NAME           = 1;
    public static final int PHONE_TYPE     = 2;
    public static final int LABEL          = 3;
    public static final int MATCHED_NUMBER = 4;
    public static final int PHOTO_ID       = 5;
    public static final int LOOKUP_KEY     = 6;
    public static final int PHOTO_URI     =  7;
    
    /**
     * Set once by the constructor; when true, each cached bitmap goes through
     * ImageHelper.roundedCorner.
     */
    private boolean mRoundCorner = false;
	public ContactAPI(Context context, boolean roundCorner) {
		mContext = context;
		mRoundCorner = roundCorner;
	}
	
    public ContactItem getContact(String number) {
    	// A leading "*" is stripped before the lookup
    	if(number.startsWith("*")){
    		// Only one star is removed, so "**12" is looked up as "*12"; the stripped number is
    		// also the cache key.
    		number = number.substring(1);
    	}
    	ContactItem entry = getContactInfoForPhoneNumber(number);
    	ImageCache imageCache = Utils.getImageCache(mContext);
    	// The lookup runs on every call, but the bitmap is rebuilt only when this number's cache
    	// entry has expired.
    	if(imageCache.isExpiredCache(number)){
    		Bitmap bitmap = null;
            if(entry.getAvatarData()==null){
            	// With no photo bytes, the default contact picture is scaled to 96 by 96.
            	bitmap = ImageHelper.resize(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_contact_picture_light), 96,96);
            }else{
                bitmap = BitmapFactory.decodeByteArray(entry.getAvatarData(), 0, entry.getAvatarData().length);
            }
            if(mRoundCorner){
            	bitmap = ImageHelper.roundedCorner(bitmap);
            }
            // decodeByteArray returns null for bytes it cannot decode, and such a result is not
            // cached.
            if(bitmap != null){
    			imageCache.addBitmapToCache(number,bitmap);
            }
    	}
        return entry;
	}
	
    public ContactItem getContactInfoForPhoneNumber(String number) {
    	ContactItem entry = new ContactItem(number);
		
        // The number is URI-encoded so that characters such as '#' or '+' stay inside the path
        // segment.
        Cursor phonesCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), CALLER_ID_PROJECTION, null, null, null);
        if (phonesCursor != null) {
          // Only the first matching row is used. With no match the item keeps name "" and person
          // id 0, so getName falls back to the number and no photo is loaded.
          if (phonesCursor.moveToFirst()) {
            // ContactItem's getters are synchronized on the item but its setters are not, so the
            // writes take the same lock here.
            synchronized (entry) {
              entry.setLabel(phonesCursor.getString(LABEL));
              entry.setName(phonesCursor.getString(NAME));
              entry.setPersonId(phonesCursor.getLong(PERSON_ID));
            }
             
            byte[] data = loadAvatarData(entry.getPersonId());

            synchronized (entry) {
              entry.setAvatarData(data);
            }
          }
          phonesCursor.close();
        }
		return entry;
 	}
    public byte[] loadAvatarData(long personId) {
        byte[] data = null;

        // 0 is the person id of an item with no match.
        if (personId == 0) {
          return null;
        }
        

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);

        InputStream is = null;
        try {
        	is = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contactUri);
          if (is != null) {
            // The buffer is sized by available(). An IOException is swallowed, and data is
            // returned as it stands.
            data = new byte[is.available()];
            is.read(data, 0, data.length);
          }

          if (is != null) {
            is.close();
          }
        } catch (IOException ex) {
        }
        return data;
      }
}
