/*
 * Tests two parts on their own: how VisualizerView turns sample bytes into line segments, and how
 * the four picker screens hand a picked path back. The view draws onto a Canvas subclass that
 * records every drawLines call. Each screen gets results through Testing.pickerResult, which
 * starts a pick for a request code and feeds a result back to it.
 */
package bc.gn.video.mixer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static bc.gn.video.mixer.Testing.pickerResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void theWaveformIsDrawnAsSegmentsBetweenNeighbouringSamplesAcrossTheView() {
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication());
        // The 300 by 200 layout fixes the scale. With four samples the x step is 300 / 3 = 100,
        // and silence lies at half the height, y 100.
        view.layout(0, 0, 300, 200);
        // Unsigned 8-bit samples: 128 (stored as -128) is silence, 0 the top and 255 the bottom.
        view.setWaveform(new byte[]{-128, 0, -1, -128});
        List<float[]> drawn = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawLines(float[] points, int offset, int count, Paint paint) {
                drawn.add(Arrays.copyOfRange(points, offset, offset + count));
            }
        });
        // All segments must come in a single drawLines call. Only its first twelve values, three
        // segments of four coordinates each, are compared, because the recorded array may hold
        // more.
        assertEquals(1, drawn.size());
        float[] segments = new float[12];
        System.arraycopy(drawn.get(0), 0, segments, 0, 12);
        // Traced through: 128 gives y 100, 0 gives y 0 and 255 gives y 199. That yields
        // (0,100)-(100,0), (100,0)-(200,199) and (200,199)-(300,100).
        assertArrayEquals(new float[]{0, 100, 100, 0, 100, 0, 200, 199, 200, 199, 300, 100}, segments, 0f);
    }

    @Test
    public void pickedPathsAreHandedBackByTheirOwnRequestCodesOnly() {
        Intent bucket = new Intent().putExtra("Bucket name", "Camera");
        Activity[] screens = {
                Robolectric.buildActivity(Video_Folder.class).setup().get(),
                Robolectric.buildActivity(Video_Folder_3.class).setup().get(),
                Robolectric.buildActivity(AlbumWiseVideos_2.class, bucket).setup().get(),
                Robolectric.buildActivity(AlbumWiseVideos_3.class, bucket).setup().get()};
        // The folder screens answer request code 100 and the album screens 1000, in the same order
        // as the screens array.
        int[] requests = {100, 100, 1000, 1000};
        Intent picked = new Intent().putExtra("path", "/sdcard/Movies/clip.mp4");
        for (int i = 0; i < screens.length; i++) {
            pickerResult(screens[i], 7, Activity.RESULT_OK, picked);
            // A result for another code (7) or a cancelled result must leave the screen open. Only
            // an OK result with the screen's own code finishes it and passes the path on.
            pickerResult(screens[i], requests[i], Activity.RESULT_CANCELED, picked);
            assertFalse(screens[i].isFinishing());
            pickerResult(screens[i], requests[i], Activity.RESULT_OK, picked);
            assertTrue(screens[i].isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screens[i]).getResultCode());
            assertEquals("/sdcard/Movies/clip.mp4", shadowOf(screens[i]).getResultIntent().getStringExtra("path"));
        }
    }
}
