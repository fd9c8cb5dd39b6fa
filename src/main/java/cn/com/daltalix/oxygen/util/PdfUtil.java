/*
 * Builds a printable measurement report into an iText Document, either for the local record held
 * by the application or for a cloud record. Both writers load two JSON integer arrays of oxygen
 * and pulse samples and look up the matching family member. They compute the minimums and a
 * seven-band count of the oxygen values, then add flowing paragraphs and draw text, rules and two
 * charts at fixed distances from the page top. The grid and curve methods share the static
 * gridStep, so drawOxygenGrid must run before either curve is drawn. Cloud files are cached by
 * saveCloudFiles, which stores their local paths in preferences under the record time plus ".oxy"
 * or ".bmp"; the cloud writer reads them back through those keys.
 */
package cn.com.daltalix.oxygen.util;

import android.content.Context;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;

import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.itextpdf.text.Document;

public abstract class PdfUtil {
    /**
     * Pulse samples parsed by writeRecordPdf. The cloud writer declares its own local lists
     * instead, so this field only holds data from the last local report.
     */
    static ArrayList pulseValues;
    /**
     * Oxygen samples parsed by writeRecordPdf. Its size drives the test duration label, both
     * grids' time labels and gridStep in the local report.
     */
    static ArrayList oxygenValues;
    /**
     * Samples per horizontal grid column, set by drawOxygenGrid as size / 8 and read by both curve
     * methods to space their points. It keeps its last value between reports, so a curve drawn
     * without the grid first would use a stale spacing.
     */
    static int gridStep;

