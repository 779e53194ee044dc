/*
 * Binds a caller-supplied list of leads into rows showing name, contact details, colored initials,
 * a due badge, a divider and who assigned the lead. Each view holder, when created, reads the uid
 * from the "infogeon" preferences into the adapter, so binds can mark leads the current user
 * created. Each holder also saves the layout's original initial color and due badge, which binds
 * restore on rows they do not override. Tapping a row opens LeadDetailsActivity with that lead's
 * id.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.MyViewHolder> {
    private List<LeadsBean> leadsBeans = new ArrayList<>();
    Context context;
    String uid = "";
    public LeadsAdapter(List<LeadsBean> leadsBeans, Context context) {
        // Keeps the caller's list itself, not a copy, so each bind sees the list as it is at that
        // moment.
        this.leadsBeans = leadsBeans;
        this.context = context;
    }

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false keeps the row's XML layout parameters.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leads_list, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final LeadsBean leads = leadsBeans.get(position);
        holder.lead_name.setText(leads.getLeadName());
        String details = "";
        // Email first, then ", " and the mobile when both exist; either alone is shown by itself,
        // and both getters must return non-null values.
        if (leadsBeans.get(position).getLeadEmail().equals(""))
        {
            if(!leadsBeans.get(position).getLeadMobile().equals(""))
                details = leadsBeans.get(position).getLeadMobile();
        }
        else
        {
            details = details+leadsBeans.get(position).getLeadEmail();
            if(!leadsBeans.get(position).getLeadMobile().equals(""))
                details = details+", "+leadsBeans.get(position).getLeadMobile();
        }
        holder.leadDetails.setText(details);
        // Reset first because recycled holders keep the color from their last bind.
        holder.lead_name_initial.setTextColor(holder.defaultInitialColor);
        // A bound position is always below the list size, so position % size equals position and
        // only rows 1 and 2 are recolored, e.g. with five leads rows 0, 3 and 4 keep the default.
        if (position%leadsBeans.size() == 1) {
            holder.lead_name_initial.setTextColor(context.getResources().getColor(R.color.testColor));
        }
        if (position%leadsBeans.size() == 2){
            holder.lead_name_initial.setTextColor(Color.parseColor("#EE4035"));
        }
        // Any exception while making initials is ignored, and the initials are cleared.
        try {
            if (!leadsBeans.get(position).getLeadName().isEmpty()){
                // Trimming and then splitting on any whitespace run tolerates extra spaces, e.g. "
                // Ann  Lee " gives "AL"; a one-word name gets a leading space, as " A".
                String[] namePerts = leadsBeans.get(position).getLeadName().trim().split("\\s+");
                if (namePerts.length == 1){

                    holder.lead_name_initial.setText(" " + namePerts[0].substring(0, 1).toUpperCase());
                }
                else
                {
                    String firstTwoLetters = namePerts[0].substring(0, 1).toUpperCase() + namePerts[1].substring(0, 1).toUpperCase();
                    holder.lead_name_initial.setText(firstTwoLetters);

                }
            }
            else {
                holder.lead_name_initial.setText("");
            }

        }catch (Exception e){ holder.lead_name_initial.setText(""); }


        //Lead EDc
        String leadEDC = leads.getLeadEdc();
        // A null EDC or the text "null" counts as 0; any other non-numeric text makes parseLong
        // throw, which this method does not catch.
        if (leadEDC != null) {
            if (leadEDC.equals("null"))
                leadEDC = "0";
        } else leadEDC = "0";

        // Compared in seconds against the current Unix time.
        long timeDifference = Long.parseLong(leadEDC) - System.currentTimeMillis() / 1000;

        // Anything due within 86400 seconds (one day) or already past is flagged, e.g. an EDC of 0
        // gives a large negative difference and shows "Due for the Day"; otherwise the holder's
        // saved background and text are restored for recycled rows.
        if (timeDifference < 86400) {
            holder.due_workRL.setBackground(context.getResources().getDrawable(R.drawable.round_corners_orange));
            holder.due_work.setText("Due for the Day");
        } else {
            holder.due_workRL.setBackground(holder.defaultDueBackground);
            holder.due_work.setText(holder.defaultDueText);
        }

        // Hides the divider under the last row only, and shows it again on recycled rows
        // elsewhere.
        if (position == leadsBeans.size() - 1) {
            holder.leadoutlineView.setVisibility(View.GONE);
        } else {
            holder.leadoutlineView.setVisibility(View.VISIBLE);
        }


        leads.getLeadId();
        // The listener captures this position's bean, so each bind gives a recycled row a fresh
        // listener.
        holder.leadsub_parent_lin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LeadDetailsActivity.class);
                intent.putExtra("leadId", "" + leads.getLeadId());
                context.startActivity(intent);
            }
        });

        // uid is filled in by the holder constructor, which runs before any bind.
        if (leads.getLeadCreatedBy().equals(uid)) {
            holder.assignedBy.setText("Myself");
        } else {
            holder.assignedBy.setText(leads.getLeadManager());
        }

    }

    @Override
    public int getItemCount() {
        return leadsBeans.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView lead_name, lead_name_initial, leadDetails, assignedBy, leadIdtv;
        private CustomFontTextView due_work;
        private RelativeLayout due_workRL;
        View leadoutlineView;
        private LinearLayout leadsub_parent_lin_layout;
        int defaultInitialColor;
        Drawable defaultDueBackground;
        CharSequence defaultDueText;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Every holder creation reads the same preference into the adapter-level uid field.
            sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            uid = sharedPreferences.getString("uid", "");
            due_workRL = (RelativeLayout) itemView.findViewById(R.id.due_workRL);
            due_work = (CustomFontTextView) itemView.findViewById(R.id.due_work);
            leadsub_parent_lin_layout = (LinearLayout) itemView.findViewById(R.id.leadsub_parent_lin_layout);
            leadIdtv = (TextView) itemView.findViewById(R.id.leadIdtv);
            lead_name = (TextView) itemView.findViewById(R.id.leadName);
            lead_name_initial = (TextView) itemView.findViewById(R.id.lead_name_initial);
            leadDetails = (TextView) itemView.findViewById(R.id.leadDetails);
            assignedBy = (TextView) itemView.findViewById(R.id.assignedBy);
            due_work = (CustomFontTextView) itemView.findViewById(R.id.due_work);
            due_workRL = (RelativeLayout) itemView.findViewById(R.id.due_workRL);
            leadoutlineView = itemView.findViewById(R.id.leadoutlineView);
            // Captured straight after inflation, before any bind alters them, so binds can restore
            // the layout's originals.
            defaultInitialColor = lead_name_initial.getCurrentTextColor();
            defaultDueBackground = due_workRL.getBackground();
            defaultDueText = due_work.getText();

        }
    }



}
