/*
 * A LinearLayoutManager subclass with only the (context, orientation, reverseLayout) constructor,
 * which it passes through unchanged.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager of the app's lists.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
