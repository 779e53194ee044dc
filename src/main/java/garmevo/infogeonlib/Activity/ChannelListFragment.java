/*
 * Shows the stored channels that have modules, each row with its module count, an image or
 * first-letter avatar and a pin toggle; tapping a row opens that channel's module list. The list
 * is read from the database on a worker thread and applied on the main thread through a handler.
 * It reloads at creation, on every resume and whenever a channel or module broadcast reports
 * success. Swipe refresh, and the first display when content has never been pulled, start the
 * downloads, whose broadcasts then trigger the reload. The pin map is static and shared with the
 * home screen, which edits it.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The Channels tab of HomePageActivity: the channels that have modules, each with its module count
 * and a pin (pin type "0"); tapping one opens ChannelDetailsActivity. Above them, the top modules
 * (ModuleTopListActivity) and the user's pins (MyPinsListActivity). Swipe refresh pulls channels,
 * modules and documents; the channel and module broadcasts reload the list.
 */
public class ChannelListFragment extends Fragment {

    /**
     * Pinned channel ids. LandingHomeFragment removes an id here when it unpins a channel, and sets
     * homeChannelsPinRemoved so this tab redraws its pins.
     */
    public static LinkedHashMap<String, String> channlesPinInfo = new LinkedHashMap<String, String>();
    /**
     * Only cleared here, on resume. The reload that follows redraws the pins whatever its value.
     */
    public static boolean homeChannelsPinRemoved = false;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerView recyclerview;
    SwipeRefreshLayout swipeView;
    View emptyView;
    /**
     * Posts the list built on the worker thread to the main thread, where the views may be
     * touched.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Each reload replaces this list rather than changing it in place; the adapter reads it for
     * its size and rows.
     */
    ArrayList<ContentListDataBean> channels = new ArrayList<ContentListDataBean>();
    /**
     * Maps each channel id to its module count as text; a channel with no entry is not listed.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<String, String>();
    ChannelListAdapter channelListAdapter;
    ChannelRequestReceiver channelRequestReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Channels");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        HomePageActivity homePageActivity = (HomePageActivity) getActivity();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);
        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Sets up the shared drawer for this tab at the home screen's current bottom position.
        homePageActivity.navigationDrawer(mDrawerLayout, (ListView) getActivity().findViewById(R.id.left_drawer), HomePageActivity.bottom_pos);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        emptyView = view.findViewById(R.id.empty_view);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InfogeonUtil.isOnline(getActivity())) {
                    downloadContent();
                } else {
                    InfogeonUtil.showToast(getActivity(), "Please turn on your Wi-Fi or Mobile Data for continue.");
                }
                // The spinner stops at once. The downloads report through broadcasts, which reload
                // the list when they succeed.
                swipeView.setRefreshing(false);
            }
        });

        view.findViewById(R.id.top_modules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModuleTopListActivity.class));
            }
        });
        view.findViewById(R.id.my_pins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyPinsListActivity.class));
            }
        });

        // Registered here and unregistered in onDestroyView, so broadcasts only reload the list
        // while the view exists.
        channelRequestReceiver = new ChannelRequestReceiver();
        IntentFilter filter = new IntentFilter(ChannelRequestReceiver.PROCESS_RESPONSE);
        // channels are listed with their modules, so stored modules reload the list too
        filter.addAction(LandingHomeFragment.ModuleRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(channelRequestReceiver, filter);

        // Stored data is shown first, so the list appears before any download finishes.
        setUpLocalChannelData();
        // content never pulled yet: pull it now
        if (getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE).getString("last_contents_pulled_time", "0").equals("0")
                && InfogeonUtil.isOnline(getActivity())) {
            downloadContent();
        }
        return view;
    }

    /**
     * Pulls the channels, modules (and with them the quizzes) and documents changed since the last
     * pull; the channel and module broadcasts then reload the list.
     */
    private void downloadContent() {
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
        String cookie = cookieToken.get("Cookie");
        String token = cookieToken.get("token");
        // All three downloads use the same cookie and token from the saved session.
        new DownloadChannelsAsyncTask().getAllChannelsData(getActivity(), cookie, token);
        new DownloadModulesAsynTask().getAllModulessData(getActivity(), cookie, token);
        new DownloadModulesDocumentsAsycTask().getAllModulesDocumentsData(getActivity(), cookie, token, null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Modules and pins may have changed (a pull, a pin removed on the home screen): reload.
        homeChannelsPinRemoved = false;
        // On first display this runs right after the load in onCreateView, so the list is read
        // twice then.
        setUpLocalChannelData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Pairs with the registration in onCreateView.
            getActivity().unregisterReceiver(channelRequestReceiver);
        } catch (Exception e) {
        }
    }

