/*
 * Plain data holder for one promoted app entry: its display name, package name and icon URL, each
 * defaulting to an empty string. The static items field holds whatever list a parser last passed
 * to setItems.
 */
package bc.gn.video.mixer.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem {
    String appName = "";
    String packageName = "";
    String iconUrl = "";

    public static ArrayList<AdItem> items = new ArrayList<AdItem>();

    /**
     * Stores the given list reference itself, so later additions to that list show through items.
     */
    public static void setItems(ArrayList<AdItem> ads) {
        items = ads;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
