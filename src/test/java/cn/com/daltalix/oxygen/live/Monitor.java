package cn.com.daltalix.oxygen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.BluetoothActivity;
import cn.com.daltalix.oxygen.activity.BluetoothActivity_;
import cn.com.daltalix.oxygen.activity.MainActivity;
import cn.com.daltalix.oxygen.activity.MainActivity_;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import device.Oximeter;

/**
 * What the live-monitoring tests share: a phone whose user has granted the Bluetooth permissions and
 * is logged in, the main screen reached from the launcher, and the oximeter found and connected
 * through the scan screen as a user does it.
 */
final class Monitor {

    static final String ADDRESS = "00:A0:50:00:00:01";
    static final int BLE_BUTTON = 2131231034;
    static final int DEVICE_LIST = 2131230804;

    private Monitor() {
    }

    /**
     * The app keeps these in statics, which outlive a test in one JVM; a phone starts without them,
     * and without background work that screens of an earlier case left queued.
     */
    static void freshProcess() {
        backgroundDone("the background work of earlier cases");
        OpenHelperManager.setHelper(null);
        MainActivity.bleService = null;
        MainActivity.notifyCharacteristic = null;
        MainActivity.writeCharacteristic = null;
        BluetoothActivity.selectedDevice = null;
    }

    /** A user with the members Ann (7) and Ben (8), logged in as the login screen leaves it. */
    static UserInfo loggedIn() {
        UserInfo user = new UserInfo();
        user.id = 1;
        user.email = "ann@example.org";
        user.usermember = new ArrayList<>();
        for (String name : new String[] {"Ann", "Ben"}) {
            Familyinfo member = new Familyinfo();
            member.mid = 7 + user.usermember.size();
            member.name = name;
            user.usermember.add(member);
        }
        MyApplication_.getInstance().login(user);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putBoolean(app, "isOpen", true);
        PreferenceUtils.putBoolean(app, "isRegister", true);
        return user;
    }

    /** The main screen as the launcher opens it for the logged-in user, Bluetooth permissions granted. */
    static ActivityController<MainActivity_> mainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ActivityController<MainActivity_> main = TestSupport.open(TestSupport.launch());
        assertTrue(main.get() instanceof MainActivity_);
        return main;
    }

    /** The main screen's BLE button opens the scan screen for result 7. */
    static BluetoothActivity_ scanScreen(Activity main) {
        main.findViewById(BLE_BUTTON).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        return Robolectric.buildActivity(BluetoothActivity_.class, started.intent).setup().get();
    }

    /** The title starts the scan, the oximeter advertises, its row is picked and the result goes back. */
    static void pick(Activity main, BluetoothActivity_ scan, Oximeter oximeter) {
        scan.findViewById(cn.com.daltalix.oxygen.R.id.title).performClick();
        TestSupport.idle();
        oximeter.advertise();
        TestSupport.idle();
        shadowOf((ListView) scan.findViewById(DEVICE_LIST)).performItemClick(0);
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        TestSupport.idle();
    }

    /** From the main screen to a connected oximeter that notifies. */
    static void connect(Activity main, Oximeter oximeter) {
        pick(main, scanScreen(main), oximeter);
        assertTrue("the app enables the oximeter's notifications", oximeter.notifying());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int colour(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    /** Lets the alarm sound play under Robolectric and collects every player the app creates. */
    static List<MediaPlayer> alarmPlayers() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/2131558400"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** The app starts and stops the alarm on background threads; this waits until they have handled the frames sent. */
    static void settle() {
        TestSupport.idle();
        backgroundDone("the alarm work");
        TestSupport.idle();
    }

    /** Waits until the work queued so far on the background serial that the app's screens share has run. */
    private static void backgroundDone(String what) {
        AtomicBoolean ran = new AtomicBoolean();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                ran.set(true);
            }
        });
        TestSupport.waitUntil(what, ran::get);
    }

    static boolean playing(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /**
     * SystemClock.sleep as on a phone: a thread other than the main one sleeps until the test's
     * clock has passed the time, where Robolectric would advance the clock at once; so the
     * recording's one-second ticker keeps step with {@link #second()}.
     */
    @Implements(SystemClock.class)
    public static class Clock extends ShadowPausedSystemClock {
        private static final AtomicInteger naps = new AtomicInteger();
        private static volatile Thread sleeper;
        private static volatile boolean asleep;

        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            long until = SystemClock.uptimeMillis() + millis;
            sleeper = Thread.currentThread();
            naps.incrementAndGet();
            asleep = true;
            try {
                while (SystemClock.uptimeMillis() < until) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                asleep = false;
            }
        }

        /** One second passes: the sleeping ticker wakes, sends its tick and sleeps again or ends. */
        static void second() {
            TestSupport.waitUntil("the ticker asleep", () -> asleep);
            Thread ticker = sleeper;
            int before = naps.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.waitUntil("the tick", () -> naps.get() > before && asleep || !ticker.isAlive());
            TestSupport.idle();
        }
    }
}
