/*
 * Stand-in for the support library's Fragment. Only the image loader's API names it (Glide.with
 * has an overload for it), so that calls to Glide compile; the app makes none.
 */
package android.support.v4.app;

public class Fragment {
}
