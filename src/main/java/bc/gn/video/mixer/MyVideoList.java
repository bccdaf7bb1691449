/*
 * Lists media files that the MediaStore files under the bucket named "AudioVideoMixer", newest
 * first, and lets the user open, delete, share or inspect each one. onCreate checks the storage
 * read permission, then LoadVideosTask queries contentUri off the UI thread into videoItems and
 * hands that same list to a VideoAdapter. A row tap stores its position in selectedIndex and opens
 * showOptionsDialog, whose handlers and the delete dialog all read videoItems at selectedIndex.
 * Rows, and so the dialogs, exist only after populateList has built videoAdapter.
 */
package bc.gn.video.mixer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyVideoList extends AppCompatActivity implements View.OnClickListener {
    ActionBar actionBar;
    ListView albumGrid;
    String deleteLabel;
    String detailsLabel;
    String folderName;
    String openLabel;
    /**
     * Set by a row's click listener right before showOptionsDialog runs; every dialog action
     * indexes videoItems with it.
     */
    int selectedIndex;
    String shareLabel;
    /**
     * Replaced by a fresh list in each LoadVideosTask.onPreExecute and then filled by the query
     * before any adapter sees it.
     */
    ArrayList<AudioItem2> videoItems;
    VideoAdapter videoAdapter;
    final int permissionRequestCode = 100;
    /**
     * What the list shows; MyAudioList sets these for the saved audio.
     */
    Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    String mimeType = "video/*";
    int titleId = R.string.video;

    String selectedPath = null;
    /**
     * When non-empty, a back press clears it instead of leaving the screen.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * Picks the unit by taking the base-1024 logarithm, truncated, as an index into units, then
     * divides by that power and keeps at most one decimal. Example: 1,536,000 bytes gives a ratio
     * of about 2.05, so index 2, and 1,536,000 / 1,048,576 ≈ 1.46 prints as "1.5 MB"; 1,023 bytes
     * stays at index 0 as "1,023 B". Zero or negative sizes return "0" with no unit, which also
     * keeps log10 away from non-positive input.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Builds, but does not show, a yes/no confirmation; the yes handler deletes the file at
     * selectedIndex as it stands when the button is pressed.
     */
    private AlertDialog createDeleteDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.delete))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String filePath = videoItems.get(selectedIndex).getPath();
                        File delete_file = new File(filePath);
                        if (delete_file.exists()) {
                            delete_file.delete();
                        }
                        // Asks the media scanner to rescan the path so that later MediaStore
                        // queries reflect the deletion.
                        MediaScannerConnection.scanFile(MyVideoList.this, new String[]{delete_file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                        // The adapter was built on this same list in populateList, so removing by
                        // index and notifying is enough to redraw. A file that could not be
                        // deleted keeps its row.
                        if (!delete_file.exists()) {
                            videoItems.remove(selectedIndex);
                            videoAdapter.notifyDataSetChanged();
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Splits the milliseconds into clock fields, each taken modulo the next larger unit, so hours
     * wrap at 24 and whole days are dropped. Example: 3,725,000 ms gives 1 hour, 62 minutes % 60 =
     * 2 and 3,725 seconds % 60 = 5, printed "01:02:05".
     */
    public String formatDuration(long millis) {
        String duration;
        int hours = ((int) TimeUnit.MILLISECONDS.toHours(millis) % 24);
        int minutes = ((int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        int seconds = ((int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        return duration;
    }

    /**
     * Shows the action list for the row at selectedIndex; each label's position in menus is the
     * which value the click handler branches on, so reordering the array changes which action
     * runs.
     */
    public void showOptionsDialog() {
        final String[] menus = new String[]{openLabel, deleteLabel, shareLabel, detailsLabel};
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(R.string.SelectOption);
        builderSingle.setCancelable(true);
        builderSingle.setItems(menus, new DialogInterface.OnClickListener() {

            @Override
            @SuppressLint("WrongConstant")
            public void onClick(final DialogInterface dialog, int which) {
                Intent intent;
                Uri uri;
                // Open hands a file URI with this screen's mimeType to any matching viewer;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                if (which == 0) {
                    File toOpen = new File(videoItems.get(selectedIndex).getPath());
                    uri = Uri.fromFile(toOpen);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimeType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else if (which == 1) {
                    // Delete shows its own confirmation instead of starting an activity, so the
                    // shared startActivity below is skipped.
                    createDeleteDialog().show();
                    return;

                } else if (which == 2) {
                    // Share sends the same kind of file URI as a stream extra with ACTION_SEND,
                    // started directly without a chooser.
                    File share = new File(videoItems.get(selectedIndex).getPath());
                    uri = Uri.fromFile(share);
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(mimeType);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    // Any index past the four menu entries does nothing.
                    if (which != 3) {
                        return;
                    }
                    File fileshow = new File(videoItems.get(selectedIndex).getPath());
                    String filename = fileshow.getName();
                    String filePath = fileshow.getAbsolutePath();
                    // Integer division twice, so sizes below one megabyte show "0 MB" and
                    // 1,536,000 bytes shows "1 MB"; unlike formatSize there is no decimal.
                    String fileSize = String.valueOf((fileshow.length() / 1024) / 1024) + " MB";
                    String lastModifiedDateAndTime = new SimpleDateFormat("dd MMM yyyy").format(new Date(fileshow.lastModified()));

                    final Dialog dialog2 = new Dialog(MyVideoList.this);
                    dialog2.setContentView(R.layout.custom);

                    TextView textView = new TextView(MyVideoList.this);
                    textView.setText("File Detail");
                    textView.setPadding(10, 10, 10, 10);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(MyVideoList.this.getResources().getColor(R.color.colorPrimaryDark));
                    dialog2.setTitle("Details");
                    // The layout's ids are not in display order: text1 gets the name, text2 the
                    // size, text3 the date and text4 the path.
                    TextView text = (TextView) dialog2.findViewById(R.id.text2);
                    TextView text1 = (TextView) dialog2.findViewById(R.id.text3);
                    TextView text2 = (TextView) dialog2.findViewById(R.id.text4);
                    TextView text3 = (TextView) dialog2.findViewById(R.id.text1);

                    text3.setText(filename);
                    text.setText(fileSize);
                    text1.setText(lastModifiedDateAndTime);
                    text2.setText(filePath);
                    Button dialogButton = (Button) dialog2.findViewById(R.id.buttondialogok);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    dialog2.show();
                    // Details is a local dialog, so like delete it returns before startActivity.
                    return;
                }
                // Reached only by open and share, the two branches that build an intent.
                startActivity(intent);
            }
        });
        // This call turns cancelable back off, so outside taps and the back key do not close the
        // list; only an item or the cancel button does.
        builderSingle.setCancelable(false).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.create().show();
    }

    @Override
    public void onBackPressed() {
        if (selectedPositions.size() == 0) {
            finish();
            super.onBackPressed();
            return;
        }
        selectedPositions.clear();
        videoAdapter.notifyDataSetChanged();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();


    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.Video));
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setDisplayShowHomeEnabled(true);
            // Replaces the toolbar title set above, so the visible heading follows titleId plus
            // the output-files string.
            this.actionBar.setTitle(getResources().getString(titleId) + " " + getResources().getString(R.string.OutputFiles));
        }
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build());
        this.albumGrid = (ListView) findViewById(R.id.album_wise_images_gridview);
        this.openLabel = getResources().getString(R.string.Open);
        this.shareLabel = getResources().getString(R.string.Share);
        this.detailsLabel = getResources().getString(R.string.Deteils);
        this.deleteLabel = getResources().getString(R.string.delete);
        this.folderName = "AudioVideoMixer";
        // Before Android 6.0 storage access is granted at install, so loading starts at once;
        // later versions must hold READ_EXTERNAL_STORAGE at runtime first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LoadVideosTask().execute(new String[0]);
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Loading starts in onRequestPermissionsResult once the permission is granted
            String[] permissions;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            } else {
                permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            }
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            new LoadVideosTask().execute(new String[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty grantResults (a cancelled request) and a denial both close the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadVideosTask().execute(new String[0]);
            } else {
                finish();
            }
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView thumbnailIcon;
        TextView dateView;
        TextView durationView;
        RelativeLayout rootLayout;
        ImageView selectImage;
        TextView sizeView;
        ImageView thumbView;
        TextView timeView;
        TextView titleView;

        ViewHolder() {
        }
    }

    /**
     * Runs the MediaStore query on a worker thread between two UI-thread steps: onPreExecute
     * resets videoItems and shows a non-cancelable progress dialog, doInBackground fills the list,
     * and onPostExecute closes the dialog and attaches the adapter.
     */
    public class LoadVideosTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            videoItems = new ArrayList<>();
            try {
                this.progressDialog = new ProgressDialog(MyVideoList.this);
                this.progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String loadVideos(String... urls) {
            try {
                // Keeps only rows whose bucket display name equals folderName, ordered by
                // datetaken with the newest first.
                String where = "bucket_display_name = \"" + folderName + "\"";
                String[] projection = new String[]{"_id", "title", "_data", "mime_type", "duration", "_size"};
                Cursor cursor = MyVideoList.this.getContentResolver().query(contentUri, projection, where, null, "datetaken DESC");
                assert cursor != null;
                // An empty result leaves videoItems empty, so the adapter later shows no rows;
                // every path returns null, so the result carries nothing to populateList.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                } else {
                    do {
                        // Each cursor row becomes one AudioItem2 built from the cursor while it is
                        // positioned on that row.
                        videoItems.add(new AudioItem2(cursor, MyVideoList.this));
                    } while (cursor.moveToNext());
                    cursor.close();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Closes the progress dialog, then wraps videoItems in a VideoAdapter; from here on
         * videoAdapter is non-null and rows can be tapped.
         */
        protected void populateList(String response) {
            try {
                this.progressDialog.cancel();
                videoAdapter = new VideoAdapter(MyVideoList.this, videoItems);
                albumGrid.setAdapter(videoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateList((String) result);
        }
    }

    /**
     * Adapts the shared item list to rows; item ids are simply positions, so they shift when an
     * item is removed.
     */
    public class VideoAdapter extends BaseAdapter {
        RelativeLayout rowLayout;
        private Context context;
        private ArrayList<AudioItem2> videos;

        public VideoAdapter(Context context, ArrayList<AudioItem2> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return this.videos.size();
        }

        @Override
        public Object getItem(int position) {
            return this.videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled convertView already carries its ViewHolder in its tag; a new row is
            // inflated only when none is given.
            if(convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.album_wise_video_single2, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.durationView = (TextView) convertView.findViewById(R.id.durations);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.thumbimage);
                holder.thumbnailIcon = (ImageView) convertView.findViewById(R.id.imageView55);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);
                this.rowLayout = (RelativeLayout) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AudioItem2 videoItem = (AudioItem2) getItem(position);
            if (videoItem.getPath() != null) {
                // Loads the file as a 200 by 200 center-cropped thumbnail, showing the placeholder
                // drawable until it arrives.
                Glide.with(MyVideoList.this).load(Uri.fromFile(new File(videoItem.getPath()))).override(200, 200).centerCrop().placeholder(MyVideoList.this.getResources().getDrawable(R.drawable.video_placeholder)).into(holder.thumbView);
            }

            holder.titleView.setText(videoItem.getTitle());

            // Date and time come from the file's own modification time on disk, not from the
            // MediaStore row, formatted in the device's default locale.
            Date lastModified = new Date(new File(videoItem.getPath()).lastModified());
            String lastModifiedDateAndTime = new SimpleDateFormat("MMMM dd, yyyy").format(lastModified);
            String time = new SimpleDateFormat("hh:mm aaa").format(lastModified);
            holder.dateView.setText(lastModifiedDateAndTime);
            holder.sizeView.setText(MyVideoList.formatSize(videoItem.getSize()));
            String duration = MyVideoList.this.formatDuration(videoItem.getDuration());
            holder.durationView.setText(duration);
            holder.timeView.setText(time);
            // The listener is set on every bind so that a recycled row points at its current
            // position rather than the one it was first built for.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyVideoList.this.selectedIndex = position;
                    MyVideoList.this.selectedPath = videos.get(position).getPath();
                    MyVideoList.this.showOptionsDialog();

                }
            });
            return convertView;
        }
    }
}
