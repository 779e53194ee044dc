/*
 * Drives three account flows through real activity instances under Robolectric: activating an
 * invited account from the onboarding screen, recovering and resetting a password from the login
 * screen, and an admin inviting a user from the drawer's user list. Each step clicks or types into
 * one screen, takes the Intent that screen started with next(), checks its target class and builds
 * the activity from that same Intent, so extras such as the OTP carry from screen to screen.
 * waitFor pumps the main looper until background replies have landed, and the server rule's store
 * is read directly to check what the app sent.
 */
package garmevo.infogeonlib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * Activating an invited account (job 4), forgot / reset password (job 5) and an admin inviting a
 * new user (job 6), each from where the app starts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteAndPasswordTest {
    /**
     * The rule's store is read through store() by user() and the tests, and login() is called
     * before screens that expect a session.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getNextStartedActivity and getNextStartedService consume recorded starts in order, so each
     * read removes an entry and a later read sees the next one.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Toasts are kept in ShadowToast's static list; clearing it before each test means toast()
     * waits for a toast raised in the current test.
     */
    @Before
    public void clearToasts() {
        ShadowToast.reset();
    }

    /**
     * The app's own preferences file; the tests read login flags, uid and profile values from it
     * after a flow ends.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /**
     * Polls for up to 8000 ms of real time: each pass advances the main looper clock by 20 ms so
     * posted callbacks run, checks the condition, then sleeps 20 ms so background threads can
     * deliver. A condition still false at the deadline fails the test with AssertionError instead
     * of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app starts (waiting for its tasks), which must be the one named. */
    private Intent next(Class<? extends Activity> expected) throws InterruptedException {
        // The one-element array lets the lambda keep the Intent it polled; getNextStartedActivity
        // consumes the entry, so the call that tests for non-null must also store it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);
        // Fails if the first activity the app started is a different screen; the checked Intent is
        // returned so open() can build the next screen with the same extras.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the views exist and
        // resume logic has run before the test types into them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the click listener on the test thread; anything it posts or starts in
        // the background is awaited later through waitFor or next().
        a.findViewById(id).performClick();
    }

    private static String toast() throws InterruptedException {
        // Any toast satisfies the wait, which is why callers reset ShadowToast before a second
        // check in the same test.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Steps through the picker's entries until the selected dialing code equals the one wanted; if
     * none matches the picker stays on its last entry and no error is raised.
     */
    private static void pickCountry(CountryCodePicker picker, String code) {
        for (int i = 0; i < picker.getCount(); i++) {
            picker.setSelection(i);
            if (picker.getSelectedCountryCode().equals(code)) return;
        }
    }

    private Map<String, Object> user(String mail) {
        // Looks up one row of the server's users table by its mail column.
        return server.store().find("users", "mail", mail);
    }

    @Test
    public void job4_anInvitedUserActivatesWithPhoneAndEmailCodesSetsAPasswordAndIsLoggedIn() throws Exception {
        // Starting from onboarding covers the invite entry point, not only the screens after it.
        OnBoardAppInfoActivity onboarding = open(OnBoardAppInfoActivity.class, new Intent());
        click(onboarding, R.id.invite);
        InviteActivityMobileNo phone = open(InviteActivityMobileNo.class, next(InviteActivityMobileNo.class));
        // The country is chosen before the number is typed and Next is clicked, so the submitted
        // number goes with that dialing code.
        pickCountry((CountryCodePicker) phone.findViewById(R.id.spinner1), "91");
        type(phone, R.id.mobile_no, "9800000004");
        click(phone, R.id.next);

        Intent toOtp = next(InviteActivityMobileOtp.class);
        // The code the next screen checks arrives as the OTP extra and must equal the one the
        // server stored for the invited user.
        assertEquals(user("neha@company.example").get("_otp"), toOtp.getStringExtra("OTP"));
        InviteActivityMobileOtp phoneOtp = open(InviteActivityMobileOtp.class, toOtp);
        // Types a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(phoneOtp, R.id.hidden_edittext, "000000".equals(toOtp.getStringExtra("OTP")) ? "111111" : "000000");
        click(phoneOtp, R.id.next);
        assertTrue(toast().contains("Wrong OTP"));
        // A wrong code must not move on, so no activity start may have been recorded.
        assertNull(shadowApp.getNextStartedActivity());
        type(phoneOtp, R.id.hidden_edittext, toOtp.getStringExtra("OTP"));
        click(phoneOtp, R.id.next);

        InviteActivityEmail email = open(InviteActivityEmail.class, next(InviteActivityEmail.class));
        type(email, R.id.email, "Neha@company.example "); // as a keyboard may give it: a capital and a space
        click(email, R.id.next);
        // Reaching the email code screen shows that the mixed-case, space-padded address was
        // accepted.
        Intent toEmailOtp = next(InviteActivityEmailOtp.class);
        InviteActivityEmailOtp emailOtp = open(InviteActivityEmailOtp.class, toEmailOtp);
        type(emailOtp, R.id.hidden_edittext, toEmailOtp.getStringExtra("OTP"));
        click(emailOtp, R.id.next);

        InviteActivitySetPassword password = open(InviteActivitySetPassword.class, next(InviteActivitySetPassword.class));
        type(password, R.id.password, "Neha2024x");
        type(password, R.id.confirmPass, "Neha2024x");
        click(password, R.id.next);
        // Activation ends on the hub, not on the login screen.
        next(HomePageActivity.class);
        assertTrue(prefs().getBoolean("already_login", false));
        // After activation the chosen password must not be kept in preferences.
        assertFalse(prefs().contains("password"));
        assertEquals("4", prefs().getString("uid", ""));
        assertEquals("1", user("neha@company.example").get("status"));

        // the first sync starts as after a login, and the hub then has her profile, tabs and drawer
        for (Class<?> service : new Class<?>[]{ConnectionPushDataToSever.class, DownloadService.class, DownloadLeadService.class}) {
            // These three services must be the first three started, in this order; any other
            // service started before them fails the comparison.
            assertEquals(service.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        }
        // Running the download on the test thread writes the profile into preferences before the
        // hub reads it.
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        HomePageActivity hub = open(HomePageActivity.class, new Intent());
        assertEquals("Neha", prefs().getString("first_name", ""));
        // Five bottom tabs and eight drawer entries are expected for this user once the profile is
        // loaded.
        assertEquals(5, hub.bottomNavigation.getMenu().size());
        assertEquals(8, ((ListView) hub.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void job5_forgotPasswordChecksTheCodeAndTheNewPasswordLogsIn_resetMailIsRequested() throws Exception {
        // This login instance stays alive and is clicked again later for the reset-mail flow.
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.forgot_password);
        ForgotPassword forgot = open(ForgotPassword.class, next(ForgotPassword.class));
        type(forgot, R.id.email, "ravi@company.example");
        click(forgot, R.id.next);

        Intent toOtp = next(ForgotPasswordOtp.class);
        // The forgot screen resolves the typed username to the user's uid and passes it on as an
        // extra.
        assertEquals("2", toOtp.getStringExtra("uid"));
        ForgotPasswordOtp otp = open(ForgotPasswordOtp.class, toOtp);
        type(otp, R.id.hidden_edittext, "000000".equals(toOtp.getStringExtra("OTP")) ? "111111" : "000000");
        click(otp, R.id.next);
        assertTrue(toast().contains("Wrong OTP"));
        assertNull(shadowApp.getNextStartedActivity());
        type(otp, R.id.hidden_edittext, toOtp.getStringExtra("OTP"));
        click(otp, R.id.next);

        // Password recovery reuses the invite flow's set-password screen.
        InviteActivitySetPassword password = open(InviteActivitySetPassword.class, next(InviteActivitySetPassword.class));
        type(password, R.id.password, "Ravi2025new");
        type(password, R.id.confirmPass, "Ravi2025new");
        click(password, R.id.next);
        // After recovery the flow ends on the login screen, not the hub.
        next(LoginActivity.class);
        // ForgotPassword.flag is static, so it keeps its value across activities and tests unless
        // the flow sets it back to 0.
        assertEquals(0, ForgotPassword.flag);
        // Logging in with the new password checks that the change reached the server.
        server.login("ravi@company.example", "Ravi2025new");

        click(login, R.id.reset_password);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, next(ResetPasswordActivity.class));
        type(reset, R.id.email, "ravi@company.example");
        click(reset, R.id.reset_password);
        next(LoginActivity.class);
        // The server keeps sent mails in a list; the first one must be addressed to the user who
        // asked for the reset.
        assertEquals("ravi@company.example", server.store().list("mails").get(0).get("to"));
    }

    @Test
    public void anUnknownPhoneOrUsernameIsRefused() throws Exception {
        // Each screen is opened with an empty Intent, since only its validation message is under
        // test.
        InviteActivityMobileNo phone = open(InviteActivityMobileNo.class, new Intent());
        type(phone, R.id.mobile_no, "9999999999");
        click(phone, R.id.next);
        assertTrue(toast().contains("Invalid phone number"));

        // Reset so toast() cannot return the phone screen's toast.
        ShadowToast.reset();
        ForgotPassword forgot = open(ForgotPassword.class, new Intent());
        type(forgot, R.id.email, "nobody@company.example");
        click(forgot, R.id.next);
        assertTrue(toast().contains("Invalid username."));
        // A refused username must not start the code screen.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void job6_anAdminInvitesANewUserFromTheDrawer_aDuplicateEmailIsReported() throws Exception {
        server.login("asha@company.example", "Secret123");
        // commit() writes synchronously, so the values are stored before the hub is built and
        // reads them.
        prefs().edit().putString("values", "111").putString("role", "4").commit();
        HomePageActivity hub = open(HomePageActivity.class, new Intent());
        ListView drawer = (ListView) hub.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(6); // Home, Accounts, Drafts, Outbox, Codes, Download Manager, Users
        UserSearchActivity users = open(UserSearchActivity.class, next(UserSearchActivity.class));
        ListView list = (ListView) users.findViewById(R.id.user_listview);
        // The user list fills asynchronously; all four users must be present before the search is
        // typed.
        waitFor(() -> list.getAdapter().getCount() == 4);
        type(users, R.id.ed_user_search, "meera");
        // The search filters as text is set: one match for the typed name.
        assertEquals(1, list.getAdapter().getCount());
        click(users, R.id.invite_user);

        // The controller is kept so the lifecycle can be driven later, when the screen is sent to
        // the background during the final submit.
        ActivityController<InviteUserActivity> inviteScreen = Robolectric.buildActivity(InviteUserActivity.class, next(InviteUserActivity.class)).setup();
        InviteUserActivity invite = inviteScreen.get();
        type(invite, R.id.first_name, "Kiran");
        type(invite, R.id.last_name, "Das");
        type(invite, R.id.email, "ravi@company.example"); // already a user
        type(invite, R.id.mobile, "9800000009");
        pickCountry((CountryCodePicker) invite.findViewById(R.id.spinner1), "91");
        click(invite, R.id.nextButton);
        // The wizard swaps fragments inside R.id.fragment_place, so each step is awaited by the
        // type of fragment shown there.
        waitFor(() -> invite.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof InviteFragmentTwo);
        ListView groups = (ListView) invite.findViewById(R.id.listView);
        assertEquals(2, groups.getCount()); // the groups asha admins
        for (int i = 0; i < groups.getCount(); i++) {
            if (groups.getItemAtPosition(i).equals("North Sales")) groups.setItemChecked(i, true);
        }
        click(invite, R.id.nextButton);
        waitFor(() -> invite.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof InviteFragmentThree);
        assertTrue(((TextView) invite.findViewById(R.id.personalDetails)).getText().toString().contains("North Sales"));
        click(invite, R.id.nextButton); // Submit
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // after the progress dialog
        AlertDialog duplicate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email is already registered.", ((TextView) duplicate.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the duplicate error brings back step one; the other fields and the group
        // choice are kept, so only the email is retyped.
        duplicate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> invite.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof InviteFragmentOne);

        type(invite, R.id.email, "kiran@company.example");
        click(invite, R.id.nextButton);
        waitFor(() -> invite.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof InviteFragmentTwo);
        click(invite, R.id.nextButton);
        waitFor(() -> invite.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof InviteFragmentThree);
        click(invite, R.id.nextButton);
        inviteScreen.pause().saveInstanceState(new Bundle()).stop(); // sent to the background before the reply
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reply came, the progress is closed
        inviteScreen.start().resume();
        // After resume the wizard must show its last step, although the reply arrived while the
        // screen was stopped.
        waitFor(() -> invite.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof InviteFragmentFour);
        Map<String, Object> kiran = user("kiran@company.example");
        assertNotNull(kiran);
        assertEquals("3", kiran.get("status"));
        // Code and number are stored in separate fields; joined they must give 91 followed by the
        // typed number, 919800000009.
        assertEquals("919800000009", kiran.get("_country_code") + "" + kiran.get("user_phone"));
        // The new uid must be in the members list of the group ticked in step two.
        assertTrue(((List<?>) server.store().find("groups", "group_name", "North Sales").get("_members")).contains(kiran.get("uid")));

        click(invite, R.id.nextButton); // Done
        Intent back = next(UserSearchActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Done go back to the existing user list instead of stacking
        // another copy on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
