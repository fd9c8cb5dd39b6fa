// Stand-in for AChartEngine's XYMultipleSeriesRenderer (with DefaultRenderer's members): keeps what it
// is given; GraphicalView reads the ranges, labels and series renderers back. Not the library.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each setting as given, but axis title and legend text size, scale, pan and zoom are only
 * stored, with no getter, so they change nothing drawn, unlike the library's renderer.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    /**
     * An axis bound never set stays 0, not the library's unset marker that lets the chart fit its
     * range to the data.
     */
    private double xMin, xMax, yMin, yMax;
    private int xLabels = 5, yLabels = 5;
    private int gridColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
    private boolean showGridX, showGridY;
    private float labelsTextSize = 10, axisTitleTextSize = 12, legendTextSize = 12, scale = 1;
    private boolean panX, panY, zoomX, zoomY;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setShowGrid(boolean show) {
        showGridX = show;
        showGridY = show;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panX = enabledX;
        panY = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomX = enabledX;
        zoomY = enabledY;
    }
}
