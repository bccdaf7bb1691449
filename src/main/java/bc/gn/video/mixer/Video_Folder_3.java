/*
 * Lists the device's video folders with a name, date, sample path and count for each, and opens
 * AlbumWiseVideos_3 for the folder the user taps. onCreate builds the toolbar, banner ad and list.
 * It then starts a FolderLoader at once on versions before Android 6.0 or when the storage read
 * permission is already held; otherwise it requests the permission with code 100, and
 * onRequestPermissionsResult starts the loader or closes the screen. The loader queries MediaStore
 * on a background thread and fills folders, and finishLoading then binds the list through
 * updateAdapter.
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
public class Video_Folder_3 extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity currentActivity;
    private Toolbar toolBar;
    /**
     * Exists only between onPreExecute and finishLoading; the list is bound only while it is
     * showing.
     */
    ProgressDialog loadingDialog;
    private ListView folderList;
    /**
     * Appended to from the background thread, so onCreate creates it before any loader starts.
     */
    private ArrayList<FolderInfo> folders;
    /**
     * Built on the first non-empty load and reused afterwards.
     */
    private FolderAdapter folderAdapter;
    String passingValue;
    /**
     * Overwritten by countVideos for each bucket while loading, and by onItemClick with the tapped
     * folder's name.
     */
    String selectedFolder;

    /**
     * Holds the latest countVideos cursor, which is closed before that method returns.
     */
    private Cursor cursor = null;
    /**
     * Both flags are changed only in onItemClick.
     */
    boolean isFresh = true;
    String status = "off";



    /**
     * Runs loadFolders off the main thread, with a blocking progress dialog shown until
     * finishLoading runs. Results are appended to folders, which is never cleared here.
     */
    public class FolderLoader extends AsyncTask<String, String, String> {



        /**
         * Always returns null; the result only marks the end of loading. Folders are added in the
         * query's order, with the folder holding the newest video first.
         */
        protected String loadFolders(String... params) {
            // The GROUP BY in the selection refers to columns by position: 1 is BUCKET_ID and 2 is
            // BUCKET_DISPLAY_NAME.
            String[] projection = { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA };
            String orderBy = MediaStore.Video.Media.DATE_TAKEN;
            Uri folderUri; Cursor folderCursor;
            //look up video bucket (video files in device storage)
            folderUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The selection is wrapped in parentheses by the provider, producing WHERE (1) GROUP
            // BY 1,(2), so each row is one bucket. MAX(date_taken) DESC orders buckets by their
            // newest video, and DATE_TAKEN and DATA come from one row of each group.
            folderCursor = getContentResolver().query(folderUri, projection, "1) GROUP BY 1,(2", null, "MAX("+orderBy+") DESC");


            // When there are no rows the loop is skipped, folders stays empty, and the cursor is
            // still closed below.
            if (folderCursor.moveToFirst()) {
                int nameID = folderCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int folderDate = folderCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int fileData = folderCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int id = folderCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

                do {

                    String bucketName = folderCursor.getString(nameID);
                    String bucketDate = folderCursor.getString(folderDate);
                    String bucketImage = folderCursor.getString(fileData);
                    // getInt reads the bucket id, which is then widened to long.
                    long bucketId = folderCursor.getInt(id);


                    //skip buckets without a name
                    if(bucketName != null && bucketName.length() > 0) {
                        FolderInfo nextFolder = new FolderInfo();

                        nextFolder.setBucketId(bucketId);
                        nextFolder.setName(bucketName);
                        nextFolder.setDate(bucketDate);
                        nextFolder.setPath(bucketImage);
                        // Issues one extra count query per bucket on this background thread, so
                        // loading slows as the number of folders grows.
                        nextFolder.setCount(countVideos(bucketName));

                        folders.add(nextFolder);


                    }

                } while (folderCursor.moveToNext()) ;
            }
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

        @Override
        protected String doInBackground(String... params) {
            return loadFolders(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen waits for loading to finish.
            loadingDialog = new ProgressDialog(Video_Folder_3.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            super.onPreExecute();
        }
    }


    /**
     * Leaves the list blank when folders is empty. Otherwise it passes the same list to the
     * adapter and sets the adapter on the ListView again.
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
     * Counts the videos whose BUCKET_DISPLAY_NAME equals folder, and returns 0 when there is no
     * cursor, no match or any exception. Matching is by name rather than bucket id, so two folders
     * with the same name both report their combined count.
     */
    public int countVideos(String folder){

        try{
            // Side effect: overwrites the field that onItemClick also uses.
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
     * On request code 100 with RESULT_OK, returns the "path" extra to this screen's caller and
     * finishes. Other codes and results are ignored.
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

        // Created before the loader can start, because loadFolders appends to it.
        folders = new ArrayList<FolderInfo>();

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationIcon(R.drawable.ic_back);
        toolBar.setTitle(getResources().getString(R.string.SelectFolder));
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
            // Before Android 6.0 the permission comes with installation, so loading starts at
            // once.
            folderLoader = new FolderLoader();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE");

            // Both branches send the same request with code 100 and return; loading resumes in
            // onRequestPermissionsResult.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    String[] strArray = new String[1];
                    strArray[0] = "android.permission.READ_EXTERNAL_STORAGE";
                    ActivityCompat.requestPermissions(this, strArray, 100);
                    return;
                }
                String[] strArray = new String[1];
                strArray[0] = "android.permission.READ_EXTERNAL_STORAGE";
                ActivityCompat.requestPermissions(this, strArray, 100);
                return;
            }
            folderLoader = new FolderLoader();
        }
        // Reached only when loading can start immediately.
        folderLoader.execute(new String[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no items.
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

        // position indexes folders directly, because the adapter was given this same list.
        selectedFolder = folders.get(position).getName();


        isFresh = false;
        status = "on";

        // Opens AlbumWiseVideos_3 with startActivity, passing the bucket name under "Bucket name"
        // and passingValue in a bundle under "passingvariable2".
        Intent i = new Intent(this, AlbumWiseVideos_3.class);
        i.putExtra("Bucket name",selectedFolder);
        Bundle extras = new Bundle();
        extras.putString("passingvariable2", passingValue);
        i.putExtras(extras);
        System.out.println(selectedFolder);
        startActivity(i);
        System.out.println(selectedFolder);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch (requestCode) {
            // Must match the code passed to requestPermissions in onCreate.
            case 100:
                // If the permission is refused, the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FolderLoader folderLoader = new FolderLoader();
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
