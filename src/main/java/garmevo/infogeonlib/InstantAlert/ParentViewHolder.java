/*
 * Base holder for parent rows: it registers itself as its view's click listener and forwards the
 * tapped row's adapter position to a listener that the adapter sets.
 */
package garmevo.infogeonlib.InstantAlert;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A parent row's holder: a tap on the row expands or collapses its children (see
 * ExpandableRecyclerAdapter).
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    interface ParentListItemExpandCollapseListener {
        void onParentListItemToggled(int position);
    }

    ParentListItemExpandCollapseListener mParentListItemExpandCollapseListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap when no listener is set yet or while the row has no adapter position
        // (NO_POSITION).
        if (mParentListItemExpandCollapseListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            mParentListItemExpandCollapseListener.onParentListItemToggled(getAdapterPosition());
        }
    }
}
