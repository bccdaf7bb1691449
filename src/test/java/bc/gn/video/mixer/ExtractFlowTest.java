/*
 * Robolectric tests for the audio-extraction screen, and for the attached-track player it shares
 * with the cutter. Each test starts with a six-second video scanned into DCIM/Camera, and
 * openExtractor passes openVideo the extract button and the screens expected on the way to
 * ExtractAudio. The tests cover a saved extraction, an ffmpeg that cannot start, an attached track
 * playing and seeking on both screens, and a track that cannot be read.
 */
package bc.gn.video.mixer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import host.Device;
import host.ShadowMediaScannerConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static bc.gn.video.mixer.Testing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtractFlowTest {
    private Application app;
    private File storage;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        ShadowMediaScannerConnection.scan(app, video(new File(storage, "DCIM/Camera"), "clip.mp4", 6));
    }

    private ExtractAudio openExtractor() throws Exception {
        return openVideo(R.id.extract_audio, Video_Folder_3.class, AlbumWiseVideos_3.class, ExtractAudio.class);
    }

    @Test
    public void theChosenRangesAudioIsSavedAndListed() throws Exception {
        ExtractAudio extractor = openExtractor();
        assertEquals("clip", extractor.videoNameView.getText().toString());
        RangeSeekBar<?> bar = (RangeSeekBar<?>) extractor.seekLayout.getChildAt(0);
        waitFor(() -> bar.getWidth() > 0);
        // Only the lower thumb moves, to a third of the bar, which is about 2000 ms of 6000. The
        // start therefore passes 1000 while the end stays at the full duration.
        drag(bar, 0, bar.getWidth() / 3f);
        assertTrue(extractor.rangeStart > 1000 && extractor.rangeEnd == extractor.videoDuration);

        shadowOf(extractor).clickMenuItem(R.id.action);
        // The extraction counts as done once the next screen has been started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        File saved = savedFile("clip", "aac");
        // The probe returns one type per stream, so a lone "audio" means the file holds a single
        // audio stream and no video.
        assertEquals("audio", probe(saved, "stream=codec_type"));
        double seconds = Double.parseDouble(probe(saved, "format=duration"));
        // The saved audio's length must match the chosen range to within 0.5 s.
        assertEquals((extractor.rangeEnd - extractor.rangeStart) / 1000.0, seconds, 0.5);
        // After a save, the extractor and both list screens it came through must all be finishing.
        assertTrue(extractor.isFinishing() && Video_Folder_3.currentActivity.isFinishing()
                && AlbumWiseVideos_3.activity.isFinishing());

        assertListsOnly(follow(extractor, MyAudioList.class), saved);
    }

    @Test
    public void anExtractionWhoseFfmpegCannotStartSaysTryAgain() throws Exception {
        ExtractAudio extractor = openExtractor();
        assertTrue(new File(app.getFilesDir(), "ffmpeg").delete());
        shadowOf(extractor).clickMenuItem(R.id.action);
        // The dialog must close with a retry toast, and no result screen may open.
        waitFor(() -> !extractor.progressDialog.isShowing());
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAttachedTrackPlaysBesideTheVideoFromItsSeekPosition() throws Exception {
        File song = audio(new File(storage, "Music"), "song.aac", 4);
        ShadowMediaScannerConnection.scan(app, song);
        // The picker's result is built by hand with the track's path in the "path" extra, and each
        // screen receives it under request code 20.
        Intent picked = new Intent().putExtra("path", song.getAbsolutePath());
        Activity[] screens = {openExtractor(), openVideo(R.id.video_cutter, Video_Folder.class, AlbumWiseVideos_2.class, Video_Cutter.class)};
        for (Activity screen : screens) {
            pickerResult(screen, 20, Activity.RESULT_OK, picked);
            assertEquals("song.aac", ((TextView) screen.findViewById(R.id.nameaudio)).getText().toString());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.las).getVisibility());
            SeekBar audioSeek = screen.findViewById(R.id.seekBar_audio);
            // Seeking the audio bar to 1500 before pressing play must start the track at 1500 ms.
            audioSeek.setProgress(1500);
            screen.findViewById(R.id.buttonplay).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.media.MediaPlayer track = screen instanceof ExtractAudio
                    ? ((ExtractAudio) screen).audioPlayer : ((Video_Cutter) screen).audioPlayer;
            assertTrue(track.isPlaying());
            assertEquals(1500, track.getCurrentPosition());
        }
        for (Activity screen : screens) {
            SeekBar audioSeek = screen.findViewById(R.id.seekBar_audio);
            // After a touch starts and stops on the audio bar, one second of main-looper time must
            // move its progress past 2000. Playback from 1500 ms would put it near 2500.
            shadowOf(audioSeek).getOnSeekBarChangeListener().onStartTrackingTouch(audioSeek);
            shadowOf(audioSeek).getOnSeekBarChangeListener().onStopTrackingTouch(audioSeek);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Activity screen : screens) {
            assertTrue(((SeekBar) screen.findViewById(R.id.seekBar_audio)).getProgress() > 2000);
        }
        ExtractAudio extractor = (ExtractAudio) screens[0];
        Video_Cutter cutter = (Video_Cutter) screens[1];
        // After onDestroy, none of the four polling handlers may still hold a queued message with
        // what 0.
        extractor.onDestroy();
        cutter.onDestroy();
        for (Handler poller : new Handler[]{extractor.videoHandler, extractor.audioHandler, cutter.uiHandler, cutter.audioHandler}) {
            assertFalse(poller.hasMessages(0));
        }
    }

    @Test
    public void anUnreadableTrackClosesTheScreen() throws Exception {
        File broken = new File(storage, "Music/broken.mp3");
        broken.getParentFile().mkdirs();
        // A file of plain text bytes is given an audio file name and scanned like a real track.
        Files.write(broken.toPath(), "not audio".getBytes());
        ShadowMediaScannerConnection.scan(app, broken);
        ExtractAudio extractor = Robolectric.buildActivity(ExtractAudio.class).setup().get();
        // Picking that file must show the Corrupted File toast and finish the screen.
        pickerResult(extractor, 20, Activity.RESULT_OK, new Intent().putExtra("path", broken.getAbsolutePath()));
        assertEquals("Corrupted File", ShadowToast.getTextOfLatestToast());
        assertTrue(extractor.isFinishing());
    }
}
