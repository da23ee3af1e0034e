package com.zenlalio.mrec.ysip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.zenlalio.mrec.comm.cmdparser.CmdTag;
import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.database.SipLocalParam;
import com.zenlalio.mrec.ysip.event.CallStateEvent;
import com.zenlalio.mrec.ysip.event.SipEvents;
import com.zenlalio.mrec.ysip.sip.sipua.ui.LoopAlarm;
import com.zenlalio.mrec.ysip.sip.sipua.ui.OneShotAlarm2;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SIP engine from Receiver.startEngine against the stand-in platform on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {
    /**
     * Used as the SIP username and as the DeviceID that commands and reports must carry.
     */
    private static final String USER = "34020000001320000001";
    /**
     * Filled by the EventBus subscriber methods and drained by next, which blocks the test thread
     * until an event arrives.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private StubSipPlatform platform;

    @Subscribe
    public void onEvent(CallStateEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(SipEvents e) {
        events.add(e);
    }

    /**
     * The platform is built to accept "secret", so any other password makes registration fail;
     * expires is handed to platform.setExpires.
     */
    private void start(String password, int expires) throws Exception {
        platform = new StubSipPlatform(USER, "secret");
        platform.setExpires(expires);
        SipLocalParam param = DatabaseManager.getInstance().getParam();
        param.mServerIP = "127.0.0.1";
        param.mServerPort = platform.getPort();
        param.mServerUsername = USER;
        param.mServerPassword = password;
        // Subscribing before startEngine means events posted during startup are not missed.
        EventBus.getDefault().register(this);
        Receiver.startEngine(RuntimeEnvironment.getApplication());
    }

    private void registered() throws Exception {
        start("secret", 3600);
        assertNotNull(platform.await("REGISTER 200", 5000));
        // The login flag may lag behind the platform's 200, so it is polled up to 500 times at 20
        // ms, 10 s in all; the loop ends without failing, and callers assert the flag themselves.
        for (int i = 0; i < 500 && !SystemUtils.isSipLogin(); i++) {
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T next(Class<T> type) throws InterruptedException {
        // Each poll waits up to 5 s; events of other types are taken off the queue and dropped, so
        // a later next for that type cannot see them.
        for (Object e; (e = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(e)) {
                return (T) e;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @After
    public void tearDown() {
        Receiver.releaseEngine();
        EventBus.getDefault().unregister(this);
        platform.close();
    }

    @Test
    public void registersWithDigest() throws Exception {
        registered();
        assertTrue(SystemUtils.isSipLogin());
        assertTrue(Receiver.getUserAgent(null).isRegistered());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        start("wrong", 3600);
        // A wrong password gets a 403 and leaves both the login flag and the user agent
        // unregistered.
        assertNotNull(platform.await("REGISTER 403", 5000));
        assertFalse(SystemUtils.isSipLogin());
        assertFalse(Receiver.getUserAgent(null).isRegistered());
    }

    @Test
    public void reRegistersAndKeepsAlive() throws Exception {
        start("secret", 60);
        assertNotNull(platform.await("REGISTER 200", 5000));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Firing LoopAlarm must produce a Keepalive MESSAGE, and firing OneShotAlarm2 must produce
        // a fresh REGISTER answered with 200.
        fire(alarms, LoopAlarm.class.getName());
        assertTrue(platform.await("MESSAGE", 5000).contains("<CmdType>Keepalive</CmdType>"));
        fire(alarms, OneShotAlarm2.class.getName());
        assertNotNull(platform.await("REGISTER 200", 5000));
    }

    private void fire(ShadowAlarmManager alarms, String receiver) throws InterruptedException {
        for (int i = 0; i < 500; i++, Thread.sleep(20)) { // the alarms are set once the 200 is taken
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Alarms are matched by the class named in their PendingIntent's saved intent;
                // idling the main looper lets the receiver run before fire returns.
                if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver)) {
                    alarms.fireAlarm(alarm);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    /**
     * Wraps body in a DeviceControl envelope with SN 17 and this device's ID, sends it from the
     * platform, and returns the next MESSAGE the platform receives, which is taken as the device's
     * reply.
     */
    private String command(String body) throws Exception {
        platform.sendMessage("<?xml version=\"1.0\"?>\n<Control>\n<CmdType>DeviceControl</CmdType>\n<SN>17</SN>\n<DeviceID>"
                + USER + "</DeviceID>\n" + body + "\n</Control>\n");
        return platform.await("MESSAGE", 5000);
    }

    @Test
    public void answersEachCommandKind() throws Exception {
        registered();
        String reply = command("<RecordCmd>Record</RecordCmd>");
        // The reply must echo the CmdType and SN 17 and report OK, and the record command must
        // also post a SipEvents whose first argument is C_START_RECORD.
        assertTrue(reply, reply.contains("<CmdType>DeviceControl</CmdType>") && reply.contains("<SN>17</SN>") && reply.contains("<Result>OK</Result>"));
        assertEquals(CmdTag.C_START_RECORD, next(SipEvents.class).args[0]);
        assertTrue(command("<Query><CmdType>Catalog</CmdType></Query>").contains("<Name>IPC</Name>"));
        assertTrue(command("<Query><CmdType>DeviceInfo</CmdType></Query>").contains("<Model>YL-T001</Model>"));
        assertTrue(command("<Query><CmdType>DeviceStatus</CmdType></Query>").contains("<Online>ONLINE</Online>"));

        // Messages with these roots surface as SipEvents: one typed "groups" with the gtid as its
        // first argument, and one typed "msgServerUrl" with the URL as its first argument.
        platform.sendMessage("<groups><groupInfo gtid=\"g1\" ip=\"127.0.0.1\" port=\"7000\" status=\"1\"/><devices><device id=\"9\" name=\"A\"/></devices></groups>");
        SipEvents groups = next(SipEvents.class);
        assertEquals("groups", groups.type);
        assertEquals("g1", groups.args[0]);
        platform.sendMessage("<Notify><CmdType>MsgServer</CmdType><url>http://127.0.0.1:8080/msg</url></Notify>");
        SipEvents url = next(SipEvents.class);
        assertEquals("msgServerUrl", url.type);
        assertEquals("http://127.0.0.1:8080/msg", url.args[0]);
    }

    @Test
    public void reportsStatusAndLocation() throws Exception {
        registered();
        // With these arguments, the report must carry Battery 80, VideoRecord 1 and the device ID.
        SipCommandSender.getInstance().sendDeviceStatus(80, true, false, false);
        String status = platform.await("MESSAGE", 5000);
        assertTrue(status, status.contains("<CmdType>DevStatus</CmdType>") && status.contains("<Battery>80</Battery>")
                && status.contains("<VideoRecord>1</VideoRecord>") && status.contains("<DeviceID>" + USER + "</DeviceID>"));
        // The location report carries the longitude and latitude strings exactly as they were
        // passed.
        SipCommandSender.getInstance().sendLocationInfo(RuntimeEnvironment.getApplication(), "22.56", "113.25", "0", 4, "1", "0.0", "0");
        String location = platform.await("MESSAGE", 5000);
        assertTrue(location, location.contains("<CmdType>LocationInfo</CmdType>") && location.contains("113.25") && location.contains("22.56"));
    }

    /**
     * Installs a back-camera parameter set holding the single preview size 1280X720 and sets
     * mVideoRes to 0; both call tests do this after registering and before any INVITE.
     */
    private void mediaParams() {
        YCameraParam camera = new YCameraParam();
        camera.mSupportPreviewSizes.add("1280X720");
        ParamStore.getInstance().getParam().yCameraParamBack = camera;
        ParamStore.getInstance().getParam().mVideoRes = 0;
    }

    @Test
    public void takesAnIncomingCall() throws Exception {
        registered();
        mediaParams();
        // The platform calls in, and the device must post eventType 1 naming the caller with
        // isAdmin set, then answer the INVITE with a 180 before anything is accepted.
        platform.call("platform", true);
        CallStateEvent ringing = next(CallStateEvent.class);
        assertEquals(1, ringing.eventType);
        assertEquals("platform", ringing.remoteName);
        assertTrue(ringing.isAdmin);
        assertNotNull(platform.await("180 INVITE", 5000));
        // Answering sends a 200 that carries a video media line and moves the call to eventType 3
        // and active; rejectCall on the answered call then hangs up with BYE, and the state
        // returns to 0.
        SipCommandSender.getInstance().answerCall();
        assertTrue(platform.await("200 INVITE", 5000).contains("m=video"));
        assertEquals(3, next(CallStateEvent.class).eventType);
        assertTrue(Receiver.isCallActive());
        SipCommandSender.getInstance().rejectCall();
        assertNotNull(platform.await("BYE", 5000));
        assertEquals(0, next(CallStateEvent.class).eventType);
        assertFalse(Receiver.isCallActive());
    }

    @Test
    public void makesACall() throws Exception {
        registered();
        mediaParams();
        // Here sendMessage places an outgoing call: eventType 2 comes first, the INVITE offers
        // audio only, and once the platform sees the ACK the state becomes 3.
        SipCommandSender.getInstance().sendMessage("platform", true);
        assertEquals(2, next(CallStateEvent.class).eventType);
        String invite = platform.await("INVITE", 5000);
        assertTrue(invite, invite.contains("m=audio") && !invite.contains("m=video"));
        assertNotNull(platform.await("ACK", 5000));
        assertEquals(3, next(CallStateEvent.class).eventType);
        // When the platform hangs up, the ended event has eventType 0 and isLocal set to true.
        platform.hangUp();
        CallStateEvent ended = next(CallStateEvent.class);
        assertEquals(0, ended.eventType);
        assertTrue(ended.isLocal);
    }
}
