/*
 * Exports one chat's messages to a text file on external storage and offers that file as an email
 * attachment. onCreate shows a progress dialog, loads like and reply counts from the local
 * database, and, when online, checks the write-storage permission. Once the permission is granted,
 * export reads the Firebase messages node once. The listener fills the shared chats list on a
 * worker thread and calls export_Chatfrom_firbase, which runs writeToFile and then switches to the
 * UI thread to dismiss the dialog, show a toast and open the email chooser. writeToFile sets
 * fileToWrite, and the attachment step reads it afterwards.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class ModuleChatExportActivity extends AppCompatActivity {


    private String chatPhotoUrl = "";

    String TAG = "filewrite";
    /**
     * Set by writeToFile to the new dump file and read afterwards as the email attachment; it
     * stays null if writeToFile returns before creating it.
     */
    File fileToWrite = null;


    CustomFontTextView chatTextEdit;
    ImageView chatImageView;
    Uri filePath;

    /**
     * Filled by dbListValue1 and read by writeToFile, both on the same worker thread, so the list
     * is complete before writing starts.
     */
    private ArrayList<ModuleChatDataBean> chats = new ArrayList<>();


    ProgressDialog pd;

    private SharedPreferences sharedPreferences;
    private String userName, userID;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Both maps go from message key to count and are replaced in onCreate; a key with no entry
     * adds no Likes or Replies field to its line.
     */
    private HashMap<String, Integer> is_replyCount = new HashMap<>();
    private HashMap<String, Integer> is_likeCount = new HashMap<>();


    DatabaseReference dbReference;


    String firebaseId;

    FirebaseStorage storage;
    StorageReference storageRef;

    SharedPreferences.Editor editSharedPreferences;
