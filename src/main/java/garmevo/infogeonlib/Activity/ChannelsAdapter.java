/*
 * Binds a list of Channels to RecyclerView cards that show an image, a name, a module count and a
 * percent-done bar. Tapping a card's top area opens ChannelDetailsActivity with the channel's id,
 * name and description as extras. Each bind posts two runnables that run after layout. The first
 * resets the card's margins and adds space only at the first and last items. The second sizes the
 * progress fill from the measured full bar, whose size is measured once and cached in adapter
 * fields shared by every row.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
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
import garmevo.infogeonlib.POJO.Channels;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.MyViewHolder> {

    /**
     * Replaced by the list passed to the constructor, which is held by reference, so item count
     * and binding follow that list.
     */
    private List<Channels> channelsList = new ArrayList<>();
    Context context;
    /**
     * Size of the full progress bar, measured from the first row that lays out and reused for all
     * later rows; a height of 0 means it has not been measured yet.
     */
    int height = 0,width = 0;

    public ChannelsAdapter(List<Channels> channelsList, Context context) {
        this.channelsList = channelsList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_list, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Channels channel = channelsList.get(position);
        // A new loader is created on every bind, including each time a recycled holder is rebound.
        ImageLoader imageLoader = new ImageLoader(context,true);
        imageLoader.DisplayContentImage(channel.getChannel_image(), holder.channel_image, 200);
        holder.channel_percent.setText(channel.getChannel_percent()+"% Done");
        holder.channel_name.setText(channel.getChannel_name());
        holder.channel_modules.setText(channel.getChannel_modules()+" Modules");
        holder.topLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent details = new Intent(context,ChannelDetailsActivity.class);
                details.putExtra("chid",channel.getChid());
                details.putExtra("channel_name",channel.getChannel_name());
                details.putExtra("channel_desc",channel.getCh_desc());
                context.startActivity(details);
            }
        });
        holder.parentLL.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Restores the params saved when the holder was created, so a recycled view drops
                // a margin that was set for an earlier first or last position.
                holder.parentLL.setLayoutParams(holder.parentLLParams);
                if(position == channelsList.size()-1){//For the last item - margin in end
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMarginEnd(10);
                    holder.parentLL.setLayoutParams(params);
                }
                // With a single item, position 0 is also the last, and these new params replace
                // the end-margin ones, so only the start margin of 10 remains.
                if(position == 0){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMarginStart(10);
                    holder.parentLL.setLayoutParams(params);
                }
            }
        });
        holder.channelPartialView.post(new Runnable() {
            @Override
            public void run() {
                // A zero height means the bar has not been measured; if the first measurement
                // still returns 0, it is retried on the next bind.
                if(height==0) {
                    width = holder.channelFullView.getMeasuredWidth();
                    height = holder.channelFullView.getMeasuredHeight();
                }
                // The fill gets the channel's share of the full width, so width 300 and percent
                // "40" give 120; the percent text must parse as an int.
                int partialWidth = (width*Integer.parseInt(channel.getChannel_percent()))/100;
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(partialWidth,height);
                holder.channelPartialView.setLayoutParams(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView channel_name,channel_percent,channel_modules;
        ImageView channel_image,channel_percent_view;
        View channelPartialView,channelFullView;
        LinearLayout parentLL,topLL;
        /**
         * The original params from the inflated layout, kept so the post in onBindViewHolder can
         * undo per-position margin changes.
         */
        ViewGroup.LayoutParams parentLLParams;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            channel_image = itemView.findViewById(R.id.channelImg);
            channel_percent = itemView.findViewById(R.id.channel_percent);
            channel_name = itemView.findViewById(R.id.channel_name);
            channel_modules = itemView.findViewById(R.id.channel_modules);
            channelFullView = itemView.findViewById(R.id.channelFullView);
            channelPartialView = itemView.findViewById(R.id.channelPartialView);
            parentLL = itemView.findViewById(R.id.parentLL);
            parentLLParams = parentLL.getLayoutParams();
            topLL = itemView.findViewById(R.id.topLL);
        }
    }
}
