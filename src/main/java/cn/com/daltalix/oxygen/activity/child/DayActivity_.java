/*
 * Adds view binding, database access and threading to DayActivity. onCreate puts its own view
 * notifier in place while initFields registers the activity and fetches the data service and the
 * recorder DAO. Setting the layout then fires onViewChanged, which binds the chart layouts and
 * text views and calls refreshCharts. The cloud request and file downloads run on a background
 * executor, while showCloudCharts is posted to the UI thread, so drawing from a download thread
 * touches views on the main thread. onDestroy hands the database helper back.
 */
package cn.com.daltalix.oxygen.activity.child;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.service.AppDataService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DayActivity_ extends DayActivity implements HasViews, OnViewChangedListener {
    private DBHelper dbHelper;
    /**
     * Receives onViewChanged registrations while onCreate has it installed, and fires them from
     * each setContentView override.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final Map valueMap = new HashMap();

    /**
     * Each setContentView variant notifies the view notifier so onViewChanged runs once the layout
     * exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.viewNotifier.notifyViewChanged(this);
    }

    /**
     * Registers the activity on whichever notifier is current, so it must run while viewNotifier
     * is installed. If the DAO cannot be created, the failure is logged and recorderDao stays
     * unset.
     */
    private void initFields(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.dataService = AppDataService.getInstance(this);
        this.dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            this.recorderDao = this.dbHelper.getDao(Recorders.class);
        } catch (SQLException e) {
            Log.e("DayActivity_", "Could not create DAO Daorecorders", e);
        }
    }

    /**
     * Binds the six views before refreshCharts, because parseStartTime and the chart code write to
     * them right away.
     */
    @Override
    public void onViewChanged(HasViews viewFinder) {
        this.pulseChartLayout = (RelativeLayout) viewFinder.internalFindViewById(2131230811);
        this.oxygenChartLayout = (RelativeLayout) viewFinder.internalFindViewById(2131230979);
        this.pulseTitleView = (TextView) viewFinder.internalFindViewById(2131230799);
        this.oxygenTitleView = (TextView) viewFinder.internalFindViewById(2131230801);
        this.pulseHintView = (TextView) viewFinder.internalFindViewById(2131230798);
        this.oxygenHintView = (TextView) viewFinder.internalFindViewById(2131230800);
        refreshCharts();
    }

    @Override
    void showCloudCharts() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DayActivity_.super.showCloudCharts();
            }
        }, 0L);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    void cacheCloudRecord(final String oxygenFileName, final String oxygenFileUrl, final String addTime,
            final String pulseFileName, final String pulseFileUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DayActivity_.super.cacheCloudRecord(oxygenFileName, oxygenFileUrl, addTime, pulseFileName, pulseFileUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestCloudRecords() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DayActivity_.super.requestCloudRecords();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in viewNotifier for the span of initFields and super.onCreate, then puts the
        // previous notifier back so later screens don't register on this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which starts loading the charts.
        setContentView(2131427429);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        this.dbHelper = null;
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, DayActivity_.class);
        }

        /**
         * Starts the activity through the support fragment if one is set, else the platform
         * fragment, else an Activity context. Any other context uses plain startActivity, which
         * returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int i) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(this.intent, i);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(this.intent, i, this.lastOptions);
                } else {
                    if (context instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult((Activity) context, this.intent, i, this.lastOptions);
                    } else {
                        context.startActivity(this.intent, this.lastOptions);
                    }
                }
            }
            return new PostActivityStarter(this.context);
        }
    }
}
