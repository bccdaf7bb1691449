/*
 * Shows the videos of one MediaStore bucket as a list and opens Video_Cutter for the tapped video.
 * The bucket is named by the launching intent's "Bucket name" extra. onCreate resets the shared
 * static video list and starts LoadVideosTask, which queries the media store off the main thread
 * behind a progress dialog. When the query finishes, showVideoList attaches a VideoAdapter over
 * that same list and only then starts ThumbnailTask, which fills in each item's thumbnail in the
 * background and has the adapter redraw after each one. Tapping a row passes the video's path and
 * list position to Video_Cutter in the "videopath" and "position" extras.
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

public class AlbumWiseVideos_2 extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Static list shared by the load task, the thumbnail task and the adapter. The adapter holds
     * this same list object, so thumbnails set on its items appear after notifyDataSetChanged
     * without rebuilding the adapter.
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
     * Path of the most recently tapped video, written by the row click listener just before
     * Video_Cutter is started.
     */
    static String videoPath;
    int selectedPosition;
    Toolbar toolbar;

    /**
     * Scales bytes to the largest 1024-based unit whose value is at least 1, with at most one
     * decimal and thousands grouping. For 1536, log10(1536)/log10(1024) is about 1.06, truncated
     * to 1, and 1536/1024 gives "1.5 KB". For 500 the exponent is 0, giving "500 B". Zero or
     * negative sizes return "0" with no unit, which also keeps Math.log10 away from non-positive
     * input.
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
     * Formats as HH:MM:SS with each field taken modulo its range. For 3,725,000 ms that is 1 h, 62
     * min mod 60 = 2 and 3725 s mod 60 = 5, giving "01:02:05". The hour field wraps at 24, so a
     * 25-hour duration shows "01".
     */
    public String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", ((int) TimeUnit.MILLISECONDS.toHours(millis)) % 24, ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60, ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60);
    }

    /**
     * Only request 1000 with RESULT_OK is handled. The "path" extra is copied into this
     * activity's own result and the activity closes, which passes the choice back to its caller.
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
        // The navigation icon is set before setSupportActionBar. The home-as-up flags below make
        // it report android.R.id.home, which onOptionsItemSelected treats as a back press.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(R.string.SelectVideo);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build());
        gridView.setItemsCanFocus(true);
        thumbnailTask = new ThumbnailTask();
        // The launching intent must carry extras with a "Bucket name" string. This exact value is
        // matched against bucket_display_name in the background query, so it has to be read before
        // LoadVideosTask starts.
        bucketName = getIntent().getExtras().getString("Bucket name");
        gridView.setOnItemClickListener(this);
        videos = new ArrayList<>();
        // The empty String array only fills the unused varargs. thumbnailTask, created above, is
        // executed later from showVideoList once the list is on screen.
        new LoadVideosTask().execute(new String[0]);
    }

    /**
     * Reports the menu as shown without adding any items to it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Row taps are handled by the click listener that each row container receives in getView, not
     * here.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * The toolbar's up arrow behaves like the back button; every other item goes to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Binds each VideoItem to a recycled row view. items is the list passed in by showVideoList,
     * which is the activity's static videos list.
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
         * Uses the position as the id, so ids stay stable only while the list order is unchanged.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view and its tagged ViewHolder when one is given; otherwise it
         * inflates the row layout and caches the child views in a new holder.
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
            // Rebound on every call because a recycled row may now show a different position. The
            // listener captures this call's final position.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    VideoAdapter.this.clickedView = (RelativeLayout) view;
                    AlbumWiseVideos_2.videoPath = VideoAdapter.this.items.get(position).getPath();
                    AlbumWiseVideos_2.this.selectedPosition = position;
                    Intent intent = new Intent(AlbumWiseVideos_2.this, Video_Cutter.class);
                    intent.putExtra("videopath", AlbumWiseVideos_2.videoPath);
                    intent.putExtra("position", position);
                    AlbumWiseVideos_2.this.startActivity(intent);
                }
            });
            if (videoItem.getPath() != null) {
                // Shows the item's cached thumbnail, which stays null until ThumbnailTask reaches
                // this item. Glide then loads from the file's URI into the same view at 200x200,
                // center-cropped, with a placeholder drawable while it loads.
                viewHolder.thumbnail.setImageBitmap(videoItem.getThumbnail());
                Glide.with(AlbumWiseVideos_2.this).load(Uri.fromFile(new File(videoItem.getPath()))).override(200, 200).centerCrop().placeholder(AlbumWiseVideos_2.this.getResources().getDrawable(R.drawable.video_placeholder)).into(viewHolder.thumbnail);
            }
            String title = videoItem.getTitle();
            String path = videoItem.getPath();
            File file = new File(path);
            viewHolder.title.setText(title);
            // Date and time come from the file's last-modified time on disk, not from MediaStore.
            // They are formatted in the default locale as full month name, two-digit day and
            // four-digit year, and as 12-hour time with an AM/PM marker.
            Date date = new Date(file.lastModified());
            String dateText = new SimpleDateFormat("MMMM dd, yyyy").format(date);
            String timeText = new SimpleDateFormat("hh:mm aaa").format(date);
            viewHolder.date.setText(dateText);
            viewHolder.size.setText(AlbumWiseVideos_2.formatSize(videoItem.getSize()));
            String formatDuration = AlbumWiseVideos_2.this.formatDuration(videoItem.getDuration());
            viewHolder.duration.setText(formatDuration);
            viewHolder.time.setText(timeText);
            return rowView;
        }
    }

    /**
     * Caches a row's child views so that rebinding a recycled row avoids repeated findViewById
     * calls.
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
     * Fetches MediaStore MINI_KIND thumbnails for every loaded video, one at a time, off the main
     * thread.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds only the most recently fetched bitmap; each bitmap is also stored on its
         * VideoItem.
         */
        Bitmap thumbnail;

        ThumbnailTask() {
        }

        /**
         * Runs on the main thread after each publishProgress, so visible rows rebind and pick up
         * new thumbnails. It needs the adapter to exist, and showVideoList sets the adapter before
         * executing this task.
         */
        protected void onProgressUpdate(Void... params) {
            super.onProgressUpdate(params);
            AlbumWiseVideos_2.this.adapter.notifyDataSetChanged();
        }

        protected Void doInBackground(Void... params) {
            for (int i = 0; i < AlbumWiseVideos_2.videos.size(); i++) {
                // getThumbnail may block while the thumbnail is produced, which is why this loop
                // runs in doInBackground.
                this.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(AlbumWiseVideos_2.this.getContentResolver(), AlbumWiseVideos_2.videos.get(i).getVideoId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                AlbumWiseVideos_2.videos.get(i).setThumbnail(this.thumbnail);
                // Publishes one progress event per video, so the list redraws as each thumbnail
                // arrives rather than only at the end.
                publishProgress(new Void[0]);
            }
            return null;
        }
    }

    /**
     * Loads the bucket's videos behind a non-cancelable progress dialog, then hands off to
     * showVideoList on the main thread.
     */
    public class LoadVideosTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        protected String doInBackground(String... params) {
            try {
                // Parameterised selection: the bucket name is bound as a selection argument rather
                // than written into the SQL text.
                String str = "bucket_display_name = ?";
                AlbumWiseVideos_2.videos = new ArrayList<>();
                // Newest videos come first by datetaken. An empty bucket leaves the list empty, so
                // the adapter shows no rows and ThumbnailTask's loop runs zero times.
                Cursor cursor = AlbumWiseVideos_2.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data", "mime_type", "duration", "_size", "_data"}, str, new String[]{AlbumWiseVideos_2.this.bucketName}, "datetaken DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int i = cursor.getInt(cursor.getColumnIndex("_id"));
                        StringBuilder sb = new StringBuilder();
                        sb.append("video_id=");
                        sb.append(i);
                        // Queries the thumbnails table for this video_id. The resulting cursor
                        // goes to VideoItem together with the media cursor at its current row.
                        Cursor thumbCursor = AlbumWiseVideos_2.this.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, sb.toString(), null, null);
                        AlbumWiseVideos_2.videos.add(new VideoItem(cursor, thumbCursor, AlbumWiseVideos_2.this));
                        // The cursor is closed right after construction, so anything VideoItem
                        // needs from it must be read inside its constructor.
                        thumbCursor.close();
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The result is always null, and showVideoList ignores it.
            return null;
        }

        protected void onPostExecute(String str) {
            showVideoList(str);
        }

        /**
         * Runs on the main thread before doInBackground. The user cannot dismiss the dialog; it is
         * closed in showVideoList.
         */
        protected void onPreExecute() {
            try {
                this.progressDialog = new ProgressDialog(AlbumWiseVideos_2.this);
                this.progressDialog.setMessage(AlbumWiseVideos_2.this.getResources().getString(R.string.loading_videos));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Order matters here. The adapter must be attached before thumbnailTask starts, because
         * the task's progress callbacks call notifyDataSetChanged on it. An AsyncTask instance can
         * be executed only once, and this is the one place thumbnailTask is executed.
         */
        protected void showVideoList(String str) {
            try {
                this.progressDialog.cancel();
                AlbumWiseVideos_2.this.adapter = new VideoAdapter(AlbumWiseVideos_2.this, AlbumWiseVideos_2.videos);
                AlbumWiseVideos_2.this.gridView.setAdapter(AlbumWiseVideos_2.this.adapter);
                AlbumWiseVideos_2.this.gridView.invalidateViews();
                AlbumWiseVideos_2.this.thumbnailTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
