/*
 * Extends CustomActivity to supply its dependencies and views and to put its work on the right
 * threads. onCreate makes this activity's notifier current, then injectServices registers the
 * activity as a view listener. It also obtains the data service, the ORMLite helper and the
 * Recorders DAO. Setting the layout fires onViewChanged, which binds the chart layouts and title
 * views and creates the empty charts. fetchFromCloud and loadFromLocal run on a background
 * executor, while loadMonthCharts and loadAverageCharts are posted to the UI thread. As a result,
 * database queries leave the main thread, and the chart redraws they trigger come back to it.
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

public final class CustomActivity_
    extends CustomActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final Map viewCache = new HashMap();
    /**
     * Obtained from OpenHelperManager in injectServices and released in onDestroy.
     */
    private DBHelper dbHelper;

    public CustomActivity_()
    {
    }

    /**
     * Each layout change notifies listeners, so onViewChanged binds the views again and
     * setupCharts adds another pair of charts.
     */
    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewNotifier.notifyViewChanged(this);
    }

    private void injectServices(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataService = AppDataService.getInstance(this);
        dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try
        {
            // If getDao fails, the error is only logged and recordersDao stays null. loadFromLocal
            // then fails inside its own try and skips the redraw.
            recordersDao = dbHelper.getDao(Recorders.class);
        }
        catch (SQLException sqlexception)
        {
            Log.e("CustomActivity_", "Could not create DAO Daorecorders", sqlexception);
        }
    }

    @Override
    public void onViewChanged(HasViews viewfinder)
    {
        // Only the layouts and title and hint views are bound here; startDateView and endDateView
        // are assigned later by the date dialog's confirm listener.
        bmpChartLayout = (RelativeLayout)viewfinder.internalFindViewById(2131230811);
        oxygenChartLayout = (RelativeLayout)viewfinder.internalFindViewById(2131230979);
        bmpTitleView = (TextView)viewfinder.internalFindViewById(2131230799);
        oxygenTitleView = (TextView)viewfinder.internalFindViewById(2131230801);
        bmpHintView = (TextView)viewfinder.internalFindViewById(2131230798);
        oxygenHintView = (TextView)viewfinder.internalFindViewById(2131230800);
        // This must follow the bindings, because createCharts adds views to both layouts.
        setupCharts();
    }

    // 切到UI线程绘制图表
    @Override
    void loadAverageCharts()
    {
        // Callers such as loadFromLocal run on a background thread, so drawing is posted to the UI
        // thread with no delay. The super call reaches the parent's body instead of re-entering
        // this override.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                CustomActivity_.super.loadAverageCharts();
            }

        }, 0L);
    }

    @Override
    public View internalFindViewById(int i)
    {
        return findViewById(i);
    }

    // 切到UI线程绘制图表
    @Override
    void loadMonthCharts()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                CustomActivity_.super.loadMonthCharts();
            }

        }, 0L);
    }

    // 在后台线程请求数据
    @Override
    void fetchFromCloud()
    {
        // The service call leaves the calling thread. Any Throwable is handed to the default
        // uncaught-exception handler so it is not lost on the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute()
            {
                try
                {
                    CustomActivity_.super.fetchFromCloud();
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    // 在后台线程查询本地数据库
    @Override
    void loadFromLocal()
    {
        // The per-day queries run off the UI thread, and the loadAverageCharts call at the end
        // dispatches to the override above, which returns drawing to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute()
            {
                try
                {
                    CustomActivity_.super.loadFromLocal();
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Services are injected while viewNotifier is current, so the listener registration
        // targets this activity's notifier, and before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        injectServices(bundle);
        super.onCreate(bundle);
        // The value returned by the first replaceNotifier call is restored right after super.onCreate, so
        // the swap covers only injectServices and super.onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(2131427428);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This release pairs with getHelper in injectServices, and clearing dbHelper drops this
        // activity's reference to the released helper.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }


    public static class IntentBuilder_ extends ActivityIntentBuilder
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        /**
         * The launcher order is the same as in WebViewActivity_.IntentBuilder_: support fragment,
         * fragment, Activity context, then plain startActivity without a request code.
         */
        @Override
        public PostActivityStarter startForResult(int i)
        {
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, i);
            } else
            if (fragment != null)
            {
                fragment.startActivityForResult(intent, i, lastOptions);
            } else
            if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, CustomActivity_.class);
        }
    }

}
