package bc.gn.video.mixer;

import android.content.Context;
import android.database.Cursor;

/**
 * One saved file, read from the row the cursor is on.
 */
public class AudioItem2 {
    private final String title;
    private final String path;
    private final long size;
    private final long duration;

    public AudioItem2(Cursor cursor, Context context) {
        title = cursor.getString(cursor.getColumnIndex("title"));
        path = cursor.getString(cursor.getColumnIndex("_data"));
        size = cursor.getLong(cursor.getColumnIndex("_size"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
