/*
 * Screen that shows promoted apps in a grid and reports clicks on them. onCreate sets up the views
 * and the server base URL from the native LoadMakSekure call. When a network is reported it starts
 * loadAds; otherwise it shows the no-connection layout. The ad response is parsed into the ads
 * list, and showAds installs an AdsGridAdapter over that list. Tapping a cell posts a click report
 * and opens the package through AppLauncher. All requests share the AppController Volley queue,
 * and replies arrive on the main thread, where the views are changed.
 */
package bc.gn.video.mixer.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bc.gn.video.mixer.MitUtils.AppController;
import bc.gn.video.mixer.MitUtils.AppLauncher;
import bc.gn.video.mixer.MitUtils.LoadMakSekure;
import bc.gn.video.mixer.R;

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

public class TrendingAppActivity extends AppCompatActivity {

    /**
     * Same object as this, set in onCreate. The helpers use it for preferences, the package name
     * and the adapter's context.
     */
    private Activity activity;
    private GridView gridView;
    private ArrayList<AdItem> ads;
    /**
     * Success flag from the last parsed response; showAds acts only when it is 1.
     */
    private int resultCode = 0;
    private String updateResponse = "", clickedPackage = "", serverUrl = "";
    /**
     * AdsLoader uses the same key in the same per-package preferences file, so whichever class
     * runs first marks the install as reported.
     */
    private static String installPrefKey = "install_pref";

    private  LoadMakSekure loader;
    LinearLayout adsTextLayout;


    /**
     * Turns a {"success":1,"data":[...]} reply into AdItem entries appended to ads, then always
     * calls showAds, even after a parse failure. For example, a data array of three objects adds
     * three entries, and because success is 1 the grid gets three cells.
     */
    private void parseAds(String response) {
        try {
            JSONObject json = new JSONObject(response);
            resultCode = json.getInt("success");
            if (resultCode == 1) {
                JSONArray adsArray = json.getJSONArray("data");
                for (int i = 0; i < adsArray.length(); i++) {
                    JSONObject adJson = adsArray.getJSONObject(i);
                    String app_name = adJson.getString("app_name");
                    String package_name = adJson.getString("package_name");
                    String app_icon = adJson.getString("app_icon");

                    AdItem item = new AdItem();
                    item.setAppName(app_name);
                    item.setPackageName(package_name);
                    item.setIconUrl(app_icon);

                    // Appends to the list created in onCreate, which is the same list the grid
                    // adapter receives.
                    ads.add(item);
                    // Publishes the list reference through AdItem.items once the first item is
                    // parsed.
                    AdItem.setItems(ads);
                }
            }
        } catch (JSONException e) {
            // A missing field stops parsing at that entry, and the entries already added are still
            // shown.
            e.printStackTrace();
        }
        showAds();
    }


    /**
     * Queues the install report when due, then the ad request; neither waits for the other.
     */
    private void loadAds() {
        if (!isInstallReported()) {
            sendDownloadCount();
        }
        fetchAds();
    }

    /**
     * Reads and sets the flag in one step. The first call while the flag is unset returns false
     * and stores true, so the download count is sent only then.
     */
    private boolean isInstallReported() {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean installReported = preferences.getBoolean(installPrefKey, false);
        if (!installReported) {
            preferences.edit().putBoolean(installPrefKey, true).apply();
        }
        return installReported;
    }

    /**
     * Same request shape as AdsLoader.fetchAds but with ad type "4". Errors are only logged, which
     * leaves the grid as it was.
     */
    private void fetchAds() {
        try {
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
                    params.put("adtype", "4");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless success is 1, at least one ad exists and the grid view was found. In
     * that case it makes the grid and the text layout visible and builds a new adapter. Each call
     * replaces both the adapter and the click listener.
     */
    private void showAds() {
        boolean adsLoaded = (resultCode == 1 && ads.size() > 0);
        if (adsLoaded && gridView != null) {
            gridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, ads);
            gridView.setAdapter(adapter);
            // The clicked position indexes ads, the same list the adapter shows, so the tapped
            // cell and the reported package match.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    String appPackage = ads.get(position).getPackageName();
                    // The click report is queued before the package is opened and does not wait
                    // for a reply.
                    sendClickCount(appPackage);
                    AppLauncher.openPackage(activity, appPackage);
                }
            });
        }
    }


    /**
     * Records this install by posting the package name. The reply is stored in updateResponse, and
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
     * Posts this app's package and the clicked one; showAds calls it on every cell tap.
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


    /**
     * Order matters here: serverUrl and ads must be set before loadAds, because fetchAds reads the
     * URL and parseAds appends to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trendind_app);

        activity = this;

        loader = new LoadMakSekure(activity);

        // Calls into the native library, which LoadMakSekure loads when the class is first used.
        serverUrl = loader.MitAdsService();

        ImageView btn_Adsback = (ImageView) findViewById(R.id.btn_Adsback);
        RelativeLayout connectionLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        adsTextLayout = (LinearLayout) findViewById(R.id.layout_adstext);
        gridView = (GridView) findViewById(R.id.ads_gridview);
        ads = new ArrayList<>();

        // Without a network no request is made, and the screen does not retry on its own.
        if (ConsentChecker.isNetworkAvailable())
        {
            connectionLayout.setVisibility(View.GONE);
            loadAds();
        }else
        {
            connectionLayout.setVisibility(View.VISIBLE);
        }

        btn_Adsback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only finishes this activity.
                finish();
            }
        });
    }
}
