package garmevo.infogeonlib.InstantAlert;

import garmevo.infogeonlib.POJO.InstantAlertDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day ("dd MMMM yyyy") of an alert thread and the alerts of that day.
 */
public class DateCategory implements ParentListItem {

    private String mName;
    private ArrayList<InstantAlertDataBean> mAlerts;

    public DateCategory(String name, ArrayList<InstantAlertDataBean> alerts) {
        mName = name;
        mAlerts = alerts;
    }

    public String getName() {
        return mName;
    }

    @Override
    public List<?> getChildItemList() {
        return mAlerts;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
