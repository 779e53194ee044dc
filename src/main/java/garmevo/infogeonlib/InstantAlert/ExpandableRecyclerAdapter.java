/*
 * Flattens a parent list into RecyclerView rows: one row per parent, followed by a row per child
 * when that parent's expanded flag is set. rebuild() recomputes the two parallel row lists from
 * the parent list and the flags. Each state change (toggle, expand, collapse, restore, outside
 * refresh) calls it and then notifyDataSetChanged. Taps arrive through the listener the adapter
 * installs on each parent holder, and the optional ExpandCollapseListener is told of each expand
 * or collapse afterwards.
 */
package garmevo.infogeonlib.InstantAlert;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of parent rows (ParentListItem) each followed, when expanded, by its
 * children. It keeps the caller's parent list itself: the caller may refill that list in place
 * and then call notifyParentItemChanged, and the rows are rebuilt from it. Expanded state is kept
 * per parent position.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentListItemExpandCollapseListener {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Bundle key for the expanded flags, which are saved as a boolean array indexed by parent
     * position.
     */
    private static final String EXPANDED_STATE_MAP = "ExpandableRecyclerAdapter.ExpandedStateMap";

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    private final List<? extends ParentListItem> mParentItemList;
    /**
     * Indexed by parent position, not by row; it only grows to match the parent list, and each new
     * entry takes that parent's isInitiallyExpanded value.
     */
    private final ArrayList<Boolean> mExpanded = new ArrayList<Boolean>();
    // one entry per row: the parent index for a parent row, else the child object
    private final List<Object> mItemList = new ArrayList<Object>();
    /**
     * -1 marks a parent row; otherwise the entry is the child row's parent index. Example: parents
     * A (expanded, children a1, a2) and B (collapsed) give mItemList [0, a1, a2, 1] and
     * mParentOfRow [-1, 0, 0, -1], which is four rows.
     */
    private final List<Integer> mParentOfRow = new ArrayList<Integer>();
    private ExpandCollapseListener mExpandCollapseListener;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        rebuild();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    private void rebuild() {
        while (mExpanded.size() < mParentItemList.size()) {
            mExpanded.add(mParentItemList.get(mExpanded.size()).isInitiallyExpanded());
        }
        mItemList.clear();
        mParentOfRow.clear();
        for (int i = 0; i < mParentItemList.size(); i++) {
            mItemList.add(i);
            mParentOfRow.add(-1);
            List<?> children = mParentItemList.get(i).getChildItemList();
            // Children are added only for an expanded parent with a non-null list, so a null list
            // shows the parent row alone.
            if (mExpanded.get(i) && children != null) {
                for (Object child : children) {
                    mItemList.add(child);
                    mParentOfRow.add(i);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mParentOfRow.get(position) == -1 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH pvh = onCreateParentViewHolder(viewGroup);
            // Hooks this holder's taps to onParentListItemToggled; child holders get no such hook.
            pvh.mParentListItemExpandCollapseListener = this;
            return pvh;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mParentOfRow.get(position) == -1) {
            onBindParentViewHolder((PVH) holder, position, mParentItemList.get((Integer) mItemList.get(position)));
        } else {
            onBindChildViewHolder((CVH) holder, position, mItemList.get(position));
        }
    }

    @Override
    public void onParentListItemToggled(int position) {
        // Only parent holders call this, so the row holds a parent index, never a child.
        int parentIndex = (Integer) mItemList.get(position);
        if (mExpanded.get(parentIndex)) {
            collapseParent(parentIndex);
        } else {
            expandParent(parentIndex);
        }
    }

    /** Expands the parent at that index of the parent list. */
    public void expandParent(int parentIndex) {
        if (parentIndex < 0 || parentIndex >= mParentItemList.size()) {
            return;
        }
        // The first rebuild grows mExpanded for parents added since the last rebuild, so the set
        // has an entry at parentIndex; the second rebuild lays out the rows with the new flag.
        rebuild();
        mExpanded.set(parentIndex, true);
        rebuild();
        notifyDataSetChanged();
        if (mExpandCollapseListener != null) {
            mExpandCollapseListener.onListItemExpanded(parentIndex);
        }
    }

    /**
     * Same steps as expandParent with the flag cleared; a parent that is already collapsed is
     * still redrawn and reported.
     */
    public void collapseParent(int parentIndex) {
        if (parentIndex < 0 || parentIndex >= mParentItemList.size()) {
            return;
        }
        rebuild();
        mExpanded.set(parentIndex, false);
        rebuild();
        notifyDataSetChanged();
        if (mExpandCollapseListener != null) {
            mExpandCollapseListener.onListItemCollapsed(parentIndex);
        }
    }

    /** The parent list (or that parent's children) changed: the rows are rebuilt from it. */
    public void notifyParentItemChanged(int parentIndex) {
        // Rebuilds all rows from the current parent list, not only the given parent's, so parents
        // appended in place also appear.
        rebuild();
        notifyDataSetChanged();
    }

    public void onSaveInstanceState(Bundle savedInstanceStateBundle) {
        boolean[] expanded = new boolean[mExpanded.size()];
        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = mExpanded.get(i);
        }
        savedInstanceStateBundle.putBooleanArray(EXPANDED_STATE_MAP, expanded);
    }

    public void onRestoreInstanceState(Bundle savedInstanceStateBundle) {
        // A missing bundle or key leaves the flags untouched; a saved array shorter than the
        // parent list is padded by rebuild from isInitiallyExpanded.
        if (savedInstanceStateBundle == null || savedInstanceStateBundle.getBooleanArray(EXPANDED_STATE_MAP) == null) {
            return;
        }
        boolean[] expanded = savedInstanceStateBundle.getBooleanArray(EXPANDED_STATE_MAP);
        mExpanded.clear();
        for (boolean e : expanded) {
            mExpanded.add(e);
        }
        rebuild();
        notifyDataSetChanged();
    }
}
