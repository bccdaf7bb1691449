/*
 * Loads a native library on first use; its one native method returns a string that callers use as
 * the ad server's base URL.
 */
package bc.gn.video.mixer.MitUtils;

import android.content.Context;

public class LoadMakSekure {

    Context context;

    static {
        System.loadLibrary("MakSekure");
    }
    public  LoadMakSekure(Context context)
    {
        this.context = context;
    }

    public native String MitAdsService();


}
