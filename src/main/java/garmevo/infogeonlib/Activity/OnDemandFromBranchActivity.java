package garmevo.infogeonlib.Activity;

import android.os.Bundle;

/**
 * The on-demand form whose fields follow its "branching" rules (getRulesBasedOnNid).
 */
public class OnDemandFromBranchActivity extends OnDemandFromActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classType = 2;
        branching = true;
        super.onCreate(savedInstanceState);
    }
}
