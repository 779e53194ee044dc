/*
 * Collects a sales lead through a form, saves it to the local database and sends it to the server
 * when a connection is available. onCreate fills the product, program, deal stage, source and
 * account spinners from stored config and account tables. When the intent carries a lead guid it
 * loads that lead, and it builds extra attribute rows from stored field definitions. Tapping the
 * next button validates the form, then writes the lead row, its attribute values, a pending JSON
 * record and, when editing, change actions, before posting the JSON in the background. A server
 * reply with status "true" deletes the pending record by guid and stores the returned ids on the
 * lead.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewLead extends AppCompatActivity {
    Spinner spinnerProgram, spinnerProduct, spinnerDealStage, spinnerAccount;
    Spinner spinnerSource;
    /**
     * Maps each config name shown in the spinners to its numeric config id. Saving looks up the
     * selected spinner text here, so spinner labels must match the stored names exactly.
     */
    HashMap<String, Integer> leadConfigHash = new HashMap<String, Integer>();
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Config rows of every kind; onCreate splits them by type code into the four name lists below.
     */
    ArrayList<LeadConfigBean> leadConfig;
    /**
     * Spinner item lists. onCreate puts "-Select-" at index 0 of each before adding config names,
     * so position 0 stands for no choice.
     */
    ArrayList<String> programArr = new ArrayList<>();
    ArrayList<String> productArr = new ArrayList<>();
    ArrayList<String> dealStageArr = new ArrayList<>();
    ArrayList<String> dealSourceArr = new ArrayList<>();
    /**
     * Account names for spinnerAccount, taken unchanged from the database; no placeholder is added
     * to this list here.
     */
    ArrayList<String> leadAccounts = new ArrayList<>();
    ArrayAdapter<String> programAdapter, productAdapter, dealStageAdapter, dealSourceAdapter, accountAdapter;
    private ArrayAdapter<String> myAdapter1;
    TextView dateTv, nextButton;
    EditText nameEt, emailEt, mobileEt, pincodeEt, latEt, longEt, cityEt;
    TableRow.LayoutParams params;
    String timestamp;
    Calendar myCalendar;
    LinearLayout lm;
    /**
     * Signed-in user id from preferences. It is stored as the creator on save and compared with a
     * loaded lead's creator to decide whether the date picker stays enabled.
     */
    private String uid = "";
    /**
     * Every stored attribute option row; createProfileFieldForm filters it by field id to build
     * each dropdown's choices.
     */
    List<AccounProfileFieldBean> allFields = new ArrayList<>();
    /**
     * Attribute field definitions, one per dynamic form row, in the order the rows are built and
     * later read back.
     */
    List<AccounProfileFieldBean> listOfFields = new ArrayList<>();
    /**
     * Dynamic text boxes and dropdowns, each kept in the order of their fields in listOfFields.
     * setUpAccountsDataToSend walks both with separate counters, so this order must not change.
     */
    List<EditText> allEds = new ArrayList<>();
    List<Spinner> allSp = new ArrayList<>();
    /**
     * Lead guid, taken from the intent when editing and freshly generated otherwise. It ties the
     * lead row, attribute rows, pending record and actions together.
     */
    private String guid = "";
    /**
     * Attribute value beans built on save, one per field, appended in listOfFields order.
     */
    List<AccountProfileFieldDataBean> leadFieldsData = new ArrayList<>();
    /**
     * Stored attribute values of the lead being edited, used to prefill the dynamic rows; it stays
     * empty for a new lead.
     */
    List<AccountProfileFieldDataBean> dataBeans = new ArrayList<>();
    LinearLayout.LayoutParams spParams;
    /**
     * Static, so these maps are shared by every instance of the activity and keep entries between
     * visits. spinnerKey maps a dropdown's field id to its selected position plus one;
     * spinnerKeyValue maps a field id to its option value ids and names, seeded with "0" to "0".
     */
    static LinkedHashMap<String, String> spinnerKey = new LinkedHashMap<String, String>();
    static LinkedHashMap<String, LinkedHashMap<String, String>> spinnerKeyValue = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    /**
     * True when opened for an existing lead; only then does saving log change actions.
     */
    private boolean isLeadEdit=false;
    /**
     * Names of the stage, product and program the lead had when loaded. A save logs an action only
     * when the current selection differs from these.
     */
    private String lead_old_stage="";
    private String lead_old_product="";
    private String lead_old_program="";
    /**
     * Cookie and CSRF token read in onCreate and sent as headers with the upload request.
     */
    private String cookie;
    private String token;
    /**
     * The signed-in user's first and last name joined by a space, replaced by the stored manager
     * when editing.
     */
    private String leadManager="";

    private String fontName;
    private Typeface gothamBook;
    /**
     * Account name to guid, used to turn the selected account into the id that is saved and sent.
     */
    LinkedHashMap<String,String> accountsGuids=new LinkedHashMap<>();
    /**
     * Account guid to name, loaded when editing to select the lead's current account.
     */
    LinkedHashMap<String,String> accountsNames=new LinkedHashMap<>();
    /**
     * Close time of the loaded lead. It stays empty for a new lead, which setDataToUploadToServer
     * treats as having no close time.
     */
    private String leadClosedDate="";
    private SharedPreferences sharedPreferences;
    TextView textAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_lead);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Add Lead");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard hidden when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        fontName = getResources().getString(R.string.gotham_book);
        gothamBook = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
        // Session cookie and token are fetched once here and reused by the background upload.
        HashMap<String, String> cookieMap = InfogeonUtil.getCookieToken(this);
        cookie= cookieMap.get("Cookie");
        token=cookieMap.get("token");
        lm = (LinearLayout) findViewById(R.id.linearMain);
        params = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        spParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 30);

        sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
        uid=sharedPreferences.getString("uid","");
        // With no stored names this yields a single space.
        leadManager=sharedPreferences.getString("first_name","")+" "+sharedPreferences.getString("last_name","");
        infogeonDatabaseHandler=new InfogeonDatabaseHandler(AddNewLead.this);
        // Two views of the same config: name to id for saving, and the full rows for filling the
        // spinners.
        leadConfigHash=infogeonDatabaseHandler.getAllLeadsConfigDataByHash();
        leadConfig=infogeonDatabaseHandler.getAllLeadsConfigData();
        leadAccounts = infogeonDatabaseHandler.getAllAccountsNames();
        accountsGuids=infogeonDatabaseHandler.getAllAccountsNamesGuids();
        productArr.add("-Select-");
        programArr.add("-Select-");
        dealStageArr.add("-Select-");
        dealSourceArr.add("-Select-");
        // The type code decides the list: 1 product, 2 program, 3 deal stage, 4 deal source. Rows
        // with other codes are ignored, so a type-3 row lands in the deal stage spinner at
        // position 1 or later.
        for(int i=0;i<leadConfig.size();i++){
            if(leadConfig.get(i).getLead_config_type()==1){
                productArr.add(leadConfig.get(i).getLead_config_name());
            }
            else if(leadConfig.get(i).getLead_config_type()==2){
                programArr.add(leadConfig.get(i).getLead_config_name());

            }else if(leadConfig.get(i).getLead_config_type()==3){
                dealStageArr.add(leadConfig.get(i).getLead_config_name());

            }else if(leadConfig.get(i).getLead_config_type()==4){
                dealSourceArr.add(leadConfig.get(i).getLead_config_name());
            }
        }

        spinnerProgram = (Spinner)findViewById(R.id.spinnerProgram);
        spinnerProduct = (Spinner)findViewById(R.id.spinnerProduct);

        spinnerDealStage = (Spinner)findViewById(R.id.spinnerDealStage);
        spinnerSource=(Spinner)findViewById(R.id.spinnerDealSource);
        spinnerAccount=(Spinner)findViewById(R.id.spinnerAccount);
        textAccount=(TextView)findViewById(R.id.tvAccount);

        dateTv = (TextView) findViewById(R.id.date);
        nextButton= (TextView)findViewById(R.id.nextButton);

        nameEt=(EditText)findViewById(R.id.etName);
        mobileEt=(EditText)findViewById(R.id.etPhone);
        emailEt=(EditText)findViewById(R.id.etEmail);
        cityEt=(EditText)findViewById(R.id.etCity);
        pincodeEt=(EditText)findViewById(R.id.etPincode);
        latEt=(EditText)findViewById(R.id.etLatitude);
        longEt=(EditText)findViewById(R.id.etLongitude);
        // Each adapter wraps its list directly, so later getPosition calls search these same
        // names.
        programAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,programArr);
        spinnerProgram.setAdapter(programAdapter);
        productAdapter = new ArrayAdapter<>(AddNewLead.this, R.layout.spinner_item,productArr);
        spinnerProduct.setAdapter(productAdapter);
        dealStageAdapter = new ArrayAdapter<>(AddNewLead.this, R.layout.spinner_item,dealStageArr);
        spinnerDealStage.setAdapter(dealStageAdapter);
        dealSourceAdapter = new ArrayAdapter<>(AddNewLead.this,R.layout.spinner_item  ,dealSourceArr);
        spinnerSource.setAdapter(dealSourceAdapter);
        accountAdapter = new ArrayAdapter<>(AddNewLead.this,R.layout.spinner_item  ,leadAccounts);
        spinnerAccount.setAdapter(accountAdapter);


        // Edit mode is chosen only by the presence of a lead_guid extra, while the row itself is
        // fetched by the separate lead_id extra.
        if(getIntent().getStringExtra("lead_guid")!=null){
            isLeadEdit=true;
            toolbar.setTitle("More Details");
            System.out.println("dafadad"+ getIntent().getStringExtra("lead_id"));
            guid=getIntent().getStringExtra("lead_guid");
            // Runs before the text watchers are attached, so filling the fields here does not
            // change the button colour; the colour is set directly below instead.
            setLeadInformationData(infogeonDatabaseHandler.getLeadBasedOnId(getIntent().getStringExtra("lead_id")));
            // Must load before createProfileFieldForm, which reads dataBeans to prefill the
            // dynamic rows.
            dataBeans=infogeonDatabaseHandler.getAllLeadAttributeFieldUserData(guid);
            // Marks the form as filled so isValid accepts it without further typing.
            nextButton.setTextColor(getResources().getColor(R.color.testColor));
        }
        else{
            // A new lead gets a fresh guid here.
            guid= InfogeonUtil.getGUID();
        }



        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerPopUp();

            }
        });

        // The three watchers together keep the button colour meaning "at least one of name, email
        // and mobile has text", and isValid reads that colour back. Each watcher acts only when
        // the other two fields are empty.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns grey only when the name field itself is left empty.
                if(emailEt.getText().length()==0 && mobileEt.getText().length()==0){
                    if(s.length()>0){
                        nextButton.setTextColor(getResources().getColor(R.color.testColor));

                    }
                    else{
                        nextButton.setTextColor(getResources().getColor(R.color.pGray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with name and mobile empty, typing "a" here turns the button testColor
                // and deleting it again turns it pGray. If name already has text, this watcher
                // leaves the colour alone.
                if(nameEt.getText().length()==0 && mobileEt.getText().length()==0){
                    if(s.length()>0){
                        nextButton.setTextColor(getResources().getColor(R.color.testColor));

                    }
                    else{
                        nextButton.setTextColor(getResources().getColor(R.color.pGray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(emailEt.getText().length()==0 && nameEt.getText().length()==0){
                    if(s.length()>0){
                        nextButton.setTextColor(getResources().getColor(R.color.testColor));

                    }
                    else{
                        nextButton.setTextColor(getResources().getColor(R.color.pGray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Field definitions must be loaded before the form is built from them.
        getOfflineProfileFields();
        createProfileFieldForm();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving proceeds only when validation passes.
                if(isValid())

                    uploadDataToServer();
            }
        });



    }
    /**
     * Checks the form and shows a toast for each problem. Every check runs, so one tap can show
     * several messages. Whether name, email or mobile has text is read from the button colour
     * rather than from the fields.
     */
    private boolean isValid(){
        int textColor=nextButton.getCurrentTextColor();
        boolean flag=true;
        if(!(textColor==getResources().getColor(R.color.pGray))){
            // Email format is checked only when the field is non-empty, so a lead with only a name
            // or mobile passes.
            if(!(InfogeonUtil.isEmailValid(emailEt.getText().toString().trim())) && !(emailEt.getText().toString().trim().length()==0)) {
                InfogeonUtil.showToast(AddNewLead.this, "Please enter a valid email id.");
                flag=false;
            }
        }
        else{
            InfogeonUtil.showToast(AddNewLead.this, "Please fill atleast one field : Name,Email ID or Mobile no.");
            flag=false;
        }
        // A deal stage is required; the "-Select-" placeholder fails this check.
        if(spinnerDealStage.getSelectedItem().toString().equals("-Select-")){
            InfogeonUtil.showToast(AddNewLead.this, "Select one deal stage.");
            flag=false;
        }
        return flag;
    }



    /**
     * Single entry point for saving; all work is delegated.
     */
    private void uploadDataToServer() {
        setDataToUploadToServer();
    }

    /**
     * Save sequence: lead row, then attribute rows, then the pending JSON and actions, then the
     * upload. Any exception stops the remaining steps and shows a message.
     */
    private void setDataToUploadToServer() {
        ArrayList<LeadsBean> leads=new ArrayList<>();
        // Config ids of the stages that count as closed. The selected stage's id is tested against
        // this list.
        ArrayList<Integer> allLeadsClosureStage=infogeonDatabaseHandler.getAllLeadsClosureStages();
        try{
            LeadsBean lb=new LeadsBean();
            // Lead id and mid start at 0; the server's cid and mid are passed to
            // updateLeadUploadStatus only after a successful upload.
            lb.setLeadId(0);
            lb.setLeadName(nameEt.getText().toString().trim());
            lb.setLeadEmail(emailEt.getText().toString().trim());
            lb.setLeadMobile(mobileEt.getText().toString().trim());
            lb.setLeadCity(cityEt.getText().toString().trim());
            lb.setLeadPincode(pincodeEt.getText().toString().trim());
            lb.setLeadLat(latEt.getText().toString().trim());
            lb.setLeadLng(longEt.getText().toString().trim());

            lb.setLeadMid(0);
            lb.setLead_notes("");
            lb.setLead_created(InfogeonUtil.getUnixTime());
            lb.setLead_updated(InfogeonUtil.getUnixTime());

            // Account choice: the placeholder, or a name with no guid entry, gives assign type 0
            // and an empty account; a known name gives type 1 and its guid.
            if(spinnerAccount.getSelectedItem().toString().equals("-Select-")){
                lb.setLead_assign_type(0);
                lb.setLead_account("");
            }
            else if(accountsGuids.get(spinnerAccount.getSelectedItem().toString())!=null){
                lb.setLead_assign_type(1);
                lb.setLead_account(accountsGuids.get(spinnerAccount.getSelectedItem().toString()));
            }
            else{
                lb.setLead_assign_type(0);
                lb.setLead_account("");
            }

            // A close time is only stamped when the lead had none and now sits in a closure stage
            if(leadClosedDate==null || leadClosedDate.length()<8){
                // Example: a new lead has an empty leadClosedDate, length 0. Saved in a closure
                // stage it gets the current time, and in any other stage it gets "0". A stage name
                // with no id gives null, which the list does not contain.
                if(allLeadsClosureStage.contains(leadConfigHash.get(spinnerDealStage.getSelectedItem().toString()))){
                    lb.setLeadClosed(InfogeonUtil.getUnixTime());
                }
                else{
                    lb.setLeadClosed("0");
                }
            }
            else{
                // A lead that already had a close time and is moved out of every closure stage is
                // reset to "0". If it stays in a closure stage, nothing is set here.
                if(!allLeadsClosureStage.contains(leadConfigHash.get(spinnerDealStage.getSelectedItem().toString()))){
                    lb.setLeadClosed("0");
                }
            }
            lb.setLeadCreatedBy(uid);
            // Each spinner's text is turned into its config id, and a name missing from
            // leadConfigHash stores 0.
            if(leadConfigHash.get(spinnerDealStage.getSelectedItem().toString())!=null){
                lb.setLeadDealStage(leadConfigHash.get(spinnerDealStage.getSelectedItem().toString()));
            }
            else{
                lb.setLeadDealStage(0);
            }

            if(leadConfigHash.get(spinnerProduct.getSelectedItem().toString())!=null){
                lb.setLeadProduct(leadConfigHash.get(spinnerProduct.getSelectedItem().toString()));
            }else{
                lb.setLeadProduct(0);
            }

            if(leadConfigHash.get(spinnerProgram.getSelectedItem().toString())!=null){
                lb.setLeadProgram(leadConfigHash.get(spinnerProgram.getSelectedItem().toString()));
            }else{
                lb.setLeadProgram(0);
            }
            if(leadConfigHash.get(spinnerSource.getSelectedItem().toString())!=null){
                lb.setLeadSource(leadConfigHash.get(spinnerSource.getSelectedItem().toString()));
            }else{
                lb.setLeadSource(0);
            }
            lb.setLead_status(0);
            lb.setLead_guid(guid);
            lb.setLeadManager(leadManager);
            // The label text comes from the picker or, when editing, from the stored EDC and is
            // converted to Unix time; an empty label stores "0".
            if(!dateTv.getText().toString().isEmpty()){
                lb.setLeadEdc(String.valueOf(InfogeonUtil.getUnixTimeFromDate(dateTv.getText().toString())));
            }
            else{
                lb.setLeadEdc("0");

            }
            // The list always holds exactly this one lead, and later steps read index 0.
            leads.add(lb);
            if(leads.size()>0){
                long id=infogeonDatabaseHandler.insertLead(leads);
                System.out.println("lead data inserted"+id);
            }
            // Attribute rows and the server JSON are built only after the local insert returns.
            setUpAccountsDataToSend(leads);
        }
        catch (Exception ex){
            ex.printStackTrace();
            InfogeonUtil.showToast(AddNewLead.this, "Unable to save lead. Please try again.");
        }


    }


    private void updateLabel(int year,int month,int day) {
        try{
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy:HH:mm:SS", Locale.US);
        dateTv.setText(sdf.format(myCalendar.getTime()));
        Date date = sdf1.parse(year+"-"+month+"-"+day+":23:59:5");
            timestamp=date.getTime()+"";
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The back arrow closes the screen like the back key, and every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    /**
     * Lets the user pick an expected closing date and writes it to dateTv as year-month-day
     * without zero padding, the text later converted on save.
     */
    public  void showDatePickerPopUp(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater =  LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.custom_date_dialog, null);
            final  DatePicker dp = (DatePicker) view.findViewById(R.id.datePickerId);
            // The minimum is now minus one second, so earlier days cannot be picked.
            dp.setMinDate(System.currentTimeMillis() - 1000);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    int day = dp.getDayOfMonth();
                    int month =dp.getMonth();
                    int year = dp.getYear();
                    // DatePicker months start at 0, hence the +1, so a January pick is written as
                    // month 1.
                    dateTv.setText(year+"-"+(month+1)+"-"+day+"");

                    dialog.dismiss();
                }
            });

            builder.setView(view);
            AlertDialog d = builder.create();
            d.show();
        } catch (Throwable ex) {

        } finally{
            System.gc();

        }


    }
    /**
     * Loads attribute data with two filters: "" for every option row and "0" for the field list
     * that drives the form. If a call throws, a list not yet assigned stays empty, and an empty
     * listOfFields builds no dynamic rows.
     */
    private void getOfflineProfileFields(){
        //Get All Fields
        try{
            allFields = infogeonDatabaseHandler.getAllLeadAttributeFieldData("");
            listOfFields = infogeonDatabaseHandler.getAllLeadAttributeFieldData("0");
        }
        catch (Exception wx){

        }


    }

    /**
     * For each field in listOfFields, adds a vertical block with the field name and either a text
     * box (option "0") or a dropdown, prefilled from dataBeans when editing. Text boxes go into
     * allEds and dropdowns into allSp in this loop order.
     */
    private void createProfileFieldForm(){
        for (int rr=0;rr<listOfFields.size();rr++){
            TableRow row= new TableRow(this); row.setLayoutParams(params);
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params__ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setOrientation(LinearLayout.VERTICAL);
            CustomFontTextView textView = new CustomFontTextView(this,fontName);
            textView.setText(listOfFields.get(rr).getProfile_field_name());
            textView.setGravity(Gravity.LEFT);
            layout.addView(textView);
            textView.setTextColor(getResources().getColor(R.color.PnameGray));
            textView.setLayoutParams(params_);
            textView.setTextColor(getResources().getColor(R.color.PnameGray));

            textView.setPadding(5, 20, 5, 5);


            params_.setMargins(7, 15, 5, 7);
            if(listOfFields.get(rr).getProfile_field_option().equals("0")){
                    CustomFontEditTextView editTextView = new CustomFontEditTextView(this,fontName);
                // Ids are the row index plus one, so the first field gets id 1 whether it is a
                // text box or a dropdown.
                editTextView.setId(rr + 1);
                editTextView.setLayoutParams(params_);
                editTextView.setGravity(Gravity.LEFT);
                editTextView.setTextColor(getResources().getColor(R.color.pGray));
                editTextView.setBackgroundResource(R.drawable.edit_text_border);
                editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editTextView.setPadding(12, 8, 10, 8);
                params_.setMargins(10, 5, 10, 10);
                try{
                    // Finds the stored value for this field; with several matches the last one
                    // wins.
                    for(int o=0;o< dataBeans.size();o++){
                        if(dataBeans.get(o).getField_id().equals(listOfFields.get(rr).getProfile_field_id())){
                            editTextView.setText(dataBeans.get(o).getField_value());
                        }

                    }

                }
                catch (Exception ex){

                }

                allEds.add(editTextView);
                layout.addView(editTextView);
            }
            else{
                Spinner sp = new Spinner(this, Spinner.MODE_DIALOG);
                sp.setPrompt("Select " + listOfFields.get(rr).getProfile_field_name());
                sp.setGravity(Gravity.CENTER);
                // The field id is kept in the tag so the selection listener can key spinnerKey by
                // it.
                sp.setTag(listOfFields.get(rr).getProfile_field_id());
                sp.setLayoutParams(spParams);
                List<String> op=new ArrayList<>();
                // The choices are "-Select-" followed by every option row whose field id matches,
                // in allFields order, and spValues records value id to name for the same options.
                op.add("-Select-");
                LinkedHashMap<String,String> spValues=new LinkedHashMap<>();
                spValues.put("0","0");
                for(int j=0;j<allFields.size();j++){
                    if(allFields.get(j).getProfile_field_id().equals(listOfFields.get(rr).getProfile_field_id())){
                        op.add(allFields.get(j).getProfile_value());
                        spValues.put(allFields.get(j).getProfile_value_id(),allFields.get(j).getProfile_value());
                    }
                }
                if (op.size() > 0) {
                    System.out.println("op>>>" + op);
                } else {
                    System.out.println("size 000 op>>>");
                }
                spinnerKeyValue.put(String.valueOf(listOfFields.get(rr).getProfile_field_id()), spValues);
                // The closed dropdown shows centred gray text in the typeface loaded in onCreate,
                // while the open list keeps the default rendering of custom_spinner.
                myAdapter1 = new ArrayAdapter<String>(this,R.layout.custom_spinner_header, op)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v=super.getView(position, convertView, parent);

                        ((TextView) v).setGravity(Gravity.CENTER);
                        ((TextView) v).setTypeface(gothamBook);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.pGray));

                        return v;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        return super.getDropDownView(position, convertView, parent);

                    }
                };
                // Preselection turns the stored value id into its option name through allFields,
                // then into an adapter position. Any exception falls back to position 0, the
                // placeholder. Example: a stored value id whose row is the field's first option
                // selects position 1.
                int idDefSp=0;
                String opName="";
                try{
                    for(int o=0;o< dataBeans.size();o++){
                        if(dataBeans.get(o).getField_id().equals(listOfFields.get(rr).getProfile_field_id())){

                            opName=dataBeans.get(o).getField_value_id();
                            break;
                        }
                    }
                    if(!opName.equals("")){
                        for(int fe=0;fe< allFields.size();fe++){
                            if(allFields.get(fe).getProfile_value_id().equals(opName)){
                                opName=allFields.get(fe).getProfile_value();
                            }
                        }
                    }

                    if(!opName.equals(""))
                        idDefSp=myAdapter1.getPosition(opName);
                }
                catch (Exception e){
                    idDefSp=0;
                }
                myAdapter1.setDropDownViewResource(R.layout.custom_spinner);
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {

                        // Records pos + 1, so the placeholder at position 0 is stored as "1" and
                        // the first real option as "2".
                        String eKey = "0";
                        eKey = String.valueOf(pos + 1);
                        spinnerKey.put(sp.getTag().toString(), eKey);

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

                sp.setAdapter(myAdapter1);

                sp.setId(rr + 1);
                sp.setBackgroundResource(R.drawable.edit_text_border);
                sp.setSelection(idDefSp);
                allSp.add(sp);

                params_.setMargins(7, 5, 5, 5);
                layout.addView(sp, params_);
            }


            lm.addView(layout);
        }
    }

    /**
     * Builds one attribute bean per field in listOfFields, reading text boxes and dropdowns with
     * separate counters that follow the order createProfileFieldForm added them. Text fields store
     * the typed text with value id "0", and dropdowns store the option's value id with an empty
     * value. The beans are inserted, then the server JSON is built.
     */
    private void setUpAccountsDataToSend(ArrayList<LeadsBean> leads) {
        try{
            int editTextIndex=0;
            int spinnerIndex=0;
            for(int g=0;g<listOfFields.size();g++){
                if(listOfFields.get(g).getProfile_field_option().equals("0")){
                    AccountProfileFieldDataBean bean=new AccountProfileFieldDataBean();
                    bean.setField_id(listOfFields.get(g).getProfile_field_id());
                    bean.setField_value_id("0");
                    bean.setAccount_id("0");
                    bean.setField_guid(guid);
                    bean.setField_value(allEds.get(editTextIndex).getText().toString().trim());
                    bean.setField_status("0");
                    editTextIndex++;
                    leadFieldsData.add(bean);
                }
                else{
                    // Option name to value id for this field. The selected text is looked up here,
                    // so the placeholder or an unknown name gives "0".
                    HashMap<String,String> allValuesSp=infogeonDatabaseHandler.getAllLeadsAttributeFieldOptionById(listOfFields.get(g).getProfile_field_id());
                    AccountProfileFieldDataBean bean=new AccountProfileFieldDataBean();
                    bean.setField_id(listOfFields.get(g).getProfile_field_id());
                    String fieldId="0";
                    if(allValuesSp.get(allSp.get(spinnerIndex).getSelectedItem().toString().trim())!=null){
                        fieldId=allValuesSp.get(allSp.get(spinnerIndex).getSelectedItem().toString().trim());
                    }

                    bean.setField_value_id(fieldId);
                    bean.setAccount_id("0");
                    bean.setField_guid(guid);
                    bean.setField_value("");
                    bean.setField_status("0");
                    spinnerIndex++;
                    leadFieldsData.add(bean);
                }
            }
            if(leadFieldsData.size()>0){
                long l=infogeonDatabaseHandler.insertLeadAttributeFieldUserData(leadFieldsData);
                System.out.println("lead attribute fields data inserted"+l);
            }
            // The caller always passes one lead, so the JSON step runs whenever the attribute
            // insert does not throw.
            if(leads.size()>0){
                setUpDataToSendToServer(leads);
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
            InfogeonUtil.showToast(AddNewLead.this, "Unable to save lead. Please try again.");
        }


    }

    /**
     * Builds the upload JSON, saves it as a pending record, logs edit actions, then starts the
     * upload when online. The activity finishes in both the online and offline branches.
     */
    private void setUpDataToSendToServer(ArrayList<LeadsBean> leads) {


        try{
            JSONObject object_ = new JSONObject();

            object_.put("lead_name", leads.get(0).getLeadName());
            object_.put("lead_mobile", leads.get(0).getLeadMobile());
            object_.put("lead_email", leads.get(0).getLeadEmail());
            object_.put("lead_city", leads.get(0).getLeadCity());
            object_.put("lead_pin", leads.get(0).getLeadPincode());
            object_.put("lead_lat", leads.get(0).getLeadLat());
            object_.put("lead_long", leads.get(0).getLeadLng());
            // "lead_closure" carries the expected closing date, while "lead_closed" below carries
            // the close time.
            object_.put("lead_closure", leads.get(0).getLeadEdc());
            object_.put("lead_notes","");
            object_.put("lead_guid", guid);
            // created and updated use getLongUnixTime, while the local row used getUnixTime.
            object_.put("created", InfogeonUtil.getLongUnixTime());
            object_.put("updated", InfogeonUtil.getLongUnixTime());
            object_.put("lead_stage",leads.get(0).getLeadDealStage());
            object_.put("lead_product", leads.get(0).getLeadProduct());
            object_.put("lead_prog", leads.get(0).getLeadProgram());
            object_.put("lead_source", leads.get(0).getLeadSource());
            object_.put("lead_closed",leads.get(0).getLeadClosed());
            // Same account rule as the lead row: the placeholder or an unknown name sends an empty
            // acid.
            if(spinnerAccount.getSelectedItem().toString().equals("-Select-")){
                object_.put("acid", "");
            }
            else if(accountsGuids.get(spinnerAccount.getSelectedItem().toString())!=null){
                object_.put("acid", accountsGuids.get(spinnerAccount.getSelectedItem().toString()));
            }
            else{
                object_.put("acid", "");
            }



            // Attributes object: the guid plus one key per field id, holding typed text for text
            // fields and the option value id for dropdowns.
            JSONObject object_Attributes = new JSONObject();
            object_Attributes.put("guid", guid);

            // setUpAccountsDataToSend appended one bean per field in listOfFields order, so index
            // go pairs each field with its own bean.
            for(int go=0;go<listOfFields.size();go++){
                if(listOfFields.get(go).getProfile_field_option().equals("0")){
                    object_Attributes.put(listOfFields.get(go).getProfile_field_id(),leadFieldsData.get(go).getField_value());
                }
                else{
                    object_Attributes.put(listOfFields.get(go).getProfile_field_id(),leadFieldsData.get(go).getField_value_id());
                }
            }




            JSONObject jsonParent = new JSONObject();
            jsonParent.put("header", object_);
            jsonParent.put("attributes", object_Attributes);
            // The pending record is written before any network call, keyed by the lead guid with
            // upload status "0", so the JSON is kept locally whether or not the upload runs.
            AccountPendingBean pendingBean=new AccountPendingBean();
            pendingBean.setAcc_name(nameEt.getText().toString());
            pendingBean.setJson(jsonParent.toString());
            pendingBean.setId(1);
            pendingBean.setTime(InfogeonUtil.getUnixTime());
            pendingBean.setUpload_status("0");
            pendingBean.setGuid(guid);
            infogeonDatabaseHandler.insertLeadPendingData(pendingBean);
            // Edit mode only: one action per changed product, stage or program, with action types
            // 8, 6 and 9. The action value is the config id, or "0" when the name has none.
            if(isLeadEdit){
                try{
                    // A change means a real selection whose name differs from the one recorded
                    // when the lead was loaded.
                    if(!spinnerProduct.getSelectedItem().toString().equals("-Select-") && !lead_old_product.equals(spinnerProduct.getSelectedItem().toString())){
                        String act="You initiated this lead for the product "+spinnerProduct.getSelectedItem().toString();
                        if(leadConfigHash.get(spinnerProduct.getSelectedItem().toString())!=null)
                            leadActionsDataInsert("product",act,8,String.valueOf(leadConfigHash.get(spinnerProduct.getSelectedItem().toString())),guid);
                        else{
                            leadActionsDataInsert("product",act,8,"0",guid);

                        }

                    }
                    if(!spinnerDealStage.getSelectedItem().toString().equals("-Select-") && !lead_old_stage.equals(spinnerDealStage.getSelectedItem().toString())){
                        String act="You changed lead stage to "+spinnerDealStage.getSelectedItem().toString();
                        if(leadConfigHash.get(spinnerDealStage.getSelectedItem().toString())!=null)
                            leadActionsDataInsert("stage",act,6,String.valueOf(leadConfigHash.get(spinnerDealStage.getSelectedItem().toString())),guid);
                        else{
                            leadActionsDataInsert("stage",act,6,"0",guid);

                        }

                    }
                    if(!spinnerProgram.getSelectedItem().toString().equals("-Select-") && !lead_old_program.equals(spinnerProgram.getSelectedItem().toString())){
                        String act="You changed lead program to "+spinnerProgram.getSelectedItem().toString();
                        if(leadConfigHash.get(spinnerProgram.getSelectedItem().toString())!=null)
                            leadActionsDataInsert("program",act,9,String.valueOf(leadConfigHash.get(spinnerProgram.getSelectedItem().toString())),guid);
                        else{
                            leadActionsDataInsert("program",act,9,"0",guid);

                        }

                    }
                }
                catch (Exception ex){

                }


            }

            // The upload runs in the background and finish() follows at once, so the success toast
            // appears before the server answers; the reply is handled in onPostExecute.
            if(InfogeonUtil.isOnline(this)){
                uploadData(jsonParent,guid);
                InfogeonUtil.showCustomToast(AddNewLead.this,"You have successfully updated lead information.","Success");
                finish();
            }
            else{
                InfogeonUtil.showCustomToast(this,"Hi! Looks like you are not connected. We will send it to the server the next time you connect.","No internet");
                finish();
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
            InfogeonUtil.showToast(AddNewLead.this, "Unable to save lead. Please try again.");
        }
    }
    /**
     * Posts one lead JSON to the lead upload endpoint and updates local state when the reply
     * confirms it. The second argument is the lead guid passed in by setUpDataToSendToServer.
     */
    private void uploadData(final JSONObject sendUpdateObject, final String accountFirstChars) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String returnResult="FALSE";
                HttpClient httpClient = new DefaultHttpClient();
                try{
                    // Wraps the object as {"data":[object]} before sending.
                    JSONObject sendMainObject = new JSONObject();
                    JSONArray sendUpdateObjects = new JSONArray();
                    sendUpdateObjects.put(sendUpdateObject);
                    sendMainObject.put("data", sendUpdateObjects);

                    String newUrl=WebServiceUtil.serverUrl() + "/infocapture/lead_info/upload";
                    HttpPost httpPost = new HttpPost(newUrl);
                    StringEntity se = new StringEntity(sendMainObject.toString(), "UTF-8");
                    BasicHeader basicHeaderContentType = new BasicHeader("Content-Type", "application/json");
                    se.setContentType(basicHeaderContentType);
                    httpPost.setEntity(se);
                    // The CSRF token and session cookie from onCreate go with the request.
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    String responseBody = EntityUtils.toString(response.getEntity()).trim();
                    String responseCode=response.getStatusLine().getStatusCode()+"";

                    System.out.println("Response message: " + responseBody);
                    // Only status 200 returns the body; any other status or an exception returns
                    // "FALSE".
                    if(responseCode.equalsIgnoreCase("200")){
                        System.out.println("Response message: " + responseBody);
                        returnResult=responseBody;
                    }

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                finally {
                    // The client is shut down in finally, so the connection is released on every
                    // path.
                    httpClient.getConnectionManager().shutdown();
                }

                return returnResult;
            }

            @Override
            protected void onPostExecute(String s) {
                try{
                    // The body must be JSON whose status reads "true"; then cid and mid from the
                    // reply are passed to updateLeadUploadStatus and the pending record for the
                    // guid is deleted. A parsing error is ignored, leaving the pending record in
                    // place.
                    if(!s.equalsIgnoreCase("FALSE")){
                        JSONObject jsonObject=new JSONObject(s);
                        String statusStr=jsonObject.getString("status").toString();
                        if(statusStr.equals("true")){
                            String cid=jsonObject.getString("cid").toString();
                            String mid=jsonObject.getString("mid").toString();
                            infogeonDatabaseHandler.deletePendingAccountDataByGuid(accountFirstChars);
                            infogeonDatabaseHandler.updateLeadUploadStatus(cid,mid,accountFirstChars);
                        }

                    }
                }
                catch (Exception ex){
                }
            }
        }.execute(null, null, null);


    }

    /**
     * Fills the form from a stored lead in two phases: plain fields first, then spinner selections
     * resolved from stored ids back to names. A null lead or a failure in the first phase returns
     * before any spinner is touched.
     */
    private void setLeadInformationData(LeadsBean lead) {
        HashMap<Integer,String> allLeadsConfigByHashed;

        try{
            allLeadsConfigByHashed=infogeonDatabaseHandler.getAllLeadsConfigIDDataByHash();
            accountsNames=infogeonDatabaseHandler.getAllAccountsGuidsNames();
            if(lead!=null){
                if(isLeadEdit){
                    // When editing, only the lead's creator may change the expected closing date.
                    if(!lead.getLeadCreatedBy().equals(uid)){
                        dateTv.setEnabled(false);
                    }
                }
                // Kept for the close-time rule in setDataToUploadToServer.
                leadClosedDate=lead.getLeadClosed();
                nameEt.setText(lead.getLeadName());
                emailEt.setText(lead.getLeadEmail());
                mobileEt.setText(lead.getLeadMobile());
                cityEt.setText(lead.getLeadCity());
                pincodeEt.setText(lead.getLeadPincode());
                latEt.setText(lead.getLeadLat());
                longEt.setText(lead.getLeadLng());
                leadManager=lead.getLeadManager();
                // An EDC of "" or "0" means no date, so the label stays empty and the next save
                // stores "0" again.
                if(!(lead.getLeadEdc().equals("")) && !(lead.getLeadEdc().equals("0"))){
                  dateTv.setText(InfogeonUtil.getDateByYear(lead.getLeadEdc()));
                }
            }
            else{
                return;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return;
        }
        try{
            String productName="";
            String programName="";
            String dealStageName="";
            String sourceName="";
            String accountName="";
            // Each id is mapped back to its config name and then to an adapter position. A missing
            // name or position -1 leaves the spinner on "-Select-". The product, program and stage
            // names are also remembered for change detection at save.
            if(allLeadsConfigByHashed.get(lead.getLeadProduct())!=null){
                productName=allLeadsConfigByHashed.get(lead.getLeadProduct());

            }
            if(!productName.equals("")){
                lead_old_product=productName;
                int pos=productAdapter.getPosition(productName);
                if(pos!=-1)
                    spinnerProduct.setSelection(pos);
            }
            if(allLeadsConfigByHashed.get(lead.getLeadProgram())!=null){
                programName=allLeadsConfigByHashed.get(lead.getLeadProgram());
            }
            System.out.println("program name>>"+programName);
            if(!programName.equals("")){
                lead_old_program=programName;
                int posProgram =programAdapter.getPosition(programName);
                System.out.println("program pos>>"+posProgram);
                if(posProgram!=-1)
                    spinnerProgram.setSelection(posProgram);
            }
            if(allLeadsConfigByHashed.get(lead.getLeadDealStage())!=null){
                dealStageName=allLeadsConfigByHashed.get(lead.getLeadDealStage());
            }
            if(!dealStageName.equals("")){
                lead_old_stage=dealStageName;
                int stagePosition = dealStageAdapter.getPosition(dealStageName);
                if(stagePosition!=-1)
                    spinnerDealStage.setSelection(stagePosition);
            }
            if(allLeadsConfigByHashed.get(lead.getLeadSource())!=null){
                sourceName=allLeadsConfigByHashed.get(lead.getLeadSource());
            }
            System.out.println("source name>>"+sourceName);
            if(!sourceName.equals("")){
                int sourcePosition = dealSourceAdapter.getPosition(sourceName);
                System.out.println("source name>>"+sourcePosition);
                if(sourcePosition!=-1)
                    spinnerSource.setSelection(sourcePosition);
            }
            // The account is chosen by mapping the lead's account guid to a name through
            // accountsNames.
            if(accountsNames.get(lead.getLead_account())!=null){
                accountName=accountsNames.get(lead.getLead_account());
            }
            System.out.println("account name>>"+accountName);
            if(!accountName.equals("")){
                int accountPosition = accountAdapter.getPosition(accountName);
                System.out.println("source name>>"+accountPosition);
                if(accountPosition!=-1)
                    spinnerAccount.setSelection(accountPosition);
            }


        }
        catch (Exception ex){
        }

    }
    /**
     * Saves one lead action locally with its creation time in Unix seconds, then queues the same
     * action as a pending JSON record. Exceptions are ignored, so a failed action does not stop
     * the rest of the save.
     */
    private void leadActionsDataInsert(String actionName,String actionDesc,int actionType, String actionValue,String leadGuid){
        try{
            LeadActionBean actionBean=new LeadActionBean();
            actionBean.setLead_action_name(actionName);
            actionBean.setLead_action_desc(actionDesc);
            actionBean.setLead_action_type(actionType);
            actionBean.setLead_action_value(actionValue);
            actionBean.setLead_action_guid(leadGuid);
            // Milliseconds divided by 1000 with the remainder dropped, so 12345 ms becomes 12.
            long unixTime = System.currentTimeMillis() / 1000L;
            actionBean.setLead_action_created(String.valueOf(unixTime));

            ArrayList<LeadActionBean> actionBeans=new ArrayList<>();
            actionBeans.add(actionBean);
            long v=infogeonDatabaseHandler.insertLeadActionData(actionBeans);
            System.out.println("action insert>>>"+v);
            setUpLeadActionDataToSendServer(actionBean);


        }
        catch (Exception ex){

        }

   }

    /**
     * Converts the action into JSON with lead_act_* keys plus the lead guid and stores it as a
     * pending record with upload status "0". This record is stored with guid "0" rather than the
     * lead guid used for the lead's own pending record, so the lead guid only appears inside the
     * JSON.
     */
    private void setUpLeadActionDataToSendServer(LeadActionBean leadActionBean) {

        try{
            JSONObject actionObject = new JSONObject();
            actionObject.put("lead_guid", guid);
            actionObject.put("lead_act_name", leadActionBean.getLead_action_name());
            actionObject.put("lead_act_desc", leadActionBean.getLead_action_desc());
            actionObject.put("lead_act_type", leadActionBean.getLead_action_type());
            actionObject.put("lead_act_value", leadActionBean.getLead_action_value());
            actionObject.put("lead_act_created", leadActionBean.getLead_action_created());

            AccountPendingBean pendingBean=new AccountPendingBean();
            pendingBean.setAcc_name(nameEt.getText().toString());
            pendingBean.setJson(actionObject.toString());
            pendingBean.setId(1);
            pendingBean.setTime(InfogeonUtil.getUnixTime());
            pendingBean.setUpload_status("0");
            pendingBean.setGuid("0");
            long s=infogeonDatabaseHandler.insertLeadPendingData(pendingBean);
            System.out.println("action pending insert>>>"+s);

        }
        catch (Exception exc){
            exc.printStackTrace();
        }


    }




}
