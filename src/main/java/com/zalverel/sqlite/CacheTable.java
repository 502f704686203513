/*
 * Caches HTML content through Table's db and query helpers, written with insertItemWithCheck and
 * read with getContent by type and id.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Offline copies of HTML content, keyed by type (1 page, 2 post) and id. */
public class CacheTable extends Table {
    public CacheTable(Context context) {
        super(context, "cache");
    }

    public void insertItemWithCheck(int type, int id, String content) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("id", id);
        values.put("content", content);
        // With CONFLICT_REPLACE, a row that breaks a unique constraint replaces the old row
        // instead of failing, so caching an item again refreshes it.
        db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getContent(int type, int id) {
        try (Cursor c = query("SELECT content FROM cache WHERE type = ? AND id = ?", String.valueOf(type), String.valueOf(id))) {
            // Returns null when nothing is cached for that type and id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
