/*
 * Downloads the rewards changed since the last saved pull time, stores them in the database and
 * then advances that time. getRewardsData runs pullRewards on an AsyncTask. pullRewards can also
 * be called directly from a thread that is already in the background.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Downloads the user's rewards changed since the last pull (prefs "rewards_last_pulled_time") into
 * the rewards table, which the Awards tab (RewardsListFragment) shows.
 */
public class DownloadRewardsAsycTask {
    /**
     * These fields are set again on every pullRewards call, so one instance can be reused.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public void getRewardsData(final Context context, final String auth_cookie, final String authToken) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return pullRewards(context, auth_cookie, authToken);
            }
        }.execute(null, null, null);
    }

    /** The pull itself, on the caller's thread (the sync service's worker runs it directly). */
    public String pullRewards(Context context, String auth_cookie, String authToken) {
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        String response = "";
        try {
            // The time is taken before the request, so a reward that changes while the request is
            // in flight is fetched again on the next pull rather than missed.
            String pulledTime = InfogeonUtil.getUnixTime();
            // On the first pull no time is stored, so "0" is sent as the since-time.
            String result = WebServiceUtil.callWebServiceRewards(auth_cookie, authToken, sharedPreferences.getString("rewards_last_pulled_time", "0"));
            // Success is read from WebServiceUtil's static responseMessageCode, set by the call
            // just made. Any other code leaves the saved time unchanged, so the next pull asks for
            // the same range again.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                response = result;
                JSONArray rewards = new JSONObject(response).getJSONArray("rewards");
                List<RewardsDataBean> list = new ArrayList<RewardsDataBean>();
                for (int i = 0; i < rewards.length(); i++) {
                    JSONObject reward = rewards.getJSONObject(i);
                    RewardsDataBean bean = new RewardsDataBean();
                    bean.setRwdid(reward.optString("rwdid"));
                    bean.setTitle(reward.optString("title"));
                    bean.setDescription(reward.optString("description"));
                    bean.setFrom_name(reward.optString("from_name"));
                    bean.setAmount(reward.optString("amount"));
                    bean.setCurrency_option(reward.optString("currency_option"));
                    bean.setCreated_on(reward.optString("created_on"));
                    bean.setReward_checked(reward.optString("reward_checked"));
                    list.add(bean);
                }
                infogeonDatabaseHandler.insertRewardsData(list);
                // The new time is committed only after parsing and the insert have succeeded.
                editSharedPreferences.putString("rewards_last_pulled_time", pulledTime).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is returned whenever the server answered 200, even if parsing then failed;
        // otherwise "" is returned.
        return response;
    }
}
