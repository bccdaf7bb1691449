package bc.gn.video.mixer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: idling the main looper until something happened, following the screen
 * that an activity started, and media made with Debian's ffmpeg.
 */
class Testing {

    /** Lets the main looper and its clock run, as on the device, until the condition holds (30 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Builds the screen that `from` started last, checking that it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Goes from the launcher's entry through the folder list and the album (the first of each) to
     * the editor screen, as a user taps, once the row shows the video's frame.
     */
    static <T extends Activity> T openVideo(int entry, Class<? extends Activity> folders,
                                            Class<? extends Activity> album, Class<T> editor) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Activity folderScreen = follow(main, folders);
        ListView folderList = folderScreen.findViewById(R.id.listViewAlbum);
        waitFor(() -> folderList.getAdapter() != null);
        shadowOf(folderList).performItemClick(0);
        Activity albumScreen = follow(folderScreen, album);
        ListView videoList = albumScreen.findViewById(R.id.album_wise_images_gridview);
        waitFor(() -> videoList.getAdapter() != null && videoList.getAdapter().getCount() > 0);
        shadowOf(videoList).populateItems();
        ImageView thumbnail = videoList.getChildAt(0).findViewById(R.id.thumbimage);
        // The frame fades in over the placeholder, or comes at once from the loader's memory cache.
        waitFor(() -> thumbnail.getDrawable() instanceof TransitionDrawable || thumbnail.getDrawable() instanceof GlideDrawable);
        videoList.getChildAt(0).findViewById(R.id.ll1).performClick();
        return follow(albumScreen, editor);
    }

    /** The list of a saved-files screen, once it has loaded. */
    static ListView savedList(MyVideoList screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.album_wise_images_gridview);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The one file that a run saved in AudioVideoMixer: the title, the seconds, the extension. */
    static File savedFile(String title, String extension) {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "AudioVideoMixer")
                .listFiles((dir, name) -> name.endsWith("." + extension));
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches(title + "\\d+\\." + extension));
        return saved[0];
    }

    /** Checks that a saved-files screen lists this file alone, by its title. */
    static void assertListsOnly(MyVideoList screen, File file) throws InterruptedException {
        List<String> rows = rows(savedList(screen));
        assertEquals(1, rows.size());
        String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
        assertTrue(rows.get(0), rows.get(0).startsWith(title + "|"));
    }

    /** Hands `screen` the result of a screen it started for `request`, as a picker does. */
    static void pickerResult(Activity screen, int request, int result, Intent data) {
        screen.startActivityForResult(new Intent(Intent.ACTION_PICK), request);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), result, data);
    }

    /** Drags a range bar's thumb from one x to another, as a finger does. */
    static void drag(RangeSeekBar<?> bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** The rows a list shows, each as the texts of its text views joined by "|". */
    static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) all.append(all.length() > 0 ? "|" : "").append(text);
        }
        return all.toString();
    }

    /** A test-pattern video with a sine tone (AAC), a key frame every 5 frames. */
    static File video(File dir, String name, int seconds) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-g", "5",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    /** A sine tone in AAC. */
    static File audio(File dir, String name, int seconds) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, "-c:a", "aac");
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** What ffprobe reads of a file: its length in seconds, or a list of its streams' types. */
    static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }
}
