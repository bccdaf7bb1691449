/*
 * Holds one media row's id, title, path, size and duration, copied out of the cursor's current row
 * by column name at construction. It also holds a thumbnail that stays null until setThumbnail is
 * called.
 */
package bc.gn.video.mixer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * One video of a bucket, read from the row the video cursor is on. The title doubles as the name
 * used for output files.
 */
public class VideoItem {
    private final long videoId;
    private final String title;
    private final String path;
    private final long size;
    private final long duration;
    private Bitmap thumbnail;

    public VideoItem(Cursor cursor, Cursor thumbCursor, Context context) {
        // The cursor must already be positioned on a row that carries all five columns;
        // getColumnIndex gives -1 for a missing one.
        videoId = cursor.getLong(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        path = cursor.getString(cursor.getColumnIndex("_data"));
        size = cursor.getLong(cursor.getColumnIndex("_size"));
        // Duration is taken as the row stores it, which is milliseconds for media store rows.
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
    }

    public long getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getName returns the same title as getTitle, just as getFilePath returns the same path as
     * getPath.
     */
    public String getName() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
