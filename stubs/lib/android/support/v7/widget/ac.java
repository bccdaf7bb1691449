/*
 * Stand-in for the support library's AppCompatTextView under its obfuscated name: a TextView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ac extends TextView {
    public ac(Context context) {
        super(context);
    }

    public ac(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ac(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
