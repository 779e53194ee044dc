/*
 * Shows and sends one module's chat, stored in the realtime database under chat_type/firebaseId
 * with a "messages" node and a "replies" node. onCreate takes firebaseId and chatName from the
 * extras or from the local module (it finishes when there is none), sets up the expandable list
 * and listens on the whole chat node. Each change stores the snapshot, and showThread rebuilds the
 * list: messages in snapshot order, pending ones from the static chats list that the server
 * doesn't hold yet, replies attached to their parent by messageId, new replies saved locally, and
 * expanded parents reopened. ModuleChatImageSelectActivity shares chats and onImageattachsend with
 * this screen, and its broadcast gives pending messages their server keys.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.Chats.SenderMessage;
import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A module's chat (extras "mid", and "firebaseId"/"chat_name" or read from the module): the
 * messages at <chat_type>/<firebaseId>/messages, each with its replies (/replies, by messageId)
 * under it. The user sends text, replies to a message, attaches an image
 * (ModuleChatImageSelectActivity), opens an image (ModuleChatImageViewActivity), exports the chat
 * (ModuleChatExportActivity) and opens the chat's info (title tap). Replies are kept in the local
 * database (the export and the reply counts read them there); messages still being sent from
 * ModuleChatImageSelectActivity are shown from {@link #chats} until they arrive.
 */
public class ModuleChatRoomActivity extends AppCompatActivity {

    /** The first part of the chat's path in the realtime database. */
    public static final String CHAT_TYPE = "ModuleChat";

    /** Set by ModuleChatImageSelectActivity when it stored a message to send. */
    public static boolean onImageattachsend = false;
    public static String onImageattachsendReplyRef = "";
    /** Messages stored locally and not yet on the realtime database. */
    public static List<ModuleChatDataBean> chats = new ArrayList<>();

    RecyclerView chatRecyclerView;
    CustomFontEditTextView chatTextEdit;
    TextView chatSendButton, replyToText, replyCancel;
    ImageView chatImageButton;
    LinearLayout replyLayout;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    DatabaseReference dbReference;
    ChatAdapter chatAdapter;
    ArrayList<SenderMessage> senderMessages = new ArrayList<>();
    /**
     * Holds message keys rather than positions, because each rebuild can shift positions.
     */
    HashSet<String> expandedKeys = new HashSet<>();
    ModuleChatReceiver moduleChatReceiver;

