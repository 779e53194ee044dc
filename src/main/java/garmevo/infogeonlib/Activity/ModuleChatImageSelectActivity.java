/*
 * Lets a user attach a camera or gallery photo, with optional text, to the chat thread named by
 * the chat_type and firebaseId extras, then send it and close. onCreate builds the Realtime
 * Database paths, the local image folder and one file name, and opens the source picker either at
 * once or after a permission grant. onActivityResult previews the chosen image and sets filePath,
 * which uploadImage reads when Send is tapped. An image message is first saved as a local row and
 * appended to ModuleChatRoomActivity's static chat list, then uploaded to Firebase Storage; on
 * success it is pushed to the messages or replies node, and the local row is rekeyed through the
 * database handler and a broadcast. Text-only messages are pushed directly when online.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModuleChatImageSelectActivity extends AppCompatActivity
{

    TextView chatSendButton,removeImage;
    CustomFontEditTextView chatTextEdit;
    DatabaseReference dbReference,dbReplyReference;
    ImageView chatImageView,chatImageButton;
    /**
     * The chosen image: a file Uri for camera output or the content Uri returned by the gallery.
     * It is null until onActivityResult accepts a result, and null again after Remove.
     */
    Uri filePath;
    FirebaseStorage storage;
    StorageReference storageRef;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * A non-empty chatReplyref puts the screen in reply mode: messages go under replies with
     * messageId set to it, and an online send resets it to "".
     */
    private String userName, userID, chatReplyref="",chat_type="";
    String firebaseId;
    /**
     * Camera output and gallery copies are both written into this folder.
     */
    File fileDirCreate=null;
    ProgressDialog pd;
    /**
     * Set once per screen instance, so a second capture or pick reuses the same name and
     * overwrites the same local file.
     */
    String imageName ="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_chat_image_select_layout);
        pd = new ProgressDialog(this);
        pd.setMessage("Uploading....");
        pd.setCancelable(false);
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        chatReplyref = getIntent().getStringExtra("chatReplyRef");
        firebaseId = getIntent().getStringExtra("firebaseId");
        chat_type = getIntent().getStringExtra("chat_type");

        DatabaseReference databaseReference =  FirebaseDatabase.getInstance().getReference();
        // Messages go to <chat_type>/<firebaseId>/messages and replies to
        // <chat_type>/<firebaseId>/replies.
        dbReference = databaseReference.child(chat_type).child(firebaseId);
        dbReference = dbReference.child("messages");
        dbReplyReference = databaseReference.child(chat_type).child(firebaseId);
        dbReplyReference = dbReplyReference.child("replies");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        // Missing preference keys give an empty id and a display name of a single space.
        userID =  sharedPreferences.getString("uid", "");
        userName =  sharedPreferences.getString("first_name","") +" " + sharedPreferences.getString("last_name","");

        // Local copies of chat images live under Garmevo/ChatImages/<firebaseId>.
        // ModuleChatImageViewActivity reads from the same folder.
        fileDirCreate = new File(getExternalFilesDir("Garmevo"), "/ChatImages"
                + "/" + firebaseId);
        if (!fileDirCreate.exists()) {
            fileDirCreate.mkdirs();
        }
        // For example, userID u42 and a time string of 1234 give u42_1234.jpg. The camera writes
        // this name, and the gallery copy is stored under it.
        imageName = userID + "_" +InfogeonUtil.getUnixTime() +".jpg";

        chatTextEdit = (CustomFontEditTextView)findViewById(R.id.chatEditText);
        chatSendButton = (TextView)findViewById(R.id.chatSendButton);
        chatImageView = (ImageView)findViewById(R.id.chatImage);
        chatImageButton = (ImageView)findViewById(R.id.chatImageButton);
        removeImage = (TextView)findViewById(R.id.removeImage);

        chatTextEdit.setText(getIntent().getStringExtra("msgText"));

        // With camera permission already granted, the picker opens at once. Otherwise it opens
        // from onRequestPermissionsResult when a grant comes back.
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            modulePermissionCheck();}
        else {
            selectImage();
        }

        chatSendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeKeyBoard();
                // Sending needs text or a selected image. With neither, the tap only hides the
                // keyboard.
                if(!chatTextEdit.getText().toString().isEmpty() || filePath!=null)
                {
                    uploadImage();
                }

            }
        });

        chatImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectImage();

            }
        });
        removeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletes a file at the Uri's path if one exists there, clears the selection and
                // closes the screen without sending anything.
                if (filePath!=null) {
                    File file = new File(filePath.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    filePath=null;
                }
                removeImage.setVisibility(View.GONE);

                chatImageView.setImageBitmap(null);
                finish();
            }
        });
    }


    /**
     * Every branch ends the screen. Image plus online writes a local row and starts the Storage
     * upload; image while offline writes only the local row. Text online is pushed straight to the
     * database, and text offline becomes a local row with no photo.
     */
    private void uploadImage()
    {
        // This one time string serves as both the local row's key and its timestamp.
        // uploadTextDataToFirebaseWithImage later passes it back to find that row.
        final String  chatImageKey = InfogeonUtil.getUnixTime();

        if(filePath != null)
        {
            // This is the Storage path, e.g. f1/u42_1234.jpg for firebaseId f1. The local row
            // keeps this path as its photo URL until the upload succeeds.
            final String activityId = firebaseId+"/"+imageName;
            if (InfogeonUtil.isOnline(this)) {
                // The local row and list entry are written before the upload starts, so the
                // message appears in the chat list without waiting for the network.
                offlineUploadTextDataToFirebase(activityId, chatImageKey);
                StorageReference chatImageRef = storageRef.child(activityId);
                chatImageRef.putFile(filePath)

                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
                        {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                            {
                                System.out.println("file referenc  path>>>>"+  taskSnapshot.getMetadata().getReference().toString());
                                String chatImageUrl = taskSnapshot.getMetadata().getReference().toString();
                                uploadTextDataToFirebaseWithImage(chatImageUrl,chatImageKey);

                            }
                        });
            }else
                offlineUploadTextDataToFirebase(activityId, chatImageKey);

            // The screen closes without waiting. The upload and its success listener carry on
            // afterwards and read the text and reply reference from this finished instance.
            finish();
        }
        else
        {
            if (InfogeonUtil.isOnline(this)) {
                // Online text goes straight to the database with no local row. Offline text gets a
                // local row with no photo URL, because the URL passed is "".
                uploadTextDataToFirebase("");
            } else offlineUploadTextDataToFirebase("", chatImageKey);
            finish();
        }
    }
    /**
     * Shows a full-width, bottom-aligned dialog with camera, gallery and cancel options. Camera
     * uses request code 1 and gallery code 2, which onActivityResult branches on. Cancel also
     * closes the screen.
     */
    private void selectImage()
    {
        final Dialog dialog = new Dialog(this, R.style.DialogThemeWrap);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowlp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        windowlp.gravity = Gravity.BOTTOM;
        window.setAttributes(windowlp);
        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);
        dialog.setTitle("Chat Image");
        final LinearLayout cameraLayout = dialog.findViewById(R.id.linear1);
        final LinearLayout galleryLayout = dialog.findViewById(R.id.linear2);
        final LinearLayout cancelLayout = dialog.findViewById(R.id.linear3);
        final View view3 = dialog.findViewById(R.id.view3);
        cancelLayout.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        final TextView camera_txt = dialog.findViewById(R.id.txt_camera);
        final TextView gallery_txt = dialog.findViewById(R.id.txt_gallery);
        camera_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        gallery_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0);
        cameraLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes the photo to fileDirCreate/imageName. For code 1, no data
                // Uri is read back; onActivityResult looks for this file instead.
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileDirCreate, imageName)));
                startActivityForResult(i, 1);
                dialog.dismiss();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 2);
                dialog.dismiss();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns without closing, so the screen stays open with any
        // earlier selection.
        if (resultCode != Activity.RESULT_OK)
            return;


        if (requestCode == 1) {
            try {

                // tempFile starts as the folder itself, so if no file named imageName turns up,
                // isFile() is false and nothing gets selected. If the folder cannot be listed,
                // listFiles returns null and the loop throws, which the catch only logs.
                File tempFile = fileDirCreate;
                for (File tempFiles : fileDirCreate.listFiles()) {
                    if (tempFiles.getName().equals(imageName))
                    {
                        tempFile = tempFiles;
                        break;
                    }
                }

                if (tempFile.isFile()) {
                    filePath = Uri.fromFile(tempFile);
                    removeImage.setVisibility(View.VISIBLE);
                    Bitmap photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                    chatImageView.setImageBitmap(photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (requestCode == 2)
        {

            try {
                // The gallery's content Uri itself becomes filePath, so the upload reads the
                // picked picture rather than the local copy.
                filePath = data.getData();

                if (filePath != null) {
                    Bitmap userImagemap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), filePath);
                    chatImageView.setImageBitmap(userImagemap);
                    removeImage.setVisibility(View.VISIBLE);

                    // The decoded bitmap is also handed to StoreImageInDevice with the chat folder
                    // and imageName, which places a copy in the same folder the camera writes to.
                    storeChatImageLocally(fileDirCreate, imageName, userImagemap);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }else{
            // Any other request code closes the screen.
            finish();
        }
    }

    /**
     * Failures are printed and ignored, so the selection stays in place even without a local copy.
     */
    private void storeChatImageLocally(File imageFileDir, String imageName, Bitmap chatImageBitmap) {
        try {
            StoreImageInDevice toStore=new StoreImageInDevice();
            toStore.saveExternalPrivateStorage(imageFileDir,imageName,chatImageBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one bean keyed and timestamped by chatImageKey, with status "1" and isLike "0". In
     * reply mode it sets isReply "1" and messageId; otherwise isReply is "0". An empty
     * chatImageUrl leaves photoURL unset. The bean is inserted through the database handler, and
     * ModuleChatRoomActivity's static flag, reply reference and chats list are updated.
     */
    private void offlineUploadTextDataToFirebase(String chatImageUrl, String chatImageKey){
        List<ModuleChatDataBean> chatData  = new ArrayList<>();
        ModuleChatDataBean chatMessageBean = new ModuleChatDataBean();
        chatMessageBean.setKeyId(chatImageKey);
        chatMessageBean.setTimestamp(chatImageKey);
        chatMessageBean.setText(chatTextEdit.getText().toString());
        if (!chatImageUrl.isEmpty())
            chatMessageBean.setPhotoURL(chatImageUrl);
        chatMessageBean.setSenderName(userName);
        chatMessageBean.setSenderId(userID);
        chatMessageBean.setFirebaseId(firebaseId);
        chatMessageBean.setStatus("1");
        if(chatReplyref.isEmpty()){
            chatMessageBean.setIsLike("0");
            chatMessageBean.setIsReply("0");
        }else{
            chatMessageBean.setIsLike("0");
            chatMessageBean.setIsReply("1");
            chatMessageBean.setMessageId(chatReplyref);
        }
        chatData.add(chatMessageBean);
        infogeonDatabaseHandler.insertModuleChatData(chatData);
        // These are static fields on ModuleChatRoomActivity, shared across instances, set here so
        // that screen sees the new message.
        ModuleChatRoomActivity.onImageattachsend=true;
        ModuleChatRoomActivity.onImageattachsendReplyRef=chatReplyref;
        ModuleChatRoomActivity.chats.add(chatMessageBean);
    }

    /**
     * Runs from the upload's success listener. It pushes the message to messages or replies, then
     * passes the local key, the new push key and the gs URL to updateModuleChatData, and
     * broadcasts the key pair.
     */
    private void uploadTextDataToFirebaseWithImage(String chatImageUrl, String chatImageKey)
    {

        ModuleChatDataBean chatMessageBean = new ModuleChatDataBean();
        chatMessageBean.setTimestamp(chatImageKey);
        chatMessageBean.setText(chatTextEdit.getText().toString());
        if (!chatImageUrl.isEmpty())
            chatMessageBean.setPhotoURL(chatImageUrl);
        chatMessageBean.setSenderName(userName);
        chatMessageBean.setSenderId(userID);

        String key="";
        if(chatReplyref.isEmpty())
        {
            // push().getKey() creates the key on the device, so the same key is known before
            // setValue writes, and it can go into the local row and the broadcast.
            key = dbReference.getRef().push().getKey();
            dbReference.child(key).setValue(chatMessageBean);
        }
        else
        {
            chatMessageBean.setMessageId(chatReplyref);
            key =  dbReplyReference.getRef().push().getKey();
            dbReplyReference.child(key).setValue(chatMessageBean);
            chatReplyref = "";
        }
        infogeonDatabaseHandler.updateModuleChatData(chatImageKey,key,chatImageUrl);
        moduleChatUploadNotificationAction(chatImageKey,key);
    }



    /**
     * Used only for online text-only sends. It stamps a fresh time and pushes with a generated
     * key, without touching the local database or sending a broadcast.
     */
    private void uploadTextDataToFirebase(String chatImageUrl)
    {

        ModuleChatDataBean chatMessageBean = new ModuleChatDataBean();
        chatMessageBean.setTimestamp(InfogeonUtil.getUnixTime());
        chatMessageBean.setText(chatTextEdit.getText().toString());
        if (!chatImageUrl.isEmpty())
            chatMessageBean.setPhotoURL(chatImageUrl);
        chatMessageBean.setSenderName(userName);
        chatMessageBean.setSenderId(userID);

        if(chatReplyref.isEmpty())
        {
            dbReference.getRef().push().setValue(chatMessageBean);
        }
        else
        {
            chatMessageBean.setMessageId(chatReplyref);
            dbReplyReference.getRef().push().setValue(chatMessageBean);
            chatReplyref = "";
        }
    }
    /**
     * Posts the show request on the edit view's handler with a 200 ms delay, so it runs on the UI
     * thread after any pending layout.
     */
    private void openKeyBoard() {
        try {
            chatTextEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(chatTextEdit, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a 200 ms delay, hides the keyboard using the edit view's window token as it is at that
     * moment.
     */
    private void closeKeyBoard() {
        try {
            chatTextEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(chatTextEdit.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Handle item selection
        switch (menuItem.getItemId())
        {
            // The action-bar home button behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Sends an implicit broadcast with this action and the default category, carrying the local
     * key as oldKey and the Firebase push key as newKey.
     */
    public void moduleChatUploadNotificationAction(String oldKey,String newKey) {
        Intent moduleChatUploadNotificationIntent = new Intent();
        moduleChatUploadNotificationIntent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        moduleChatUploadNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        moduleChatUploadNotificationIntent.putExtra("oldKey", oldKey);
        moduleChatUploadNotificationIntent.putExtra("newKey", newKey);
        this.sendBroadcast(moduleChatUploadNotificationIntent);
    }



    /**
     * Requests the camera under code 1 if it is missing, and, in a separate request under code 2,
     * storage read and write, judged by the read permission alone. onRequestPermissionsResult
     * opens the picker for either code.
     */
    public void modulePermissionCheck() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, 1);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) { // If request is cancelled, the result arrays are empty.
            // The camera or the storage grant opens the picker (a second request made while the
            // first is shown comes back empty); only grantResults[0] is checked.
            if (requestCode == 1 || requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
            }
        }
    }
}
