/*
 * Checks live monitoring end to end: finding and connecting the oximeter through the scan screen,
 * showing its values, battery and wave, raising and stopping the alarm sound, recording readings
 * for the chosen family member, sending alarm limits to a connected device, and keeping the
 * connection across rotation. Each test starts from a reset, logged-in process in @Before and
 * opens the main screen itself, because some tests store preferences that must be set before the
 * screen is created. The Monitor.Clock shadow replaces SystemClock.sleep, so the recording's
 * ticker moves only when a test calls Monitor.Clock.second(). The app handles readings on the main
 * looper and on background threads, so tests idle or poll before asserting.
 */
package cn.com.daltalix.oxygen.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.BluetoothActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.OxygenSettingActivity_;
import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.ChartView;
import cn.com.daltalix.oxygen.view.BluetoothOffDialog;
import device.Oximeter;

/** Issue 5: live monitoring from the main screen with the oximeter stand-in, then its range and alarm rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Monitor.Clock.class)
public class MonitoringTest {

    /**
     * Text colours of an in-range value and of an out-of-range value with its alert switched on.
     */
    private static final int NORMAL = Color.parseColor("#0f212f");
    private static final int RED = Color.parseColor("#b00303");
    /**
     * Ids of the recording buttons: start gives way to save while recording, and cancel drops the
     * recording, as the record test shows.
     */
    private static final int START = 2131231100;
    private static final int SAVE = 2131231040;
    private static final int CANCEL = 2131230820;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its name and address are what the scan list's row is expected to show.
     */
    private final Oximeter oximeter = new Oximeter("My Oximeter", Monitor.ADDRESS);
    /**
     * The controller is kept so a test can pause, stop, restart, destroy or rotate the same
     * screen.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;

    @Before
    public void loggedIn() {
        Monitor.freshProcess();
        Monitor.loggedIn();
    }

    private void openMain() {
        controller = Monitor.mainScreen();
        main = controller.get();
    }

    private String text(int id) {
        return Monitor.text(main, id);
    }

    /**
     * The chart is the container's first child; its data reads as a bracketed comma list, for
     * example "[40,50,60,76]".
     */
    private String chart() {
        return ((ChartView) ((ViewGroup) main.findViewById(R.id.chartContainer)).getChildAt(0)).getData();
    }

    @Test
    public void findAndConnectWithBluetoothSwitchedOnInSettings() {
        openMain();
        BluetoothActivity_ scan = Monitor.scanScreen(main);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Bluetooth off before the title click, so the scan screen shows the Bluetooth-off dialog
        // instead of scanning.
        shadowOf(adapter).setEnabled(false);
        scan.findViewById(R.id.title).performClick();
        Dialog off = ShadowDialog.getLatestDialog();
        assertTrue(off instanceof BluetoothOffDialog && off.isShowing());
        // The dialog's button opens the system Bluetooth settings and dismisses the dialog.
        off.findViewById(R.id.tv_open_bt_settings).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(scan).getNextStartedActivity().getAction());
        assertFalse(off.isShowing());

        // With Bluetooth back on, the same scan screen finds and picks the device.
        shadowOf(adapter).setEnabled(true);
        Monitor.pick(main, scan, oximeter);
        ListView list = scan.findViewById(Monitor.DEVICE_LIST);
        // Row 0 is rebuilt from the list's adapter to read the name and address it shows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("My Oximeter", ((TextView) row.findViewById(R.id.view_device_name)).getText().toString());
        assertEquals(Monitor.ADDRESS, ((TextView) row.findViewById(R.id.view_device_address)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(app.getString(R.string.toast_device_selected), TestSupport.lastToast());

        assertTrue(oximeter.notifying());
        assertTrue("the BLE button shows connected", main.findViewById(Monitor.BLE_BUTTON).isSelected());
        // Nothing is written on connect; the first wave frame triggers one start command {1}, and
        // the second frame adds nothing.
        assertTrue(oximeter.written().isEmpty());
        oximeter.sendWave(80, 40, 50);
        oximeter.sendWave(80, 41, 51);
        TestSupport.idle();
        assertEquals(1, oximeter.written().size());
        assertArrayEquals("the start command after the first wave frame", new byte[] {1}, oximeter.written().get(0));
    }

    @Test
    public void liveValuesAlarmWaveBatteryAndDisconnect() {
        List<MediaPlayer> players = Monitor.alarmPlayers();
        openMain();
        Monitor.connect(main, oximeter);
        // Arguments are pulse, oxygen and PI in tenths: 72, 97, 45 show as pulse "72", oxygen "97"
        // and PI "4.5".
        oximeter.sendValues(72, 97, 45);
        TestSupport.idle();
        assertEquals("97", text(R.id.OXYGEN_VALUE));
        assertEquals("72", text(R.id.BMP_VALUE));
        assertEquals("4.5", text(R.id.PI_VALUE));
        assertEquals(NORMAL, Monitor.colour(main, R.id.OXYGEN_VALUE));

        // An oxygen value of 80 falls below the lower limit, so the value turns red, shows the
        // too-low alert and starts the alarm.
        oximeter.sendValues(72, 80, 45);
        TestSupport.idle();
        assertEquals(RED, Monitor.colour(main, R.id.OXYGEN_VALUE));
        assertEquals(app.getString(R.string.alert_too_low), text(R.id.OXYGEN_ALERT));
        TestSupport.waitUntil("the alarm", () -> !players.isEmpty() && Monitor.playing(players.get(0)));
        // A second low reading while the alarm plays must not create another player; settle waits
        // for the background alarm work before counting.
        oximeter.sendValues(72, 81, 45);
        Monitor.settle();
        assertEquals("the playing alarm goes on", 1, players.size());

        // Back in range, the alert clears and the same single player stops.
        oximeter.sendValues(72, 97, 45);
        TestSupport.idle();
        assertEquals(NORMAL, Monitor.colour(main, R.id.OXYGEN_VALUE));
        assertEquals("", text(R.id.OXYGEN_ALERT));
        TestSupport.waitUntil("the alarm to stop", () -> !Monitor.playing(players.get(0)));
        assertEquals(1, players.size());

        // These three values are shown as "---" rather than as numbers.
        oximeter.sendValues(255, 127, 0);
        TestSupport.idle();
        assertEquals("---", text(R.id.OXYGEN_VALUE));
        assertEquals("---", text(R.id.BMP_VALUE));
        assertEquals("---", text(R.id.PI_VALUE));

        // Wave samples reach the chart asynchronously, so the test polls for four entries: 40, 50
        // and 60 in order, then 76. The value 76 also shows as battery 76%.
        oximeter.sendWave(76, 40, 50, 60);
        TestSupport.waitUntil("the wave on the chart", () -> chart().split(",").length >= 4);
        assertEquals("the frame's samples in order, then byte 11", "[40,50,60,76]", chart());
        assertEquals(app.getString(R.string.label_battery) + "76%", text(R.id.BATTERY_TEXT));

        // The current chart is kept so the test can show that disconnecting replaces it.
        View wave = ((ViewGroup) main.findViewById(R.id.chartContainer)).getChildAt(0);
        oximeter.sendValues(72, 97, 45);
        // Values sent just before the drop don't survive it: readings return to "---" and the BLE
        // button is no longer selected.
        oximeter.disconnect();
        TestSupport.idle();
        assertEquals("---", text(R.id.OXYGEN_VALUE));
        assertEquals("---", text(R.id.PI_VALUE));
        assertFalse(main.findViewById(Monitor.BLE_BUTTON).isSelected());
        // A new chart (samples still on their way from the frame may reach it, as on a phone).
        assertNotSame(wave, ((ViewGroup) main.findViewById(R.id.chartContainer)).getChildAt(0));
    }

    @Test
    public void recordSavesFilesAndRowForTheCurrentMember() throws Exception {
        // Member id 8 is the second member of the user that Monitor.loggedIn creates, so the saved
        // row carries that member.
        PreferenceUtils.putString(app, "member_id", "8");
        openMain();
        // Start with no device only toasts a request to connect first.
        main.findViewById(START).performClick();
        assertEquals(app.getString(R.string.toast_connect_device_first), TestSupport.lastToast());
        Monitor.connect(main, oximeter);

        main.findViewById(START).performClick();
        assertEquals(View.VISIBLE, main.findViewById(SAVE).getVisibility());
        assertEquals(View.GONE, main.findViewById(START).getVisibility());
        // Saving straight after start is refused as too short.
        main.findViewById(SAVE).performClick();
        assertEquals(app.getString(R.string.toast_record_too_short), TestSupport.lastToast());
        // Of the four readings, the 255/127/0 one is left out of the saved files, which hold three
        // values each.
        oximeter.sendValues(70, 96, 45);
        oximeter.sendValues(71, 97, 46);
        oximeter.sendValues(255, 127, 0);
        oximeter.sendValues(71, 97, 46);
        // Each call waits for the ticker to sleep, moves the clock one second, then waits for it
        // to sleep again or end, so exactly seventeen ticks run.
        for (int second = 0; second < 17; second++) {
            Monitor.Clock.second();
        }
        assertEquals(15, ((ProgressBar) main.findViewById(R.id.sectorBar1)).getProgress());
        assertEquals(1, ((ProgressBar) main.findViewById(R.id.sectorBar2)).getProgress());
        main.findViewById(SAVE).performClick();
        assertEquals(app.getString(R.string.toast_record_saved), TestSupport.lastToast());
        assertEquals(View.VISIBLE, main.findViewById(START).getVisibility());
        // One more second, so the ticker sleeps again or ends after the save before the database
        // is read.
        Monitor.Clock.second();

        Dao<Recorders, Integer> records = OpenHelperManager.getHelper(app, DBHelper.class).getDao(Recorders.class);
        OpenHelperManager.releaseHelper();
        List<Recorders> saved = records.queryForAll();
        assertEquals(1, saved.size());
        Recorders record = saved.get(0);
        assertEquals(8, record.family_id);
        assertEquals("Ben", record.family_name);
        // Averages of the file values are truncated: oxygen 290/3 = 96.67 is stored as 96, and
        // pulse 212/3 = 70.67 as 70.
        assertEquals("truncated", 96, record.average_oxy);
        assertEquals("truncated", 70, record.average_bmp);
        assertEquals(4.6, record.average_pi, 0);
        assertEquals(0, record.state);
        // The time is stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(record.addTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("[96,97,97]", Files.readString(Paths.get(record.oxyFilePath)));
        assertEquals("[70,71,71]", Files.readString(Paths.get(record.bmpFilePath)));

        // A second recording runs four seconds and is cancelled; the row count staying 1 shows
        // cancel saves nothing.
        main.findViewById(START).performClick();
        oximeter.sendValues(70, 96, 45);
        for (int second = 0; second < 4; second++) {
            Monitor.Clock.second();
        }
        main.findViewById(CANCEL).performClick();
        assertEquals(View.VISIBLE, main.findViewById(START).getVisibility());
        Monitor.Clock.second();
        oximeter.disconnect();
        TestSupport.idle();
        assertEquals("cancel discards", 1, records.countOf());
    }

    @Test
    public void alarmSwitchSilencesAndAllowsTheAlarmAfterANewStart() {
        List<MediaPlayer> players = Monitor.alarmPlayers();
        openMain();
        // Tapping the switch stores PlayerCheck true; the screen is then destroyed and reopened to
        // check that the stored mute shows on a fresh start.
        main.findViewById(R.id.alarmSwitch).performClick();
        assertTrue(PreferenceUtils.getBoolean(app, "PlayerCheck"));
        controller.pause().stop().destroy();
        openMain();
        Monitor.connect(main, oximeter);
        CheckBox alarm = main.findViewById(R.id.alarmSwitch);
        assertFalse("the stored mute shows after a new start", alarm.isChecked());
        assertEquals(2131165349, shadowOf(alarm.getBackground()).getCreatedFromResId());
        // A low reading while muted makes no sound.
        oximeter.sendValues(72, 80, 45);
        TestSupport.idle();

        // Unmuting stores false, and the next low reading plays. Exactly one player exists, which
        // shows the muted reading created none.
        alarm.performClick();
        assertFalse(PreferenceUtils.getBoolean(app, "PlayerCheck"));
        oximeter.sendValues(72, 80, 45);
        TestSupport.waitUntil("the alarm", () -> !players.isEmpty() && Monitor.playing(players.get(0)));
        assertEquals("the silenced reading made no sound", 1, players.size());

        // Muting again silences the playing alarm at the next reading.
        alarm.performClick();
        oximeter.sendValues(72, 80, 45);
        TestSupport.waitUntil("silence", () -> !Monitor.playing(players.get(0)));
    }

    @Test
    public void alarmLimitsApplyWithNoDeviceAndAreSentToOne() {
        openMain();
        // Opens alarm settings for result 0; main is paused and stopped as it is while another
        // screen covers it.
        main.findViewById(2131231082).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        controller.pause().stop();
        OxygenSettingActivity_ settings = Robolectric.buildActivity(OxygenSettingActivity_.class, started.intent).setup().get();
        assertEquals("85", Monitor.text(settings, 2131230983));
        assertEquals("150", Monitor.text(settings, 2131230807));
        View oxygenBar = ((ViewGroup) settings.findViewById(2131230984)).getChildAt(0);
        View pulseBar = ((ViewGroup) settings.findViewById(2131230812)).getChildAt(0);
        // The oxygen bar is swiped to its left edge and the pulse bar to its right, moving their
        // values from 85 and 150 to 50 and 250.
        TestSupport.swipe(oxygenBar, 0, 0);
        TestSupport.swipe(pulseBar, pulseBar.getWidth(), pulseBar.getWidth());
        assertEquals("50", Monitor.text(settings, 2131230983));
        assertEquals("250", Monitor.text(settings, 2131230807));
        // This click stores BMP_MIN_BTN true, which switches the pulse-low alert off.
        settings.findViewById(2131230810).performClick();
        assertTrue("the pulse-low alert is off", PreferenceUtils.getBoolean(app, "BMP_MIN_BTN"));
        settings.findViewById(2131231105).performClick();
        assertTrue(settings.isFinishing());

        // Restart, result and resume in the order a returning screen sees them; with no device
        // picked, the new limits only change the shown ranges.
        controller.restart();
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.resume();
        TestSupport.idle();
        assertFalse("no device picked: the main screen stays", main.isFinishing());
        assertEquals("50/100", text(R.id.OXYGEN_RANGE));
        assertEquals("50/250", text(R.id.BMP_RANGE));
        Monitor.connect(main, oximeter);
        // Pulse 45 is under the new lower limit of 50 but shows no alert, because that alert is
        // switched off.
        oximeter.sendValues(45, 97, 45);
        TestSupport.idle();
        assertEquals("45", text(R.id.BMP_VALUE));
        assertEquals("", text(R.id.BMP_ALERT));

        // Saved again with the oximeter connected: the limits go to it.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The limits command is 2, oxygen max, oxygen min, pulse max, pulse min; 250 doesn't fit a
        // signed byte, so it is cast and keeps its bits.
        TestSupport.idle();
        assertArrayEquals(new byte[] {2, 100, 50, (byte) 250, 50}, oximeter.written().get(oximeter.written().size() - 1));

        // Saved again after the oximeter dropped: its write fails once and the screen goes on.
        int sent = oximeter.written().size();
        // After the drop, saving again writes nothing more and the main screen stays open.
        oximeter.disconnect();
        TestSupport.idle();
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        TestSupport.idle();
        assertEquals(sent, oximeter.written().size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rotationKeepsTheScreenAndTheConnection() {
        openMain();
        Monitor.connect(main, oximeter);
        // ORIENTATION_LANDSCAPE is 2 and ORIENTATION_PORTRAIT is 1, so the sent oxygen is 92 and
        // then 91; a distinct value each pass catches a display that stopped updating.
        for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
            Configuration turned = new Configuration(main.getResources().getConfiguration());
            turned.orientation = orientation;
            controller.configurationChange(turned);
            TestSupport.idle();
            assertFalse(main.isFinishing());
            assertEquals("the portrait layout alone has the breathing image",
                    orientation == Configuration.ORIENTATION_PORTRAIT, main.findViewById(R.id.BreathImage) != null);
            assertTrue(main.findViewById(Monitor.BLE_BUTTON).isSelected());
            oximeter.sendValues(72, 90 + orientation, 45);
            TestSupport.idle();
            assertEquals(String.valueOf(90 + orientation), text(R.id.OXYGEN_VALUE));
        }
        // The BLE service held in MainActivity's static survives both turns.
        assertNotNull(MainActivity.bleService);
    }

    @Test
    public void rangesDefaultPerSideAndAlertsFollowTheirSwitches() {
        // Preset before main opens: oxygen min 90, PI max 5, and OXY_MIN_BTN true, which switches
        // the oxygen-low alert off. The other sides keep their defaults, shown as 100, 50/150 and
        // 0.
        PreferenceUtils.putInt(app, "OXY_MIN_TEXT", 90);
        PreferenceUtils.putInt(app, "PI_MAX_TEXT", 5);
        PreferenceUtils.putBoolean(app, "OXY_MIN_BTN", true);
        List<MediaPlayer> players = Monitor.alarmPlayers();
        openMain();
        assertEquals("90/100", text(R.id.OXYGEN_RANGE));
        assertEquals("50/150", text(R.id.BMP_RANGE));
        assertEquals("0/5", text(R.id.PI_RANGE));
        Monitor.connect(main, oximeter);

        // Oxygen 89 is below 90, but its alert is off, so the value is white with no text and
        // makes no sound.
        oximeter.sendValues(72, 89, 45);
        TestSupport.idle();
        assertEquals("89", text(R.id.OXYGEN_VALUE));
        assertEquals("switched-off alert: white, no text", Color.WHITE, Monitor.colour(main, R.id.OXYGEN_VALUE));
        assertEquals("", text(R.id.OXYGEN_ALERT));

        // Pulse 151 is above 150 and PI 5.1 above 5, so both turn red with the too-high alert. The
        // alarm plays with a single player, so the earlier white reading created none.
        oximeter.sendValues(151, 96, 51);
        TestSupport.idle();
        assertEquals(RED, Monitor.colour(main, R.id.BMP_VALUE));
        assertEquals(app.getString(R.string.alert_too_high), text(R.id.BMP_ALERT));
        assertEquals(RED, Monitor.colour(main, R.id.PI_VALUE));
        assertEquals(app.getString(R.string.alert_too_high), text(R.id.PI_ALERT));
        TestSupport.waitUntil("the alarm", () -> !players.isEmpty() && Monitor.playing(players.get(0)));
        assertEquals("no sound for the white reading", 1, players.size());

        // Pulse 49 is below 50, so it shows too low, while PI 4.5 is back in range and turns
        // normal.
        oximeter.sendValues(49, 96, 45);
        TestSupport.idle();
        assertEquals(RED, Monitor.colour(main, R.id.BMP_VALUE));
        assertEquals(app.getString(R.string.alert_too_low), text(R.id.BMP_ALERT));
        assertEquals(NORMAL, Monitor.colour(main, R.id.PI_VALUE));
        assertEquals("", text(R.id.PI_ALERT));
        // With every value in range, the alarm stops.
        oximeter.sendValues(72, 96, 45);
        TestSupport.waitUntil("all back in range: silence", () -> !Monitor.playing(players.get(0)));
    }
}
