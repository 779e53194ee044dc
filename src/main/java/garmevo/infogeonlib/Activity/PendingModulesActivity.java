/*
 * Filters the module list from the database down to the modules whose completed date is exactly
 * "0"; the base class shows them.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;

import garmevo.infogeonlib.POJO.ModulesDataBean;

import java.util.ArrayList;

/**
 * The modules not yet completed (completed date "0"), in the rows of ModuleTopListActivity.
 */
public class PendingModulesActivity extends ModuleTopListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Pending Modules");
    }

    @Override
    protected ArrayList<ModulesDataBean> getModulesList() {
        ArrayList<ModulesDataBean> pending = new ArrayList<ModulesDataBean>();
        for (ModulesDataBean module : infogeonDatabaseHandler.getAllModulesListByChid("")) {
            // Calls equals on the stored date itself, so each module needs a non-null completed
            // date.
            if (module.getCompleted_date().equals("0")) {
                pending.add(module);
            }
        }
        return pending;
    }
}
