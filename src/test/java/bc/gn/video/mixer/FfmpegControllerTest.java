/*
 * Runs FfmpegController against real files to check merging, concatenation, a failed extraction
 * and a missing binary. Events records every output line, and also records, in order, the exit
 * code and the completion flag. A run that ffmpeg finished therefore ends as [exit code, true],
 * and one where ffmpeg never started ends as [false].
 */
package bc.gn.video.mixer;

import android.app.Application;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static bc.gn.video.mixer.Testing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FfmpegControllerTest {
    private Application app;
    private File dir;

    /** Records what FfmpegController reports. */
    static class Events implements FfmpegEvents.FfmpegListener {
        /** Lines come from reader threads, which may still run after onComplete. */
        final List<String> lines = new CopyOnWriteArrayList<>();
        /**
         * Exit codes and completion flags in arrival order. The checks read this list right after
         * each controller call returns, with no wait.
         */
        final List<Object> ends = new ArrayList<>();

        public void onLine(String line) {
            lines.add(line);
        }

        public void onExit(int exitCode) {
            ends.add(exitCode);
        }

        public void onComplete(boolean completed) {
            ends.add(completed);
        }
    }

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        dir = app.getExternalFilesDir(null);
    }

    @Test
    public void mergeAndConcatPutTheAudioUnderTheVideo() throws Exception {
        File video = video(dir, "video.mp4", 4);
        File song = audio(dir, "song.aac", 2);
        File merged = new File(dir, "merged.mp4");
        Events events = new Events();
        // The video range is 0 to 4 s and the audio range 0 to 2 s, and the result asserted below
        // lasts 2 s, matching the audio range.
        new FfmpegController(app).mergeAudioVideo(video, song.getAbsolutePath(), merged, events,
                "00:00:00", "00:00:04", "00:00:00", "00:00:02");
        assertEquals(Arrays.asList(0, true), events.ends);
        final Events merging = events;
        // The test waits for ffmpeg's Duration line in the output rather than asserting it
        // straight away.
        waitFor(() -> merging.lines.stream().anyMatch(line -> line.contains("Duration:")));
        assertEquals("video\naudio", probe(merged, "stream=codec_type"));
        assertEquals(2.0, Double.parseDouble(probe(merged, "format=duration")), 0.3);

        File joined = new File(dir, "joined.mp4");
        events = new Events();
        // The two tracks, of 1 s and 2 s, are joined under the video, and the output is asserted
        // to last their combined 3 s even though the video range is 0 to 4.
        new FfmpegController(app).concatWithAudio(video, new ArrayList<>(Arrays.asList(
                audio(dir, "one.aac", 1).getAbsolutePath(), song.getAbsolutePath())), joined, events, "0", "4");
        assertEquals(Arrays.asList(0, true), events.ends);
        assertEquals("video\naudio", probe(joined, "stream=codec_type"));
        assertEquals(3.0, Double.parseDouble(probe(joined, "format=duration")), 0.3);
    }

    @Test
    public void aFailedRunReportsItsExitCodeAndAMissingBinaryReportsNotCompleted() throws Exception {
        Events events = new Events();
        // A missing input makes ffmpeg exit with code 1, yet the run is still reported as
        // completed.
        new FfmpegController(app).extractAudio(new File(dir, "missing.mp4"), new File(dir, "out.aac"), events, "0", "1");
        assertEquals(Arrays.asList(1, true), events.ends);
        final Events failing = events;
        waitFor(() -> failing.lines.stream().anyMatch(line -> line.contains("No such file")));

        // Without the binary, only onComplete(false) is reported, with no exit code and no output
        // lines.
        assertTrue(new File(app.getFilesDir(), "ffmpeg").delete());
        events = new Events();
        new FfmpegController(app).trimMedia(video(dir, "video.mp4", 1), new File(dir, "out.mp4"), events, "0", "1");
        assertEquals(Arrays.asList(false), events.ends);
        assertEquals(0, events.lines.size());
    }
}
