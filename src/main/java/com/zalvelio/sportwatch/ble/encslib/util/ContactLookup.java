/*
 * Singleton mapping contact names to lists of phone numbers, filled in the background by
 * startLoading. findNameByNumber checks each stored number with PhoneNumberUtils.compare and
 * returns the first matching name in map iteration order, or "" when nothing matches, including
 * before loading has finished.
 */
package com.zalvelio.sportwatch.ble.encslib.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ContactLookup
{

    private ContactLookup()
    {
        numbersByName = new HashMap();
    }

    public static ContactLookup getInstance()
    {
        if (instance == null)
            instance = new ContactLookup();
        return instance;
    }

    public final String findNameByNumber(String number)
    {
        Set set = numbersByName.keySet();
		ArrayList numbers;
        for (Iterator iterator = set.iterator(); iterator.hasNext();)
        {
        	String name = (String)iterator.next();
            numbers = (ArrayList)numbersByName.get(name);
            for (Iterator numberIterator = numbers.iterator(); numberIterator.hasNext();)
            {
            	String candidate = (String)numberIterator.next();
            	if(PhoneNumberUtils.compare(candidate, number)){
                    return name;
            	}
            }
        }
        return "";
    }

    /**
     * Keeps the application context for the loader thread, then starts that thread and returns at
     * once. Each call starts another thread that writes into the same map.
     */
    public final void startLoading(Context context)
    {
        this.context = context.getApplicationContext();
        (new ContactLoaderThread(this)).start();
    }

    Context context;
    private static ContactLookup instance = null;
    HashMap numbersByName;

}
