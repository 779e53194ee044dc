/*
 * A TextView counterpart of CustomFontEditTextView: after the AppCompatTextView constructor runs,
 * each constructor sets the typeface from FontUtil.getTypeface. That is the named asset when a
 * name is passed, and the resource default otherwise.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/**
 * A TextView in the app font.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
        setTypeface(FontUtil.getTypeface(context, null));
    }

    /**
     * The name is resolved under assets "fonts/" and cached by FontUtil. A null means the default
     * font.
     */
    public CustomFontTextView(Context context, String fontName) {
        super(context);
        setTypeface(FontUtil.getTypeface(context, fontName));
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtil.getTypeface(context, null));
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontUtil.getTypeface(context, null));
    }
}
