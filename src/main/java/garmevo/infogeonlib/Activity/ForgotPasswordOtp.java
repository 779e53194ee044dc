/*
 * Checks the code the user types against the one handed over by ForgotPassword and, on a match,
 * moves on to setting a new password. All typing goes into one hidden field. onTextChanged copies
 * its characters into six display boxes, and Next compares the hidden field's whole text with the
 * received code. The keyboard's Go key presses Next for the user once six characters are present.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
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

/**
 * Forgot-password code step, reached from ForgotPassword with the extras OTP and uid. The 6-digit
 * code the server returned is compared with the one typed; on a match ForgotPassword.flag is set so
 * that InviteActivitySetPassword, after storing the new password, goes to LoginActivity.
 */
public class ForgotPasswordOtp extends AppCompatActivity implements TextWatcher {

    /**
     * Both come from the launching intent's extras. If "OTP" is absent the value is null, and
     * equalsIgnoreCase(null) returns false, so every attempt then ends in the wrong-OTP toast.
     */
    String otpRecieved, uid;
    EditText etOtp1, etOtp2, etOtp3, etOtp4, etOtp5, etOtp6;
    /**
     * The field the user really types into; etOtp1 to etOtp6 only display its characters.
     */
    EditText etHidden;
    TextView next;
    TextView otpSentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_mobileotp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The Up arrow this enables is handled in onOptionsItemSelected.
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

        Intent otp_intent = getIntent();
        otpRecieved = otp_intent.getStringExtra("OTP");
        uid = otp_intent.getStringExtra("uid");
        otpSentText.setText("We've sent a 6 digit code to your registered mobile no and email ID");

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the hidden field's full text is compared. With "123456" received, typing
                // "123456" passes, while "12345" or "1234567" fails.
                if (etHidden.getText().toString().equalsIgnoreCase(otpRecieved)) {
                    ForgotPassword.flag = 1;
                    Intent password_intent = new Intent(ForgotPasswordOtp.this, InviteActivitySetPassword.class);
                    password_intent.putExtra("uid", uid);
                    password_intent.putExtra("email_id", "");
                    startActivity(password_intent);
                    // Finishing here keeps this screen off the back stack, so Back from the
                    // password screen does not return to the code entry.
                    finish();
                } else {
                    InfogeonUtil.showCustomToast(ForgotPasswordOtp.this, "Hi! Looks like the OTP you entered is incorrect. Please try again with the correct OTP.", "Wrong OTP");
                }
            }
        });

        // This activity is its own TextWatcher; of the three callbacks, only onTextChanged does
        // work.
        etHidden.addTextChangedListener(this);
        etHidden.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go with fewer than six characters does nothing here. Returning false leaves the
                // key to the default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_GO && etHidden.getText().toString().length() == 6) {
                    next.performClick();
                }
                return false;
            }
        });
        // The keyboard is requested on the hidden field 200 ms after creation, once the view is on
        // screen, rather than straight from onCreate.
        etHidden.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etHidden, 0);
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // mirror the hidden field's digits into the six visible boxes
        EditText[] boxes = {etOtp1, etOtp2, etOtp3, etOtp4, etOtp5, etOtp6};
        for (int b = 0; b < boxes.length; b++) {
            // Box b shows character b, or is emptied when the text is shorter. Typing "492" fills
            // boxes 1 to 3 with 4, 9 and 2 and clears boxes 4 to 6. Deleting a character clears
            // its box. Characters past the sixth are not shown but still count in the comparison.
            boxes[b].setText(b < charSequence.length() ? charSequence.charAt(b) + "" : "");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
