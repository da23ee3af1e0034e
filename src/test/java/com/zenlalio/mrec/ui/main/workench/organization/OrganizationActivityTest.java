/*
 * Drives the unit screens from the admin's side. Helpers first set up join requests, members and
 * groups by calling the platform directly through serverCall. Each test then opens the workbench
 * tile, waits until ContactsStore holds the named contacts, and clicks through
 * OrganizationActivity, ApplyInfoActivity, ManagerUnitActivity and CreateGroupActivity. Assertions
 * check both the local contacts and the platform's own JSON listings, so a change has to reach
 * both sides. Rows are found by their name_tv text among the attached RecyclerView children, and
 * menu entries by their position in the latest popup's ListView.
 */
package com.zenlalio.mrec.ui.main.workench.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.main.workench.WorkenchTabTest;
import com.zenlalio.mrec.ui.main.workench.organization.apply.ApplyInfoActivity;
import com.zenlalio.mrec.ui.main.workench.organization.manager.ManagerUnitActivity;
import com.zenlalio.mrec.ui.main.workench.organization.manager.create.CreateGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The unit's join requests, groups and members, against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationActivityTest extends WorkenchTabTest {
    /**
     * Mobile numbers of the two applicants; the assertions search the platform's JSON and the
     * contacts for these exact strings.
     */
    private static final String ALICE = "13900000002", BOB = "13900000003";

    /**
     * Registers a user under this mobile with groupNo set to the admin's unitNumber and a remark,
     * which leaves one pending join request for the unit.
     */
    private void apply(String mobile) throws Exception {
        serverCall("r=mobile/register&mobileNo=" + mobile + "&pwd=p1&roleType=2&groupNo=" + unitNumber + "&remark=hi");
    }

    /**
     * Calls apply and then ApproveGroup with status 2 for the same mobile under the admin's token,
     * so the user is already in the unit before any screen opens.
     */
    private void member(String mobile) throws Exception {
        apply(mobile);
        serverCall("r=mobile/ApproveGroup&token=" + token + "&groupNo=" + unitNumber + "&status=2&mobileNo=" + mobile);
    }

    /**
     * Raw JSON of the first page of up to 50 users; the tests only search it as text, so any user
     * past the first 50 would not be seen.
     */
    private String users() throws Exception {
        return serverCall("r=mobile/getusers&token=" + token + "&limit=50&page=1");
    }

    /**
     * Same paging as users: the first 50 groups as raw JSON text.
     */
    private String groups() throws Exception {
        return serverCall("r=mobile/getgroups&token=" + token + "&limit=50&page=1");
    }

    /**
     * Linear search of the cached contacts by short or full name that returns the first match or
     * null, so waitFor can use it both to wait for arrival and to wait for removal.
     */
    private static ContactsBean.DataBeanX.DataBean contact(String name) {
        for (ContactsBean.DataBeanX.DataBean c : ContactsStore.getInstance().contacts) {
            if (name.equals(c.getName()) || name.equals(c.getFull_name())) {
                return c;
            }
        }
        return null;
    }

    /** The start loads the unit's contacts; then "my unit" on the workbench opens the unit. */
    private OrganizationActivity openUnit(String... waitForContacts) throws Exception {
        openWorkbench();
        // Each name must be in ContactsStore before the tile is opened, since later steps look up
        // rows and contacts by these names.
        for (String name : waitForContacts) {
            waitFor(() -> contact(name) != null);
        }
        return (OrganizationActivity) openTile("8");
    }

    /**
     * Opens the unit, clicks its member-management entry and returns the activity that click
     * started.
     */
    private ManagerUnitActivity openManager(String... waitForContacts) throws Exception {
        openUnit(waitForContacts).findViewById(R.id.manager_members_tv).performClick();
        return (ManagerUnitActivity) startNext();
    }

    /**
     * Only children currently attached to the RecyclerView are searched, so the wanted row has to
     * be laid out; a missing name fails the test with an AssertionError instead of returning null.
     */
    private static View row(Activity screen, int listId, String name) {
        RecyclerView list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name_tv);
            if (name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search of the view tree for the first ListView, returning null when there is
     * none, so the popup may wrap its list at any depth.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a row's manager menu and picks an entry of it. */
    private void pickFromMenu(ManagerUnitActivity manager, String name, int entry) {
        row(manager, R.id.manager_unit_rv, name).findViewById(R.id.manager_menu_iv).performClick();
        // The popup's list is clicked by position with a null view and id 0, so entry numbers
        // follow the menu of that row's kind: in the tests below, entry 0 moves a member but
        // deletes a group.
        listIn(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, entry, 0);
    }

    @Test
    public void theAdminApprovesOneRequestAndRejectsAnother() throws Exception {
        registerAdmin();
        apply(ALICE);
        apply(BOB);
        OrganizationActivity unit = openUnit("unit");
        // Waits until both requests are in Constants.getApplyGroups; the count then steps down
        // from 2 to 1 after accepting and to 0 after rejecting.
        waitFor(() -> Constants.getApplyGroups().size() == 2);
        unit.findViewById(R.id.right_tv).performClick();
        ApplyInfoActivity requests = (ApplyInfoActivity) startNext();
        RecyclerView list = requests.findViewById(R.id.apply_rv);

        // Row 0 is ALICE, the first applicant, as the next assertions show; once she is accepted
        // the list shifts, so row 0 is BOB for the reject below.
        list.getChildAt(0).findViewById(R.id.accept_btn).performClick();
        waitFor(() -> Constants.getApplyGroups().size() == 1);
        // Acceptance also puts her into the local contacts, where her mobile serves as the name
        // looked up.
        assertEquals(ALICE, contact(ALICE).getUser_mobile());
        list.getChildAt(0).findViewById(R.id.reject_btn).performClick();
        waitFor(() -> Constants.getApplyGroups().isEmpty());

        // The platform lists only the accepted user, and the rejected one is gone from its pending
        // requests as well.
        assertTrue(users().contains(ALICE));
        assertFalse(users().contains(BOB));
        assertFalse(serverCall("r=mobile/getApplyGroup&token=" + token).contains(BOB));
    }

    @Test
    public void theAdminCreatesAGroupInTheUnit() throws Exception {
        registerAdmin();
        ManagerUnitActivity manager = openManager("unit");
        manager.findViewById(R.id.createGroup_tv).performClick();
        CreateGroupActivity create = (CreateGroupActivity) startNext();
        ((EditText) create.findViewById(R.id.create_group_et)).setText("north");
        create.findViewById(R.id.right_tv).performClick();

        // Submitting finishes the screen with RESULT_OK; the group then shows on the platform and
        // as a contact whose parent_id is the unit contact's id.
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(groups().contains("\"name\":\"north\""));
        assertEquals(contact("unit").getId(), contact("north").getParent_id());

        // a name with a space and '&' reaches the platform whole (its JSON escapes the '&')
        manager.findViewById(R.id.createGroup_tv).performClick();
        create = (CreateGroupActivity) startNext();
        ((EditText) create.findViewById(R.id.create_group_et)).setText("Team A&B");
        create.findViewById(R.id.right_tv).performClick();
        waitFor(create::isFinishing);
        assertTrue(groups().contains("\"name\":\"Team A\\u0026B\""));
    }

    @Test
    public void theAdminMovesOneMemberToAGroupAndRemovesAnother() throws Exception {
        registerAdmin();
        member(ALICE);
        member(BOB);
        // Creates the group on the platform directly and keeps the id field of the reply, which is
        // compared later with the moved member's group_id.
        String north = field(serverCall("r=mobile/AddGroup&token=" + token + "&groupName=north"), "id");
        ManagerUnitActivity manager = openManager(ALICE, BOB, "north");

        pickFromMenu(manager, ALICE, 0); // move to unit
        // Moving opens a second ManagerUnitActivity as a picker; tapping the group row there
        // performs the move and finishes the picker.
        ManagerUnitActivity picker = (ManagerUnitActivity) startNext();
        row(picker, R.id.manager_unit_rv, "north").performClick();
        waitFor(picker::isFinishing);
        // This text match relies on the platform writing user_mobile, an empty user_avatar and
        // group_id next to each other and in this order.
        assertTrue(users().contains("\"user_mobile\":\"" + ALICE + "\",\"user_avatar\":\"\",\"group_id\":\"" + north + "\""));
        assertEquals(north, contact(ALICE).getGroup_id());

        pickFromMenu(manager, BOB, 1); // remove from the unit, once confirmed
        // Removal goes ahead only once the confirm button of the latest alert dialog is pressed;
        // the contact then disappears locally and from the platform's users.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_bt).performClick();
        waitFor(() -> contact(BOB) == null);
        assertFalse(users().contains(BOB));
    }

    @Test
    public void theAdminDeletesAGroup() throws Exception {
        registerAdmin();
        serverCall("r=mobile/AddGroup&token=" + token + "&groupName=north");
        ManagerUnitActivity manager = openManager("north");

        pickFromMenu(manager, "north", 0);
        waitFor(() -> contact("north") == null);
        assertFalse(groups().contains("north"));
        // After the delete, the manager list holds exactly one item.
        assertEquals(1, ((RecyclerView) manager.findViewById(R.id.manager_unit_rv)).getAdapter().getItemCount()); // the admin
    }
}
