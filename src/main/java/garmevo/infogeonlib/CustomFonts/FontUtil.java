/*
 * Resolves typefaces from asset files under "fonts/", caches each one by name in a static map that
 * is never cleared, and applies the default one to a whole view tree. The CustomFont views call
 * getTypeface from their constructors with a name or null. overrideFonts walks an inflated layout.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import garmevo.infogeonlib.R;

/**
 * The app font: the asset "fonts/" + R.string.gotham_book, loaded once per name.
 */
public class FontUtil {

    /**
     * Maps a name to its loaded typeface. The map is static, so all views in the process share one
     * load per file.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    static Typeface getTypeface(Context context, String fontName) {
        if (fontName == null) {
            fontName = context.getResources().getString(R.string.gotham_book);
        }
        // The lock covers the lookup, the load and the put, so two threads asking for the same new
        // name load the file only once.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                } catch (Exception e) {
                    // A load failure is logged and Typeface.DEFAULT is cached under that name, so
                    // the failing file is not tried again.
                    e.printStackTrace();
                    typeface = Typeface.DEFAULT;
                }
                typefaces.put(fontName, typeface);
            }
            return typeface;
        }
    }

    /** Sets the app font on every TextView (buttons and edit texts included) under the given view. */
    public static void overrideFonts(Context context, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                overrideFonts(context, viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, null));
        }
    }
}
