/*
 * Holds the schema and one static SQLiteOpenHelper that every table subclass shares, plus the
 * query helpers they build on. Each table calls open() to take the writable database from that
 * helper; the tables in SCHEMA are created when the file is first made. close() only drops that
 * table's reference. LIST_ITEM_COLUMNS and POST_ORDER are SQL fragments for queries that alias
 * posts as p.
 */
package com.zalverel.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the tables: one SQLite database for the app, opened once and shared by every table, so
 * a table closed on one thread doesn't close the connection another thread is using.
 */
abstract class Table {
    /**
     * Run only by onCreate, when the database file does not exist yet.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE cache (type INTEGER, id INTEGER, content TEXT, PRIMARY KEY (type, id))",
            "CREATE TABLE categories (id INTEGER, name TEXT, slug TEXT, list_type TEXT)",
            "CREATE TABLE pages (id INTEGER, title TEXT, link TEXT, ml_link TEXT, list_type TEXT)",
            "CREATE TABLE urls (url TEXT, title TEXT)",
            "CREATE TABLE favorites (post_id INTEGER PRIMARY KEY)",
            "CREATE TABLE posts (id INTEGER PRIMARY KEY, title TEXT, comments_count INTEGER, custom1 TEXT,"
                    + " excerpt TEXT, date TEXT, image_url TEXT, image_width INTEGER, image_height INTEGER,"
                    + " sticky INTEGER, json TEXT)",
            "CREATE TABLE posts_categories (post_id INTEGER, slug TEXT, PRIMARY KEY (post_id, slug))",
    };
    /** The columns PostListItem(Cursor) reads, in its order. */
    static final String LIST_ITEM_COLUMNS = "p.id, p.title, p.comments_count, p.custom1, p.excerpt, p.date,"
            + " p.image_url, p.image_width, p.image_height, p.sticky";
    /** The order the site gives posts in: sticky first, then newest. */
    static final String POST_ORDER = " ORDER BY p.sticky DESC, p.date DESC, p.id DESC";

    private static Context helperContext;
    private static SQLiteOpenHelper helper;

    private final Context context;
    private final String name;
    protected SQLiteDatabase db;

    Table(Context context, String name) {
        // Tables store the application context when there is one, so the helperContext != context
        // test in open() normally stays false and the helper is reused.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    public void open() {
        // The lock on Table.class guards the static helper, so two tables opening at once build
        // only one.
        synchronized (Table.class) {
            if (helper == null || helperContext != context) {
                helperContext = context;
                helper = new SQLiteOpenHelper(context, "zalverel.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        for (String sql : SCHEMA) {
                            db.execSQL(sql);
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            db = helper.getWritableDatabase();
        }
    }

    public void close() {
        // The shared connection stays open for the other tables. Any method of this table that
        // uses db fails until open() is called again.
        db = null;
    }

    public void clearTable() {
        db.delete(name, null, null);
    }

    protected int count(String where, String... args) {
        // With no arguments, the selection args are passed as null rather than as an empty array.
        return (int) android.database.DatabaseUtils.queryNumEntries(db, name, where, args.length == 0 ? null : args);
    }

    /**
     * The caller owns the returned cursor and must close it, as the try-with-resources blocks do.
     */
    protected Cursor query(String sql, String... args) {
        return db.rawQuery(sql, args);
    }
}
