/*
 * Draws one alert row into a container of views built at bind time and wires its click actions.
 * bind empties the container and then takes one of two paths. An exceptions alert is split into
 * name-phone lines, and each phone opens a call-or-message dialog. An Alert is parsed as a JSON
 * array of question entries that open media, open a map or show plain text. Both paths end with a
 * time label. The delete icon asks for confirmation, then removes the alert from Firebase under
 * the stored uid and from the local database.
 */
package garmevo.infogeonlib.InstantAlert;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.Activity.InstantAlertDataActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatesViewHolder extends ChildViewHolder {

    private TextView mMessageTextView;
    /**
     * Last number picked in a contact dialog. It is set by both the Call and the Message buttons
     * and shared by all holders because it is public static.
     */
    public static String clickedNumber = "0";
    Context context;
    private ImageView profileImage;
    private ImageView deleteIcon;
    private SharedPreferences sharedPreferences;
    private static String cookie  ;
    private static String token;
    LinearLayout llExceptions;
    private TextView notSubmittedText;


    InfogeonDatabaseHandler infogeonDatabaseHandler;
    String uid = "";
    SharedPreferences.Editor editSharedPreferences;


    /**
     * Request codes passed to requestPermissions; the activity's permission result carries the
     * same value back.
     */
    public static int REQUEST_PHONE_CALL = 99;
    public static int REQUEST_PHONE_SMS = 100;



    /**
     * ACTION_CALL dials at once without a confirmation screen. Without CALL_PHONE granted,
     * startActivity throws SecurityException; the lint check is suppressed, so callers must check
     * first, as the Call button does.
     */
    @SuppressLint("MissingPermission")
    public static void callUser(Context context,String number) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);

        callIntent.setData(Uri.parse("tel:"+number));

        context.startActivity(callIntent);

    }

    /**
     * ACTION_VIEW on an sms: URI opens a messaging app with the reminder text prefilled in
     * sms_body; the user still sends it.
     */
    @SuppressLint("MissingPermission")
    public static void sendSMSUser(Context context,String number) {
        Intent intent=new Intent( Intent.ACTION_VIEW, Uri.parse("sms:"+number));
        intent.putExtra("sms_body", "You haven't submitted attendance for today");
        context.startActivity(intent);
    }

    /**
     * Looks up the row views once per holder. The layout must contain every id used here, or
     * findViewById returns null and bind fails later.
     */
    public DatesViewHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        mMessageTextView = (TextView) itemView.findViewById(R.id.textView);
        notSubmittedText = (TextView) itemView.findViewById(R.id.notSubmittedText);
        profileImage = (ImageView) itemView.findViewById(R.id.user_image);
        deleteIcon = (ImageView) itemView.findViewById(R.id.deleteIcon);
        llExceptions = (LinearLayout) itemView.findViewById(R.id.llExceptions);
        sharedPreferences = itemView.getContext().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        // uid keys the Firebase delete path; it falls back to an empty string when the preference
        // was never stored.
        uid = sharedPreferences.getString("uid","");
        editSharedPreferences = sharedPreferences.edit();
        // Each new holder overwrites the static cookie and token, so all holders share the values
        // read last.
        HashMap<String, String> getToken = InfogeonUtil.getCookieToken(context);
        cookie = getToken.get("Cookie");
        token = getToken.get("token");
    }

    /**
     * Runs on every recycle of the holder, so all dynamic content in llExceptions is rebuilt from
     * the alert each time.
     */
    public void bind(final InstantAlertDataBean alert) {

        // Messages can carry the two characters backslash and n instead of a real newline.
        // Converting them first lets the split treat them as line breaks, e.g. "Ann-555\nBob-777"
        // with a literal backslash gives two lines.
        String messageText = alert.getMessage().replace("\\n", "\n");

        String[] splitString = messageText.split("\n");

        // layoutParams is shared by every added text view (small margins, wrap content).
        // layoutParams1 spans the full width so the time label can align right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 10, 0, 5);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(5, 0, 0, 5);


        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(60, 60);




        // Recycled holders still contain the previous alert's views; without clearing, rows would
        // stack content from earlier binds.
        llExceptions.removeAllViews();

        mMessageTextView.setText(alert.getMessage());
        // This branch matches the type case-insensitively, while the Alert branch needs exact
        // case. Any other type gets only the time label and the delete action.
        if(alert.getType().equalsIgnoreCase("exceptions")) {
            profileImage.setVisibility(View.GONE);
            notSubmittedText.setVisibility(View.VISIBLE);
            for(int x=0;x<splitString.length;x++){
                // Each line should read name-phone, but the split cuts at every hyphen.
                // "Ann-555-1234" shows name Ann and phone 555 and drops 1234. A line with no
                // hyphen shows an empty phone and gets no click action.
                final String[] splitmessage = splitString[x].split("-");
                LinearLayout ll = new LinearLayout(context);
                ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ll.setOrientation(LinearLayout.HORIZONTAL);


                TextView username = new TextView(context);
                username.setText(splitmessage[0]+ " - " );
                username.setTextSize(15);
                username.setLayoutParams(layoutParams);
                username.setTextIsSelectable(true);
                ll.addView(username);

                TextView phone = new TextView(context);
                phone.setText(splitmessage.length >= 2 ? splitmessage[1] : "");
                phone.setTextSize(15);
                phone.setLayoutParams(layoutParams);
                phone.setTextColor(context.getResources().getColor(R.color.testColor));
                phone.setTextIsSelectable(true);
                ll.addView(phone);

                // Only lines that have a phone part get the dialog, with Call as positive, Message
                // as negative and Cancel as neutral.
                if(splitmessage.length >= 2) {
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            // Setting Dialog Title
                            alertDialog.setTitle(splitmessage[0]);
                            // Setting Dialog Message
                            alertDialog.setMessage("Call or send a message to " + splitmessage[1]);
                            // Setting Positive "Call" Button
                            alertDialog.setButton(Dialog.BUTTON_POSITIVE,"Call",new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {

                                    if (ContextCompat.checkSelfPermission(
                                            context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        // When permission is missing, the call to clickedNumber is
                                        // placed once it is granted.
                                        clickedNumber = splitmessage[1];
                                        // The cast requires the row's context to be an Activity,
                                        // or it throws ClassCastException.
                                        ActivityCompat.requestPermissions((Activity) context,
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                REQUEST_PHONE_CALL);
                                    }
                                    else {
                                        clickedNumber = splitmessage[1];
                                        callUser(context,splitmessage[1]);
                                    }
                                }
                            });
                            // Setting Negative "Message" Button
                            alertDialog.setButton(Dialog.BUTTON_NEGATIVE,"Message", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    clickedNumber = splitmessage[1];
                                    sendSMSUser(context,splitmessage[1]);

                                }
                            });

                            // Setting Neutral "Cancel" Button
                            alertDialog.setButton(Dialog.BUTTON_NEUTRAL,"Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });


                            // Showing Alert Dialog
                            alertDialog.show();
                        }
                    });
                }


                llExceptions.addView(ll);

                // Adds a 1-pixel black divider between lines but not after the last one, so three
                // lines give two dividers.
                if(x!=splitString.length-1) {
                    View view = new View(context);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    view.setBackgroundColor(context.getResources().getColor(R.color.black));
                    view.setPadding(5, 0, 0, 0);
                    llExceptions.addView(view);
                }


            }

        }else if(alert.getType().equals("Alert")){
            profileImage.setVisibility(View.VISIBLE);
            notSubmittedText.setVisibility(View.GONE);

            // For Alert, the message is a JSON array of objects with Question and Type. The other
            // keys depend on the type: Answer for media and text, Lat and Lng for geo.
            JSONArray chatDataArray = null;
            // A parse error or missing key jumps to the catch. Views already added stay, later
            // entries are skipped, and the time label below is still added.
            try {
                chatDataArray = new JSONArray(alert.getMessage());
                int length = chatDataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject chatObject = (JSONObject) chatDataArray.get(i);
                    final String question = chatObject.getString("Question");
                    String mediaType = chatObject.getString("Type");
                    // For photo, video and audio, Answer holds a reference that is resolved to a
                    // URL only on click. The link text reads like "View photo", underlined.
                    if (mediaType.equals("photo") || mediaType.equals("video") || mediaType.equals("audio")) {
                        final String answer = chatObject.getString("Answer");

                        TextView questionTextView = new TextView(context);
                        questionTextView.setText(question);
                        questionTextView.setTextSize(13);
                        questionTextView.setLayoutParams(layoutParams);
                        llExceptions.addView(questionTextView);

                        TextView answerTextView = new TextView(context);
                        answerTextView.setText("View " + mediaType);
                        answerTextView.setTextColor(context.getResources().getColor(R.color.testColor));
                        answerTextView.setPaintFlags(answerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        answerTextView.setTextSize(13);
                        answerTextView.setLayoutParams(layoutParams);
                        llExceptions.addView(answerTextView);


                        answerTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The URL is resolved on click (off the main thread), using the
                                // static cookie and token of the most recently constructed holder.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                String imageUrl = WebServiceUtil.callGetImageUrl(cookie,token,answer);
                                Intent intent = new Intent(context, InstantAlertDataActivity.class);
                                intent.putExtra("url", imageUrl);
                                context.startActivity(intent);
                                    }
                                }).start();
                            }
                        });

                    } else if (mediaType.equals("geo")) {
                        // getString throws JSONException when Lat or Lng is absent, ending the
                        // loop for all remaining entries.
                        final String geolat = chatObject.getString("Lat");
                        final String geolng = chatObject.getString("Lng");
                        TextView questionTextView = new TextView(context);
                        questionTextView.setText(question);
                        questionTextView.setTextSize(13);
                        questionTextView.setLayoutParams(layoutParams);
                        llExceptions.addView(questionTextView);

                        TextView answerTextView = new TextView(context);
                        answerTextView.setText(geolat + ", " + geolng);
                        answerTextView.setTextColor(context.getResources().getColor(R.color.testColor));
                        answerTextView.setTextSize(13);
                        answerTextView.setLayoutParams(layoutParams);
                        llExceptions.addView(answerTextView);

                        answerTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String latitude = geolat;
                                String longitude = geolng;
                                // Builds geo:lat,lng?q=lat,lng(question)&z=16 so a map app pins
                                // the point, labelled with the question, at zoom 16. Only the
                                // query part is encoded. With lat 12.9, lng 77.6 and question
                                // Site, q becomes 12.9%2C77.6(Site), because Uri.encode keeps
                                // parentheses.
                                String uriBegin = "geo:"+latitude+","+longitude;
                                String query = latitude+","+longitude+"("+question+")";
                                String encodedQuery = Uri.encode(query);
                                String uriString = uriBegin+"?q="+encodedQuery+"&z=16";
                                try {
                                    Uri uri = Uri.parse(uriString);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent);
                                }
                                catch (Exception ex) {
                                    // Reached, for example, when no app handles the geo intent and
                                    // startActivity throws ActivityNotFoundException.
                                    Toast.makeText(context, "Maps not avaliable", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Other types show question and answer on one line. trim drops the
                        // trailing space when the answer is empty, e.g. question Name with an
                        // empty answer shows "Name:".
                        String answerText = chatObject.getString("Answer");
                        TextView answerTextView = new TextView(context);
                        answerTextView.setText((question + ": " + answerText).trim());
                        answerTextView.setTextSize(13);
                        answerTextView.setLayoutParams(layoutParams);
                        llExceptions.addView(answerTextView);
                    }

                    // The test uses the array length, so every entry, whatever its type, gets a
                    // divider after it except the last.
                    if (i != length - 1 ) {
                        View view = new View(context);
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        view.setBackgroundColor(context.getResources().getColor(R.color.black));
                        view.setPadding(5, 0, 0, 0);
                        llExceptions.addView(view);
                    }
                }




            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // getTime must be epoch seconds as a decimal string. Otherwise parseLong throws
        // NumberFormatException, which leaves bind before the time label and the delete listener
        // are set.
        long timeStamp = Long.parseLong(alert.getTime());

        Date date = new Date(timeStamp*1000L); // *1000 is to convert seconds to milliseconds
        // hh with a gives a 12-hour clock in the device's time zone and locale, so 14:05 shows as
        // 02:05 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a"); // the format of your date
        System.out.println(sdf.format(date));

        TextView textView = new TextView(context);
        textView.setText(sdf.format(date));
        textView.setTextSize(10);
        textView.setGravity(Gravity.RIGHT);
        textView.setLayoutParams(layoutParams1);
        llExceptions.addView(textView);

        // Set again on every bind so a tap deletes the alert now shown, not one from an earlier
        // binding. When offline, the tap does nothing and shows no message.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InfogeonUtil.isOnline(v.getContext())) {
                    showConfirmDeletePopup(alert.getChatId(), alert);
                }
            }
        });

    }

    /**
     * Only Yes deletes anything. setCancelable is called twice, and the later true wins, so the
     * dialog can also be dismissed without choosing.
     */
    private void showConfirmDeletePopup(String chatDeleteRef, InstantAlertDataBean alert) {
        try {
            AlertDialog.Builder alertDialogbox = new AlertDialog.Builder(context);
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
            alertDialogbox.setIcon(R.drawable.appicon)
                    .setCancelable(false)
                    .setTitle("Delete")
                    .setMessage("Delete message? ").setCancelable(true)
                    .setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Deletes remotely first, then the local row keyed by chat id and peer
                            // id. Firebase removeValue runs asynchronously and is not awaited, so
                            // the local delete happens whatever the remote outcome.
                            uploadTextDeleteDataToFirebase(chatDeleteRef,alert);
                            String firebaseChatId = alert.getChatId();
                            String PeerId = alert.getFirebaseId();
                            infogeonDatabaseHandler.deleteFirebaseLocalChat(firebaseChatId,PeerId);
                        }
                    });

            alertDialogbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            alertDialogbox.show();
        } catch (Exception e) {

        }
    }

    private void uploadTextDeleteDataToFirebase(String chatDeleteRef, InstantAlertDataBean alert) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        // The removed node sits at InstantAlerts, then the alert's Firebase id, then the stored
        // uid, then the chat id.
        DatabaseReference deleteNode = myRef.child("InstantAlerts").child(alert.getFirebaseId());

        deleteNode.child(uid).child(alert.getChatId()).removeValue();
    }

}
