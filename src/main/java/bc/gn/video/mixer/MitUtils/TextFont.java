/*
 * Uses the same mechanism as AdsTextFont but a different bundled font asset, so only instances
 * inflated with attributes change typeface.
 */
package bc.gn.video.mixer.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import bc.gn.video.mixer.R;

/**
 * <p>
 * It changes your default font family to your custom font
 * </p>
 */
public class TextFont extends AppCompatTextView {

    public TextFont(final Context context) {
        super(context);
        this.applyFont(null);
    }

    public TextFont(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyFont(attrs);
    }

    public TextFont(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont(attrs);
    }

    /**
     * Returns early for views built in code. Every other instance gets the same asset font, since
     * no styled attribute value is read, and a missing asset makes createFromAsset throw during
     * inflation.
     */
    private void applyFont(AttributeSet attrs) {
        if (null == attrs) {
            return;
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MyMainTextView);
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "Gilroy-ExtraBold.ttf");
            setTypeface(typeface);
            typedArray.recycle();
        }
    }

}
