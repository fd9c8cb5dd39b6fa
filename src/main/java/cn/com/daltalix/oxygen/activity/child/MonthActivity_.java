/*
 * Subclass of MonthActivity that supplies its dependencies and views, and moves two steps onto
 * other threads. onCreate installs its notifier, and initInjections obtains dataService, an
 * ORMLite helper and the Recorders DAO before super.onCreate runs. After the notifier is restored,
 * setContentView triggers onViewChanged, which binds the containers and labels and calls
 * setupCharts. requestMonthData runs on BackgroundExecutor, and setupRecordCharts is posted to the
 * UI thread. onDestroy releases the helper.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;

import cn.com.daltalix.oxygen.db.DBHelper;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.service.AppDataService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.PostActivityStarter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MonthActivity_ extends MonthActivity
        implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injectionHolder = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> boundObjects = new HashMap<Class<?>, Object>();
    /**
     * Obtained with OpenHelperManager.getHelper in initInjections. It must be matched by exactly
     * one releaseHelper, which onDestroy performs.
     */
    private DBHelper dbHelper;

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        injectionHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injectionHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injectionHolder.notifyViewChanged(this);
    }

    private void initInjections(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate and the layout, because setupCharts, reached from onViewChanged,
        // uses dataService and recorderDao.
        dataService = AppDataService.getInstance(this);
        dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            recorderDao = dbHelper.getDao(Recorders.class);
        } catch (SQLException e) {
            // On failure, recorderDao stays null and only a log entry records it.
            Log.e("MonthActivity_", "Could not create DAO Daorecorders", e);
        }
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        // All six views are assigned before setupCharts, which adds charts to the containers and
        // sets the two title texts.
        pulseContainer = (RelativeLayout) finder.internalFindViewById(2131230811);
        oxygenContainer = (RelativeLayout) finder.internalFindViewById(2131230979);
        titleView = (TextView) finder.internalFindViewById(2131230799);
        subtitleView = (TextView) finder.internalFindViewById(2131230801);
        leftLabel = (TextView) finder.internalFindViewById(2131230798);
        rightLabel = (TextView) finder.internalFindViewById(2131230800);
        // Runs every time one of the setContentView overrides fires. Each run rebuilds the charts,
        // and on the cloud path it sends another request.
        setupCharts();
    }

    @Override
    public View internalFindViewById(int id)
    {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHolder);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // The layout is set after the notifier is restored. The overrides still notify
        // injectionHolder, which triggers onViewChanged.
        setContentView(2131427432);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Released after super.onDestroy. This pairs with the single getHelper call in
        // initInjections.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    @Override
    void setupRecordCharts() {
        // The parent's chart building is posted to the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call runs the parent's body, not this override, so it does
                // not post again.
                MonthActivity_.super.setupRecordCharts();
            }

        }, 0L);
    }

    @Override
    void requestMonthData() {
        // Runs the network request off the main thread, with no delay and an empty id and serial.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {

                    @Override
                    public void execute() {
                        try {
                            MonthActivity_.super.requestMonthData();
                        } catch (Throwable localThrowable) {
                            // Any throwable from the request is passed to the default
                            // uncaught-exception handler instead of ending inside the executor
                            // task.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                        }
                    }

                });
    }

    /**
     * Fluent launcher whose intent targets MonthActivity_. The caller must supply the extras that
     * MonthActivity reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder
    {
        private androidx.fragment.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context)
        {
            super(context, MonthActivity_.class);
        }

        // Starts through whichever fragment is set, else through the context
        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Same precedence as the other launchers: support fragment, then platform fragment,
            // then an Activity context, then a plain start without a result.
            if (supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else if (fragment != null)
            {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if ((context instanceof Activity))
            {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
