/*
 * Host stand-in for the device's media scanner (Robolectric's own never calls back and indexes
 * nothing). Each path is indexed from the file itself into the media-store stand-in: size,
 * modified time as datetaken, parent folder as bucket, name without extension as title, MIME type
 * from the extension, duration read with Debian's ffprobe. The row of a path whose file is gone is
 * dropped. The duration is registered with ShadowMediaPlayer, as the device's player would know
 * it, and the callback comes off the main thread, as on the device.
 */
package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    private static final Map<String, String> MIME_TYPES = Map.of(
            "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
            "aac", "audio/aac", "mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/x-wav");

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    Uri uri = scan(context, new File(path));
                    if (callback != null) callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }

    /** Indexes one file and returns its row's Uri, or null when nothing is indexed. */
    public static Uri scan(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        String[] path = {file.getAbsolutePath()};
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", path);
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data = ?", path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase());
        if (!file.isFile() || mimeType == null) return null;

        long duration = durationMs(file);
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", name.substring(0, dot));
        values.put("mime_type", mimeType);
        values.put("_size", file.length());
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("duration", duration);
        if (duration > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)),
                    new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
        return resolver.insert(mimeType.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The length that ffprobe reads, 0 when it reads none. */
    private static long durationMs(File file) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
            probe.waitFor();
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
