package com.zenlalio.mrec.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.database.SipLocalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LauncherTest {
    private static final String PHONE = "13800138000";

    /** A start with a saved login holding this token, the network up as the phone reports it. */
    private Activity startLoggedIn(String token) throws Exception {
        LocalParam param = ParamStore.getInstance().getParam();
        param.mFirstUse = false;
        param.mLoginType = 0;
        param.mUsername = PHONE;
        param.mToken = token;
        ParamStore.getInstance().save();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return launch();
    }

    @Test
    public void aLoggedInStartGoesToTheTabsAndFillsTheSettings() throws Exception {
        startPlatform(0);
        serverCall("r=mobile/register&mobileNo=" + PHONE + "&pwd=secret1");
        String login = serverCall("r=mobile/login&mode=1&mobileNo=" + PHONE + "&pwd=secret1");
        Activity main = startLoggedIn(login.replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(com.zenlalio.mrec.R.id.main_tabs).isShown());

        // devReg, then getDevParams fills the FTP and web settings and the SIP, app and RTMP ones
        SipLocalParam sip = DatabaseManager.getInstance().getParam();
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
        Activity main = startLoggedIn("expired");
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(-1, ParamStore.getInstance().getParam().mLoginType);
    }
}
