/*
 * Shows report groups and their dated instances in an ExpandableListView, from two LinkedHashMaps
 * keyed by group position: one holds each group's header bean and the other its child beans. Every
 * lookup passes the position itself as the map key, so both maps must hold keys 0..n-1. The group
 * count comes only from the header map, so the child map needs an entry for each of those keys.
 * Group rows show title, periodic type name and child count, and child rows show a formatted due
 * date with a push-up animation.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Group position to that group's children in display order; getChildrenCount and the count
     * label both read this list's size.
     */
    private LinkedHashMap<Integer, List<ReportListBean>> _listDataChild;
    /**
     * Group position to header bean; its size alone decides how many groups the list asks for.
     */
    private LinkedHashMap<Integer, ReportListBean> _newListDataHeader;

    public ExpandableListAdapter(Context context,
                                 LinkedHashMap<Integer, List<ReportListBean>> listDataChild,
                                 LinkedHashMap<Integer,ReportListBean> newListDataHeader) {
        this._context = context;
        this._listDataChild = listDataChild;
        this._newListDataHeader = newListDataHeader;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The position is used as a map key, not as an iteration index: with keys 0,1,2 group 1
        // resolves, but with keys 5,7 get(0) returns null and the call throws.
        return this._listDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain indexes and repeat across groups (child 0 of every group has id 0), which
        // is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Rows are inflated only when the list has no recycled view to reuse; inflating with a
        // null parent drops the root's layout_* attributes.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.activity_periodic_list_instance_child, null);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.instance);
        txtListChild.setText(InfogeonUtil.getDate(this._listDataChild.get(groupPosition).get(childPosition).getDueDate()));

        // A fresh animation is loaded and started on every bind, including recycled rows, so
        // scrolling back to a child replays it.
        Animation animation = AnimationUtils.loadAnimation(_context, (lastPosition < childPosition) ? R.anim.animation_push_up : R.anim.animation_push_up);
        convertView.startAnimation(animation);
        lastPosition = childPosition;
        return convertView;
    }
    /**
     * Index of the last child bound, across all groups; starts at -1 before any child is drawn.
     */
    int lastPosition = -1;

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._newListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._newListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.activity_periodic_list_name_parent, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.title);
        TextView occurrenceType = (TextView) convertView.findViewById(R.id.occurrence_type);
        TextView noInstances  = (TextView) convertView.findViewById(R.id.no_instances);
        // The title is trimmed for display, so it must not be null here.
        lblListHeader.setText(this._newListDataHeader.get(groupPosition).getTitle().trim());
        occurrenceType.setText(InfogeonUtil.getPeriodicTypeNameByNumber(this._newListDataHeader.get(groupPosition).getPeriodicType()));
        // The label is the child list's size, e.g. a group with 3 instances shows "3" and an empty
        // list shows "0".
        noInstances.setText(String.valueOf(this._listDataChild.get(groupPosition).size()));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list not to rely on ids across data changes, which matches the
        // position-based ids above.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on child rows reach the list's child click handling.
        return true;
    }
}
