/*
 * Collects a six-character code typed into one hidden field, mirrors each character into six
 * single-character boxes, and compares the result with the code passed in the launching Intent.
 * onCreate wires the views, reads the "email", "uid" and "OTP" extras, and registers the activity
 * as the hidden field's TextWatcher and as every box's focus listener. Focus landing on any box is
 * moved to the hidden field with the soft keyboard, so all typing builds one string. Tapping next,
 * or pressing Go, opens the password screen with email and uid on a match and shows a toast
 * otherwise.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

public class InviteActivityEmailOtp extends AppCompatActivity implements View.OnFocusChangeListener,View.OnKeyListener,TextWatcher {

    /**
     * The six boxes only display characters; etHidden holds the actual input, which onTextChanged
     * copies into them.
     */
    EditText etOtp1,etOtp2,etOtp3,etOtp4,etOtp5,etOtp6,etHidden;
    TextView otpSentText,next;
    /**
     * Filled from the Intent extras in onCreate; otpRecieved is the expected code that the next
     * button checks against.
     */
    String emailString,otpRecieved,uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_emailotp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        etOtp1 = (EditText) findViewById(R.id.etOtp1);
        etOtp2 = (EditText) findViewById(R.id.etOtp2);
        etOtp3 = (EditText) findViewById(R.id.etOtp3);
        etOtp4 = (EditText) findViewById(R.id.etOtp4);
        etOtp5 = (EditText) findViewById(R.id.etOtp5);
        etOtp6 = (EditText) findViewById(R.id.etOtp6);

        etHidden = (EditText) findViewById(R.id.hidden_edittext);
        otpSentText = (TextView) findViewById(R.id.otpSentText);

        next = (TextView) findViewById(R.id.next);


        // Asks for the keyboard on etHidden after a 200 ms delay, so the hidden field receives
        // typing at once.
        openKeyBoard();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comparison is case-insensitive, so letter case in the code does not matter;
                // if the "OTP" extra was absent, otpRecieved is null, equalsIgnoreCase returns
                // false and the wrong-OTP toast is shown.
                String _otp = etHidden.getText().toString().trim();

                if (_otp.equalsIgnoreCase(otpRecieved)){
                    Intent intent = new Intent(InviteActivityEmailOtp.this, InviteActivitySetPassword.class);
                    // The extra is written under "email_id" here, while this screen itself reads
                    // its address from an "email" extra.
                    intent.putExtra("email_id",emailString);
                    intent.putExtra("uid",uid);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // password screen does not return here.
                    finish();
                }else {
                    String text = "Hi! Looks like the OTP you entered is incorrect. Please try again with the correct OTP.";
                    InfogeonUtil.showCustomToast(InviteActivityEmailOtp.this, text, "Wrong OTP");

                }
            }
        });
        etHidden.addTextChangedListener(this);

        // All six boxes share one handler; onFocusChange redirects their focus to etHidden.
        etOtp1.setOnFocusChangeListener(this);
        etOtp2.setOnFocusChangeListener(this);
        etOtp3.setOnFocusChangeListener(this);
        etOtp4.setOnFocusChangeListener(this);
        etOtp5.setOnFocusChangeListener(this);
        etOtp6.setOnFocusChangeListener(this);

        Intent intent = getIntent();
        emailString = intent.getStringExtra("email");
        uid = intent.getStringExtra("uid");
        otpRecieved = intent.getStringExtra("OTP");


        // Html.fromHtml renders the address in bold; a missing "email" extra is concatenated as
        // the text "null".
        otpSentText.setText(Html.fromHtml("We've sent a 6 digit code to <b>" + emailString + "</b>"));



        // Go on the keyboard runs the same check as tapping next; returning false leaves the
        // default IME handling in place.
        etHidden.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO ){
                    next.performClick();
                }
                return false;
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // The toolbar's Up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Rebuilds the boxes from the hidden text: the loop writes every character except the last
        // into boxes 1 to length-1, then the length branch writes the last character into its own
        // box and clears every later box. For "123" the loop sets boxes 1 and 2, the length-3
        // branch sets box 3 to "3" and clears boxes 4 to 6; deleting back to "12" clears box 3 the
        // same way. With more than six characters the loop fills all six boxes from the first six
        // and no branch matches.
        EditText[] boxes = {etOtp1, etOtp2, etOtp3, etOtp4, etOtp5, etOtp6};
        for(int k = 0; k < s.length() - 1 && k < boxes.length; k++)
            boxes[k].setText(""+s.charAt(k));
        // For empty text only the first box needs clearing, since the previous one-character state
        // had already cleared boxes 2 to 6.
        if(s.length() == 0){
            etOtp1.setText("");
        }
        else if(s.length() == 1){
            etOtp1.setText(""+s.charAt(0));
            etOtp2.setText("");
            etOtp3.setText("");
            etOtp4.setText("");
            etOtp5.setText("");
            etOtp6.setText("");
        }
        else if(s.length() == 2){
            etOtp2.setText(""+s.charAt(1));
            etOtp3.setText("");
            etOtp4.setText("");
            etOtp5.setText("");
            etOtp6.setText("");
        }
        else if(s.length() == 3){
            etOtp3.setText(""+s.charAt(2));
            etOtp4.setText("");
            etOtp5.setText("");
            etOtp6.setText("");
        }
        else if(s.length() == 4){
            etOtp4.setText(""+s.charAt(3));
            etOtp5.setText("");
            etOtp6.setText("");
        }
        else if(s.length() == 5){
            etOtp5.setText(""+s.charAt(4));
            etOtp6.setText("");
        }
        else if(s.length() == 6){
            etOtp6.setText(""+s.charAt(5));

        }

    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only a gain of focus acts: it moves focus to etHidden and shows the keyboard there, so
        // no box is ever edited directly; losing focus does nothing.
        int id = v.getId();

        if(id == R.id.etOtp1) {
            if(hasFocus) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if(id == R.id.etOtp2) {
            if(hasFocus) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if(id == R.id.etOtp3) {
            if(hasFocus) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if(id == R.id.etOtp4) {
            if(hasFocus) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if(id == R.id.etOtp5) {
            if(hasFocus) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if(id == R.id.etOtp6) {
            if(hasFocus) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        }

    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On a delete key-down in etHidden, clears the box matching the current length and then
        // drops the last character, which also fires onTextChanged to resync the boxes. Returning
        // true consumes the key so the field's own delete handling does not remove a second
        // character; every other key returns false and is handled normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN  ){
            if (v.getId() == R.id.hidden_edittext) {
                    if (keyCode == KeyEvent.KEYCODE_DEL  ) {
                        if(etHidden.getText().length() == 6){
                            etOtp6.setText("");
                        }
                        else  if(etHidden.getText().length() == 5){
                            etOtp5.setText("");
                        }
                        else  if(etHidden.getText().length() == 4){
                            etOtp4.setText("");
                        }
                        else  if(etHidden.getText().length() == 3){
                            etOtp3.setText("");
                        }
                        else  if(etHidden.getText().length() == 2){
                            etOtp2.setText("");
                        }
                        else  if(etHidden.getText().length() == 1){
                            etOtp1.setText("");
                        }

                        // Guards the subSequence call, since on an empty field the end index would
                        // be -1.
                        if(etHidden.length() > 0)
                            etHidden.setText(etHidden.getText().subSequence(0, etHidden.length() - 1));
                        return true;
                    }

            }

        }

        return false;
    }


    /**
     * Hides keyboard
     *
     * @param aEditText field whose window token is used
     */
    public void hideSoftKeyboard(EditText aEditText) {
        // A null field is ignored instead of reaching getWindowToken.
        if(null == aEditText) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aEditText.getWindowToken(), 0);
    }


    /**
     * Shows keyboard
     *
     * @param aEditText
     */
    public void showSoftKeyboard(EditText aEditText) {

        if(null == aEditText) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(aEditText, 0);
    }
    /**
     * Makes the given field focusable and requests focus for it.
     *
     * @param aEditText
     */
    public static void setFocus(EditText aEditText) {

        if(null == aEditText) {
            return;
        }

        // Making the field focusable in both touch and non-touch modes first lets requestFocus
        // succeed, as it returns false for a view that is not focusable.
        aEditText.setFocusable(true);
        aEditText.setFocusableInTouchMode(true);
        aEditText.requestFocus();

    }
    @Override
    public void onBackPressed() {
        // Defers entirely to the default, so back closes this screen and returns to the previous
        // one.
        super.onBackPressed();
    }

    private void openKeyBoard(){
        try{
            // The 200 ms delay gives the layout time to attach and focus the field before the
            // keyboard is requested; exceptions are only logged.
            etHidden.postDelayed(new Runnable() {
                @Override
                public void run() {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etHidden, 0);
                }
            }, 200);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
