/*
 * Feeds an expandable list whose parent rows are DateCategory headers and whose child rows are
 * InstantAlertDataBean alerts. Each create callback inflates a fixed layout for its row kind and
 * wraps it in the matching holder. Each bind callback casts the list item to its expected type and
 * passes it to that holder's bind, which does all the drawing.
 */
package garmevo.infogeonlib.InstantAlert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;

import java.util.List;

public class DateCategoryAdapter extends ExpandableRecyclerAdapter<DateCategoryViewHolder, DatesViewHolder> {

    /**
     * Built once from the constructor's context and reused for every row, so rows are inflated
     * against that context.
     */
    private LayoutInflater mInflator;

    /**
     * Primary constructor.
     *
     * @param context        context used to inflate the item layouts
     * @param parentItemList List of all parents to be displayed in the RecyclerView that this
     *                       adapter is linked to
     */
    public DateCategoryAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public DateCategoryViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // attachToRoot is false because the RecyclerView attaches the returned row itself; the
        // parent is passed only so layout params resolve.
        View dateHeaderView = mInflator.inflate(R.layout.movie_category_view, parentViewGroup, false);
        return new DateCategoryViewHolder(dateHeaderView);
    }

    @Override
    public DatesViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View alertView = mInflator.inflate(R.layout.movies_view, childViewGroup, false);
        return new DatesViewHolder(alertView);
    }

    @Override
    public void onBindParentViewHolder(DateCategoryViewHolder dateViewHolder, int position, ParentListItem parentListItem) {
        // The cast throws ClassCastException if the parent list holds anything other than
        // DateCategory.
        DateCategory dateCategory = (DateCategory)parentListItem;
        dateViewHolder.bind(dateCategory);
    }

    @Override
    public void onBindChildViewHolder(DatesViewHolder alertViewHolder, int position, Object childListItem) {
        // Every child object must be an InstantAlertDataBean, or this cast throws
        // ClassCastException.
        InstantAlertDataBean alert = (InstantAlertDataBean) childListItem;
        alertViewHolder.bind(alert);
    }
}
