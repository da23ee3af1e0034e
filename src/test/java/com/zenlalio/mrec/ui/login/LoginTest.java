/*
 * Drives the login and register screens through Robolectric against a platform server run by the
 * test, and in one test a StubSipPlatform. Each test either registers a phone through serverCall
 * and reaches the login screen with loginScreen, or opens a register screen with registerScreen.
 * It then types into fields, clicks views and the latest dialog, and checks toasts, dialog texts,
 * the next activity started and what ParamStore holds. serverCall replies both set up accounts and
 * check what the app sent. Values such as a unit number or an admin token are cut out of them with
 * regular expressions.
 */
package com.zenlalio.mrec.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.ui.login.bind.BindeAccountActivity;
import com.zenlalio.mrec.ui.login.forget.ForgetActivity;
import com.zenlalio.mrec.ui.login.fragment.register.NewRegisterActivity;
import com.zenlalio.mrec.ui.login.select.SelectRegisterActivity;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LauncherTest {
    private static final String PHONE = "13800138000";

    /**
     * Casts the found view to EditText, so the id must name an edit field on that activity's
     * layout.
     */
    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private void clickDialog(int id) {
        // Acts on the most recently shown dialog. A dialog must have appeared, or getLatestDialog
        // gives null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or no hint view in it, yields an empty string rather than null. The waitFor
        // polls can then call equals, contains or startsWith before any dialog shows.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_ask_hint);
        return text == null ? "" : text.getText().toString();
    }

    /** From the launcher to the login screen of a user past the first-use screen, agreement ticked. */
    private Activity loginScreen() throws Exception {
        // Cleared and saved before launch so the start skips the first-use selection screen and
        // its agreement dialog and lands on LoginActivity.
        ParamStore.getInstance().getParam().mFirstUse = false;
        ParamStore.getInstance().save();
        launch();
        Activity login = startNext();
        assertEquals(LoginActivity.class, login.getClass());
        // Ticks the agreement box, which the login buttons below are used with.
        click(login, R.id.accept_cb);
        return login;
    }

    private String toast() {
        // String.valueOf turns a missing toast into the text "null", so callers compare without a
        // null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartShowsTheAgreementThenLogin() throws Exception {
        Activity main = launch();
        // On a first start the launched activity finishes itself and opens the register selection
        // screen. Its agreement dialog must be accepted before mFirstUse turns false.
        assertTrue(main.isFinishing());
        Activity select = startNext();
        assertEquals(SelectRegisterActivity.class, select.getClass());
        clickDialog(R.id.sure_bt);
        assertFalse(ParamStore.getInstance().getParam().mFirstUse);
        click(select, R.id.login_tv);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void passwordLogin() throws Exception {
        startPlatform(0);
        serverCall("r=mobile/register&mobileNo=" + PHONE + "&pwd=secret1");
        Activity login = loginScreen();

        click(login, R.id.loginBtn);
        // With empty fields the account check fails before any server call, so the toast is there
        // at once and no wait is needed.
        assertEquals(app.getString(R.string.account_is_null), toast());

        type(login, R.id.loginAccountEt, PHONE);
        type(login, R.id.loginPwdEt, "wrong12");
        click(login, R.id.loginBtn);
        // The server answers asynchronously, so the test polls. startsWith is used because only
        // the start of the toast text is fixed.
        waitFor(() -> toast().startsWith(app.getString(R.string.wrong_user_name_or_password)));

        type(login, R.id.loginPwdEt, "secret1");
        click(login, R.id.loginBtn);
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // A password login stores login type 0 and a non-empty token.
        assertEquals(0, ParamStore.getInstance().getParam().mLoginType);
        assertFalse(ParamStore.getInstance().getParam().mToken.isEmpty());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        startPlatform(0);
        serverCall("r=mobile/register&mobileNo=" + PHONE + "&pwd=secret1");
        Activity login = loginScreen();
        // Switches the form to SMS code mode, whose phone, code and login views are separate from
        // the password ones.
        click(login, R.id.login_code_Rb);

        type(login, R.id.loginPhoneEt, PHONE);
        click(login, R.id.codeGetBtn);
        // Types a code sure to differ from the one sent: if the sent code is "0000" it types
        // "1111", otherwise "0000".
        type(login, R.id.codeEt, "0000".equals(SMSSDK.sentCode("+86", PHONE)) ? "1111" : "0000");
        click(login, R.id.codeLoginBtn);
        waitFor(() -> app.getString(R.string.code_input_error).equals(toast()));

        type(login, R.id.codeEt, SMSSDK.sentCode("+86", PHONE));
        click(login, R.id.codeLoginBtn);
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(PHONE, ParamStore.getInstance().getParam().mUsername);
    }

    @Test
    public void qqLoginBindsThePhoneThenGoesStraightIn() throws Exception {
        startPlatform(0);
        // Sets the account the QQ login is to return, so the click below completes within the
        // test.
        ShareSDK.setAccount(QQ.NAME, "qq-4711", "qq-token", "QQ user", "http://127.0.0.1/icon.png");
        Activity login = loginScreen();

        click(login, R.id.QQLogin_iv);
        Activity bind = start(waitForStarted());
        assertEquals(BindeAccountActivity.class, bind.getClass());
        // Right after the third-party login, before any phone is bound, the app holds login type 1
        // and the QQ user id.
        assertEquals(1, ParamStore.getInstance().getParam().mLoginType);
        assertEquals("qq-4711", ParamStore.getInstance().getParam().mThreeUserId);
        type(bind, R.id.bind_phone_et, PHONE);
        click(bind, R.id.codeGetBtn);
        type(bind, R.id.code_et, SMSSDK.sentCode("+86", PHONE));
        type(bind, R.id.bind_pwd_et, "secret1");
        type(bind, R.id.bind_pwd2_et, "secret1");
        click(bind, R.id.bindBtn);
        Activity main = start(waitForStarted());
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(main.isFinishing()); // a token, so no fall back to login
        assertEquals(PHONE, ParamStore.getInstance().getParam().mUsername);

        // logged out, the same QQ account comes back in without binding again
        click(main, R.id.main_mine_rb);
        // Logging out asks for confirmation, and confirming starts LoginActivity.
        click(main, R.id.logoutBtn);
        clickDialog(R.id.sure_bt);
        Activity again = startNext();
        assertEquals(LoginActivity.class, again.getClass());
        click(again, R.id.QQLogin_iv);
        // The second QQ login with the same account goes straight to MainActivity with no bind
        // screen between.
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(PHONE, ParamStore.getInstance().getParam().mUsername);
        assertFalse(ParamStore.getInstance().getParam().mToken.isEmpty());
    }

    /** Fills and sends the register form; the server address is an IPv4 address, with the platform's port. */
    private void register(Activity screen, String phone) throws Exception {
        register(screen, phone, "secret1", "secret1");
    }

    private void register(Activity screen, String phone, String password, String confirmPassword) throws Exception {
        // The server field is checked as it is typed. An address of three parts, and a port above
        // 65535, both leave the register button disabled, while the platform's own host enables
        // it. The host is typed last so the button is enabled when clicked.
        type(screen, R.id.service_et, "127.0.0:" + platform.getPort());
        assertFalse(screen.findViewById(R.id.registerBtn).isEnabled());
        type(screen, R.id.service_et, "127.0.0.1:70000");
        assertFalse(screen.findViewById(R.id.registerBtn).isEnabled());
        type(screen, R.id.service_et, platform.getHost());
        assertTrue(screen.findViewById(R.id.registerBtn).isEnabled());
        type(screen, R.id.account_et, phone);
        type(screen, R.id.first_pwd_et, password);
        type(screen, R.id.second_pwd_et, confirmPassword);
        // The code is requested before sentCode reads it, since a code exists only once it has
        // been requested.
        click(screen, R.id.codeGetBtn);
        type(screen, R.id.code_et, SMSSDK.sentCode("+86", phone));
        click(screen, R.id.registerBtn);
    }

    /** From the first-use screen, agreement accepted, to the register screen the button opens. */
    private Activity registerScreen(int button) throws Exception {
        // Without a given SIP port, the platform hands out 5060.
        return registerScreen(button, 5060);
    }

    /** The same, the platform on a port of its own, handing out this SIP port; its address is not saved yet. */
    private Activity registerScreen(int button, int sipPort) throws Exception {
        // The numbers after the credentials are handed to the app as ports. MainActivityTest reads
        // 2121, 8081, 8082 and 1935 back as the FTP, web, app and RTMP settings, and sipPort sits
        // in the SIP place.
        platform = new StubPlatformServer(0, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, sipPort, 8082, 1935);
        // mFirstUse is left unset, so the start opens the selection screen with its agreement
        // dialog, which sure_bt accepts.
        launch();
        Activity select = startNext();
        clickDialog(R.id.sure_bt);
        click(select, button);
        Activity screen = startNext();
        assertEquals(NewRegisterActivity.class, screen.getClass());
        return screen;
    }

    @Test
    public void register() throws Exception {
        Activity screen = registerScreen(R.id.tourist_tv);
        // Differing passwords stop the form with a toast.
        register(screen, PHONE, "secret1", "secret2");
        assertEquals(app.getString(R.string.passwords_are_inconsistent), toast());
        // Runs the main-thread work still posted, so the rejected attempt is over before the
        // server is asked about the phone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1").contains("1001007"));

        register(screen, PHONE);
        waitFor(() -> app.getString(R.string.register_successful).equals(dialogText()));
        clickDialog(R.id.sure_bt);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Registering from tourist_tv leaves roleType 3 in the server's record of the phone.
        assertTrue(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1").contains("\"roleType\":\"3\""));
    }

    @Test
    public void createAUnit() throws Exception {
        register(registerScreen(R.id.createGroupBtn), PHONE);
        waitFor(() -> dialogText().startsWith(app.getString(R.string.create_successful)));
        // The unit number is whatever follows the last colon of the dialog text; a text ending
        // ":123456" gives "123456".
        String unit = dialogText().substring(dialogText().lastIndexOf(':') + 1);
        assertTrue(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1")
                .contains("\"applyStatus\":\"2\",\"groupNumber\":\"" + unit + "\",\"roleType\":\"1\""));
    }

    @Test
    public void theTypedPlatformServesTheStartAfterARestart() throws Exception {
        // try-with-resources closes the SIP platform when the test ends, whatever the outcome.
        try (StubSipPlatform sip = new StubSipPlatform(PHONE, PHONE)) {
            Activity screen = registerScreen(R.id.joinGroupBtn, sip.getPort());
            // replaceAll keeps only the digits captured after groupNo. If the reply has no
            // groupNo, the whole reply comes back unchanged and the join below fails.
            String unit = serverCall("r=mobile/register&mobileNo=13900139000&pwd=secret1&roleType=1").replaceAll(".*\"groupNo\":\"(\\d+)\".*", "$1");
            // The admin's token is cut out the same way; it is needed to approve the join request.
            String admin = serverCall("r=mobile/login&mode=1&mobileNo=13900139000&pwd=secret1").replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
            type(screen, R.id.compnaynum_et, unit);
            // The password holds # and &, which must be percent-encoded in a query string, so this
            // login checks that the app encodes them.
            register(screen, PHONE, "night#4&2", "night#4&2");
            waitFor(() -> dialogText().contains(app.getString(R.string.user_register_tip)));
            // Approved before the member logs in.
            serverCall("r=mobile/ApproveGroup&mobileNo=" + PHONE + "&status=2&token=" + admin);
            clickDialog(R.id.sure_bt);
            Activity login = startNext();
            click(login, R.id.accept_cb);
            type(login, R.id.loginAccountEt, PHONE);
            type(login, R.id.loginPwdEt, "night#4&2");
            click(login, R.id.loginBtn);
            // Sent sticky, so receivers registered after this call still get it.
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network up, as the phone reports it
            start(waitForStarted());
            // getDevParams answered: the FTP host saved, the SIP settings taken
            assertNotNull(sip.await("REGISTER 200", 5000));
            assertEquals("127.0.0.1", ParamStore.getInstance().getParam().mFTPServerIP);

            // another member joins the unit, then the app starts again from the saved login
            serverCall("r=mobile/register&mobileNo=13700137000&pwd=secret1&roleType=2&groupNo=" + unit);
            serverCall("r=mobile/ApproveGroup&mobileNo=13700137000&status=2&token=" + admin);
            // Takes the running activity down, waits briefly and releases the SIP engine before
            // rerunning onCreate, so the second start runs as after a restart.
            lastStarted().pause().stop().destroy();
            Thread.sleep(100);
            Receiver.releaseEngine();
            app.onCreate();
            assertEquals(MainActivity.class, launch().getClass());
            // The contact list is filled from the platform after the restart, so the member who
            // joined meanwhile shows up.
            waitFor(() -> ContactsStore.getInstance().contacts.stream().anyMatch(c -> "13700137000".equals(c.getUser_mobile())));
            waitFor(SystemUtils::isSipLogin);
            // After the restart, a new registration must reach the SIP platform from the saved
            // login.
            assertNotNull(sip.await("REGISTER 200 3600", 5000));
        }
    }

    @Test
    public void joinAUnit() throws Exception {
        Activity screen = registerScreen(R.id.joinGroupBtn);
        String reply = serverCall("r=mobile/register&mobileNo=13900139000&pwd=secret1&roleType=1");
        String unit = reply.replaceAll(".*\"groupNo\":\"(\\d+)\".*", "$1");
        type(screen, R.id.compnaynum_et, unit);
        type(screen, R.id.remark_et, "Alice from sales");
        register(screen, PHONE);
        waitFor(() -> dialogText().contains(app.getString(R.string.user_register_tip)));
        // Before any approval, the server holds the applicant in the typed unit with applyStatus
        // 1.
        assertTrue(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1")
                .contains("\"applyStatus\":\"1\",\"groupNumber\":\"" + unit + "\""));
        String admin = serverCall("r=mobile/login&mode=1&mobileNo=13900139000&pwd=secret1").replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        // The remark typed on the form reaches the admin's list of applications.
        assertTrue(serverCall("r=mobile/getApplyGroup&token=" + admin).contains("\"remark\":\"Alice from sales\""));
    }

    @Test
    public void forgotPassword() throws Exception {
        startPlatform(0);
        serverCall("r=mobile/register&mobileNo=" + PHONE + "&pwd=secret1");
        Activity login = loginScreen();
        click(login, R.id.forget_tv);
        Activity forget = startNext();
        assertEquals(ForgetActivity.class, forget.getClass());

        type(forget, R.id.account_et, PHONE);
        type(forget, R.id.first_pwd_et, "night#42");
        click(forget, R.id.codeGetBtn);
        type(forget, R.id.code_et, SMSSDK.sentCode("+86", PHONE));
        click(forget, R.id.registerBtn);
        // The reset screen finishes itself once the reset succeeds.
        waitFor(forget::isFinishing);
        assertEquals(app.getString(R.string.password_reset_complete), toast());
        // The # of the new password is written as %23 here because serverCall sends its text as
        // the raw query. The server must accept the new password.
        assertTrue(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=night%2342").startsWith("{\"code\":\"0\""));
    }
}
