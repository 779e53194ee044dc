/*
 * Shows the user's rewards as a two-column grid and pushes the total amount of opened rewards to
 * ProfileActivityTab. On every resume it reloads the rewards from the local database and
 * recomputes the total. It then builds the adapter after a 100 ms delay posted on a Handler. Each
 * cell shows either an unopened box or a reward card, depending on the reward's viewed time.
 * Tapping a card opens PriceRewardActivity or GloryRewardActivity, depending on whether the reward
 * is flagged as a money prize. On destroy it saves the current time as the last-seen time, which
 * the next resume reads back.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RewardsListFragment extends Fragment {
    RecyclerView recyclerview;
    CustomFontTextView noRewardsTv;
    RewardsListAdapter adapter;
    /**
     * Replaced on each onResume by a fresh database query. The delayed runnable reads this field
     * when it runs, so the adapter gets the list current at that moment.
     */
    ArrayList<RewardsDataBean> rewardsarrayList = new ArrayList<>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * The sum of amounts of viewed rewards only, recomputed from zero on each resume.
     */
    int amountTotal = 0;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Milliseconds since the epoch, written in onDestroy. It defaults to 0 when no value has been
     * saved.
     */
    long rewardsLastTime;

    public static Fragment newInstance() {
        return new RewardsListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);

        recyclerview = view.findViewById(R.id.recyclerview);
        noRewardsTv = view.findViewById(R.id.noRewardsTv);
        // The database handler and preferences are set up here, before onResume, which uses both.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded on every resume, so rewards added or viewed elsewhere show up on
        // return.
        rewardsarrayList = infogeonDatabaseHandler.getRewardsDataList("");
        // The total is reset before summing so repeated resumes do not add onto the previous
        // total.
        amountTotal = 0;
        for (int k = 0; k < rewardsarrayList.size(); k++) {
            String amount = rewardsarrayList.get(k).getAmount();
            if (amount != null && !amount.equals("")) {
                // Only rewards whose viewed time is not "0" count. For example, amounts "50"
                // viewed, "30" with viewed time "0", and "" give 50. Each counted amount must
                // parse as an int.
                if (!rewardsarrayList.get(k).getViewed_time().equals("0"))
                    amountTotal = amountTotal + Integer.parseInt(amount);
            }
        }
        // The total is handed to ProfileActivityTab as a string, e.g. 50 becomes "50".
        ProfileActivityTab.setAmount(String.valueOf(amountTotal));
        // The stored value is in milliseconds. The
        // formatted date is only printed to stdout.
        rewardsLastTime = sharedPreferences.getLong("rewards_last_seen_time", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(rewardsLastTime);
        String date = sdf.format(cal.getTime());
        System.out.println(date);
        // The grid is built 100 ms later on the handler's looper, not synchronously in onResume.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter = new RewardsListAdapter(getActivity(), R.layout.rewards_list_fragment, rewardsarrayList);
                // The grid has two columns, so rewards fill row by row, two per row.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

                recyclerview.setLayoutManager(mLayoutManager);
                recyclerview.setAdapter(adapter);
            }
        }, 100);

    }

    /**
     * Created when the fragment is instantiated, bound to the looper of the thread that creates
     * it.
     */
    Handler refresh = new Handler(Looper.myLooper());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The time saved when the fragment is destroyed becomes rewardsLastTime on the next
        // onResume.
        editSharedPreferences.putLong("rewards_last_seen_time", System.currentTimeMillis());
        // commit() writes synchronously, so the value is stored before onDestroy returns.
        editSharedPreferences.commit();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so this publishes the current field value: 0 for a new fragment.
        // onResume then sends the recomputed total.
        ProfileActivityTab.setAmount(String.valueOf(amountTotal));

    }

    /**
     * Binds RewardsDataBean items to grid cells and wires each cell's click to the matching detail
     * screen.
     */
    public class RewardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<RewardsDataBean> arrayList;
        Context context;
        int resourceId;

        /**
         * Only the list and context are stored; the resource argument is not kept.
         */
        public RewardsListAdapter(Context context, int resource, ArrayList<RewardsDataBean> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Every position uses the same layout and holder type, which onBindViewHolder relies
            // on when it casts.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_list_fragment, null);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
            RewardsDataBean rewardsBean = arrayList.get(position);
            // created_on is parsed as a long count of seconds. A non-numeric value would throw
            // here.
            long created_on_epoc = Long.parseLong(rewardsBean.getCreated_on());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
            Calendar cal = Calendar.getInstance();
            // Seconds are converted to milliseconds for Calendar; for example, 90 becomes 90000.
            cal.setTimeInMillis(created_on_epoc * 1000);
            String date = sdf.format(cal.getTime());
            System.out.println(date);
            // setClipToOutline exists only from Lollipop (API 21), hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listHeaderViewHolder.unboxedImage.setClipToOutline(true);
            }
            // Visibility is set in both branches because holders are recycled, so a reused cell
            // must not keep the previous reward's state.
            if (rewardsBean.getViewed_time().equals("0")) {
                listHeaderViewHolder.unboxedImage.setVisibility(View.VISIBLE);
                listHeaderViewHolder.unbox_TV.setVisibility(View.VISIBLE);
                listHeaderViewHolder.rewards_cardview.setVisibility(View.GONE);
            } else {
                listHeaderViewHolder.unboxedImage.setVisibility(View.GONE);
                listHeaderViewHolder.unbox_TV.setVisibility(View.GONE);
                listHeaderViewHolder.rewards_cardview.setVisibility(View.VISIBLE);
            }
            // reward_checked "1" marks a prize with a currency and amount. Any other value gets
            // the medal and no price text.
            if (rewardsBean.getReward_checked().equals("1")) {
                listHeaderViewHolder.rewardTagline.setText("You Won");
                listHeaderViewHolder.rewardPrice.setText(rewardsBean.getCurrency_option() + " " + rewardsBean.getAmount());
                listHeaderViewHolder.rewardImage.setImageDrawable(getResources().getDrawable(R.drawable.trophy));
                // The listener is replaced on every bind and captures this position's rewardsBean,
                // so a recycled cell opens the right reward.
                listHeaderViewHolder.rewards_parentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),PriceRewardActivity.class);
                        intent.putExtra("Currency",rewardsBean.getCurrency_option());
                        intent.putExtra("Price",rewardsBean.getAmount());
                        intent.putExtra("Description",rewardsBean.getDescription());
                        intent.putExtra("Title",rewardsBean.getTitle());
                        intent.putExtra("PaidOn",rewardsBean.getCreated_on());
                        // ReferenceNo and rwdid both carry the reward's rwdid.
                        intent.putExtra("ReferenceNo",rewardsBean.getRwdid());
                        intent.putExtra("SentBy",rewardsBean.getFrom_name());
                        intent.putExtra("rwdid",rewardsBean.getRwdid());
                        intent.putExtra("viewed_time",rewardsBean.getViewed_time());
                        startActivity(intent);
                    }
                });

            } else {
                listHeaderViewHolder.rewardTagline.setText("It's your moment of glory!");
                listHeaderViewHolder.rewardPrice.setText("");
                listHeaderViewHolder.rewardImage.setImageDrawable(getResources().getDrawable(R.drawable.medal));
                // The glory screen receives no currency or amount, and it gets the creation time
                // as SentOn rather than PaidOn.
                listHeaderViewHolder.rewards_parentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),GloryRewardActivity.class);
                        intent.putExtra("Description",rewardsBean.getDescription());
                        intent.putExtra("Title",rewardsBean.getTitle());
                        intent.putExtra("SentOn",rewardsBean.getCreated_on());
                        intent.putExtra("ReferenceNo",rewardsBean.getRwdid());
                        intent.putExtra("SentBy",rewardsBean.getFrom_name());
                        intent.putExtra("rwdid",rewardsBean.getRwdid());
                        intent.putExtra("viewed_time",rewardsBean.getViewed_time());
                        startActivity(intent);
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // The count comes from the list handed to this adapter when it was created in
            // onResume.
            return arrayList.size();
        }


        /**
         * Looks up each cell's views once when the holder is created, so binding avoids repeated
         * findViewById calls.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder {

            CustomFontTextView rewardTagline, rewardPrice,unbox_TV;
            ImageView rewardImage, unboxedImage;
            RelativeLayout rewards_cardview, rewards_parentLL;

            public ListHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                rewards_cardview = itemView.findViewById(R.id.rewards_cardview);
                rewards_parentLL = itemView.findViewById(R.id.rewards_parentLL);
                rewardTagline = itemView.findViewById(R.id.rewardTagline);
                rewardPrice = itemView.findViewById(R.id.rewardPrice);
                unbox_TV = itemView.findViewById(R.id.unbox_TV);
                rewardImage = itemView.findViewById(R.id.rewardImage);
                unboxedImage = itemView.findViewById(R.id.unboxedImage);

            }
        }
    }
}
