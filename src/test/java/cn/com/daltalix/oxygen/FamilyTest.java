/*
 * Robolectric tests that drive the family-member screens against a backend server that is started
 * before each test and stopped after it. The static helpers chain the navigation: openMain builds
 * the main screen from what the launcher started, openMembers goes on to the member chooser,
 * openList to the editable member list, and openEditor to one member's editor. Each helper takes
 * the previous screen or controller, so tests compose them and MemberFormRulesTest reuses them.
 * Assertions read the result from app-wide state: the signed-in user held by MyApplication_, the
 * preferences written through PreferenceUtils, and the local ORMLite database.
 */
package cn.com.daltalix.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import backend.BackendServer;
import cn.com.daltalix.oxygen.activity.AddFamilyInfoActivity_;
import cn.com.daltalix.oxygen.activity.HelpActivity_;
import cn.com.daltalix.oxygen.activity.LoginActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.activity.ToUpdateUserActivity_;
import cn.com.daltalix.oxygen.activity.UpdateFamilyActivity_;
import cn.com.daltalix.oxygen.activity.UserInfoActivity_;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.view.ConfirmDialog;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

/** Issue 6, jobs 1–5: choose the current member, log out, list, add, edit and delete members. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    private BackendServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main screen, built from the intent the launcher started, kept for its later lifecycle. */
    static ActivityController<MainActivity_> openMain() {
        // Reuses the intent the launcher actually started, so the main screen gets the same extras
        // as in a real start; setup() then carries it through create, start and resume.
        Intent intent = shadowOf(TestSupport.launch()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity_.class, intent).setup();
    }

    /** The row's check mark is showing. */
    private static boolean marked(ListView list, int row) {
        // isShown() is true only when the mark and all of its ancestors are visible, so a row
        // whose mark is hidden returns false. getChildAt counts only the rows on screen, so row 0
        // is the first visible row.
        return list.getChildAt(row).findViewById(R.id.view_family_mark).isShown();
    }

    /** From the main screen's avatar to the member chooser; the main screen goes to the background. */
    static ActivityController<UserInfoActivity_> openMembers(ActivityController<MainActivity_> main) {
        main.get().findViewById(R.id.avatarView).performClick();
        // Pausing and stopping the main screen lets a test later call restart().resume() on it,
        // which runs the refresh done when the screen comes back to the front.
        main.pause().stop();
        return TestSupport.open(main.get());
    }

    /** The member chooser's title opens the member list for editing. */
    private static ToUpdateUserActivity_ openList(ActivityController<UserInfoActivity_> members) {
        members.get().findViewById(R.id.title).performClick();
        return TestSupport.next(members.get());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static UserInfo stored() {
        return MyApplication_.getInstance().getUserInfo();
    }

    /**
     * from is both the screen expected to start the login screen and the context used to read the
     * preferences. Every screen in closed must be finishing, and the stored member_id must be
     * empty.
     */
    private void assertLoggedOut(Activity from, Activity... closed) {
        assertTrue(TestSupport.next(from) instanceof LoginActivity_);
        for (Activity screen : closed) {
            assertTrue(screen.getClass().getSimpleName() + " stays open", screen.isFinishing());
        }
        assertFalse(MyApplication_.getInstance().isLoggedIn());
        assertEquals("", PreferenceUtils.getString(from, "member_id"));
    }

    @Test
    public void chooseCurrentMemberFromMainThenFromHelp() {
        // With "Bob" passed in, the signed-in user has two members: the account's own member in
        // row 0, shown as "ann", and Bob in row 1.
        UserInfo user = TestSupport.signedIn("ann@example.com", "Bob");
        ActivityController<MainActivity_> main = openMain();
        TextView name = main.get().findViewById(R.id.userNameText);
        assertEquals("ann", name.getText().toString());

        UserInfoActivity_ members = openMembers(main).get();
        ListView list = members.findViewById(R.id.lv_member);
        // Runs the queued main-looper work so the list is filled and laid out before its rows are
        // counted.
        TestSupport.idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.view_family_name)).getText().toString());
        assertTrue(marked(list, 0));
        // Clicks position 1, Bob's row, which makes Bob the current member.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.idle();
        assertTrue(marked(list, 1) && !marked(list, 0));
        // "" + mid gives the string form that the member_id preference is compared against.
        String bob = "" + user.usermember.get(1).mid;
        assertEquals(bob, PreferenceUtils.getString(members, "member_id"));
        assertEquals("Bob", PreferenceUtils.getString(members, "CHECK"));

        members.findViewById(R.id.back_button).performClick();
        assertTrue(members.isFinishing());
        // Bringing the main screen back to the front makes it redraw its name from the newly
        // chosen member.
        main.restart().resume();
        // The name shown is the member MainActivity.saveRecord files new records under (member_id).
        assertEquals("Bob", name.getText().toString());

        main.get().findViewById(R.id.homeFab2).performClick();
        HelpActivity_ help = TestSupport.next(main.get());
        help.findViewById(R.id.rl_user_info).performClick();
        // This is a new chooser instance reached through the help screen, so Bob's mark must come
        // from stored state and not from the chooser closed above.
        UserInfoActivity_ again = TestSupport.next(help);
        ListView list2 = again.findViewById(R.id.lv_member);
        TestSupport.idle();
        assertTrue(marked(list2, 1) && !marked(list2, 0));
    }

    @Test
    public void logOutFromTheMemberChooser() {
        TestSupport.signedIn("ann@example.com");
        ActivityController<MainActivity_> main = openMain();
        UserInfoActivity_ members = openMembers(main).get();
        members.findViewById(R.id.tv_title1).performClick();
        // Logging out must finish both the chooser and the main screen below it.
        assertLoggedOut(members, members, main.get());
    }

    @Test
    public void logOutFromTheMemberList() {
        TestSupport.signedIn("ann@example.com");
        ActivityController<MainActivity_> main = openMain();
        ActivityController<UserInfoActivity_> members = openMembers(main);
        ToUpdateUserActivity_ list = openList(members);
        list.findViewById(R.id.tv_logout).performClick();
        assertLoggedOut(list, list, members.get(), main.get());
    }

    @Test
    public void memberListOpensTheEditorWithTheMemberAndTheAddForm() {
        TestSupport.signedIn("ann@example.com", "Bob");
        ActivityController<UserInfoActivity_> members = openMembers(openMain());
        ToUpdateUserActivity_ list = openList(members);
        ListView rows = list.findViewById(R.id.lv_members);
        TestSupport.idle();
        assertEquals(2, rows.getChildCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Opening the editor finishes the list. That is why the add button below is reached by
        // opening a fresh list from the same chooser.
        assertTrue(list.isFinishing());
        UpdateFamilyActivity_ editor = TestSupport.next(list);
        assertEquals("Bob", text(editor, R.id.nameInput));

        ToUpdateUserActivity_ again = openList(members);
        again.findViewById(R.id.iv_add_member).performClick();
        assertTrue(again.isFinishing());
        assertTrue(TestSupport.next(again) instanceof AddFamilyInfoActivity_);
    }

    @Test
    public void addMemberSavesItOnTheServerAndTheListsShowIt() {
        TestSupport.signedIn("ann@example.com");
        ActivityController<UserInfoActivity_> members = openMembers(openMain());
        members.get().findViewById(R.id.iv_addmember).performClick();
        // The chooser is sent to the background here so that it can be restarted after the form
        // closes.
        members.pause().stop();
        AddFamilyInfoActivity_ form = TestSupport.next(members.get());
        type(form, R.id.et_member_name, "Cleo");
        type(form, R.id.et_age, "7");
        type(form, R.id.et_height, "120.5");
        type(form, R.id.et_weight, "22");
        form.findViewById(R.id.cb_gender_female).performClick();
        form.findViewById(R.id.tv_submit_info).performClick();
        // The save waits for the server's answer, so the test polls until the form finishes
        // instead of asserting at once.
        TestSupport.waitUntil("the form closes", form::isFinishing);
        assertEquals(form.getString(R.string.toast_add_member_success), TestSupport.lastToast());
        Familyinfo cleo = stored().usermember.get(1);
        // The weight typed as "22" comes back as 22.0 because it is stored as a double. The female
        // checkbox gives sex "F".
        assertEquals("Cleo 7 F 120.5 22.0", cleo.name + " " + cleo.age + " " + cleo.sex + " " + cleo.height + " " + cleo.weight);

        members.restart().resume();
        ListView chooser = members.get().findViewById(R.id.lv_member);
        TestSupport.idle();
        assertEquals(2, chooser.getChildCount());
        // Adding a member adds a row but leaves the current member unchanged, so row 0 keeps its
        // mark.
        assertTrue("the current member keeps its mark", marked(chooser, 0));
        ListView list = openList(members).findViewById(R.id.lv_members);
        TestSupport.idle();
        assertEquals("Cleo", ((TextView) list.getChildAt(1).findViewById(R.id.view_family_list_name)).getText().toString());
    }

    /** The member list's row for the member at this index opens its editor. */
    static UpdateFamilyActivity_ openEditor(ActivityController<UserInfoActivity_> members, int row) {
        ToUpdateUserActivity_ list = openList(members);
        ListView rows = list.findViewById(R.id.lv_members);
        TestSupport.idle();
        // The row index is passed as both the position and the id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        return TestSupport.next(list);
    }

    /**
     * Returns the family_name of the first record filed under that member id. SQLException is
     * wrapped in an unchecked exception so that callers, such as the condition lambda below, need
     * not declare it.
     */
    private static String name(Dao<Recorders, Integer> records, int member) {
        try {
            return records.queryForEq("family_id", member).get(0).family_name;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void editMemberUpdatesItOnTheServerAndRenamesItsRecords() throws Exception {
        int bob = TestSupport.signedIn("ann@example.com", "Bob").usermember.get(1).mid;
        // Gets the DAO from the same ORMLite helper class the app opens, so the test writes into
        // the app's own database.
        Dao<Recorders, Integer> records = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(Recorders.class);
        records.create(new Recorders(bob, "Bob", "2024-05-01 10:00:00", 97, 70, 4.5, 0, "oxy.json", "bmp.json"));
        // A second record under a different member id (bob + 1) shows that the rename reaches only
        // Bob's records.
        records.create(new Recorders(bob + 1, "Other", "2024-05-01 11:00:00", 97, 70, 4.5, 0, "oxy.json", "bmp.json"));
        UpdateFamilyActivity_ editor = openEditor(openMembers(openMain()), 1);
        // The editor is filled with the server's data for Bob: age 30, height 160.0, weight 55.0,
        // and female.
        assertEquals("Bob 30 160.0 55.0", text(editor, R.id.nameInput) + " " + text(editor, R.id.ageInput) + " "
                + text(editor, R.id.heightInput) + " " + text(editor, R.id.weightInfo));
        assertTrue(((CompoundButton) editor.findViewById(R.id.status_female)).isChecked());

        type(editor, R.id.nameInput, "Rob");
        type(editor, R.id.ageInput, "31");
        editor.findViewById(R.id.header_finish).performClick();
        TestSupport.waitUntil("the editor closes", editor::isFinishing);
        assertEquals(editor.getString(R.string.toast_member_updated), TestSupport.lastToast());
        Familyinfo rob = stored().usermember.get(1);
        assertEquals("Rob 31 F", rob.name + " " + rob.age + " " + rob.sex);
        // The records are renamed on the background thread that sent the update.
        TestSupport.waitUntil("the records renamed", () -> name(records, bob).equals("Rob"));
        // The other member's record must still carry its old name.
        assertEquals("Other", name(records, bob + 1));
    }

    @Test
    public void deleteMemberAsksFirstThenRemovesIt() {
        TestSupport.signedIn("ann@example.com", "Bob");
        UpdateFamilyActivity_ editor = openEditor(openMembers(openMain()), 1);
        // Delete must first show a ConfirmDialog; only its yes button goes on to remove the
        // member.
        editor.findViewById(R.id.tv_position).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        confirm.findViewById(R.id.yes).performClick();
        TestSupport.waitUntil("the editor closes", editor::isFinishing);
        assertEquals(editor.getString(R.string.toast_member_deleted), TestSupport.lastToast());
        assertEquals(1, stored().usermember.size());
        assertEquals("ann", stored().usermember.get(0).name);
    }
}
