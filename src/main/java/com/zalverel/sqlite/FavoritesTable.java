/*
 * Keeps the ids of favourite posts through Table's db helpers. Ids are read back in the order they
 * were added, and each id can be added, checked or removed.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The ids of the favourite posts. */
public class FavoritesTable extends Table {
    public FavoritesTable(Context context) {
        super(context, "favorites");
    }

    public boolean checkIfFavoriteInTable(int postId) {
        // > 0 keeps the answer true even if an id was stored more than once.
        return count("post_id = ?", String.valueOf(postId)) > 0;
    }

    public List<Integer> getAllFav() {
        List<Integer> list = new ArrayList<>();
        try (Cursor c = query("SELECT post_id FROM favorites ORDER BY rowid")) {
            while (c.moveToNext()) {
                list.add(c.getInt(0));
            }
        }
        return list;
    }

    public void insertFav(int postId) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        // CONFLICT_IGNORE skips an insert that breaks a unique constraint, so adding an existing
        // favourite is not an error.
        db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFav(int postId) {
        // Deletes every row holding that id. An id that is not stored changes nothing.
        db.delete("favorites", "post_id = ?", new String[]{String.valueOf(postId)});
    }
}
