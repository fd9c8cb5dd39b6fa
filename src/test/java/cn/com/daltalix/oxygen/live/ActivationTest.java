/*
 * Covers the activation offer: with a backend up and a user signed in, connecting the simulated
 * oximeter makes the main screen show an ActivateDialog, whose text opens the activation screen.
 * One test checks the empty-code toast, then a typed code: the screen finishes with RESULT_OK, the
 * server records the user as owner, one EquipmentInfo row is stored, and reconnecting shows no
 * further offer. The other follows the scan button into the scanning activity and feeds its result
 * back into the code field.
 */
package cn.com.daltalix.oxygen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.ActivateActivity_;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.view.ActivateDialog;
import device.Oximeter;

/** Issue 9: after a device is picked, the main screen offers activation until a device is activated. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static final int CODE = 2131230883;
    private static final int ACTIVATE = 2131230783;

    private final Oximeter oximeter = new Oximeter("My Oximeter", Monitor.ADDRESS);
    private BackendServer server;
    private UserInfo user;
    private Activity main;

    @Before
    public void signedIn() {
        // Resets the process state before the server starts and the user signs in.
        Monitor.freshProcess();
        server = TestSupport.startServer();
        user = TestSupport.signedIn("ann@example.org");
        main = Monitor.mainScreen().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static long offers() {
        // Counts every ActivateDialog shown so far, so an extra offer raises the count even after
        // it is dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ActivateDialog).count();
    }

    /** Picks the oximeter; the main screen offers activation, whose text opens the activation screen. */
    private Activity activationScreen() {
        Monitor.connect(main, oximeter);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer must be the latest dialog and still showing.
        assertTrue(offer instanceof ActivateDialog && offer.isShowing());
        offer.findViewById(R.id.activate_action_text).performClick();
        Activity screen = TestSupport.next(main);
        assertTrue(screen instanceof ActivateActivity_);
        return screen;
    }

    @Test
    public void typedCodeActivatesTheDeviceForTheUser() throws Exception {
        Activity screen = activationScreen();
        screen.findViewById(ACTIVATE).performClick();
        // A click with an empty field gives the empty-code toast at once, with no wait.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_device_code_empty), TestSupport.lastToast());
        ((EditText) screen.findViewById(CODE)).setText("JPO-2041");
        screen.findViewById(ACTIVATE).performClick();
        // The screen finishing marks the end of the activation, so the test polls for it.
        TestSupport.waitUntil("the activation", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The server must record the signed-in user's id as the owner of the typed code.
        assertEquals(Integer.valueOf(user.id), server.deviceOwner("JPO-2041"));
        List<EquipmentInfo> stored = OpenHelperManager.getHelper(main, DBHelper.class).getDao(EquipmentInfo.class).queryForAll();
        // Released right after the query to pair with getHelper above.
        OpenHelperManager.releaseHelper();
        assertEquals(1, stored.size());
        assertEquals("JPO-2041", stored.get(0).device_no);

        // The count is taken before the reconnect, so equality afterwards shows no new offer was
        // made.
        long offered = offers();
        oximeter.disconnect();
        Monitor.connect(main, oximeter);
        assertEquals("no more offers", offered, offers());
    }

    @Test
    public void scannedCodeFillsTheCodeField() {
        Activity screen = activationScreen();
        screen.findViewById(2131231202).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // The scanner is built from the recorded intent and taken through its full lifecycle with
        // setup.
        Activity camera = Robolectric.buildActivity(TestSupport.classOf(scan.intent), scan.intent).setup().get();
        // The scanner's content root holds the fields: child 0 is the text field and child 1 the
        // button that returns it.
        ViewGroup fields = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        View typed = fields.getChildAt(0);
        ((EditText) typed).setText("JPO-7788");
        ((Button) fields.getChildAt(1)).performClick();
        // The button click must finish the scanner with its result set.
        assertTrue(camera.isFinishing());
        // Hands the scanner's result code and intent back to the activation screen as its activity
        // result.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("JPO-7788", ((EditText) screen.findViewById(CODE)).getText().toString());
    }
}
