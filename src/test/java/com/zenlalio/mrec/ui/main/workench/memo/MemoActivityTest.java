/*
 * Robolectric tests for the memo screen opened from workbench tile "5". Schedules stored in
 * ScheduleCache become calendar marks and per-day lists, and a StubHolidayServer answers the
 * holiday lookup. SearchScheduleActivity deletes schedules by name and returns RESULT_OK so the
 * calendar reloads. Marks are read from the calendar's private schemeDates map, whose keys are
 * dates without dashes. Each test stores its rows before registerAdmin and openWorkbench, so they
 * exist when the screen loads. A sort order of 1 is treated as a schedule and 0 as a remark.
 */
package com.zenlalio.mrec.ui.main.workench.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.stub.StubHolidayServer;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;
import com.zenlalio.mrec.ui.main.workench.memo.search.SearchScheduleActivity;
import com.zenlalio.mrec.utils.DateFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MemoActivityTest extends WorkenchTabTest {
    /**
     * The current minute in the app's own format, fixed when the test object is built; its first
     * ten characters without dashes give today's mark key.
     */
    private final String now = new SimpleDateFormat(DateFormatter.minuteFormat).format(new Date());

    private final Map<String, String> holidays = new HashMap<>();
    private StubHolidayServer holidayApi;

    /** The holiday lookup goes to the stand-in, which answers with the holidays a test gives it. */
    @Before
    public void startHolidayApi() throws Exception {
        holidayApi = new StubHolidayServer(holidays);
        // Saving the server's URL makes the app send its holiday lookup there.
        ParamStore.getInstance().getParam().mHolidayUrl = holidayApi.getUrl();
        ParamStore.getInstance().save();
    }

    @After
    public void stopHolidayApi() {
        holidayApi.stop();
    }

    /**
     * The sort order decides the kind: the tests expect 1 to be listed as a schedule and 0 to be
     * left out as a remark.
     */
    private static void store(String name, String day, int sortOrder) {
        Schedule schedule = new Schedule();
        schedule.setCategory(name);
        schedule.setWeekday(day);
        schedule.setSortOrder(sortOrder);
        ScheduleCache.getInstance().insert(schedule);
    }

    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        for (Object row : ScheduleCache.getInstance().loadAll()) {
            // Each name is put at the front, so the list is the reverse of the order loadAll
            // returns.
            names.add(0, ((Schedule) row).getCategory());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> marks(View calendar) throws Exception {
        Field f = calendar.getClass().getDeclaredField("schemeDates");
        f.setAccessible(true);
        return (Map<String, ?>) f.get(calendar);
    }

    private static com.haibin.calendarview.Calendar day(int year, int month, int day) {
        com.haibin.calendarview.Calendar c = new com.haibin.calendarview.Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    @Test
    public void theCalendarMarksScheduleDaysAndListsTheSelectedDay() throws Exception {
        store("patrol", now, 1);
        store("meeting", "2020-03-07 09:00", 1);
        store("a remark", "2020-03-09 10:00", 0);
        registerAdmin();
        openWorkbench();
        MemoActivity memo = (MemoActivity) openTile("5");
        View calendar = memo.findViewById(R.id.calendarView);
        RecyclerView list = memo.findViewById(R.id.recyclerView);

        // Two items means the section header plus today's single schedule.
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the section header and today's schedule
        String today = now.substring(0, 10).replace("-", "");
        // Only the two schedule days are marked; the remark's day gets no mark.
        assertEquals(new HashSet<>(Arrays.asList(today, "20200307")), marks(calendar).keySet());

        memo.onCalendarSelect(day(2020, 3, 7), true);
        // The title joins year, month and day with the app's localized year, month and day words.
        assertEquals("2020" + memo.getString(R.string.year) + "3" + memo.getString(R.string.month) + "7"
                + memo.getString(R.string.day), ((TextView) memo.findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, memo.findViewById(R.id.content_null_tv).getVisibility());

        memo.onCalendarSelect(day(2020, 3, 9), true); // a remark is not a schedule
        assertEquals(View.VISIBLE, memo.findViewById(R.id.content_null_tv).getVisibility());
        // The empty label is shown and the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theCalendarMarksThisYearsHolidaysAndWorkingDaysOfTheLookup() throws Exception {
        String year = now.substring(0, 4);
        // A day written without zero padding still gets the padded key, so the year plus "-10-1"
        // is marked under the year plus "1001"; type "1" becomes scheme type 3 and "2" becomes 4.
        holidays.put(year + "-10-1", "1");
        holidays.put(year + "-10-10", "2");
        holidays.put("2020-5-1", "1"); // another year's, not asked for
        registerAdmin();
        openWorkbench();
        Map<String, ?> marks = marks(openTile("5").findViewById(R.id.calendarView));

        // Only this year's holidays are asked for, so the entry from another year adds no mark.
        waitFor(() -> marks.size() == 2);
        assertEquals(3, ((com.haibin.calendarview.Calendar) marks.get(year + "1001")).getSchemes().get(0).getType());
        assertEquals(4, ((com.haibin.calendarview.Calendar) marks.get(year + "1010")).getSchemes().get(0).getType());
    }

    @Test
    public void searchFindsSchedulesByNameAndReturnsToTheCalendar() throws Exception {
        store("patrol north", now, 1);
        store("patrol south", "2020-03-07 09:00", 1);
        store("meeting", now, 1);
        store("patrol notes", now, 0);
        registerAdmin();
        openWorkbench();
        MemoActivity memo = (MemoActivity) openTile("5");
        Map<String, ?> marks = marks(memo.findViewById(R.id.calendarView));
        // The past schedule's mark shows that the screen has loaded.
        waitFor(() -> marks.containsKey("20200307"));
        memo.findViewById(R.id.schedule_search_iv).performClick();
        SearchScheduleActivity search = (SearchScheduleActivity) startNext();
        TextView count = search.findViewById(R.id.schedule_search_tv);
        String result = search.getString(R.string.file_search_result);

        // Before any text is typed, the count covers the three schedules, with the remark left
        // out; typing "patrol" narrows it to two.
        waitFor(() -> (result + "(3)").equals(count.getText().toString()));
        ((EditText) search.findViewById(R.id.search_et)).setText("patrol");
        assertEquals(result + "(2)", count.getText().toString());
        RecyclerView list = search.findViewById(R.id.search_recyclerView);
        assertEquals(3, list.getAdapter().getItemCount()); // the section header and two schedules

        list.getChildAt(2).findViewById(R.id.schedule_select_cb).performClick(); // "patrol south"
        search.findViewById(R.id.delete_ll).performClick();
        // Deleting the ticked row leaves the header and one schedule.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Only "patrol south" is gone from the cache, and the remark is still stored.
        assertEquals(Arrays.asList("patrol notes", "meeting", "patrol north"), stored());

        search.findViewById(R.id.back_tv).performClick();
        assertTrue(search.isFinishing());
        // Going back finishes the search screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // back on the calendar, the deleted schedule's day is unmarked and today is marked once per schedule
        shadowOf(memo).receiveResult(shadowOf(memo).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String today = now.substring(0, 10).replace("-", "");
        waitFor(() -> marks.containsKey(today));
        assertEquals(Collections.singleton(today), marks.keySet());
        // Today has one mark holding two schemes, one for each of its remaining schedules.
        assertEquals(2, ((com.haibin.calendarview.Calendar) marks.get(today)).getSchemes().size());
    }
}
