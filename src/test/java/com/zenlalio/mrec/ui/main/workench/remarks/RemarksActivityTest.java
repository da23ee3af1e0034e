/*
 * Checks the remarks screen against the ScheduleCache table. store writes Schedule rows directly,
 * and openRemarks seeds two rows with sortOrder 0 and one with sortOrder 1 before opening the
 * workbench tile. The list shows only the sortOrder 0 rows, newest first, so the tests address
 * rows by position: row 0 is "buy paper" and row 1 is "gate 3 open". Marking, adding, deleting and
 * searching are each checked both in the views and in the stored rows.
 */
package com.zenlalio.mrec.ui.main.workench.remarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;
import com.zenlalio.mrec.ui.main.workench.remarks.search.SearchRemarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemarksActivityTest extends WorkenchTabTest {

    /**
     * Inserts one row whose category holds the remark text, under a fixed weekday string;
     * sortOrder separates the rows the list shows (0) from the row it must leave alone (1).
     */
    private static void store(String text, int sortOrder) {
        Schedule schedule = new Schedule();
        schedule.setCategory(text);
        schedule.setWeekday("2020-03-07 09:00");
        schedule.setSortOrder(sortOrder);
        ScheduleCache.getInstance().insert(schedule);
    }

    /**
     * Categories of every stored row with this sortOrder, in loadAll order; used to check what
     * adding and deleting left in the table.
     */
    private static List<String> stored(int sortOrder) {
        List<String> names = new ArrayList<>();
        for (Object row : ScheduleCache.getInstance().loadAll()) {
            Schedule schedule = (Schedule) row;
            if (schedule.getSortOrder() == sortOrder) {
                names.add(schedule.getCategory());
            }
        }
        return names;
    }

    private RemarksActivity openRemarks() throws Exception {
        store("gate 3 open", 0);
        store("patrol", 1);
        store("buy paper", 0);
        // The rows are stored before login and before the workbench opens, so they are already in
        // the table when the screen first loads.
        registerAdmin();
        openWorkbench();
        return (RemarksActivity) openTile("4");
    }

    @Test
    public void theListShowsRemarksAndAddsOneFromTheDialog() throws Exception {
        RemarksActivity remarks = openRemarks();
        RecyclerView list = remarks.findViewById(R.id.remark_rv);
        // Two items, not three, because the sortOrder 1 row is not listed.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("buy paper", ((TextView) list.getChildAt(0).findViewById(R.id.remark_tv)).getText().toString());

        // marked important in the list, the remark opens in the dialog as important and stays so on submit
        list.getChildAt(0).findViewById(R.id.important_cb).performClick();
        list.getChildAt(0).findViewById(R.id.remark_tv).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((CheckBox) edit.findViewById(R.id.remark_important_cb)).isChecked());
        edit.findViewById(R.id.submit_remark).performClick();
        // Every row's reminder flag must equal whether it is "buy paper", so marking one remark
        // sets the flag on that remark alone, with "patrol" left unmarked too.
        for (Object row : ScheduleCache.getInstance().loadAll()) {
            assertEquals("buy paper".equals(((Schedule) row).getCategory()), ((Schedule) row).isReminder());
        }

        remarks.findViewById(R.id.add_remark_iv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_remark_et)).setText("call the depot");
        dialog.findViewById(R.id.submit_remark).performClick();

        // The new remark lands at row 0 and in the table with sortOrder 0, which makes three such
        // rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("call the depot", ((TextView) list.getChildAt(0).findViewById(R.id.remark_tv)).getText().toString());
        assertEquals(3, stored(0).size());
    }

    @Test
    public void deletingTheSelectedRemarksLeavesTheSchedules() throws Exception {
        RemarksActivity remarks = openRemarks();
        RecyclerView list = remarks.findViewById(R.id.remark_rv);
        // Waits on attached children rather than on the adapter count, because the next line
        // clicks a child view by its index.
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(1).findViewById(R.id.select_remark_cb).performClick(); // "gate 3 open"
        remarks.findViewById(R.id.delete_iv).performClick();

        // Only the checked sortOrder 0 row is deleted, and the sortOrder 1 row is kept, as the
        // assertions below show.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("buy paper"), stored(0));
        assertEquals(List.of("patrol"), stored(1));
    }

    @Test
    public void searchShowsTheRemarksHoldingTheWord() throws Exception {
        RemarksActivity remarks = openRemarks();
        remarks.findViewById(R.id.search_tv).performClick();
        SearchRemarkActivity search = (SearchRemarkActivity) startNext();
        RecyclerView list = search.findViewById(R.id.search_rv);
        TextView count = search.findViewById(R.id.remark_search_tv);
        // Before any input, the count label reads the file_search_result text followed by (2) for
        // the two listed remarks.
        waitFor(() -> (search.getString(R.string.file_search_result) + "(2)").equals(count.getText().toString()));

        ((EditText) search.findViewById(R.id.search_et)).setText("gate");
        // The filter applies with no wait: only "gate 3 open" holds the word.
        assertEquals(1, list.getAdapter().getItemCount());
        search.findViewById(R.id.back_tv).performClick();
        assertEquals(true, search.isFinishing());
    }
}
