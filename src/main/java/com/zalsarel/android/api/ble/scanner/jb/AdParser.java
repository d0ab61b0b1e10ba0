/*
 * Splits a raw BLE scan record into a chain of length-type-data elements and returns the first
 * manufacturer-specific element (type 0xFF) as a TypeManufacturerData, or null if there is none.
 * parseAdData collects every such element in order, and parseManufacturer keeps only the first.
 */
package com.zalsarel.android.api.ble.scanner.jb;

import java.util.ArrayList;

public class AdParser {


    public static TypeManufacturerData parseManufacturer(byte[] scanRecord) {
        ArrayList<TypeManufacturerData> adEles = parseAdData(scanRecord);
        TypeManufacturerData data = null;
        if( adEles != null && !adEles.isEmpty() ) {
            data = adEles.get(0);
        }
        return data;
    }

    private static ArrayList<TypeManufacturerData> parseAdData(byte[] scanRecord)
    {
        int     length = scanRecord.length;
        int     ad_size;
        int     ad_type;

        ArrayList<TypeManufacturerData> adlist = new ArrayList<TypeManufacturerData>();

        int     i = 0;
        while( true)
        {
            if( (i + 1) >= length)
                break;
            ad_size = scanRecord[i] & 0xff;
            // A zero length byte marks the end of the used part of the record, so parsing stops
            // there.
            if (ad_size == 0)
                break;
            // Start of the current element (its length byte)
            int start = i;
            // ad_size counts the type byte plus the data, so i now points at the element's last
            // byte; e.g. bytes 05 FF 4C 00 02 15 give start 0 and i 5, and the i++ below moves to
            // the next length byte at 6.
            i += ad_size;
            if( i > length)
                break;

            ad_type = scanRecord[start + 1] & 0xff;

            switch( ad_type)
            {
                // Manufacturer specific data
                case 0xFF:
                {
                    // Data starts after the length and type bytes, and ad_size - 1 leaves out the
                    // type byte.
                    TypeManufacturerData ele = (new TypeManufacturerData(scanRecord, start + 2, ad_size - 1));
                    adlist.add(ele);
                    break;
                }
                default:
                {
                    break;
                }
            }
            i++;
        }
        return adlist;
    }
}
