/*
 * Robolectric tests for the video-cutting path: folder listing from scanned videos, refusal of the
 * storage permission, a cut saved and then listed, an ffmpeg that cannot start, and the range
 * bar's clamping. Videos are written to external storage and passed to the media scanner shadow so
 * the screens can find them. Helpers from Testing open the screens, drag the bar and read values
 * such as duration back from the saved file.
 */
package bc.gn.video.mixer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import host.Device;
import host.ShadowMediaScannerConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static bc.gn.video.mixer.Testing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutFlowTest {
    private Application app;
    private File storage;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * The modification time is set before the scan. The folder test gives each file its own time
     * and relies on them for the folder order.
     */
    private void scan(File file, long modified) {
        file.setLastModified(modified);
        ShadowMediaScannerConnection.scan(app, file);
    }

    @Test
    public void foldersAreListedNewestFirstWithTheirCounts() throws Exception {
        // Camera gets two older files and Movies one newer file, so newest-first lists Movies
        // first even though Camera holds more videos.
        scan(video(new File(storage, "DCIM/Camera"), "a.mp4", 1), 1_000_000_000_000L);
        scan(video(new File(storage, "DCIM/Camera"), "b.mp4", 1), 1_000_000_100_000L);
        scan(video(new File(storage, "Movies"), "c.mp4", 1), 1_000_000_200_000L);
        // Both folder screens, the one for cutting and the one for extraction, must list the
        // folders the same way.
        for (Class<? extends Activity> screen : Arrays.asList(Video_Folder.class, Video_Folder_3.class)) {
            Activity folders = Robolectric.buildActivity(screen).setup().get();
            ListView list = folders.findViewById(R.id.listViewAlbum);
            // Child rows exist only after layout, so the wait covers both the adapter and a
            // finished layout.
            waitFor(() -> list.getAdapter() != null && !list.isLayoutRequested());
            assertTrue(list.getHeight() > 0);
            assertEquals(2, list.getChildCount());
            // Each row is read back as its name and count joined by a bar.
            assertEquals(Arrays.asList("Movies|1", "Camera|2"), rows(list));
            // The screen's cursor field is read by reflection, and it must already be closed once
            // the list is built.
            Field lastCount = screen.getDeclaredField("cursor");
            lastCount.setAccessible(true);
            assertTrue(((Cursor) lastCount.get(folders)).isClosed());
        }
    }

    @Test
    public void aDeniedStoragePermissionClosesTheFolderList() {
        // With the permission denied, the screen asks for it with request code 100. It stays open
        // until the result comes back as denied, and then it finishes.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Video_Folder folders = Robolectric.buildActivity(Video_Folder.class).setup().get();
        assertEquals(100, shadowOf(folders).getLastRequestedPermission().requestCode);
        assertFalse(folders.isFinishing());
        folders.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(folders.isFinishing());
    }

    @Test
    public void aChosenRangeIsSavedAsANewClipAndListed() throws Exception {
        // A six-second clip, which the duration check below expects as 6000 ms within 100.
        scan(video(new File(storage, "DCIM/Camera"), "clip.mp4", 6), System.currentTimeMillis());
        Video_Cutter cutter = openVideo(R.id.video_cutter, Video_Folder.class, AlbumWiseVideos_2.class, Video_Cutter.class);
        assertEquals("clip", cutter.videoNameText.getText().toString());
        assertEquals(6000, cutter.videoDuration, 100);
        RangeSeekBar<?> bar = (RangeSeekBar<?>) cutter.seekLayout.getChildAt(0);
        waitFor(() -> bar.getWidth() > 0);
        // The lower thumb goes from the left end to a quarter and the upper from the right end to
        // three quarters. On a 6000 ms clip that is roughly 1500 to 4500 ms, hence the 500 and
        // 5500 bounds.
        drag(bar, 0, bar.getWidth() / 4f);
        drag(bar, bar.getWidth(), bar.getWidth() * 3 / 4f);
        assertTrue(cutter.startMs > 500 && cutter.endMs < 5500);
        // The play button toggles: the first click starts playback and the second pauses it.
        cutter.playButton.performClick();
        assertTrue(cutter.videoView.isPlaying());
        cutter.playButton.performClick();
        assertFalse(cutter.videoView.isPlaying());

        shadowOf(cutter).clickMenuItem(R.id.action);
        // The export counts as done once the next screen has been started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        File saved = savedFile("clip", "mp4");
        double seconds = Double.parseDouble(probe(saved, "format=duration"));
        // The saved clip's length must match the chosen range to within 0.3 s.
        assertEquals((cutter.endMs - cutter.startMs) / 1000.0, seconds, 0.3);
        assertFalse(cutter.progressDialog.isShowing());
        // The dialog's max is the range in whole seconds, so a 3000 ms range gives 3.
        assertEquals((cutter.endMs - cutter.startMs) / 1000, cutter.progressDialog.getMax());
        // After a save, both the cutter and the album screen it was opened from must be finishing.
        assertTrue(cutter.isFinishing() && AlbumWiseVideos_2.activity.isFinishing());

        assertListsOnly(follow(cutter, MyVideoList.class), saved);
    }

    @Test
    public void anExportWhoseFfmpegCannotStartDismissesTheDialogAndOpensNothing() throws Exception {
        scan(video(new File(storage, "DCIM/Camera"), "clip.mp4", 2), System.currentTimeMillis());
        Video_Cutter cutter = openVideo(R.id.video_cutter, Video_Folder.class, AlbumWiseVideos_2.class, Video_Cutter.class);
        // Deleting the ffmpeg binary from the files directory makes the command fail to start.
        assertTrue(new File(app.getFilesDir(), "ffmpeg").delete());
        shadowOf(cutter).clickMenuItem(R.id.action);
        assertTrue(cutter.progressDialog.isShowing());
        // The dialog must close without opening a result screen and without closing the cutter.
        waitFor(() -> !cutter.progressDialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(cutter.isFinishing());
    }

    @Test
    public void rangeThumbsStayWithinTheBoundsAndInOrder() {
        Video_Cutter activity = Robolectric.buildActivity(Video_Cutter.class).setup().get();
        // This is an Integer bar from 0 to 10000 laid out at exactly 500 px wide; in the width
        // spec, 1 << 30 is MeasureSpec.EXACTLY.
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(0, 10000, activity);
        List<Integer> reported = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> { reported.clear(); reported.add(min); reported.add(max); });
        bar.measure(500 | 1 << 30, 0);
        bar.layout(0, 0, 500, bar.getMeasuredHeight());
        // A touch at x 490 lies nearer the upper thumb at the right end, and dragging it past the
        // edge clamps it at 10000.
        drag(bar, 490, 700);
        assertEquals(Arrays.asList(0, 10000), reported);
        // A touch at x 10 grabs the lower thumb, and dragging it to -100 clamps it at 0.
        drag(bar, 10, -100);
        assertEquals(Arrays.asList(0, 10000), reported);
        // Dragged past the right edge, the lower thumb stops at the upper one, so both values
        // report 10000.
        drag(bar, 10, 600);
        assertEquals(Arrays.asList(10000, 10000), reported);
        // Both thumbs now sit at the right end and x 500 is not to their left, so the upper thumb
        // is taken. It cannot go below the lower one, which leaves the values at (10000, 10000).
        drag(bar, 500, -100);
        assertEquals(Arrays.asList(10000, 10000), reported);
    }
}
