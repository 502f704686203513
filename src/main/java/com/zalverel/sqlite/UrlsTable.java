/*
 * Stores the menu's custom links and lists them back in rowid order, using Table.count for the
 * existence and size checks.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.URL;

import java.util.ArrayList;
import java.util.List;

/** The menu's custom links. */
public class UrlsTable extends Table {
    public UrlsTable(Context context) {
        super(context, "urls");
    }

    public boolean hasUrl(String url) {
        return count("url = ?", url) > 0;
    }

    public void insertUrl(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        // A plain insert, so the same url can be stored twice unless the caller checks hasUrl
        // first.
        db.insert("urls", null, values);
    }

    public int checkIfHasData() {
        return count(null);
    }

    public List<URL> getAllUrl() {
        List<URL> list = new ArrayList<>();
        // Rowids grow as rows are added, so links come back in the order they were inserted.
        try (Cursor c = query("SELECT title, url FROM urls ORDER BY rowid")) {
            while (c.moveToNext()) {
                list.add(new URL(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }
}
