/*
 * Holds two static text values: a developer store page address and a credit line pointing at this
 * app's own store listing.
 */
package bc.gn.video.mixer.MitUtils.AdsGridServiceUtils;

public class AdsConstants {

    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    public static String creditText = "Created via - https://play.google.com/store/apps/details?id=bc.gn.video.mixer";
}