    private void setUpLocalChannelData() {
        // The database reads run off the main thread, and the result is posted back through
        // refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineChannelsData();
            }
        }).start();
    }

    /**
     * Keeps the channels that have an entry in the channel-module count, as the home screen does.
     */
    private void getOfflineChannelsData() {
        try {
            // Pins of type "0" are channel pins. Both maps are read before the list is filtered.
            final LinkedHashMap<String, String> modCount = infogeonDatabaseHandler.getChannelsModulesCount();
            final LinkedHashMap<String, String> pinInfo = infogeonDatabaseHandler.getContentPinInfo("0");
            final ArrayList<ContentListDataBean> channelList = new ArrayList<ContentListDataBean>();
            for (ContentListDataBean channel : infogeonDatabaseHandler.getAllChannelList("", "")) {
                // For example, with counts {c1: "3"}, channels c1 and c2 give a list of only c1.
                if (modCount.get(channel.getChid()) != null) {
                    channelList.add(channel);
                }
            }
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The shared maps are replaced even when the fragment has lost its activity;
                    // only the view update is skipped then.
                    channlesPinInfo = pinInfo;
                    channlesModCount = modCount;
                    if (getActivity() == null) {
                        return;
                    }
                    channels = channelList;
                    // Makes a new adapter on each load instead of sending a change notice; it
                    // reads the fields just set.
                    channelListAdapter = new ChannelListAdapter();
                    recyclerview.setAdapter(channelListAdapter);
                    // The empty view shows exactly when no channel has modules.
                    emptyView.setVisibility(channels.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_overview_single_layout, parent, false);
            return new ChannelViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final ChannelViewHolder holder, int position) {
            final ContentListDataBean channel = channels.get(position);
            holder.channelName.setText(channel.getChannel_name());
            holder.channelDesc.setText(channel.getChannel_desc());
            // A count of "4" shows as "4 Modules".
            holder.channelModules.setText(channlesModCount.get(channel.getChid()) + " Modules");
            holder.channelRating.setVisibility(View.GONE);
            // Avatar letter: "sales" gives "S", and an empty name gives "".
            holder.accountImageText.setText(channel.getChannel_name().length() > 0 ? channel.getChannel_name().substring(0, 1).toUpperCase() : "");
            // Without an image URL, the default channel image is shown.
            if (channel.getChannel_image() != null && !channel.getChannel_image().equals("")) {
                new ImageLoader(getActivity(), true).DisplayContentImage(channel.getChannel_image(), holder.accountImage, 200, holder.accountImageText);
            } else {
                holder.accountImage.setImageResource(R.drawable.channels_default_image);
            }
            // A channel counts as pinned when the shared map has its id.
            if (channlesPinInfo.get(channel.getChid()) != null) {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the icon, the shared map and the database row (pin type "0")
                    // together, so no rebind is needed and the home screen sees the change.
                    if (channlesPinInfo.get(channel.getChid()) != null) {
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        channlesPinInfo.remove(channel.getChid());
                        infogeonDatabaseHandler.deleteMyPinsData(channel.getChid(), "0");
                    } else {
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsData(channel.getChid(), "0");
                        channlesPinInfo.put(channel.getChid(), channel.getChid());
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name and description go along with the chid, so the details screen does
                    // not have to look up the name.
                    Intent details = new Intent(getActivity(), ChannelDetailsActivity.class);
                    details.putExtra("chid", channel.getChid());
                    details.putExtra("channel_name", channel.getChannel_name());
                    details.putExtra("channel_desc", channel.getChannel_desc());
                    startActivity(details);
                }
            });
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder {
            TextView channelName, channelDesc, channelModules, channelRating, accountImageText;
            ImageView accountImage, pinIcon;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                channelName = (TextView) itemView.findViewById(R.id.channelName);
                channelDesc = (TextView) itemView.findViewById(R.id.channelDesc);
                channelModules = (TextView) itemView.findViewById(R.id.channelModules);
                channelRating = (TextView) itemView.findViewById(R.id.channelRatingIcon);
                accountImage = (ImageView) itemView.findViewById(R.id.accountImage);
                accountImageText = (TextView) itemView.findViewById(R.id.accountImageText);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
            }
        }
    }

    /**
     * Reloads the channels when DownloadChannelsAsyncTask stored new ones, or
     * DownloadModulesAsynTask new modules.
     */
    public class ChannelRequestReceiver extends BroadcastReceiver {
        /**
         * Action sent for the channel download; the filter also accepts the module download's
         * action.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "Success" extra of 1 reloads the list; a missing extra counts as 0.
            if (intent.getIntExtra("Success", 0) == 1) {
                setUpLocalChannelData();
            }
        }
    }
}
