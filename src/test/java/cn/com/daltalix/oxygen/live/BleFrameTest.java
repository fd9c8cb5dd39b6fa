/*
 * Checks the app's frame parsing by pushing raw bytes from the simulated Oximeter, recording the
 * extras of every data broadcast, and reading the main screen's text views. Oximeters built with
 * the third argument true behave as the other family: a values frame plus wave samples with
 * neither battery nor a start command. The others need 12-byte wave frames whose last byte is the
 * battery. A limits frame is stored in preferences and shown on the next reading, and a device
 * without the notify descriptor still connects.
 */
package cn.com.daltalix.oxygen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import device.Oximeter;

/** BluetoothLeService's frame parsing, heard as the main screen hears it, with both oximeter families. */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {

    /**
     * The broadcast action the receiver below listens for.
     */
    private static final String DATA = "cn.com.daltalix.oxygen.ACTION_DATA_AVAILABLE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copies of each heard broadcast's extras, cleared before every frame.
     */
    private final List<Bundle> heard = new ArrayList<>();
    private Activity main;

    @Before
    public void loggedIn() {
        Monitor.freshProcess();
        Monitor.loggedIn();
        main = Monitor.mainScreen().get();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Copying the extras keeps each broadcast's values as they were when received.
                heard.add(new Bundle(intent.getExtras()));
            }
        }, new IntentFilter(DATA));
    }

    private List<Bundle> frame(Oximeter oximeter, int... bytes) {
        // Clearing first means only this frame's broadcasts are returned.
        heard.clear();
        assertTrue(oximeter.send(bytes));
        // Idling runs the queued work, so the receiver has been called before heard is copied.
        TestSupport.idle();
        // A copy is returned so the next frame's clear does not empty the caller's list.
        return new ArrayList<>(heard);
    }

    @Test
    public void waveFramesNeedTwelveBytesAndCarryTheBattery() {
        Oximeter oximeter = new Oximeter("JPO-500", Monitor.ADDRESS);
        Monitor.connect(main, oximeter);
        // 0x80 plus ten bytes is 11 bytes: nothing is broadcast, and the battery label stays
        // without a percentage.
        assertTrue("11 bytes are too short", frame(oximeter, 0x80, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49).isEmpty());
        assertEquals(app.getString(R.string.label_battery), Monitor.text(main, R.id.BATTERY_TEXT));
        // With a twelfth byte, 63, every sample carries 63 as eq and code 1, and the label gains
        // "63%".
        List<Bundle> samples = frame(oximeter, 0x80, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 63);
        assertFalse(samples.isEmpty());
        for (Bundle sample : samples) {
            assertEquals(63, sample.getInt("eq"));
            assertEquals(1, sample.getInt("code"));
        }
        assertEquals(app.getString(R.string.label_battery) + "63%", Monitor.text(main, R.id.BATTERY_TEXT));
    }

    @Test
    public void theOtherFamilyGivesValuesAndWaveWithoutBatteryOrStartCommand() {
        Oximeter oximeter = new Oximeter("Medical", Monitor.ADDRESS, true);
        Monitor.connect(main, oximeter);
        // From 0x81, 200, 98, 12: byte 2 gives the EXTRA_DATA of 98, byte 1 maibo 200, byte 3 pi
        // 12, which the screen shows as 1.2.
        Bundle values = frame(oximeter, 0x81, 200, 98, 12).get(0);
        assertEquals("98", values.getString("cn.com.daltalix.oxygen.EXTRA_DATA"));
        assertEquals("200", values.getString("maibo"));
        assertEquals("12", values.getString("pi"));
        assertEquals("98", Monitor.text(main, R.id.OXYGEN_VALUE));
        assertEquals("1.2", Monitor.text(main, R.id.PI_VALUE));

        List<Bundle> samples = frame(oximeter, 0x80, 40, 41, 42);
        // Each of the three bytes after the 0x80 header becomes its own sample broadcast.
        assertEquals("every byte after the first", 3, samples.size());
        assertEquals(0, samples.get(2).getInt("code"));
        assertEquals(0, samples.get(2).getInt("eq"));
        // Nothing was written to the device, and the battery label keeps no percentage.
        assertTrue(oximeter.written().isEmpty());
        assertEquals(app.getString(R.string.label_battery), Monitor.text(main, R.id.BATTERY_TEXT));
    }

    @Test
    public void anOximeterWithoutTheNotifyDescriptorConnects() {
        Oximeter oximeter = new Oximeter("My Oximeter", Monitor.ADDRESS).withoutNotifyDescriptor();
        // This device is picked through the scan screen rather than connected directly.
        Monitor.pick(main, Monitor.scanScreen(main), oximeter);
        assertTrue("the BLE button shows connected", main.findViewById(Monitor.BLE_BUTTON).isSelected());
        // It must show as connected while not notifying.
        assertFalse(oximeter.notifying());
    }

    @Test
    public void limitFramesStoreOnlyChangedLimitsAndTheNextReadingShowsThem() {
        // Pre-stores an oxygen maximum equal to the one the frame will send.
        PreferenceUtils.putInt(app, "OXY_MAX_TEXT", 98);
        Oximeter oximeter = new Oximeter("My Oximeter", Monitor.ADDRESS);
        Monitor.connect(main, oximeter);
        // The 0x82 frame's bytes are oxygen max 98, oxygen min 0, pulse max 140, pulse min 45;
        // nothing is broadcast for it.
        assertTrue("limits are stored, not broadcast", frame(oximeter, 0x82, 98, 0, 140, 45).isEmpty());
        assertEquals(98, PreferenceUtils.getInt(app, "OXY_MAX_TEXT"));
        assertEquals("a 0 for an unset limit leaves it unset", -1, PreferenceUtils.getInt(app, "OXY_MIN_TEXT"));
        assertEquals(140, PreferenceUtils.getInt(app, "BMP_MAX_TEXT"));
        assertEquals(45, PreferenceUtils.getInt(app, "BMP_MIN_TEXT"));
        // The next values frame makes the screen show the limits; the unset oxygen minimum shows
        // as 85.
        frame(oximeter, 0x81, 70, 97, 45);
        assertEquals("85/98", Monitor.text(main, R.id.OXYGEN_RANGE));
        assertEquals("45/140", Monitor.text(main, R.id.BMP_RANGE));
    }
}
