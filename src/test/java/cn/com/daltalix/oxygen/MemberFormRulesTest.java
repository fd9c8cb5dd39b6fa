/*
 * Tests the add form's and the edit form's input rules, and a save that the server refuses. Each
 * test starts a server, signs in with a second member named Bob, and opens the member chooser,
 * which the tests keep in members to reach either form. For each case, save types four values into
 * the fields in the order given by ADD or EDIT and presses the form's button. assertToasts then
 * checks that case's toast and, after all cases, that no spinner is showing and the form is still
 * open.
 */
package cn.com.daltalix.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import cn.com.daltalix.oxygen.activity.AddFamilyInfoActivity_;
import cn.com.daltalix.oxygen.activity.UpdateFamilyActivity_;
import cn.com.daltalix.oxygen.activity.UserInfoActivity_;
import cn.com.daltalix.oxygen.view.LoadingDialog;

/** Issue 6: the add and edit forms' rules that guard the server calls, and a save the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class MemberFormRulesTest {

    /**
     * The field order here matches a case's first four values; the fifth value in each case is the
     * expected toast.
     */
    private static final int[] ADD = {R.id.et_member_name, R.id.et_age, R.id.et_height, R.id.et_weight};
    private static final int[] EDIT = {R.id.nameInput, R.id.ageInput, R.id.heightInput, R.id.weightInfo};

    private BackendServer server;
    private ActivityController<UserInfoActivity_> members;

    @Before
    public void signIn() {
        server = TestSupport.startServer();
        TestSupport.signedIn("ann@example.com", "Bob");
        members = FamilyTest.openMembers(FamilyTest.openMain());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AddFamilyInfoActivity_ addForm() {
        members.get().findViewById(R.id.iv_addmember).performClick();
        return TestSupport.next(members.get());
    }

    /** Fills the form's name, age, height and weight fields and presses its save button. */
    private static void save(Activity form, int[] fields, int button, String... values) {
        // values must hold at least fields.length entries, one for each field in order.
        for (int i = 0; i < fields.length; i++) {
            FamilyTest.type(form, fields[i], values[i]);
        }
        form.findViewById(button).performClick();
    }

    private static void assertToasts(Activity form, int[] fields, int button, String[][] cases) {
        for (String[] c : cases) {
            save(form, fields, button, c[0], c[1], c[2], c[3]);
            // The failure message joins the whole case with "|", so a failing row can be told
            // apart from the others.
            assertEquals(String.join("|", c), c[4], TestSupport.lastToast());
        }
        // This is checked once, after all cases: a LoadingDialog still showing would mean one of
        // the cases reached the server.
        assertFalse("a request was sent", spinning());
        assertFalse(form.isFinishing());
    }

    private static boolean spinning() {
        // getShownDialogs lists every dialog shown so far, so the filter keeps only those still on
        // screen.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void addFormToastsForAnEmptyOrWrongFieldAndSendsNothing() {
        AddFamilyInfoActivity_ form = addForm();
        assertToasts(form, ADD, R.id.tv_submit_info, new String[][] {
                {"", "7", "120", "22", form.getString(R.string.toast_name_empty)},
                {"Cleo", "", "120", "22", form.getString(R.string.toast_age_empty)},
                {"Cleo", "7", "", "22", form.getString(R.string.toast_height_empty)},
                {"Cleo", "7", "120", "", form.getString(R.string.toast_weight_empty)},
                {"Cleo", "7.5", "120", "22", form.getString(R.string.toast_age_invalid)},
                {"Cleo", "7", ".", "22", form.getString(R.string.toast_height_invalid)},
                {"Cleo", "7", "120", "22.", form.getString(R.string.toast_weight_invalid)},
        });
    }

    @Test
    public void editFormToastsForAnEmptyFieldAndSendsNothing() {
        UpdateFamilyActivity_ editor = FamilyTest.openEditor(members, 1);
        assertToasts(editor, EDIT, R.id.header_finish, new String[][] {
                {"", "30", "160", "55", editor.getString(R.string.toast_name_empty)},
                {"Bob", "", "160", "55", editor.getString(R.string.toast_age_empty)},
                {"Bob", "30", "", "55", editor.getString(R.string.toast_height_empty)},
                {"Bob", "30", "160", "", editor.getString(R.string.toast_weight_empty)},
        });
    }

    @Test
    public void aSaveTheServerRefusesShowsWhyClosesTheSpinnerAndKeepsTheForm() {
        AddFamilyInfoActivity_ form = addForm();
        // An age of eleven digits is larger than Integer.MAX_VALUE (2147483647). Here the server
        // refuses it, and its "Invalid age" message becomes the toast.
        save(form, ADD, R.id.tv_submit_info, "Cleo", "99999999999", "120", "22");
        TestSupport.waitUntil("the refusal", () -> "Invalid age".equals(TestSupport.lastToast()));
        assertFalse(spinning());
        // The same form then saves valid values and closes, so the refusal left it open and
        // usable.
        save(form, ADD, R.id.tv_submit_info, "Cleo", "7", "120", "22");
        TestSupport.waitUntil("the form closes", form::isFinishing);

        UpdateFamilyActivity_ editor = FamilyTest.openEditor(members, 1);
        // The editor goes through the same refusal and must stay open with its spinner closed.
        save(editor, EDIT, R.id.header_finish, "Bob", "99999999999", "160", "55");
        TestSupport.waitUntil("the refusal", () -> "Invalid age".equals(TestSupport.lastToast()));
        assertFalse(spinning());
        assertFalse(editor.isFinishing());
    }
}
