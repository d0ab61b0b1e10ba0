/*
 * Background loader that fills ContactLookup's name-to-numbers map. It walks every contact in
 * display-name order, queries the phone table for each contact flagged as having a number, and
 * stores the numbers under the contact's name. Any exception is caught and printed, which ends
 * loading at that point and leaves the map partly filled.
 */
package com.zalvelio.sportwatch.ble.encslib.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

final class ContactLoaderThread extends Thread
{

    ContactLoaderThread(ContactLookup contactlookup)
    {
        super();
        lookup = contactlookup;
    }

    public final void run()
    {
        try
        {
	        Object resolver = lookup.context.getContentResolver();
	        Uri uri = android.provider.ContactsContract.Contacts.CONTENT_URI;
	        String projection[] = null;
	        String selection = null;
	        String selectionArgs[] = null;
	        String displayNameColumn = android.provider.ContactsContract.Contacts.DISPLAY_NAME;
	        // Sorts by display name, ascending, with localized collation.
	        String sortOrder = (new StringBuilder()).append(displayNameColumn).append(" COLLATE LOCALIZED ASC").toString();
	        Cursor cursor = ((ContentResolver) (resolver)).query(uri, projection, selection, selectionArgs, sortOrder);
	        if(cursor.moveToFirst()){
		        int idIndex = cursor.getColumnIndex("_id");
		        int nameIndex = cursor.getColumnIndex("display_name");
		        do{
			        ContentResolver contentresolver;
			        String phoneProjection[];
			        String phoneSelectionArgs[];
			        String name;
			        String number;
			        Cursor phoneCursor;
			   		String contactId = cursor.getString(idIndex);
			   		name = cursor.getString(nameIndex);
			   		// Only contacts whose has_phone_number is above 0 get the second query.
			   		int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
			   		number = null;
			   		// A fresh list for each contact, so numbers never carry over between contacts.
			   		final ArrayList<String> numbersList=    new ArrayList<String>();
			   		if(hasPhoneNumber > 0){
						contentresolver = lookup.context.getContentResolver();
			            phoneProjection = null;
			            android.net.Uri phoneUri = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			            phoneSelectionArgs = null;
			            String phoneSortOrder = null;
			            // Selects this contact's phone rows by its id.
			            phoneCursor = contentresolver.query(phoneUri, phoneProjection, (new StringBuilder()).append("contact_id = ").append(contactId).toString(), phoneSelectionArgs, phoneSortOrder);
			            if(phoneCursor.moveToFirst())
					        do{
					            number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
					            phoneCursor.getString(phoneCursor.getColumnIndex("data2"));
					            numbersList.add(number);
					        }while(phoneCursor.moveToNext());
						// Stored only when at least one number was found and the name is
						// non-empty. When two contacts share a name, put replaces the list, so
						// only the later contact's numbers remain.
						if(numbersList.size()>0 && !TextUtils.isEmpty(name))
							lookup.numbersByName.put(name, numbersList);
						phoneCursor.close();
			   		}
			   		
		        }while(cursor.moveToNext());
	        	
	        }
	        cursor.close();
        }catch (Exception ex) {
        	ex.printStackTrace();
		}
    }

    final ContactLookup lookup;
}
