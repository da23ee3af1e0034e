/*
 * Starts the app logged in against a platform server. For the call and SOS tests it also uses a
 * StubSipPlatform, whose port the server hands out as the SIP port. The tests check the settings
 * filled from the server, the fall back to login on a bad token, the call screen an incoming call
 * opens, and the SOS alert an EventBus post raises. closeSip runs after each test to close the SIP
 * platform and clear the in-call flag kept by SystemUtils, which would otherwise carry into the
 * next test.
 */
package com.zenlalio.mrec.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.ui.base.SOSActivity;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ui.main.call.YCallActivity;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.main.workench.clustermanager.ClusterManagerActivity;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.database.SipLocalParam;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LauncherTest {
    private static final String PHONE = "13800138000";
    private StubSipPlatform sip;

    @After
    public void closeSip() {
        // Only tests that called startRegistered have a SIP platform to close.
        if (sip != null) {
            sip.close();
            SystemUtils.setInCall(false);
            // Runs the main-thread work posted while closing before the next test starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A logged-in start against the platform server and the stand-in SIP platform, registered there. */
    private Activity startRegistered() throws Exception {
        // Created first so its port can go to the platform server, which passes it to the app as
        // the SIP port.
        sip = new StubSipPlatform(PHONE, PHONE);
        usePlatform(new StubPlatformServer(0, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, sip.getPort(), 8082, 1935));
        Activity main = launchLoggedIn(PHONE, registerAndLogIn(PHONE, "secret1"));
        // The app's REGISTER must be answered within 5000 ms.
        assertNotNull(sip.await("REGISTER 200", 5000));
        return main;
    }

    @Test
    public void aLoggedInStartGoesToTheTabsAndFillsTheSettings() throws Exception {
        startPlatform(0);
        Activity main = launchLoggedIn(PHONE, registerAndLogIn(PHONE, "secret1"));
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.main_tabs).isShown());

        // devReg, then getDevParams fills the FTP and web settings and the SIP, app and RTMP ones
        SipLocalParam sip = DatabaseManager.getInstance().getParam();
        // This local sip is the saved SIP settings and hides the field, which stays null, so
        // closeSip does nothing here. The port turning 5060 marks getDevParams as answered, so the
        // other fields are read only after it.
        waitFor(() -> sip.mServerPort == 5060);
        LocalParam param = ParamStore.getInstance().getParam();
        assertEquals("127.0.0.1", param.mFTPServerIP);
        assertEquals(2121, param.mFTPServerPort);
        assertEquals("ftpuser", param.mFTPServerUsername);
        assertEquals(8081, param.mWebPort);
        assertEquals("127.0.0.1", sip.mServerIP);
        assertEquals(PHONE, sip.mServerUsername);
        assertEquals(8082, sip.mAppPort);
        assertEquals(1935, sip.mRtmpPort);
    }

    @Test
    public void anInvalidTokenSendsTheUserBackToLogin() throws Exception {
        startPlatform(0);
        // "expired" was never issued by the server, so the app's first call with it is rejected.
        Activity main = launchLoggedIn(PHONE, "expired");
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Falling back to login sets the login type to -1.
        assertEquals(-1, ParamStore.getInstance().getParam().mLoginType);
    }

    @Test
    public void theDeviceRegistersWithTheSipPlatformAndAnIncomingCallOpensTheCallScreen() throws Exception {
        startRegistered();
        // The call screen's info must carry a start time above 0, and the in-call flag must be
        // set.
        sip.call("platform", false);
        Intent call = waitForStarted();
        assertEquals(YCallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(((YCallInfo) call.getSerializableExtra(YCallInfo.key)).mStartTime > 0);
        assertTrue(SystemUtils.isInCall());
    }

    @Test
    public void anSosShowsTheUserAndConfirmingOpensTheClusterManagerOnlyForAnOnlineUser() throws Exception {
        // Set before startRegistered so the start runs with the admin identity.
        ParamStore.getInstance().getParam().mIdentity = Constants.IDENTITY.ADMIN.ordinal();
        startRegistered();
        UserBean user = new UserBean();
        user.name = "Unit 7";
        // Posting the user bean on the default EventBus raises the SOS alert, which shows the
        // user's name.
        EventBus.getDefault().post(user);
        Activity alert = start(waitForStarted());
        assertEquals(SOSActivity.class, alert.getClass());
        assertEquals(alert.getString(R.string.dev_sos1, "Unit 7"), ((TextView) alert.findViewById(R.id.tv_sosinfo)).getText().toString());

        alert.findViewById(R.id.sure_bt).performClick();
        // The user is not online, so confirming only shows a toast, closes the alert and starts
        // nothing.
        assertEquals(alert.getString(R.string.user_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isFinishing());
        assertEquals(null, nextStarted());

        // online, while a call rings: the call is rejected and the cluster manager opens on the user
        sip.call("platform", false);
        // Consumes the call screen's start, so the next waitForStarted returns the new SOS alert.
        waitForStarted();
        user.Online = true;
        EventBus.getDefault().post(user);
        alert = start(waitForStarted());
        alert.findViewById(R.id.sure_bt).performClick();
        // Confirming while the call rings rejects it with 486. The cluster manager then opens on
        // the same user, passed under the "data" extra.
        assertNotNull(sip.await("486 INVITE", 5000));
        Intent cluster = nextStarted();
        assertEquals(ClusterManagerActivity.class.getName(), cluster.getComponent().getClassName());
        assertEquals("Unit 7", ((UserBean) cluster.getSerializableExtra("data")).name);
    }
}
