package bc.gn.video.mixer;

/**
 * The styleables that the app's custom views read, declared in res/values/attrs.xml.
 */
public class AppStyles {

    public static class Styleable {
        public static final int[] MyMainTextView = R.styleable.MyMainTextView;
    }
}
