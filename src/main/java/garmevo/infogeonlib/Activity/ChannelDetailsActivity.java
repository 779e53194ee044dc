package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel's modules, in the rows of ModuleTopListActivity (progress, expiry, rating, pin,
 * search); tapping the title opens the channel's info screen. Extras: "chid", and optionally
 * "channel_name" and "channel_desc".
 */
public class ChannelDetailsActivity extends ModuleTopListActivity {

    String chid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        chid = getIntent().getStringExtra("chid");
        super.onCreate(savedInstanceState);
        String channelName = getIntent().getStringExtra("channel_name");
        // Pins and notifications pass only the chid, so the name then comes from the database.
        if (channelName == null) {
            channelName = "";
            try {
                List<ContentListDataBean> channels = infogeonDatabaseHandler.getAllChannelList(chid, "");
                if (channels.size() > 0) {
                    channelName = channels.get(0).getChannel_name();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        getSupportActionBar().setTitle(channelName);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(ChannelDetailsActivity.this, ChannelModuleInfoActivity.class);
                info.putExtra("type", 0);
                info.putExtra("chid", chid);
                startActivity(info);
            }
        });
    }

    @Override
    protected ArrayList<ModulesDataBean> getModulesList() {
        return infogeonDatabaseHandler.getAllModulesListByChid(chid);
    }
}
