package bc.gn.video.mixer;

import android.content.Context;
import android.database.Cursor;

/**
 * One saved file, read from the row the cursor is on: the same columns as an album's video, with
 * no thumbnail row.
 */
public class AudioItem2 extends VideoItem {

    public AudioItem2(Cursor cursor, Context context) {
        super(cursor, null, context);
    }
}