    private SharedPreferences sharedPreferences;
    /**
     * chatReplyRef is "" while a new message is being written and holds the parent message's key
     * in reply mode.
     */
    private String userName, userID, mid, firebaseId, chatName, chat_type = CHAT_TYPE, chatReplyRef = "";
    /**
     * Kept so showThread can rebuild when only the pending messages change (onResume, the
     * broadcast) without a new database event.
     */
    DataSnapshot lastSnapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_chat_room_layout);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        userID = sharedPreferences.getString("uid", "");
        // Always "first last" with a space between, even when either name is missing.
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");

        mid = getIntent().getStringExtra("mid");
        firebaseId = getIntent().getStringExtra("firebaseId");
        chatName = getIntent().getStringExtra("chat_name");
        // If either extra is missing, both values come from the module with this mid; an empty
        // module list makes get(0) throw, which is caught, so firebaseId stays null and the screen
        // closes below.
        if (firebaseId == null || chatName == null) {
            try {
                ModulesDataBean module = infogeonDatabaseHandler.getAllModulesListByMid(mid).get(0);
                firebaseId = module.getFirebaseId();
                chatName = module.getChatName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (firebaseId == null) {
            InfogeonUtil.showToast(this, "This module has no chat.");
            finish();
            return;
        }
        // The static list and flag are reset so pending messages left from another chat aren't
        // shown here.
        chats = new ArrayList<>();
        onImageattachsend = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(chatName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // the title opens the chat's info
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(ModuleChatRoomActivity.this, ChannelModuleInfoActivity.class);
                // The info screen gets type 3 and the module's mid as "chid".
                info.putExtra("type", 3);
                info.putExtra("chid", mid);
                startActivity(info);
            }
        });

        chatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        chatTextEdit = (CustomFontEditTextView) findViewById(R.id.chatEditText);
        chatSendButton = (TextView) findViewById(R.id.chatSendButton);
        chatImageButton = (ImageView) findViewById(R.id.chatImageButton);
        replyLayout = (LinearLayout) findViewById(R.id.replyLayout);
        replyToText = (TextView) findViewById(R.id.replyToText);
        replyCancel = (TextView) findViewById(R.id.replyCancel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(senderMessages);
        chatRecyclerView.setAdapter(chatAdapter);
        chatAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                // On expand or collapse the message key is recorded, so the state can be reapplied
                // after showThread replaces the list.
                expandedKeys.add(senderMessages.get(parentPosition).getMessage().getKeyId());
            }

            @Override
            public void onParentCollapsed(int parentPosition) {
                expandedKeys.remove(senderMessages.get(parentPosition).getMessage().getKeyId());
            }
        });

        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is not sent; otherwise the trimmed text is sent and the
                // field cleared.
                if (!chatTextEdit.getText().toString().trim().isEmpty()) {
                    sendTextMessage(chatTextEdit.getText().toString().trim());
                    chatTextEdit.setText("");
                }
            }
        });
        chatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageSelect = new Intent(ModuleChatRoomActivity.this, ModuleChatImageSelectActivity.class);
                imageSelect.putExtra("chatReplyRef", chatReplyRef);
                imageSelect.putExtra("firebaseId", firebaseId);
                imageSelect.putExtra("chat_type", chat_type);
                // The typed text goes with the image as its caption, so the field is cleared here.
                imageSelect.putExtra("msgText", chatTextEdit.getText().toString());
                startActivity(imageSelect);
                chatTextEdit.setText("");
            }
        });
        replyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplyRef(null);
            }
        });

        // One listener on the whole chat node, so any change under messages or replies delivers
        // the full snapshot.
        dbReference = FirebaseDatabase.getInstance().getReference().child(chat_type).child(firebaseId);
        dbReference.addValueEventListener(chatListener);

        IntentFilter filter = new IntentFilter(ModuleChatReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        moduleChatReceiver = new ModuleChatReceiver();
        // The receiver is registered only after dbReference is set, because the early finish above
        // returns before either is set up.
        registerReceiver(moduleChatReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the image screen: its message (or reply) is shown as sending
        if (onImageattachsend) {
            // The flag is cleared first so a later resume doesn't rebuild again for the same
            // image.
            onImageattachsend = false;
            setReplyRef(null);
            showThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbReference is null only when onCreate finished early, and then there is neither a
        // listener nor a receiver to remove.
        if (dbReference != null) {
            dbReference.removeEventListener(chatListener);
            unregisterReceiver(moduleChatReceiver);
        }
    }

    /** The message replied to (null for a new message). */
    private void setReplyRef(ModuleChatDataBean message) {
        if (message == null) {
            chatReplyRef = "";
            replyLayout.setVisibility(View.GONE);
        } else {
            chatReplyRef = message.getKeyId();
            replyToText.setText("Reply to " + message.getSenderName() + ": " + message.getText());
            replyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void sendTextMessage(String text) {
        ModuleChatDataBean chatMessageBean = new ModuleChatDataBean();
        chatMessageBean.setTimestamp(InfogeonUtil.getUnixTime());
        chatMessageBean.setText(text);
        chatMessageBean.setSenderName(userName);
        chatMessageBean.setSenderId(userID);
        if (chatReplyRef.isEmpty()) {
            // push() creates a new unique key; a reply also carries its parent's key as messageId,
            // which showThread uses to attach it.
            dbReference.child("messages").push().setValue(chatMessageBean);
        } else {
            chatMessageBean.setMessageId(chatReplyRef);
            dbReference.child("replies").push().setValue(chatMessageBean);
            // Reply mode ends after one reply is sent.
            setReplyRef(null);
        }
    }

    ValueEventListener chatListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            lastSnapshot = dataSnapshot;
            showThread();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /** Rebuilds the thread from the last snapshot and the messages still being sent. */
    private void showThread() {
        // The LinkedHashMap keeps messages in snapshot order, with pending messages added at the
        // end.
        LinkedHashMap<String, SenderMessage> messages = new LinkedHashMap<>();
        // Collects every key the server holds, for messages and replies alike, so pending items
        // that have arrived are skipped.
        HashSet<String> keys = new HashSet<>();
        ArrayList<ModuleChatDataBean> replies = new ArrayList<>();
        if (lastSnapshot != null) {
            for (DataSnapshot part : lastSnapshot.getChildren()) {
                // Children of nodes other than "messages" and "replies" are read and their keys
                // recorded, but they are not shown.
                for (DataSnapshot ds : part.getChildren()) {
                    ModuleChatDataBean bean = ds.getValue(ModuleChatDataBean.class);
                    bean.setKeyId(ds.getKey());
                    bean.setFirebaseId(firebaseId);
                    // Status "0" marks an item as on the server; bindMessage shows "Sending..."
                    // only for "1".
                    bean.setStatus("0");
                    bean.setIsLike("0");
                    keys.add(ds.getKey());
                    if ("messages".equals(part.getKey())) {
                        bean.setIsReply("0");
                        messages.put(ds.getKey(), new SenderMessage(bean, new ArrayList<ModuleChatDataBean>()));
                    } else if ("replies".equals(part.getKey())) {
                        bean.setIsReply("1");
                        replies.add(bean);
                    }
                }
            }
        }
        for (ModuleChatDataBean pending : chats) {
            // A pending item whose key, after the broadcast rename, is already in the snapshot is
            // skipped, so it isn't shown twice.
            if (keys.contains(pending.getKeyId()))
                continue;
            if ("1".equals(pending.getIsReply())) {
                replies.add(pending);
            } else {
                messages.put(pending.getKeyId(), new SenderMessage(pending, new ArrayList<ModuleChatDataBean>()));
            }
        }
        for (ModuleChatDataBean reply : replies) {
            // A reply whose parent message is in neither the snapshot nor the pending list is not
            // shown.
            SenderMessage parent = messages.get(reply.getMessageId());
            if (parent != null) {
                parent.getChildList().add(reply);
            }
        }
        // New replies are saved locally before display, since the export and the reply counts read
        // them from the local database.
        storeReplies(messages);
        senderMessages.clear();
        senderMessages.addAll(messages.values());
        chatAdapter.setParentList(senderMessages, false);
        // the messages whose replies were open stay open
        for (int i = 0; i < senderMessages.size(); i++) {
            if (expandedKeys.contains(senderMessages.get(i).getMessage().getKeyId()))
                chatAdapter.expandParent(i);
        }
        if (senderMessages.size() > 0) {
            // getItemCount includes open reply rows, so this scrolls to the very last visible row.
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /** Keeps the replies in the local database (once each). */
    private void storeReplies(LinkedHashMap<String, SenderMessage> messages) {
        try {
            ArrayList<ModuleChatDataBean> newReplies = new ArrayList<>();
            for (SenderMessage message : messages.values()) {
                if (message.hasNoReplies())
                    continue;
                HashSet<String> stored = new HashSet<>();
                // The keys of replies already stored for this message, so each reply is inserted
                // only once.
                for (ModuleChatDataBean reply : infogeonDatabaseHandler.getAllChatReplyListByMessageId(firebaseId, message.getMessage().getKeyId(), 1)) {
                    stored.add(reply.getKeyId());
                }
                for (ModuleChatDataBean reply : message.getChildList()) {
                    // Only replies on the server (status "0") are stored; pending replies still
                    // marked "1" are left for a later rebuild.
                    if ("0".equals(reply.getStatus()) && !stored.contains(reply.getKeyId())) {
                        newReplies.add(reply);
                    }
                }
            }
            if (newReplies.size() > 0) {
                // shown here, so stored as read: written as the user's own (status "1", read),
                // then marked as on the database (status "0")
                for (ModuleChatDataBean reply : newReplies) {
                    reply.setStatus("1");
                }
                infogeonDatabaseHandler.insertModuleChatData(newReplies);
                for (ModuleChatDataBean reply : newReplies) {
                    infogeonDatabaseHandler.updateModuleChatData(reply.getKeyId(), reply.getKeyId(), "");
                    // Set back to "0" in memory as well, so bindMessage doesn't show these replies
                    // as "Sending...".
                    reply.setStatus("0");
                }
            }
        } catch (Exception e) {
            // A failure while storing is only logged; the thread is still shown.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_module_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.export_chat) {
            Intent export = new Intent(this, ModuleChatExportActivity.class);
            export.putExtra("firebaseId", firebaseId);
            export.putExtra("chat_type", chat_type);
            startActivity(export);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** An image message sent from ModuleChatImageSelectActivity got its key on the database. */
    public class ModuleChatReceiver extends BroadcastReceiver {
        /**
         * The action the image screen's broadcast must use to reach this receiver.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            String oldKey = intent.getStringExtra("oldKey");
            for (ModuleChatDataBean pending : chats) {
                // The pending message with the old local key gets the server key and status "0",
                // so it loses "Sending..." and is skipped once the snapshot holds that key.
                if (pending.getKeyId().equals(oldKey)) {
                    pending.setKeyId(intent.getStringExtra("newKey"));
                    pending.setStatus("0");
                }
            }
            showThread();
        }
    }

    private void bindMessage(View itemView, final ModuleChatDataBean message) {
        ((TextView) itemView.findViewById(R.id.senderName)).setText(message.getSenderName());
        ((TextView) itemView.findViewById(R.id.messageText)).setText(message.getText());
        ((TextView) itemView.findViewById(R.id.messageTime)).setText("1".equals(message.getStatus())
                ? "Sending..." : InfogeonUtil.getDateAndTime(message.getTimestamp()));
        ImageView messageImage = (ImageView) itemView.findViewById(R.id.messageImage);
        // Rows are reused, so the image view is hidden again when a message has no photo URL.
        if (message.getPhotoURL() != null && !message.getPhotoURL().isEmpty()) {
            messageImage.setVisibility(View.VISIBLE);
            messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent view = new Intent(ModuleChatRoomActivity.this, ModuleChatImageViewActivity.class);
                    view.putExtra("chatPhotoUrl", message.getPhotoURL());
                    view.putExtra("firebaseId", firebaseId);
                    view.putExtra("msgText", message.getText());
                    startActivity(view);
                }
            });
        } else {
            messageImage.setVisibility(View.GONE);
        }
    }

    class MessageViewHolder extends ParentViewHolder<SenderMessage, ModuleChatDataBean> {
        TextView replyCount, replyButton;

        MessageViewHolder(View itemView) {
            super(itemView);
            replyCount = (TextView) itemView.findViewById(R.id.replyCount);
            replyButton = (TextView) itemView.findViewById(R.id.replyButton);
        }

        void bind(final SenderMessage senderMessage) {
            bindMessage(itemView, senderMessage.getMessage());
            int count = senderMessage.getChildList().size();
            // For example, 0 replies show nothing, 1 shows "1 reply" and 3 show "3 replies".
            replyCount.setText(count == 0 ? "" : count == 1 ? "1 reply" : count + " replies");
            // The reply button is hidden while a message is still sending (status "1"), so replies
            // point only at messages shown as sent.
            replyButton.setVisibility("1".equals(senderMessage.getMessage().getStatus()) ? View.GONE : View.VISIBLE);
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setReplyRef(senderMessage.getMessage());
                    chatTextEdit.requestFocus();
                }
            });
        }
    }

    class ReplyViewHolder extends ChildViewHolder<ModuleChatDataBean> {
        ReplyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Messages with their replies; a tap on a message shows or hides its replies. */
    class ChatAdapter extends ExpandableRecyclerAdapter<SenderMessage, ModuleChatDataBean, MessageViewHolder, ReplyViewHolder> {
        ChatAdapter(List<SenderMessage> parentList) {
            super(parentList);
        }

        @Override
        public MessageViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.module_chat_message_row, parentViewGroup, false));
        }

        @Override
        public ReplyViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
            return new ReplyViewHolder(LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.module_chat_reply_row, childViewGroup, false));
        }

        @Override
        public void onBindParentViewHolder(MessageViewHolder parentViewHolder, int parentPosition, SenderMessage parent) {
            parentViewHolder.bind(parent);
        }

        @Override
        public void onBindChildViewHolder(ReplyViewHolder childViewHolder, int parentPosition, int childPosition, ModuleChatDataBean child) {
            // Replies are bound like messages, but in the reply row layout.
            bindMessage(childViewHolder.itemView, child);
        }
    }
}
