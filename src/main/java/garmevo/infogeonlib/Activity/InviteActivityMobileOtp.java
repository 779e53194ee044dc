/*
 * Runs a six-digit one-time-code entry screen. A hidden text field receives every keystroke, and
 * the text watcher copies its characters into six visible boxes, one character each; any box that
 * gains focus hands focus back to the hidden field. The expected code and routing values arrive as
 * intent extras. The next button compares the typed code with the expected one and, on a match,
 * opens either the email step or the set-password step as a fresh task.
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

public class InviteActivityMobileOtp extends AppCompatActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Expected code from the "OTP" extra; the next button compares the hidden field's text with
     * it, ignoring case.
     */
    String otpRecieved;
    EditText etOtp1, etOtp2, etOtp3, etOtp4, etOtp5, etOtp6;
    /**
     * Read from the "authenticate_email" extra. "1" leads to the email step, "0" to the password
     * step, and any other value leaves the user on this screen after a correct code.
     */
    String auth_email,phone_exists;
    String uid,email_id;
    /**
     * Holds the real input. The six boxes above only display its characters.
     */
    EditText etHidden;
    TextView next;
    TextView otpSentText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_mobileotp);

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

        // Opening is delayed by 200 ms inside the method, so the keyboard is requested after the
        // view is laid out.
        openKeyBoard();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The listener reads fields that are assigned at the end of onCreate. That works
                // because no click can arrive until onCreate has returned.
                if(etHidden.getText().toString().equalsIgnoreCase(otpRecieved)) {

                    if(auth_email.equalsIgnoreCase("1")){
                        Intent email_auth_intent = new Intent(InviteActivityMobileOtp.this, InviteActivityEmail.class);
                        email_auth_intent.putExtra("uid",uid);
                        email_auth_intent.putExtra("email_id",email_id);
                        // CLEAR_TASK with NEW_TASK starts the next step in a new task with an
                        // empty back stack, so Back cannot return to this code screen.
                        email_auth_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(email_auth_intent);
                    }else if(auth_email.equalsIgnoreCase("0")){
                        Intent email_password_intent = new Intent(InviteActivityMobileOtp.this, InviteActivitySetPassword.class);
                        email_password_intent.putExtra("uid",uid);
                        email_password_intent.putExtra("email_id",email_id);
                        email_password_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(email_password_intent);
                    }
                }
                else
                {
                    InfogeonUtil.showCustomToast(InviteActivityMobileOtp.this,"Hi! Looks like the OTP you entered is incorrect. Please try again with the correct OTP.","Wrong OTP");
                }
            }
        });

        // The activity serves as both the text watcher and the focus listener, so the same
        // onTextChanged and onFocusChange handle every box.
        etHidden.addTextChangedListener(this); // setting text watcher
        etOtp1.setOnFocusChangeListener(this); // setting focus change listener
        etOtp2.setOnFocusChangeListener(this);// setting focus change listener
        etOtp3.setOnFocusChangeListener(this);// setting focus change listener
        etOtp4.setOnFocusChangeListener(this);// setting focus change listener
        etOtp5.setOnFocusChangeListener(this);// setting focus change listener
        etOtp6.setOnFocusChangeListener(this);// setting focus change listener

        String phoneNumber =  this.getIntent().getStringExtra("user_phone");
        // fromHtml renders the phone number in bold inside the sentence.
        otpSentText.setText(Html.fromHtml("We've sent a 6 digit code to <b>"+phoneNumber+"</b>"));


        etHidden.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action submits only when exactly six characters are typed;
                // otherwise nothing happens.
                if (actionId== EditorInfo.IME_ACTION_GO)
                {
                    if (etHidden.getText().toString().length()==6)
                    {
                        next.performClick();
                    }
                }
                // Returning false leaves the default editor-action handling in place even after a
                // submit.
                return false;
            }
        });

        Intent otp_intent = getIntent();
        otpRecieved = otp_intent.getStringExtra("OTP");
        auth_email = otp_intent.getStringExtra("authenticate_email");
        phone_exists = otp_intent.getStringExtra("phone_exists");
        uid = otp_intent.getStringExtra("uid");
        email_id = otp_intent.getStringExtra("email_id");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The toolbar's up arrow acts like the system Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The loop fills every box before the last typed character. The chain below then sets the box
     * for the last character and clears the boxes after it. Example "123": the loop puts '1' and
     * '2' in boxes one and two, then the length-3 branch sets box three to '3' and clears boxes
     * four to six. With more than six characters the loop fills all six boxes and no branch
     * matches.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        // mirror the hidden field's digits into the six visible boxes
        EditText[] boxes = {etOtp1, etOtp2, etOtp3, etOtp4, etOtp5, etOtp6};
        for (int k = 0; k < charSequence.length() - 1 && k < boxes.length; k++)
            boxes[k].setText(charSequence.charAt(k) + "");
        // Empty input clears only the first box; boxes two to six keep whatever they held before.
        if (charSequence.length() == 0)
        {
            etOtp1.setText("");
        } else if (charSequence.length() == 1)
        {
            etOtp1.setText(charSequence.charAt(0) + "");
            etOtp2.setText("");
            etOtp3.setText("");
            etOtp4.setText("");
            etOtp5.setText("");
            etOtp6.setText("");
        } else if (charSequence.length() == 2)
        {
            etOtp2.setText(charSequence.charAt(1) + "");
            etOtp3.setText("");
            etOtp4.setText("");
            etOtp5.setText("");
            etOtp6.setText("");
        } else if (charSequence.length() == 3)
        {
            etOtp3.setText(charSequence.charAt(2) + "");
            etOtp4.setText("");
            etOtp5.setText("");
            etOtp6.setText("");
        } else if (charSequence.length() == 4)
        {
            etOtp4.setText(charSequence.charAt(3) + "");
            etOtp5.setText("");
            etOtp6.setText("");
        } else if (charSequence.length() == 5)
        {
            etOtp5.setText(charSequence.charAt(4) + "");
            etOtp6.setText("");
        } else if (charSequence.length() == 6)
        {
            etOtp6.setText(charSequence.charAt(5) + "");
        }
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    /**
     * Whichever of the six boxes gains focus, focus moves at once to the hidden field and the
     * keyboard is shown. This keeps all typing in one field. Losing focus does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasfocuse)
    {
        int viewId = view.getId();
        if (viewId == R.id.etOtp1) {
            if (hasfocuse) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if (viewId == R.id.etOtp2) {
            if (hasfocuse) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if (viewId == R.id.etOtp3) {
            if (hasfocuse) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if (viewId == R.id.etOtp4) {
            if (hasfocuse) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if (viewId == R.id.etOtp5) {
            if (hasfocuse) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        } else if (viewId == R.id.etOtp6) {
            if (hasfocuse) {
                setFocus(etHidden);
                showSoftKeyboard(etHidden);
            }
        }

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // Acts only on key-down, so each press of Delete is handled once and the key-up is
        // ignored.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (view.getId() == R.id.hidden_edittext) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    // Clears the box that holds the last character, chosen by the current length.
                    // Example: with four characters typed, box four is emptied.
                    if (etHidden.getText().length() == 6)
                        etOtp6.setText("");
                    else if (etHidden.getText().length() == 5)
                        etOtp5.setText("");
                    else if (etHidden.getText().length() == 4)
                        etOtp4.setText("");
                    else if (etHidden.getText().length() == 3)
                        etOtp3.setText("");
                    else if (etHidden.getText().length() == 2)
                        etOtp2.setText("");
                    else if (etHidden.getText().length() == 1)
                        etOtp1.setText("");

                    // Drops the last character of the hidden field. That text change runs
                    // onTextChanged again, which redraws the boxes for the shorter input.
                    if (etHidden.length() > 0)
                        etHidden.setText(etHidden.getText().subSequence(0, etHidden.length() - 1));

                    // Returning true consumes the Delete key, so the field's own delete handling
                    // does not remove a second character.
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Hides the keyboard attached to the given field's window; a null field is ignored.
     */
    public void hideSoftKeyboard(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show the keyboard for the field with no flags; a null field is
     * ignored.
     */
    public void showSoftKeyboard(EditText editText) {
        if (editText == null)
            return;
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.showSoftInput(editText, 0);
    }

    /**
     * Makes the field focusable by touch and by key before asking for focus, because requestFocus
     * has no effect on a view that cannot take focus.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openKeyBoard() {
        try {
            // The 200 ms delay gives the hidden field time to be attached and focused; a keyboard
            // request made before that may be ignored. The try block only covers scheduling the
            // task, not running it.
            etHidden.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etHidden, 0);

                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
