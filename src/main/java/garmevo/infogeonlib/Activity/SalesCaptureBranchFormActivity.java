package garmevo.infogeonlib.Activity;

import android.os.Bundle;

/**
 * The sales capture form whose fields follow its "branching" rules.
 */
public class SalesCaptureBranchFormActivity extends OnDemandFromActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classType = 4;
        branching = true;
        salesCapture = true;
        super.onCreate(savedInstanceState);
    }
}
