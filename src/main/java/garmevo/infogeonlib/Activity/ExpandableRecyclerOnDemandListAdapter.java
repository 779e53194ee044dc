/*
 * Renders a flat list of Item rows for on-demand reports in a RecyclerView, using the same HEADER
 * and CHILD scheme as the other recycler adapter. Here the header's group name is read from the
 * local database on each bind rather than from a map the caller supplies. Each row's type is
 * returned by getItemViewType, so creation and binding pick matching layouts and holders. Header
 * rows use the expandable-list parent layout and open ReportFormOverallSummaryActivity without a
 * customer id. Child rows use the instance layout and open ReportDetailsActivity.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.List;

public class ExpandableRecyclerOnDemandListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * One row: type picks the layout and holder, and bean provides all displayed text and intent
   * extras.
   */
  public static class Item {
    public int type;
    public WebformReportBean bean;
    /**
     * Read only to choose the header icon; a null list shows the up icon.
     */
    public List<Item> invisibleChildren;
    public Item() {
    }
    public Item(int type, WebformReportBean bean) {
      this.type = type;
      this.bean = bean;
    }
  }

  public static final int HEADER = 0;
  public static final int CHILD = 1;
  private Context _context;
  private List<Item> data;
  /**
   * Created in the constructor; getGroupName queries it on the UI thread each time a header is
   * bound.
   */
  InfogeonDatabaseHandler infogeonDatabaseHandler;
  public ExpandableRecyclerOnDemandListAdapter(Context context, List<Item> data) {
    this._context = context;
    this.data = data;
    infogeonDatabaseHandler = new InfogeonDatabaseHandler(_context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final float scale = parent.getContext().getResources().getDisplayMetrics().density;
    View view = null;
    RecyclerView.ViewHolder holder = null;
    switch (viewType) {
      case HEADER:
        LayoutInflater inflater1 = (LayoutInflater) parent.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Headers reuse the parent layout of the expandable lists, so the description goes into
        // its occurrence_type view.
        view = inflater1.inflate(R.layout.activity_periodic_list_name_parent, parent, false);
        holder = new ListHeaderViewHolder(view);
        break;
      case CHILD:
        LayoutInflater inflater2 = (LayoutInflater) parent.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        view = inflater2.inflate(R.layout.activity_periodic_list_instance_child, parent, false);
        holder = new ListChildViewHolder(view);
        break;
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Final so the click listeners capture this row's bean.
    final Item item = data.get(position);
    switch (item.type) {
      case HEADER:
        final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
        itemController.refferalItem = item;
        itemController.header_title.setText(item.bean.getReportName());
        // The text "null" means no group; any other gid is parsed with no guard and looked up in
        // the database, and a gid with no row gives an empty line.
        if(!item.bean.getGid().equals("null")) {
          itemController.header_desc.setText(getGroupName(Integer.parseInt(item.bean.getGid())));
        }else{
          itemController.header_desc.setText("");
        }
        // Unlike the customer list, a zero count is shown as "0".
        itemController.noInstances.setText(String.valueOf(item.bean.getNoReports()));
        if (item.invisibleChildren == null) {

          itemController.btn_expand_toggle.setImageResource(R.drawable.ic_up_icon);
        } else {
          itemController.btn_expand_toggle.setImageResource(R.drawable.ic_review_icon);
        }
        // A fresh listener on each bind ties the card to the row now bound to this holder.
        itemController.cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(_context, ReportFormOverallSummaryActivity.class);
            // No customer_id extra is sent from this adapter, only rid, nid, type and name.
            intent.putExtra("rid", item.bean.getRid());
            intent.putExtra("nid", item.bean.getNid());
            intent.putExtra("type", "0");
            intent.putExtra("name", item.bean.getReportName());
            _context.startActivity(intent);
          }
        });

        break;
      case CHILD:
        final ListChildViewHolder itemController1 = (ListChildViewHolder) holder;
        // The child shows the bean's due date-time, formatted by InfogeonUtil.getDate.
        itemController1.child_title.setText(InfogeonUtil.getDate(item.bean.getDueDateTime()));
        itemController1.child_title.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent graphIntent = new Intent(_context, ReportDetailsActivity.class);
            // sid and nid are passed as strings, e.g. sid 42 becomes "42".
            graphIntent.putExtra("sid", String.valueOf(item.bean.getSid()));
            graphIntent.putExtra("nid", String.valueOf(item.bean.getNid()));
            graphIntent.putExtra("type", "0");
            graphIntent.putExtra("name", item.bean.getReportName());
            _context.startActivity(graphIntent);
          }
        });


        break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The row's type is its view type, which routes it to the matching holder.
    return data.get(position).type;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView header_title;
    public TextView header_desc;
    public ImageView btn_expand_toggle;
    public CardView cardView;
    public Item refferalItem;
    public TextView noInstances;

    public ListHeaderViewHolder(View itemView) {
      super(itemView);
      header_title = (TextView) itemView.findViewById(R.id.title);
      // In this layout the group name appears where the periodic lists show the occurrence type.
      header_desc = (TextView) itemView.findViewById(R.id.occurrence_type);
      btn_expand_toggle = (ImageView) itemView
              .findViewById(R.id.report_icon);
      cardView = (CardView)itemView.findViewById(R.id.card_view);
      noInstances = (TextView)itemView.findViewById(R.id.no_instances);
    }
  }

  private static class ListChildViewHolder extends RecyclerView.ViewHolder {
    public TextView child_title;
    public Item refferalItem;

    public ListChildViewHolder(View itemView) {
      super(itemView);
      child_title = (TextView) itemView.findViewById(R.id.instance);
    }
  }
  /**
   * Returns the first matching row's group name, or "" when the query returns no rows.
   */
  String getGroupName(Integer groupId)
  {
    List<UserGroupBean> userGroupBeanList = infogeonDatabaseHandler.getUserGroupData(groupId);
    return userGroupBeanList.size()> 0 ? userGroupBeanList.get(0).getGroupName() : "";
  }
}
