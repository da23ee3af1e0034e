package com.zenlalio.mrec.ui.main.workench.workclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.DailyPunch;
import com.zenlalio.mrec.database.greendao.a.PunchRecord;
import com.zenlalio.mrec.database.greendao.b.DailyPunchCache;
import com.zenlalio.mrec.ui.main.workench.WorkenchFragment;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class WorkClockActivityTest extends WorkenchTabTest {

    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** No tile carries the work clock's menu code 6: the tab's own routing opens it. */
    private Activity openWorkClock() throws Exception {
        registerAdmin();
        openWorkbench();
        View entry = new View(main);
        entry.setTag("6");
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkenchFragment) {
                ((WorkenchFragment) f).onItemClick(entry);
            }
        }
        return startNext();
    }

    private static void fix(double latitude, double longitude) {
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        EventBus.getDefault().post(location);
    }

    private static DailyPunch today() {
        return DailyPunchCache.getInstance().findByDay(null, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Test
    public void aPunchInRangeIsStoredForTheDayAndOneOutOfRangeIsNot() throws Exception {
        location(true);
        Activity clock = openWorkClock();
        TextView distance = clock.findViewById(R.id.distance_tv);

        fix(22.5600, 113.9632); // about 1.8 km north of the workplace
        waitFor(() -> distance.getText().toString().matches("\\D*\\d{4}\\D*"));
        clock.findViewById(R.id.arriver_bt).performClick();
        assertNull(today());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.mapview).getVisibility());

        fix(22.543754, 113.963166);
        waitFor(() -> clock.getString(R.string.workclock_hint).equals(distance.getText().toString()));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.positioningOk_rl).getVisibility());
        boolean morning = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        assertEquals(clock.getString(morning ? R.string.Check_in : R.string.Check_out),
                ((TextView) clock.findViewById(R.id.check_in_tv)).getText().toString());
        clock.findViewById(R.id.arriver_bt).performClick();

        assertEquals(clock.getString(R.string.workclock_suc), ShadowToast.getTextOfLatestToast());
        PunchRecord punch = today().getPunches().get(0);
        assertEquals(morning ? 0 : 1, punch.recordId);
        assertEquals(22.543754, punch.latitude, 1e-9);
        assertEquals(113.963166, punch.longitude, 1e-9);
    }

    @Test
    public void punchesInAndOutShareTheDayAndARepeatReplacesTheEarlierOne() {
        WorkClockPresenter<WorkClockView> presenter = new WorkClockPresenter<>();
        presenter.savePunch(new GregorianCalendar(2020, 2, 7, 8, 55).getTime(), 0, 22.5, 113.9);
        presenter.savePunch(new GregorianCalendar(2020, 2, 7, 17, 30).getTime(), 1, 22.5, 113.9);
        presenter.savePunch(new GregorianCalendar(2020, 2, 7, 9, 5).getTime(), 0, 22.6, 113.9);
        presenter.savePunch(new GregorianCalendar(2020, 2, 8, 9, 0).getTime(), 0, 22.5, 113.9);

        DailyPunch day = DailyPunchCache.getInstance().findByDay(null, "2020-03-07");
        assertEquals(2, day.getPunches().size());
        assertEquals(0, day.getPunches().get(0).recordId);
        assertEquals(22.6, day.getPunches().get(0).latitude, 1e-9);
        assertEquals(1, day.getPunches().get(1).recordId);
        assertEquals(1, DailyPunchCache.getInstance().findByDay(null, "2020-03-08").getPunches().size());
    }

    @Test
    public void withLocationOffTheSettingsOpenAndTheScreenClosesIfItStaysOff() throws Exception {
        location(false);
        Activity clock = openWorkClock();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        shadowOf(clock).receiveResult(shadowOf(clock).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(clock.isFinishing());
        assertEquals(clock.getString(R.string.gps_req), ShadowToast.getTextOfLatestToast());
    }
}
