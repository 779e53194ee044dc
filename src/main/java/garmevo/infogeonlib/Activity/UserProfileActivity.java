/*
 * Shows the signed-in user's profile and lets them replace their profile photo. Name, company,
 * email and one attribute line come from the "infogeon" SharedPreferences, and the user's groups
 * come from the local database, split into member and manager lists. The photo flow runs in order:
 * the edit icon checks permissions, selectImage offers camera (request 1) or gallery (request 2),
 * and performCrop asks for a square crop (request 3). The cropped bitmap is then uploaded in the
 * background, the returned picture is saved under the user's uid, and setUserImage reloads it and
 * recolours the collapsing toolbar. The activity-wide prefs, the static cookie/token pair and the
 * pDialog progress dialog are shared between these steps.
 */
package garmevo.infogeonlib.Activity;

import de.hdodenhof.circleimageview.CircleImageView;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomButtonText;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {
    private TextView userAttr, companyName;
    private TextView userEmailId;
    private ImageView userEdit;
    CircleImageView userImage;
    /**
     * Request code for the crop result; it must differ from the camera (1) and gallery (2) codes
     * that onActivityResult also dispatches on.
     */
    private static int REQUEST_CROP_PIC = 3;
    CustomButtonText send;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout mAppBarLayout;
    /**
     * Static, so every instance of this activity shares one cookie/token pair; each onCreate
     * overwrites it, and the upload task reads it from a background thread.
     */
    private static String cookie, token;
    Tracker tracker;
    /**
     * Progress dialog created in onActivityResult before an upload and cancelled by the upload's
     * or ResetPassword's onPostExecute; each of those checks for null first.
     */
    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        userAttr = (TextView) findViewById(R.id.user_attribute);
        companyName = (TextView) findViewById(R.id.company_name);
        userEmailId = (TextView) findViewById(R.id.email_id);
        userImage = (CircleImageView) findViewById(R.id.user_image);
        userEdit = (ImageView) findViewById(R.id.user_image_edit);
        send = (CustomButtonText) findViewById(R.id.send);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.PnameGray));
        // Cookie and token are read once here and reused for the upload; a later change to them is
        // not seen until the activity is created again.
        HashMap<String, String> cookieTokenMap = InfogeonUtil.getCookieToken(this);
        cookie = cookieTokenMap.get("Cookie");
        token = cookieTokenMap.get("token");

        // Must run after the views and prefs above are assigned, because it writes straight into
        // those TextViews and the collapsing toolbar.
        getUserData();
        List<UserGroupBean> userGroupBeanArrayList = infogeonDatabaseHandler.getUserGroupData(-1);
        List<String> userGName = new ArrayList<>();
        List<String> userGAdmin = new ArrayList<>();
        for (UserGroupBean bean : userGroupBeanArrayList) {
            // A group goes to the member list only when its admin flag is exactly 0; any other
            // value, including negative ones, puts it in the manager list.
            if (bean.getGroupAdmin() == 0) {
                userGName.add(bean.getGroupName());
            } else {
                userGAdmin.add(bean.getGroupName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_list_item, R.id.text, userGName.toArray(new String[userGName.size()]));
        ArrayAdapter<String> adminAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, R.id.text, userGAdmin.toArray(new String[userGAdmin.size()]));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.user_group);
        // Each row is inflated through the adapter with a null parent and added directly to a
        // LinearLayout rather than a ListView, so every row exists at once; with an empty list the
        // layout stays empty.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            linearLayout.addView(v, new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout linearLayoutAdmin = (LinearLayout) findViewById(R.id.manager_group);
        for (int i = 0; i < adminAdapter.getCount(); i++) {
            View v = adminAdapter.getView(i, null, null);
            linearLayoutAdmin.addView(v, new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(UserProfileActivity.this, ForgotPassword.class);
                UserProfileActivity.this.startActivity(mIntent);
            }
        });
        userEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only if both camera and read-storage are already granted;
                // otherwise it asks for camera, read and write storage together with request code
                // 1, which onRequestPermissionsResult handles.
                if (ContextCompat.checkSelfPermission(UserProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(UserProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    selectImage();
                }
            }
        });
    }

    /**
     * Builds a full-width dialog anchored to the bottom with no background dim, offering camera,
     * gallery and cancel. Each choice dismisses the dialog after it starts its activity.
     */
    private void selectImage() {

        final Dialog pictureOption = new Dialog(this, R.style.DialogThemeWrap);
        Window window = pictureOption.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM; // bottom position
        // Clears only the dim flag bit and leaves the other window flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;  // disable dim

        window.setAttributes(wlp);
        pictureOption.setContentView(R.layout.custom_user_image_popup);
        pictureOption.setCancelable(true);
        pictureOption.setTitle("Profile Photo");
        LinearLayout camera = (LinearLayout) pictureOption.findViewById(R.id.linear1);
        LinearLayout gallery = (LinearLayout) pictureOption.findViewById(R.id.linear2);
        LinearLayout cancel = (LinearLayout) pictureOption.findViewById(R.id.linear3);
        View view3 = pictureOption.findViewById(R.id.view3);
        cancel.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        TextView txt_camera = (TextView) pictureOption.findViewById(R.id.txt_camera);
        TextView txt_gallery = (TextView) pictureOption.findViewById(R.id.txt_gallery);
        txt_camera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        txt_gallery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full-size photo to temp.jpg at the external storage
                    // root; onActivityResult looks that file up by name for request 1 instead of
                    // reading the returned Intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(takePictureIntent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                pictureOption.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureIntent, 2);
                pictureOption.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pictureOption.dismiss();
            }
        });
        pictureOption.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any of the three requests are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {
                    File sd = new File(Environment.getExternalStorageDirectory().toString());
                    File temp = sd;
                    // listFiles can return null, for example when the directory cannot be read;
                    // the loop then iterates an empty array instead of throwing.
                    File[] files = sd.listFiles();
                    for (File f : files != null ? files : new File[0]) {
                        if (f.getName().equals("temp.jpg")) {
                            temp = f;
                            break;
                        }
                    }
                    // temp starts as the storage directory itself, so when temp.jpg is not found
                    // isFile is false and no crop is started.
                    if (temp.isFile()) {
                        Uri dataUri = Uri.fromFile(temp);
                        performCrop(dataUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    // A null Intent here throws a NullPointerException, which the catch below only
                    // prints.
                    Uri dataUri = data.getData();
                    performCrop(dataUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CROP_PIC) {
                try {
                    Bundle extras = data.getExtras();
                    // With return-data set in performCrop, the crop app returns the bitmap in the
                    // "data" extra, here at most 260x260.
                    Bitmap picBitmap = extras.getParcelable("data");
                    if (picBitmap != null) {
                        // The progress dialog is shown before the upload starts, and the upload's
                        // onPostExecute closes it; when offline, no dialog is created and nothing
                        // is sent.
                        if (InfogeonUtil.isOnline(this)) {
                            pDialog = new SweetAlertDialog(UserProfileActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("Updating profile...");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            uploadProfileImageFilesToServer(picBitmap);
                        } else {
                            InfogeonUtil.showDialog(UserProfileActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes f, downsampled by a power of two. The first pass reads only the bounds; then, if
     * either side exceeds maxImageSize, both sides are halved and scale doubles until either
     * halved side divided by scale is at most maxImageSize. Example with max 100 and a 1000x800
     * image: halved to 500x400, scale 1 gives 500 and 400, scale 2 gives 250 and 200, scale 4
     * gives 125 and 100, and it stops because 100 <= 100. Returns null when the file is missing.
     */
    private Bitmap decodeFile(File f, int maxImageSize) {
        try {
            System.gc();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            int widthTmp = o.outWidth, heightTmp = o.outHeight;
            int scale = 1;
            if (heightTmp > maxImageSize || widthTmp > maxImageSize) {
                heightTmp = heightTmp / 2;
                widthTmp = widthTmp / 2;
                while (true) {
                    if (heightTmp / scale <= maxImageSize || widthTmp / scale <= maxImageSize) {
                        break;
                    }
                    scale *= 2;
                }
            }
            // The second decode uses fresh options carrying only inSampleSize, so it decodes
            // pixels rather than just bounds.
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The custom transition must be set right after super.onBackPressed, which finishes the
        // activity, to replace the default exit animation.
        UserProfileActivity.this.overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow is acted on, routed through onBackPressed so it gets the
        // same exit animation; every item is reported as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Fills the header from SharedPreferences; keys that are missing become empty strings, so the
     * title can be a single space.
     */
    private void getUserData() {
        try {
            String mFname = sharedPreferences.getString("first_name", "");
            String mLanme = sharedPreferences.getString("last_name", "");
            String mUserFullName = mFname + " " + mLanme;
            String mUserEmailId = sharedPreferences.getString("email_id", "");
            String mComPanyName = sharedPreferences.getString("cm_name", "");

            String mUserAttrName = sharedPreferences.getString("attribute_name", "");
            String mUserAttrOpN = sharedPreferences.getString("attribute_option", "");
            String mUserAttrV = sharedPreferences.getString("attribute_value", "");

            // Attribute text rules: a literal "null" name gives an empty line; an option of "null"
            // shows the value, otherwise the option is shown. Example: name "department", option
            // "null", value "sales" gives "Department: Sales". An empty name or shown part makes
            // charAt(0) throw, and the inner catch leaves mAttr empty.
            String mAttr = "";
            try {
                String formattedAttrName = Character.toUpperCase(mUserAttrName.charAt(0)) + mUserAttrName.substring(1);

                if (mUserAttrName.equalsIgnoreCase("null")) {
                    mAttr = "";
                } else if (mUserAttrOpN.equalsIgnoreCase("null")) {
                    String formattedUAtrV = Character.toUpperCase(mUserAttrV.charAt(0)) + mUserAttrV.substring(1);
                    mAttr = formattedAttrName + ": " + formattedUAtrV;
                } else {
                    String formattedUAtrOpN = Character.toUpperCase(mUserAttrOpN.charAt(0)) + mUserAttrOpN.substring(1);
                    mAttr = formattedAttrName + ": " + formattedUAtrOpN;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            collapsingToolbarLayout.setTitle(mUserFullName);
            userAttr.setText(mAttr);
            companyName.setText(mComPanyName);
            userEmailId.setText(mUserEmailId);
            // The image is loaded last, after the text fields are set, so a failure loading it
            // does not leave the text blank.
            setUserImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the saved photo from the User/Image folder in the app's external files directory,
     * using the uid as file name, which is the folder downloadUserProfileImage writes into. If no
     * such file exists the view keeps its current image, and every exception is swallowed.
     */
    private void setUserImage() {
        try {
            File ImgFile = new File(getExternalFilesDir("User") + File.separator +
                    "Image" + File.separator + sharedPreferences.getString("uid", ""));
            if (ImgFile.exists()) {
                String uri = ImgFile.getPath();
                System.out.println("path>>" + uri);
                System.gc();
                Bitmap bitmap = BitmapFactory.decodeFile(uri);
                if (bitmap != null) {
                    userImage.setImageBitmap(bitmap);
                    // Palette runs asynchronously. The muted swatch sets the collapsed toolbar
                    // scrim and the dark-vibrant swatch sets the status bar scrim, each falling
                    // back to a resource colour when the image has no such swatch.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            int defaultToolbarColor = getResources().getColor(R.color.actionBarColor);
                            int defaultStatusBarColor = getResources().getColor(R.color.statusBarColor);
                            collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(defaultStatusBarColor));
                            collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkVibrantColor(defaultToolbarColor));
                        }
                    });
                } else {
                    System.out.println("user bitmap null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uploads the cropped bitmap on an AsyncTask and reports "TRUE" or "FALSE" to onPostExecute as
     * a string.
     */
    private void uploadProfileImageFilesToServer(final Bitmap bitmap) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "FALSE";
                try {
                    byte[] imageBytes = null;
                    String imgType = "png";
                    imageBytes = InfogeonUtil.compressImage(bitmap);
                    String res = WebServiceUtil.callProfileImageUploadWebservice(imageBytes, imgType, cookie, token);
                    // Success needs the static responseMessageCode set by the web-service call to
                    // be "200" and a response longer than 7 characters; anything else leaves the
                    // result "FALSE".
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && res.length() > 7) {
                        response = "TRUE";
                        System.out.println("Profile Response>>" + res);
                        String user_pic = JSONUtil.parseJSONResponse(res, "user_pic");
                        // commit writes synchronously, so the next line's read of "user_pic"
                        // returns the value just parsed.
                        editSharedPreferences.putString("user_pic", user_pic).commit();
                        // The new image is downloaded on this background thread, before
                        // onPostExecute runs, so setUserImage there finds the fresh file.
                        downloadUserProfileImage(sharedPreferences.getString("uid", ""), sharedPreferences.getString("user_pic", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is sent to analytics as a non-fatal exception, and the task
                    // reports "FALSE", which shows the retry dialog.
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return response;
            }

            @Override
            protected void onPostExecute(String res) {
                if (!res.equalsIgnoreCase("FALSE")) {
                    System.out.println("IMAGE UPLOADED SUCCESSFULLY");
                    // Records that the profile changed so other screens reading this flag can tell
                    // the picture was replaced.
                    editSharedPreferences.putBoolean("is_profile_changed", true).commit();
                    // Starts a thread that only sleeps in 100 ms steps until 4000 ms have passed
                    // or it is interrupted; setUserImage below runs at once and does not wait for
                    // it.
                    final Thread t = new Thread() {
                        @Override
                        public void run() {
                            int waited = 0;
                            while (waited < 4000) {
                                try {
                                    sleep(100);
                                    waited += 100;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                    };
                    t.start();
                    setUserImage();
                } else {
                    InfogeonUtil.showDialog(UserProfileActivity.this, "Failed to upload image. Try again.", "Failed");
                }
                // The progress dialog is closed on both success and failure.
                if (pDialog != null) {
                    pDialog.cancel();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Downloads the profile image from the given URL and stores it under the user id.
     */
    public void downloadUserProfileImage(String userimageId, String userfullImageurl) {
        // Makes the network call on the caller's thread, so it must not be called on the main
        // thread; here it runs inside the upload task's doInBackground. A null or empty URL does
        // nothing, and any exception is only logged.
        try {
            if (userfullImageurl != null && !userfullImageurl.equals("")) {
                Bitmap userFullBitmap = ImageLoader.getProfileBitmapFromURL(userfullImageurl);
                if (userFullBitmap != null) {
                    // The target folder matches the path setUserImage reads from, with the user id
                    // passed along as the name to store under.
                    File file = new File(getExternalFilesDir("User"), "/Image");
                    StoreImageInDevice imageStorage = new StoreImageInDevice();
                    imageStorage.saveExternalPrivateStorage(file, userimageId, userFullBitmap);
                }
            }
        } catch (Exception exception) {
            Log.e("PR_LE", "Error While downloading  Profile Image");
        }
    }

    /**
     * Decodes the saved photo at a reduced size for userImage, then stretches it to 200x200
     * regardless of aspect.
     */
    private void setPic() {
        try {
            File ImgFile = new File(getExternalFilesDir("User") + File.separator +
                    "Image" + File.separator + sharedPreferences.getString("uid", ""));
            System.out.println("ifile uri>>" + ImgFile.getPath());
            int targetW = userImage.getWidth();
            int targetH = userImage.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ImgFile.getPath(), bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(ImgFile.getPath(), bmOptions);
            // Fails with an exception, caught below, if the decode returned null.
            bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            userImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the picked image to a crop activity with request code REQUEST_CROP_PIC; the result
     * comes back in onActivityResult as a bitmap extra, not a file.
     */
    private void performCrop(Uri picUri) {
        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            // A 1:1 aspect keeps the crop square to fit the circular profile view.
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 260);
            // 260x260 is small enough to come back inside the result Intent when return-data is
            // true.
            cropIntent.putExtra("outputY", 260);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, REQUEST_CROP_PIC);
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "This device doesn't support the crop action!";
            // When no app handles the crop action, the user gets a toast and no upload happens.
            InfogeonUtil.showCustomToast(this, errorMessage, "Failed");
        }
    }

    /**
     * Asks for camera with request code 1 and for storage with request code 2 as two separate
     * requests. onRequestPermissionsResult acts only on code 1, so granting storage alone never
     * opens the picker.
     */
    public void modulePermissionCheck() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows only the up arrow set in
        // onCreate.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array means the request was interrupted, so nothing happens. For code 1
        // only the first entry, camera, is checked, so the picker can open while storage is still
        // denied.
        if (grantResults.length > 0) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
            }
        }
    }

    /**
     * Posts {"name": <first argument>} as JSON to the server's reset-password endpoint and keeps
     * the status code and trimmed body in fields for onPostExecute to read.
     */
    private class ResetPassword extends AsyncTask<String, Integer, String> {
        String responseString = "";
        /**
         * Stays "" when the request throws, which sends onPostExecute to the generic failure
         * message.
         */
        String rCode = "";

        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            String url = WebServiceUtil.serverUrl() + "/reset_password/user/request_new_password";
            HttpPost post = new HttpPost(url);
            try {
                String name = params[0];
                JSONObject object = new JSONObject();
                object.put("name", name);
                StringEntity entity = new StringEntity(object.toString());
                entity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                post.setEntity(entity);
                HttpResponse r = client.execute(post);
                int response_code = r.getStatusLine().getStatusCode();
                HttpEntity resEntity = r.getEntity();
                responseString = EntityUtils.toString(resEntity).trim();
                rCode = String.valueOf(response_code);
            } catch (Exception e) {
                e.printStackTrace();
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }
            return responseString;
        }

        protected void onPostExecute(String result) {
            if (pDialog != null) {
                pDialog.cancel();
            }
            // Success needs status 200 and a body of exactly "[true]"; 406 means the name was
            // rejected; every other case, including a network failure, shows the generic failure
            // dialog.
            if (rCode.equals("200") && (result.equals("[true]"))) {
                InfogeonUtil.showDialog(UserProfileActivity.this, "Password reset mail is send to the registered mail. Please check your mail.", "Success");
            } else if (rCode.equalsIgnoreCase("406")) {
                InfogeonUtil.showDialog(UserProfileActivity.this, "Please enter valid email address", "Failed");
            } else {
                InfogeonUtil.showDialog(UserProfileActivity.this, "Failed to send mail. Please enter correct username or contact system administrator.", "Failed");
            }
        }
    }
}
