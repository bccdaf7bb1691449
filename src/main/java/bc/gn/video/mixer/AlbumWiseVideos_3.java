/*
 * Shows the videos of one MediaStore bucket as a list and opens ExtractAudio for the tapped video.
 * The bucket is named by the launching intent's "Bucket name" extra. onCreate resets the shared
 * static video list and starts LoadVideosTask, which queries the media store off the main thread
 * behind a progress dialog. When the query finishes, showVideoList attaches a VideoAdapter over
 * that same list and then starts ThumbnailTask, which fills in thumbnails in the background and
 * redraws after each one. Tapping a row passes the video's path and position to ExtractAudio in
 * the "videopath" and "position" extras.
 */
package bc.gn.video.mixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class AlbumWiseVideos_3 extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Static list shared by the load task, the thumbnail task and the adapter. Because the adapter
     * holds this same object, thumbnails stored on its items show after notifyDataSetChanged.
     */
    static ArrayList<VideoItem> videos;
    /**
     * Set to the newest instance each time onCreate runs.
     */
    public static Activity activity;
    ListView gridView;
    String bucketName;
    VideoAdapter adapter;
    ThumbnailTask thumbnailTask;
    /**
     * Path of the most recently tapped video, written by the row click listener before
     * ExtractAudio is started.
     */
    static String videoPath;
    int selectedPosition;
    Toolbar toolbar;

    /**
     * Picks the largest 1024-based unit whose value is at least 1 and prints it with at most one
     * decimal and thousands grouping. For 1536, log10(1536)/log10(1024) is about 1.06, truncated
     * to 1, giving "1.5 KB". For 500 the exponent is 0, giving "500 B". Non-positive sizes return
     * a bare "0", which also avoids taking the log of zero.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        double d = bytes;
        int log10 = (int) (Math.log10(d) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(d / Math.pow(1024.0d, log10)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[log10];
    }

    /**
     * Prints HH:MM:SS with each field reduced modulo its range. For 3,725,000 ms: 1 h, 62 min mod
     * 60 = 2 and 3725 s mod 60 = 5, so "01:02:05". Hours wrap at 24.
     */
    public String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", ((int) TimeUnit.MILLISECONDS.toHours(millis)) % 24, ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60, ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60);
    }

    /**
     * Handles only request 1000 with RESULT_OK. The chosen "path" is forwarded as this
     * activity's result and the activity finishes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String stringExtra = intent.getStringExtra("path");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", stringExtra);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_album_wise_videos);
        activity = this;
        gridView = (ListView) findViewById(R.id.album_wise_images_gridview);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The navigation icon is set before setSupportActionBar. With the home-as-up flags below,
        // a tap on it arrives as android.R.id.home in onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getResources().getString(R.string.SelectVideo));
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, this video_list title replaces the SelectVideo title set
        // just before.
        toolbar.setTitle(R.string.video_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build());
        gridView.setItemsCanFocus(true);
        thumbnailTask = new ThumbnailTask();
        // The intent must carry extras with a "Bucket name" string. The background query matches
        // it exactly against bucket_display_name, so it is read before LoadVideosTask starts.
        bucketName = getIntent().getExtras().getString("Bucket name");
        gridView.setOnItemClickListener(this);
        videos = new ArrayList<>();
        // The empty array only fills the unused varargs. thumbnailTask is executed later, from
        // showVideoList.
        new LoadVideosTask().execute(new String[0]);
    }

    /**
     * Reports the menu as shown without adding any items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Row taps are handled by each row container's own click listener set in getView.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * The up arrow acts as a back press; other items fall through to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Binds VideoItems to recycled rows. items is the activity's static videos list, passed in by
     * showVideoList.
     */
    public class VideoAdapter extends BaseAdapter {
        /**
         * Last row container tapped, recorded by the click listener.
         */
        RelativeLayout clickedView;
        private final Context context;
        private final ArrayList<VideoItem> items;

        public VideoAdapter(Context context, ArrayList<VideoItem> arrayList) {
            this.context = context;
            this.items = arrayList;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * The position doubles as the id, so ids stay valid only while the list order is
         * unchanged.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view and its tagged ViewHolder when one is given; otherwise it
         * inflates a new row and caches its child views.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View rowView;
            if (view == null) {
                viewHolder = new ViewHolder();
                rowView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_wise_video_single, null);
                viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                viewHolder.duration = (TextView) rowView.findViewById(R.id.durations);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                viewHolder.size = (TextView) rowView.findViewById(R.id.size);
                viewHolder.time = (TextView) rowView.findViewById(R.id.time);
                viewHolder.selectImage = (ImageView) rowView.findViewById(R.id.select_image);
                viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbimage);
                viewHolder.overlayImage = (ImageView) rowView.findViewById(R.id.imageView55);
                viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.ll1);
                rowView.setTag(viewHolder);
            } else {
                rowView = view;
                viewHolder = (ViewHolder) view.getTag();
            }
            VideoItem videoItem = (VideoItem) getItem(position);
            // Set again on every bind because a recycled row can now stand for another position.
            // The listener captures this call's final position.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    VideoAdapter.this.clickedView = (RelativeLayout) view;
                    AlbumWiseVideos_3.videoPath = VideoAdapter.this.items.get(position).getPath();
                    AlbumWiseVideos_3.this.selectedPosition = position;
                    Intent intent = new Intent(AlbumWiseVideos_3.this, ExtractAudio.class);
                    intent.putExtra("videopath", AlbumWiseVideos_3.videoPath);
                    intent.putExtra("position", position);
                    AlbumWiseVideos_3.this.startActivity(intent);
                }
            });
            if (videoItem.getPath() != null) {
                // The item's cached thumbnail stays null until ThumbnailTask reaches it. Glide
                // then loads from the file's URI into the same view at 200x200, center-cropped,
                // showing the placeholder drawable meanwhile.
                viewHolder.thumbnail.setImageBitmap(videoItem.getThumbnail());
                Glide.with(AlbumWiseVideos_3.this).load(Uri.fromFile(new File(videoItem.getPath()))).override(200, 200).centerCrop().placeholder(AlbumWiseVideos_3.this.getResources().getDrawable(R.drawable.video_placeholder)).into(viewHolder.thumbnail);
            }
            String title = videoItem.getTitle();
            String path = videoItem.getPath();
            File file = new File(path);
            viewHolder.title.setText(title);
            // Date and time are taken from the file's last-modified time on disk. They use the
            // default locale: full month name, two-digit day and four-digit year, then 12-hour
            // time with AM/PM.
            Date date = new Date(file.lastModified());
            String dateText = new SimpleDateFormat("MMMM dd, yyyy").format(date);
            String timeText = new SimpleDateFormat("hh:mm aaa").format(date);
            viewHolder.date.setText(dateText);
            viewHolder.size.setText(AlbumWiseVideos_3.formatSize(videoItem.getSize()));
            String formatDuration = AlbumWiseVideos_3.this.formatDuration(videoItem.getDuration());
            viewHolder.duration.setText(formatDuration);
            viewHolder.time.setText(timeText);
            return rowView;
        }
    }

    /**
     * Holds a row's child views so recycled rows are rebound without repeated lookups.
     */
    class ViewHolder {
        ImageView overlayImage;
        TextView date;
        TextView duration;
        RelativeLayout container;
        ImageView selectImage;
        TextView size;
        ImageView thumbnail;
        TextView time;
        TextView title;

        ViewHolder() {
        }
    }

    /**
     * Retrieves MediaStore MINI_KIND thumbnails for each loaded video in turn on a background
     * thread.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        /**
         * Keeps only the latest fetched bitmap; each bitmap is also saved on its VideoItem.
         */
        Bitmap thumbnail;

        ThumbnailTask() {
        }

        /**
         * Called on the main thread after every publishProgress so that visible rows rebind. It
         * needs the adapter, which showVideoList attaches before starting this task.
         */
        protected void onProgressUpdate(Void... params) {
            super.onProgressUpdate(params);
            AlbumWiseVideos_3.this.adapter.notifyDataSetChanged();
        }

        protected Void doInBackground(Void... params) {
            for (int i = 0; i < AlbumWiseVideos_3.videos.size(); i++) {
                // getThumbnail may block while the thumbnail is generated, which is why this runs
                // in doInBackground.
                this.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(AlbumWiseVideos_3.this.getContentResolver(), AlbumWiseVideos_3.videos.get(i).getVideoId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                AlbumWiseVideos_3.videos.get(i).setThumbnail(this.thumbnail);
                // Publishes one event per video, so each thumbnail appears as soon as it is
                // stored.
                publishProgress(new Void[0]);
            }
            return null;
        }
    }

    /**
     * Queries the bucket's videos behind a progress dialog the user cannot dismiss, then shows
     * them through showVideoList on the main thread.
     */
    public class LoadVideosTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        protected String doInBackground(String... params) {
            try {
                // The bucket name is bound as a selection argument rather than written into the
                // SQL text.
                String str = "bucket_display_name = ?";
                AlbumWiseVideos_3.videos = new ArrayList<>();
                // Sorted newest first by datetaken. If the bucket has no videos, the list stays
                // empty and ThumbnailTask does nothing.
                Cursor cursor = AlbumWiseVideos_3.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data", "_size", "mime_type", "duration", "_data"}, str, new String[]{AlbumWiseVideos_3.this.bucketName}, "datetaken DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int i = cursor.getInt(cursor.getColumnIndex("_id"));
                        StringBuilder sb = new StringBuilder();
                        sb.append("video_id=");
                        sb.append(i);
                        // Looks up the thumbnails row for this video_id and hands it to VideoItem
                        // along with the media cursor at its current row.
                        Cursor thumbCursor = AlbumWiseVideos_3.this.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, sb.toString(), null, null);
                        AlbumWiseVideos_3.videos.add(new VideoItem(cursor, thumbCursor, AlbumWiseVideos_3.this));
                        // Closed immediately after construction, so VideoItem must take what it
                        // needs from this cursor in its constructor.
                        thumbCursor.close();
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The result is always null, and showVideoList does not use it.
            return null;
        }

        protected void onPostExecute(String str) {
            showVideoList(str);
        }

        /**
         * Runs on the main thread before the query starts. The dialog is closed in showVideoList.
         */
        protected void onPreExecute() {
            try {
                this.progressDialog = new ProgressDialog(AlbumWiseVideos_3.this);
                this.progressDialog.setMessage(AlbumWiseVideos_3.this.getResources().getString(R.string.loading_videos));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The adapter is attached before thumbnailTask starts because the task's progress
         * callbacks call notifyDataSetChanged on it. An AsyncTask instance can be executed only
         * once, and this is the one place thumbnailTask is executed.
         */
        protected void showVideoList(String str) {
            try {
                this.progressDialog.cancel();
                AlbumWiseVideos_3.this.adapter = new VideoAdapter(AlbumWiseVideos_3.this, AlbumWiseVideos_3.videos);
                AlbumWiseVideos_3.this.gridView.setAdapter(AlbumWiseVideos_3.this.adapter);
                AlbumWiseVideos_3.this.gridView.invalidateViews();
                AlbumWiseVideos_3.this.thumbnailTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
