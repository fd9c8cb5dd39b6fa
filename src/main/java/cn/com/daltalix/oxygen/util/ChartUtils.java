/*
 * Builds AChartEngine datasets and renderers for time-based point charts. The two dataset builders
 * turn parallel lists of dates and values into TimeSeries. The four renderer builders share the
 * same setup for label sizes, grid, colors, pan and zoom. They differ in the X range they compute
 * from the given date parts and in how many X labels they request. The ranges use the
 * java.util.Date field constructor, which counts years from 1900 and months from 0 and rolls
 * overflowing fields into the next unit.
 */
package cn.com.daltalix.oxygen.util;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class ChartUtils {
	/**
	 * 构建时间序列的图表数据集(日周期图X轴代表时间点个数)
	 */
	public static XYMultipleSeriesDataset createTimeSeriesDataset(String title,List dateLists,List valueLists){
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		// Creates one series for each entry of valueLists, all named title. dateLists needs at
		// least as many entries, each a Date[] paired with an ArrayList<Integer>, or the casts and
		// get calls throw.
		int datesSize=valueLists.size();
		for(int i=0;i<datesSize;i++){
			TimeSeries timeSeries = new TimeSeries(title);
			Date[] dates=(Date[]) dateLists.get(i);
			ArrayList<Integer> values=(ArrayList<Integer>) valueLists.get(i);
			
			// The number of points follows the date array, so each value list must be at least
			// that long. Any extra values are ignored.
			int xSize=dates.length;
			for (int k = 0; k < xSize; k++) {
				timeSeries.add(dates[k], values.get(k));
			}
			dataset.addSeries(timeSeries);
		}

		return dataset;
	}
	/**
	 * 构建(周期：周，月，季)图表数据集
	 */
	public static XYMultipleSeriesDataset createDataset(String title,List dates,List values){

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        TimeSeries timeSeries = new TimeSeries(title);
       
        // The loop runs over the values, so dates must hold at least as many Date entries. Each
        // value must be a Double, or the cast throws.
        for (int i = 0; i <values.size(); i++) {
            timeSeries.add((Date) dates.get(i),  (Double)values.get(i));
        }
        
        dataset.addSeries(timeSeries);

        return dataset;
    }
	
	/**
	 * 多次观测(点图)
	 */
	public static XYMultipleSeriesRenderer createMultiSeriesRenderer(int[] colorResId,PointStyle[] styleResIds,int min,int max,int pickTime,int year,int month,int day,int hour,
			int minute,int color,Context context){
		// Adds one series renderer for each entry of colorResId, and every one of them is painted
		// with the single color argument.
		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		
        // Text sizes here are converted from dp, unlike the raw size of 25 that the other
        // renderers use.
        multipleSeriesRenderer.setAxisTitleTextSize(CommonUtils.dpToPx(context, 25.0F));//Y轴和第一刻度之间的距离
        multipleSeriesRenderer.setLabelsTextSize(CommonUtils.dpToPx(context, 25.0F));//X轴名称的边距
        multipleSeriesRenderer.setLegendTextSize(CommonUtils.dpToPx(context, 10.0F));//Y轴名称的边距
        multipleSeriesRenderer.setScale(CommonUtils.dpToPx(context, 15.0F));//title的边距
        // pickTime is passed through unchanged as the Y label count.
        multipleSeriesRenderer.setYLabels(pickTime);//刻度线与X轴坐标文字距离
        multipleSeriesRenderer.setXLabels(10);//X轴可显示的刻度个数
        multipleSeriesRenderer.setShowGrid(true);//设置背景显示网格
        multipleSeriesRenderer.setShowGridX(false);//设置背景不显示网格
        // The X range is one minute wide because the maximum uses minute+1. Date rolls 60 minutes
        // into the next hour, so 10:59 runs to 11:00.
        multipleSeriesRenderer.setXAxisMin((new Date(year, month, day, hour,minute)).getTime());
        multipleSeriesRenderer.setXAxisMax((new Date(year, month, day, hour,minute+1)).getTime());
        multipleSeriesRenderer.setYAxisMin(min);//Y轴最小值
        multipleSeriesRenderer.setYAxisMax(max);//Y轴最大值
        multipleSeriesRenderer.setGridColor(Color.parseColor("#43bfb9"));//X,Y轴坐标颜色
        multipleSeriesRenderer.setLabelsColor(Color.parseColor("#43bfb9"));//XY轴坐标说明的颜色
       
        multipleSeriesRenderer.setPanEnabled(true, true);//X,Y轴显示刻度说明
        // Zoom is horizontal only here, while the other renderers allow zoom on both axes.
        multipleSeriesRenderer.setZoomEnabled(true, false);

        for (int i= 0; i <colorResId.length; i++) {
            XYSeriesRenderer renderer = new XYSeriesRenderer();
            renderer.setColor(color);
            renderer.setLineWidth(CommonUtils.dpToPx(context, 1.0F));
            renderer.setFillPoints(true);
            renderer.setPointStyle(PointStyle.POINT);
            multipleSeriesRenderer.addSeriesRenderer(renderer);
        }

        return multipleSeriesRenderer;
	}
	/**
	 * 周数据
	 */

	public static XYMultipleSeriesRenderer createWeekRenderer(int min,int max,int pickTime,int year,int month,int day,int color,int queryTypeInt,Context context) {
       XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
       // The sizes 25 and 15 are raw values that are not converted from dp, whereas the legend
       // size is converted.
       int fontSize=25;
       multipleSeriesRenderer.setAxisTitleTextSize(fontSize);
       multipleSeriesRenderer.setLabelsTextSize(fontSize);
       multipleSeriesRenderer.setLegendTextSize(CommonUtils.dpToPx(context, 10.0F));
       multipleSeriesRenderer.setScale(15);
       multipleSeriesRenderer.setYLabels(pickTime);
       // queryTypeInt sets how many X labels are drawn.
       multipleSeriesRenderer.setXLabels(queryTypeInt);//刻度线需要显示的个数
       multipleSeriesRenderer.setShowGrid(true);//设置背景显示网格
       multipleSeriesRenderer.setShowGridX(false);//设置背景不显示网格
       // The range ends at (month, day) and starts one month and five days earlier, because the
       // minimum takes 1 from the month and 5 from the day. Date turns a day of 0 or below into a
       // day of the previous month.
       multipleSeriesRenderer.setXAxisMin((new Date(year, month - 1, day - 5)).getTime());
       multipleSeriesRenderer.setXAxisMax((new Date(year, month, day)).getTime());
       multipleSeriesRenderer.setYAxisMin(min);
       multipleSeriesRenderer.setYAxisMax(max);
       multipleSeriesRenderer.setGridColor(Color.parseColor("#43bfb9"));//X,Y轴颜色
       multipleSeriesRenderer.setLabelsColor(Color.parseColor("#43bfb9"));//XY轴坐标颜色
       multipleSeriesRenderer.setPanEnabled(true, true);//X,Y轴显示刻度说明
       multipleSeriesRenderer.setZoomEnabled(true, true);
       
       XYSeriesRenderer renderer = new XYSeriesRenderer();
       renderer.setColor(color);
       renderer.setLineWidth(CommonUtils.dpToPx(context, 1.0F));
       renderer.setFillPoints(true);
       renderer.setPointStyle(PointStyle.POINT);
       multipleSeriesRenderer.addSeriesRenderer(renderer);

       return multipleSeriesRenderer;
	}
	
	public static XYMultipleSeriesRenderer createTenDayRenderer(int min,int max,int pickTime,int year,int month,int day,int color,Context context) {
        XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        int fontSize=25;
        multipleSeriesRenderer.setAxisTitleTextSize(fontSize);
        multipleSeriesRenderer.setLabelsTextSize(fontSize);
        multipleSeriesRenderer.setLegendTextSize(CommonUtils.dpToPx(context, 10.0F));
        multipleSeriesRenderer.setScale(15);
        multipleSeriesRenderer.setYLabels(pickTime);
        multipleSeriesRenderer.setXLabels(15);//刻度线需要显示的个数
        multipleSeriesRenderer.setShowGrid(true);//设置背景显示网格
        multipleSeriesRenderer.setShowGridX(false);//设置背景不显示网格
        // The range covers eight days from the given day, both ends using month-1. For example,
        // day 28 gives a maximum of day 36, which Date rolls into the following month.
        multipleSeriesRenderer.setXAxisMin((new Date(year, month - 1, day)).getTime());
        multipleSeriesRenderer.setXAxisMax((new Date(year, month - 1, day+8)).getTime());
        multipleSeriesRenderer.setYAxisMin(min);
        multipleSeriesRenderer.setYAxisMax(max);
        multipleSeriesRenderer.setGridColor(Color.parseColor("#43bfb9"));//X,Y轴颜色
        multipleSeriesRenderer.setLabelsColor(Color.parseColor("#43bfb9"));//XY轴坐标颜色
        multipleSeriesRenderer.setPanEnabled(true, true);//X,Y轴显示刻度说明
        multipleSeriesRenderer.setZoomEnabled(true, true);
        
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setLineWidth(CommonUtils.dpToPx(context, 1.0F));
        renderer.setFillPoints(true);
        renderer.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(renderer);

        return multipleSeriesRenderer;
	}
	public static XYMultipleSeriesRenderer createYearRenderer(int min,int max,int pickTime,int year,int month,int day,int color,Context context) {
        XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        int fontSize=25;
        multipleSeriesRenderer.setAxisTitleTextSize(fontSize);
        multipleSeriesRenderer.setLabelsTextSize(fontSize);
        multipleSeriesRenderer.setLegendTextSize(CommonUtils.dpToPx(context, 10.0F));
        multipleSeriesRenderer.setScale(15);
        multipleSeriesRenderer.setYLabels(pickTime);
        multipleSeriesRenderer.setXLabels(15);//刻度线需要显示的个数
        multipleSeriesRenderer.setShowGrid(true);//设置背景显示网格
        multipleSeriesRenderer.setShowGridX(false);//设置背景不显示网格
        // Here the year is shifted by 1900 and the month by 1 to match Date's offsets. Year Y with
        // month 3 starts the axis on 1 March of Y, and the maximum at month+12 lands on 1 April of
        // Y+1, a span of thirteen months.
        multipleSeriesRenderer.setXAxisMin((new Date(year - 1900, month - 1,1)).getTime());
        multipleSeriesRenderer.setXAxisMax((new Date(year - 1900, month + 12, 1)).getTime());
        multipleSeriesRenderer.setYAxisMin(min);
        multipleSeriesRenderer.setYAxisMax(max);
        multipleSeriesRenderer.setGridColor(Color.parseColor("#43bfb9"));//X,Y轴颜色
        multipleSeriesRenderer.setLabelsColor(Color.parseColor("#43bfb9"));//XY轴坐标颜色
        multipleSeriesRenderer.setPanEnabled(true, true);//X,Y轴显示刻度说明
        multipleSeriesRenderer.setZoomEnabled(true, true);
        
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setLineWidth(CommonUtils.dpToPx(context, 1.0F));
        renderer.setFillPoints(true);
        renderer.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(renderer);

        return multipleSeriesRenderer;
	}



}
