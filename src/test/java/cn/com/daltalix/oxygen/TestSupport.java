package cn.com.daltalix.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.com.daltalix.network.volley.GsonListRequest;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.util.JumperApi;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

import com.google.gson.reflect.TypeToken;

/** What the app's tests share: the backend stand-in, the main looper, started screens, toasts. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in and points the app's API setting at it. */
    public static BackendServer startServer() {
        BackendServer server = BackendServer.start();
        System.setProperty(JumperApi.API_URL_PROPERTY, server.apiUrl());
        return server;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies come from other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the manifest's launcher screen as the system would and lets its 3 s splash pass. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Activity first = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return first;
    }

    /** Builds, starts and resumes the screen that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started by " + from.getClass().getSimpleName(), intent);
        return (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String lastToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A horizontal finger drag across the view, from one x to another. */
    public static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** As {@link #next}, but returns the screen's controller, for the pause and return of a screen that stays. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started by " + from.getClass().getSimpleName(), intent);
        return (ActivityController<T>) Robolectric.buildActivity(classOf(intent), intent).setup();
    }

    /**
     * Signs up an account on the stand-in, adds the named members to it, and stores the reply as
     * the app's login with the launcher's flags set, as the register, add-member and login screens
     * would; {@link #launch()} then opens the main screen. Returns the stored user.
     */
    public static UserInfo signedIn(String email, String... members) {
        UserInfo user = ask(JumperApi.addUser(email, "secret1", null));
        for (String name : members) {
            user = ask(JumperApi.addMember(user.id, name, "30", null, "F", "160", "55"));
        }
        MyApplication_.getInstance().login(user);
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isOpen", true);
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isRegister", true);
        return user;
    }

    private static UserInfo ask(String url) {
        AtomicReference<Result<UserInfo>> reply = new AtomicReference<>();
        MyApplication_.getInstance().requestQueue.add(new GsonListRequest<Result<UserInfo>>(url,
                new TypeToken<Result<UserInfo>>() { }.getType(), reply::set, e -> fail(String.valueOf(e)), true));
        waitUntil(url, () -> reply.get() != null);
        assertEquals(reply.get().msgbox, 1, reply.get().msg);
        return reply.get().data.get(0);
    }

    /** Builds, starts and resumes a tab's screen from the intent its tab host holds, as the host would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(android.app.TabActivity host, String tag) {
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        return (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }
}
