/*
 * Holds the lookup result for one phone number: name, label, contact id and raw photo bytes.
 * Getters are synchronized on the instance while setters are not, so a writer sharing the item
 * must lock it, as ContactAPI does.
 */
package com.evvilin.core.Contact;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evvilin.core.Image.ImageCache;

public class ContactItem {
    private String mName;
    private String mNumber;
    private String mNameAndNumber;
    private String mLabel;
    private long mPersonId;
    private byte[] mAvatarData;

    /**
     * Name and label start empty and the person id starts at 0, the value ContactAPI treats as no
     * contact.
     */
    public ContactItem(String number) {
        mName = "";
        mNumber = number;
        mNameAndNumber = null;
        mLabel = "";
        mPersonId = 0;
    }

    @Override
    public String toString() {
        // hash is Object's identity hash because hashCode is not overridden here, so it tells
        // apart items with the same number.
        return String.format(
                "{ number=%s, name=%s, nameAndNumber=%s, label=%s, person_id=%d," +
                        " hash=%d" +
                        " }",
                mNumber != null ? mNumber : "null",
                        mName != null ? mName : "null",
                                mNameAndNumber != null ? mNameAndNumber : "null",
                                        mLabel != null ? mLabel : "null",
                                                mPersonId,
                                                hashCode() );
    }

    public synchronized String getNumber() {
        return mNumber;
    }

    public synchronized String getName() {
        // Example: an unmatched item for "555" returns "555".
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    public synchronized String getNameAndNumber() {
        return mNameAndNumber;
    }

    public synchronized String getLabel() {
        return mLabel;
    }

    public synchronized long getPersonId() {
        return mPersonId;
    }

    public synchronized byte[] getAvatarData() {
        return mAvatarData;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setPersonId(long personId) {
        mPersonId = personId;
    }

    public void setAvatarData(byte[] avatarData) {
        mAvatarData = avatarData;
    }

    public synchronized Uri getUri() {
        // With person id 0, the URI ends in /0.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mPersonId);
    }
    public Uri getAvatarCachePath(Context context) {
        // The cache path is keyed by the number, the same key ContactAPI uses when it stores the
        // bitmap; a null number becomes "null".
        return Uri.parse(ImageCache.geCacheFilePath(context, String.valueOf(getNumber())));
    }
}
