/*
 * Pairs one chat message with its reply list so an expandable RecyclerView adapter shows the
 * message as a collapsed parent row and the replies as child rows; the list is kept by reference
 * and setChildList swaps it.
 */
package garmevo.infogeonlib.Chats;

import garmevo.infogeonlib.POJO.ModuleChatDataBean;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public class SenderMessage implements Parent<ModuleChatDataBean> {

    private ModuleChatDataBean mMessage;
    private List<ModuleChatDataBean> mReplies;

    public SenderMessage(ModuleChatDataBean mMessage, List<ModuleChatDataBean> mReplies) {
        this.mMessage = mMessage;
        this.mReplies = mReplies;
    }

    public ModuleChatDataBean getMessage() {
        return mMessage;
    }

    @Override
    public List<ModuleChatDataBean> getChildList() {
        return mReplies;
    }

    public void setChildList(List<ModuleChatDataBean> replies){
        mReplies = replies;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public ModuleChatDataBean getReply(int position) {
        return mReplies.get(position);
    }

    // True only when there are no children.
    public boolean hasNoReplies() {
        // Returns false on the first element, so only an empty list reaches true; a null list
        // throws NullPointerException here.
        for (ModuleChatDataBean reply : mReplies) {
            return false;
        }
        return true;
    }
}
