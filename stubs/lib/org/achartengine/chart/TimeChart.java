// Stand-in for AChartEngine's TimeChart: the dataset and renderer a time chart view draws, as
// GraphicalView.getChart() hands them back; not the library.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TimeChart {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }
}
