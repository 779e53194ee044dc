package garmevo.infogeonlib.Chats;

import garmevo.infogeonlib.POJO.ModuleChatDataBean;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

/**
 * Each parent row wraps one bean and the list of child beans shown under it.
 */
public class SenderMessage implements Parent<ModuleChatDataBean> {

    private ModuleChatDataBean mName;
    private List<ModuleChatDataBean> mIngredients;

    public SenderMessage(ModuleChatDataBean mName, List<ModuleChatDataBean> mIngredients) {
        this.mName = mName;
        this.mIngredients = mIngredients;
    }

    public ModuleChatDataBean getName() {
        return mName;
    }

    @Override
    public List<ModuleChatDataBean> getChildList() {
        // Hands out the held list itself, not a copy.
        return mIngredients;
    }

    public void setChildList(List<ModuleChatDataBean> ingredients){
        mIngredients = ingredients;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every group starts collapsed.
        return false;
    }

    public ModuleChatDataBean getIngredient(int position) {
        return mIngredients.get(position);
    }

    // True only when there are no children.
    public boolean isVegetarian() {
        // Returns on the first element, so the list must be non-null or this throws
        // NullPointerException.
        for (ModuleChatDataBean ingredient : mIngredients) {
            return false;
        }
        return true;
    }
}
