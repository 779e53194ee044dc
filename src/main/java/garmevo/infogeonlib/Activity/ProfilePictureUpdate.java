/*
 * Lets the user replace their profile photo: pick from camera or gallery, crop, upload, then fetch
 * and show the stored picture. Tapping the upload text checks camera and storage permissions, then
 * a bottom dialog starts the camera (request 1, writing temp.jpg at the external storage root) or
 * a gallery chooser (request 2). onActivityResult passes the image to performCrop, whose crop
 * result is decoded to a bitmap and handed to an AsyncTask upload while a progress dialog shows.
 * On success the background step saves the returned "user_pic" value, downloads that picture into
 * the app's external "User" files, and onPostExecute marks the profile changed and loads the image
 * file into the view. The cookie and token read in onCreate, the "infogeon" preferences and the
 * progress dialog are shared between these steps.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.HashMap;

public class ProfilePictureUpdate extends AppCompatActivity {
    ImageView profileImage, cancelIv;
    TextView uploadTxt, imageUpload;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Static, so one copy is shared by all instances; onCreate sets both and the background upload
     * reads them.
     */
    private static String cookie, token;
    Tracker tracker;
    ProgressDialog progressDialog;
    /**
     * Request code 3 has its own branch in onActivityResult, separate from the crop library's
     * request code.
     */
    private static int REQUEST_CROP_PIC = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_update);

        profileImage = (ImageView) findViewById(R.id.profileImage);
        cancelIv = (ImageView) findViewById(R.id.cancelIv);
        uploadTxt = (TextView) findViewById(R.id.uploadTxt);
        imageUpload = (TextView) findViewById(R.id.imageUpload);

        // Keys used here are "uid", "user_pic" and "is_profile_changed".
        sharedPreferences = this.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
         tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the spinner stays up from the start of an upload until onPostExecute
        // or onDestroy dismisses it.
        progressDialog.setCancelable(false);

        HashMap<String, String> returnMap = InfogeonUtil.getCookieToken(this);
        cookie = returnMap.get("Cookie");
        token = returnMap.get("token");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel starts the home page and finishes this screen instead of simply
                // returning.
                Intent intent = new Intent(ProfilePictureUpdate.this, HomePageActivity.class);
                startActivity(intent);
                finish();
            }
        });
        imageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are needed. If either is missing, both are requested with code
                // 1, and the dialog only opens later from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(ProfilePictureUpdate.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ProfilePictureUpdate.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProfilePictureUpdate.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    selectImage();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // The dialog opens only when exactly two results come back and neither is denied,
                // so a partial grant does nothing. This code 1 is a permission request code,
                // separate from the camera's activity request code 1.
                if (grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {

                    selectImage();

                }
            }
        }
    }

    /**
     * Builds the choice dialog at the bottom of the window, full width and full height, with no
     * dimming behind it.
     */
    private void selectImage() {

        final Dialog dialog = new Dialog(ProfilePictureUpdate.this, R.style.DialogThemeWrap);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim flag, leaving the window's other flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);
        dialog.setTitle("Profile Photo");

        LinearLayout cameraLL = (LinearLayout) dialog.findViewById(R.id.linear1);
        LinearLayout imageLL = (LinearLayout) dialog.findViewById(R.id.linear2);
        LinearLayout cancelLL = (LinearLayout) dialog.findViewById(R.id.linear3);
        View v3 = dialog.findViewById(R.id.view3);

        cancelLL.setVisibility(View.VISIBLE);
        v3.setVisibility(View.VISIBLE);

        TextView txtCam = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView txtImg = (TextView) dialog.findViewById(R.id.txt_gallery);

        txtCam.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        txtImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0);

        cameraLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full image to temp.jpg at the external storage root;
                    // the request 1 branch of onActivityResult looks for that exact name.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(takePictureIntent, 1);

                } catch (ActivityNotFoundException error) {
                    error.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        imageLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Gallery results return with request code 2 and carry the picked image's URI.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
                dialog.dismiss();
            }
        });

        cancelLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop does nothing; a crop error is reported.
        if (resultCode == RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // Scans the storage root for temp.jpg. If it is absent, f still points at the
            // directory, isFile fails, and no crop starts.
            if (requestCode == 1) {
                try {
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    if (f.isFile()) {
                        performCrop(Uri.fromFile(f));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                try {
                    // A null intent throws here, and the catch only logs it.
                    Uri selectedImageUri = data.getData();
                    performCrop(selectedImageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                Bitmap bitmap = null;
                // Reads the crop library's result from the intent; it gives the URI on success and
                // the error otherwise.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    if (resultUri != null) {
                        try {
                            // Decodes the cropped file at full size; a decode failure leaves
                            // bitmap null, so no upload starts.
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        // Without a connection only the notice appears; the spinner is shown only
                        // when an upload actually starts.
                        if (InfogeonUtil.isOnline(ProfilePictureUpdate.this)) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            uploadProfileImageFilesToServer(bitmap);
                        } else {
                            InfogeonUtil.showDialog(ProfilePictureUpdate.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                        }

                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Reached even without RESULT_OK, because the outer condition also admits the
                    // crop request code.
                    Exception error = result.getError();
                    Log.e("PR_LE", "Error while cropping image", error);
                    InfogeonUtil.showCustomToast(this, "Failed to crop image. Try again.", "Failed");
                }
            }else if (requestCode == REQUEST_CROP_PIC) {
                InfogeonUtil.showCustomToast(this, "This device called crop action!", "Failed");
                try {

                    Bitmap bitmap = null;
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bitmap = extras.getParcelable("data");
                    }

                    Uri imageUri = data.getData();

                    if (imageUri != null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (bitmap != null) {
                        if (InfogeonUtil.isOnline(ProfilePictureUpdate.this)) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            uploadProfileImageFilesToServer(bitmap);
                        } else {
                            InfogeonUtil.showDialog(ProfilePictureUpdate.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The crop screen returns with CropImage's request code, which leads onActivityResult to
     * decode and upload.
     */
    private void performCrop(Uri imageUri) {
        try {
            CropImage.activity(imageUri).start(this);

        }catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "This device doesn't support the crop action!";
            InfogeonUtil.showCustomToast(this, errorMessage, "Failed");
        }
    }

    private void uploadProfileImageFilesToServer(final Bitmap bitmap) {
        // doInBackground does the upload off the UI thread; onPostExecute updates views and the
        // dialog on the UI thread.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                String returnResult = "FALSE";
                try {
                    // The bitmap is compressed first and sent labelled "png" along with the cookie
                    // and token.
                    String compReturn = WebServiceUtil.callProfileImageUploadWebservice(InfogeonUtil.compressImage(bitmap), "png", cookie, token);
                    // Success needs both the static response code "200" and a response longer than
                    // 7 characters; otherwise the result stays "FALSE".
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && compReturn.length() > 7) {
                        returnResult = "TRUE";
                        System.out.println("Profile Response>>" + compReturn);
                        // The download runs in this same background step, so the image file is
                        // written before onPostExecute reads it.
                        String userImg = JSONUtil.parseJSONResponse(compReturn, "user_pic");
                        editSharedPreferences.putString("user_pic",userImg).commit();
                        downloadUserProfileImage(sharedPreferences.getString("uid", ""), sharedPreferences.getString("user_pic", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is sent to the analytics tracker as non-fatal, and the result
                    // remains "FALSE".
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return returnResult;
            }

            @Override
            protected void onPostExecute(String returnMessage) {

                if (!returnMessage.equalsIgnoreCase("FALSE")) {
                    System.out.println("IMAGE UPLOADED SUCCESSFULLY");
                    editSharedPreferences.putBoolean("is_profile_changed",true).commit();
                    // This thread sleeps in 100 ms steps until the counter reaches 4000, 40 sleeps
                    // or about 4 seconds. setUserImage runs at once and does not wait for it.
                    Thread thr = new Thread() {
                        public void run() {
                            int counter = 0;
                            while (counter < 4000) {
                                try {
                                    sleep(100);
                                    counter = counter + 100;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    };
                    thr.start();
                    setUserImage();
                }else {
                    InfogeonUtil.showDialog(ProfilePictureUpdate.this,"Failed to upload image. Try again.", "Failed");

                }
                // Reached on both success and failure, so the spinner always closes.
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    private void setUserImage() {
        try {
            // Built from the "User" external files directory, "Image" and the stored uid, inside
            // the directory downloadUserProfileImage hands to StoreImageInDevice.
            File file = new File(getExternalFilesDir("User")+ File.separator+"Image"+File.separator+sharedPreferences.getString("uid", ""));
            // If the file is missing, the view keeps its current image.
            if (file.exists()) {
                String mediaPath = file.getPath();
                System.out.println("path>>"+mediaPath);
                // Asks for a collection before decoding a full-size bitmap; the VM may ignore the
                // request.
                System.gc();

                Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);

                if (bitmap != null) {
                    profileImage.setImageBitmap(bitmap);
                } else {
                    System.out.println("user bitmap null");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Called from doInBackground, so the fetch and the file write run off the UI thread. A null or
     * empty picture value skips everything.
     */
    public void downloadUserProfileImage(String uid, String user_pic) {
        try {

            if (user_pic != null && !user_pic.equals("")) {
                Bitmap userbitmap = ImageLoader.getProfileBitmapFromURL(user_pic);
                if (userbitmap != null) {
                    File dir = new File(ProfilePictureUpdate.this.getExternalFilesDir("User"), "/Image");
                    new StoreImageInDevice().saveExternalPrivateStorage(dir, uid, userbitmap);

                }
            }

        } catch (Exception e) {
            // Failures are only logged, so setUserImage then shows whatever file already exists,
            // or nothing.
            Log.e("PR_LE", "Error While downloading  Profile Image");
        }

    }
}
