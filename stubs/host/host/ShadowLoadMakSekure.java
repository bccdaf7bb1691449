/*
 * Host stand-in for LoadMakSekure's native library, which hides the ad server's address: it loads
 * no library and answers the address of the ad-server stand-in from the "ads.server" system
 * property that the device setup sets.
 */
package host;

import bc.gn.video.mixer.MitUtils.LoadMakSekure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LoadMakSekure.class)
public class ShadowLoadMakSekure {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public String MitAdsService() {
        return System.getProperty("ads.server");
    }
}
