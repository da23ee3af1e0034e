/*
 * Tests punching in and out on the work-clock screen. The device clock is moved by shifting the
 * default time zone, location fixes arrive as BDLocation events posted on EventBus, and the
 * location providers are switched through the shadow LocationManager. The first test punches
 * through the screen and reads the day back from DailyPunchCache and from the punch-record list.
 * The second calls WorkClockPresenter.savePunch directly, and the third covers the detour through
 * the location settings. Tests that change the zone rely on restoreZone to put back the default
 * captured when the test instance was built.
 */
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.DailyPunch;
import com.zenlalio.mrec.database.greendao.b.DailyPunchCache;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;
import com.zenlalio.mrec.ui.view.popmenu.DropPopLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WorkClockActivityTest extends WorkenchTabTest {

    /**
     * Switches both the GPS and the network provider together, so the screen sees location as
     * wholly on or wholly off.
     */
    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Read when the test instance is created, before any clockAt call, so it holds the zone the
     * run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The phone's clock reads this hour of the current day: punches before noon check in, later ones out. */
    private static void clockAt(int hour) {
        // The offset is the wanted hour minus the current UTC time of day, so local time reads
        // exactly that hour now. For example, with UTC at 14:30 (52,200,000 ms) and hour 6, the
        // offset is 21,600,000 - 52,200,000 = -30,600,000 ms, or -8.5 h, which gives 06:00. The
        // local date stays the UTC date, and the offset is always under a day, so it fits the int
        // cast.
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600_000L - System.currentTimeMillis() % 86_400_000L), "test"));
    }

    private Activity openWorkClock() throws Exception {
        registerAdmin();
        openWorkbench();
        return openTile("6");
    }

    /**
     * Posts a GPS-type fix with only latitude and longitude set, which the screen receives as it
     * would a fix from the location service.
     */
    private static void fix(double latitude, double longitude) {
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        EventBus.getDefault().post(location);
    }

    /**
     * Today's DailyPunch, keyed by the day formatted in the current default zone, so it follows
     * clockAt; null when nothing was stored for that day.
     */
    private static DailyPunch today() {
        return DailyPunchCache.getInstance().findByDay(null, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Test
    public void punchesInRangeAreStoredAndListedAndOneOutOfRangeIsNot() throws Exception {
        clockAt(6);
        location(true);
        Activity clock = openWorkClock();
        TextView distance = clock.findViewById(R.id.distance_tv);

        fix(22.5600, 113.9632); // about 1.8 km north of the workplace
        // A four-digit distance in the text shows the far fix was taken; punching then stores
        // nothing and leaves the map visible.
        waitFor(() -> distance.getText().toString().matches("\\D*\\d{4}\\D*"));
        clock.findViewById(R.id.arriver_bt).performClick();
        assertNull(today());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.mapview).getVisibility());

        fix(22.543754, 113.963166);
        // Once the fix is close enough, the distance label becomes the workclock_hint text and the
        // positioning-ok panel shows.
        waitFor(() -> clock.getString(R.string.workclock_hint).equals(distance.getText().toString()));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.positioningOk_rl).getVisibility());
        assertEquals(clock.getString(R.string.Check_in), ((TextView) clock.findViewById(R.id.check_in_tv)).getText().toString());
        clock.findViewById(R.id.arriver_bt).performClick();
        assertEquals(clock.getString(R.string.workclock_suc), ShadowToast.getTextOfLatestToast());
        // At 06:00 the punch was a check-in; moving the clock to 18:00 makes the next one a
        // check-out.
        clockAt(18);
        clock.findViewById(R.id.arriver_bt).performClick();

        // the menu's punch record lists the day's punches
        clock.findViewById(R.id.right_tv).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ListView) ((DropPopLayout) menu.getContentView()).getContainerLayout().getChildAt(0)).performItemClick(null, 0, 0);
        ListView records = startNext().findViewById(R.id.punch_record_lv);
        waitFor(() -> records.getAdapter().getCount() == 2);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Records are listed as label, day and hour, so the 06: and 18: prefixes confirm that each
        // punch kept the clock time it was made at.
        assertTrue(records.getAdapter().getItem(0).toString().startsWith(clock.getString(R.string.Check_in) + " " + day + " 06:"));
        assertTrue(records.getAdapter().getItem(1).toString().startsWith(clock.getString(R.string.Check_out) + " " + day + " 18:"));
        // the punch keeps its day in date; the fix carried no address, so none is stored
        assertEquals(day, today().getPunches().get(0).date);
        assertNull(today().getPunches().get(0).address);
    }

    @Test
    public void punchesInAndOutShareTheDayAndARepeatReplacesTheEarlierOne() {
        // GregorianCalendar counts months from 0, so 2 is March: three punches fall on 2020-03-07
        // and one on 2020-03-08.
        WorkClockPresenter<WorkClockView> presenter = new WorkClockPresenter<>();
        presenter.savePunch(new GregorianCalendar(2020, 2, 7, 8, 55).getTime(), 0, 22.5, 113.9);
        presenter.savePunch(new GregorianCalendar(2020, 2, 7, 17, 30).getTime(), 1, 22.5, 113.9);
        // A second record 0 on the same day, later and at latitude 22.6.
        presenter.savePunch(new GregorianCalendar(2020, 2, 7, 9, 5).getTime(), 0, 22.6, 113.9);
        presenter.savePunch(new GregorianCalendar(2020, 2, 8, 9, 0).getTime(), 0, 22.5, 113.9);

        DailyPunch day = DailyPunchCache.getInstance().findByDay(null, "2020-03-07");
        // There are still two entries for the 7th, and index 0 holds record 0 with the repeat's
        // latitude 22.6, so the repeat replaced the 08:55 punch instead of adding a third; the 8th
        // keeps its own single punch.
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
        // With both providers off, opening the screen first sends the user to the location-source
        // settings, started for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // Cancelling the settings while location is still off finishes the work clock and shows
        // the gps_req toast.
        shadowOf(clock).receiveResult(shadowOf(clock).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(clock.isFinishing());
        assertEquals(clock.getString(R.string.gps_req), ShadowToast.getTextOfLatestToast());
    }
}
