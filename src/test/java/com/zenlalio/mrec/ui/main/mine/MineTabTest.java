/*
 * Drives the app's mine tab end to end under Robolectric. Most tests call mineTab, which registers
 * and logs in an account at the platform server, saves the returned token and group number into
 * ParamStore, launches the main screen and switches to the tab. From there each test taps through
 * the screens that settings, profile, feedback, version and help rows start, reading them through
 * the text, toast and dialog helpers. Results are checked on screen and at the servers: platform
 * login calls, a GreenMail SMTP server and a stub FTP server. leave resets process-wide statics
 * after each test so that no test inherits another's upgrade, scan flag or FileProvider roots.
 */
package com.zenlalio.mrec.ui.main.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.entity.UpgradeVersion;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubFtpServer;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ui.main.MainPresenter;
import com.zenlalio.mrec.ui.main.mine.help.HelpActivity;
import com.zenlalio.mrec.ui.main.mine.help.workench.WorkenchHelpActivity;
import com.zenlalio.mrec.ui.main.mine.set.changpwd.ChangePasswordActivity;
import com.zenlalio.mrec.ui.main.mine.version.MineVersionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

/** The mine tab of a logged-in start, against the stand-in platform server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest extends LauncherTest {
    /**
     * Used both to register and log in at the platform and as the key me() matches in the contacts
     * store.
     */
    private static final String PHONE = "13800138000";
    /**
     * The main activity from launch; the nickname test replaces it after its simulated restart.
     */
    private Activity main;

    /**
     * Static fields outlive a single test, so each one touched here is reset before the next test
     * runs.
     */
    @After
    public void leave() {
        Constants.scanning = false;
        // what the process keeps: the upgrade found, FileProvider's roots (this test's storage)
        ReflectionHelpers.setStaticField(UpgradeVersion.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Runs main-looper tasks still queued from this test so they do not fire during the next
        // one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one string value from flat JSON with a regex instead of a parser: the pattern spans
     * the whole text and keeps only the word characters quoted after "name":. For example,
     * {"code":"0","token":"ab12"} with name token gives ab12. If the key is absent, or its value
     * is unquoted or holds non-word characters, nothing matches and replaceAll returns the whole
     * JSON unchanged.
     */
    private static String field(String json, String name) {
        return json.replaceAll(".*\"" + name + "\":\"(\\w*)\".*", "$1");
    }

    /** The phone on Wi-Fi, its storage root that of this test's phone (the app keeps it per process). */
    private void phone() {
        // Clears the cached storage root so later lookups do not reuse the root an earlier test's
        // environment produced.
        ReflectionHelpers.setStaticField(Constants.class, "rootDir", null);
        // Installs a connected Wi-Fi network as the active one, so the app's connectivity checks
        // see Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is written into the field directly for getTypeName
        // to report WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** The admin of a unit at the platform server, logged in, on the mine tab. */
    private void mineTab() throws Exception {
        // The network and the platform must be up before the register and login calls. The login
        // state must be saved before launch so the started app reads it instead of a fresh state.
        phone();
        startPlatform(0);
        serverCall("r=mobile/register&mobileNo=" + PHONE + "&pwd=secret1&roleType=1&remark=Unit");
        String login = serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1");
        LocalParam param = ParamStore.getInstance().getParam();
        param.mFirstUse = false;
        param.mLoginType = 0;
        param.mUsername = PHONE;
        param.mToken = field(login, "token");
        param.mCustomerId = field(login, "groupNumber");
        ParamStore.getInstance().save();
        main = launch();
        // The contacts store only gains this phone's entry once the app has fetched contacts with
        // the saved token, and later assertions read it through me().
        waitFor(() -> me() != null);
        main.findViewById(R.id.main_mine_rb).performClick();
        // Idling lets the tab switch complete before tests look up the tab's views in main.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear scan of the loaded contacts that returns the first entry whose mobile equals PHONE,
     * or null before contacts have loaded.
     */
    private ContactsBean.DataBeanX.DataBean me() {
        for (ContactsBean.DataBeanX.DataBean c : ContactsStore.getInstance().contacts) {
            if (PHONE.equals(c.getUser_mobile())) {
                return c;
            }
        }
        return null;
    }

    /** Taps the view and starts the screen the tap asked for. */
    private Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return startNext();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Acts only on the most recently shown dialog, so it must be called after the dialog in
     * question has appeared.
     */
    private void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ask_hint)).getText().toString();
    }

    /**
     * String.valueOf turns an absent toast into the text "null", so callers such as startsWith do
     * not throw while waiting.
     */
    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutGoesBackToLogin() throws Exception {
        // Logout asks for confirmation first. Confirming must start the login screen, finish main
        // and reset the stored login type to -1.
        mineTab();
        main.findViewById(R.id.logoutBtn).performClick();
        clickDialog(R.id.sure_bt);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(-1, ParamStore.getInstance().getParam().mLoginType);
    }

    @Test
    public void changePasswordAsksTheServerForTheOldOne() throws Exception {
        mineTab();
        // The route runs through settings, then account security, then the change-password screen.
        // The security screen shows the logged-in phone as the account name.
        Activity security = open(open(main, R.id.user_set_rl), R.id.account_security_rl);
        assertEquals(PHONE, text(security, R.id.name_tv));
        Activity change = open(security, R.id.changePwd_rl);

        type(change, R.id.src_pwd_et, "wrong1");
        type(change, R.id.first_pwd_et, "secret2");
        type(change, R.id.second_pwd_et, "secret2");
        change.findViewById(R.id.changePwdBtn).performClick();
        // The old password is checked by the server, so the result arrives later and must be
        // waited for. The screen stays open after the rejection.
        waitFor(() -> toast().startsWith(change.getString(R.string.password_err)));
        assertFalse(change.isFinishing());

        type(change, R.id.src_pwd_et, "secret1");
        change.findViewById(R.id.changePwdBtn).performClick();
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.password_reset_complete), toast());
        // Logging in with the new password shows the server kept the change; the response's code
        // field is compared with "0".
        assertEquals("0", field(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret2"), "code"));
    }

    @Test
    public void passwordAndFeedbackRulesAreCheckedOnTheScreen() throws Exception {
        // Only phone() runs here, with no platform or login: both rule checks end in a toast
        // without reaching a server.
        phone();
        Activity change = start(ChangePasswordActivity.newIntent(app));
        type(change, R.id.src_pwd_et, "secret1");
        type(change, R.id.first_pwd_et, "secret1");
        type(change, R.id.second_pwd_et, "secret1");
        change.findViewById(R.id.changePwdBtn).performClick();
        // A new password equal to the old one is rejected first; two new passwords that differ
        // from each other are rejected next.
        assertEquals(change.getString(R.string.The_new_password_cannot_be_the_same_as_the_old_password), toast());
        type(change, R.id.first_pwd_et, "secret2");
        type(change, R.id.second_pwd_et, "secret3");
        change.findViewById(R.id.changePwdBtn).performClick();
        assertEquals(change.getString(R.string.passwords_are_inconsistent), toast());

        Activity feedback = start(com.zenlalio.mrec.ui.main.mine.feedback.UserFeedbackActivity.newIntent(app));
        // Sending with empty content only raises a toast and leaves the screen open.
        feedback.findViewById(R.id.right_tv).performClick();
        assertEquals(feedback.getString(R.string.feedback_is_null), toast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void changeNicknameShowsTheNewNameAndThePlatformKeepsIt() throws Exception {
        mineTab();
        // Kept so the first main activity can be torn down later for the restart.
        ActivityController<? extends Activity> firstStart = lastStarted();
        main.findViewById(R.id.myinfo_rl).performClick();
        // nextStarted and start are used instead of open because the intents are needed later for
        // receiveResult.
        Intent infoIntent = nextStarted();
        Activity info = start(infoIntent);
        info.findViewById(R.id.name_rl).performClick();
        Intent nickIntent = nextStarted();
        Activity nick = start(nickIntent);
        assertEquals(PHONE, text(nick, R.id.nickname_et));
        type(nick, R.id.nickname_et, "Alice");
        nick.findViewById(R.id.right_tv).performClick();
        waitFor(nick::isFinishing);

        // Robolectric does not route results between activities by itself. The nickname screen's
        // result code is handed to the info screen by hand, then the info screen's RESULT_OK to
        // main, and each refreshes its shown name.
        shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), null);
        assertEquals("Alice", text(info, R.id.mi_name_tv));
        shadowOf(main).receiveResult(infoIntent, Activity.RESULT_OK, null);
        assertEquals("Alice", text(main, R.id.username_tv));
        assertEquals("Alice", me().getFull_name());

        // a restart: the contacts fetched again from the platform still name the user Alice
        firstStart.pause().stop().destroy();
        // Destroying the first activity and rerunning the application's onCreate simulates a new
        // process start.
        app.onCreate();
        ContactsBean.DataBeanX.DataBean saved = me();
        main = launch();
        // Compares object identity: the wait ends once me() returns something other than the
        // object held before the restart.
        waitFor(() -> me() != saved);
        main.findViewById(R.id.main_mine_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice", text(main, R.id.username_tv));
    }

    @Test
    public void uploadAvatarSendsTheCameraPictureAsProfileMode3() throws Exception {
        mineTab();
        Activity info = open(main, R.id.myinfo_rl);
        // The head icon opens a choice dialog. The camera permission is granted before tapping
        // photograph, and the tap must start an image-capture intent.
        info.findViewById(R.id.head_icon_rl).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        clickDialog(R.id.photograph);
        Intent capture = nextStarted();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the camera writes its picture where it was told
        File picture = new File(Constants.getRootDir(), "UserIcon.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG keeps the upload small; its byte length is compared with the served file
            // below.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // External storage is reported as mounted before the capture result is delivered to the
        // info screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);

        // The expected avatar URL is built from the platform's host. The wait ends once the app
        // has stored it in its params, and the bytes served there must match the written picture's
        // length.
        String avatar = "http://" + platform.getHost() + "/avatar/" + PHONE + "/head.png";
        waitFor(() -> avatar.equals(ParamStore.getInstance().getParam().mThreeUserIcon));
        assertEquals(avatar, me().getUser_avatar());
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void cancelAccountRemovesItAtTheServerAndForgetsTheLogin() throws Exception {
        mineTab();
        // The route runs through settings, then privacy, then the cancel-account screen.
        Activity cancel = open(open(open(main, R.id.user_set_rl), R.id.privacy_rl), R.id.cancelAccount_rl);
        cancel.findViewById(R.id.log_off_btn).performClick();
        assertEquals(cancel.getString(R.string.sure_cancel_account), dialogText());
        clickDialog(R.id.sure_bt);
        // The first dialog is kept so the wait can tell when a second ask dialog has replaced it
        // after the server answered. Confirming that second dialog closes the screen.
        Dialog asked = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ask_hint) != null);
        clickDialog(R.id.sure_bt);
        assertTrue(cancel.isFinishing());
        assertEquals("", ParamStore.getInstance().getParam().mToken);
        assertEquals(-1, ParamStore.getInstance().getParam().mLoginType);
        // After cancellation the old password's login response carries code "1001007" instead of a
        // successful login.
        assertEquals("1001007", field(serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1"), "code"));
    }

    @Test
    public void feedbackIsMailedOverSmtp() throws Exception {
        // dynamicPort lets GreenMail choose the port, which is read back below into the mail
        // params.
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.setUser("sender@mail.example", "sender@mail.example", "mailpw");
        smtp.start();
        try {
            // These fields are set before mineTab because mineTab saves the same param object, so
            // they are saved with the login.
            LocalParam param = ParamStore.getInstance().getParam();
            param.mMailHost = "127.0.0.1";
            param.mMailPort = smtp.getSmtp().getPort();
            param.mMailSender = "sender@mail.example";
            param.mMailPassword = "mailpw";
            mineTab();
            Activity feedback = open(main, R.id.user_feedback_rl);
            type(feedback, R.id.feedback_content_et, "The map is slow");
            type(feedback, R.id.feeback_contact_details_et, "alice@mail.example");
            feedback.findViewById(R.id.right_tv).performClick();
            waitFor(feedback::isFinishing);
            assertEquals(feedback.getString(R.string.feedback_success), toast());
            // Waits up to five seconds for exactly one message. Its recipient is a fixed address
            // the test does not configure, and the body must carry the phone, the contact detail
            // and the text.
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            javax.mail.internet.MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("feedback@vendor.example", mail.getAllRecipients()[0].toString());
            String body = String.valueOf(mail.getContent());
            assertTrue(body, body.contains(PHONE) && body.contains("alice@mail.example") && body.contains("The map is slow"));
            // The contact detail entered is remembered in the params for later.
            assertEquals("alice@mail.example", ParamStore.getInstance().getParam().mFeedbackContact);
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void versionIsShown() throws Exception {
        mineTab();
        // The tab shows the version with a V prefix, while the version screen shows the bare
        // number.
        assertEquals("V1.0", text(main, R.id.cur_version_tv));
        Activity version = open(main, R.id.user_version_rl);
        assertEquals(MineVersionActivity.class, version.getClass());
        assertEquals("1.0", text(version, R.id.version_tv));
    }

    @Test
    public void anUpgradeFoundAtStartIsOfferedAndHandedToTheInstaller() throws Exception {
        // the upgrade FTP (the user and password UpgradeManager names) holds a newer version's file
        File home = tmp.newFolder("upgrade");
        try (FileOutputStream out = new FileOutputStream(new File(home, "upgradeIinfo.xml"))) {
            out.write(("<upgrade><version v=\"1.1\"/><en>Faster maps</en><cn>地图更快</cn><date>2024-05-01</date>"
                    + "<previous><version v=\"1.0\"/><en>First</en><cn>首版</cn><date>2024-01-01</date></previous></upgrade>")
                    .getBytes("UTF-8"));
        }
        // A seeded Random makes the 30000 bytes the same on every run; they are compared byte for
        // byte after download.
        byte[] apk = new byte[30000];
        new Random(5).nextBytes(apk);
        Files.write(new File(home, "mrec.apk").toPath(), apk);
        StubFtpServer upgrades = new StubFtpServer(home, "ftpuser", "<FTP_PASSWORD>", 0);
        try {
            // The port the stub server reports is stored before launch so the app's upgrade check
            // connects to it.
            ParamStore.getInstance().getParam().mUpgradeServerPort = upgrades.getPort();
            MainPresenter.initialSyncPending = true; // the check a process makes once, when the network is up
            // A sticky broadcast is delivered to any receiver registered later, so the app sees
            // the network come up when it registers at launch.
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            mineTab();
            // The new-version marker turns visible once the check has found the newer file.
            waitFor(() -> main.findViewById(R.id.newVersion_tv).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.user_version_rl).performClick();
            // The offer dialog must end with the newest version's Chinese notes, not those of the
            // previous version.
            assertTrue(dialogText(), dialogText().endsWith("\n地图更快"));
            clickDialog(R.id.sure_bt);

            // Confirming downloads the apk and hands it to the installer. The view intent carries
            // the package-archive type and a FileProvider URI, and the downloaded file in the FTP
            // directory must equal the served bytes.
            Intent install = waitForStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.zenlalio.mrec.fileProvider", install.getData().getAuthority());
            assertEquals("mrec.apk", install.getData().getLastPathSegment());
            assertArrayEquals(apk, Files.readAllBytes(new File(Constants.getFtpDir(), "mrec.apk").toPath()));
        } finally {
            upgrades.stop();
        }
    }

    @Test
    public void everyHelpPageOpens() throws Exception {
        mineTab();
        Activity help = open(main, R.id.help_rl);
        assertEquals(HelpActivity.class, help.getClass());
        // Each of these rows on the help screen must open a page; the workbench row opens its own
        // sub-list, checked next.
        int[] rows = {R.id.help_preview_tv, R.id.help_communication_tv, R.id.help_mine_tv, R.id.help_register_account_rl,
                R.id.help_login_app_rl, R.id.help_personal_rl, R.id.help_logout_rl};
        for (int row : rows) {
            assertHelpPageOpens(open(help, row));
        }
        Activity workench = open(help, R.id.help_workench_tv);
        assertEquals(WorkenchHelpActivity.class, workench.getClass());
        for (int row : new int[] {R.id.help_my_unit_rl, R.id.help_dataonline_rl, R.id.help_remark_rl, R.id.help_schedule_rl}) {
            assertHelpPageOpens(open(workench, row));
        }
    }

    /**
     * Checks that the page loaded a non-empty path under the asset URL prefix. AssetManager.open
     * throws for an absent asset, so the test fails if the page points nowhere.
     */
    private void assertHelpPageOpens(Activity page) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix) && url.length() > prefix.length());
        app.getAssets().open(url.substring(prefix.length())).close();
    }

    @Test
    public void notificationSettingsAreSaved() throws Exception {
        mineTab();
        Activity notif = open(open(main, R.id.user_set_rl), R.id.new_msg_notif_rl);
        // New-message notification starts enabled.
        assertTrue(ParamStore.getInstance().getParam().mNewMsgNotif);
        notif.findViewById(R.id.newMsgNotif_tb).findViewById(R.id.layout).performClick();
        // Advances the main looper one second so posted and delayed work from the toggle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reloading from storage shows the change was persisted, not only held in memory. The
        // sound setting stays on.
        ParamStore.getInstance().load(app);
        assertFalse(ParamStore.getInstance().getParam().mNewMsgNotif);
        assertTrue(ParamStore.getInstance().getParam().mNotifSound);
    }

    @Test
    public void myQrCodeCarriesTheUnit() throws Exception {
        mineTab();
        Activity qr = open(open(main, R.id.myinfo_rl), R.id.myQrcode_rl);
        // The QR bitmap's pixels are decoded with ZXing.
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The decoded text must carry the customer id followed by "&". Because the id must also be
        // non-empty, the check cannot pass on an empty "customerid=&".
        assertTrue(text, text.contains("customerid=" + ParamStore.getInstance().getParam().mCustomerId + "&"));
        assertFalse(ParamStore.getInstance().getParam().mCustomerId.isEmpty());
    }
}
