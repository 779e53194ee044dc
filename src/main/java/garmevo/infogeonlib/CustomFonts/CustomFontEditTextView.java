/*
 * An AppCompatEditText whose every constructor, once the superclass has applied any XML
 * attributes, replaces the typeface with one from FontUtil.getTypeface: the named asset for the
 * String constructor, and the resource default for the others.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatEditText;

/**
 * An EditText in the app font.
 */
public class CustomFontEditTextView extends AppCompatEditText {

    public CustomFontEditTextView(Context context) {
        super(context);
        setTypeface(FontUtil.getTypeface(context, null));
    }

    /**
     * fontName is a file name under the assets folder "fonts/". A null gives the same default font
     * as the other constructors.
     */
    public CustomFontEditTextView(Context context, String fontName) {
        super(context);
        setTypeface(FontUtil.getTypeface(context, fontName));
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtil.getTypeface(context, null));
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontUtil.getTypeface(context, null));
    }
}
