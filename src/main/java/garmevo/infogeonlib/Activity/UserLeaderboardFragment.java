/*
 * Shows one group's leaderboard as a plain list and passes the user's own points and rank to
 * ProfileActivityTab's static setters. onResume registers a broadcast receiver and settles on a
 * group id, falling back to the group named "All". It draws the stored leaderboard at once, then
 * starts DownloadLeaderBoardService for that id. When the service broadcasts a response for the
 * same id, the list is redrawn from the database and the last-updated text is set. onPause
 * unregisters the receiver, so it must stay paired with onResume.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;

/**
 * Leaderboard tab of the profile screen: the ranking of the group picked in ProfileActivityTab
 * ("All" when none is picked), from the stored copy, which DownloadLeaderBoardService refreshes.
 * The user's own points, rank and group go to the profile header.
 */
public class UserLeaderboardFragment extends Fragment {
    ListView leaderboardList;
    CustomFontTextView noLeaderboardTv;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Empty until onResume resolves the group. Broadcasts are matched against this value.
     */
    String shownGid = "";

    public static Fragment newInstance() {
        return new UserLeaderboardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_leaderboard, container, false);
        leaderboardList = view.findViewById(R.id.leaderboardList);
        noLeaderboardTv = view.findViewById(R.id.noLeaderboardTv);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        return view;
    }

    /**
     * Broadcasts for any other group are ignored, for example one still arriving after the user
     * switched groups.
     */
    BroadcastReceiver leaderboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shownGid.equals(intent.getStringExtra("gid"))) {
                showLeaderboard(true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay in matching
        // lifecycle methods.
        getActivity().registerReceiver(leaderboardReceiver,
                new IntentFilter("garmevo.infogeon.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE"));
        // The group may have been changed in ProfileGroupSelectActivity.
        shownGid = ProfileActivityTab.gid;
        if (shownGid == null || shownGid.equals("")) {
            // The name match ignores case. If several groups are named "All", the last one in the
            // list wins. If none is, shownGid stays empty or null.
            List<UserGroupBean> groups = infogeonDatabaseHandler.getUserGroupData(-1);
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupName().equalsIgnoreCase("All")) {
                    shownGid = "" + groups.get(i).getGid();
                }
            }
        }
        // Refreshes the header's group label from the tab's current group name.
        ProfileActivityTab.setUserGroup(ProfileActivityTab.gName);
        // The stored copy is shown first, so the list is not blank while the download runs.
        showLeaderboard(false);
        Intent service = new Intent(getActivity(), DownloadLeaderBoardService.class);
        service.putExtra("gid", shownGid);
        // A download is started on every resume, using the group chosen above.
        getActivity().startService(service);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(leaderboardReceiver);
    }

    /**
     * downloaded is true only when called from the receiver, so the last-updated stamp reflects a
     * fresh download and not a redraw of stored data.
     */
    void showLeaderboard(boolean downloaded) {
        List<String> rows = new ArrayList<>();
        // These defaults stay in place when nothing is stored for the group or parsing fails.
        String userPoints = "0";
        String userRank = "NA";
        try {
            String json = infogeonDatabaseHandler.getLeaderboardData(shownGid);
            if (json != null && !json.equals("")) {
                // The expected shape is leaderboard."1" for the user's own score and rank, and
                // leaderboard."2" for the member array. If "1" is missing, an exception is thrown
                // before any row is added, so the list ends up empty.
                JSONObject leaderboard = new JSONObject(json).getJSONObject("leaderboard");
                JSONObject user = leaderboard.getJSONObject("1");
                userPoints = String.valueOf(user.get("score"));
                userRank = String.valueOf(user.get("rank"));
                JSONArray members = leaderboard.optJSONArray("2");
                for (int i = 0; members != null && i < members.length(); i++) {
                    JSONObject member = members.getJSONObject(i);
                    // A member with rank 3, name "X" and score 120 becomes the row "3. X  120".
                    rows.add(member.get("rank") + ". " + member.optString("name") + "  " + member.get("score"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProfileActivityTab.setUserPoints(userPoints);
        ProfileActivityTab.setUserRank(userRank);
        if (downloaded) {
            ProfileActivityTab.setLastUpdatedDate("Last updated: "
                    + new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date()));
        }
        leaderboardList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // The empty-state text appears only when no member rows were built.
        noLeaderboardTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
