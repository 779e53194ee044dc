/*
 * Shows periodic forms still to be filled as one flat list in which each HEADER item is followed
 * by its CHILD items, one per due instance. Tapping a header collapses or expands those children
 * in place. Collapsing moves the children out of the shared data list into the header's
 * invisibleChildren and reports the removed range; expanding puts them back right after the header
 * and reports the inserted range. Because the adapter edits the list the caller passed in, the
 * caller's list changes too. Tapping a child sets static flags on
 * AccountDetailsActivityParallaxView and PeriodicToDoActivity, then opens a capture form with that
 * instance's details.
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

import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for an expandable list of periodic forms to fill, with the due instances shown under each form header.
 */
public class ExpandableRecyclerPeriodicToDoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The hosting context.
     */
    private Context _context;

    /**
     * A list of items visible to the user.
     */
    private List<Item> data;



    /**
     * Maps a numeric group id to the occurrence-type text shown on a header. An id that is not in
     * the map leaves the label blank.
     */
    HashMap<Integer,String> userGroupDB;

    /**
     * Constructs the adapter.
     */
    public ExpandableRecyclerPeriodicToDoAdapter(Context context, List<Item> data, HashMap<Integer,String> userGroupDB){
        _context = context;
        // The list is kept by reference, not copied, so the expand and collapse handlers change
        // the caller's list directly.
        this.data = data;
        this.userGroupDB=userGroupDB;
    }

    /**
     * Creates the appropriate ViewHolder for the two possible view types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        float px = viewGroup.getContext().getResources().getDisplayMetrics().density;

        // viewType comes from getItemViewType, which returns Item.type. Any value other than
        // HEADER or CHILD gets null from the default branch.
        switch(viewType){
            case HEADER: {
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
                // Stored so the click handler can find this header's current index with
                // data.indexOf.
                itemController.refferalItem = item;
                itemController.title.setText(item.bean.getTitle());

                // Logs the raw gid to standard output before it is parsed below.
                System.out.println("form gid>>"+ item.bean.getGid());

                // The label stays blank when gid is the text "null" or the group is not in
                // userGroupDB. Otherwise gid is parsed as an int key, and a non-numeric gid
                // throws. The else branch clears text a recycled holder still shows from its
                // previous row.
                if(!item.bean.getGid().equals("null") && userGroupDB.get(Integer.parseInt(item.bean.getGid()))!=null) {
                    itemController.occurrenceType.setText(userGroupDB.get(Integer.parseInt(item.bean.getGid())));
                }
                else
                {
                    itemController.occurrenceType.setText("");
                }

                // A points value of "0" hides the label with INVISIBLE, which keeps its space so
                // the header layout does not shift. Any other value shows as "<value> Points", for
                // example "5" becomes "5 Points".
                if(!item.bean.getPoints_form().equals("0"))
                {
                    itemController.noInstances.setVisibility(View.VISIBLE);
                    itemController.noInstances.setText(item.bean.getPoints_form()+" Points");
                }
                else
                {
                    itemController.noInstances.setVisibility(View.INVISIBLE);
                }



                itemController.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.invisibleChildren == null || item.invisibleChildren.size()==0) {
                            item.invisibleChildren=new ArrayList<>();
                            int count = 0;
                            int pos = data.indexOf(itemController.refferalItem);
                            while (data.size() > pos + 1  && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.ic_review_icon);
                        } else {
                            int pos = data.indexOf(itemController.refferalItem);
                            int index = pos + 1;
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.ic_up_icon);
                            item.invisibleChildren = null;
                        }

                    }
                });

                // Set on every bind, so the icon is visible whatever row this holder showed
                // before.
                itemController.btn_expand_toggle.setVisibility(View.VISIBLE);

                // The icon follows the collapse state: a null invisibleChildren (expanded) shows
                // the up icon, and a list (collapsed) shows the review icon.
                if(item.invisibleChildren == null){
                    itemController.btn_expand_toggle.setImageResource(R.drawable.ic_up_icon);
                } else{
                    itemController.btn_expand_toggle.setImageResource(R.drawable.ic_review_icon);
                }

                itemController.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty invisibleChildren means the children are still in the
                        // list, so this tap collapses them. A header with no children ends up with
                        // an empty list and so takes this branch on every tap.
                        if (item.invisibleChildren == null || item.invisibleChildren.size()==0) {
                            item.invisibleChildren=new ArrayList<>();
                            int count = 0;
                            // The index is looked up now rather than taken from the bound
                            // position, because collapsing or expanding other headers shifts rows
                            // after binding.
                            int pos = data.indexOf(itemController.refferalItem);
                            // Each remove at pos + 1 pulls the next row forward, so the loop takes
                            // the header's consecutive CHILD items and stops at the next HEADER or
                            // the end of the list. For example, [H, C1, C2, H2] with pos 0 removes
                            // C1 then C2, giving count 2 and leaving [H, H2].
                            while (data.size() > pos + 1  && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            // Reports the removed range, (1, 2) in the example, so RecyclerView
                            // updates only those rows.
                            notifyItemRangeRemoved(pos + 1, count);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.ic_review_icon);
                        } else {
                            int pos = data.indexOf(itemController.refferalItem);
                            int index = pos + 1;
                            // Reinserts the hidden children in their saved order right after the
                            // header. In the example C1 goes to index 1 and C2 to index 2, leaving
                            // index at 3.
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            // index - pos - 1 is the number of rows inserted: 3 - 0 - 1 = 2 in the
                            // example.
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.ic_up_icon);
                            // Setting this back to null marks the header as expanded, matching the
                            // icon check made on bind.
                            item.invisibleChildren = null;
                        }

                    }
                });

                break;
            }
            case CHILD:{
                ListChildViewHolder itemController = (ListChildViewHolder) viewHolder;

                // Shows the instance's due date, formatted by InfogeonUtil.getDate.
                itemController.child_title.setText(InfogeonUtil.getDate(item.bean.getDueDate()));
                itemController.child_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Sets static flags on two other activities before this form is launched.
                        AccountDetailsActivityParallaxView.customer_form_submit = true;
                        PeriodicToDoActivity.periodicTodoItemClicked=true;
                        Intent intent = null;

                        // A code of "0" opens OnDemandFromActivity and any other code opens
                        // SalesCaptureFormActivity. Both receive the same extras.
                        if(item.bean.getCode().equals("0")){
                            intent = new Intent(_context, OnDemandFromActivity.class);
                        }else{
                            intent = new Intent(_context, SalesCaptureFormActivity.class);
                        }
                        intent.putExtra("nid",String.valueOf(item.bean.getNid()));
                        intent.putExtra("rid",String.valueOf(item.bean.getRid()));
                        intent.putExtra("rdid",String.valueOf(item.bean.getRdid()));
                        intent.putExtra("title",String.valueOf(item.bean.getTitle()));
                        intent.putExtra("gps",String.valueOf(item.bean.getGps()));
                        intent.putExtra("duedate",String.valueOf(item.bean.getDueDate()));
                        // These are fixed values for this list: no customer (cust_guid "0"),
                        // occurrence_type 2 and an empty account name.
                        intent.putExtra("cust_guid","0");
                        // code, revenue and comment are parsed as ints, and volume and discount as
                        // floats, so the bean must hold numeric strings. A non-numeric value
                        // throws NumberFormatException here, and the form does not open.
                        intent.putExtra("code",Integer.parseInt(item.bean.getCode()));
                        intent.putExtra("volume",Float.parseFloat(item.bean.getVolume()));
                        intent.putExtra("revenue",Integer.parseInt(item.bean.getRevenue()));
                        intent.putExtra("comment",Integer.parseInt(item.bean.getComment()));
                        intent.putExtra("discount",Float.parseFloat(item.bean.getDiscount()));
                        intent.putExtra("occurrence_type", 2);
                        intent.putExtra("account_name","");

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
        // The value returned here becomes the viewType passed to onCreateViewHolder, so each Item
        // must be HEADER or CHILD.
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
        public ExpandableRecyclerPeriodicToDoAdapter.Item refferalItem;

        /**
         * Needed for collapsing and expanding, as well as removing when collapsed.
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

        public ExpandableRecyclerPeriodicToDoAdapter.Item refferalItem;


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
        public ReportListBean bean;


        /**
         * Children taken out of data while this header is collapsed, kept in their original order.
         * It is null while the header is expanded.
         */
        public List<Item> invisibleChildren;


        /**
         * Creates an empty Item.
         */
        public Item(){
            super();
        }

        /**
         * Creates a new Item with the specified fields.
         */
        public Item(int type, ReportListBean bean){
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
     * HEADER (0) and CHILD (1) are the values of Item.type. The bind, create and click code all
     * compare against them.
     */
    public static final int CHILD = 1;
}
