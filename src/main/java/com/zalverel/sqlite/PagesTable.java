/*
 * Stores menu pages and reads them back by list type in insertion order. getByType selects id,
 * title, link, ml_link and list_type in the order of Page's five-argument constructor, so the
 * SELECT and the constructor must stay in step.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

/** The menu's pages, built-in entries included, in menu order. */
public class PagesTable extends Table {
    public PagesTable(Context context) {
        super(context, "pages");
    }

    public void insertItem(Page page) {
        ContentValues values = new ContentValues();
        values.put("id", page.getId());
        values.put("title", page.getTitle());
        values.put("link", page.getLink());
        values.put("ml_link", page.getMl_link());
        values.put("list_type", page.getListType());
        // A plain insert with no conflict handling, so repeated stores keep duplicate rows.
        db.insert("pages", null, values);
    }

    public int checkIfHasData(String listType) {
        // Row count for the list type. Zero means those pages are not stored yet.
        return count("list_type = ?", listType);
    }

    public List<Page> getByType(String listType) {
        List<Page> list = new ArrayList<>();
        // Ordering by rowid returns pages in the order they were inserted, which keeps the menu
        // order.
        try (Cursor c = query("SELECT id, title, link, ml_link, list_type FROM pages WHERE list_type = ? ORDER BY rowid", listType)) {
            while (c.moveToNext()) {
                list.add(new Page(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        }
        return list;
    }
}
