/*
 * Stand-in for the image loader behind e_2.a(activity).a(uri).a(w, h).a().a(placeholder).a(view):
 * shows the placeholder, then a w x h centre-cropped frame of the video, where one can be read,
 * decoded off the UI thread.
 */
package com.a.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

public class e_2 {
    private final Activity activity;
    private Uri uri;
    private int width;
    private int height;
    private Drawable placeholder;

    private e_2(Activity activity) {
        this.activity = activity;
    }

    /** with(activity). */
    public static e_2 a(Activity activity) {
        return new e_2(activity);
    }

    /** load(uri). */
    public e_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** override(width, height). */
    public e_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** centerCrop(): the frame is always centre-cropped to the requested size. */
    public e_2 a() {
        return this;
    }

    /** placeholder(drawable). */
    public e_2 a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** into(view). */
    public void a(final ImageView view) {
        view.setImageDrawable(placeholder);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(activity, uri);
                    frame = retriever.getFrameAtTime();
                    retriever.release();
                } catch (Exception e) {
                    // Not a readable video: the placeholder stays.
                }
                if (frame == null) return;
                final Bitmap cropped = ThumbnailUtils.extractThumbnail(frame, width, height);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(cropped);
                    }
                });
            }
        });
    }
}
