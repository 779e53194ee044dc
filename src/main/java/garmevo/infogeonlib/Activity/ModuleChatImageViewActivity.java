/*
 * Shows one chat message's text and image full screen, from the msgText, chatPhotoUrl and
 * firebaseId extras. The image value becomes a relative path under Garmevo/ChatImages in
 * app-specific external storage. If that file already exists, it is handed to ImageLocalLoader;
 * otherwise the same relative path in Firebase Storage is downloaded into it and decoded when the
 * download succeeds.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.ImageDownload.ImageLocalLoader;
import garmevo.infogeonlib.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class ModuleChatImageViewActivity extends AppCompatActivity
{
    ImageView chatImageView;
    CustomFontTextView chatTextEdit;
    Uri filePath;
    FirebaseStorage storage;
    StorageReference storageRef;

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    private String userName, userID, chatPhotoUrl="";
    String firebaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chat_image_view_layout);
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        chatPhotoUrl = getIntent().getStringExtra("chatPhotoUrl");
        firebaseId = getIntent().getStringExtra("firebaseId");

        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        userID =  sharedPreferences.getString("uid", "");
        userName =  sharedPreferences.getString("first_name","") +" " + sharedPreferences.getString("last_name","");


        chatTextEdit = (CustomFontTextView)findViewById(R.id.chatEditText);
        chatImageView = (ImageView)findViewById(R.id.chatImage);


        chatTextEdit.setText(getIntent().getStringExtra("msgText"));
        // With a null chatPhotoUrl, startsWith throws inside setFirebaseImage, and the catch there
        // leaves the image empty.
        setFirebaseImage(chatPhotoUrl);

    }

    /**
     * Any exception here is swallowed, so a bad path or I/O error just leaves the image view
     * empty.
     */
    private void setFirebaseImage(String imageUrl) {
        try {
            File fileDirCreate = new File(getExternalFilesDir("Garmevo"), "/ChatImages"
                    + "/" + firebaseId);
            File fileDirRecreate = new File(getExternalFilesDir("Garmevo"), "/ChatImages");
            // Creating ChatImages/<firebaseId> gives the download a parent folder, but only when
            // the image path's first segment equals firebaseId.
            if (!fileDirCreate.exists()) {
                fileDirCreate.mkdirs();
            }

            System.out.println("photo url>>>"+imageUrl);

            // A "gs://" reference is reduced to its last two path segments
            if(imageUrl.startsWith("gs")) {
                String temp =imageUrl.substring(0,imageUrl.lastIndexOf('/'));
                System.out.println("temp url>>>"+temp);
                imageUrl = imageUrl.substring(temp.lastIndexOf('/') + 1, imageUrl.length());
                System.out.println("original url>>>"+imageUrl);
            }
            final File localFile = new File(fileDirRecreate, imageUrl);
            // The canonical path must stay inside ChatImages, so a value such as ../x.jpg returns
            // with no image. The trailing separator stops a sibling folder such as ChatImagesX
            // from passing the prefix test.
            String baseDirPath = fileDirRecreate.getCanonicalPath();
            if (!baseDirPath.endsWith(File.separator)) {
                baseDirPath = baseDirPath + File.separator;
            }
            if (!localFile.getCanonicalPath().startsWith(baseDirPath)) {
                return;
            }

            if (!localFile.exists()) {
                // The Storage child uses the same relative path as the local file, so the download
                // lands where later visits find it locally.
                StorageReference imageRef = storageRef.child(imageUrl);

                imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                        chatImageView.setImageBitmap(bitmap);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // On a failed download nothing is shown and nothing is reported.
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });

            } else {
                ImageLocalLoader imgLoader = new ImageLocalLoader(this);
                imgLoader.DisplayImage(imageUrl, chatImageView, 500);
            }
        } catch (Exception e) {

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Handle item selection
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
