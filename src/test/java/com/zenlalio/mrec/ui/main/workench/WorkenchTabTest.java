package com.zenlalio.mrec.ui.main.workench;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.service.cluster.ClusterService;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.main.MainActivity;

import com.zenlalio.mrec.database.greendao.b.DailyPunchCache;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * A logged-in start as the admin of a unit on the stand-in platform, with the workbench tab shown;
 * each job opens its screen from a tile of the tab.
 */
public abstract class WorkenchTabTest extends LauncherTest {
    protected static final String ADMIN = "13900000001";
    protected MainActivity main;
    protected String token;
    protected String unitNumber;
    private ServiceController<ClusterService> cluster;

    /** The schedule and punch stores outlive a test: each test starts from empty ones. */
    @Before
    public void emptyStores() {
        for (Object row : ScheduleCache.getInstance().loadAll()) {
            ScheduleCache.getInstance().delete(row);
        }
        for (Object row : DailyPunchCache.getInstance().loadAll()) {
            DailyPunchCache.getInstance().delete(row);
        }
    }

    /** Registers the admin and the unit; further state is set up before the start with serverCall. */
    protected void registerAdmin() throws Exception {
        startPlatform(0);
        serverCall("r=mobile/register&mobileNo=" + ADMIN + "&pwd=secret1&roleType=1&remark=unit");
        String login = serverCall("r=mobile/login&mode=1&mobileNo=" + ADMIN + "&pwd=secret1");
        token = field(login, "token");
        unitNumber = field(login, "groupNumber");
    }

    /** Saves the login as the login screen does, starts the app and shows the workbench tab. */
    protected void openWorkbench() throws Exception {
        LocalParam param = ParamStore.getInstance().getParam();
        param.mFirstUse = false;
        param.mLoginType = 0;
        param.mUsername = ADMIN;
        param.mToken = token;
        param.mCustomerId = unitNumber;
        param.mIdentity = 1;
        ParamStore.getInstance().save();
        // an admin's start binds the cluster service
        cluster = Robolectric.buildService(ClusterService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClusterService.class),
                cluster.get().onBind(null));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main = (MainActivity) launch();
        main.findViewById(R.id.main_workench_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tile carrying this menu code and starts the screen it opens. */
    protected Activity openTile(String code) throws Exception {
        RecyclerView tiles = main.findViewById(R.id.workench_cv);
        if (tiles.findViewWithTag(code) == null) { // below the screen: the user scrolls down
            tiles.scrollBy(0, tiles.getHeight());
        }
        tiles.findViewWithTag(code).performClick();
        return startNext();
    }

    protected static String field(String json, String name) {
        return json.replaceAll(".*\"" + name + "\":\"(\\w*)\".*", "$1");
    }

    @After
    @Override
    public void closeAll() throws InterruptedException {
        super.closeAll();
        if (cluster != null) {
            cluster.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
