/*
 * Narrows the shared module list to the modules with chat enabled, and sends a tap to
 * ModuleChatRoomActivity with the module's mid, firebase id and chat name.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;

import garmevo.infogeonlib.POJO.ModulesDataBean;

import java.util.ArrayList;

/**
 * The modules that have a chat (chat status "1"), in the rows of ModuleTopListActivity; a tap
 * opens the module's chat.
 */
public class PendingChatModuleListActivity extends ModuleTopListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Module Chats");
    }

    @Override
    protected ArrayList<ModulesDataBean> getModulesList() {
        ArrayList<ModulesDataBean> chatModules = new ArrayList<ModulesDataBean>();
        // Loads the list with an empty chid and filters it in memory; "1".equals also accepts a
        // null chat status without throwing.
        for (ModulesDataBean module : infogeonDatabaseHandler.getAllModulesListByChid("")) {
            if ("1".equals(module.getChatStatus())) {
                chatModules.add(module);
            }
        }
        return chatModules;
    }

    @Override
    void onRecycleItemClick(ModulesDataBean module) {
        Intent chat = new Intent(PendingChatModuleListActivity.this, ModuleChatRoomActivity.class);
        chat.putExtra("mid", module.getMid());
        chat.putExtra("firebaseId", module.getFirebaseId());
        chat.putExtra("chat_name", module.getChatName());
        startActivity(chat);
    }
}
