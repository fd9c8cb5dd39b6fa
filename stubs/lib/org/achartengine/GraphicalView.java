// Stand-in for AChartEngine's GraphicalView showing a time chart: draws the grid and labels the
// renderer asks for and each series as a plain polyline (with its points) in the renderer's x/y
// ranges, in its series renderer's colour and width; getChart() hands back what it draws. Not the
// library.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws only the grid, the tick labels and each series as a polyline with its points, with no
 * legend, axis titles, pan or zoom, which the library's view has; the constructor is
 * package-private, unlike the library's public one.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final TimeChart chart;
    private final SimpleDateFormat xFormat;
    private final DecimalFormat yFormat = new DecimalFormat("#.#");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.chart = new TimeChart(dataset, renderer);
        this.xFormat = new SimpleDateFormat(format, Locale.getDefault());
    }

    /** The chart this view draws: its dataset and renderer. */
    public TimeChart getChart() {
        return chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double xMin = renderer.getXAxisMin(), xSpan = renderer.getXAxisMax() - xMin;
        double yMin = renderer.getYAxisMin(), ySpan = renderer.getYAxisMax() - yMin;
        // An axis range left unset stays 0 to 0 here, so nothing is drawn, where the library works
        // the range out from the data.
        if (xSpan <= 0 || ySpan <= 0) {
            return;
        }
        float text = renderer.getLabelsTextSize();
        float left = text * 3, top = text, right = getWidth() - text, bottom = getHeight() - text * 2;
        paint.setTextSize(text);
        paint.setStrokeWidth(1);
        int xs = Math.max(renderer.getXLabels(), 1), ys = Math.max(renderer.getYLabels(), 1);
        for (int i = 0; i <= xs; i++) {
            float x = left + (right - left) * i / xs;
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (renderer.getXLabels() > 0) {
                paint.setColor(renderer.getLabelsColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xFormat.format(new Date((long) (xMin + xSpan * i / xs))), x, bottom + text * 1.5f, paint);
            }
        }
        for (int i = 0; i <= ys; i++) {
            float y = bottom - (bottom - top) * i / ys;
            if (renderer.isShowGridY()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(yFormat.format(yMin + ySpan * i / ys), left - text / 2, y + text / 3, paint);
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            Path line = new Path();
            for (int k = 0; k < series.getItemCount(); k++) {
                float x = (float) (left + (series.getX(k) - xMin) / xSpan * (right - left));
                float y = (float) (bottom - (series.getY(k) - yMin) / ySpan * (bottom - top));
                if (k == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                canvas.drawPoint(x, y, paint);
            }
            canvas.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
    }
}
