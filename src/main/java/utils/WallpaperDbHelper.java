/*
 * Caches wallpapers in one SQLite table where each row is a wallpaper in one named list, so the
 * same id can sit in several lists at once through the (id, type) key. insertWallpaper writes
 * rows, getCached reads a list back in rowid order, and the update methods patch a wallpaper by id
 * in every list; syncFavorites rebuilds the "fav" list from rows marked liked. The database is
 * opened on first use and kept in a field for later calls.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratenix.ydfwallpapers.items.Wallpaper;

import java.util.ArrayList;

/**
 * Local copies of the wallpapers seen: "live_wall" (the live feed, shown offline), "recent"
 * (viewed or paged in the details screen) and "fav" (the liked ones).
 */
public class WallpaperDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "wallpapers";
    /**
     * This order fixes the cursor indexes getCached hands to the Wallpaper constructor; type and
     * extra are not read back.
     */
    private static final String[] COLUMNS = {"id", "image", "category_name", "tags", "views", "downloads",
            "rating", "rating_count", "user_rating", "liked"};
    private SQLiteDatabase db;

    public WallpaperDbHelper(Context context) {
        super(context, "wallpapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, type TEXT, extra TEXT, image TEXT, category_name TEXT,"
                + " tags TEXT, views TEXT, downloads TEXT, rating TEXT, rating_count TEXT, user_rating TEXT,"
                + " liked INTEGER, PRIMARY KEY (id, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every cached row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Opens the writable database on first use, so callers need not call open() first.
     */
    private SQLiteDatabase db() {
        if (db == null) open();
        return db;
    }

    /**
     * Stores the wallpaper under the list type, replacing an earlier copy in that list.
     */
    public void insertWallpaper(Wallpaper wallpaper, String type, String extra) {
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getId());
        values.put("type", type);
        values.put("extra", extra);
        values.put("image", wallpaper.getImageUrl());
        values.put("category_name", wallpaper.getCategoryName());
        values.put("tags", wallpaper.getTags());
        values.put("views", wallpaper.getViews());
        values.put("downloads", wallpaper.getDownloads());
        values.put("rating", wallpaper.getRating());
        values.put("rating_count", wallpaper.getRatingCount());
        values.put("user_rating", wallpaper.getUserRating());
        values.put("liked", wallpaper.isLiked() ? 1 : 0);
        // REPLACE deletes the old row with the same id and type and inserts a new one with a fresh
        // rowid, so a stored-again wallpaper moves to the end of getCached's order.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored wallpapers in the order they were stored: the live feed for "1", else the recent ones.
     */
    public ArrayList<Wallpaper> getCached(String live) {
        // Any value other than "1", such as "0", selects the recent list; a null argument throws
        // here.
        String type = live.equals("1") ? "live_wall" : "recent";
        ArrayList<Wallpaper> list = new ArrayList<>();
        try (Cursor c = db().query(TABLE, COLUMNS, "type = ?", new String[]{type}, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(new Wallpaper(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                        c.getInt(9) == 1));
            }
        }
        return list;
    }

    public void updateStats(String id, String views, String downloads) {
        ContentValues values = new ContentValues();
        values.put("views", views);
        values.put("downloads", downloads);
        // Matches on id only, so every list holding this wallpaper gets the new counts.
        db().update(TABLE, values, "id = ?", new String[]{id});
    }

    public void updateTags(String id, String tags) {
        ContentValues values = new ContentValues();
        values.put("tags", tags);
        db().update(TABLE, values, "id = ?", new String[]{id});
    }

    /**
     * Makes the "fav" list hold exactly the stored wallpapers that are liked.
     */
    public void syncFavorites() {
        // Clearing first drops wallpapers no longer liked; the copy then takes liked rows from
        // every list, and when one id is liked in several lists OR REPLACE keeps a single "fav"
        // row for it.
        db().delete(TABLE, "type = ?", new String[]{"fav"});
        db().execSQL("INSERT OR REPLACE INTO " + TABLE + " (id, type, extra, image, category_name, tags, views,"
                + " downloads, rating, rating_count, user_rating, liked) SELECT id, ?, extra, image, category_name,"
                + " tags, views, downloads, rating, rating_count, user_rating, liked FROM " + TABLE
                + " WHERE liked = 1", new Object[]{"fav"});
    }
}
