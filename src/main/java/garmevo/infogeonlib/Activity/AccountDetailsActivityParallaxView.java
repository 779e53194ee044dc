package garmevo.infogeonlib.Activity;

/**
 * The account details screen (extra "guid") that every caller opens: the screen of
 * AccountDetailsActivity (header, customer forms with their submissions, information, profile,
 * delete). A periodic form opener sets customer_form_submit before opening a form; the lists are
 * read again on return (every resume) and the flag is cleared.
 */
public class AccountDetailsActivityParallaxView extends AccountDetailsActivity {

    public static boolean customer_form_submit = false;

    @Override
    protected void onResume() {
        super.onResume();
        customer_form_submit = false;
    }
}
