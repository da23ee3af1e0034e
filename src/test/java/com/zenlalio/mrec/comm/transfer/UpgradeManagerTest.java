/*
 * Writes an upgrade info file and a 300000-byte APK into a temporary folder. It serves them with
 * StubFtpServer, using the user and password read from UpgradeManager's private fields, and points
 * the upgrade address in ParamStore at it. The listener turns info and download callbacks into
 * text lines on a queue. The test then runs checkUpgradeInfo, parses the fetched file with
 * UpgradeVersion, and runs downloadApk, checking the order of codes and the downloaded bytes.
 */
package com.zenlalio.mrec.comm.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.UpgradeVersion;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubFtpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade check and APK download from the upgrade FTP, here a stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    // The upgrade FTP address is a fixed field with no setting: the test points it at loopback.
    private static Object field(Object target, String name, Object value) throws Exception {
        // Reads a private field of UpgradeManager by reflection. A non-null value is written
        // first; null only reads, which is how the credentials are fetched.
        Field f = UpgradeManager.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(target, value);
        return f.get(target);
    }

    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void findsNewerVersionAndDownloadsApkWithProgress() throws Exception {
        File home = tmp.newFolder("upgrade");
        // The info file is named exactly as the manager fetches it, and the same name builds the
        // expected local path.
        Files.write(new File(home, "upgradeIinfo.xml").toPath(), ("<upgrade><version v=\"1.3.0\"/><en>New</en>"
                + "<cn>新</cn><date>2024-05-01</date><previous><version v=\"1.2.0\"/></previous></upgrade>").getBytes("UTF-8"));
        byte[] apk = new byte[300000];
        new Random(3).nextBytes(apk);
        Files.write(new File(home, "mrec.apk").toPath(), apk);

        UpgradeManager manager = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port, which is then copied into ParamStore so the manager connects
        // to this server.
        StubFtpServer server = new StubFtpServer(home, (String) field(manager, "user", null),
                (String) field(manager, "password", null), 0);
        ParamStore.getInstance().getParam().mUpgradeServerIP = "127.0.0.1";
        ParamStore.getInstance().getParam().mUpgradeServerPort = server.getPort();
        manager.setListener(new UpgradeManager.UpgradeListener() {
            public void onInfoResult(int code, String info) {
                events.add("info " + code + " " + info);
            }

            public void onDownloadProgress(int code, long downSize, long fileSize, int percent, String fileName) {
                // Code -5 carries running progress, and of it only whole multiples of 50 percent
                // are kept. The 50 line omits byte counts, which depend on how the transfer is
                // chunked.
                if (code != -5 || percent % 50 == 0) {
                    events.add("apk " + code + " " + percent + (percent == 50 ? "" : " " + downSize + "/" + fileSize));
                }
            }
        });
        try {
            // The info file is saved locally under Constants.getFtpDir, and that local path is the
            // text each info callback carries.
            String info = Constants.getFtpDir() + "upgradeIinfo.xml";
            manager.checkUpgradeInfo();
            // A -2 report comes first and a 0 report follows, both naming the local path.
            assertEquals("info -2 " + info, next());
            assertEquals("info 0 " + info, next());
            UpgradeVersion version = UpgradeVersion.getInstance();
            version.setData(new String(Files.readAllBytes(new File(info).toPath()), "UTF-8"));
            assertEquals("新", version.mCnContent);
            // 1.2.0 is below the fetched 1.3.0, so an upgrade is offered.
            assertTrue(version.checkVersion("1.2.0"));

            manager.downloadApk();
            // Expected order: -2 at start with sizes -1, then -5 at 50 and at 100 with full byte
            // counts, then 0 with sizes -1 again.
            assertEquals("apk -2 0 -1/-1", next());
            assertEquals("apk -5 50", next());
            assertEquals("apk -5 100 300000/300000", next());
            assertEquals("apk 0 100 -1/-1", next());
            // The downloaded APK stays under the name with ".tmp" appended in the FTP folder, and
            // it matches the served bytes exactly.
            assertArrayEquals(apk, Files.readAllBytes(new File(Constants.getFtpDir() + "mrec.apk.tmp").toPath()));
        } finally {
            // Runs in finally so that a failed assertion still releases the singleton manager and
            // stops the server.
            manager.release();
            server.stop();
        }
    }
}
