package cn.com.daltalix.oxygen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import device.Oximeter;

/**
 * The app's start, as the README runs it: {@code mvn -B -q test -Dtest=Start}. Under Robolectric
 * (the app's host here) it starts the backend stand-in, points the app's API setting at it, switches
 * on the oximeter stand-in that a scan from the main screen finds, opens the manifest's launcher screen, lets the 3 s splash pass and prints the screen that opens and the
 * texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        BackendServer server = TestSupport.startServer();
        new Oximeter("My Oximeter", "00:A0:50:00:00:01");
        try {
            Activity splash = TestSupport.launch();
            Activity screen = TestSupport.next(splash);
            System.out.println("Splash: " + texts(splash));
            System.out.println("Opened: " + screen.getClass().getSimpleName() + " " + texts(screen));
        } finally {
            server.stop();
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
