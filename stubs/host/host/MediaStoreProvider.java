/*
 * Host stand-in for the device's media store: a ContentProvider for authority "media" over real
 * SQLite, serving external/video/media, external/video/thumbnails and external/audio/media with
 * the columns the app reads. Queries go through SQLiteQueryBuilder, as on the device, so a
 * selection may carry a GROUP BY. Rows come in through the media-scanner stand-in.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private static final String FILE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id INTEGER,"
            + " bucket_display_name TEXT, datetaken INTEGER, _data TEXT UNIQUE, title TEXT,"
            + " mime_type TEXT, duration INTEGER, _size INTEGER)";
    /** One store per device setup; the previous setup's store is closed. */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) db.close();
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video " + FILE_COLUMNS);
                db.execSQL("CREATE TABLE audio " + FILE_COLUMNS);
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** external/video/media, external/audio/media and external/video/thumbnails. */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails" : kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