    /**
     * Builds the report from the application's current local record and shows a toast, adding
     * nothing, when there is none. Any exception (a missing file, unparsable JSON, a null list or
     * a font error) is printed and stops the report at that point, which can leave the document
     * partly filled.
     */
    public static void writeRecordPdf(Document document, PdfWriter writer,
                                              Context context) {
        try {
            Recorders record = MyApplication_.getInstance().getRecorder();
            if (record == null) {
                MyApplication_.getInstance().showToast(R.string.no_record);
                return;
            }
            // The pulse file holds a JSON array of integers. Gson parses it through the TypeToken
            // into a list of Integer, and each later (int) cast unboxes one element.
            String BmpValues = FileUtils.readFile(record.bmpFilePath);
            Gson gson=new Gson();
            pulseValues =(ArrayList) gson.fromJson(BmpValues, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            // The oxygen file is parsed the same way. Its element count later sets the duration
            // label and the chart's column width.
            String OxyValues =FileUtils.readFile(record.oxyFilePath);
            oxygenValues=(ArrayList) gson.fromJson(OxyValues, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            String addTime = record.addTime;
            String familyName = record.family_name;
            // Gender, age, height and weight keep these defaults when no family member matches.
            // The report then shows an empty gender and zeros.
            String gendar = "";
            Integer maxhr;
            Integer minhr;
            Integer maxspo2;
            Integer minspo2;
            double Height = 0;
            double weight = 0;
            int age = 0;
            // Counters for the seven oxygen bands in the report table. The bands are closed and
            // disjoint, so a sample adds to at most one; 100 and above, or below 30, adds to none.
            int _90_99 = 0;
            int _80_89 = 0;
            int _70_79 = 0;
            int _60_69 = 0;
            int _50_59 = 0;
            int _40_49 = 0;
            int _30_39 = 0;
            // Matches the record's family name by exact equality. When several members share the
            // name, the last one in the list wins.
            for (Familyinfo f : MyApplication_.getInstance().getUserInfo().usermember) {
                if (f.name.equals(familyName)) {
                    age = f.age;
                    Height = f.height;
                    weight = f.weight;
                    // Only the exact string "M" prints as men; any other value, including
                    // lowercase "m", prints as women.
                    if (f.sex.equals("M"))
                        gendar = context.getString(R.string.men);
                    else
                        gendar = context.getString(R.string.women);
                }
            }
            // An empty list gives 0 for the lowest and highest values. A null list throws, and the
            // generic catch below only prints the error, so nothing at all is added.
            maxspo2 = oxygenValues.isEmpty() ? 0 : (int)oxygenValues.get(0);
            minspo2 = oxygenValues.isEmpty() ? 0 : (int)oxygenValues.get(0);
            // One pass yields the minimum, maximum and band counts. Example: samples 97, 88, 88,
            // 101 give minimum 88, _90_99 = 1 and _80_89 = 2, while 101 is counted in no band.
            for (int i=0;i<oxygenValues.size();i++) {
                if (minspo2 > (int)oxygenValues.get(i)) {
                    minspo2 = (int)oxygenValues.get(i);
                }
                if (maxspo2 < (int)oxygenValues.get(i)) {
                    maxspo2 = (int)oxygenValues.get(i);
                }
                if((int)oxygenValues.get(i)>=90&&(int)oxygenValues.get(i)<=99){
                    _90_99++;
                }
                if((int)oxygenValues.get(i)>=80&&(int)oxygenValues.get(i)<=89){
                   _80_89++;
                }
                if((int)oxygenValues.get(i)>=70&&(int)oxygenValues.get(i)<=79){
                    _70_79++;
                }
                if((int)oxygenValues.get(i)>=60&&(int)oxygenValues.get(i)<=69){
                   _60_69++;
                }
                if((int)oxygenValues.get(i)>=50&&(int)oxygenValues.get(i)<=59){
                    _50_59++;
                }
                if((int)oxygenValues.get(i)>=40&&(int)oxygenValues.get(i)<=49){
                    _40_49++;
                }
                if((int)oxygenValues.get(i)>=30&&(int)oxygenValues.get(i)<=39){
                    _30_39++;
                }
            }
            // The pulse minimum and maximum start from the first sample and are narrowed in one
            // pass. Example: 72, 65, 80 give minimum 65 and maximum 80.
            maxhr = pulseValues.isEmpty() ? 0 : (int)pulseValues.get(0);
            minhr = pulseValues.isEmpty() ? 0 : (int)pulseValues.get(0);
            for (int i=0;i<pulseValues.size();i++) {
                if (minhr > (int)pulseValues.get(i)) {
                    minhr = (int)pulseValues.get(i);
                }
                if (maxhr < (int)pulseValues.get(i)) {
                    maxhr = (int)pulseValues.get(i);
                }
            }

            // One base font serves the 20-point bold heading and the 20-point normal body text.
            BaseFont bfChinese = createPdfFont();
            Font FontChinese = new Font(bfChinese, 20, Font.BOLD);
            Font FontChinese1 = new Font(bfChinese, 20, Font.NORMAL);
            // Paragraphs flow down from the top margin, but the rules below sit at fixed offsets
            // from the page top. Larger fonts or extra paragraphs can therefore push the text
            // across the rules.
            document.add(new Paragraph(context.getString(R.string.base_info) + "  ", FontChinese));
            // Direct content is drawn over the page at absolute coordinates with the origin at the
            // bottom left. This is why every y value is the page height minus a distance from the
            // top.
            PdfContentByte cb = writer.getDirectContent();
            cb.setLineWidth(1.5f);
            // Prints the page size to standard output, which helps when tuning the fixed offsets
            // below.
            System.out.println("宽度-----------" + document.getPageSize().getWidth());
            System.out.println("高度-----------" + document.getPageSize().getHeight());
            // First rule, 55 points below the page top, spanning the page with a 10-point inset on
            // each side.
            cb.moveTo(10f, document.getPageSize().getHeight() - 55);
            cb.lineTo(document.getPageSize().getWidth() -10, document.getPageSize().getHeight() - 55);
            cb.stroke();
            document.add(new Paragraph("   "));
            document.add(new Paragraph(context.getString(R.string.person_info) + "  ", FontChinese1));
            document.add(new Paragraph(context.getString(R.string.user_name) + "  " + record.family_name, FontChinese1));
            document.add(new Paragraph(context.getString(R.string.height_value) + "  " + Height, FontChinese1));
            document.add(new Paragraph(context.getString(R.string.weight_value) + "  " + weight, FontChinese1));
            // Second rule, 190 points below the top, between the personal data and the oxygen and
            // pulse summary.
            cb.moveTo(10f,document.getPageSize().getHeight() - 190);
            cb.lineTo(document.getPageSize().getWidth() -10, document.getPageSize().getHeight() - 190);
            cb.stroke();
            document.add(new Paragraph("  "));
            document.add(new Paragraph(context.getString(R.string.spo2_value) + "  ", FontChinese1));
            // The averages come from the stored record, not from the sample lists; only the
            // minimums are computed here.
            document.add(new Paragraph(context.getString(R.string.ave_spo2) + "  " + record.average_oxy + "", FontChinese1));
            document.add(new Paragraph(context.getString(R.string.min_spo2) + "  " + minspo2 + "", FontChinese1));
            document.add(new Paragraph(context.getString(R.string.pr_value) + "  ", FontChinese1));
            document.add(new Paragraph(context.getString(R.string.ave_pr) + "  " + record.average_bmp + "", FontChinese1));
            document.add(new Paragraph(context.getString(R.string.min_pr) + "  " + minhr + "", FontChinese1));
            document.add(new Paragraph(""));
            // Saves the graphics state so that placing text cannot change the settings used by the
            // later rules. restoreState brings back the 1.5-point line width.
            cb.saveState();
            // With ALIGN_RIGHT the given x is where the text ends. So the age label ends 100
            // points left of the page centre and the gender label 100 points right of it, both 120
            // points below the top.
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.age)+ "  " + age, FontChinese1),
                    document.getPageSize().getWidth()/2-100, document.getPageSize().getHeight() - 120, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.gender)  + "  " + gendar, FontChinese1),
                   document.getPageSize().getWidth()/2+100, document.getPageSize().getHeight() - 120, 0);
            // The test duration is formatted from the number of oxygen samples, not from any
            // stored time span.
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.test_time) + "  " + CommonUtils.formatMinutesSeconds(oxygenValues.size()), FontChinese1),
                    document.getPageSize().getWidth()/2-90, document.getPageSize().getHeight() - 148, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.test_end_time) + "  " +record.addTime , FontChinese1),
                    document.getPageSize().getWidth()/2+308, document.getPageSize().getHeight() - 148, 0);
            // The band table heading ends 150 points right of centre. The rows below it sit 30
            // points apart, with row k (0 for 99-90 up to 6 for 39-30) at 255 + 30k points below
            // the top.
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.oxy_value) + "  ", FontChinese1),
                    document.getPageSize().getWidth()/2+150, document.getPageSize().getHeight() - 225, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("99-90", FontChinese1),
                    document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 255, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("89-80", FontChinese1),
                    document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 285, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("79-70", FontChinese1),
                    document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 315, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("69-60", FontChinese1),
                   document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 345, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("59-50", FontChinese1),
                   document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 375, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("49-40", FontChinese1),
                    document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 405, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("39-30", FontChinese1),
                    document.getPageSize().getWidth()/2+80, document.getPageSize().getHeight() - 435, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.scope) + "  ", FontChinese1),
                   document.getPageSize().getWidth()/2+260, document.getPageSize().getHeight() - 225, 0);
            // Band counts go in the same row order as the labels, right-aligned to centre + 250,
            // so each count lines up with its range.
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_90_99 + "" , FontChinese1),
                    document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 255, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_80_89+ "" , FontChinese1),
                   document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 285, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_70_79+ "" , FontChinese1),
                    document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 315, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_60_69+ "" , FontChinese1),
                    document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 345, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_50_59+ "" , FontChinese1),
                   document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 375, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_40_49+ "" , FontChinese1),
                    document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 405, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_30_39+ "" , FontChinese1),
                    document.getPageSize().getWidth()/2+250, document.getPageSize().getHeight() - 435, 0);
            // Ends the text placements and restores the saved line settings before the rules that
            // close the table.
            cb.restoreState();
            // A rule at 445 points closes the table. The vertical line at the page centre, from
            // 200 to 440 points below the top, splits the summary into two columns.
            cb.moveTo(10f, document.getPageSize().getHeight() - 445);
            cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 445);
            cb.stroke();
            cb.moveTo(document.getPageSize().getWidth()/2, document.getPageSize().getHeight() - 200);
            cb.lineTo(document.getPageSize().getWidth()/2, document.getPageSize().getHeight() - 440);
            cb.stroke();

            // A 25-point font for the section headings. The blank paragraphs push these headings
            // down past the text drawn at fixed positions.
            Font FontChinese2 = new Font(bfChinese, 25, Font.NORMAL);
            document.add(new Paragraph("  "));
            document.add(new Paragraph("  "));
            document.add(new Paragraph("  "));
            document.add(new Paragraph(context.getString(R.string.export_record_data), FontChinese2));
            document.add(new Paragraph(""));
            document.add(new Paragraph(""));
            document.add(new Paragraph(context.getString(R.string.curve), FontChinese2));

            // The oxygen grid is drawn first because it sets gridStep, which both curves use. The
            // pulse grid also gets the oxygen sample count here, so its time labels follow the
            // oxygen length.
            drawOxygenGrid(cb,document,FontChinese1,oxygenValues.size(),addTime,context);
            drawOxygenCurve(cb,document,oxygenValues);
            drawPulseGrid(cb,document,FontChinese1,oxygenValues.size(),addTime,context);
            drawPulseCurve(cb,document,pulseValues);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the cached file for the URL exists and is non-empty. A zero-length file
     * counts as missing, which sends the cloud writer down its download branch.
     */
    static boolean fileExists(String fileUrl) {
        File f = new File(FileUtils.getNetFile(fileUrl));
        return f.exists() && f.length() > 0;
    }

    /**
     * Caches both cloud files through FileUtils.cacheImage and records their local paths. Any
     * exception makes it return false, and if a cacheImage call throws, no preference is written.
     */
    static boolean saveCloudFiles(String oxyUrl, String bmpUrl, String oxyFile, String bmpFile, String addTime, Context context) {
        String oxyTmpFile, bmpTmpFile;
        try {
            // Get local temporary paths of files from cloud
            oxyTmpFile = FileUtils.cacheImage(context, oxyUrl, oxyFile);
            bmpTmpFile = FileUtils.cacheImage(context, bmpUrl, bmpFile);
            // Store the local paths under the record's time
            PreferenceUtils.putString(context, addTime + ".bmp", bmpTmpFile);
            PreferenceUtils.putString(context, addTime + ".oxy", oxyTmpFile);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * 制作pdf文件时绘制脉率网格
     */
    public static void drawPulseGrid(PdfContentByte canvas,Document document,Font FontChinese,int size,String addTime,Context context)
            throws DocumentException, IOException {
        // 保存图形上下文cb
        canvas.saveState();
        // Pulse chart axes: the y axis runs along x = 40 from 900 to 750 points below the top, and
        // the x axis runs to 40 points from the right edge. Both segments are stroked together.
        canvas.setLineWidth(2f);
        canvas.moveTo(40,document.getPageSize().getHeight() -900);
        canvas.lineTo(40,document.getPageSize().getHeight() - 750);
        canvas.moveTo(40,document.getPageSize().getHeight() -900);
        canvas.lineTo(document.getPageSize().getWidth() -40,document.getPageSize().getHeight() -900);
        canvas.stroke();
        // Labels use a 15-point font built here from createPdfFont rather than the font passed in.
        BaseFont bfChinese = createPdfFont();
        Font FontChinese1= new Font(bfChinese,15,Font.NORMAL);
        ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.pr_unit), FontChinese1),180,document.getPageSize().getHeight()-750, 0);
        // Six y labels, 40, 80 and so on up to 240, placed 30 points apart. At drawPulseCurve's
        // 0.75 points per unit, 40 units span 30 points, so 240 meets the axis top 150 points up.
        for (int i = 0; i < 6; i++) {
            ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, new Paragraph(40+i*40+"", FontChinese1),25, (document.getPageSize().getHeight()-900)+i*30, 0);
        }
        // Nine time ticks, j = 0 to 8, are spread over 8 columns of (width - 80) / 8 points, so j
        // = 8 lands at the axis end, width - 40. Label j uses (size / 8) * j with integer
        // division; for example, size 500 gives 62 per column, so j = 8 shows 496.
        for (int j = 0; j < 9; j++) {
            ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, new Paragraph(CommonUtils.formatMinutesSeconds((size/8)*j), FontChinese1),40+((document.getPageSize().getWidth()-80)/8)*j , document.getPageSize().getHeight()-915, 0);
        }

        // Restores the caller's line width after the 2-point axes.
        canvas.restoreState();
    }
    /**
     * 制作pdf文件时绘制血氧网格
     */
    public static void drawOxygenGrid(PdfContentByte canvas,Document document,Font FontChinese,int size,String addTime,Context context)
            throws DocumentException, IOException {
        // Integer division: 100 samples give 12, and fewer than 8 give 0. Both curves divide their
        // column width by this value.
        gridStep = size / 8;
        // 保存图形上下文cb
        canvas.saveState();
        canvas.setLineWidth(2f);
        // Oxygen chart axes, drawn like the pulse axes but between 700 and 550 points below the
        // top, so the two charts stack vertically.
        canvas.moveTo(40,document.getPageSize().getHeight() - 700);
        canvas.lineTo(40,document.getPageSize().getHeight() - 550);
        canvas.moveTo(40,document.getPageSize().getHeight() - 700);
        canvas.lineTo(document.getPageSize().getWidth() -40,document.getPageSize().getHeight() - 700);
        canvas.stroke();
        BaseFont bfChinese = createPdfFont();
        Font FontChinese1= new Font(bfChinese,15,Font.NORMAL);
        ColumnText.showTextAligned(canvas, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.oxy_unit), FontChinese1),180,document.getPageSize().getHeight()-550, 0);
        // Five y labels, 80 to 100 in steps of 5, placed 37 points apart. The curve uses 7.5
        // points per unit (37.5 per step), so the top label sits at 148 points while a value of
        // 100 plots at 150.
        for (int i = 0; i < 5; i++) {
            ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, new Paragraph(80+i*5+"", FontChinese1),35, (document.getPageSize().getHeight()-700)+i*37, 0);
        }
        for (int j = 0; j < 9; j++) {
            // Tick labels are formatted from gridStep * j. Example: with 100 samples, gridStep is
            // 12 and the ticks read from 0 up to 96.
            ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, new Paragraph(CommonUtils.formatMinutesSeconds(gridStep*j), FontChinese1),40+((document.getPageSize().getWidth()-80)/8)*j , document.getPageSize().getHeight()-715, 0);
        }

        canvas.restoreState();
    }
    /**
     * 制作pdf文件时绘制血氧波形
     */
    private static void drawOxygenCurve(PdfContentByte canvas, Document document, List data) {
        // Sets its own line width, since the grid restored the caller's setting. A null list draws
        // nothing.
        canvas.setLineWidth(1.5f);
        if(data == null)
            return;
        // Points per sample: each of the 8 columns holds gridStep samples. Example: a
        // 595-point-wide page with 480 samples gives gridStep 60 and (595 - 80) / 8 / 60 ≈ 1.07
        // points.
        float xMajorLineWidth = (document.getPageSize().getWidth() -80) / 8 / gridStep;
        // Draws size - 1 segments joining sample i to sample i + 1, each stroked on its own. Fewer
        // than two samples draw nothing.
        for(int i=0; i<data.size()-1; ++i) {
            // y is 700 points below the top plus (value - 80) * 7.5. So 80 lies on the x axis, 90
            // sits 75 points up, 100 reaches the axis top at 150, and values under 80 fall below
            // the axis.
            canvas.moveTo(40 + i*xMajorLineWidth, (float)(document.getPageSize().getHeight() - 700 + ((int)data.get(i)-80)*7.5));
            canvas.lineTo(40 + (i+1)*xMajorLineWidth, (float)(document.getPageSize().getHeight() - 700 + ((int)data.get(i+1)-80)*7.5));
            canvas.stroke();
        }
    }
    /**
     * 制作pdf文件时绘制脉率波形
     */
    private static void drawPulseCurve(PdfContentByte canvas, Document document, List data) {
        // Same line width and null handling as drawOxygenCurve.
        canvas.setLineWidth(1.5f);
        if(data == null)
            return;
        float xChartEndPosition = document.getPageSize().getWidth() -40;
        float xOffset = 40;
        // Reuses the gridStep left by drawOxygenGrid, so pulse points get the oxygen chart's x
        // spacing. When there are more pulse samples than oxygen samples, the pulse curve extends
        // further right.
        float xMajorLineWidth = (xChartEndPosition - xOffset) / 8 / gridStep;
        for(int i=0; i<data.size()-1; ++i) {
            // y is 900 points below the top plus (value - 40) * 0.75. So 40 lies on the axis, 240
            // reaches the top at 150 points, and a value of 72 sits 24 points up.
            canvas.moveTo(xOffset + i*xMajorLineWidth, (float)(document.getPageSize().getHeight() - 900 + ((int)data.get(i)-40)*0.75));
            canvas.lineTo(xOffset + (i+1)*xMajorLineWidth, (float)(document.getPageSize().getHeight() - 900 + ((int)data.get(i+1)-40)*0.75));
            canvas.stroke();
        }
    }
		/**
		 * Builds the report for a cloud record. If both local files are already there, they are
		 * read directly; otherwise both files are downloaded first. A failed download returns before
		 * anything is written to the document. The first branch returns after a caught error, and
		 * the second only prints it.
		 */
		public static void writeCloudRecordPdf(Document document, PdfWriter writer, Context context, String oxygenUrl, String bmpUrl) {
        // Band counters shared by both branches below. Only one branch runs per call, so each
        // count starts at zero for its report.
        int _90_99 = 0;
        int _80_89 = 0;
        int _70_79 = 0;
        int _60_69 = 0;
        int _50_59 = 0;
        int _40_49 = 0;
        int _30_39 = 0;
        // The cloud record info supplies the record time used as the preference key, the member id
        // used for the lookup and the stored averages.
        CloudRecorderInfo crInfo = MyApplication_.getInstance().getCloudRecorderInfo();
        String addTime = crInfo.add_time;
        // Only both files found skip the download; with one missing, both are fetched (a file
        // already there is kept as it is).
        if(fileExists(oxygenUrl) && fileExists(bmpUrl)) {
            try {
                // Marks the cached-file branch in standard output.
                System.out.println("OK==========");
                // Files already downloaded: store their local paths
                PreferenceUtils.putString(context, addTime + ".bmp", FileUtils.getNetFile(bmpUrl));
                PreferenceUtils.putString(context, addTime + ".oxy", FileUtils.getNetFile(oxygenUrl));

                // Reads the pulse JSON from the stored path. Any failure in reading or parsing
                // lands in the catch at the end of this branch.
                String BmpValues = FileUtils.readFile(PreferenceUtils.getString(context, addTime + ".bmp"));//脉率数组
                Gson gson = new Gson();
                ArrayList<Integer> pulseValues = (ArrayList) gson.fromJson(BmpValues, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                String OxyValues = FileUtils.readFile(PreferenceUtils.getString(context, addTime + ".oxy"));
                ArrayList<Integer> oxygenValues = (ArrayList) gson.fromJson(OxyValues, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                String end_time = crInfo.add_time;
                // The name stays empty and the numbers stay zero when no member id matches.
                String familyName = "";
                String gendar = "";
                Integer maxhr;
                Integer minhr;
                Integer maxspo2;
                Integer minspo2;
                double Height = 0;
                double weight = 0;
                int age = 0;
                for (Familyinfo f : MyApplication_.getInstance().getUserInfo().usermember) {
                    // Matches by member id rather than name. When several members match, the last
                    // one wins.
                    if (f.mid == crInfo.member_id) {
                        familyName = f.name;
                        age = f.age;
                        Height = f.height;
                        weight = f.weight;
                        if (f.sex.equals("M"))
                            gendar = context.getString(R.string.men);
                        else
                            gendar = context.getString(R.string.women);
                    }
                }

                // The minimum starts from the first sample, or 0 when there is none
                maxspo2 = 0;
                minspo2 = oxygenValues.isEmpty() ? 0 : (int) oxygenValues.get(0);
                // Same single pass as the local writer. Example: samples 95, 92, 79 give minimum
                // 79, _90_99 = 2 and _70_79 = 1.
                for (int i = 0; i < oxygenValues.size(); i++) {
                    if (minspo2 > (int) oxygenValues.get(i)) {
                        minspo2 = (int) oxygenValues.get(i);
                    }
                    if (maxspo2 < (int) oxygenValues.get(i)) {
                        maxspo2 = (int) oxygenValues.get(i);
                    }
                    if ((int) oxygenValues.get(i) >= 90 && (int) oxygenValues.get(i) <= 99) {
                        _90_99++;
                    }
                    if ((int) oxygenValues.get(i) >= 80 && (int) oxygenValues.get(i) <= 89) {
                        _80_89++;
                    }
                    if ((int) oxygenValues.get(i) >= 70 && (int) oxygenValues.get(i) <= 79) {
                        _70_79++;
                    }
                    if ((int) oxygenValues.get(i) >= 60 && (int) oxygenValues.get(i) <= 69) {
                        _60_69++;
                    }
                    if ((int) oxygenValues.get(i) >= 50 && (int) oxygenValues.get(i) <= 59) {
                        _50_59++;
                    }
                    if ((int) oxygenValues.get(i) >= 40 && (int) oxygenValues.get(i) <= 49) {
                        _40_49++;
                    }
                    if ((int) oxygenValues.get(i) >= 30 && (int) oxygenValues.get(i) <= 39) {
                        _30_39++;
                    }
                }

                // The pulse minimum starts from the first sample, and an empty list prints 0.
                maxhr = 0;
                minhr = pulseValues.isEmpty() ? 0 : (int) pulseValues.get(0);
                for (int i = 0; i < pulseValues.size(); i++) {
                    if (minhr > (int) pulseValues.get(i)) {
                        minhr = (int) pulseValues.get(i);
                    }
                    if (maxhr < (int) pulseValues.get(i)) {
                        maxhr = (int) pulseValues.get(i);
                    }
                }

                // Builds the fonts from createPdfFont, so a Spanish locale switches every report
                // font at once.
                BaseFont bfChinese = createPdfFont();
                Font FontChinese = new Font(bfChinese, 20, Font.BOLD);
                Font FontChinese1 = new Font(bfChinese, 20, Font.NORMAL);
                document.add(new Paragraph(context.getString(R.string.base_info) + "  ", FontChinese));
                PdfContentByte cb = writer.getDirectContent();
                cb.setLineWidth(1.5f);
                System.out.println("宽度-----------" + document.getPageSize().getWidth());
                System.out.println("高度-----------" + document.getPageSize().getHeight());
                cb.moveTo(10f, document.getPageSize().getHeight() - 55);
                cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 55);
                cb.stroke();
                document.add(new Paragraph("   "));
                document.add(new Paragraph(context.getString(R.string.person_info) + "  ", FontChinese1));
                // Uses the name found by the member-id lookup, which is empty when nothing
                // matched.
                document.add(new Paragraph(context.getString(R.string.user_name) + "  " + familyName, FontChinese1));
                document.add(new Paragraph(context.getString(R.string.height_value) + "  " + Height, FontChinese1));
                document.add(new Paragraph(context.getString(R.string.weight_value) + "  " + weight, FontChinese1));
                cb.moveTo(10f, document.getPageSize().getHeight() - 190);
                cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 190);
                cb.stroke();
                document.add(new Paragraph("  "));
                document.add(new Paragraph(context.getString(R.string.spo2_value) + "  ", FontChinese1));
                // The averages come from the cloud record info; only the minimums are derived from
                // the downloaded samples.
                document.add(new Paragraph(context.getString(R.string.ave_spo2) + "  " + crInfo.average_oxygen + "", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.min_spo2) + "  " + minspo2 + "", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.pr_value) + "  ", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.ave_pr) + "  " + crInfo.average_pluse_rate + "", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.min_pr) + "  " + minhr + "", FontChinese1));
                document.add(new Paragraph(""));
                // Guards the line settings while the right-aligned labels and the band table are
                // placed, using the same offsets as the local report.
                cb.saveState();
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.age) + "  " + age, FontChinese1),
                        document.getPageSize().getWidth() / 2 - 100, document.getPageSize().getHeight() - 120, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.gender) + "  " + gendar, FontChinese1),
                        document.getPageSize().getWidth() / 2 + 100, document.getPageSize().getHeight() - 120, 0);
                // Duration is formatted from the oxygen sample count, as in the local report.
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.test_time) + "  " + CommonUtils.formatMinutesSeconds(oxygenValues.size()), FontChinese1),
                        document.getPageSize().getWidth() / 2 - 90, document.getPageSize().getHeight() - 148, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.test_end_time) + "  " + crInfo.add_time, FontChinese1),
                        document.getPageSize().getWidth() / 2 + 308, document.getPageSize().getHeight() - 148, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.oxy_value) + "  ", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 150, document.getPageSize().getHeight() - 225, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("99-90", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 255, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("89-80", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 285, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("79-70", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 315, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("69-60", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 345, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("59-50", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 375, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("49-40", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 405, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("39-30", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 435, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.scope) + "  ", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 260, document.getPageSize().getHeight() - 225, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_90_99 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 255, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_80_89 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 285, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_70_79 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 315, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_60_69 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 345, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_50_59 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 375, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_40_49 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 405, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_30_39 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 435, 0);

                // Returns to the 1.5-point width before the table's closing rule and the centre
                // divider.
                cb.restoreState();
                cb.moveTo(10f, document.getPageSize().getHeight() - 445);
                cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 445);
                cb.stroke();
                cb.moveTo(document.getPageSize().getWidth() / 2, document.getPageSize().getHeight() - 200);
                cb.lineTo(document.getPageSize().getWidth() / 2, document.getPageSize().getHeight() - 440);
                cb.stroke();

                Font FontChinese2 = new Font(bfChinese, 25, Font.NORMAL);
                document.add(new Paragraph("  "));
                document.add(new Paragraph("  "));
                document.add(new Paragraph("  "));
                document.add(new Paragraph(context.getString(R.string.export_record_data), FontChinese2));
                document.add(new Paragraph(""));
                document.add(new Paragraph(""));
                document.add(new Paragraph(context.getString(R.string.curve), FontChinese2));

                // Unlike the local writer, this passes the pulse sample count to the pulse grid.
                // Its time labels therefore differ from the oxygen grid's when the two lists
                // differ in length.
                drawOxygenGrid(cb,document, FontChinese1,oxygenValues.size(),end_time,context);
                drawOxygenCurve(cb,document, oxygenValues);
                drawPulseGrid(cb,document, FontChinese1,pulseValues.size(),end_time,context);
                drawPulseCurve(cb,document, pulseValues);
            } catch (Exception e) {
                e.printStackTrace();
                return;

            }

        }else {
            // Files not downloaded yet: fetch them from the cloud first
            if (!saveCloudFiles(oxygenUrl, bmpUrl, crInfo.oxygen_files, crInfo.pluse_rate_files, addTime, context)) {
                return;
            }
            try {
                // Marks the download branch in standard output.
                System.out.println("down==========");

                // Reads back through the keys saveCloudFiles has just stored. Any failure in
                // reading or parsing ends in the catch below.
                String BmpValues = FileUtils.readFile(PreferenceUtils.getString(context, addTime + ".bmp"));//脉率数组
                Gson gson = new Gson();
                ArrayList<Integer> pulseValues = (ArrayList) gson.fromJson(BmpValues, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                String OxyValues = FileUtils.readFile(PreferenceUtils.getString(context, addTime + ".oxy"));
                ArrayList<Integer> oxygenValues = (ArrayList) gson.fromJson(OxyValues, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                String end_time = crInfo.add_time;
                String familyName = "";
                String gendar = "";
                Integer maxhr;
                Integer minhr;
                Integer maxspo2;
                Integer minspo2;
                double Height = 0;
                double weight = 0;
                int age = 0;
                for (Familyinfo f : MyApplication_.getInstance().getUserInfo().usermember) {
                    // The member-id lookup is the same as in the cached branch; the last matching
                    // member supplies the values.
                    if (f.mid == crInfo.member_id) {
                        familyName = f.name;
                        age = f.age;
                        Height = f.height;
                        weight = f.weight;
                        if (f.sex.equals("M"))
                            gendar = context.getString(R.string.men);
                        else
                            gendar = context.getString(R.string.women);
                    }
                }

                // The minimum starts from the first sample, or 0 when there is none
                maxspo2 = 0;
                minspo2 = oxygenValues.isEmpty() ? 0 : (int) oxygenValues.get(0);
                // Counts each sample into at most one of the seven closed bands while tracking the
                // minimum.
                for (int i = 0; i < oxygenValues.size(); i++) {
                    if (minspo2 > (int) oxygenValues.get(i)) {
                        minspo2 = (int) oxygenValues.get(i);
                    }
                    if (maxspo2 < (int) oxygenValues.get(i)) {
                        maxspo2 = (int) oxygenValues.get(i);
                    }
                    if ((int) oxygenValues.get(i) >= 90 && (int) oxygenValues.get(i) <= 99) {
                        _90_99++;
                    }
                    if ((int) oxygenValues.get(i) >= 80 && (int) oxygenValues.get(i) <= 89) {
                        _80_89++;
                    }
                    if ((int) oxygenValues.get(i) >= 70 && (int) oxygenValues.get(i) <= 79) {
                        _70_79++;
                    }
                    if ((int) oxygenValues.get(i) >= 60 && (int) oxygenValues.get(i) <= 69) {
                        _60_69++;
                    }
                    if ((int) oxygenValues.get(i) >= 50 && (int) oxygenValues.get(i) <= 59) {
                        _50_59++;
                    }
                    if ((int) oxygenValues.get(i) >= 40 && (int) oxygenValues.get(i) <= 49) {
                        _40_49++;
                    }
                    if ((int) oxygenValues.get(i) >= 30 && (int) oxygenValues.get(i) <= 39) {
                        _30_39++;
                    }
                }

                // The pulse maximum starts at 0 and the minimum at the first sample, as in the
                // cached branch.
                maxhr = 0;
                minhr = pulseValues.isEmpty() ? 0 : (int) pulseValues.get(0);
                for (int i = 0; i < pulseValues.size(); i++) {
                    if (minhr > (int) pulseValues.get(i)) {
                        minhr = (int) pulseValues.get(i);
                    }
                    if (maxhr < (int) pulseValues.get(i)) {
                        maxhr = (int) pulseValues.get(i);
                    }
                }

                // The fonts and the layout offsets below match the cached branch line for line, so
                // a layout change must be made in all three report bodies.
                BaseFont bfChinese = createPdfFont();
                Font FontChinese = new Font(bfChinese, 20, Font.BOLD);
                Font FontChinese1 = new Font(bfChinese, 20, Font.NORMAL);
                document.add(new Paragraph(context.getString(R.string.base_info) + "  ", FontChinese));
                PdfContentByte cb = writer.getDirectContent();
                cb.setLineWidth(1.5f);
                System.out.println("宽度-----------" + document.getPageSize().getWidth());
                System.out.println("高度-----------" + document.getPageSize().getHeight());
                cb.moveTo(10f, document.getPageSize().getHeight() - 55);
                cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 55);
                cb.stroke();
                document.add(new Paragraph("   "));
                document.add(new Paragraph(context.getString(R.string.person_info) + "  ", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.user_name) + "  " + familyName, FontChinese1));
                document.add(new Paragraph(context.getString(R.string.height_value) + "  " + Height, FontChinese1));
                document.add(new Paragraph(context.getString(R.string.weight_value) + "  " + weight, FontChinese1));
                cb.moveTo(10f, document.getPageSize().getHeight() - 190);
                cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 190);
                cb.stroke();
                document.add(new Paragraph("  "));
                document.add(new Paragraph(context.getString(R.string.spo2_value) + "  ", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.ave_spo2) + "  " + crInfo.average_oxygen + "", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.min_spo2) + "  " + minspo2 + "", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.pr_value) + "  ", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.ave_pr) + "  " + crInfo.average_pluse_rate + "", FontChinese1));
                document.add(new Paragraph(context.getString(R.string.min_pr) + "  " + minhr + "", FontChinese1));
                document.add(new Paragraph(""));
                // Saves the state before the right-aligned labels so that the rules after
                // restoreState keep the 1.5-point width.
                cb.saveState();
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.age) + "  " + age, FontChinese1),
                        document.getPageSize().getWidth() / 2 - 100, document.getPageSize().getHeight() - 120, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.gender) + "  " + gendar, FontChinese1),
                        document.getPageSize().getWidth() / 2 + 100, document.getPageSize().getHeight() - 120, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.test_time) + "  " + CommonUtils.formatMinutesSeconds(oxygenValues.size()), FontChinese1),
                        document.getPageSize().getWidth() / 2 - 90, document.getPageSize().getHeight() - 148, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.test_end_time) + "  " + crInfo.add_time, FontChinese1),
                        document.getPageSize().getWidth() / 2 + 308, document.getPageSize().getHeight() - 148, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.oxy_value) + "  ", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 150, document.getPageSize().getHeight() - 225, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("99-90", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 255, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("89-80", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 285, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("79-70", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 315, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("69-60", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 345, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("59-50", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 375, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("49-40", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 405, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph("39-30", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 80, document.getPageSize().getHeight() - 435, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(context.getString(R.string.scope) + "  ", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 260, document.getPageSize().getHeight() - 225, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_90_99 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 255, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_80_89 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 285, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_70_79 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 315, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_60_69 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 345, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_50_59 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 375, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_40_49 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 405, 0);
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Paragraph(_30_39 + "", FontChinese1),
                        document.getPageSize().getWidth() / 2 + 250, document.getPageSize().getHeight() - 435, 0);

                cb.restoreState();
                cb.moveTo(10f, document.getPageSize().getHeight() - 445);
                cb.lineTo(document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 445);
                cb.stroke();
                cb.moveTo(document.getPageSize().getWidth() / 2, document.getPageSize().getHeight() - 200);
                cb.lineTo(document.getPageSize().getWidth() / 2, document.getPageSize().getHeight() - 440);
                cb.stroke();

                Font FontChinese2 = new Font(bfChinese, 25, Font.NORMAL);
                document.add(new Paragraph("  "));
                document.add(new Paragraph("  "));
                document.add(new Paragraph("  "));
                document.add(new Paragraph(context.getString(R.string.export_record_data), FontChinese2));
                document.add(new Paragraph(""));
                document.add(new Paragraph(""));
                document.add(new Paragraph(context.getString(R.string.curve), FontChinese2));

                // The oxygen grid again runs first to set gridStep before either curve.
                drawOxygenGrid(cb,document, FontChinese1,oxygenValues.size(),end_time,context);
                drawOxygenCurve(cb,document, oxygenValues);
                drawPulseGrid(cb,document, FontChinese1,pulseValues.size(),end_time,context);
                drawPulseCurve(cb,document, pulseValues);
            } catch (Exception e) {
                // The error is only printed; this is the last step of the method, so it returns
                // either way.
                e.printStackTrace();
            }
        }

    }
    /**
     * Creates the CJK Song font with the UniGB-UCS2-H encoding and without embedding, which iText
     * resolves from its Asian font resources. Each writer and each grid method calls this
     * separately.
     */
    public static BaseFont createPdfFont() throws DocumentException,
            IOException {
        BaseFont bfChinese = BaseFont.createFont("STSongStd-Light",
                "UniGB-UCS2-H", false);
        // For Spanish, the font is replaced by Times Roman with the iso-8859-9 Latin encoding.
        // That encoding covers accented Latin letters but not CJK text.
        String language = LanguageUtils.getLanguage();
        if("es".equals(language)) {
            bfChinese = BaseFont.createFont(BaseFont.TIMES_ROMAN, "iso-8859-9", true);
        }

        return bfChinese;
    }
}
