/*
 * Renders PdfUtil's record reports into an in-memory A3 PDF and checks the text iText extracts
 * from it, with the names of the fonts used. Before each test the backend is started, an account
 * is signed in and a five-sample record is saved for its second member. The local test puts that
 * record on the application before writing; the cloud test uploads it, puts the parsed reply there
 * instead, and writes the report twice. Before the second report the cached pulse-rate file is
 * deleted, so the writer has to fetch it again.
 */
package cn.com.daltalix.oxygen.util;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.function.BiConsumer;

import backend.BackendServer;
import cn.com.daltalix.oxygen.TestSupport;
import cn.com.daltalix.oxygen.activity.ChartsTest;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;

/**
 * Issue 8, job 6: PdfUtil's record report, called as a caller would: it opens a Document and a
 * PdfWriter, sets the record on the application and reads the PDF's text back.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Familyinfo bea;
    private Recorders record;

    @Before
    public void signInAndRecord() throws Exception {
        // Resets ORMLite's shared helper so that this test does not reuse one from an earlier
        // test.
        OpenHelperManager.setHelper(null);
        server = TestSupport.startServer();
        // The report is for the account's second member. Its pulse rates 70, 64, 75, 80 and 66 sum
        // to 355, which gives mean 71 and lowest 64, and its five samples give the 5s duration.
        bea = TestSupport.signedIn("ann@example.com", "Bea").usermember.get(1);
        // SpO2 97 91 85 100 72: mean 89, lowest 72, bands 90-99: 2, 80-89: 1, 70-79: 1 (100 in none).
        record = ChartsTest.saveRecord(bea, "2024-03-05 10:20:30", List.of(97, 91, 85, 100, 72), List.of(70, 64, 75, 80, 66));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The text of the report a writer puts on a fresh document, spaces collapsed. */
    private static String report(BiConsumer<Document, PdfWriter> write) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A3);
        // The writer has to be attached before open, and close finishes the PDF in out before it
        // is read back.
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        write.accept(document, writer);
        document.close();
        PdfReader reader = new PdfReader(out.toByteArray());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        // Element 0 of each entry is the font's name, appended so that a test can check which font
        // the report used.
        for (Object[] font : BaseFont.getDocumentFonts(reader)) {
            text.append(font[0]).append('\n');
        }
        // Runs of spaces and tabs shrink to one space, so "Average SpO2:   89" matches "Average
        // SpO2: 89"; line breaks stay.
        return text.toString().replaceAll("[ \\t]+", " ");
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue("no \"" + part + "\" in\n" + text, text.contains(part));
        }
    }

    @Test
    public void localRecordReport() throws Exception {
        // writeRecordPdf reads the record from the application, so the record has to be set first.
        MyApplication_.getInstance().setRecorder(record);
        String text = report((document, writer) -> PdfUtil.writeRecordPdf(document, writer, app));
        // The four band lines follow the SpO2 counts; "69-60 0" shows that a band with no samples
        // is still printed.
        assertHas(text, "STSongStd-Light", "Name: Bea", "Height (cm): 160.0", "Weight (kg): 55.0", "Age: 30", "Gender: Female",
                "Duration: 5s", "Recorded at: 2024-03-05 10:20:30",
                "Average SpO2: 89", "Lowest SpO2: 72", "Average PR: 71", "Lowest PR: 64",
                "99-90 2", "89-80 1", "79-70 1", "69-60 0");
    }

    @Test
    public void cloudRecordReport() throws Exception {
        // The averages sent, 89 and 71, and the PI of 1.5 are what the server stores and returns
        // in the record info.
        Result uploaded = FileUploader.upload(new File(record.oxyFilePath), new File(record.bmpFilePath),
                JumperApi.uploadHeartRate(bea.mid + "", "demo", record.addTime, 89, 71, 1.5), null, progress -> { });
        Gson gson = new Gson();
        // The reply's items are typed generically, so the first item is turned back into a JSON
        // tree and bound to CloudRecorderInfo.
        CloudRecorderInfo info = gson.fromJson(gson.toJsonTree(uploaded.data.get(0)), CloudRecorderInfo.class);
        MyApplication_.getInstance().setCloudRecorderInfo(info);
        String text = report((document, writer) -> PdfUtil.writeCloudRecordPdf(document, writer, app,
                FileUtils.getFileName(info.oxygen_files), FileUtils.getFileName(info.pluse_rate_files)));
        // The cloud averages are doubles, so they print as 89.0 and 71.0, where the local report
        // shows 89 and 71.
        assertHas(text, "STSongStd-Light", "Name: Bea", "Age: 30", "Gender: Female", "Duration: 5s", "Recorded at: 2024-03-05 10:20:30",
                "Average SpO2: 89.0", "Lowest SpO2: 72", "Average PR: 71.0", "Lowest PR: 64",
                "99-90 2", "89-80 1", "79-70 1", "69-60 0");

        // Only the oxygen file still cached, as after a download that failed midway: the other is fetched.
        new File(FileUtils.getNetFile(FileUtils.getFileName(info.pluse_rate_files))).delete();
        // The PR lines can only appear if writeCloudRecordPdf downloaded the deleted pulse-rate
        // file again.
        assertHas(report((document, writer) -> PdfUtil.writeCloudRecordPdf(document, writer, app,
                FileUtils.getFileName(info.oxygen_files), FileUtils.getFileName(info.pluse_rate_files))), "Average PR: 71.0", "Lowest PR: 64");
    }
}
