/*
 * Wires YearActivity at run time. It supplies the data service and the Recorders DAO, binds the
 * six views, runs requestCloudData on a background thread and sends setupMonthCharts back to the
 * UI thread. During onCreate, init_ registers this object with a private view-change notifier.
 * setContentView then fires that notifier, and onViewChanged binds the views and calls loadCharts,
 * so chart setup happens inside onCreate once the layout exists. onDestroy releases the database
 * helper taken in init_.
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

import androidx.core.app.ActivityCompat;

import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.service.AppDataService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YearActivity_
        extends YearActivity
        implements HasViews, OnViewChangedListener {

    private DBHelper dbHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map objectMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier must be current while init_ registers this object. Whichever
        // notifier was active before is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, yet it still reaches onViewChanged,
        // because the override below fires onViewChangedNotifier_ directly.
        setContentView(2131427433);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the layout is set, so the lookups in
        // onViewChanged find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
        // This getHelper is paired with the releaseHelper in onDestroy.
        dbHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            recorderDao = dbHelper_.getDao(Recorders.class);
        } catch (SQLException e) {
            // The failure is only logged, and recorderDao stays null.
            Log.e("YearActivity_", "Could not create DAO Daorecorders", e);
        }
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        pulseChartLayout = (RelativeLayout) viewFinder.internalFindViewById(2131230811);
        oxygenChartLayout = (RelativeLayout) viewFinder.internalFindViewById(2131230979);
        pulseTitleView = (TextView) viewFinder.internalFindViewById(2131230799);
        oxygenTitleView = (TextView) viewFinder.internalFindViewById(2131230801);
        pulseHintView = (TextView) viewFinder.internalFindViewById(2131230798);
        oxygenHintView = (TextView) viewFinder.internalFindViewById(2131230800);
        // Runs last, so every chart method finds the layouts and title views already bound.
        loadCharts();
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        // Cleared so the released helper is not reached through this field.
        dbHelper_ = null;
    }

    @Override
    void setupMonthCharts() {
        // Rebuilding the charts changes views, so the work is handed to the main thread whatever
        // thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YearActivity_.super.setupMonthCharts();
            }
        }, 0L);
    }

    @Override
    void requestCloudData() {
        // The network request runs off the UI thread. Any Throwable is passed to the default
        // uncaught-exception handler, so it is not lost inside the executor; this includes a
        // missing extra.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    YearActivity_.super.requestCloudData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, YearActivity_.class);
        }

        /**
         * Launchers are tried in order: support fragment, then platform fragment, then an Activity
         * context. Any other context cannot return a result, so it only starts the activity and
         * requestCode is ignored.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat
                                .startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
