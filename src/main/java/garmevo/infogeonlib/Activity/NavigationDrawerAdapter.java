package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * Rows of the navigation drawer: the item name and its icon, the blue icon for the current
 * position.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> {

    Context context;
    List<NavigationDrawerItem> drawerItemList;
    int layoutResID;
    int currentPosition;

    public NavigationDrawerAdapter(Context context, int layoutResourceID, List<NavigationDrawerItem> listItems, int currentPosition) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        this.currentPosition = currentPosition;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResID, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
        CustomFontTextView name = (CustomFontTextView) view.findViewById(R.id.drawer_item_name);

        NavigationDrawerItem item = drawerItemList.get(position);
        name.setText(item.getItemName());
        if (position == currentPosition) {
            icon.setImageResource(item.getImgBlueResID());
        } else {
            icon.setImageResource(item.getImgResID());
        }
        return view;
    }
}
