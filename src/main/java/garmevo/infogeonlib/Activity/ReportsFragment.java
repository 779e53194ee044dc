/*
 * Dashboard fragment that shows the counts of on-demand report forms, accounts and outbox entries
 * from the local database, where each tile opens its own screen. The counts are read once in
 * onCreateView and written to the text views in onResume. The forms tile opens HomePageActivity
 * with a bottom_pos chosen from the "content" preference.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.Constant.ReportFormConstant;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

public class ReportsFragment extends Fragment{
    TextView account_count, form_count, outbox_count;
    private SharedPreferences sharedPreferences ;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    int formCount, accountCount,outboxCount;
    LinearLayout accountsLL, outboxLL, formsLL;
    String content = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reports_fragment,container,false);
        accountsLL = (LinearLayout)view.findViewById(R.id.accountsLL);
        outboxLL = (LinearLayout)view.findViewById(R.id.outboxLL);
        formsLL = (LinearLayout)view.findViewById(R.id.formsLL);
        form_count = (TextView)view.findViewById(R.id.form_count);
        account_count = (TextView)view.findViewById(R.id.account_count);
        outbox_count = (TextView)view.findViewById(R.id.outbox_count);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        // Reads from the private "infogeon" preference file.
        sharedPreferences = this.getActivity().getSharedPreferences(
                "infogeon", Context.MODE_PRIVATE);
        // The counts are computed only when the view is created, so onResume after returning from
        // another screen shows the same numbers until the view is rebuilt.
        formCount = infogeonDatabaseHandler.getReportListCount(ReportFormConstant.ON_DEMAND, "", "","");
        accountCount = infogeonDatabaseHandler.getAllAccountsDataCount();
        outboxCount = infogeonDatabaseHandler.getOutboxDataCount();
        // Defaults to "" when the preference was never stored.
        content = sharedPreferences.getString("content","");
        formsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),HomePageActivity.class);
                // A "content" of "0" selects bottom_pos 1 and "1" selects 2. An empty or any other
                // value adds no extra, leaving HomePageActivity to its own default.
                if(content.equals("0")){
                    intent.putExtra("bottom_pos", 1);
                } else if(content.equals("1")){
                    intent.putExtra("bottom_pos", 2);
                } else if(content.equals("")){

                }
                startActivity(intent);
            }
        });
        accountsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AccountsNewActivity.class);
                startActivity(i);
            }
        });
        outboxLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), OutBoxListActivity.class);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Displays the counts cached in onCreateView; no database query runs here.
        form_count.setText(String.valueOf(formCount));
        account_count.setText(String.valueOf(accountCount));
        outbox_count.setText(String.valueOf(outboxCount));
    }
}
