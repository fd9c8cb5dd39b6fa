// Stand-in for AChartEngine's XYSeriesRenderer (with SimpleSeriesRenderer's colour): keeps what it is
// given; not the library.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Holds series colour, width, fill and point style; unlike AChartEngine, fill and point style have
 * no getters.
 */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1;
    private boolean fillPoints;
    private PointStyle pointStyle = PointStyle.POINT;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }
}
