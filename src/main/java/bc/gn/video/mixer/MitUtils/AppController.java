/*
 * Application subclass that exposes itself through a static instance. It lazily creates one Volley
 * request queue, and one image loader backed by a BitmapLruCache of default size. getInstance
 * returns null until onCreate has run.
 */
package bc.gn.video.mixer.MitUtils;

import android.app.Application;

import bc.gn.video.mixer.MitUtils.AdsGridServiceUtils.BitmapLruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
    public static final String TAG = "AppController";

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }


    /**
     * Tags every request with TAG so they can be cancelled together by that tag. The queue is
     * created on first use.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }




    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Ensures the queue exists first, since the image loader is built on it.
        this.getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance is usable only after the application object is created.
        instance = this;
    }



}
