/*
 * Stand-in for the app's backend, run beside the app in the tests and in the README's Start
 * example: the PDF report that jumper.record.heartrate.look returns, made with iText from the
 * stored record, its member and its two sample files.
 */
package backend;

import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.Familyinfo;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Page 1: the member (name, age, gender, height, weight), the test length (the oxygen sample count
 * read as seconds), the record's start time, average and minimum SpO2 and pulse rate, and the count
 * of SpO2 samples in each band 90-99 ... 30-39 (100 and values under 30 fall in none, as in the
 * app). Page 2: the SpO2 curve on 80-100 and the pulse curve on 40-240; each curve is spaced by its
 * own sample count, with 8 time columns. Labels are English; names in other scripts use
 * STSongStd-Light.
 */
final class ReportPdf {

    private ReportPdf() {
    }

    static byte[] write(Familyinfo member, CloudRecorderInfo record, List<Integer> oxygen, List<Integer> pulse)
            throws DocumentException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4, 48, 48, 48, 48);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();

        document.add(line("Blood oxygen report", 20, Font.BOLD));
        document.add(line(" ", 8, Font.NORMAL));
        document.add(line("Name: " + member.name, 13, Font.NORMAL));
        document.add(line("Age: " + member.age + "    Gender: " + ("M".equals(member.sex) ? "Male" : "Female"), 13, Font.NORMAL));
        document.add(line("Height: " + member.height + "    Weight: " + member.weight, 13, Font.NORMAL));
        document.add(line("Test time: " + minutesSeconds(oxygen.size()) + "    Start time: " + record.add_time, 13, Font.NORMAL));
        document.add(line(" ", 8, Font.NORMAL));
        document.add(line("SpO2 average: " + record.average_oxygen + " %    SpO2 minimum: "
                + (oxygen.isEmpty() ? 0 : Collections.min(oxygen)) + " %", 13, Font.NORMAL));
        document.add(line("Pulse rate average: " + record.average_pluse_rate + " bpm    Pulse rate minimum: "
                + (pulse.isEmpty() ? 0 : Collections.min(pulse)) + " bpm", 13, Font.NORMAL));
        document.add(line("PI average: " + record.average_pi, 13, Font.NORMAL));
        document.add(line(" ", 8, Font.NORMAL));
        document.add(line("SpO2 distribution (samples)", 13, Font.BOLD));
        PdfPTable bands = new PdfPTable(2);
        bands.setWidthPercentage(50);
        bands.setHorizontalAlignment(Element.ALIGN_LEFT);
        bands.setSpacingBefore(6);
        for (int low = 90; low >= 30; low -= 10) {
            int count = 0;
            for (int v : oxygen) {
                if (v >= low && v <= low + 9) {
                    count++;
                }
            }
            bands.addCell(line((low + 9) + "-" + low, 12, Font.NORMAL));
            bands.addCell(line(String.valueOf(count), 12, Font.NORMAL));
        }
        document.add(bands);

        document.newPage();
        document.add(line("Curves", 16, Font.BOLD));
        PdfContentByte cb = writer.getDirectContent();
        chart(cb, "SpO2 (%)", 72, 470, 450, 200, 80, 100, 5, oxygen);
        chart(cb, "Pulse rate (bpm)", 72, 150, 450, 200, 40, 240, 40, pulse);
        document.close();
        return out.toByteArray();
    }

    /** Axes, labels and the polyline of data at (x, y) with size w by h; y spans min..max. */
    private static void chart(PdfContentByte cb, String title, float x, float y, float w, float h,
                              int min, int max, int step, List<Integer> data) throws DocumentException, IOException {
        BaseFont helvetica = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        Font small = new Font(helvetica, 9);
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(title, new Font(helvetica, 12)), x, y + h + 14, 0);
        cb.saveState();
        cb.setLineWidth(1.5f);
        cb.moveTo(x, y + h);
        cb.lineTo(x, y);
        cb.lineTo(x + w, y);
        cb.stroke();
        cb.restoreState();
        for (int v = min; v <= max; v += step) {
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Phrase(String.valueOf(v), small),
                    x - 4, y + (v - min) * h / (max - min) - 3, 0);
        }
        int n = data.size();
        for (int j = 0; j <= 8; j++) {
            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(minutesSeconds(n * j / 8), small),
                    x + w * j / 8, y - 12, 0);
        }
        if (n >= 2) {
            cb.saveState();
            cb.setLineWidth(1f);
            for (int i = 0; i < n; i++) {
                float px = x + w * i / n;
                float py = y + (Math.max(min, Math.min(max, data.get(i))) - min) * h / (max - min);
                if (i == 0) {
                    cb.moveTo(px, py);
                } else {
                    cb.lineTo(px, py);
                }
            }
            cb.stroke();
            cb.restoreState();
        }
    }

    /** Text in Helvetica, falling back to STSongStd-Light for characters Helvetica lacks. */
    private static Phrase line(String text, float size, int style) throws DocumentException, IOException {
        FontSelector selector = new FontSelector();
        selector.addFont(new Font(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), size, style));
        selector.addFont(new Font(BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false), size, style));
        return new Paragraph(selector.process(text));
    }

    /** The app's duration format: "45s" up to 60 seconds, else "1m5s". */
    static String minutesSeconds(int seconds) {
        return seconds > 60 ? seconds / 60 + "m" + seconds % 60 + "s" : seconds + "s";
    }
}
