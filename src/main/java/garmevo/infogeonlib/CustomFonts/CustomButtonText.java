/*
 * A button whose three constructors each set the typeface from FontUtil.getTypeface(context,
 * null), so the app font applies whether the button is built in code or inflated from a layout.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatButton;

/**
 * A Button in the app font.
 */
public class CustomButtonText extends AppCompatButton {

    public CustomButtonText(Context context) {
        super(context);
        setTypeface(FontUtil.getTypeface(context, null));
    }

    public CustomButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout inflation uses this constructor. The typeface is set after super, so it replaces
        // any typeface given in the XML.
        setTypeface(FontUtil.getTypeface(context, null));
    }

    public CustomButtonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontUtil.getTypeface(context, null));
    }
}
