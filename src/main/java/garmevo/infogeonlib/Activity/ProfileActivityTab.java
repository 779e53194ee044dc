/*
 * Shows the signed-in user's profile: name, email and cached photo in a collapsing app bar, with
 * leaderboard, achievements and awards fragments in tabs below it. Static setters let other code
 * push points, rank, group name, reward total and last-updated text into views that onCreate
 * stores in static fields, so those setters only work once an instance has been created. Tapping
 * the photo starts a chain: a permission check, a camera-or-gallery dialog, onActivityResult, the
 * crop screen, and then an AsyncTask. That task uploads the cropped bitmap, saves the returned
 * picture reference in shared preferences, downloads the image to app-private external storage and
 * reloads it into the header. The static group name and id go back to their defaults in onDestroy.
 */
package garmevo.infogeonlib.Activity;

import de.hdodenhof.circleimageview.CircleImageView;
import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.POJO.UserGroupBean;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileActivityTab extends AppCompatActivity {

    CircleImageView userImage;
    RelativeLayout userDetails, totalRewardsRL;
    LinearLayout groupsLL, dummyGroupsLL;
    /**
     * Static view fields point at the views of the most recently created instance; they are null
     * until onCreate first runs and are read by the static setters below.
     */
    static CustomFontTextView tvLastUpdated;
    CustomFontTextView tvName;
    CustomFontTextView tvEmail;
    Toolbar toolbar;
    Intent intent;
    ProgressDialog progressDialog;
    /**
     * Request code handled by the last branch of onActivityResult; it must differ from 1 (camera),
     * 2 (gallery) and the cropper's own request code.
     */
    private static int REQUEST_CROP_PIC = 3;
    private CollapsingToolbarLayout collapsingToolbar;
    public static AppBarLayout appbar;
    /**
     * Cookie and token are read once in onCreate and sent with every profile image upload.
     */
    private static String token;
    private static String cookie;

    CircleImageView user_image;
    static ImageView basic_info;
    static ImageView userRankIV;
    static ImageView htab_header;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Assigned near the end of onCreate; setUserRank uses it to load the badge drawables.
     */
    public static Context context;
    static CustomFontTextView pointsTv, groupFilterTv, userRankTv, totalRewardsValue, dummyGroupTv;

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    /**
     * Reset to "All" in onDestroy so the next instance starts from the default group.
     */
    static String gName = "All";
    /**
     * Set in onCreate to the id of the group named "All", compared case-insensitively; stays empty
     * if no such group exists, and is cleared again in onDestroy.
     */
    static String gid = "";

    Tracker tracker;

    String name, emailId;

    ViewPager mViewPager;

    /**
     * Bound to the looper of the thread that constructs the activity; it defers tab setup in
     * onCreate and delays the header swap when a tab is selected.
     */
    Handler refresh = new Handler(Looper.myLooper());

    /**
     * Holds only the groups whose getGroupAdmin() is 0, filtered from parentListTemp in onCreate.
     */
    private List<UserGroupBean> parentList = new ArrayList<>();
    /**
     * Every group returned by getUserGroupData(-1), before filtering.
     */
    private List<UserGroupBean> parentListTemp = new ArrayList<>();


    /**
     * Prefixes the label, so "120" is shown as "Points: 120"; pointsTv must already be bound by
     * onCreate.
     */
    public static void setUserPoints(String points) {
        pointsTv.setText("Points: " + points);
    }

    public static void setLastUpdatedDate(String date) {
        tvLastUpdated.setText(date);
    }

    /**
     * "NA" shows plain text. Ranks 1, 2 and 3 hide the text and show the first, second or third
     * badge, and any other number is shown as text: "2" gives badge_second, "7" gives the text
     * "7". Any value other than "NA" must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public static void setUserRank(String rank) {
        if (rank.equals("NA")) {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText("NA");
            userRankIV.setVisibility(View.GONE);
        } else if (Integer.parseInt(rank) == 1) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_first));
        } else if (Integer.parseInt(rank) == 2) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_second));
        } else if (Integer.parseInt(rank) == 3) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_third));
        } else {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText(rank);
            userRankIV.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the same name to both group labels, so whichever of the two layouts is visible shows
     * the current group.
     */
    public static void setUserGroup(String groupName) {
        groupFilterTv.setText(groupName);
        dummyGroupTv.setText(groupName);
    }

    /**
     * The only setter with a null check, so calling it before onCreate has bound the view does
     * nothing.
     */
    public static void setAmount(String amount) {
        if (totalRewardsValue != null){
            totalRewardsValue.setText(amount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_tab);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        intent = getIntent();

        // The "infogeon" preferences supply the name, email, uid and user_pic; the editor created
        // here is reused by the upload task.
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        tracker = ((GoogleAnalyticsApplication) this.getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);


        // getCookieToken returns a map; its "Cookie" and "token" entries go into the static fields
        // used by uploads.
        HashMap<String, String> tempToken = InfogeonUtil.getCookieToken(ProfileActivityTab.this);
        cookie = tempToken.get("Cookie");
        token = tempToken.get("token");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        userImage = (CircleImageView) findViewById(R.id.user_image);
        tvName = (CustomFontTextView) findViewById(R.id.tvName);
        tvEmail = (CustomFontTextView) findViewById(R.id.tvEmail);
        pointsTv = (CustomFontTextView) findViewById(R.id.pointsTv);
        userRankTv = (CustomFontTextView) findViewById(R.id.userRankTv);
        groupFilterTv = (CustomFontTextView) findViewById(R.id.groupFilterTv);
        dummyGroupTv = (CustomFontTextView) findViewById(R.id.dummyGroupTv);
        totalRewardsValue = (CustomFontTextView) findViewById(R.id.totalRewardsValue);
        tvLastUpdated = (CustomFontTextView) findViewById(R.id.tvLastUpdated);
        userRankIV = (ImageView) findViewById(R.id.userRankIV);
        basic_info = (ImageView) findViewById(R.id.basic_info);
        htab_header = (ImageView) findViewById(R.id.htab_header);
        groupsLL = (LinearLayout) findViewById(R.id.groupsLL);
        dummyGroupsLL = (LinearLayout) findViewById(R.id.dummyGroupsLL);
        userDetails = (RelativeLayout) findViewById(R.id.userDetails);
        totalRewardsRL = (RelativeLayout) findViewById(R.id.totalRewardsRL);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        user_image = (CircleImageView) findViewById(R.id.user_image);


        // Joins first and last name with a space, so first "Ann" with no last name stored gives
        // "Ann ".
        name = sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "");
        emailId = sharedPreferences.getString("email_id", "");

        // The expanded title is transparent and empty; the toolbar title is driven by the offset
        // listener below instead.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbar.setTitle("");

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName.setText(name);
        tvEmail.setText(emailId);
        // Loads the cached photo from storage, if there is one; nothing is fetched from the
        // network here.
        setUserImage();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        // One pass over all groups does two jobs: it collects non-admin groups into parentList and
        // records the id of the "All" group. If several groups are named "All", the last one wins.
        parentListTemp = infogeonDatabaseHandler.getUserGroupData(-1);

        for (int i = 0; i < parentListTemp.size(); i++) {
            if (parentListTemp.get(i).getGroupAdmin() == 0) {
                parentList.add(parentListTemp.get(i));
            }

            if (parentListTemp.get(i).getGroupName().equalsIgnoreCase("All")) {
                gid = "" + parentListTemp.get(i).getGid();
            }


        }


        // The listener is registered only on API 18 and above, so on older devices the toolbar
        // title stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // Show the user's name only while the app bar is fully collapsed
                    if (Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0) {
                        // For example, with a total scroll range of 300, an offset of -300 gives 0
                        // and shows the name, while -299 clears the title.
                        toolbar.setTitle(name);
                    } else {
                        toolbar.setTitle("");
                    }
                }
            });
        }

        pointsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivityTab.this, LeaderBoardPointsActivity.class));
            }
        });


        // Camera and storage permissions are requested together, even when only one of them is
        // missing.
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(ProfileActivityTab.this,
                        Manifest.permission.CAMERA);
                int storagePermissionCheck = ContextCompat.checkSelfPermission(ProfileActivityTab.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                // Both camera and storage must be granted. Request code 1
                // matches the case in onRequestPermissionsResult.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED && storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else {
                    ActivityCompat.requestPermissions(ProfileActivityTab.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        groupsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Opens the group picker; this row is hidden on the awards tab by the tab listener below.
        dummyGroupsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent groupIntent = new Intent(ProfileActivityTab.this, ProfileGroupSelectActivity.class);
                startActivity(groupIntent);

            }
        });

        // Must be set before setUserRank is called, because that method loads its badges through
        // this context.
        context = this;

        // The dialog cannot be cancelled by the user; it is shown before an upload and dismissed
        // in onPostExecute or onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        basic_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent basicInformationIntent = new Intent(ProfileActivityTab.this, BasicInformationActivity.class);
                startActivity(basicInformationIntent);
            }
        });


        // Posting defers creating the adapter and tabs until onCreate has returned and the current
        // message has been handled.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                // The order of addFragment fixes the page positions: 0 leaderboard, 1
                // achievements, 2 awards. The pos == 2 check and the "fromHome" jump both depend
                // on this order.
                adapter.addFragment(UserLeaderboardFragment.newInstance(), "Leaderboard");
                adapter.addFragment(UserAchievementsFragment.newInstance(), "Achievements");
                adapter.addFragment(RewardsListFragment.newInstance(), "Awards");
                // A limit of 3 is at least the two neighbours any page can have, so none of the
                // three fragments is torn down when swiping.
                mViewPager.setOffscreenPageLimit(3);
                mViewPager.setAdapter(adapter);

                final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setupWithViewPager(mViewPager);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(final TabLayout.Tab tab) {
                        final int pos = tab.getPosition();
                        // The header and layout swap runs 100 ms after the tab is selected, on the
                        // same handler.
                        refresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The awards tab shows the rewards header instead of the user details
                                if (pos == 2) {
                                    userDetails.setVisibility(View.GONE);
                                    totalRewardsRL.setVisibility(View.VISIBLE);
                                    dummyGroupsLL.setVisibility(View.GONE);
                                    htab_header.setImageDrawable(getResources().getDrawable(R.drawable.rewards_header));
                                } else {
                                    htab_header.setImageDrawable(getResources().getDrawable(R.drawable.profile_header));
                                    userDetails.setVisibility(View.VISIBLE);
                                    totalRewardsRL.setVisibility(View.GONE);
                                    dummyGroupsLL.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 100);

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });


                tabLayout.requestDisallowInterceptTouchEvent(false);

                // Only the presence of the "fromHome" extra is checked, not its value; it opens
                // the awards tab by moving both the tab indicator and the pager.
                if (intent.hasExtra("fromHome")) {
                    tabLayout.setScrollPosition(2, 0, true);
                    mViewPager.setCurrentItem(2);
                }
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1, sent by the photo click listener, is handled. Both results must be
        // non-denied and there must be exactly two, so an empty result from a cancelled request
        // does nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_DENIED
                        && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                    // Permission is granted
                    selectImage();


                }
            }
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static group state here means a later instance does not inherit the
        // previous selection. Dismissing the dialog avoids leaving its window attached to a
        // destroyed activity.
        gName = "All";
        gid = "";
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Reads <external files dir>/User/Image/<uid>, the same directory and uid that
     * downloadUserProfileImage hands to StoreImageInDevice. If the file is missing or cannot be
     * decoded, the header keeps its current image, and any exception is printed and swallowed.
     */
    private void setUserImage() {
        try {
            File file = new File(getExternalFilesDir("User") + File.separator + "Image" + File.separator + sharedPreferences.getString("uid", ""));
            if (file.exists()) {
                String path = file.getPath();
                System.out.println("path>>" + path);
                System.gc();
                Bitmap logBitmap = BitmapFactory.decodeFile(path);
                if (logBitmap != null) {
                    userImage.setImageBitmap(logBitmap);
                } else {
                    System.out.println("user bitmap null");
                }
            }

        } catch (Exception fe) {
            fe.printStackTrace();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds a full-width bottom sheet with three rows: camera (request code 1), gallery (request
     * code 2) and cancel. Tapping a row or outside the dialog closes it.
     */
    private void selectImage() {
        final Dialog dialog = new Dialog(ProfileActivityTab.this, R.style.DialogThemeWrap);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim flag, so the activity behind the sheet stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        dialog.setContentView(R.layout.custom_user_image_popup);

        dialog.setCancelable(true);
        dialog.setTitle("Profile Photo");
        LinearLayout ll_capture_photo = (LinearLayout) dialog.findViewById(R.id.linear1);
        LinearLayout ll_select_photo = (LinearLayout) dialog.findViewById(R.id.linear2);
        LinearLayout ll_cancel = (LinearLayout) dialog.findViewById(R.id.linear3);
        View view3 = dialog.findViewById(R.id.view3);
        ll_cancel.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        TextView textViewTakePhoto = (TextView) dialog.findViewById(R.id.txt_camera);
        TextView textViewSelectPicture = (TextView) dialog.findViewById(R.id.txt_gallery);
        textViewTakePhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
        textViewSelectPicture.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0);
        ll_capture_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The camera writes temp.jpg at the root of external storage; onActivityResult
                    // looks for that same name under request code 1.
                    // a file:// Uri may be handed to the camera only without the VM policy's check
                    // (as UserProfileActivity and ProfilePictureUpdate do)
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                    "temp.jpg")));
                    startActivityForResult(camera_intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed even when no camera app is found, because that exception
                // is caught above.
                dialog.dismiss();
            }
        });
        ll_select_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picked image arrives as the result's data Uri under request code 2, and
                // onActivityResult sends it on to the cropper.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 2);
                dialog.dismiss();
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Camera and gallery results are both sent to performCrop. The cropper's result, or a result
     * under REQUEST_CROP_PIC, is turned into a bitmap and uploaded when the device is online.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        // Every branch below runs only when the result is RESULT_OK, except the cropper's, which
        // also handles its error result.
        if (resultCode == RESULT_OK || reqCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Scans the external storage root for temp.jpg. If the file is not found, f is still
            // the root directory, so isFile() is false and no crop starts.
            if (reqCode == 1) {
                try {
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    if (f.isFile()) {
                        Uri uri = Uri.fromFile(f);
                        performCrop(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (reqCode == 2) {
                try {
                    // A null result intent throws inside the try; the exception is only printed
                    // and no crop starts.
                    Uri selectedImage = intent.getData();
                    performCrop(selectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (reqCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // On success the cropped image is read back from its Uri. A null Uri or a failed
                // read leaves bitmap null, and nothing further happens.
                CropImage.ActivityResult cropImageactivityResult = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = cropImageactivityResult.getUri();
                    Bitmap bitmap = null;
                    if (resultUri != null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        // The progress dialog is shown only when online; offline, the user gets a
                        // dialog and the bitmap is discarded.
                        if (InfogeonUtil.isOnline(this)) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            uploadProfileImageFilesToServer(bitmap);
                        } else {
                            InfogeonUtil.showDialog(ProfileActivityTab.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                        }

                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // The error result carries the exception, which is logged under the PR_LE tag
                    // before the user sees a toast.
                    Log.e("PR_LE", "Error while cropping image", cropImageactivityResult.getError());
                    InfogeonUtil.showCustomToast(ProfileActivityTab.this, "Failed to crop image. Try again.", "Failed");
                }
            } else if (reqCode == REQUEST_CROP_PIC) {
                InfogeonUtil.showCustomToast(ProfileActivityTab.this, "This device called crop action!", "Failed");
                try {
                    Bitmap bitmap = null;
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.getParcelable("data");
                    }
                    Uri resultUri = intent.getData();
                    if (resultUri != null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        if (InfogeonUtil.isOnline(this)) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            uploadProfileImageFilesToServer(bitmap);
                        } else {
                            InfogeonUtil.showDialog(ProfileActivityTab.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the cropper library's screen with default options; its result comes back to
     * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Uri uri) {
        try {
            CropImage.activity(uri).start(this);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            String errorMessage = "This device doesn't support the crop action!";
            InfogeonUtil.showCustomToast(ProfileActivityTab.this, errorMessage, "Failed");

        }
    }

    /**
     * Uploads on a background thread and reports "TRUE" or "FALSE" to onPostExecute on the UI
     * thread.
     */
    private void uploadProfileImageFilesToServer(final Bitmap bitmap) {

        //Executing the service task to call a webservice
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                String returnValue = "FALSE";
                try {
                    // The bitmap is compressed by InfogeonUtil and sent with type "png" plus the
                    // stored cookie and token.
                    String responseString = WebServiceUtil.callProfileImageUploadWebservice(InfogeonUtil.compressImage(bitmap), "png", cookie, token);
                    // Success needs the static response code "200" and a response longer than 7
                    // characters. Because returnValue is set before parsing, an exception during
                    // parsing, saving or downloading still reports success, while the tracker
                    // records it.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && (responseString.length() > 7)) {
                        returnValue = "TRUE";
                        System.out.println("Profile Response>>" + responseString);
                        String profileImageString = JSONUtil.parseJSONResponse(responseString, "user_pic");
                        // commit() writes synchronously, so the user_pic read back on the next
                        // line already holds the new value.
                        editSharedPreferences.putString("user_pic", profileImageString).commit();
                        // The download runs on this background thread and writes the file that
                        // setUserImage reads in onPostExecute.
                        downloadUserProfileImage(sharedPreferences.getString("uid", ""), sharedPreferences.getString("user_pic", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is sent to the analytics tracker as a non-fatal exception, and
                    // the result stays "FALSE".
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                            .getDescription(Thread.currentThread().getName(), e)) // description with thread info
                            .setFatal(false)
                            .build());
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(String stringResult) {
                if (!stringResult.equalsIgnoreCase("FALSE")) {
                    System.out.println("IMAGE UPLOADED SUCCESSFULLY");
                    // The flag is written only after a successful upload.
                    editSharedPreferences.putBoolean("is_profile_changed", true).commit();
                    // The thread only sleeps 40 times for 100 ms, about 4 s, in the background.
                    // setUserImage below runs right away on the UI thread and does not wait for
                    // it.
                    new Thread() {
                        public void run() {
                            try {
                                for (int i = 0; i < 4 * 1000; i += 100) {
                                    sleep(100);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    setUserImage();
                } else {
                    InfogeonUtil.showDialog(ProfileActivityTab.this, "Failed to upload image. Try again.", "Failed");
                }

                // Hides the spinner after either outcome; it was shown in onActivityResult before
                // the task started.
                if (progressDialog.isShowing() && progressDialog != null)
                    progressDialog.dismiss();
            }

        }.execute(null, null, null);
    }

    /**
     * Fetches the image over the network on the calling thread; here that is the upload task's
     * background thread. A null or empty URL, or a null bitmap, leaves the stored file unchanged.
     * Exceptions are logged under PR_LE without the exception itself.
     */
    public void downloadUserProfileImage(String uid, String userPicUrl) {
        try {
            if (userPicUrl != null && !userPicUrl.equals("")) {
                Bitmap profileImageBitmap = ImageLoader.getProfileBitmapFromURL(userPicUrl);
                if (profileImageBitmap != null) {
                    // Uses the same directory and uid name that setUserImage reads from.
                    File directory = new File(getExternalFilesDir("User"), "/Image");
                    StoreImageInDevice storeImage = new StoreImageInDevice();
                    storeImage.saveExternalPrivateStorage(directory, uid, profileImageBitmap);
                }
            }
        } catch (Exception e) {
            Log.e("PR_LE", "Error While downloading  Profile Image");
        }
    }


}
