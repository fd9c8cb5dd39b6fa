// Stand-in for AChartEngine's PointStyle (a series' point marker); not the library.
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
