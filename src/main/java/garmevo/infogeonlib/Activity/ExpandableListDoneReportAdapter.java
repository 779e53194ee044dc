/*
 * Shows completed webform reports grouped in an ExpandableListView, from two LinkedHashMaps keyed
 * by group position that must share keys 0..n-1. Child rows show each report's formatted due
 * date-time and play a push-up animation on every bind. A group row shows the report name, a
 * second line and the instance count. The second line is the periodic type name, or, when that
 * name is empty, the user group name looked up in the local database from the header's gid. A
 * database handler is created per adapter and is used only for that lookup.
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

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class ExpandableListDoneReportAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private LinkedHashMap<Integer, List<WebformReportBean>> _listDataChild;
    private LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    /**
     * Opened in the constructor and used only by getGroupName during group binding.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    public ExpandableListDoneReportAdapter(Context context,
                                           LinkedHashMap<Integer, List<WebformReportBean>> listDataChild,
                                           LinkedHashMap<Integer, WebformReportBean> newListDataHeader) {
        this._context = context;
        this._listDataChild = listDataChild;
        this._newListDataHeader = newListDataHeader;
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(_context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Map lookup by position as key; a missing group key yields null and the call throws.
        return this._listDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Rows are inflated only when no recycled view is passed in; otherwise the old row is
        // rebound.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.activity_periodic_list_instance_child, null);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.instance);
        // Unlike the periodic list, children display the bean's due date-time value.
        txtListChild.setText(InfogeonUtil.getDate(this._listDataChild.get(groupPosition).get(childPosition).getDueDateTime()));

        Animation animation = AnimationUtils.loadAnimation(_context, (lastPosition < childPosition) ? R.anim.animation_push_up : R.anim.animation_push_up);
        convertView.startAnimation(animation);
        lastPosition = childPosition;
        return convertView;
    }
    /**
     * Child index of the last bind across all groups, -1 until the first child is drawn.
     */
    int lastPosition = -1;

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no children list in the map throws here instead of reporting zero.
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
        lblListHeader.setText(this._newListDataHeader.get(groupPosition).getReportName());
        // A recycled row may have been hidden by a failed group-name lookup, so visibility is
        // restored before each bind.
        occurrenceType.setVisibility(View.VISIBLE);

        // An empty periodic type name marks a report with no schedule; for those the user group
        // name is shown instead.
        if(InfogeonUtil.getPeriodicTypeNameByNumber(_newListDataHeader.get(groupPosition).getPeriodicType()).equals(""))
        {
            try {

                // The gid string must parse as an integer: a value such as "null" throws, and any
                // exception from parsing or the lookup hides the line.
                occurrenceType.setText(getGroupName(Integer.parseInt(this._newListDataHeader.get(groupPosition).getGid())));
            }catch(Exception e){
                occurrenceType.setVisibility(View.GONE);}
        }else{
            // The type name is computed a second time here rather than reused from the check
            // above.
            occurrenceType.setText(InfogeonUtil.getPeriodicTypeNameByNumber(this._newListDataHeader.get(groupPosition).getPeriodicType()));
        }
        // Shows the group's child count, e.g. "4" for four completed instances.
        noInstances.setText(String.valueOf(this._listDataChild.get(groupPosition).size()));
        // The count colour is set on every bind, so recycled rows always show it in black.
        noInstances.setTextColor(_context.getResources().getColor(R.color.black));

        return convertView;
    }
    /**
     * Queries user-group rows for the id on each group bind and returns the first row's name, or
     * "" when none match, which leaves an empty but visible line.
     */
    String getGroupName(Integer groupId)
    {
        List<UserGroupBean> userGroupBeanList = infogeonDatabaseHandler.getUserGroupData(groupId);
        return userGroupBeanList.size()> 0 ? userGroupBeanList.get(0).getGroupName() : "";
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so the list delivers child click events.
        return true;
    }
}
