/*
 * Base view holder for child rows; it only hands the row view to RecyclerView.ViewHolder.
 */
package garmevo.infogeonlib.InstantAlert;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 重写类作为子项使用
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

}