String chat_type;

    /**
     * Handles the single read of chat_type/firebaseId/messages started by export.
     */
    ValueEventListener dbListValue1 = new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {

            // Parsing and file writing run off the main thread so disk I/O does not block the UI;
            // export_Chatfrom_firbase posts its UI work back itself.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<ModuleChatDataBean> dataList = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        ModuleChatDataBean chatDataBean = ds.getValue(ModuleChatDataBean.class);
                        chatDataBean.setIsLike("0");

                        chatDataBean.setIsReply("0");
                        chatDataBean.setStatus("0");
                        // The snapshot key is stored as keyId because writeToFile uses it to look
                        // up counts and local replies.
                        chatDataBean.setKeyId(ds.getKey());
                        chatDataBean.setFirebaseId(firebaseId);
                        chats.add(chatDataBean);
                    }
                    export_Chatfrom_firbase();

                }
            });
            thread.start();


        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Runs on the main thread, so the dialog can be dismissed here directly.
            Log.e(TAG, "Export read cancelled: " + databaseError.getMessage());
            pd.dismiss();
            InfogeonUtil.showToast(ModuleChatExportActivity.this, "File not exported .");
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chat_image_view_layout);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        pd = new ProgressDialog(this);
        pd.setMessage("Exporting chat....");
        pd.show();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        firebaseId = getIntent().getStringExtra("firebaseId");
        chat_type=getIntent().getStringExtra("chat_type");
        // Both intent extras are needed to build this path.
        dbReference = FirebaseDatabase.getInstance().getReference().child(chat_type).child(firebaseId).child("messages");

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // Type codes 1 and 2 fill the like and reply maps, which writeToFile prints as Likes and
        // Replies.
        is_likeCount = infogeonDatabaseHandler.getModuleChatCount(firebaseId, 1);
        is_replyCount = infogeonDatabaseHandler.getModuleChatCount(firebaseId, 2);


        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        userID = sharedPreferences.getString("uid", "");
        userName = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");



        chatTextEdit = (CustomFontTextView) findViewById(R.id.chatEditText);
        chatImageView = (ImageView) findViewById(R.id.chatImage);
        chatTextEdit.setVisibility(View.GONE);


        if (InfogeonUtil.isOnline(ModuleChatExportActivity.this)) {


            // The return value is ignored. When the permission is already granted, export starts
            // here; otherwise the result arrives in onRequestPermissionsResult.
            isStoragePermissionGranted();


        } else {

            InfogeonUtil.showToast(ModuleChatExportActivity.this, "Please connect internet and try.");
            pd.dismiss();
            finish();

        }
    }

        /**
         * A single-value listener reads the messages once and is then removed, so chats is filled
         * only once per export.
         */
        public void export() {

        dbReference.addListenerForSingleValueEvent(dbListValue1);



}

    /**
     * Called on the worker thread. writeToFile catches IOException itself, so the catch below
     * handles other exceptions raised while writing or posting.
     */
    private void export_Chatfrom_firbase() {

        try {
            final boolean flagFile = writeToFile(firebaseId);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        // Dismissed before either outcome, because both branches finish the
                        // activity.
                        pd.dismiss();

                    if(flagFile) {
                        InfogeonUtil.showToast(ModuleChatExportActivity.this, "File exported successfully.");

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
// set the type to 'email'
                        emailIntent.setType("message/rfc822");
                        // the mail subject
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Module Chat Exported File");
                        emailIntent.putExtra(Intent.EXTRA_TEXT   , "Please find the attached file" );

                        // Guards the attachment in case writeToFile reported success without
                        // leaving a file reference.
                        if(fileToWrite==null) {
                            Toast.makeText(ModuleChatExportActivity.this, "Attachment Error", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToWrite));
                        startActivity(Intent.createChooser(emailIntent , "Send email..."));

                        finish();


                    }else{

                        InfogeonUtil.showToast(ModuleChatExportActivity.this, "File not exported .");
                        finish();

                    }

                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Export failed: " + e.toString());
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    InfogeonUtil.showToast(ModuleChatExportActivity.this, "File not exported .");
                    finish();
                }
            });
        }
    }



    public boolean writeToFile(String firebaseId) {


        String filename;
        // A LOGS directory at the root of external storage, created if missing; a mkdirs failure
        // aborts with false.
        String logPath = Environment.getExternalStorageDirectory() + File.separator + "LOGS" + File.separator;

        Log.d(TAG, "Dumping "+firebaseId+" At : "+logPath);
        File file = new File(logPath);

        if (!file.exists()) {

            if (file.mkdirs()) {
                Log.i(TAG, "Log Directory Created Trying to Dump Logs");
            } else {
                Log.e(TAG, "Error: Failed to Create Log Directory");
                return false;
            }
        } else {
            Log.i(TAG, "Log Directory Exist Trying to Dump Logs");
        }


        try {
            Long ttimeInSeconds = System.currentTimeMillis() / 1000;
            String TimeStamp = String.valueOf(ttimeInSeconds);
            // The name is the chat id plus the time in whole seconds. For example, id abc at 5500
            // ms gives abc_5.txt. A second export in the same second finds the name taken, so
            // createNewFile returns false.
            fileToWrite = new File(logPath, firebaseId + "_" + TimeStamp + ".txt");

            if (fileToWrite.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(fileToWrite);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);


                // Each message gives one line: "<date time>, <sender> :<text>", then optional "
                // <Image Omitted>", ", Likes:n" and ", Replies:n". For example, sender Ann, text
                // hi and one like give "<date time>, Ann :hi, Likes:1".
                for (int i = 0; i < chats.size(); i++) {
                    String imageOmittedSuffix="";
                    filename=InfogeonUtil.getDateAndTime(chats.get(i).getTimestamp())+", "+chats.get(i).getSenderName()+" :"+chats.get(i).getText();

                    // A photo counts as present unless the URL is null, empty or the literal text
                    // "null".
                    if((chats.get(i).getPhotoURL()!=null )&&(!chats.get(i).getPhotoURL().isEmpty())&&(!chats.get(i).getPhotoURL().equals("null"))){

                        filename = filename + " <Image Omitted>";
                        imageOmittedSuffix=" <Image Omitted>";
                    }
                    if(is_likeCount.get(chats.get(i).getKeyId())!=null){

                        filename = filename + ", Likes:"+String.valueOf(is_likeCount.get(chats.get(i).getKeyId()));

                    }
                    if(is_replyCount.get(chats.get(i).getKeyId())!=null){

                        filename = filename + ", Replies:"+String.valueOf(is_replyCount.get(chats.get(i).getKeyId()));

                    }

                    outputWriter.append(filename);
                    outputWriter.append("\r\n");

                    // Quotes the parent message, and its image marker, on every reply line so each
                    // reply reads on its own.
                    String replyHeader = " Reply to : " + chats.get(i).getSenderName() + " :" + chats.get(i).getText()+imageOmittedSuffix;

                    // Replies come from the local database for this message key, not from
                    // Firebase.
                    ArrayList<ModuleChatDataBean> replyList =infogeonDatabaseHandler.getAllChatReplyListByMessageId(firebaseId, chats.get(i).getKeyId(),1);
                    for (int j = 0; j < replyList.size(); j++) {
                        // Reply lines are indented with nine spaces so they group under their
                        // parent message in the file.
                        String reply ="         "+InfogeonUtil.getDateAndTime(replyList.get(j).getTimestamp())+", "+replyHeader+", "+replyList.get(j).getSenderName()+" : "+replyList.get(j).getText();
                        if((replyList.get(j).getPhotoURL()!=null )&&(!replyList.get(j).getPhotoURL().isEmpty())&&(!replyList.get(j).getPhotoURL().equals("null"))){
                            reply = reply + " <Image Omitted>";

                        }
                        outputWriter.append(reply);
                        outputWriter.append("\r\n");
                    }
                }


                // Closing the writer flushes its buffer into fileout and closes the underlying
                // stream.
                outputWriter.close();

                //flush and close:
                fileout.flush();
                fileout.close();

                // true only when the file was created and every line was written without an
                // IOException.
                return true;
            } else {
                Log.e(TAG, "Error: Failed to Create Log File");
                return false;
            }
        } catch (IOException e) {

            // Any write failure returns false, which export_Chatfrom_firbase reports as "File not
            // exported".
            Log.e("Exception", "Error: File write failed: " + e.toString());
            e.fillInStackTrace();
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permission checks apply only from API 23; below that, the permission is granted
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                export();
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                // The dialog is dismissed before the system permission prompt appears; export does
                // not show it again if the permission is granted.
                pd.dismiss();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            export();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, since the single request asks for one permission. A
        // denial finishes the activity, and an empty result does nothing.
        if (grantResults.length> 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission: "+permissions[0]+ " was "+grantResults[0]);
                export();
            }
            else
                finish();
        }
    }

}
