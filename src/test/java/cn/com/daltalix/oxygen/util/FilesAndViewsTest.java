/*
 * Checks how the file helpers, the downloader and two views behave under Robolectric. A file that
 * was never written reads as null, and a write below a plain file throws a RuntimeException caused
 * by an IOException. A download that gets a 404 or a cut-off body reports null and leaves no
 * cached file. Each loading dialog shows its text, and JustifyTextView draws a paragraph's leading
 * spaces in one piece before its letters. The backend server and the socket server are started and
 * closed inside their test.
 */
package cn.com.daltalix.oxygen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.view.LoadingDialog;
import cn.com.daltalix.oxygen.view.LocalLoadingDialog;

/** The file helpers' failure paths, the loading dialogs' text and the justified text view's indent. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndViewsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aFileThatCannotBeOpenedReadsAsNullAndFailsAWrite() throws Exception {
        // Nothing ever writes none.json, so readFile must report the missing file as null rather
        // than throw.
        assertNull(FileUtils.readFile(app.getFilesDir() + "/none.json"));
        File notADirectory = new File(app.getFilesDir(), "plain");
        // "plain" becomes a regular file, so the next write would need a directory where that file
        // stands, and it cannot succeed.
        FileUtils.writeFile(notADirectory.getPath(), "x");
        try {
            FileUtils.writeFile(notADirectory + "/oxy/1.json", "[96]");
            throw new AssertionError("the write reported no failure");
        } catch (RuntimeException e) {
            // Only a RuntimeException with an IOException cause passes; the message prints the
            // cause so an unexpected one is visible.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof java.io.IOException);
        }
    }

    /** What a download reports to its callback, waited for off the main thread. */
    private static Object downloaded(String url) throws Exception {
        // The callback may complete the future on another thread, so the test blocks in get; the
        // 10-second limit turns a callback that never fires into a TimeoutException instead of a
        // hang.
        CompletableFuture<Object> result = new CompletableFuture<>();
        new FileDownloader(url, 1003, result::complete).startDownload();
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void failedDownloadsReportNullAndLeaveNoCachedFile() throws Exception {
        BackendServer server = TestSupport.startServer();
        try {
            // With the API URL ending in api/handler.do?, this gives .../fomobile/files/none.pdf,
            // a name the server holds no bytes for, so it answers 404.
            String missing = server.apiUrl().replace("api/handler.do?", "files/none.pdf");
            assertNull("a not-found page is no download", downloaded(missing));
            assertNull(FileUtils.cacheImage(app, "none.json", missing));
            // An empty file left behind at the cache path could later pass for the cached copy, so
            // its absence is checked.
            assertFalse("no empty file is kept as the cached copy", new File(FileUtils.getNetFile("none.json")).exists());
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
        // A connection that drops after 10 of the 1000 bytes it announced.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    InputStream in = socket.getInputStream();
                    // Reads until the blank line that ends the request headers: end counts how
                    // many bytes of CR LF CR LF have matched in order, even counts wanting '\r'
                    // and odd ones '\n'; any other byte resets it, so "\r\n\r\n" takes end through
                    // 1, 2, 3, 4.
                    for (int end = 0; end < 4; ) {
                        end = in.read() == (end % 2 == 0 ? '\r' : '\n') ? end + 1 : 0;
                    }
                    OutputStream out = socket.getOutputStream();
                    // The header promises 1000 bytes but only 10 follow; closing the socket at the
                    // end of the try cuts the body short.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            assertNull(downloaded("http://127.0.0.1:" + listener.getLocalPort() + "/r.pdf"));
        }
    }

    @Test
    public void loadingDialogsShowTheirText() {
        // The dialogs get a started Activity as their context, not the application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(activity);
        loading.setMessage("Saving");
        loading.show();
        assertEquals("Saving", ((TextView) loading.findViewById(R.id.loading_message)).getText().toString());

        // No message is set here, so the text checked below must be the dialog's own default
        // string resource.
        LocalLoadingDialog local = new LocalLoadingDialog(activity, R.style.dialog_loding_color_local);
        local.show();
        assertEquals(activity.getString(R.string.local_data_loading),
                ((TextView) local.findViewById(R.id.loading_message)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // lays the text out in lines
    public void aJustifiedParagraphDrawsItsFirstCharacterAfterTheIndent() {
        JustifyTextView view = new JustifyTextView(app, null);
        view.setText("  Every word of this paragraph is long enough to wrap onto several lines of the view.");
        // Exactly 300 pixels wide with unspecified height, so the view takes the height its
        // wrapped text needs, which layout then uses.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
        assertTrue("the text wraps", view.getLayout().getLineCount() > 1);
        List<String> drawn = new ArrayList<>();
        // This Canvas records the string of each drawText(String, x, y, paint) call in order
        // instead of painting it.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The two-space indent arrives in one call, then the first letters one call each: "E",
        // then "v".
        assertEquals("  ", drawn.get(0));
        assertEquals("E", drawn.get(1));
        assertEquals("v", drawn.get(2));
    }
}
