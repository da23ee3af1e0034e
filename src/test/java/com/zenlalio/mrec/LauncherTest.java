package com.zenlalio.mrec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.service.cluster.ClusterService;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.ui.login.fragment.login.LoginPresenter;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would: the launcher activity from the manifest, then each screen the
 * last one started, against the stand-in platform server on 127.0.0.1.
 */
public abstract class LauncherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubPlatformServer platform;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private ServiceController<ClusterService> clusterService;

    @Before
    public void allowPermissions() {
        // the user allows what the login screen asks for
        shadowOf(app).grantPermissions(LoginPresenter.PERMISSIONS);
    }

    @After
    public void closeAll() throws InterruptedException {
        for (ActivityController<? extends Activity> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // the main screen releases the SIP engine on a thread of its own, and the preview tab's detach
        // (SipCommandSender.rejectCall) may start another after it: neither may outlive the test
        Thread.sleep(100);
        Receiver.releaseEngine();
        // EventBus's main-thread poster stays busy for good if a test ends with its delivery queued
        shadowOf(Looper.getMainLooper()).idle();
        if (clusterService != null) {
            clusterService.destroy();
        }
        if (platform != null) {
            platform.stop();
        }
    }

    /** Starts the platform server and saves its address as the server setting, then restarts the app. */
    protected void startPlatform(int port) throws Exception {
        usePlatform(new StubPlatformServer(port, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, 5060, 8082, 1935));
    }

    protected void usePlatform(StubPlatformServer platform) {
        this.platform = platform;
        ParamStore.getInstance().getParam().mServerHost = platform.getHost();
        ParamStore.getInstance().getParam().mUpgradeServerIP = "127.0.0.1";
        ParamStore.getInstance().save();
        app.onCreate();
    }

    /** A request straight to the platform server, for the state a test starts from. */
    protected String serverCall(String query) throws Exception {
        try (InputStream in = new URL("http://" + platform.getHost() + "?" + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Registers the user at the platform server and logs in there; returns the token. */
    protected String registerAndLogIn(String phone, String password) throws Exception {
        serverCall("r=mobile/register&mobileNo=" + phone + "&pwd=" + password);
        String login = serverCall("r=mobile/login&mode=1&mobileNo=" + phone + "&pwd=" + password);
        return login.replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
    }

    /** A start with a saved login holding this token, the network up as the phone reports it. */
    protected Activity launchLoggedIn(String phone, String token) throws Exception {
        LocalParam param = ParamStore.getInstance().getParam();
        param.mFirstUse = false;
        param.mLoginType = 0;
        param.mUsername = phone;
        param.mToken = token;
        ParamStore.getInstance().save();
        if (param.mIdentity == Constants.IDENTITY.ADMIN.ordinal()) {
            // the cluster service an admin's start binds, created as Android would
            clusterService = Robolectric.buildService(ClusterService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClusterService.class), clusterService.get().onBind(null));
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return launch();
    }

    protected Activity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    /** The controller of the screen a test started last. */
    protected ActivityController<? extends Activity> lastStarted() {
        return controllers.get(controllers.size() - 1);
    }

    /** The screen the app started last, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Activity startNext() throws Exception {
        return start(nextStarted());
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** Waits until the app starts a screen, and returns it without starting it. */
    protected Intent waitForStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }
}
