/*
 * Draws a live line chart of integer samples. addData keeps the newest 350 values and invalidates
 * the view; onDraw then recomputes column and row sizes from the view size and joins consecutive
 * samples through pointX and pointY. The grid routine runs before the curve and only sets up the
 * shared Paint, and drawCurve then sets its own stroke and colour. getViewWidth and getSetW use
 * the same columnWidth, so their results depend on the last layout pass.
 */
package cn.com.daltalix.oxygen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import cn.com.daltalix.oxygen.util.CommonUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ChartView extends View {

    private int topMargin = 30; //单位：px
    private int bottomMargin = 35;
    /**
     * 10 cells give 3*10+2 = 32 vertical lines in getVerticalLineNumber.
     */
    private int verticalCells = 10;
    private int lineSpacing = 0; // 横向网格线间的垂直间距
    private int columnWidth = 0;  // 一个区域的宽度
    private int offsetRemainder = 0; // 宽度除以 12 后的余数
    /**
     * Used only in getPerX, where it sets the horizontal spacing of samples, not the vertical
     * scale.
     */
    private int maxValue = 120;
    /**
     * Shared by the set*Paint helpers and drawCurve; each one changes it, so the last call before
     * drawing decides the style.
     */
    Paint paint = new Paint();

    /**
     * Raw list of Integer samples, null until the first addData call, with the oldest at index 0.
     */
    private ArrayList dataPoints;
    private boolean simpleMode = false;

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With simpleMode set, only the layout fields are refreshed and nothing is drawn.
        if (simpleMode) {
            computeLayout(canvas);
        } else {

            drawGrid(canvas);
            drawCurve(canvas);
        }

    }

    /**
     * Uses the screen width rather than the view width, together with the remainder from the last
     * layout (0 before the first draw), and overwrites columnWidth. For a 1080 px screen with
     * remainder 0, columnWidth is 90 and the result is 32*90 = 2880.
     */
    public int getViewWidth() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        columnWidth = (w - offsetRemainder) / 12;
        return getVerticalLineNumber() * columnWidth;
    }

    private void computeLayout(Canvas canvas) {

        offsetRemainder = getWidth() % 12;
        lineSpacing = (getHeight() - (topMargin + bottomMargin)) / 21;
        columnWidth = (getWidth() - offsetRemainder) / 12;

    }

    private void drawGrid(Canvas canvas) {

        // For a 1085 x 695 view: remainder 5, columnWidth 90, and lineSpacing (695-65)/21 = 30.
        // The 21 spacings lie between the 22 horizontal lines indexed 0 to 21.
        offsetRemainder = getWidth() % 12;
        lineSpacing = (getHeight() - (topMargin + bottomMargin)) / 21;
        columnWidth = (getWidth() - offsetRemainder) / 12;

        // vertical grid lines: only the paint is set up, nothing is drawn
        for (int i = 0; i < getVerticalLineNumber(); i++) {
            // Every third line from index 1 is a main line labelled i/3 minutes, so index 1 gives
            // "0min" and index 4 gives "1min".
            if ((i % 3) == 1) {
                setTextPaint();
                String minText = (i / 3) + "min";
                Rect textBounds = new Rect();
                paint.getTextBounds(minText, 0, minText.length(), textBounds);
                setMainLinePaint();
            } else {
                setLightLinePaint();
            }
        }

        // horizontal grid lines: only the paint is set up, nothing is drawn
        for (int j = 0; j <= 21; j++) {
            if ((j % 3) == 0) {
                setMainLinePaint();
            } else {
                setLightLinePaint();
            }
        }


    }

    public void addData(int value) {
        Log.e("aaaa", "添加数据：" + value);
        if (dataPoints == null) {
            dataPoints = new ArrayList();
        }
        // At 350 samples the oldest is dropped before the add, so the list never holds more than
        // 350.
        if (dataPoints.size() == 350) {
            // remove(Object) removes the first equal element, and that is the element at index 0
            // itself.
            dataPoints.remove(dataPoints.get(0));
        }
        dataPoints.add(Integer.valueOf(value));

        // invalidate schedules onDraw, so each new sample redraws the curve.
        invalidate();
    }

    public void drawCurve(Canvas canvas) {
        // Setting stroke and colour here on every draw overrides whatever the grid helpers left in
        // paint.
        paint.setStrokeWidth(CommonUtils.dpToPxCeil(getContext(), 1));
        paint.setColor(Color.parseColor("#43bfb9"));
        paint.setAntiAlias(true);

        if (dataPoints == null) {
            return;
        }

        // At least two samples are needed to draw anything. Sample i goes to x step i+1, so the
        // first point sits one step in from the left edge.
        for (int i = 0; i < dataPoints.size() - 1; i++) {
            canvas.drawLine(pointX(i + 1), pointY((int) dataPoints.get(i)),
                    pointX(i + 2), pointY((int) dataPoints.get(i + 1)),
                    paint);
        }
    }

    float getPerX() {
        // This is columnWidth*4/120, or columnWidth/30. With columnWidth 90 the samples are 3 px
        // apart, so 350 samples reach x = 1050.
        return columnWidth * 4f / maxValue;
    }

    public float getSetW() {
        // 2*columnWidth/65; a columnWidth of 90 gives about 2.77.
        return 2f * columnWidth / 65;
    }

    float pointX(int i) {
        return getPerX() * i;
    }

    int pointY(int val) {
        // Value 100 maps to topMargin and value 0 to 20 spacings below it; each 5 units is one
        // spacing. With a spacing of 30, value 50 gives (20-10)*30+30 = 330. Values above 100 land
        // above the top margin.
        return (int) ((20f - val * 1f / 5) * lineSpacing + topMargin);
    }

    /**
     * 半透明红色网格
     */
    void setLightLinePaint() {
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#7afe296a"));
    }

    /**
     * 普通红色网格
     */
    void setMainLinePaint() {
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#fe296a"));
    }

    void setTextPaint() {
        paint.setColor(Color.parseColor("#6d696a"));
        paint.setTextSize(CommonUtils.dpToPxCeil(getContext(), 10));
    }

    void setAreaPaint() {
        paint.setColor(Color.parseColor("#7aa8fbae"));
    }

    public int getVerticalLineNumber() {
        return 3 * verticalCells + 2;
    }

    public String getData() {
        // Gson writes "null" when no sample has been added yet.
        return new Gson().toJson(dataPoints);
    }
}
