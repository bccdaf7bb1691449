/*
 * Checks that each entry button of the main screen starts its own screen. It clicks the buttons
 * one by one on a Robolectric-built MainActivity and compares the class named by the last started
 * intent.
 */
package bc.gn.video.mixer;

import bc.gn.video.mixer.MitUtils.AdsGridServiceUtils.TrendingAppActivity;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void eachEntryStartsTheScreenItNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays are read in step, so the i-th button must start the i-th screen.
        int[] buttons = {R.id.video_cutter, R.id.extract_audio, R.id.my_files, R.id.more_apps};
        Class<?>[] screens = {Video_Folder.class, Video_Folder_3.class, Saved_AudioVideo_Folder.class,
                TrendingAppActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees
            // only the intent that its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
