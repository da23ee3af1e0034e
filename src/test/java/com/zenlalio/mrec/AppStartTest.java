/*
 * Starts local FTP, SIP and platform servers and points the app at the platform server. It then
 * launches the launcher activity and follows each finishing screen to the one that stays, expected
 * to be SelectRegisterActivity. The screen and the dialog showing over it are drawn into one
 * bitmap saved as target/start.png. Their view trees are written as indented text to
 * target/start-views.txt. tmp, usePlatform, launch and startNext come from LauncherTest.
 */
package com.zenlalio.mrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenlalio.mrec.stub.StubFtpServer;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.ui.login.select.SelectRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (see the README): the stand-in servers up on 127.0.0.1, the app's server
 * setting pointed at the platform server, then the launcher activity the manifest names and each
 * screen it opens until one stays. What that screen shows goes to target/start.png and, as a view
 * tree, to target/start-views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends LauncherTest {

    @Test
    public void start() throws Exception {
        File ftpHome = tmp.newFolder("ftp");
        StubFtpServer ftp = new StubFtpServer(ftpHome, "ftpuser", "ftppass", 0);
        StubSipPlatform sip = new StubSipPlatform("13800138000", "13800138000");
        try {
            // The ports the FTP and SIP servers actually bound are handed to the platform server.
            usePlatform(new StubPlatformServer(0, ftpHome, "ftpuser", "ftppass", ftp.getPort(), 0, sip.getPort(), 0, 0));
            Activity screen = launch();
            // A finishing screen has handed off to another one, so the loop keeps following until
            // a screen stays open.
            while (screen.isFinishing()) {
                screen = startNext();
            }
            // Runs pending main-thread work, such as layout and showing the dialog, before the
            // assertion and the drawing.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SelectRegisterActivity.class, screen.getClass());

            View root = screen.getWindow().getDecorView();
            // createBitmap throws when the width or height is 0, so the root must already be laid
            // out by the idle above.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            root.draw(canvas);
            StringBuilder tree = new StringBuilder();
            dump(root, "", tree);
            // the first-use agreement shows over the screen
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View dialogRoot = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen. At w360dp-h640dp-xhdpi the root is 720x1280 px, so
            // a 600x400 dialog is shifted by (60, 440).
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            // The dialog's tree is appended after the screen's tree in the same text.
            dump(dialogRoot, "", tree);

            // This resolves against the working directory and does nothing if the folder already
            // exists.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter out = new PrintWriter("target/start-views.txt", "UTF-8")) {
                out.print(tree);
            }
        } finally {
            // Runs even when an assertion fails, so the servers do not outlive the test.
            sip.close();
            ftp.stop();
        }
    }

    /**
     * Writes one line per view, depth first, indented two spaces per level. Each line holds the
     * class name, the resource entry name when the id has one, the text of a TextView, and
     * "(hidden)" for a view that is not shown.
     */
    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        // Views without an id have View.NO_ID, which is -1, so they are skipped.
        if (view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                // an id made at run time
            }
        }
        if (view instanceof android.widget.TextView) {
            out.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        }
        // isShown() is false when this view or any ancestor is not VISIBLE or the view is not
        // attached.
        out.append(view.isShown() ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
