/*
 * Runs a login against a local socket server whose answer each test chooses, then checks which
 * toast the login screen shows. The @Before method binds a loopback server socket and starts a
 * daemon thread. The thread reads each request's head and, if reply is set, writes it and closes
 * the connection; otherwise it keeps the connection open without answering. loginToast points the
 * app's API URL at a port, logs in from the app's start, checks that the spinner closed, and
 * returns the toast. The @After method closes the listening socket, which ends the thread's loop,
 * and then closes every connection that was held open.
 */
package cn.com.daltalix.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.daltalix.oxygen.activity.LoginActivity_;
import cn.com.daltalix.oxygen.util.JumperApi;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.LoadingDialog;

/**
 * The failures DataSerVice.ErrorHandler tells apart, each met by a login through the app's request
 * path (Volley, GsonListRequest) and ending in the login screen's toast with its spinner closed.
 * A throwaway server on 127.0.0.1 answers each request with {@link #reply}, or never if it is null.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Socket> held = new CopyOnWriteArrayList<>();
    private ServerSocket socket;
    /**
     * Written by the test thread and read by the accept thread; volatile makes each new value
     * visible to the accept thread.
     */
    private volatile String reply;

    @Before
    public void startServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = socket.accept();
                    held.add(s);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads header lines up to the blank line that ends them. ISO-8859-1 maps each
                    // byte to one char, so reading never fails on a byte.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request's head; the body is empty (GET)
                    }
                    // With reply null the connection is left open and unanswered, so the client
                    // waits until its own timeout.
                    if (reply != null) {
                        s.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                        s.close();
                    }
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // A daemon thread does not keep the JVM alive; its loop ends when accept throws after the
        // socket is closed.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopServer() throws IOException {
        socket.close();
        for (Socket s : held) {
            s.close();
        }
    }

    /**
     * Content-Length uses body.length(), which equals the byte count only because ISO-8859-1
     * writes each char as one byte. For example, "Not found" gives 9.
     */
    private static String http(int status, String body) {
        return "HTTP/1.1 " + status + " X\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
                + "\r\nConnection: close\r\n\r\n" + body;
    }

    /** Logs in from the app's start against {@code port} and returns the toast that ends it. */
    private String loginToast(int port) {
        // Sets the system property named by JumperApi.API_URL_PROPERTY so the login request goes
        // to this port.
        System.setProperty(JumperApi.API_URL_PROPERTY, "http://127.0.0.1:" + port + "/fomobile/api/handler.do?");
        PreferenceUtils.putBoolean(app, "isOpen", true);
        // With both flags set, the launch is expected to lead to the login screen, which the next
        // line casts to.
        PreferenceUtils.putBoolean(app, "isRegister", true);
        LoginActivity_ login = TestSupport.next(TestSupport.launch());
        AccountsTest.type(login, R.id.et_email, "eve@example.com");
        AccountsTest.type(login, R.id.et_password, "secret1");
        String toast = AccountsTest.toastAfterReply(login, R.id.btn_login);
        // The latest dialog must be the login's LoadingDialog, and it must be closed once the
        // toast has appeared.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof LoadingDialog);
        assertFalse("the spinner stays after: " + toast, spinner.isShowing());
        return toast;
    }

    @Test
    public void noReplyInTimeToastsTheTimeout() {
        reply = null;
        assertEquals(app.getString(R.string.network_error_timeout), loginToast(socket.getLocalPort()));
    }

    @Test
    public void noServerToastsTheNetworkError() throws IOException {
        // Binding and then closing a socket gives a port with no listener, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertEquals(app.getString(R.string.network_get_data_error), loginToast(closed.getLocalPort()));
    }

    @Test
    public void serverErrorsToastByStatus() {
        reply = http(500, "Internal error");
        // A 500 status is shown as the fixed text "Server Delay".
        assertEquals("Server Delay", loginToast(socket.getLocalPort()));
        // 401, 404 and 422 show the error's own message; Volley gives none, so the screen's fallback shows.
        reply = http(404, "Not found");
        assertEquals(app.getString(R.string.oprate_fail), loginToast(socket.getLocalPort()));
    }

    @Test
    public void undecodableReplyToastsTheParseError() {
        reply = http(200, "this is not the DES hex of a reply");
        assertEquals(app.getString(R.string.parse_error), loginToast(socket.getLocalPort()));
    }
}
