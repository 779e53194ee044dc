/*
 * Displays a list of Modules as rows in a RecyclerView, each with an image, the module name, the
 * channel name, a percent label and a partial bar sized against a full-width bar. Tapping a row
 * opens ModuleDocumentsDetailsActivity with the module's details as extras. The width and height
 * fields are shared by all rows. They are reset when a holder is created, filled by the first
 * posted runnable that sees height 0, and then reused for every later row.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

public class ModulesAdapter extends RecyclerView.Adapter<ModulesAdapter.MyViewHolder> {
    private List<Modules> modulesList = new ArrayList<>();
    /**
     * Cached measured size of the full bar, shared across all holders rather than stored per row.
     */
    int width,height;
    Context context;

    public ModulesAdapter(List<Modules> modulesList, Context context) {
        this.modulesList = modulesList;
        this.context=context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

           // Clears the shared sizes so the progress runnable takes them from the full bar.
           height = 0;
           width = 0;

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Modules modules = modulesList.get(position);

        // A new ImageLoader is built on every bind, so it must be cheap to create.
        new ImageLoader(context, true).DisplayContentImage(modules.getModule_image(),holder.module_image,200);

        holder.module_percent_completed.setText(modules.getPercent_completed()+"% Done");
        holder.module_name.setText(modules.getModule_name());
        holder.channel_name.setText(modules.getChannel_name());
        // Holder reference captured by the posted runnable below.
        final MyViewHolder myViewHolder=holder;
        holder.parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModuleDocumentsDetailsActivity.class);
                // The extras keys must match what the detail activity reads.
                intent.putExtra("mid", modules.getMid());
                intent.putExtra("doc_name", modules.getModule_name());
                intent.putExtra("doc_desc", modules.getMod_desc());
                intent.putExtra("created_on", modules.getMod_created_on());
                context.startActivity(intent);
            }
        });

        // Size the progress bar to the completed share of the full bar once it is laid out
        holder.modulePartialView.post(new Runnable() {
            @Override
            public void run() {
                // A height of 0 means the full bar has not been measured yet. If the bar really
                // measures zero high, it is re-measured on every run.
                if(height==0) {
                    width = myViewHolder.moduleFullView.getMeasuredWidth();
                    height = myViewHolder.moduleFullView.getMeasuredHeight();
                }
                // Multiplying before dividing keeps integer precision. For example, width 250 at
                // 33% gives 8250/100 = 82 pixels. The percent must be an integer string or
                // parseInt throws.
                int layoutWidth=width* Integer.parseInt(modules.getPercent_completed())/100;
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(layoutWidth,height);
                myViewHolder.modulePartialView.setLayoutParams(layoutParams);
            }
        });
        // The last row hides its divider. The else branch is needed because a recycled holder may
        // still have it GONE.
        if(position == modulesList.size()-1){
            myViewHolder.outlineView.setVisibility(View.GONE);
        } else {
            myViewHolder.outlineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return modulesList.size();
    }

    /**
     * Looks up the row's child views once so binds do not repeat findViewById.
     */
    public class  MyViewHolder extends RecyclerView.ViewHolder{
        ImageView module_image,module_percent_view;
        TextView module_name,channel_name,module_percent_completed;
        View modulePartialView,moduleFullView;
        LinearLayout parent_layout;
        View outlineView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            module_image = itemView.findViewById(R.id.module_image);
            module_name= itemView.findViewById(R.id.module_name);
            channel_name= itemView.findViewById(R.id.channel_name);
            module_percent_completed = itemView.findViewById(R.id.percent_completed);
            moduleFullView = itemView.findViewById(R.id.module_full_View);
            modulePartialView = itemView.findViewById(R.id.module_partial_View);
            parent_layout = itemView.findViewById(R.id.parent_layout);
            outlineView = itemView.findViewById(R.id.outlineView);
        }
    }
}
