package garmevo.infogeonlib.InstantAlert;

import java.util.List;

/**
 * A parent row of ExpandableRecyclerAdapter: the child items shown under it when expanded.
 */
public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
