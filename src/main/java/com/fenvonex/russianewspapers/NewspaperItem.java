/*
 * Holds one newspaper's fields, filled from the current row of a database cursor.
 */
package com.fenvonex.russianewspapers;

import android.database.Cursor;

public class NewspaperItem {
    String key;
    String name;
    String counter;
    String order;
    String type;
    String webUrl;
    String url;
    boolean favorite;

    /**
     * The cursor must sit on a row that has all eight columns, since a missing column gives index
     * -1. Counter and order stay strings. Favorite is true for any non-zero value, such as 1 or 2,
     * and false for 0.
     */
    public static NewspaperItem fromCursor(Cursor cursor){
        NewspaperItem item = new NewspaperItem();

        item.key = cursor.getString(cursor.getColumnIndex("newspaper_key"));
        item.name = cursor.getString(cursor.getColumnIndex("newspaper_name"));
        item.counter = cursor.getString(cursor.getColumnIndex("counter"));
        item.order = cursor.getString(cursor.getColumnIndex("newspaper_order"));
        item.type = cursor.getString(cursor.getColumnIndex("newspaper_type"));
        item.webUrl = cursor.getString(cursor.getColumnIndex("newspaper_web_url"));
        item.url = cursor.getString(cursor.getColumnIndex("newspaper_url"));
        item.favorite = cursor.getInt(cursor.getColumnIndex("newspaper_is_favorite")) != 0;

        return item;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
