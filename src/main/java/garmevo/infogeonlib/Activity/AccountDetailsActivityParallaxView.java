package garmevo.infogeonlib.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The account details screen (extra "guid"). So far only what the form lists use: the flag a
 * periodic form opener sets before opening a form, so that the account's lists reload on return.
 * The screen itself belongs to the accounts job (AccountDetailsActivity shows its behaviour).
 */
public class AccountDetailsActivityParallaxView extends AppCompatActivity {

    public static boolean customer_form_submit = false;
}
