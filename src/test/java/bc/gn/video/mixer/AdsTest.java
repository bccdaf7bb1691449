/*
 * Robolectric tests for the trending-apps screen and its ad loader, checked against AdServer from
 * host, whose recorded request paths, download counts and clicks the tests read. Device.setUp
 * prepares the environment before each test. A request-finished listener on the app's Volley queue
 * counts completed requests, so a test can wait for a reply even when that reply delivers no ads.
 * waitFor holds a test until its condition holds, and count tallies how often a path was
 * requested.
 */
package bc.gn.video.mixer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import bc.gn.video.mixer.MitUtils.AdsGridServiceUtils.AdItem;
import bc.gn.video.mixer.MitUtils.AdsGridServiceUtils.AdsLoader;
import bc.gn.video.mixer.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import bc.gn.video.mixer.MitUtils.AppController;

import com.android.volley.toolbox.NetworkImageView;

import host.AdServer;
import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static bc.gn.video.mixer.Testing.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    /**
     * Counts requests the Volley queue has finished, whether they succeeded or failed; setUp adds
     * the listener that increments it.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // Registering on AppController's request queue means every ad request made during the test
        // is counted.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished++);
    }

    private static int count(String path) {
        // Collections.frequency counts exact matches, so a path requested twice gives 2.
        return Collections.frequency(AdServer.requests, path);
    }

    @Test
    public void theGridShowsTheServersAdsAndATapIsCountedAndOpensTheStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_apps).performClick();
        // Under Robolectric the click only records the intent, so the test builds the screen from
        // that intent itself.
        Intent more = shadowOf(app).getNextStartedActivity();
        TrendingAppActivity screen = Robolectric.buildActivity(TrendingAppActivity.class, more).setup().get();
        GridView grid = screen.findViewById(R.id.ads_gridview);
        // The grid gets its adapter only once the ads have arrived, so the test waits for that
        // first.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_internet_layout).getVisibility());
        // Three children means the server's three ads were laid out, in the order the next
        // assertion expects.
        waitFor(() -> grid.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_grid_appname)).getText().toString());
        }
        assertEquals(Arrays.asList("Photo Collage", "Music Player", "Voice Recorder"), names);
        NetworkImageView icon = grid.getChildAt(1).findViewById(R.id.appicon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // The icon of the second cell is fetched exactly once, and the download count for the
        // app's own package rose once when the screen opened.
        assertEquals(1, count("/icons/player.png"));
        assertEquals(1, (int) AdServer.downloads.get("bc.gn.video.mixer"));

        // Tapping the second cell must open the store page for that cell's package. The click
        // report is sent asynchronously, hence the wait below.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.player"), store.getData());
        waitFor(() -> AdServer.clicks.containsKey("com.example.player"));
        assertEquals(1, (int) AdServer.clicks.get("com.example.player"));

        // Opening the screen a second time must not report a download again, so the
        // updatedownloadcount path stays at one request.
        GridView again = Robolectric.buildActivity(TrendingAppActivity.class).setup().get().findViewById(R.id.ads_gridview);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(1, count("/updatedownloadcount.php"));

        // The back button finishes the screen.
        screen.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineTheNoInternetLayoutShowsAndNothingIsAsked() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must show the offline layout and hide the grid.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TrendingAppActivity screen = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ads_gridview).getVisibility());
        // Sleeping and then draining the main looper gives any delayed request time to show up
        // before the test asserts the server saw none.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), AdServer.requests);
    }

    @Test
    public void theAdsLoaderHandsTheAdsToItsListenerAndSendsClicks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ArrayList<AdItem>> delivered = new ArrayList<>();
        AdsLoader loader = new AdsLoader(main);
        loader.setListener(delivered::add);
        waitFor(() -> delivered.size() == 1);
        // The first ad is the collage app, so ads are handed over in the server's order.
        assertEquals("com.example.collage", delivered.get(0).get(0).getPackageName());
        assertEquals(3, delivered.get(0).size());
        loader.sendClickCount("com.example.recorder");
        waitFor(() -> AdServer.clicks.containsKey("com.example.recorder"));

        // With the server's ad list emptied, the second loader's request still finishes. Waiting
        // on finished proves the reply came, and delivered must still hold only the earlier list.
        AdServer.ads.clear();
        int before = finished;
        new AdsLoader(main).setListener(delivered::add);
        waitFor(() -> finished > before);
        assertEquals(1, delivered.size());
    }
}
