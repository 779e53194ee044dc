/*
 * Shows submitted periodic reports as one flat list in which each HEADER item (one per report) is
 * followed by its CHILD items (one per submission). The caller builds that order in the list it
 * passes in, and the adapter keeps that same list rather than a copy. getItemViewType returns each
 * Item's type, onCreateViewHolder picks the header or child layout from it, and onBindViewHolder
 * fills the views from the item's WebformReportBean. Tapping a header opens
 * ReportFormOverallSummaryActivity for the report, and tapping a child opens ReportDetailsActivity
 * for that submission. Rows are never expanded or collapsed here; invisibleChildren only decides
 * each header's icon.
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

import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the list of submitted periodic reports, with the report instances shown under each report header.
 */
public class ExpandableRecyclerPeriodicDoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The hosting context.
     */
    private Context _context;

    /**
     * A list of items visible to the user.
     */
    private List<Item> data;


    /**
     * Maps a numeric group id to the text shown as a header's occurrence type. A header whose gid
     * is not in this map shows empty text.
     */
    HashMap<Integer,String> userGroupDB;

    /**
     * Constructs the adapter.
     */
    public ExpandableRecyclerPeriodicDoneAdapter(Context context, List<Item> data, HashMap<Integer,String> userGroupDB){
        _context = context;
        this.data = data;
        this.userGroupDB=userGroupDB;
    }

    /**
     * Creates the appropriate ViewHolder for the two possible view types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        float px = viewGroup.getContext().getResources().getDisplayMetrics().density;

        // viewType is the value getItemViewType returned, that is Item.type. Any value other than
        // HEADER or CHILD reaches the default branch, which returns null.
        switch(viewType){
            case HEADER: {
                // Inflating with attachToRoot false lets the RecyclerView add the row itself,
                // while the row still gets the parent's layout params.
                View itemView = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.activity_periodic_list_name_parent, viewGroup, false);
                return new ListHeaderViewHolder(itemView);
            }
            case CHILD: {
                View itemView = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.activity_periodic_list_instance_child, viewGroup, false);
                return new ListChildViewHolder(itemView);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Binds the data from our data set to the corresponding view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position){
        final Item item = data.get(position);

        switch(item.type){
            case HEADER: {
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) viewHolder;
                // Keeps the bound item on the holder, so a recycled holder always refers to the
                // row it currently shows.
                itemController.refferalItem = item;
                itemController.title.setText(item.bean.getReportName());

                // The label stays blank when gid is the text "null" or when the group is missing
                // from userGroupDB. Otherwise gid is parsed as an int, so "12" becomes key 12; a
                // non-numeric gid makes Integer.parseInt throw. The else branch matters because
                // holders are recycled and would otherwise keep the previous row's label.
                if(!item.bean.getGid().equals("null") && userGroupDB.get(Integer.parseInt(item.bean.getGid()))!=null) {
                    itemController.occurrenceType.setText(userGroupDB.get(Integer.parseInt(item.bean.getGid())));
                }
                else
                {
                    itemController.occurrenceType.setText("");
                }

                // Shows the number of submitted reports exactly as the bean gives it.
                itemController.noInstances.setText(String.valueOf(item.bean.getNoReports()));

                itemController.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener captures the final item, so a tap acts on the row bound at
                        // this moment. Rebinding the holder installs a new listener in place of
                        // this one.
                        Intent intent = new Intent(_context, ReportFormOverallSummaryActivity.class);
                        intent.putExtra("rid", item.bean.getRid());
                        intent.putExtra("nid", item.bean.getNid());
                        // type is sent as the string "1", the same value the child click sends.
                        intent.putExtra("type", "1");
                        intent.putExtra("name", item.bean.getReportName());
                        _context.startActivity(intent);

                    }
                });

                // Only the icon is set here. A null invisibleChildren shows the up icon and a
                // non-null list shows the review icon.
                if(item.invisibleChildren == null){
                    itemController.btn_expand_toggle.setImageResource(R.drawable.ic_up_icon);
                } else{
                    itemController.btn_expand_toggle.setImageResource(R.drawable.ic_review_icon);
                }


                break;
            }
            case CHILD:{
                ListChildViewHolder itemController = (ListChildViewHolder) viewHolder;
                // The child row's label is its due date/time, formatted by InfogeonUtil.getDate.
                itemController.child_title.setText(InfogeonUtil.getDate(item.bean.getDueDateTime()));
                itemController.child_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_context, ReportDetailsActivity.class);
                        // sid and nid are sent as strings via String.valueOf, so the receiving
                        // activity must read them as string extras.
                        intent.putExtra("sid",String.valueOf(item.bean.getSid()));
                        intent.putExtra("nid",String.valueOf(item.bean.getNid()));
                        intent.putExtra("type", "1");
                        intent.putExtra("name", item.bean.getReportName());
                        _context.startActivity(intent);

                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position){
        // This value is the viewType that onCreateViewHolder receives, so every Item must carry
        // HEADER or CHILD.
        return data.get(position).type;
    }

    @Override
    public int getItemCount(){
        return data.size();
    }

    /**
     * ViewHolder for the header views.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder{

        /**
         * Our data object.
         */
        public Item refferalItem;

        /**
         * Icon showing whether the header is expanded or collapsed.
         */
        public ImageView btn_expand_toggle;


        TextView title;
        TextView occurrenceType;
        TextView noInstances;

        public CardView cardView;

        /**
         * Creates a new ListHeaderViewHolder.
         */
        public ListHeaderViewHolder(View itemView){
            super(itemView);

            occurrenceType =(TextView) itemView.findViewById(R.id.occurrence_type);
            title =(TextView) itemView.findViewById(R.id.title);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

            noInstances = (TextView)itemView.findViewById(R.id.no_instances);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.report_icon);
        }
    }

    /**
     * ViewHolder for the child views.
     */
    private static class ListChildViewHolder extends RecyclerView.ViewHolder {

        public TextView child_title;

        public Item refferalItem;


        /**
         * Creates a new ListChildViewHolder.
         */
        public ListChildViewHolder(View itemView){
            super(itemView);

            child_title = (TextView) itemView.findViewById(R.id.instance);
        }
    }

    /**
     * Represents an object in the data set
     */
    public static class Item{
        /**
         * The type of the object.
         */
        public int type;

        /**
         * The object itself.
         */
        public WebformReportBean bean;


        /**
         * Children hidden under this header, or null when none are hidden. This adapter only reads
         * it to choose the header icon.
         */
        public List<ExpandableRecyclerPeriodicDoneAdapter.Item> invisibleChildren;


        /**
         * Creates an empty Item.
         */
        public Item(){
            super();
        }

        /**
         * Creates a new Item with the specified fields.
         */
        public Item(int type, WebformReportBean bean){
            super();

            this.type = type;
            this.bean = bean;
        }
    }

    /**
     * Constants for the different available item types.
     */
    public static final int HEADER = 0;
    /**
     * HEADER (0) and CHILD (1) are the values of Item.type and the view types both switches branch
     * on.
     */
    public static final int CHILD = 1;
}
