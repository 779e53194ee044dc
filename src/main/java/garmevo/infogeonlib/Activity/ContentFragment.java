/*
 * Shows a dashboard of three figures read from the local database: how many channels have modules,
 * how many active modules those channels hold, and what share of them is completed. The figures
 * are recomputed on every onResume by setOverallDashboardCount. That method uses the database
 * handler made in onCreateView, so the view must be created before the first resume. Each of the
 * three rows opens its own activity when tapped.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContentFragment extends Fragment {
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    TextView channelCount,moduleCount,moduleCompletion;
    LinearLayout channel_count_linear,module_count_linear,module_completion_linear;
    /**
     * Bound to the main looper, so runnables posted to it can touch views even if the counting ran
     * elsewhere.
     */
    Handler refresh=new Handler(Looper.getMainLooper());
    /**
     * This field and comPerc persist between resumes and are read later by the posted runnable, so
     * each recount resets them first.
     */
    int channelCountValue=0;
    int comPerc=0;
    ArrayList<String> moduleActiveList=new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.content_fragment,container,false);

        channel_count_linear=(LinearLayout)rootView.findViewById(R.id.channel_count_linear);
        module_count_linear=(LinearLayout)rootView.findViewById(R.id.module_count_linear);
        module_completion_linear=(LinearLayout)rootView.findViewById(R.id.module_completion_linear);
        channelCount=(TextView)rootView.findViewById(R.id.channelCount);
        moduleCount=(TextView)rootView.findViewById(R.id.module_count);
        moduleCompletion=(TextView)rootView.findViewById(R.id.module_completion);

        // Created here and reused on every resume, so setOverallDashboardCount depends on this
        // running first.
        infogeonDatabaseHandler=new InfogeonDatabaseHandler(getActivity());

        channel_count_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), HomePageActivity.class);
                // Opens HomePageActivity with bottom_pos set to 1.
                intent.putExtra("bottom_pos", 1);
                startActivity(intent);
            }
        });

        module_count_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ModuleAllListActivity.class);
                // Asks ModuleAllListActivity for its list with completed set to false.
                intent.putExtra("completed", false);
                startActivity(intent);
            }
        });

        module_completion_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PendingModulesActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the figures pick up changes made on other
        // screens.
        setOverallDashboardCount();
    }

    private void setOverallDashboardCount(){
        try{
            // A channel counts as active only when getChannelsModulesCount has an entry keyed by
            // its chid. For example, with channels A, B and C where only A and C have entries, the
            // count is 2 and activeChannelArray is [A, C].
            ArrayList<ContentListDataBean>chnanelArray=infogeonDatabaseHandler.getAllChannelList("","");
            LinkedHashMap<String,String> getChannelsModuleCounts=infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<String> activeChannelArray=new ArrayList<>();
            // Reset because the field keeps the previous resume's total; without this the count
            // would grow on each resume.
            channelCountValue=0;
            for(int s=0;s<chnanelArray.size();s++){
                if(getChannelsModuleCounts.get(chnanelArray.get(s).getChid())!=null){
                    channelCountValue=channelCountValue+1;
                    activeChannelArray.add(chnanelArray.get(s).getChid());
                }
            }
            moduleActiveList=infogeonDatabaseHandler.getAllActvieModulesList("",activeChannelArray);
            ArrayList<ModulesDataBean> modulesDataBeans=new ArrayList<>();
            for(String activeChid:activeChannelArray){
                modulesDataBeans.addAll(infogeonDatabaseHandler.getAllModulesListByChid(activeChid));
            }
            int completedmeodule=0;
            for(int b=0;b<modulesDataBeans.size();b++){
                // A completed_date of "0" means not completed; any other value counts as done. A
                // null date would throw here and be caught below.
                if(!modulesDataBeans.get(b).getCompleted_date().equals("0")){
                    completedmeodule=completedmeodule+1;
                }
            }
            System.out.println("Completed count>>>"+completedmeodule);
            comPerc=0;
            // The guard avoids dividing by zero when no module is active. Integer division
            // truncates, so 2 completed of 3 active shows 66%.
            if(moduleActiveList.size()>0){
                comPerc=completedmeodule*100/moduleActiveList.size();
            }
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    channelCount.setText(String.valueOf(channelCountValue));
                    moduleCount.setText(String.valueOf(moduleActiveList.size()));
                    moduleCompletion.setText(String.valueOf(comPerc)+"%");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }



}
