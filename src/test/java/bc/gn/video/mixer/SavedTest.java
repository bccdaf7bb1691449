package bc.gn.video.mixer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import host.Device;
import host.ShadowMediaScannerConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static bc.gn.video.mixer.Testing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {
    private Application app;
    /**
     * Folder whose files the saved lists show; a file in a sibling folder such as DCIM must stay
     * out of the lists.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        saved = new File(Environment.getExternalStorageDirectory(), "AudioVideoMixer");
    }

    private File scanned(File file, long modified) {
        file.setLastModified(modified);
        ShadowMediaScannerConnection.scan(app, file);
        return file;
    }

    /** Taps the row, then the option of the dialog that the tap opens. */
    private static void choose(ListView list, int row, int option) {
        // populateItems turns the adapter's rows into child views, so getChildAt finds the row.
        // The tests use options as 0 open, 1 delete, 2 share, 3 details.
        shadowOf(list).populateItems();
        list.getChildAt(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /**
     * Counts all indexed videos, inside the saved folder or not, so it reflects the store itself
     * rather than the list.
     */
    private int indexedVideos() {
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void savedVideosAreListedAndOpenedDeletedSharedAndDetailed() throws Exception {
        // The two saved files are 100 000 ms apart. other.mp4 is the newest of all but lies in
        // DCIM.
        File older = scanned(video(saved, "older.mp4", 1), 1_000_000_000_000L);
        File newer = scanned(video(saved, "newer.mp4", 2), 1_000_000_100_000L);
        scanned(video(new File(saved.getParentFile(), "DCIM"), "other.mp4", 1), 1_000_000_200_000L);
        MyVideoList screen = Robolectric.buildActivity(MyVideoList.class).setup().get();
        ListView list = savedList(screen);
        List<String> rows = rows(list);
        // Only the two saved files are listed, newest first, and the two-second video shows its
        // length as 00:00:02.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("newer|") && rows.get(0).contains("00:00:02"));
        assertTrue(rows.get(1), rows.get(1).startsWith("older|"));

        choose(list, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(newer), open.getData());
        assertEquals("video/*", open.getType());

        choose(list, 1, 2);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        // The details dialog for the newer file shows its name, its small size rounded to "0 MB",
        // a date ending in the year of its modified time, and its absolute path. OK must close the
        // dialog.
        choose(list, 0, 3);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("newer.mp4", ((TextView) details.findViewById(R.id.text1)).getText().toString());
        assertEquals("0 MB", ((TextView) details.findViewById(R.id.text2)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.text3)).getText().toString().endsWith("2001"));
        assertEquals(newer.getAbsolutePath(), ((TextView) details.findViewById(R.id.text4)).getText().toString());
        details.findViewById(R.id.buttondialogok).performClick();
        assertFalse(details.isShowing());

        // Delete asks first. Cancelling keeps the file and both rows; confirming removes the file
        // and its row once the main looper has run the posted work.
        choose(list, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(newer.exists());
        assertEquals(2, list.getAdapter().getCount());
        choose(list, 0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getCount());
        // The store held three videos, two saved and one in DCIM. The deleted file's row may leave
        // the index only later, so the count is polled until it falls to two.
        waitFor(() -> indexedVideos() == 2);
    }

    @Test
    public void savedAudioIsListedAndOpenedAsAudio() throws Exception {
        File song = scanned(audio(saved, "song.aac", 1), 1_000_000_000_000L);
        scanned(video(saved, "clip.mp4", 1), 1_000_000_100_000L);
        // MyAudioList is handled as a MyVideoList. It must list the AAC file and leave out the MP4
        // in the same folder.
        MyVideoList screen = Robolectric.buildActivity(MyAudioList.class).setup().get();
        ListView list = savedList(screen);
        List<String> rows = rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("song|"));
        assertEquals("Audio Output Files", screen.getActionBar().getTitle().toString());
        choose(list, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(song), open.getData());
        assertEquals("audio/*", open.getType());
    }

    @Test
    public void theSavedFoldersButtonsOpenTheTwoListsAndBackCloses() {
        Saved_AudioVideo_Folder folders = Robolectric.buildActivity(Saved_AudioVideo_Folder.class).setup().get();
        folders.findViewById(R.id.button_video).performClick();
        assertEquals(MyVideoList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        folders.findViewById(R.id.button_audio).performClick();
        assertEquals(MyAudioList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The action bar's home item must finish the folder screen.
        shadowOf(folders).clickMenuItem(android.R.id.home);
        assertTrue(folders.isFinishing());
    }

    @Test
    public void theSavedListAsksForStorageAndADenialClosesIt() {
        // With read permission withheld before the screen is built, the screen requests it with
        // code 100. A denied result for that code must finish the screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyVideoList screen = Robolectric.buildActivity(MyVideoList.class).setup().get();
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }
}
