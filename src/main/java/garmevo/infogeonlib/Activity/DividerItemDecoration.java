/*
 * Adds the same bottom offset, in pixels given to the constructor, below every item of a
 * RecyclerView. It sets no left, top or right offset.
 */
package garmevo.infogeonlib.Activity;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;
    private final int mVerticalSpaceHeight;

    public DividerItemDecoration(int mVerticalSpaceHeight) {
        this.mVerticalSpaceHeight = mVerticalSpaceHeight;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Applied to every item, including the last.
        outRect.bottom = mVerticalSpaceHeight;
    }

}
