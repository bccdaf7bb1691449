/*
 * Fetches a list of promoted apps from a server whose base URL comes from the native LoadMakSekure
 * call, and hands the parsed list to a listener. Construction does all the work: it resolves the
 * URL, adopts the activity as listener when it implements OnAdsLoadedListener, and calls loadAds
 * when a network is reported. loadAds queues a one-time install report and then the ad request on
 * the shared Volley queue. The ad response flows through parseAds into notifyListener, while
 * sendClickCount posts a separate click report for a chosen package.
 */
package bc.gn.video.mixer.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bc.gn.video.mixer.MitUtils.AppController;
import bc.gn.video.mixer.MitUtils.LoadMakSekure;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {

    private ArrayList<AdItem> ads;
    /**
     * Holds the server's success flag from the last parsed response. notifyListener treats only 1
     * as success, and the value stays 0 if parsing fails before the flag is read.
     */
    private int resultCode = 0;
    private String updateResponse = "", clickedPackage = "", serverUrl = "";
    /**
     * TrendingAppActivity uses the same key in the same per-package preferences file, so whichever
     * class runs first marks the install as reported.
     */
    private static String installPrefKey = "install_pref";

    public OnAdsLoadedListener listener;
    Activity activity;
    private LoadMakSekure loader;

    public AdsLoader(Activity activity) {
        this.activity = activity;

        loader = new LoadMakSekure(activity);

        serverUrl = loader.MitAdsService();

        ads = new ArrayList<>();
        setListener(listener);

        // Only an activity that implements the interface becomes the listener here. Volley
        // delivers the response later on the main thread, so a caller can still call setListener
        // after construction.
        if (activity instanceof OnAdsLoadedListener) {
            this.listener = (OnAdsLoadedListener) activity;
        }

        // Without a reported network nothing is requested, and a caller can run loadAds later
        // itself.
        if (ConsentChecker.isNetworkAvailable())
        {
            loadAds();
        }
    }

    /**
     * Receives the loader's own list, and only after at least one ad was parsed from a successful
     * response.
     */
    public interface OnAdsLoadedListener {
        public void onAdsLoaded(ArrayList<AdItem> ads);
    }

    /**
     * Expects a JSON object with an integer "success" and, when it equals 1, a "data" array of
     * objects that each carry app_name, package_name and app_icon strings. For example, success 1
     * with two data objects appends two AdItem entries and notifies with a two-element list.
     * {"success":0} appends nothing and does not call the listener.
     */
    private void parseAds(String response) {
        try {
            JSONObject json = new JSONObject(response);
            resultCode = json.getInt("success");
            if (resultCode == 1) {
                JSONArray adsArray = json.getJSONArray("data");
                // Each item is appended to the existing list, so a second response adds to the
                // earlier entries rather than replacing them.
                for (int i = 0; i < adsArray.length(); i++) {
                    JSONObject adJson = adsArray.getJSONObject(i);
                    String app_name = adJson.getString("app_name");
                    String package_name = adJson.getString("package_name");
                    String app_icon = adJson.getString("app_icon");

                    AdItem item = new AdItem();
                    item.setAppName(app_name);
                    item.setPackageName(package_name);
                    item.setIconUrl(app_icon);

                    ads.add(item);
                    // Runs once per item, so AdItem.items points at this list only after the first
                    // item is added. An empty data array leaves it unchanged.
                    AdItem.setItems(ads);
                }
            }
        } catch (JSONException e) {
            // A missing key or malformed entry stops the loop here. Items already appended stay in
            // the list, and notifyListener still runs below.
            e.printStackTrace();
        }
        notifyListener();
    }

    /**
     * Returns the flag as it was before this call and stores true when it was unset. The first
     * call therefore returns false and later ones return true. The flag is written before any
     * report request is queued.
     */
    private boolean isInstallReported() {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installReported = preferences.getBoolean(installPrefKey, false);
        if (!installReported) {
            preferences.edit().putBoolean(installPrefKey, true).apply();
        }
        return installReported;
    }

    private void notifyListener() {
        // Needs both the success code and a non-empty list. For example, success 1 with an empty
        // data array does not call the listener.
        boolean adsLoaded = (resultCode == 1 && ads.size() > 0);
        if (adsLoaded && ads != null) {
            listener.onAdsLoaded(ads);
        }
    }

    /**
     * Posts the app's package name and ad type "1" as form fields, and the response is parsed on
     * the main thread where Volley delivers it. Errors are only logged and leave the list
     * untouched.
     */
    private void fetchAds() {
        try {
            // Plain concatenation, so the base URL must already end with a slash to form a path
            // below it.
            String getAdUrl = serverUrl + "getad.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getAdUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "1");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            // Catches failures while building or queuing the request. Network failures reach the
            // error listener instead.
            e.printStackTrace();
        }
    }


    /**
     * Records this install by posting the package name. The reply is kept in updateResponse, and
     * errors are ignored.
     */
    private void sendDownloadCount() {
        try {
            String countUrl = serverUrl + "updatedownloadcount.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, countUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    updateResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When due, the install report is queued before the ad request. Both run asynchronously, so
     * their replies may arrive in either order.
     */
    public void loadAds() {
        if (!isInstallReported()) {
            sendDownloadCount();
        }
        fetchAds();
    }

    /**
     * Replaces any listener, including an activity adopted in the constructor. Set it before the
     * ad response arrives to receive that response.
     */
    public void setListener(OnAdsLoadedListener listener) {
        this.listener = listener;
    }


    /**
     * Posts this app's package and the clicked package as a click report. It neither opens the app
     * nor touches the ad list.
     */
    public void sendClickCount(final String clickedPackage) {
        // getParams reads the parameter, not the field, so each request's body keeps its own
        // package even when Volley builds it after a later click.
        this.clickedPackage = clickedPackage;
        try {
            String countUrl = serverUrl + "updatecount.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, countUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    updateResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", clickedPackage);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
