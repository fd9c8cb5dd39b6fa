/*
 * Robolectric tests that drive the account screens (registration, privacy page, profile form,
 * login and password reset) against a BackendServer started fresh for each test. type fills in
 * fields. toastAfterClick reads the toast a click shows at once, while toastAfterReply waits for
 * one that follows the server's answer. open and openAfterReply pause the current screen and hand
 * back the one it started, so the screens can be chained like a user would. registerScreen and
 * loginScreenOfNewPhone set the preferences the launcher reads, so each test starts on the screen
 * it needs.
 */
package cn.com.daltalix.oxygen;

import static cn.com.daltalix.oxygen.TestSupport.lastToast;
import static cn.com.daltalix.oxygen.TestSupport.next;
import static cn.com.daltalix.oxygen.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.com.daltalix.oxygen.activity.AddUserInfoActivity_;
import cn.com.daltalix.oxygen.activity.ForgotPassActivity_;
import cn.com.daltalix.oxygen.activity.LoginActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.activity.RegisterActivity_;
import cn.com.daltalix.oxygen.activity.ResetPassActivity_;
import cn.com.daltalix.oxygen.activity.VerificationCodeActivity_;
import cn.com.daltalix.oxygen.activity.WebViewActivity_;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.LoadingDialog;

/** Issue 4, jobs 1–5: register, privacy page, profile, login, forgotten password, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The application context, used for preferences and for the expected toast strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void startServer() {
        // A new server per test, so accounts and codes do not carry over between tests.
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clears earlier toasts first, so the result is only what this click showed synchronously, or
     * null if it showed none.
     */
    static String toastAfterClick(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        return lastToast();
    }

    /**
     * For clicks whose toast arrives after a server reply: it clicks, then waits until any toast
     * has appeared.
     */
    static String toastAfterReply(Activity screen, int id) {
        toastAfterClick(screen, id);
        waitUntil("a toast", () -> lastToast() != null);
        return lastToast();
    }

    /** The screen that {@code from} started, with {@code from} paused first as the system does (that takes it off the bus). */
    static <T extends Activity> T open(Activity from) {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(from);
        // The screen is taken from what from asked to start, after from has been paused.
        return next(from);
    }

    static <T extends Activity> T openAfterReply(Activity from, String what) {
        // The next screen is only started once the server has answered, so the test waits for it
        // before pausing and taking it.
        waitUntil(what, () -> shadowOf(from).peekNextStartedActivity() != null);
        return open(from);
    }

    /**
     * Returns only the started screen's class name and removes it from the record, without opening
     * it.
     */
    private static String started(Activity from) {
        waitUntil("a screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The register screen, as the app opens it once the first-run guide has been seen. */
    private RegisterActivity_ registerScreen() {
        PreferenceUtils.putBoolean(app, "isOpen", true);
        // The launch screen forwards straight to the register screen, which next returns.
        return next(TestSupport.launch());
    }

    /** Registers through the register screen; returns the profile screen it opens. */
    private AddUserInfoActivity_ register(RegisterActivity_ screen, String email, String password) {
        type(screen, R.id.userName, email);
        type(screen, R.id.pwd, password);
        ((CheckBox) screen.findViewById(R.id.Commit)).setChecked(true);
        // The agreement box was ticked above, so this is the submit that reaches the server.
        screen.findViewById(R.id.login).performClick();
        return openAfterReply(screen, "the profile screen");
    }

    /** An account made on the server, then the app started afresh on another phone: its login screen. */
    private LoginActivity_ loginScreenOfNewPhone(String email, String password) {
        AddUserInfoActivity_ profile = register(registerScreen(), email, password);
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(profile);
        // Commit writes synchronously, so the launch below already sees the cleared "config"
        // preferences.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceUtils.putBoolean(app, "isOpen", true);
        // With both flags set, the launch ends on the login screen rather than the guide or
        // register screen.
        PreferenceUtils.putBoolean(app, "isRegister", true);
        return next(TestSupport.launch());
    }

    @Test
    public void registerToastsEachBadFieldThenCreatesTheAccountWithAMemberAndOpensProfile() {
        RegisterActivity_ screen = registerScreen();
        assertEquals(app.getString(R.string.toast_email_empty), toastAfterClick(screen, R.id.login));
        type(screen, R.id.userName, "ann@example");
        assertEquals(app.getString(R.string.toast_email_invalid), toastAfterClick(screen, R.id.login));
        type(screen, R.id.userName, "ann@example.com");
        assertEquals(app.getString(R.string.toast_password_empty), toastAfterClick(screen, R.id.login));
        type(screen, R.id.pwd, "12345");
        assertEquals(app.getString(R.string.toast_password_length), toastAfterClick(screen, R.id.login));
        type(screen, R.id.pwd, "1234567890123");
        assertEquals(app.getString(R.string.toast_password_length), toastAfterClick(screen, R.id.login));
        type(screen, R.id.pwd, "secret1");
        assertEquals(app.getString(R.string.toast_agree_policy), toastAfterClick(screen, R.id.login));

        register(screen, "ann@example.com", "secret1");
        assertEquals(app.getString(R.string.toast_register_success), lastToast());
        assertTrue(PreferenceUtils.getBoolean(app, "isRegister"));
        assertTrue(MyApplication_.getInstance().isLoggedIn());
        UserInfo user = MyApplication_.getInstance().getUserInfo();
        assertEquals("ann@example.com", user.email);
        // The first member is named after the part of the email before "@".
        assertEquals("ann", user.usermember.get(0).name);
    }

    @Test
    public void privacyLinkOpensThePageWithItsTitleInTheBar() {
        RegisterActivity_ screen = registerScreen();
        screen.findViewById(R.id.send_msg).performClick();
        WebViewActivity_ page = open(screen);
        WebView web = page.findViewById(R.id.wv_content);
        // Lets the page's queued work run before the loaded URL is read from the shadow.
        TestSupport.idle();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://oximeter.example/privacy.html", url);
        // The WebView reports the loaded page, whose document title it then holds.
        WebView loaded = new WebView(page) {
            @Override
            public String getTitle() {
                return "Privacy policy";
            }
        };
        // The client's finished-page callback is what sets the bar's title from the WebView it is
        // given.
        shadowOf(web).getWebViewClient().onPageFinished(loaded, url);
        assertEquals("Privacy policy", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void profileToastsEachEmptyFieldThenUpdatesTheFirstMemberAndOpensMain() {
        AddUserInfoActivity_ profile = register(registerScreen(), "bob@example.com", "secret1");
        assertEquals(app.getString(R.string.toast_name_empty), toastAfterClick(profile, R.id.tv_submit_info));
        type(profile, R.id.et_user_name, "Bob");
        assertEquals(app.getString(R.string.toast_age_empty), toastAfterClick(profile, R.id.tv_submit_info));
        type(profile, R.id.et_age, "41");
        assertEquals(app.getString(R.string.toast_height_empty), toastAfterClick(profile, R.id.tv_submit_info));
        type(profile, R.id.et_height, "180");
        assertEquals(app.getString(R.string.toast_weight_empty), toastAfterClick(profile, R.id.tv_submit_info));
        type(profile, R.id.et_weight, "75.5");
        ((CheckBox) profile.findViewById(R.id.cb_gender_female)).setChecked(true);
        profile.findViewById(R.id.tv_submit_info).performClick();

        MainActivity_ main = openAfterReply(profile, "the main screen");
        Familyinfo self = MyApplication_.getInstance().getUserInfo().usermember.get(0);
        assertEquals("F", self.sex);
        assertEquals(41, self.age);
        // Height and weight are compared as floating values with no tolerance, so 75.5 must
        // round-trip exactly.
        assertEquals(180, self.height, 0);
        assertEquals(75.5, self.weight, 0);
        assertEquals("Bob", ((TextView) main.findViewById(R.id.userNameText)).getText().toString());
    }

    @Test
    public void loginToastsBadFieldsShowsTheServersRefusalThenStoresTheUserAndOpensMain() {
        LoginActivity_ first = loginScreenOfNewPhone("cy@example.com", "secret1");
        // The title on the first login screen closes it and opens register, whose title in turn
        // opens a second login screen; the test logs in on that second one.
        first.findViewById(R.id.title).performClick();
        assertTrue(first.isFinishing());
        RegisterActivity_ register = open(first);
        register.findViewById(R.id.title).performClick();
        LoginActivity_ login = open(register);

        assertEquals(app.getString(R.string.toast_email_empty), toastAfterClick(login, R.id.btn_login));
        type(login, R.id.et_email, "cy@example.com");
        assertEquals(app.getString(R.string.toast_password_empty), toastAfterClick(login, R.id.btn_login));
        // With both fields filled, a format check runs, so the malformed email is only reported
        // once a password is present.
        type(login, R.id.et_email, "cy.example.com");
        type(login, R.id.et_password, "secret1");
        assertEquals(app.getString(R.string.toast_email_invalid), toastAfterClick(login, R.id.btn_login));
        type(login, R.id.et_email, "cy@example.com");
        type(login, R.id.et_password, "secret2");
        // The server's refusal text is toasted as it comes, and no login state is kept.
        assertEquals("Incorrect email or password", toastAfterReply(login, R.id.btn_login));
        assertFalse(MyApplication_.getInstance().isLoggedIn());

        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity_.class.getName(), started(login));
        // The login screen finishes itself when it opens the main screen.
        assertTrue(login.isFinishing());
        assertTrue(MyApplication_.getInstance().isLoggedIn());
        assertEquals("cy@example.com", MyApplication_.getInstance().getUserInfo().email);
    }

    @Test
    public void forgottenPasswordSendsACodeChecksItAndStoresTheNewPassword() {
        LoginActivity_ login = loginScreenOfNewPhone("dee@example.com", "secret1");
        login.findViewById(R.id.tv_forgot_password).performClick();
        ForgotPassActivity_ forgot = open(login);
        type(forgot, R.id.et_email, "dee@example.com");
        forgot.findViewById(R.id.tv_forgot_submit).performClick();
        VerificationCodeActivity_ verify = open(forgot);
        // The screen sends a code as soon as it opens; the toast marks the server's answer.
        waitUntil("the code sent", () -> app.getString(R.string.ver_send).equals(lastToast()));
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The latest dialog must be a LoadingDialog built on the verification screen, showing that
        // it put up its spinner while the request ran.
        assertTrue("no spinner while the code was asked for", spinner instanceof LoadingDialog
                && ((ContextWrapper) spinner.getContext()).getBaseContext() == verify);
        assertFalse(spinner.isShowing());

        // The code the server really sent, read from the server.
        String code = server.lastCode("dee@example.com");
        // Types a six-digit code that is guaranteed to differ from the real one.
        type(verify, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("Incorrect verification code", toastAfterReply(verify, R.id.btn_next));
        // A wrong code starts no screen.
        assertNull(shadowOf(verify).peekNextStartedActivity());
        type(verify, R.id.et_code, code);
        verify.findViewById(R.id.btn_next).performClick();
        ResetPassActivity_ reset = openAfterReply(verify, "the reset screen");
        // The verification screen finishes itself once the reset screen opens.
        assertTrue(verify.isFinishing());

        type(reset, R.id.et_new_password, "secret9");
        reset.findViewById(R.id.tv_reset_submit).performClick();
        LoginActivity_ again = openAfterReply(reset, "the login screen");
        // Saving the new password returns to a login screen with a success toast.
        assertEquals(app.getString(R.string.toast_reset_password_success), lastToast());
        type(again, R.id.et_email, "dee@example.com");
        type(again, R.id.et_password, "secret9");
        again.findViewById(R.id.btn_login).performClick();
        // Logging in with the new password reaches the main screen.
        assertEquals(MainActivity_.class.getName(), started(again));
    }
}
