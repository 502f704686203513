/*
 * Writes menu categories one row at a time and reads them back, filtered by slug or list type, in
 * insertion order (rowid). read passes the columns, in the order each SELECT names them, to
 * Category's constructor, so those column lists and the constructor's arguments must stay in step.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Category;

import java.util.ArrayList;
import java.util.List;

/** The menu's categories, in menu order. */
public class CategoriesTable extends Table {
    public CategoriesTable(Context context) {
        super(context, "categories");
    }

    public void insertItem(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("name", category.getName());
        values.put("slug", category.getSlug());
        values.put("list_type", category.getListType());
        // A plain insert with no conflict handling, so storing the same menu twice gives duplicate
        // rows.
        db.insert("categories", null, values);
    }

    public Category getCategoryBySlug(String slug) {
        List<Category> found = read("SELECT name, slug, id, list_type FROM categories WHERE slug = ? ORDER BY rowid", slug);
        // When a slug appears more than once, the earliest inserted row wins. Returns null when
        // the slug is not stored.
        return found.isEmpty() ? null : found.get(0);
    }

    public int checkIfHasData(String listType) {
        // Row count for the list type. Zero means that kind of menu has not been stored yet.
        return count("list_type = ?", listType);
    }

    public List<Category> getWithType(String listType) {
        return read("SELECT name, slug, id, list_type FROM categories WHERE list_type = ? ORDER BY rowid", listType);
    }

    private List<Category> read(String sql, String arg) {
        List<Category> list = new ArrayList<>();
        try (Cursor c = query(sql, arg)) {
            while (c.moveToNext()) {
                list.add(new Category(c.getString(0), c.getString(1), c.getInt(2), c.getString(3)));
            }
        }
        return list;
    }
}
