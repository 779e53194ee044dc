/*
 * Renders a flat list of Item rows in a RecyclerView, where each row's type, HEADER or CHILD,
 * picks both the layout and the view holder. getItemViewType returns that type, so
 * onCreateViewHolder and onBindViewHolder always agree on the holder class. Header rows show the
 * report name, a group name from the caller's userGroupDB map and a report count. Tapping the card
 * opens ReportFormOverallSummaryActivity with the report ids and the customer id given to the
 * constructor. Child rows show a formatted due date-time, and tapping the date opens
 * ReportDetailsActivity for that submission.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.HashMap;
import java.util.List;

public class ExpandableRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * One row: type selects HEADER or CHILD handling and bean supplies every value displayed or sent
   * in intents.
   */
  public static class Item {
    public int type;
    public WebformReportBean bean;
    /**
     * Here it only selects the header's icon: null shows the up icon, any list shows the review
     * icon; nothing in this adapter moves rows in or out of data.
     */
    public List<Item> invisibleChildren;
    public Item() {
    }
    public Item(int type, WebformReportBean bean) {
      this.type = type;
      this.bean = bean;
    }
  }
  /**
   * Customer id from the constructor, passed on as the "customer_id" extra when a header is
   * tapped.
   */
  private String guid;
  public static final int HEADER = 0;
  public static final int CHILD = 1;

  private List<Item> data;
  private Context _context;
  /**
   * Caller-supplied map from numeric group id to group name, read during header binding without
   * any database access.
   */
  HashMap<Integer,String> userGroupDB;
  public ExpandableRecyclerListAdapter(Context context, List<Item> data,String customer_id, HashMap<Integer,String> userGroupDB) {
    this._context = context;
    this.data = data;
    this.guid = customer_id;
    this.userGroupDB = userGroupDB;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final float scale = parent.getContext().getResources().getDisplayMetrics().density;
    View view = null;
    RecyclerView.ViewHolder holder = null;
    // Only HEADER and CHILD are handled, and viewType always comes from an Item's type through
    // getItemViewType.
    switch (viewType) {
      case HEADER:
        LayoutInflater inflater1 = (LayoutInflater) parent.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with parent and false gives the row the parent's layout params while leaving
        // the attaching to RecyclerView.
        view = inflater1.inflate(R.layout.customer_report_header_layout, parent, false);
        holder = new ListHeaderViewHolder(view);
        break;
      case CHILD:
        LayoutInflater inflater2 = (LayoutInflater) parent.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        view = inflater2.inflate(R.layout.customer_report_child_layout, parent, false);
        holder = new ListChildViewHolder(view);
        break;
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The item is final so the click listeners below capture this row's bean, not whatever the
    // holder shows later.
    final Item item = data.get(position);
    switch (item.type) {
      case HEADER:
        final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
        itemController.refferalItem = item;
        itemController.header_title.setText(item.bean.getReportName());
        // gid must be the text "null" or a decimal integer, since parsing is unguarded; a known id
        // shows its name and anything else clears the line.
        if(!item.bean.getGid().equals("null") && userGroupDB.get(Integer.parseInt(item.bean.getGid())) != null) {
          itemController.header_desc.setText(userGroupDB.get(Integer.parseInt(item.bean.getGid())));
        }else{
          // Clearing here keeps a recycled holder from showing the previous header's group name.
          itemController.header_desc.setText("");
        }
        // A zero count is shown as blank, e.g. 0 reports shows nothing while 5 shows "5".
        if(item.bean.getNoReports() == 0){
          itemController.noInstances.setText("");
        }else {
          itemController.noInstances.setText(String.valueOf(item.bean.getNoReports()));
        }

        if(position == 0){
          itemController.to_do_view.setVisibility(View.GONE);
        }else{
          itemController.to_do_view.setVisibility(View.GONE);
        }
        if (item.invisibleChildren == null) {

          itemController.btn_expand_toggle.setImageResource(R.drawable.ic_up_icon);
        } else {
          itemController.btn_expand_toggle.setImageResource(R.drawable.ic_review_icon);
        }
        // A new listener replaces the previous one on each bind, so a recycled card opens the row
        // now bound to it.
        itemController.cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(_context, ReportFormOverallSummaryActivity.class);
            intent.putExtra("rid", item.bean.getRid());
            intent.putExtra("nid", item.bean.getNid());
            // The "type" extra is always "0" from this adapter.
            intent.putExtra("type", "0");
            intent.putExtra("name", item.bean.getReportName());
            intent.putExtra("customer_id",guid);
            _context.startActivity(intent);
          }
        });
      break;
      case CHILD:
        final ListChildViewHolder itemController1 = (ListChildViewHolder) holder;
        itemController1.child_title.setText(InfogeonUtil.getDate(item.bean.getDueDateTime()));
        // Only the date text is clickable, not the whole child row.
        itemController1.child_title.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent graphIntent = new Intent(_context, ReportDetailsActivity.class);
            // Child extras send sid and nid as strings, while the header passes rid and nid as the
            // getter values.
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
    // The row's own type is the view type, which is how RecyclerView routes rows to the matching
    // holder.
    return data.get(position).type;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * All header view lookups run once when the holder is created and are reused on every bind.
   */
  private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
    public CustomFontTextView to_doButton;
    public CustomFontTextView doneButton;
    public TextView header_title;
    public TextView header_desc;
    public ImageView btn_expand_toggle;
    public LinearLayout to_do_view;
    public CardView cardView;
    public Item refferalItem;
    public TextView noInstances;

    public ListHeaderViewHolder(View itemView) {
      super(itemView);
      header_title = (TextView) itemView.findViewById(R.id.title);
      header_desc = (TextView) itemView.findViewById(R.id.description);
      btn_expand_toggle = (ImageView) itemView
              .findViewById(R.id.report_icon);
      to_doButton = (CustomFontTextView) itemView.findViewById(R.id.to_do_button);
      doneButton = (CustomFontTextView)itemView.findViewById(R.id.done_button);
      to_do_view = (LinearLayout) itemView.findViewById(R.id.to_do_done_view);
      cardView = (CardView)itemView.findViewById(R.id.card_view);
      noInstances = (TextView)itemView.findViewById(R.id.no_instances);
    }
  }

  /**
   * Holds the single date view of a child row.
   */
  private static class ListChildViewHolder extends RecyclerView.ViewHolder {
    public TextView child_title;
    public Item refferalItem;

    public ListChildViewHolder(View itemView) {
      super(itemView);
      child_title = (TextView) itemView.findViewById(R.id.instance);
    }
  }
}
