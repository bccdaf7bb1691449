/*
 * Shows the device's video folders, each with its name, a date, a sample file path and a video
 * count, and opens the tapped folder's video list. onCreate sets up the toolbar, a banner ad and
 * the list. It then starts a FolderLoader directly on versions before Android 6.0 or once the
 * storage read permission is held; otherwise it asks for the permission, and
 * onRequestPermissionsResult either starts the loader or closes the screen. FolderLoader queries
 * MediaStore on a background thread and fills folders, and updateAdapter binds the list after the
 * progress dialog closes. A tap opens AlbumWiseVideos_2 with the bucket name.
 */
package bc.gn.video.mixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

/**
 * Lists the folders (buckets) that hold videos on the device.
 */
public class Video_Folder extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity currentActivity;
    private Toolbar toolBar;
    /**
     * Created in onPreExecute and cleared in finishLoading; the list is bound only while it is
     * showing.
     */
    ProgressDialog loadingDialog;
    private ListView folderList;
    /**
     * Filled on the loader's background thread, so it must be created in onCreate before any
     * loader runs.
     */
    private ArrayList<FolderInfo> folders;
    /**
     * Created on the first non-empty load and reused afterwards.
     */
    private FolderAdapter folderAdapter;
    String passingValue;
    /**
     * Overwritten by countVideos for each bucket during loading, and by onItemClick with the
     * tapped folder's name.
     */
    String selectedFolder;
    /**
     * Request code for the storage permission, the one onRequestPermissionsResult reacts to.
     */
    final int requestCode = 100;

    /**
     * Cursor from the latest countVideos query, which is closed before that call returns.
     */
    private Cursor cursor = null;
    /**
     * Both fields are changed only in onItemClick, to false and "on".
     */
    boolean isFresh = true;
    String status = "off";



    /**
     * Runs loadFolders off the main thread, between a blocking progress dialog in onPreExecute and
     * finishLoading in onPostExecute. Each run appends to folders without clearing it first.
     */
    public class FolderLoader extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) { return loadFolders(params); }
        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until loading ends.
            loadingDialog = new ProgressDialog(Video_Folder.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            super.onPreExecute();
        }

        /**
         * Always returns null; the return value only signals that loading has ended. Each grouped
         * row becomes one FolderInfo, kept in the query's order with the newest folder first.
         */
        protected String loadFolders(String... params) {
            // Column order matters, because the selection's GROUP BY 1,(2 refers to BUCKET_ID and
            // BUCKET_DISPLAY_NAME by position.
            String[] projection = { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA };
            String orderBy = MediaStore.Video.Media.DATE_TAKEN;
            Uri folderUri; Cursor folderCursor;
            //look up video bucket (video files in device storage)
            folderUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The provider wraps the selection in parentheses, so the SQL becomes WHERE (1) GROUP
            // BY 1,(2), giving one row per bucket id and name. Sorting by MAX(date_taken) DESC
            // puts the folder with the newest video first. DATE_TAKEN and DATA come from one of
            // the rows in each group.
            folderCursor = getContentResolver().query(folderUri, projection, "1) GROUP BY 1,(2", null, "MAX("+orderBy+") DESC");

            // With no cursor or no rows, folders stays empty, and updateAdapter then binds
            // nothing.
            if (folderCursor == null || !folderCursor.moveToFirst()) {
                if (folderCursor != null) folderCursor.close();
                return null;
            }
            int nameID=folderCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int folderDate=folderCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int fileData=folderCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int id =folderCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            do {
                String bucketName = folderCursor.getString(nameID);
                String bucketDate = folderCursor.getString(folderDate);
                String bucketImage = folderCursor.getString(fileData);
                // The bucket id is read with getInt and widened to long.
                long bucketId = folderCursor.getInt(id);

                // Buckets with a null or empty display name are skipped.
                if(bucketName != null && bucketName.length() > 0) {
                    FolderInfo nextFolder = new FolderInfo();

                    nextFolder.setBucketId(bucketId);
                    nextFolder.setName(bucketName);
                    nextFolder.setDate(bucketDate);
                    nextFolder.setPath(bucketImage);
                    // Runs a separate count query for each bucket on this background thread, so
                    // load time grows with the number of folders.
                    nextFolder.setCount(countVideos(bucketName));

                    folders.add(nextFolder);


                }

            } while (folderCursor.moveToNext());
            folderCursor.close();

            return null;
        }

        /**
         * Binds the list only if the dialog is still showing, and clears the dialog reference in
         * every case.
         */
        protected void finishLoading(String result) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();

                updateAdapter();
            }
            loadingDialog = null;
            super.onPostExecute(result);
        }
    }


    /**
     * Does nothing when folders is empty, so a device with no videos leaves the list blank.
     * Otherwise it hands the same list to the adapter and sets the adapter on the ListView again.
     */
    private void updateAdapter() {
        if(folders.size() > 0) {
            if(folderAdapter == null) {
                folderAdapter = new FolderAdapter(this);
            }
            else {
                folderAdapter.notifyDataSetChanged();
            }
            folderAdapter.setFolders(folders);
            folderList.setAdapter(folderAdapter);
        }
    }

    /**
     * Returns the number of videos whose BUCKET_DISPLAY_NAME equals folder, or 0 when there is no
     * cursor, no match or any exception. It matches by name, not by bucket id, so two folders that
     * share a name each report their combined count.
     */
    public int countVideos(String folder){

        try{
            // Side effect: overwrites the field that onItemClick also sets.
            selectedFolder = folder;

            // The name is bound as a ? argument, so quotes in a folder name need no escaping.
            cursor = getContentResolver().
                    query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",

                            new String[]{selectedFolder},

			        /* Sort order */
                            MediaStore.Video.Media.DATE_TAKEN + " DESC");



            if(cursor!=null && cursor.getCount()>0) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }

            if(cursor!=null)cursor.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * For request code 100 with RESULT_OK, passes the "path" extra on to this screen's caller and
     * closes. Other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==100){
            if(resultCode== Activity.RESULT_OK){
                String result=data.getStringExtra("path");
                Intent intent = new Intent();
                intent.putExtra("path", result);
                setResult(Activity.RESULT_OK, intent);
                finish();//finishing activity
            }
        }
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_folder);
        currentActivity = this;
        //instantiate and start the folder loader task
        folderList = (ListView) findViewById(R.id.listViewAlbum);

        // Must exist before any FolderLoader runs, because loadFolders adds to it.
        folders = new ArrayList<FolderInfo>();

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationIcon(R.drawable.ic_back);
        toolBar.setTitle(R.string.SelectFolder);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Builds a banner ad request that marks one device as a test device, then loads it into
        // adView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build();
        mAdView.loadAd(adRequest);
        folderList.setOnItemClickListener(this);

        FolderLoader folderLoader;
        //execute
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6.0 the permission is granted at install time, so loading starts
            // immediately.
            folderLoader = new FolderLoader();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE");

            // Both branches make the same request and return without loading; loading then
            // continues in onRequestPermissionsResult.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    String[] strArray = new String[1];
                    strArray[0] = "android.permission.READ_EXTERNAL_STORAGE";
                    ActivityCompat.requestPermissions(this, strArray, this.requestCode);
                    return;
                }
                String[] strArray = new String[1];
                strArray[0] = "android.permission.READ_EXTERNAL_STORAGE";
                ActivityCompat.requestPermissions(this, strArray, this.requestCode);
                return;
            }
            folderLoader = new FolderLoader();
        }
        // The two paths that can load right away both reach this call.
        folderLoader.execute(new String[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back to the previous screen.
        int id = item.getItemId();

        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

        // position indexes folders directly; this matches the list because the adapter was given
        // this same list.
        selectedFolder = folders.get(position).getName();


        isFresh = false;
        status = "on";

        // Opens AlbumWiseVideos_2 with startActivity, not for a result. The bucket name goes under
        // "Bucket name", and passingValue goes in a bundle under "passingvariable2".
        Intent i = new Intent(this, AlbumWiseVideos_2.class);
        i.putExtra("Bucket name",selectedFolder);
        Bundle extras = new Bundle();
        extras.putString("passingvariable2", passingValue);
        i.putExtras(extras);
        System.out.println(selectedFolder);
        startActivity(i);
        System.out.println(selectedFolder);

    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
        FolderLoader folderLoader;


        switch (request) {
            // requestCode is a final field with a constant value (100), so it can serve as a case
            // label.
            case requestCode:
                // On a denial or an empty result the activity closes, because nothing can be
                // listed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    folderLoader = new FolderLoader();
                    folderLoader.execute(new String[0]);
                    return;
                }
                finish();
                return;
            // Results for any other request code are ignored.
            default:
                return;
        }
    }

}
