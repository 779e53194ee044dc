package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.POJO.ModulesDataBean;

import java.util.ArrayList;

/**
 * All modules, or with the "completed" extra true only the completed ones (completed date not
 * "0"), in the rows of ModuleTopListActivity, which also sets the title from the extra.
 */
public class ModuleAllListActivity extends ModuleTopListActivity {

    @Override
    protected ArrayList<ModulesDataBean> getModulesList() {
        ArrayList<ModulesDataBean> all = infogeonDatabaseHandler.getAllModulesListByChid("");
        if (!completedFlag) {
            return all;
        }
        ArrayList<ModulesDataBean> completed = new ArrayList<ModulesDataBean>();
        for (ModulesDataBean module : all) {
            if (!module.getCompleted_date().equals("0")) {
                completed.add(module);
            }
        }
        return completed;
    }
}
