/*
 * Stand-in for the support library's ActionBar, over the platform action bar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayShowHomeEnabled. */
    public void a(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    /** setDisplayHomeAsUpEnabled. */
    public void b(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** setTitle. */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
