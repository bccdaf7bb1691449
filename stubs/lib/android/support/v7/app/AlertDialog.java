/*
 * Stand-in for the support library's AlertDialog and its Builder (short names as called), over
 * the platform AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setTitle. */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setTitle from a string resource. */
        public Builder a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setMessage. */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setCancelable. */
        public Builder a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** setPositiveButton. */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton. */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /** create. */
        public AlertDialog b() {
            return new AlertDialog(builder.create());
        }
    }
}
