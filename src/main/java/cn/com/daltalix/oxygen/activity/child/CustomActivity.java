/*
 * Shows a member's daily average pulse and blood-oxygen values over a chosen date range as two
 * time charts. Each resume opens a date dialog, and confirming it checks the range. Records then
 * come from the cloud service through CloudResponseListener into loadMonthCharts, or from the
 * local database through loadFromLocal into loadAverageCharts. Both paths turn date strings with
 * year, month and day at fixed positions into Date values, build a dataset, and replace the chart
 * view inside each layout. The views, data service and DAO are assigned by CustomActivity_, whose
 * onViewChanged calls setupCharts to place empty charts first.
 */
package cn.com.daltalix.oxygen.activity.child;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import cn.com.daltalix.oxygen.activity.MyApplication_;
import cn.com.daltalix.oxygen.entity.LocalAvg;
import cn.com.daltalix.oxygen.entity.MonthRecorde;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.ChartUtils;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.view.DateSelectDialog;

import com.j256.ormlite.dao.Dao;

import event.DismissDialogEvent;
import event.ToastEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CustomActivity extends Activity {
	RelativeLayout bmpChartLayout;
	RelativeLayout oxygenChartLayout;
	TextView bmpTitleView;
	TextView bmpHintView;
	TextView oxygenTitleView;
	TextView oxygenHintView;
	// bmp图表实例
	private GraphicalView bmpChart;
	// 血氧饱和度图表实例
	private GraphicalView oxygenChart;
	// 查询并显示记录的起始时间
	TextView startDateView;
	// 查询并显示记录的结束时间
	TextView endDateView;
	DataSerVice dataService;
	Dao recordersDao;
	// 图表x轴对应的日期字符串
	private ArrayList dateLabels;
	// 历史记录查询日期选择对话框
	DateSelectDialog datePickerDialog = null;
	// 图表数据系列标题
	private String chartTitle = "";
	List blng = new ArrayList();
	// 查询出的历史记录月数据
	ArrayList monthRecords;
	List localAverages = new ArrayList();
	// bmp图表相关的两个参数
	private XYMultipleSeriesDataset bmpDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer bmpRenderer = new XYMultipleSeriesRenderer();
	// 血氧图表相关的两个参数
	private XYMultipleSeriesDataset oxygenDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer oxygenRenderer = new XYMultipleSeriesRenderer();

	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources are resolved through the context that LangSwitcher.applyLocale returns, so the
		// getString calls below use whatever it sets up.
		super.attachBaseContext(LangSwitcher.applyLocale(newBase));
	}

	// 创建两个空图表
	private void createCharts() {
		// chart 1 begin
		String bmpSeriesTitle = "";
		bmpRenderer = ChartUtils.createMultiSeriesRenderer(new int[] { Color.parseColor("#43bfb9") }, new PointStyle[] { PointStyle.POINT }, 20, 200, 10, 0, 0, 0, 0, 0, Color.parseColor("#43bfb9"),
				this);
		TimeSeries bmpSeries = new TimeSeries(bmpSeriesTitle);
		bmpDataset.addSeries(bmpSeries);

		// setXLabels(0) asks achartengine for no automatic x-axis labels on the empty chart.
		bmpRenderer.setXLabels(0);
		bmpChart = ChartFactory.getTimeChartView(getApplicationContext(), bmpDataset, bmpRenderer, "HH:mm:ss");
		// This needs bmpChartLayout already bound, which is why it runs from setupCharts after
		// CustomActivity_ has found the views.
		bmpChartLayout.addView(bmpChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// chart 1 end

		// chart 2 begin
		oxygenRenderer = ChartUtils.createMultiSeriesRenderer(new int[] { Color.parseColor("#43bfb9") }, new PointStyle[] { PointStyle.POINT }, 80, 100, 5, 0, 0, 0, 0, 0, Color.parseColor("#43bfb9"),
				this);
		TimeSeries oxygenSeries = new TimeSeries(bmpSeriesTitle);
		oxygenDataset.addSeries(oxygenSeries);
		oxygenRenderer.setXLabels(0);
		oxygenChart = ChartFactory.getTimeChartView(getApplicationContext(), oxygenDataset, oxygenRenderer, "HH:mm:ss");
		oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// chart 2 end
	}

	/**
	 * Draws the locally computed averages. Values and date strings are collected side by side from
	 * localAverages, so index i in each list belongs to the same day; an empty list gives charts
	 * with no points.
	 */
	void loadAverageCharts() {
		// 重绘两个图表的标题
		bmpTitleView.setText(getString(2131624034) + ": " + startDateView.getText() + "       " + endDateView.getText());
		oxygenTitleView.setText(getString(2131624034) + ": " + startDateView.getText() + "       " + endDateView.getText());

		List detailBmpList = new ArrayList();
		dateLabels = new ArrayList();
		for (Object detail : localAverages) {
			LocalAvg localAverage = (LocalAvg) detail;
			detailBmpList.add(localAverage.average_bmp);
			dateLabels.add(localAverage.addtime);
		}
		List bmpRecord = new ArrayList();
		for (int i = 0; i < detailBmpList.size(); i++) {
			String item = (String) dateLabels.get(i);
			// Characters 0-3 hold the year, 5-6 the month and 8-9 the day. Date(int,int,int) takes
			// years since 1900 and a zero-based month, so a month text of 05 becomes 4.
			int year = Integer.parseInt(item.substring(0, 4)) - 1900;
			int month = Integer.parseInt(item.substring(5, 7)) - 1;
			int date = Integer.parseInt(item.substring(8, 10));
			bmpRecord.add(new Date(year, month, date));
		}
		// chart 1 begin
		bmpChart = ChartFactory.getTimeChartView(CustomActivity.this, ChartUtils.createDataset(chartTitle, bmpRecord, detailBmpList),
				ChartUtils.createWeekRenderer(-10, 200, 20, Integer.parseInt((startDateView.getText() + "").substring(0, 4)) - 1900,
						Integer.parseInt((startDateView.getText() + "").substring(5, 7)), Integer.parseInt((startDateView.getText() + "").substring(8, 10)), Color.parseColor("#ff6666"), 8, this),
				"yyyy/MM/dd");

		// Removing the old chart first leaves exactly one chart in the layout after each redraw.
		bmpChartLayout.removeAllViews();
		bmpChartLayout.addView(bmpChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// chart 1 end

		List detailOxygenList = new ArrayList();
		// dateLabels is rebuilt from the same addtime values, so the oxygen points fall on the
		// same days as the pulse points.
		dateLabels = new ArrayList();
		for (Object detail : localAverages) {
			LocalAvg localAverage = (LocalAvg) detail;
			detailOxygenList.add(localAverage.average_oxygen);
			dateLabels.add(localAverage.addtime);
		}
		List oxygenRecord = new ArrayList();
		for (int i = 0; i < detailOxygenList.size(); i++) {
			String item = (String) dateLabels.get(i);
			int year = Integer.parseInt(item.substring(0, 4)) - 1900;
			int month = Integer.parseInt(item.substring(5, 7)) - 1;
			int date = Integer.parseInt(item.substring(8, 10));
			oxygenRecord.add(new Date(year, month, date));
		}
		// chart 2 begin
		oxygenChart = ChartFactory.getTimeChartView(CustomActivity.this, ChartUtils.createDataset(chartTitle, oxygenRecord, detailOxygenList),
				ChartUtils.createWeekRenderer(-10, 100, 10, Integer.parseInt((startDateView.getText() + "").substring(0, 4)) - 1900, Integer.parseInt((startDateView.getText() + "").substring(5, 7)),
						Integer.parseInt((startDateView.getText() + "").substring(8, 10)), Color.parseColor("#ff6666"), 8, this),
				"yyyy/MM/dd");

		oxygenChartLayout.removeAllViews();
		oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// chart 2 end
	}

	// 用云端返回的月记录重绘两个图表
	void loadMonthCharts() {
		// Any failure stops the redraw and is only printed, such as a null monthRecords or a date
		// string too short for the substrings. The pulse chart may already have been replaced by
		// then.
		try {

			// 重绘两个图表的标题
			bmpTitleView.setText(getString(2131624034) + ": " + startDateView.getText() + " " + endDateView.getText());
			oxygenTitleView.setText(getString(2131624034) + ": " + startDateView.getText() + " " + endDateView.getText());

			// chart 1 begin
			List detailBmpList = new ArrayList();
			dateLabels = new ArrayList();
			if (monthRecords.size() > 0) {
				for (Object detail : monthRecords) {
					MonthRecorde monthRecorde = (MonthRecorde) detail;
					// average_day_pulse feeds the pulse chart, and add_time gives the x value for
					// the same index.
					detailBmpList.add(monthRecorde.average_day_pulse);
					dateLabels.add(monthRecorde.add_time);
				}
			}

			List bmpRecord = new ArrayList();
			for (int i = 0; i < detailBmpList.size(); i++) {
				String item = (String) dateLabels.get(i);
				int year = Integer.parseInt(item.substring(0, 4)) - 1900;
				int month = Integer.parseInt(item.substring(5, 7)) - 1;
				int date = Integer.parseInt(item.substring(8, 10));
				bmpRecord.add(new Date(year, month, date));
			}

			bmpChart = ChartFactory.getTimeChartView(CustomActivity.this, ChartUtils.createDataset(chartTitle, bmpRecord, detailBmpList),
					ChartUtils.createWeekRenderer(-10, 200, 20, Integer.parseInt((startDateView.getText() + "").substring(0, 4)) - 1900,
							Integer.parseInt((startDateView.getText() + "").substring(5, 7)), Integer.parseInt((startDateView.getText() + "").substring(8, 10)), Color.parseColor("#ff6666"), 8, this),
					"yyyy/MM/dd");

			bmpChartLayout.removeAllViews();
			bmpChartLayout.addView(bmpChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// chart 1 end

			// chart 2 begin
			List detailOxygenList = new ArrayList();
			dateLabels = new ArrayList();
			if (monthRecords.size() > 0) {
				for (Object detail : monthRecords) {
					MonthRecorde monthRecorde = (MonthRecorde) detail;
					detailOxygenList.add(monthRecorde.average_day_oxygen);
					dateLabels.add(monthRecorde.add_time);
				}
			}
			List oxygenRecord = new ArrayList();
			for (int i = 0; i < detailOxygenList.size(); i++) {
				String item = (String) dateLabels.get(i);
				int year = Integer.parseInt(item.substring(0, 4)) - 1900;
				int month = Integer.parseInt(item.substring(5, 7)) - 1;
				int date = Integer.parseInt(item.substring(8, 10));
				oxygenRecord.add(new Date(year, month, date));
			}

			oxygenChart = ChartFactory.getTimeChartView(CustomActivity.this, ChartUtils.createDataset(chartTitle, oxygenRecord, detailOxygenList),
					ChartUtils.createWeekRenderer(-10, 100, 10, Integer.parseInt((startDateView.getText() + "").substring(0, 4)) - 1900, Integer.parseInt((startDateView.getText() + "").substring(5, 7)),
							Integer.parseInt((startDateView.getText() + "").substring(8, 10)), Color.parseColor("#ff6666"), 8, this),
					"yyyy/MM/dd");

			oxygenChartLayout.removeAllViews();
			oxygenChartLayout.addView(oxygenChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// chart 2 end
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadFromLocal reassigns this for each day, so after the loop it holds only the last day's
	 * query result.
	 */
	List queriedRecords;

	void setupCharts() {
		createCharts();
	}

	/**
	 * The member_id extra and the displayed range texts are passed to the service, and
	 * CloudResponseListener handles the reply.
	 */
	void fetchFromCloud() {
		// 从云端获取历史记录数据
		dataService.getDayIntervalRecord(getIntent().getStringExtra("member_id"), startDateView.getText() + "", endDateView.getText() + "", new CloudResponseListener());
	}

	/**
	 * Cases are checked in order. A null result shows a fixed toast, and msg 1 redraws from the
	 * month list. Otherwise, when isDataNull holds, the response's msgbox is toasted; when
	 * isDataEmpty holds, only a DismissDialogEvent is posted. Any other response does nothing.
	 */
	class CloudResponseListener implements Response.Listener {
		@Override
		public void onResponse(Object o) {
			Result response = (Result) o;
			if (CommonUtils.isResultNull(response)) {
				MyApplication_.getInstance().eventBus.post(new ToastEvent(getString(2131624207)));
			} else {
				if (response.msg == 1) {
					// The cast expects data to be an ArrayList, and loadMonthCharts then casts
					// each element to MonthRecorde.
					monthRecords = (ArrayList) response.data;
					loadMonthCharts();
				} else if (CommonUtils.isDataNull(response)) {
					MyApplication_.getInstance().eventBus.post(new ToastEvent(response.msgbox));
				} else if (CommonUtils.isDataEmpty(response)) {
					MyApplication_.getInstance().eventBus.post(new DismissDialogEvent());
				}
			}
		}
	}

	void loadFromLocal() {
		try {
			// The loop runs i from 0 through days inclusive, so days = 3 produces 4 entries, one
			// for each step from the start date.
			long days = CommonUtils.daysBetween(startDateView.getText() + "", endDateView.getText() + "");
			localAverages.clear();

			// 按天查询本地记录，没有记录的日期补0
			for (int i = 0; i <= days; i++) {
				// Records match on family_name equal to the f_name extra and on addTime containing
				// the day string from CommonUtils.addDays.
				queriedRecords = recordersDao.queryBuilder().where().eq("family_name", getIntent().getStringExtra("f_name")).and().like("addTime", "%" + CommonUtils.addDays(startDateView.getText() + "", i) + "%").query();
				LocalAvg avg = new LocalAvg();
				if (queriedRecords.size() == 0) {
					avg.setAddtime(CommonUtils.addDays(startDateView.getText() + "", i));
					avg.setAverage_bmp(0.0);
					avg.setAverage_oxygen(0.0);
				} else {
					// Each record overwrites avg, so when a day has several records the last one
					// returned supplies the values.
					for (Object obj : queriedRecords) {
						Recorders record = (Recorders) obj;
						avg.setAddtime(record.addTime.substring(0, 10));
						avg.setAverage_bmp(record.average_bmp);
						avg.setAverage_oxygen(record.average_oxy);
					}
				}
				// localAverages is cleared before the loop, so each range starts afresh.
				localAverages.add(avg);
			}
			// This is reached only if every query succeeded. An exception skips the redraw, and
			// the charts keep their previous contents.
			loadAverageCharts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 历史记录弹框时间
		datePickerDialog = new DateSelectDialog(CustomActivity.this, new DateSelectDialog.OnConfirmListener() {
			@Override
			public void onClick(View v) {

				// 获取当前或用户选择的日期
				startDateView = (TextView) datePickerDialog.findViewById(2131231101);
				endDateView = (TextView) datePickerDialog.findViewById(2131230890);
				// Plain string comparison orders fixed-width date texts by time. Equal or reversed
				// ranges are rejected, and the dialog stays open for another pick.
				if ((startDateView.getText() + "").compareTo(endDateView.getText() + "") >= 0) {
					MyApplication_.getInstance().showToast(2131624052);
					return;
				}
				// Exactly "cloud" sends the request to the server; any other device source reads
				// the local database.
				if (MyApplication_.getInstance().getDeviceSource().equals("cloud")) {
					fetchFromCloud();
				} else {
					loadFromLocal();
				}
				datePickerDialog.cancel();
			}
		});
		// Touches outside the dialog don't dismiss it.
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.show();
	}

}
